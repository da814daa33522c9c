/*
 * Sends a user's contact update through the enclosing service's API client as a request task, then
 * returns the Response to that service. doRequest wraps the Response in a Result tagged 1043 that
 * carries the captured arg1, and passes arg1, arg2 and that Result to dispatchResult.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$32 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$usercode;
  final String val$token;
  final String val$mail;
  final String val$openphone;
  final String val$source;
  final String val$channelsource;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$32(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String usercode, String token, String mail, String openphone, String source, String channelsource, int arg1, int arg2)
  {
    // The qualified super call is needed because RequestTask is an inner class of
    // BusOnlineAppService. These three task values are separate from the arg1 and arg2 used at
    // dispatch.
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$usercode = usercode;
    this.val$token = token;
    this.val$mail = mail;
    this.val$openphone = openphone;
    this.val$source = source;
    this.val$channelsource = channelsource;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.updateUserContact(this.val$usercode, this.val$token, this.val$mail, this.val$openphone, this.val$source, this.val$channelsource);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1043;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
