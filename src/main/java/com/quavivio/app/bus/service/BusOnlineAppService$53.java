/*
 * Wraps a single type-1060 API request as a RequestTask: execute sends the captured string, double
 * and long through the service's apiClient and passes the returned Response, tagged 1060, to
 * dispatchResult.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$53 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService service;
  final String text;
  final double amount;
  final long timestamp;
  final int arg1;
  final int arg2;

  BusOnlineAppService$53(BusOnlineAppService paramBusOnlineAppService, int paramInt1, int paramInt2, int paramInt3, String paramString, double paramDouble, long paramLong, int paramInt4, int paramInt5)
  {
    // The qualified super call builds the RequestTask against the enclosing service; the first
    // three ints belong to it, and the last two route the result.
    paramBusOnlineAppService.super(paramInt1, paramInt2, paramInt3);
    this.service = paramBusOnlineAppService;
    this.text = paramString;
    this.amount = paramDouble;
    this.timestamp = paramLong;
    this.arg1 = paramInt4;
    this.arg2 = paramInt5;
  }

  @Override
  public void execute()
  {
    Response localResponse = this.service.apiClient.requestType1060(this.text, this.amount, this.timestamp);
    Result localResult = new Result();
    localResult.arg1 = this.arg1;
    localResult.requestType = 1060;
    localResult.obj = localResponse;
    this.service.dispatchResult(this.arg1, this.arg2, localResult);
  }
}
