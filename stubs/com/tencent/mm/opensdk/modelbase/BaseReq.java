// Stand-in for WeChat OpenSDK BaseReq (the SDK hands sign-in and payment to the WeChat app, which is never installed here): base of the requests callers build.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
