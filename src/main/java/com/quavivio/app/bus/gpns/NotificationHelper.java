/*
 * Static helpers for notifications: cancelling posted notifications, choosing the ringtone URI
 * from stored preferences, and reading the on/off switches in the "setting" preferences. Each
 * switch reads as on when its key is unset, and the specific switches are combined with the master
 * switch_main. Methods that take a context fall back to the application instance when given null.
 */
package com.quavivio.app.bus.gpns;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.util.PrefUtils;

import java.io.File;

import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMContactManager;

public class NotificationHelper {

	private static final String TAG = NotificationHelper.class.getSimpleName();

	public static void cancelAll2(Context context) {
		// A null context is replaced by the application instance, so callers without an activity
		// can still cancel.
		if (context == null) {
			context = BusOnlineApp.mApp;
		}
		NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public static void cancelNotification(Context context, int id) {
		if (context == null) {
			context = BusOnlineApp.mApp;
		}
		NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/*
	 * 获取通知铃声
	 */
	public static Uri getNotificationRingtone(Context context) {
        Uri uri =null;
		if(context == null) {
			context = BusOnlineApp.mApp;
		}
		// notification_type 1 uses alarm tones and 2 uses a file on external storage; 0 and any
		// other value use the notification ringtone list.
		int notiChoice = PrefUtils.getInt("notification_type", 0);
		if(notiChoice == 0) {
            // choose_audio is stored one-based, with 0 meaning the system default, so choice 3
            // reads cursor row 2.
            int choose_audio = PrefUtils.getInt("choose_audio", 0);
			//手机自带铃声
			if(choose_audio != 0) {
				RingtoneManager manager = new RingtoneManager(context);
				manager.setType(RingtoneManager.TYPE_NOTIFICATION);
				// getRingtoneUri reads from the cursor opened by getCursor, so the cursor is
				// fetched first and closed only after the URI is taken; an index past the list
				// yields null.
				Cursor cursor = manager.getCursor();
				int index = choose_audio - 1;
                uri = manager.getRingtoneUri(index);
				cursor.close();
			} else {
				uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			}
		} else if(notiChoice == 1) {

			int choose_ring = PrefUtils.getInt("choose_ring", 0);
			if(choose_ring != 0) {
				RingtoneManager manager = new RingtoneManager(context);
				manager.setType(RingtoneManager.TYPE_ALARM);
				Cursor cursor = manager.getCursor();
				int index = choose_ring - 1;
                uri = manager.getRingtoneUri(index);
				cursor.close();
			} else {
				uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
			}
		} else if(notiChoice == 2) {
			// 从内置SD卡下的BusOnlineSound路径找到铃声
			String audio = PrefUtils.getString("choose_sound", "0");
			// The URI is the plain path external storage/BusOnlineSound/name, joined with
			// File.separator; the default choose_sound gives the name "0".
			uri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + File.separator + "BusOnlineSound" + File.separator
					+ audio);
		} else {

			int choose_audio = PrefUtils.getInt("choose_audio", 0);
			// 手机自带铃声
			if (choose_audio != 0) {
				RingtoneManager manager = new RingtoneManager(context);
				manager.setType(RingtoneManager.TYPE_NOTIFICATION);
				Cursor cursor = manager.getCursor();
				int index = choose_audio - 1;
				uri = manager.getRingtoneUri(index);
				cursor.close();
			} else {
				uri = RingtoneManager.getActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION);
			}
		}
		return uri;
	}

	/**
	 * 设置页面全局 通知 开关
	 */
	public static boolean isNotificationsEnabled() {
		SharedPreferences sp = BusOnlineApp.mApp.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Treated as on when the preference has no value.
		boolean pop = true;
		if (sp != null) {
			pop = sp.getBoolean("switch_main", true);
		}
		return pop;
	}

	/**
	 * 设置页面 私信推送 开关及总开关过滤 判断是否拦截私信通知
	 */
	public static boolean isImEnabled() {
		SharedPreferences sp = BusOnlineApp.mApp.getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean imSwitch = true;
		if (sp != null) {
			imSwitch = sp.getBoolean("switch_im", true);
		}
		return imSwitch && isNotificationsEnabled();
	}

	//comment switch,关注、点赞、评论
	public static boolean isCommentEnabled() {
		SharedPreferences sp = BusOnlineApp.mApp.getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean pop = true;
		if (sp != null) {
			pop = sp.getBoolean("switch_comment", true);
		}
		return pop && isNotificationsEnabled();
	}

	/**
	 * The checks run in order: master switch, then switch_im, then the app config's do-not-disturb
	 * flag. Only a nonzero flag consults the contact manager's per-chat do-not-disturb setting,
	 * and a missing contact manager counts as allowed.
	 */
	public static boolean isChatAllowed(long chatId) {
		if (!isNotificationsEnabled()) {//总开关
			return false;
		}
		SharedPreferences sp = BusOnlineApp.mApp.getSharedPreferences("setting", Context.MODE_PRIVATE);
		if (sp != null && !sp.getBoolean("switch_im", true)) {//策略开关
			return false;
		} else if (BusOnlineApp.getAppConfig().getIm_private_disturb_onoff()
				== 0) {//运营策略开关
			//不需要判断单用户
			return true;
		} else {
			GMContactManager contactManager = GMClient.getInstance().contactManager();
			if (contactManager != null) {
				boolean dont = contactManager.isDonotDisturb(chatId);
				return !dont;
			} else {
				return true;
			}
		}
	}

	/**
	 * Returns false unconditionally; no preference is read.
	 */
	public static boolean isRedPacketEnabled() {
		return false;
	}

}
