/*
 * Base activity for the app's screens. It reports each resume and pause to the Umeng analytics
 * agent and records whether it was rebuilt from saved state. It stores and loads Serializable
 * objects in private app files keyed by name, and checks for a login ticket on the shared
 * BusOnlineApp user. Subclasses that call findContentById after setContentView can switch one
 * content area between content, loading and error states. Tapping the error area calls the
 * overridable getContentFromNet again, and a lazily created LoadingDialog holds the loading text.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ExActivity extends Activity {

	protected View contentView;
	protected View contentGoneView;
	protected ProgressBar contentGoneProgress;
	protected TextView contentGoneTv;

	private LoadingDialog progressDialogEx;

	/**
	 * True only when onCreate received a non-null saved-instance Bundle, meaning the system
	 * rebuilt this activity.
	 */
	private boolean isRecycleBySystem;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRecycleBySystem = false;
		if (savedInstanceState != null) {
			isRecycleBySystem = true;
		}
	}

	protected boolean isRecycleBySystem() {
		return isRecycleBySystem;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Deletes any old file with this name, then writes data with Java serialization in
	 * MODE_PRIVATE, so data must be Serializable. Any failure is only printed, which can leave no
	 * file at all.
	 */
	public void saveDataObject(String fileKey, Object data) {
		FileOutputStream fos = null;
		try {
			File file = getFileStreamPath(fileKey);
			if (file.exists()) {
				file.delete();
			}
			fos = openFileOutput(fileKey, MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			oos.flush();
			oos.close();
		} catch (Exception fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns null when no file exists under fileKey or when reading or deserializing fails.
	 * Callers must cast the result back to the saved type.
	 */
	public Object readDataObject(String fileKey) {
		Object retNSA = null;
		FileInputStream fis = null;
		try {
			File file = getFileStreamPath(fileKey);
			if (file.exists()) {
				fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(
						fis);
				retNSA = ois.readObject();
				ois.close();
			}
		} catch (Exception fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return retNSA;
	}

	/**
	 * Finishes this activity and every activity in BusOnlineApp.activities, but leaves them all in
	 * that list.
	 */
	public void destroyAcllActivity() {
		finish();
		for (Activity act : BusOnlineApp.activities) {
			act.finish();
		}
	}

	public void closeCurrentActivity() {
		finish();
		// Unlike destroyAcllActivity, this also drops the activity from the shared list.
		BusOnlineApp.activities.remove(this);
	}

	/**
	 * Returns the user's ticket, or null when there is no user or the ticket is blank. Only in the
	 * null case does showToast show the not-logged-in message, and canJump opens intents[0], or
	 * LoginActivity when no usable first intent is given. Intents after the first are ignored, and
	 * a failure to start intents[0] is swallowed.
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

	/**
	 * 这个方法一定要在 setContentView 后调用
	 */
	final protected void findContentById() {
		contentView = findViewById(R.id.contentView);
		contentGoneView = findViewById(R.id.contentView_gone);
		contentGoneProgress = (ProgressBar) findViewById(R.id.contentView_gone_progress);
		contentGoneTv = (TextView) findViewById(R.id.contentView_gone_tv);

		contentGoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 其他失败情况可点击重新获取
				if (contentGoneProgress != null
						&& contentGoneProgress.getVisibility() == View.GONE) {
					getContentFromNet();
				}
			}
		});
	}

	protected void getContentFromNet() {
		// 相应子类重写
	}

	final protected void showContentLoading() {
		contentView.setVisibility(View.GONE);
		contentGoneView.setVisibility(View.VISIBLE);
		contentGoneTv.setVisibility(View.VISIBLE);
		contentGoneProgress.setVisibility(View.VISIBLE);
		contentGoneTv.setText("努力加载中");
		// Clears any icon left on the text by an earlier showContentError.
		contentGoneTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	final protected void showContent() {
		contentView.setVisibility(View.VISIBLE);
		contentGoneView.setVisibility(View.GONE);
	}

	final protected void showContentError(int imgResId, String str) {
		contentView.setVisibility(View.GONE);
		contentGoneView.setVisibility(View.VISIBLE);
		contentGoneTv.setVisibility(View.VISIBLE);
		contentGoneProgress.setVisibility(View.GONE);
		contentGoneTv.setText(str);
		contentGoneTv
				.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
	}

	private void initProgressDialog() {
		progressDialogEx = new LoadingDialog(this);
		progressDialogEx.setLoadingText(getString(R.string.loading));
	}

	protected void dismissProgressDialog() {
		// The dialog is released only while it is showing, so the next showProgressDialog call
		// builds a new one.
		if (progressDialogEx != null && progressDialogEx.isDialogShowing()) {
			progressDialogEx.dismiss();
			progressDialogEx = null;
		}
	}

	/**
	 * 在加载过程中请调用此接口
	 */
	protected void showProgressDialog() {
		showProgressDialog(getString(R.string.loading));
	}

	protected void showProgressDialog(String info) {
		// Builds the dialog lazily with the default loading text, which info then replaces.
		if (progressDialogEx == null) {
			initProgressDialog();
		}

		progressDialogEx.setMessage(info);
	}

	protected void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}
}
