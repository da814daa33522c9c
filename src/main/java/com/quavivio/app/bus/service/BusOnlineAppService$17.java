/*
 * Holds a version string and, on doRequest, asks apiClient.e for a Response that goes back to the
 * service as request type 1029.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$17 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$version;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$17(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String version, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$version = version;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // A null version is passed to e as is, because neither the constructor nor this method
        // checks it, and the task still dispatches whatever e returns.
        Response response = this.this$0.apiClient.e(this.val$version);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1029;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
