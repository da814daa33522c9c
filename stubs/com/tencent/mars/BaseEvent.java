// Stand-in for Tencent Mars BaseEvent (a native long-link network library that reaches its maker's servers, which no run here may do): the connectivity receiver does nothing.
package com.tencent.mars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseEvent {

	public static class ConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
