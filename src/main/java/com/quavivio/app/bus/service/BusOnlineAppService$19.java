/*
 * Wraps a HashMap of parameters. doRequest hands the map to apiClient.a and dispatches the
 * Response as request type 1031.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

import java.util.HashMap;

class BusOnlineAppService$19 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    /**
     * The map is a raw HashMap, so its key and value types are not checked at compile time.
     */
    final HashMap val$params;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$19(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, HashMap params, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        // Only the reference is stored, so any change the caller makes to the map before doRequest
        // runs is seen by apiClient.a.
        this.val$params = params;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.a(this.val$params);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1031;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
