/*
 * Wraps a single-string type-1010 API request, delivering the apiClient's Response to the
 * service's dispatchResult in a Result tagged 1010 with arg1 copied in.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$67 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final String text;
  final int arg1;
  final int arg2;

  BusOnlineAppService$67(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, String paramString, int paramInt4, int paramInt5)
  {
    // The first three ints configure RequestTask; the last two route the result and are not sent
    // to the API.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.text = paramString;
    this.arg1 = paramInt4;
    this.arg2 = paramInt5;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1010(this.text);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1010;
    localResult.obj = localResponse;
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
