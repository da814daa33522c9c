/*
 * Adds a member record through the service's API client. The constructor captures the member
 * number, name, address, la, lo and membertype, and doRequest passes them in that order, then
 * dispatches the Response as a Result tagged 1045.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$35 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$memno;
  final String val$memname;
  final String val$address;
  final double val$la;
  final String val$lo;
  final long val$membertype;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$35(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String memno, String memname, String address, double la, String lo, long membertype, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$memno = memno;
    this.val$memname = memname;
    this.val$address = address;
    this.val$la = la;
    this.val$lo = lo;
    // The request uses these values exactly as captured at construction, and because every field
    // is final nothing can replace them before doRequest runs.
    this.val$membertype = membertype;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.addMember(this.val$memno, this.val$memname, this.val$address, this.val$la, this.val$lo, this.val$membertype);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1045;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
