/*
 * Keeps a version string and a platform string, then on doRequest sends both to apiClient.d and
 * reports the Response to the service as request type 1023.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$13 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$version;
    final String val$platform;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$13(BusOnlineAppService service, int requestCode, int
            requestArg1, int requestArg2, String version, String platform, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$version = version;
        this.val$platform = platform;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // Version goes first and platform second, matching the constructor order. Both are
        // Strings, so a swap would still compile.
        Response response = this.this$0.apiClient.d(this.val$version, this.val$platform);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1023;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
