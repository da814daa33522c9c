/*
 * Collects a space id, two time strings, an avatar url, an imei, a name and a phone, all as
 * Strings. It sends them to the seven-argument apiClient.a and returns the Response as request
 * type 1042.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$31 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$spaceId;
    final String val$ctime;
    final String val$stime;
    /**
     * avatarurl is taken as given, and nothing here checks that it is well formed or non-empty.
     */
    final String val$avatarurl;
    final String val$imei;
    final String val$name;
    final String val$phone;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$31(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String spaceId, String ctime, String stime, String avatarurl,
                           String imei, String name, String phone, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$spaceId = spaceId;
        this.val$ctime = ctime;
        this.val$stime = stime;
        this.val$avatarurl = avatarurl;
        this.val$imei = imei;
        this.val$name = name;
        this.val$phone = phone;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // With seven Strings in a row the compiler cannot catch a reordering, so the call order
        // here must match both the constructor and the parameter order of a.
        Response response = this.this$0.apiClient.a(this.val$spaceId, this.val$ctime,
                this.val$stime, this.val$avatarurl, this.val$imei, this.val$name, this.val$phone);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1042;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
