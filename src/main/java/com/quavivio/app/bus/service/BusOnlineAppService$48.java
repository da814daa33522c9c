/*
 * Queries vehicle records through the service's API client with a department code, vehicle ids
 * string, begin time, columns, start number and end time. It then dispatches the Response as a
 * Result tagged 1055.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$48 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  final String val$deptCode;
  final String val$vehicleIds;
  final long val$beginTime;
  final int val$columns;
  final int val$startNum;
  final long val$endTime;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$48(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, String deptCode, String vehicleIds, long beginTime, int columns, int startNum, long endTime, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$deptCode = deptCode;
    this.val$vehicleIds = vehicleIds;
    this.val$beginTime = beginTime;
    this.val$columns = columns;
    this.val$startNum = startNum;
    this.val$endTime = endTime;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    // endTime is passed last, after columns and startNum, following the constructor's order rather
    // than sitting next to beginTime.
    Response response = this.this$0.apiClient.queryVehicleRecords(this.val$deptCode, this.val$vehicleIds, this.val$beginTime, this.val$columns, this.val$startNum, this.val$endTime);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1055;
    result.obj = response;
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
