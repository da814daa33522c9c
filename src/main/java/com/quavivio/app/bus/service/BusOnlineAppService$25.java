/*
 * Carries a space id, a start time, a double time, an end time and a long width to apiClient.a,
 * and dispatches the resulting Response as request type 1036.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$25 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$spaceId;
    final String val$starttime;
    /**
     * time is a double while starttime and endtime are Strings, so the two time forms are not
     * checked against each other here.
     */
    final double val$time;
    final String val$endtime;
    final long val$width;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$25(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String spaceId, String starttime, double time, String endtime,
                           long width, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$spaceId = spaceId;
        this.val$starttime = starttime;
        this.val$time = time;
        this.val$endtime = endtime;
        this.val$width = width;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // The argument types in the call run String, String, double, String, long, and that
        // sequence is what picks this overload of a.
        Response response = this.this$0.apiClient.a(this.val$spaceId, this.val$starttime,
                this.val$time, this.val$endtime, this.val$width);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1036;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
