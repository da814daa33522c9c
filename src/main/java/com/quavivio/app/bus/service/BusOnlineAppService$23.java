/*
 * Holds a longitude, a latitude, an integer radius and a boolean flag, and on doRequest queries
 * apiClient.a with them, returning the Response to the service as request type 1007.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$23 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final double val$lng;
    final double val$lat;
    /**
     * radius is an int, so any fractional distance is lost before the task is built, and nothing
     * here checks that it is positive.
     */
    final int val$radius;
    /**
     * The flag is passed straight to a, and its effect is decided there.
     */
    final boolean val$isShanghai;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$23(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, double lng, double lat, int radius, boolean isShanghai, int fragmentId,
                           int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$lng = lng;
        this.val$lat = lat;
        this.val$radius = radius;
        this.val$isShanghai = isShanghai;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        Response response = this.this$0.apiClient.a(this.val$lng, this.val$lat,
                this.val$radius, this.val$isShanghai);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1007;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
