/*
 * Sends a team-member review through the service's API client with a team code, review code,
 * members string and member code, then dispatches the Response back as a Result tagged 1049.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$41 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$teamcode;
  final String val$reviewcode;
  /**
   * The members arrive as a single String and reach reviewTeamMembers exactly as given.
   */
  final String val$members;
  final String val$memcode;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$41(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String teamcode, String reviewcode, String members, String memcode, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$teamcode = teamcode;
    this.val$reviewcode = reviewcode;
    this.val$members = members;
    this.val$memcode = memcode;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.reviewTeamMembers(this.val$teamcode, this.val$reviewcode, this.val$members, this.val$memcode);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1049;
    result.obj = response;
    // With arg1 3 and arg2 9, the service receives dispatchResult(3, 9, result), and result.arg1
    // is also 3.
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
