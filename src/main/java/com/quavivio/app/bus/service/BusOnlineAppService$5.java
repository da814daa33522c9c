/*
 * Requests city bus data through the service's API client with three ints, city,
 * isBusinessBusRequest and type, then dispatches the Response as a Result tagged 1027.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$5 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final int val$city;
  /**
   * Held as an int and forwarded as is. The task itself does not restrict it to any set of values.
   */
  final int val$isBusinessBusRequest;
  final int val$type;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$5(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, int city, int isBusinessBusRequest, int type, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$city = city;
    this.val$isBusinessBusRequest = isBusinessBusRequest;
    this.val$type = type;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.getCityBusData(this.val$city, this.val$isBusinessBusRequest, this.val$type);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1027;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
