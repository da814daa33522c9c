/*
 * Submits a member review through the service's API client with a member code, review code,
 * members string and a second code string, then dispatches the Response as a Result tagged 1050.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$42 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$memcode;
  final String val$reviewcode;
  final String val$members;
  /**
   * memcode and memcodes are separate fields. The constructor's fourth string lands in memcodes,
   * and doRequest passes it last.
   */
  final String val$memcodes;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$42(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String memcode, String reviewcode, String members, String memcodes, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$memcode = memcode;
    this.val$reviewcode = reviewcode;
    this.val$members = members;
    this.val$memcodes = memcodes;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.reviewMembers(this.val$memcode, this.val$reviewcode, this.val$members, this.val$memcodes);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1050;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
