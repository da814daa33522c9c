/*
 * Extends the 1033 request with an imei string. Account, device, car number and imei go to the
 * four-argument apiClient.a, and the Response is dispatched as type 1034.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$22 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$account;
    final long val$device;
    final String val$carNo;
    final String val$imei;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$22(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String account, long device, String carNo, String imei, int fragmentId,
                           int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$account = account;
        this.val$device = device;
        this.val$carNo = carNo;
        this.val$imei = imei;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // Fields are passed in constructor order. carNo and imei are both Strings, so swapping
        // them at the call site would compile and send each value in the other's place.
        Response response = this.this$0.apiClient.a(this.val$account, this.val$device,
                this.val$carNo, this.val$imei);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1034;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
