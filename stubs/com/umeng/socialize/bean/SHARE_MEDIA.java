// Stand-in for Umeng share's platform enum (the share SDK reaches its maker's servers, which no run here may do): used only as a parameter type.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
}
