/*
 * Serializable bean that Gson fills from a push payload's JSON: app id, display text, alarm link
 * and nested PushNotifyExtras. GPNSReceiver compares the extras' type with the TYPE_ constants
 * here. The NOTI_ID_ constants are the fixed per-category ids that GPNSReceiver passes to
 * BadgeNotifier.
 */
package com.quavivio.app.bus.gpns;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    private static final long serialVersionUID = 1L;
	private int appid;
	/**
	 * Used as the notification text and ticker, possibly with an unread-count prefix added.
	 */
	private String content;
	private String alarm;
    private PushNotifyExtras extras;


	public static final int TYPE_COMMENT = 1;// 评论
	public static final int TYPE_CHAT = 2;// IM消息
	public static final int TYPE_LIKE = 3;// 赞
	public static final int TYPE_ATTENTION = 4;// 关注
	public static final int TYPE_GET_REDPACKET = 5;// 派送红包
	public static final int TYPE_NEARBY_REDPACKET = 6;// 附近红包
    public static final int TYPE_ALARM_URL = 10;
    public static final int TYPE_FOLLOW_POST=9;

    public static final int TYPE_TB_TASK_STATUS = 11;
    public static final int TYPE_MDD_TASK_STATUS = 12;

    /**
     * Comment, like and red-packet-given pushes all share NOTI_ID_COMMENT; nearby red packets,
     * alarms and the two task-status types each have their own id.
     */
    public static final int NOTI_ID_COMMENT = 8864;
    public static final int NOTI_ID_CHAT = 8865;
    public static final int NOTI_ID_REDPACKET = 8866;
    public static final int NOTI_ID_ALARM = 8867;
    public static final int NOTI_ID_TB_STATUS = 8868;
    public static final int NOTI_ID_MDD_STATUS = 8869;

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public PushNotifyExtras getExtras() {
        return extras;
    }

    public void setExtras(PushNotifyExtras extras) {
        this.extras = extras;
    }
}
