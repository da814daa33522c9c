/*
 * Captures a name and a platform, hands them to the two-argument apiClient.a on doRequest, and
 * returns the Response to the service tagged 1020.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$3 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$name;
    final String val$platform;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$3(BusOnlineAppService service, int requestCode,
                          int requestArg1, int requestArg2, String name, String platform, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$name = name;
        this.val$platform = platform;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // BusOnlineAppService$11 sends the same two Strings to apiClient.c under type 1022. The
        // method name, not the arguments, decides which request is made.
        Response response = this.this$0.apiClient.a(this.val$name, this.val$platform);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1020;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
