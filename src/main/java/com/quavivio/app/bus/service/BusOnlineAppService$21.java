/*
 * Captures an account, a long device value and a car number, calls the three-argument apiClient.a
 * on doRequest, and dispatches the Response under type 1033.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$21 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$account;
    /**
     * The long type of device, between the two Strings, is what selects this three-argument form
     * of a among the many overloads these tasks call.
     */
    final long val$device;
    final String val$carNo;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$21(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String account, long device, String carNo, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$account = account;
        this.val$device = device;
        this.val$carNo = carNo;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.a(this.val$account, this.val$device,
                this.val$carNo);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1033;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
