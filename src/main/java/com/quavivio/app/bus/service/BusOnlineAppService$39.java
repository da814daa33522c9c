/*
 * Reports a team's position through the service's API client, sending user code, token, team code,
 * la, lo and timestamp in that order. It then dispatches the Response as a Result tagged 1047.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$39 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$usercode;
  final String val$token;
  final String val$teamcode;
  final double val$la;
  final String val$lo;
  final long val$timestamp;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$39(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String usercode, String token, String teamcode, double la, String lo, long timestamp, int arg1, int arg2)
  {
    // The qualified super call supplies the enclosing BusOnlineAppService that the inner
    // RequestTask needs, and this$0 keeps the same instance for apiClient and dispatchResult.
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$usercode = usercode;
    this.val$token = token;
    this.val$teamcode = teamcode;
    this.val$la = la;
    this.val$lo = lo;
    this.val$timestamp = timestamp;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.reportTeamLocation(this.val$usercode, this.val$token, this.val$teamcode, this.val$la, this.val$lo, this.val$timestamp);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1047;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
