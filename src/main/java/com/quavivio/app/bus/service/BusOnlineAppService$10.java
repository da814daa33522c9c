/*
 * Holds a fragment id and message id so that doRequest can call apiClient.c with no arguments and
 * pass the Response back to the service tagged as request type 1091.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$10 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$10(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.c();
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1091;
        result.obj = response;
        // fragmentId is sent twice, once in result.arg1 and once as dispatchResult's first
        // argument, and a null response is still dispatched.
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
