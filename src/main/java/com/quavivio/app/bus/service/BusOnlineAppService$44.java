/*
 * Queries team records between a start date and an end date for one team code through the
 * service's API client, then dispatches the Response as a Result tagged 1052.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$44 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  /**
   * The dates are kept as Strings and forwarded without parsing or range checks, so their format
   * is whatever the caller supplied.
   */
  final String val$startdate;
  final String val$enddate;
  final String val$teamcode;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$44(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String startdate, String enddate, String teamcode, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$startdate = startdate;
    this.val$enddate = enddate;
    this.val$teamcode = teamcode;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.queryTeamRecords(this.val$startdate, this.val$enddate, this.val$teamcode);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1052;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
