/*
 * Sends favorite changes to the server through RequestService and applies its replies. Each edit
 * method wraps one operation as JSON and passes it to sendOrQueue. After a successful full sync
 * (stored flag favorites_upload_success equal to 1), operations are appended to a persisted queue
 * and sent one at a time, each only after the previous reply. Otherwise a full sync of all cities'
 * favorites is started instead. The uploading flag allows one request in flight, the message ids
 * match replies to requests, resyncPending reruns a full sync requested while busy, and a
 * successful full-sync reply is restored into FavoriteManager.
 */
package com.quavivio.app.bus.bean;

import android.content.Context;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.MyFragmentTabHost;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏同步管理类
 * 
 */
public class FavoriteSyncManager implements RequestService.ResponseCallback {
	private static final String FAVORITE_UPLOAD_FILENAME = "favorite_upload_list.dat";

	/**
	 * These hold the ids RequestService returned for the last full sync and the last queued
	 * operation. callback ignores replies whose id matches neither.
	 */
	private int favoriteMessageId;
	private int lineMessageId;
	/**
	 * uploading stays true while a request is in flight. hasLineData records whether the uploaded
	 * data held any line, for the success toast.
	 */
	private boolean uploading;
	private boolean hasLineData = false;
	private boolean resyncPending = false;
	private RequestService requestService;
	private boolean showToast = true;

	/**
	 * A queue of operation JSON strings, head first. It is written to FAVORITE_UPLOAD_FILENAME
	 * after each change, and loadUploadList reads it back.
	 */
	private static ArrayList<String> pendingUploads;

	private static class SingletonHolder {
		public static final FavoriteSyncManager INSTANCE = new FavoriteSyncManager();
	}

	public static FavoriteSyncManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The callback is registered once, when the instance is first created by getInstance;
	 * FavoriteManager.loadFavorites is one caller that triggers this.
	 */
	private FavoriteSyncManager() {
		// 注册应答回调，只需要注册一次即可
		requestService = RequestService.getInstance(BusOnlineApp.mApp);
		requestService.registerCallback(this);
	}

	public void loadUploadList() {
		// 读取待上传列表
		try {
			ArrayList<String> list = (ArrayList<String>) AppUtils.readObjectFromFile(BusOnlineApp.mApp, FAVORITE_UPLOAD_FILENAME);
			if (list != null) {
				pendingUploads = list;
			}
		} catch (Exception e) {

		}

		// A missing or unreadable file keeps any queue already in memory, or starts an empty one.
		if (pendingUploads == null) {
			pendingUploads = new ArrayList<String>();
		}
	}

	/**
	 * 如果上次全量同步成功，则把当前操作加入待上传列表并增量同步。否则同步整个收藏
	 */
	private void sendOrQueue(String optype, String opobj, JSONObject data, String citycode) {
		// Without a logged-in user holding a non-blank ticket, the operation is dropped: it is
		// neither queued nor sent.
		if (BusOnlineApp.user == null || AppUtils.isBlankString(BusOnlineApp.user.getTicket()))
			return;

		JSONObject json = buildRequest(optype, opobj, data, citycode);
		if (json != null) {
			int flag = PrefUtils.getInt("favorites_upload_success", 0);
			if (flag == 1) {
				if (pendingUploads == null) {
					loadUploadList();
				}

				String longJsonString = json.toString();
				// The operation is queued and saved before any send, so it is kept if sending
				// fails. When a request is already in flight, it waits until callback reaches it.
				pendingUploads.add(longJsonString);
				saveUploadList();

				if (!uploading) {
					uploading = true;
					// A false return means there is no user or ticket, so the slot is released and
					// a later operation can start sending again.
					if (!sendNextPending(longJsonString)) {
						uploading = false;
					}
				}
			} else {
				syncFavorites(false);
			}

		}
	}

