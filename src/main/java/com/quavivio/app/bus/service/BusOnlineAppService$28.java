/*
 * Keeps a device name and, on doRequest, calls the one-argument apiClient.f with it, sending the
 * Response back as request type 1039.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$28 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$devName;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$28(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String devName, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$devName = devName;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // This f takes one String, unlike the two-String f behind type 1024, so the two tasks
        // reach different methods of the same name.
        Response response = this.this$0.apiClient.f(this.val$devName);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1039;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
