/*
 * Searches members through the service's API client with three captured strings, textusername,
 * textmemname and text, in that order, then dispatches the Response as a Result tagged 1053.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$46 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$textusername;
  final String val$textmemname;
  final String val$text;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$46(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String textusername, String textmemname, String text, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$textusername = textusername;
    this.val$textmemname = textmemname;
    this.val$text = text;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    // The Response is returned by searchMembers before the Result is built, so each completed
    // doRequest call dispatches exactly once.
    Response response = this.this$0.apiClient.searchMembers(this.val$textusername, this.val$textmemname, this.val$text);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1053;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
