/*
 * Wraps a single notice string in a Serializable holder, and the value is returned as set, null
 * included.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GiftNotice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String noticeStr;

    public String getNoticeStr() {
        return noticeStr;
    }

    public void setNoticeStr(String noticeStr) {
        this.noticeStr = noticeStr;
    }
}
