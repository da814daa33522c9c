/*
 * Queries by a number of days for a user code and token through the service's API client, then
 * dispatches the Response to the enclosing service as a Result tagged 1059.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$52 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$usercode;
  final String val$token;
  /**
   * days is forwarded unchecked, so zero or negative counts reach queryByDays as given.
   */
  final int val$days;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$52(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String usercode, String token, int days, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$usercode = usercode;
    this.val$token = token;
    this.val$days = days;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.queryByDays(this.val$usercode, this.val$token, this.val$days);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1059;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
