/*
 * Bundles the inputs of one submission and, on doRequest, sends them all to the ten-argument
 * apiClient.a, dispatching the Response as request type 1015. The inputs are a device, a method
 * code, four free-text fields, a position, a photo array and a remark.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$2 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$device;
    final int val$method;
    final String val$do_something;
    final String val$where;
    final String val$what;
    final String val$when;
    final double val$latitude;
    final double val$longitude;
    /**
     * The array is stored by reference, so edits to its elements before doRequest runs reach
     * apiClient.a. It may also be empty or null, since nothing here checks it.
     */
    final String[] val$photo;
    final String val$remark;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$2(BusOnlineAppService service, int requestCode,
                          int requestArg1, int requestArg2, String device, int method, String do_something, String where,
                          String what, String when, double latitude, double longitude, String[] photo,
                          String remark, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$device = device;
        this.val$method = method;
        this.val$do_something = do_something;
        this.val$where = where;
        this.val$what = what;
        this.val$when = when;
        this.val$latitude = latitude;
        this.val$longitude = longitude;
        this.val$photo = photo;
        this.val$remark = remark;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // Latitude comes before longitude in this call, the reverse of BusOnlineAppService$16.
        // Adjacent doubles must therefore be passed in each call's own order.
        Response response = this.this$0.apiClient.a(this.val$device, this.val$method,
                this.val$do_something, this.val$where, this.val$what, this.val$when,
                this.val$latitude, this.val$longitude, this.val$photo, this.val$remark);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1015;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
