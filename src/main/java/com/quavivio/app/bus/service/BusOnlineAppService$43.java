/*
 * Reports a named position for a team through the service's API client, passing name, team code,
 * la, lo and timestamp, then dispatches the Response as a Result tagged 1051.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$43 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$name;
  final String val$teamcode;
  final double val$la;
  final String val$lo;
  final long val$timestamp;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$43(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String name, String teamcode, double la, String lo, long timestamp, int arg1, int arg2)
  {
    // The task type and task args initialise the inner RequestTask parent through the enclosing
    // service. They are not reused when the result is dispatched.
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$name = name;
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
    Response response = this.this$0.apiClient.reportLocation(this.val$name, this.val$teamcode, this.val$la, this.val$lo, this.val$timestamp);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1051;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
