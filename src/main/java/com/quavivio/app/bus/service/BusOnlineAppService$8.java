/*
 * Wraps a parameterless type-1018 API request; execute delivers the apiClient's Response to
 * dispatchResult in a Result tagged 1018.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$8 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final int arg1;
  final int arg2;

  BusOnlineAppService$8(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    // Ints one to three configure RequestTask; four and five are kept only for routing the result.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.arg1 = paramInt4;
    this.arg2 = paramInt5;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1018();
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1018;
    localResult.obj = localResponse;
    // The Result's arg2 stays 0; arg2 travels only as an argument.
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
