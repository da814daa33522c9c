/*
 * Wraps a type-1021 API request that takes two strings, passing them to apiClient in capture order
 * and dispatching the Response in a Result tagged 1021.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$9 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final String text;
  final String label;
  final int arg1;
  final int arg2;

  BusOnlineAppService$9(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, String paramString1, String paramString2, int paramInt4, int paramInt5)
  {
    // The three leading ints configure RequestTask; the two after the strings become arg1 and arg2
    // for routing, and neither is sent to the API.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.text = paramString1;
    this.label = paramString2;
    this.arg1 = paramInt4;
    this.arg2 = paramInt5;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1021(this.text, this.label);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1021;
    localResult.obj = localResponse;
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
