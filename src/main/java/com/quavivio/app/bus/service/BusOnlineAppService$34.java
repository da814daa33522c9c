/*
 * Looks up a SIM number through the service's API client in a request task, then dispatches the
 * Response back as a Result tagged 1006.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$34 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$simno;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$34(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String simno, int arg1, int arg2)
  {
    // The task type and task args go to the inner-class parent through the enclosing instance,
    // while arg1 and arg2 only steer the final dispatch.
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$simno = simno;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.querySimNo(this.val$simno);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1006;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
