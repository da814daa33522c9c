/*
 * Submits a text for the given creating user and token through the service's API client, then
 * reports the Response back to the service's dispatchResult as a Result tagged 1044.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$33 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$createusercode;
  final String val$token;
  final String val$text;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$33(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String createusercode, String token, String text, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$createusercode = createusercode;
    this.val$token = token;
    this.val$text = text;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.submitUserText(this.val$createusercode, this.val$token, this.val$text);
    Result result = new Result();
    // arg1 is both stored in the Result and passed as dispatchResult's first argument, so arg1 5
    // and arg2 0 give the call dispatchResult(5, 0, result).
    result.arg1 = this.val$arg1;
    result.requestType = 1044;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
