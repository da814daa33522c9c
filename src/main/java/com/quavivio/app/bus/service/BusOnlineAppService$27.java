/*
 * Takes a start id, a line id, a space id, a double time, a start time string and a width. It
 * passes them to the six-argument apiClient.a and dispatches the Response as type 1037.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$27 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$startid;
    /**
     * The first three values are all Strings, so their order in the constructor and in the call is
     * the only thing keeping them apart.
     */
    final String val$lineId;
    final String val$spaceId;
    final double val$time;
    final String val$starttime;
    final long val$width;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$27(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String startid, String lineId, String spaceId, double time,
                           String starttime, long width, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$startid = startid;
        this.val$lineId = lineId;
        this.val$spaceId = spaceId;
        this.val$time = time;
        this.val$starttime = starttime;
        this.val$width = width;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.a(this.val$startid, this.val$lineId,
                this.val$spaceId, this.val$time, this.val$starttime, this.val$width);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        // The tag equals the one in BusOnlineAppService$26, and the two tasks differ only in the
        // apiClient.a overload they call.
        result.requestType = 1037;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
