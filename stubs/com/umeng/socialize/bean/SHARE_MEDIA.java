// Stand-in for Umeng share's platform enum (the share SDK reaches its maker's servers, which no run here may do): the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
