/*
 * Runs a member check through the service's API client with a member code, a double value, a name
 * and a timestamp. It then dispatches the Response to the enclosing service as a Result tagged
 * 1048.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$40 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$memcode;
  /**
   * Held as a double and passed unchanged as checkMember's second argument.
   */
  final double val$membeingchecked;
  final String val$name;
  final long val$timestamp;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$40(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String memcode, double membeingchecked, String name, long timestamp, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$memcode = memcode;
    this.val$membeingchecked = membeingchecked;
    this.val$name = name;
    this.val$timestamp = timestamp;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.checkMember(this.val$memcode, this.val$membeingchecked, this.val$name, this.val$timestamp);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1048;
    result.obj = response;
    // arg1 goes both into the Result and in as the first dispatch argument.
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
