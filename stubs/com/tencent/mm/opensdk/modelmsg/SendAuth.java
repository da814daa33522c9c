// Stand-in for WeChat OpenSDK SendAuth (the SDK hands sign-in to the WeChat app, which is never installed here): the sign-in request with the fields callers set.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendAuth {

	public static class Req extends BaseReq {

		public String scope;
		public String state;
	}
}
