/*
 * Fetches team information for a user code, token and team code through the service's API client,
 * then dispatches the Response to the enclosing service as a Result tagged 1056.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$49 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$usercode;
  final String val$token;
  final String val$teamcode;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$49(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String usercode, String token, String teamcode, int arg1, int arg2)
  {
    // service.super is required for the inner RequestTask parent, while arg1 and arg2 are kept
    // apart for routing.
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$usercode = usercode;
    this.val$token = token;
    this.val$teamcode = teamcode;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.getTeamInfo(this.val$usercode, this.val$token, this.val$teamcode);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1056;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
