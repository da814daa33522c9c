// Stand-in for Umeng share UMShareAPI (shares through its maker's servers and social apps, which no run here may reach): holds nothing, so no share ever completes.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
