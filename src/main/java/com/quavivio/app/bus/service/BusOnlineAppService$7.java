/*
 * Wraps a type-1017 API request that takes two strings and a coordinate pair; execute sends them
 * to apiClient in capture order and dispatches the Response in a Result tagged 1017.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$7 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final String text;
  final String label;
  final double coordX;
  final double coordY;
  final int arg1;
  final int arg2;

  BusOnlineAppService$7(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, String paramString1, String paramString2, double paramDouble1, double paramDouble2, int paramInt4, int paramInt5)
  {
    // Ints one to three feed RequestTask; the trailing two, after the doubles, become arg1 and
    // arg2.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.text = paramString1;
    this.label = paramString2;
    this.coordX = paramDouble1;
    this.coordY = paramDouble2;
    this.arg1 = paramInt4;
    this.arg2 = paramInt5;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1017(this.text, this.label, this.coordX, this.coordY);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1017;
    localResult.obj = localResponse;
    // arg2 is passed beside the Result rather than stored in it.
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
