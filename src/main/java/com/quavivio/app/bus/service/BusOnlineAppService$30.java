/*
 * Captures an account, a long device value and a message string, passes them to apiClient.b on
 * doRequest, and dispatches the Response as type 1041.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$30 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$account;
    final long val$device;
    final String val$msg;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$30(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String account, long device, String msg, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$account = account;
        this.val$device = device;
        this.val$msg = msg;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // This has the same parameter shape as the 1033 task (String, long, String) yet calls b
        // rather than a, so the method letter alone selects the request.
        Response response = this.this$0.apiClient.b(this.val$account, this.val$device,
                this.val$msg);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1041;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
