/*
 * Queries a member by number for a given creating user and token through the service's API client,
 * then dispatches the Response back as a Result tagged 1069.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$38 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$createusercode;
  final String val$token;
  final String val$memno;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$38(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String createusercode, String token, String memno, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    // All captured values are final, so the task sends exactly what it was built with whenever
    // doRequest runs.
    this.val$createusercode = createusercode;
    this.val$token = token;
    this.val$memno = memno;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.queryMember(this.val$createusercode, this.val$token, this.val$memno);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1069;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
