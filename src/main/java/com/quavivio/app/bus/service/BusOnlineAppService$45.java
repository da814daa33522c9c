/*
 * Fetches the latest data through the service's API client, passing three last-time values, then
 * dispatches the Response back to the enclosing service as a Result tagged 1001.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$45 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  /**
   * The first last-time value is a long, while the history and traceroute values are ints. Each
   * reaches fetchLatestData with its own type, in constructor order.
   */
  final long val$lastTimeCurrent;
  final int val$lastTimeHistory;
  final int val$lastTimeTraceroute;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$45(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, long lastTimeCurrent, int lastTimeHistory, int lastTimeTraceroute, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$lastTimeCurrent = lastTimeCurrent;
    this.val$lastTimeHistory = lastTimeHistory;
    this.val$lastTimeTraceroute = lastTimeTraceroute;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.fetchLatestData(this.val$lastTimeCurrent, this.val$lastTimeHistory, this.val$lastTimeTraceroute);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1001;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
