// Stand-in for WeChat OpenSDK BaseResp (the SDK hands sign-in and payment to the WeChat app, which is never installed here, so no response ever arrives): the members callers read.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}
}
