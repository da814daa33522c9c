// Stand-in for WeChat OpenSDK IWXAPIEventHandler (the SDK hands sign-in and payment to the WeChat app, which is never installed here, so it is never called back).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
