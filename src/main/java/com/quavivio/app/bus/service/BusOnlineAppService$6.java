/*
 * Wraps a type-1062 API request carrying an id, a kind, a coordinate pair and a string; execute
 * forwards them to apiClient and dispatches the Response tagged 1062.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$6 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final int id;
  final int kind;
  final double coordX;
  final double coordY;
  final String text;
  final int arg1;
  final int arg2;

  BusOnlineAppService$6(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, double paramDouble1, double paramDouble2, String paramString, int paramInt6, int paramInt7)
  {
    // Constructor ints four and five are the payload id and kind, not routing values; only the
    // final two ints, after the string, become arg1 and arg2.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.id = paramInt4;
    this.kind = paramInt5;
    this.coordX = paramDouble1;
    this.coordY = paramDouble2;
    this.text = paramString;
    this.arg1 = paramInt6;
    this.arg2 = paramInt7;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1062(this.id, this.kind, this.coordX, this.coordY, this.text);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1062;
    localResult.obj = localResponse;
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
