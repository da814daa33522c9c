// Stand-in for Tencent Mars (a native long-link network library that reaches its maker's servers, which no run here may do): does nothing.
package com.tencent.mars;

import android.content.Context;
import android.os.Handler;

public class Mars {

	public static void init(Context context, Handler handler) {
	}
}
