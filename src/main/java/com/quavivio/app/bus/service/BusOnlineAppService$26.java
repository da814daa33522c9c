/*
 * Sends seven values to apiClient.a and returns the Response to the service as request type 1037.
 * The values are a start id, a space id, two doubles, a start time string, a limit and a width.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$26 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$startid;
    final String val$spaceId;
    /**
     * time and stime are both doubles and sit next to each other in the call, so a swap at
     * construction would compile and go unnoticed.
     */
    final double val$time;
    final double val$stime;
    final String val$starttime;
    final int val$limit;
    final long val$width;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$26(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String startid, String spaceId, double time, double stime,
                           String starttime, int limit, long width, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$startid = startid;
        this.val$spaceId = spaceId;
        this.val$time = time;
        this.val$stime = stime;
        this.val$starttime = starttime;
        this.val$limit = limit;
        this.val$width = width;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.a(this.val$startid, this.val$spaceId,
                this.val$time, this.val$stime, this.val$starttime, this.val$limit, this.val$width);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        // BusOnlineAppService$27 sets this same tag, 1037, so a receiver that keys on requestType
        // alone gets both results under one value.
        result.requestType = 1037;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
