/*
 * Wraps a type-1012 API request built from a coordinate pair and two ints; execute passes them to
 * apiClient and hands the Response, tagged 1012, to dispatchResult.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$78 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final double coordX;
  final double coordY;
  final int first;
  final int second;
  final int arg1;
  final int arg2;

  BusOnlineAppService$78(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, double paramDouble1, double paramDouble2, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    // Of the seven ints, the first three configure RequestTask, the next two are the payload first
    // and second, and the last two route the result.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.coordX = paramDouble1;
    this.coordY = paramDouble2;
    this.first = paramInt4;
    this.second = paramInt5;
    this.arg1 = paramInt6;
    this.arg2 = paramInt7;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1012(this.coordX, this.coordY, this.first, this.second);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1012;
    localResult.obj = localResponse;
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
