/*
 * Wraps a single-string type-1014 API request and dispatches the apiClient's Response in a Result
 * tagged 1014.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$89 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final String text;
  final int arg1;
  final int arg2;

  BusOnlineAppService$89(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, String paramString, int paramInt4, int paramInt5)
  {
    // The first three ints configure RequestTask; the string and last two ints are this task's own
    // state.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.text = paramString;
    this.arg1 = paramInt4;
    this.arg2 = paramInt5;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1014(this.text);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1014;
    localResult.obj = localResponse;
    // Result.arg2 is not set; arg2 goes to dispatchResult directly.
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
