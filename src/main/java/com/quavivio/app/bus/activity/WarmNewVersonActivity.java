/*
 * Turns version-update fields from the launching intent into a GoomeUpdateInfo. It shows the
 * update dialog through GoomeUpdateAgent only when the "version" extra equals "yes", and every
 * branch then finishes the activity. The body runs only when isRecycleBySystem() returns false.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.quavivio.app.update.GoomeUpdateAgent;
import com.quavivio.app.update.GoomeUpdateInfo;

public class WarmNewVersonActivity extends ExActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isRecycleBySystem()) {
			Intent intent = getIntent();
			if (intent != null) {
				String pushType = intent.getStringExtra("version");
				boolean update = intent.getBooleanExtra("version_update", false);
				String vercode = intent.getStringExtra("version_vercode");
				String vername = intent.getStringExtra("version_vername");
				String desc = intent.getStringExtra("version_desc");
				String url = intent.getStringExtra("version_url");
				String newMd5 = intent.getStringExtra("version_newmd5");
				String targetSize = intent.getStringExtra("version_targetsize");
				// Missing string extras stay null, and update defaults to false.
				GoomeUpdateInfo goomeUpdateInfo = new GoomeUpdateInfo();
				goomeUpdateInfo.update = update;
				goomeUpdateInfo.verCode = vercode;
				goomeUpdateInfo.verName = vername;
				goomeUpdateInfo.desc = desc;
				goomeUpdateInfo.url = url;
				goomeUpdateInfo.newMd5 = newMd5;
				goomeUpdateInfo.targetSize = targetSize;
				// Calling equals on "yes" means a missing extra is simply null and leads to
				// finish.
				if ("yes".equals(pushType)) {
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					GoomeUpdateAgent.showUpdateDialog(WarmNewVersonActivity.this, goomeUpdateInfo, false);
					finish();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
