package com.quavivio.app.bus.gpns;

import com.quavivio.app.bus.bean.TaobaoInfo;

import java.io.Serializable;

/**
 * Filled by Gson as the extras of a NotificationMessage, so the field names are the payload keys.
 */
public class PushNotifyExtras implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private Aps aps;
	private TaobaoInfo taobao;

	public static class Aps implements Serializable {

		private static final long serialVersionUID = 1L;

		private int badge;

		public int getBadge() {
			return badge;
		}
	}

	public int getType() {
		return type;
	}

	public Aps getAps() {
		return aps;
	}

	public TaobaoInfo getTaobao() {
		return taobao;
	}
}
