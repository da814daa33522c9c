/*
 * Captures a name and a coordinate, both Strings, and on doRequest passes them to apiClient.f,
 * dispatching the Response as request type 1024.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$14 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$name;
    final String val$coordinate;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$14(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String name, String coordinate, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$name = name;
        // The coordinate is kept exactly as given, so any formatting of the position has to be
        // done by the caller before the task is built.
        this.val$coordinate = coordinate;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.f(this.val$name, this.val$coordinate);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1024;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
