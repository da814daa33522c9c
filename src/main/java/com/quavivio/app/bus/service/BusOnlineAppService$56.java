/*
 * Wraps a type-1002 API request with six payload values (two strings, a coordinate pair, a count
 * and a further string), all captured at construction and passed to apiClient in that same order
 * when execute runs.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$56 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final String text;
  final String label;
  final double coordX;
  final double coordY;
  final int count;
  final String extra;
  final int arg1;
  final int arg2;

  BusOnlineAppService$56(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, String paramString1, String paramString2, double paramDouble1, double paramDouble2, int paramInt4, String paramString3, int paramInt5, int paramInt6)
  {
    // The three leading ints go to RequestTask; the last two constructor ints, after the payload,
    // become arg1 and arg2.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.text = paramString1;
    this.label = paramString2;
    this.coordX = paramDouble1;
    this.coordY = paramDouble2;
    this.count = paramInt4;
    this.extra = paramString3;
    this.arg1 = paramInt5;
    this.arg2 = paramInt6;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1002(this.text, this.label, this.coordX, this.coordY, this.count, this.extra);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1002;
    localResult.obj = localResponse;
    // Result.arg2 is left unset; arg2 reaches the handler only as a dispatchResult argument.
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
