/*
 * Sends a longitude, a latitude and a time to apiClient.a and reports nothing back.
 */
package com.quavivio.app.bus.service;

class BusOnlineAppService$16 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final double val$longitude;
    final double val$latitude;
    /**
     * Unlike the other tasks here, no fragment id or message id is kept, because doRequest builds
     * no Result.
     */
    final long val$time;

    BusOnlineAppService$16(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, double longitude, double latitude, long time) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$longitude = longitude;
        this.val$latitude = latitude;
        this.val$time = time;
    }

    @Override
    public void doRequest() {
        // Longitude goes before latitude, matching the constructor's order. Both are doubles, so a
        // swap would compile silently.
        this.this$0.apiClient.a(this.val$longitude, this.val$latitude, this.val$time);
    }
}
