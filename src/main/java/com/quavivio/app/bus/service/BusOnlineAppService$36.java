/*
 * Adds a member together with an equipment list through the service's API client, then dispatches
 * the Response back to the enclosing service as a Result tagged 1046. The captured arg1 and arg2
 * route the dispatch.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$36 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$memno;
  final String val$memname;
  final String val$address;
  final double val$la;
  final String val$lo;
  final int val$membertype;
  final long val$stickyid;
  final String[] val$equipmentlist;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$36(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String memno, String memname, String address, double la, String lo, int membertype, long stickyid, String[] equipmentlist, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$memno = memno;
    this.val$memname = memname;
    this.val$address = address;
    this.val$la = la;
    this.val$lo = lo;
    this.val$membertype = membertype;
    this.val$stickyid = stickyid;
    // The array is stored by reference and not copied, so element changes the caller makes before
    // doRequest runs reach addMemberWithEquipment. Only the field itself is final.
    this.val$equipmentlist = equipmentlist;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.addMemberWithEquipment(this.val$memno, this.val$memname, this.val$address, this.val$la, this.val$lo, this.val$membertype, this.val$stickyid, this.val$equipmentlist);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1046;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
