/*
 * Fetches ads of a given type, with a text and an application name, through the service's API
 * client, then dispatches the Response as a Result tagged 1019.
 */
package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.Response;

class BusOnlineAppService$4 extends BusOnlineAppService.RequestTask
{
  final BusOnlineAppService this$0;
  /**
   * The ad type uses the type nested in CachedBusOnlineAPIClient and is passed to getAds as
   * captured.
   */
  final CachedBusOnlineAPIClient.AdType val$type;
  final String val$text;
  final String val$applicationName;
  final int val$arg1;
  final int val$arg2;

  BusOnlineAppService$4(BusOnlineAppService service, int taskType, int taskArg1, int taskArg2, CachedBusOnlineAPIClient.AdType type, String text, String applicationName, int arg1, int arg2)
  {
    service.super(taskType, taskArg1, taskArg2);
    this.this$0 = service;
    this.val$type = type;
    this.val$text = text;
    this.val$applicationName = applicationName;
    this.val$arg1 = arg1;
    this.val$arg2 = arg2;
  }

  @Override
  public void doRequest()
  {
    Response response = this.this$0.apiClient.getAds(this.val$type, this.val$text, this.val$applicationName);
    Result result = new Result();
    result.arg1 = this.val$arg1;
    result.requestType = 1019;
    result.obj = response;
    // Dispatch is routed by the captured arg1 and arg2, not by the taskArg1 and taskArg2 given to
    // the parent.
    this.this$0.dispatchResult(this.val$arg1, this.val$arg2, result);
  }
}
