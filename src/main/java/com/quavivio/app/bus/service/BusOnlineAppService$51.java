/*
 * Queries team details through the service's API client with start date, end date, team code,
 * ceid, viewedtime and note, then dispatches the Response as a Result tagged 1058.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$51 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$startdate;
  final String val$enddate;
  final String val$teamcode;
  final double val$ceid;
  final String val$viewedtime;
  final long val$note;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$51(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String startdate, String enddate, String teamcode, double ceid, String viewedtime, long note, int arg1, int arg2)
  {
    // The task values go to the inner RequestTask parent through the enclosing instance.
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$startdate = startdate;
    this.val$enddate = enddate;
    this.val$teamcode = teamcode;
    this.val$ceid = ceid;
    this.val$viewedtime = viewedtime;
    this.val$note = note;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.queryTeamDetails(this.val$startdate, this.val$enddate, this.val$teamcode, this.val$ceid, this.val$viewedtime, this.val$note);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    // The Result carries the response in obj, 1058 in requestType, and arg1. arg2 reaches
    // dispatchResult only directly.
    result.requestType = 1058;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
