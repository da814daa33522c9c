/*
 * Bundles a GmGroupNotice with a frq_url string. Both are held and returned as set, and either may
 * be null.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GmGroupGiftExt implements Serializable {
    private static final long serialVersionUID = 1L;
    private GmGroupNotice notice;
    private String frq_url;

    public GmGroupNotice getNotice() {
        return notice;
    }

    public void setNotice(GmGroupNotice notice) {
        this.notice = notice;
    }

    public String getFrq_url() {
        return frq_url;
    }

    public void setFrq_url(String frq_url) {
        this.frq_url = frq_url;
    }
}
