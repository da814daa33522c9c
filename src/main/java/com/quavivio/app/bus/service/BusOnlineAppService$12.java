/*
 * Stores a single name and, on doRequest, calls the one-argument apiClient.c with it, returning
 * the Response as request type 1016.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$12 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$name;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$12(BusOnlineAppService service, int requestCode, int
            requestArg1, int requestArg2, String name, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$name = name;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // This overload of c takes one String, unlike the two-String form that
        // BusOnlineAppService$11 uses for type 1022, so the two tasks reach different methods.
        Response response = this.this$0.apiClient.c(this.val$name);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1016;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
