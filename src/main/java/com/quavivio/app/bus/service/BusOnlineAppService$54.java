/*
 * Wraps a single type-1061 API request that takes one string, forwarding the apiClient's Response
 * to the service's dispatchResult under request type 1061.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$54 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final String text;
  final int arg1;
  final int arg2;

  BusOnlineAppService$54(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, String paramString, int paramInt4, int paramInt5)
  {
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.text = paramString;
    this.arg1 = paramInt4;
    this.arg2 = paramInt5;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1061(this.text);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1061;
    localResult.obj = localResponse;
    // Only arg1 is copied into the Result; arg2 is passed to dispatchResult alongside it, so the
    // Result's own arg2 field stays 0.
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