	/**
	 * 发送待上传列表里的第一项，成功发送后返回true，否则false
	 */
	private boolean sendNextPending(String jsonString) {
		boolean result = false;
		// Always sends the queue head, which stays queued until callback sees its success reply.
		if (pendingUploads != null && pendingUploads.size() > 0 && BusOnlineApp.user != null) {
			String ticket = BusOnlineApp.user.getTicket();
			if (ticket != null) {
				// 每次只传一项，存在pendingUploads避免丢失
				String data = pendingUploads.get(0);
				lineMessageId = requestService.syncFavoriteOperation(hashCode(), ticket, data);
				result = true;
			}
		}
		return result;
	}

	/**
	 * For example, addTag("T", "c") produces
	 * {"optype":"add","opobj":"tag","data":{"title":"T"},"citycode":"c"}. A failure while building
	 * returns null, and sendOrQueue then does nothing.
	 */
	private JSONObject buildRequest(String optype, String opobj, JSONObject data, String citycode) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("optype", optype);
			json.put("opobj", opobj);
			json.put("data", data);
			json.put("citycode", citycode);
		} catch (Exception e) {
			json = null;
		}

		return json;
	}

	/**
	 * 把整个收藏序列化成JSON，然后发起上传请求。上传成功后会自动反序列化保存本地
	 */
	public void syncFavorites(boolean showToast) {
		// 成功前就清0,可以重复上传
		PrefUtils.putInt("favorites_upload_success", 0);
		// 同步收藏到服务端时，把待上传队列初始化，删除待上传队列文件
		pendingUploads = new ArrayList<String>();
		deleteUploadFile();

		// The flag and queue are reset before this check, so they are cleared even when a request
		// is already in flight and nothing is sent now; the full sync is then repeated after the reply.
		if (requestService == null) {
			return;
		}
		if (uploading) {
			resyncPending = true;
			return;
		}
		// This claims the in-flight slot, clears any earlier resync request and keeps showToast
		// for the reply.
		uploading = true;
		resyncPending = false;
		hasLineData = false;
		this.showToast = showToast;

		if (BusOnlineApp.user != null) {
			String ticket = BusOnlineApp.user.getTicket();
			if (ticket != null) {
				// 把整个收藏序列化成JSON
				JSONObject json = FavoriteManager.getInstance().toJson2(CityManager.getInstance().getCityList());
				hasLineData = hasLines(json);
				String jsonString = json.toString();
				favoriteMessageId = requestService.syncAllFavorites(hashCode(), ticket, jsonString);
			} else {
				// Without a ticket or a user, the slot is released and nothing is sent. The flag
				// stays 0, so the next operation tries a full sync again.
				uploading = false;
			}
		} else {
			uploading = false;
		}
	}

	/**
	 * Returns true when any category object in any city array has a non-empty lines array. The
	 * inner break only ends that city's scan. A city entry without lines throws and is abandoned
	 * by the per-city catch. For example, {c1:[{lines:[]}], c2:[{lines:[x]}]} gives true.
	 */
	private boolean hasLines(JSONObject json) {
		boolean result = false;
		try {
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				String citycode = iter.next();
				try {
					JSONArray array = json.getJSONArray(citycode);
					for (int i = 0, size = array.length(); i < size; i++) {
						JSONObject objCity = null;
						try {
							objCity = array.optJSONObject(i);
						} catch (Exception e) {
							objCity = null;
						}
						if (objCity == null) {
							continue;
						}

						JSONArray arrLine = objCity.getJSONArray("lines");
						if (arrLine != null && arrLine.length() > 0) {
							result = true;
							break;
						}
					}
				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 删除待上传文件
	 */
	private boolean deleteUploadFile() {
		boolean result = false;
		try {
			// getFileStreamPath points at the same private file that openFileOutput writes.
			File file = BusOnlineApp.mApp.getFileStreamPath(FAVORITE_UPLOAD_FILENAME);
			if (file.exists()) {
				result = file.delete();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Rewrites the whole queue on each call. Any failure is ignored and gives false.
	 */
	private boolean saveUploadList() {
		boolean result = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = BusOnlineApp.mApp.openFileOutput(FAVORITE_UPLOAD_FILENAME, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(pendingUploads);
			oos.flush();
			result = true;
		} catch (Exception e) {
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	@Override
	public void callback(Response response) {
		try {
			// Error code -551 or -552 on either pending id only releases the slot, leaving the
			// queue and the flags as they are.
			if ((response.errcode == -551 || response.errcode == -552)
					&& (favoriteMessageId == response.messageid || lineMessageId == response.messageid)) {
				uploading = false;
				return;
			}

			if (response.requestType == 1024 && favoriteMessageId == response.messageid) {
				// 全收藏同步应答
				if (response.success) {
					// A full sync asked for while this one was running is started now, instead of
					// restoring this reply.
					if (resyncPending) {
						resyncPending = false;
						uploading = false;
						syncFavorites(showToast);
						return;
					}
					boolean hasFavoriteLine = false;
					JSONObject data = (JSONObject) response.data;
					if (data != null) {
						// The reply's favorites replace local files and the current cache. The
						// flag then turns to 1 so later edits go through the queue.
						FavoriteManager.getInstance().restoreFromJson(data);
						hasFavoriteLine = hasLines(data);
					}

					// 设置数据上传成功
					PrefUtils.putInt("favorites_upload_success", 1);
					// The toast shows only when either side had at least one line and the caller
					// asked for it.
					if ((hasLineData || hasFavoriteLine) && showToast) {
						Toast.makeText(BusOnlineApp.mApp, R.string.upload_favorite_success, Toast.LENGTH_SHORT).show();
					}

					// 保存同步时间戳
					PrefUtils.putLong("favorite_lastupload_time", System.currentTimeMillis());
				} else {
					handleErrorCode(response.errcode);
				}

				uploading = false;
			} else if (response.requestType == 1025 && lineMessageId == response.messageid) {
				// 单收藏线路同步应答
				if (response.success) {
					// 移除一个刚发送成功的项，并重新保存待上传列表
					if (pendingUploads != null && pendingUploads.size() > 0) {
						// The confirmed head is dropped and the queue saved. When another item is
						// sent, the method returns with uploading still true, so the chain
						// continues reply by reply until the queue is empty.
						pendingUploads.remove(0);
						saveUploadList();
						if (pendingUploads.size() > 0) {
							if (sendNextPending(pendingUploads.get(0))) {
								// 重新发送待上传列表下一项，直到列表为空，然后退出
								return;
							}
						}
					}

					// 保存同步时间戳
					PrefUtils.putLong("favorite_lastupload_time", System.currentTimeMillis());
				} else {
					handleErrorCode(response.errcode);
				}

				uploading = false;
			}
		} catch (Exception e) {
			uploading = false;
		}
	}

	/**
	 * Only 3003 and 3016 map to a hint string. Those two show it and call switchToMineTab; other
	 * codes stay silent.
	 */
	private void handleErrorCode(int errcode) {
		int msgId = 0;
		switch (errcode) {
		case 3003:
			msgId = R.string.errhint_login_ticket_error;
			break;
		case 3016:
			msgId = R.string.errhint_longin_two_devices;
			break;
		}
		if (msgId != 0) {
			Toast.makeText(BusOnlineApp.mApp, msgId, Toast.LENGTH_SHORT).show();
			switchToMineTab();
		}
	}

	private void switchToMineTab() {
		MyFragmentTabHost tabHost = MainActivity.getTabHost();
		// Acts only when the mine tab is already current: it selects tab 0 and then mine again, so
		// that tab is selected afresh.
		if (null != tabHost && "mine".equals(tabHost.getCurrentTabTag())) {
			try {
				MainActivity.getTabHost().setCurrentTab(0);
				MainActivity.getTabHost().setCurrentTabByTag("mine");
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * 添加分类
	 * 
	 * @param title
	 *            分类名
	 * @param citycode
	 *            城市code
	 */
	public void addTag(String title, String citycode) {
		// Each edit method below builds a data object and passes it to sendOrQueue. A JSON or Gson
		// failure is swallowed, and nothing is queued or sent.
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			sendOrQueue("add", "tag", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 修改分类名
	 * 
	 * @param oldTitle
	 *            旧分类名
	 * @param newTitle
	 *            新分类名
	 * @param citycode
	 *            城市code
	 */
	public void modifyTag(String oldTitle, String newTitle, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("old_title", oldTitle);
			data.put("new_title", newTitle);
			sendOrQueue("modify", "tag", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 删除分类
	 * 
	 * @param title
	 *            分类名
	 * @param citycode
	 *            城市code
	 */
	public void deleteTag(String title, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			sendOrQueue("delete", "tag", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 删除分类的所有收藏线路
	 * 
	 * @param title
	 *            分类名
	 * @param citycode
	 *            城市code
	 */
	public void deleteAllLines(String title, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			// Uses opobj "tag" and carries only the category title.
			sendOrQueue("deleteAllLine", "tag", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 分类置顶
	 * 
	 * @param title
	 *            分类名
	 * @param citycode
	 *            城市code
	 */
	public void topTag(String title, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			sendOrQueue("top", "tag", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 修改分类设置
	 * 
	 * @param title
	 *            分类名
	 * @param settings
	 *            新设置
	 * @param citycode
	 *            城市code
	 */
	public void modifySettings(String title, FavSettings settings, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			Gson gson = new Gson();
			// The settings travel as a nested object produced by Gson.
			JSONObject sObj = new JSONObject(gson.toJson(settings));

			data.put("settings", sObj);
			sendOrQueue("modify", "settings", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 新增收藏线路
	 * 
	 * @param title
	 *            所挂分类名
	 * @param line
	 *            线路内容
	 * @param citycode
	 *            城市code
	 */
	public void addLine(String title, FavLine line, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			Gson gson = new Gson();
			JSONObject lineObj = new JSONObject(gson.toJson(line));
			data.put("line", lineObj);

			sendOrQueue("add", "line", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 修改收藏线路
	 * 
	 * @param title
	 *            所挂分类名
	 * @param line
	 *            新线路内容
	 * @param oldLine
	 *            旧线路内容
	 * @param citycode
	 *            城市code
	 */
	public void modifyLine(String title, FavLine line, FavLine oldLine, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			Gson gson = new Gson();
			JSONObject lineObj = new JSONObject(gson.toJson(line));
			data.put("line", lineObj);

			// Both the new line and the old line are sent, each as Gson JSON.
			lineObj = new JSONObject(gson.toJson(oldLine));
			data.put("oldLine", lineObj);

			sendOrQueue("modify", "line", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 删除收藏线路
	 * 
	 * @param title
	 *            所挂分类名
	 * @param citycode
	 *            城市code
	 */
	public void deleteLine(String title, FavLine line, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			Gson gson = new Gson();
			JSONObject lineObj = new JSONObject(gson.toJson(line));
			data.put("line", lineObj);

			sendOrQueue("delete", "line", data, citycode);
		} catch (Exception e) {
		}
	}

	/**
	 * 收藏线路置顶
	 * 
	 * @param title
	 *            所挂分类名
	 * @param citycode
	 *            城市code
	 */
	public void topLine(String title, FavLine line, String citycode) {
		try {
			JSONObject data = new JSONObject();
			data.put("title", title);
			Gson gson = new Gson();
			JSONObject lineObj = new JSONObject(gson.toJson(line));
			data.put("line", lineObj);

			sendOrQueue("top", "line", data, citycode);
		} catch (Exception e) {
		}
	}

}
