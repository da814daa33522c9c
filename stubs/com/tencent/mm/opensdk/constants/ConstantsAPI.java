// Stand-in for WeChat OpenSDK ConstantsAPI (the SDK hands sign-in and payment to the WeChat app, which is never installed here): the one constant callers read.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;
}
