/*
 * Captures an edit time, a longitude, a line id string, a limit and a device id string. It passes
 * them to the five-argument apiClient.a on doRequest and sends the Response back as type 1035.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$24 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$edittime;
    final double val$lng;
    /**
     * lineIds and deviceIds are single Strings, so the caller must already have put each into the
     * form a expects.
     */
    final String val$lineIds;
    /**
     * limit is forwarded unchecked, so a zero or negative value reaches a as given.
     */
    final int val$limit;
    final String val$deviceIds;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$24(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String edittime, double lng, String lineIds, int limit,
                           String deviceIds, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$edittime = edittime;
        this.val$lng = lng;
        this.val$lineIds = lineIds;
        this.val$limit = limit;
        this.val$deviceIds = deviceIds;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.a(this.val$edittime, this.val$lng,
                this.val$lineIds, this.val$limit, this.val$deviceIds);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1035;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
