/*
 * Base FragmentActivity that reports each resume and pause to Umeng analytics and writes no
 * instance state. It repeats ExActivity's login-ticket check and its private-file object
 * serialization. The public title, image and info view fields are never assigned in this class.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ExFragmentActivity extends FragmentActivity {

	public TextView titleView;
	public ImageView rightImage;
	public ImageView leftImage;
	public TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Without the super call nothing is written to outState, so views and fragments are not
	 * restored when the system recreates this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存实例状态
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Follows the same rules as ExActivity.getTicket: it returns the ticket or null, and shows the
	 * toast and redirects only when there is no ticket.
	 */
	public String getTicket(boolean showToast, boolean canJump,
			Intent... intents) {
		String ticket = null;
		if (BusOnlineApp.user != null
				&& !AppUtils.isBlankString(BusOnlineApp.user.getTicket())) {
			ticket = BusOnlineApp.user.getTicket();
		} else {
			if (showToast) {
				Toast.makeText(this, R.string.no_login, Toast.LENGTH_SHORT)
						.show();
			}
			if (canJump) {
				if (intents == null || intents.length == 0
						|| intents[0] == null) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					try {
						startActivity(intents[0]);
					} catch (Exception e) {
					}
				}
			}
		}
		return ticket;
	}

	public void saveDataObject(String fileKey, Object data) {
		try {
			File file = getFileStreamPath(fileKey);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = openFileOutput(fileKey, MODE_PRIVATE);
			// The inner finally closes the file stream even when serialization throws. The outer
			// catch only prints errors, so callers cannot detect a failed save.
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(data);
				// 确保数据写到文件中
				oos.flush();
				oos.close();
			} finally {
				fos.close();
			}
		} catch (Exception fnfe) {
			fnfe.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or on any read or class error. The inner finally
	 * closes the stream in both cases.
	 */
	public Object readDataObject(String fileKey) {
		Object retNSA = null;
		try {
			File file = getFileStreamPath(fileKey);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				try {
					ObjectInputStream ois = new ObjectInputStream(fis);
					retNSA = ois.readObject();
					ois.close();
				} finally {
					fis.close();
				}
			}
		} catch (Exception fnfe) {
			fnfe.printStackTrace();
		}
		return retNSA;
	}
}
