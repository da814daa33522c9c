/*
 * Captures a version and a token, calls apiClient.h with them on doRequest, and returns the
 * Response to the service tagged 1030.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$18 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$version;
    /**
     * The token is held in a final field for the task's whole lifetime, so it stays in memory
     * until the task itself is released.
     */
    final String val$token;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$18(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String version, String token, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$version = version;
        this.val$token = token;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.h(this.val$version, this.val$token);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1030;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
