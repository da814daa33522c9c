/*
 * Keeps an account and a token, sends them to apiClient.i on doRequest, and returns the Response
 * to the service as request type 1032.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$20 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$account;
    final String val$token;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$20(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String account, String token, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$account = account;
        this.val$token = token;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // Both strings are passed unchanged, so an empty or null account reaches i as is, and the
        // Result is dispatched whatever comes back.
        Response response = this.this$0.apiClient.i(this.val$account, this.val$token);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1032;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
