/*
 * Carries a space id, a double time, a double width, a long page number and an int count to
 * apiClient.a, dispatching the Response as request type 1040.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$29 extends BusOnlineAppService.RequestTask {
    final BusOnlineAppService this$0;
    final String val$spaceId;
    final double val$time;
    /**
     * width is a double here but a long in BusOnlineAppService$25, $26 and $27, so a caller moving
     * between these tasks must convert it.
     */
    final double val$width;
    final long val$pageNum;
    final int val$num;
    final int val$fragmentId;
    final int val$msgId;

    BusOnlineAppService$29(BusOnlineAppService service, int requestCode,
                           int requestArg1, int requestArg2, String spaceId, double time, double width, long pageNum,
                           int num, int fragmentId, int msgId) {
        service.super(requestCode, requestArg1, requestArg2);
        this.this$0 = service;
        this.val$spaceId = spaceId;
        this.val$time = time;
        this.val$width = width;
        this.val$pageNum = pageNum;
        this.val$num = num;
        this.val$fragmentId = fragmentId;
        this.val$msgId = msgId;
    }

    @Override
    public void doRequest() {
        // pageNum and num are forwarded unchecked, so their starting value and any range rules are
        // set by a.
        Response response = this.this$0.apiClient.a(this.val$spaceId, this.val$time,
                this.val$width, this.val$pageNum, this.val$num);
        Result result = new Result();
        result.arg1 = this.val$fragmentId;
        result.requestType = 1040;
        result.obj = response;
        this.this$0.dispatchResult(this.val$fragmentId, this.val$msgId, result);
    }
}
