// Stand-in for WeChat OpenSDK PayReq (the SDK hands payment to the WeChat app, which is never installed here): the pay request with the fields callers set.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
