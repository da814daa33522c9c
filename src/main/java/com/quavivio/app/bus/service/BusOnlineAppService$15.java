/*
 * Same shape as the 1024 task, but it sends name and coordinate to apiClient.g, and its Response
 * reaches the service as request type 1025.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$15 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$name;
    final String val$coordinate;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$15(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String name, String coordinate, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$name = name;
        this.val$coordinate = coordinate;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.g(this.val$name, this.val$coordinate);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        // Only this tag separates the result from BusOnlineAppService$14's, because both fill arg1
        // and obj in the same way.
        result.requestType = 1025;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
