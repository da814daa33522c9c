/*
 * Wraps a parameterless type-1063 API request; the task carries only the two routing ints, and
 * execute forwards the apiClient's Response to dispatchResult tagged 1063.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$55 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final int arg1;
  final int arg2;

  BusOnlineAppService$55(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    // Constructor ints one to three go to RequestTask; four and five become arg1 and arg2 for
    // dispatchResult.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.arg1 = paramInt4;
    this.arg2 = paramInt5;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1063();
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1063;
    localResult.obj = localResponse;
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
