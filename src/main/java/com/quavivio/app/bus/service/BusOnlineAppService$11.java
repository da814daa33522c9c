/*
 * Captures a name and a platform, later passes them to apiClient.c and returns its Response
 * through dispatchResult under request type 1022.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$11 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$name;
    final String val$platform;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$11(BusOnlineAppService service, int requestCode, int requestArg1,
                           int requestArg2, String name, String platform, int fragmentId, int msgId) {
        // service.super gives the inner RequestTask class the enclosing service instance it needs,
        // and the three request numbers go to that constructor before any field here is set.
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$name = name;
        this.val$platform = platform;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.c(this.val$name, this.val$platform);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        // 1022 is the tag the receiver can use to tell this Response apart from other tasks'
        // results.
        result.requestType = 1022;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
