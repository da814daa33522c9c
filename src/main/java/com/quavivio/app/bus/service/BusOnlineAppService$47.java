/*
 * Queries by a time range through the service's API client, with a time-type string and first and
 * last times as longs, then dispatches the Response as a Result tagged 1054.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$47 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$timeType;
  final long val$firstTime;
  final long val$lastTime;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$47(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String timeType, long firstTime, long lastTime, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$timeType = timeType;
    // No ordering check between firstTime and lastTime is made here, and both pass to
    // queryByTimeRange as captured.
    this.val$firstTime = firstTime;
    this.val$lastTime = lastTime;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.queryByTimeRange(this.val$timeType, this.val$firstTime, this.val$lastTime);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1054;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
