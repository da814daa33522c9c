/*
 * Runs the settings screen for one chat room: its name, the member list, a mute-notifications
 * toggle, a leave action and, for the room owner, an entry that posts a topic. onCreate reads the
 * room id and conversation type from the intent and starts two background loads. Their results
 * come back as messages to the main-thread handler, the only place that builds or updates the
 * member adapter. The room record is read from the local database first. The member list then
 * comes from the database when the room was already synced, and is otherwise paged from the server
 * before the room is reloaded. Tapping member rows opens nickname editing, the avatar flow
 * (picker, crop, upload, IM update), or a member's homepage or mute menu, and results reach the
 * caller through RESULT_LEFT_CHATROOM and RESULT_TOPIC_SELECTED.
 */
package com.quavivio.app.bus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.ChatroomMemberAdapter;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.UploadSettings;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.ImageCropper;
import com.quavivio.app.bus.util.LineNameFormatter;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.MessageDialog;
import com.muzhi.camerasdk.PhotoPickActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;
import net.goome.im.chat.GMChatRoom;
import net.goome.im.chat.GMChatRoomManager;
import net.goome.im.chat.GMChatroomMemberInfo;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMPageResult;
import net.goome.im.util.GMLog;

/**
 * The handler is an anonymous inner class of the activity; onDestroy drops its queued messages and
 * callbacks.
 */
@SuppressLint("HandlerLeak")
public class GMClassicSettingActivity extends ExActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestService.ResponseCallback {
	/**
	 * Message codes posted to handler from worker threads and IM callbacks, so each result is
	 * applied in handleMessage on the main thread.
	 */
	private static final int MSG_MEMBER_LIST_LOADED = 10001; 
	private static final int MSG_CHATROOM_LOADED = 10002; 
	private static final int MSG_SELF_INFO_LOADED = 10003; 
	private static final int MSG_FORBID_STATUS = 10004; 

	private static final String TAG = GMClassicSettingActivity.class
			.getSimpleName();

	/**
	 * Request code for the crop step of the avatar flow; the photo picker uses the literal 200 and
	 * the topic screen 1003.
	 */
	private static final int REQUEST_CROP_AVATAR = 1005;
	
	private GMChatRoom chatRoom;
	private long chatroomId;
	private TextView groupNameView;
	private ToggleButton notifyToggle;
	private ListView memberListView;
	private ChatroomMemberAdapter memberAdapter;
	private RequestService requestService;
	private int pendingAvatarRequestId; 
	/**
	 * Set in onCreate only when the client is anonymous; its uid then replaces the logged-in
	 * user's uid in the self lookup.
	 */
	private GMChatroomMemberInfo anonymousUserInfo; 
	/**
	 * Filled by MSG_SELF_INFO_LOADED. It supplies the nickname sent with an avatar update, the
	 * avatar sent with a nickname update and the own-info row of the adapter; while it is null,
	 * updateAvatar returns early and tapping position 1 does nothing.
	 */
	private GMChatroomMemberInfo selfMemberInfo; 

	private LoadingDialog loadingDialog = null;
	/**
	 * 60 000 ms; the timeout toast is scheduled one second later, at 61 000 ms.
	 */
	private final int loadTimeoutMs = 60 * 1000;
	
	/**
	 * onCreate overwrites this with the "chatType" extra, which is null when that extra is absent;
	 * initViews only tests for CLASSICROOM, so null gets the normal room layout.
	 */
	private GMConstant.ConversationType conversationType = GMConstant.ConversationType.CHATROOM; 
	
	private LinearLayout atAllLayout;
	private LinearLayout unnotifyLayout;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_em_chat_settings);

		requestService = RequestService.getInstance(this);
		// Registers this activity with the shared RequestService so upload replies reach callback.
		requestService.registerCallback(this);
		// Without extras there is no room id, so the screen closes at once; the callback
		// registration above has already happened by then.
		if (getIntent() == null || getIntent().getExtras() == null) {
			finish();
			return;
		}

		// -1 marks a missing id and makes the check below finish the activity.
		chatroomId = getIntent().getLongExtra("userId", -1);
		conversationType = (GMConstant.ConversationType) getIntent().getSerializableExtra("chatType");
		initViews();
		if (GMClient.getInstance().isAnoymous()) { 
			anonymousUserInfo = GMClient.getInstance()
					.getAnoymousUserInfo();
		}
		
		// Self info and the room record load in parallel; the handler copes with either order,
		// because self info is stored and applied again when the adapter is built.
		if (chatroomId == -1) {
			finish();
		} else {
			refreshSelfMemberInfo();
			loadChatroomFromDb();
			showLoadingDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Room owner uid, -1 until showChatroomInfo reads it; it decides the at-all row, puts the
	 * owner first in the member list and is passed to the adapter.
	 */
	private long ownerId = -1;
	private void initViews() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.actionbar_title);
		unnotifyLayout = (LinearLayout) findViewById(R.id.ll_unnotify);
		
		// The mute flag is stored per current user and room as "group_msg_unnotify" plus user id
		// plus room id, e.g. user 42 in room 7 gives group_msg_unnotify427. Checked means
		// notifications off; restoring it before the listener is attached keeps the restore from
		// sending a server update.
		boolean unnotifyFlag = PrefUtils.getBoolean("group_msg_unnotify" +
				GMClient.getInstance().getCurrentUserId() + chatroomId, false);
		notifyToggle = (ToggleButton) findViewById(R.id.em_group_member_notify);
		notifyToggle.setChecked(unnotifyFlag);
		notifyToggle.setOnCheckedChangeListener(this);

		TextView clearAndExitView = (TextView) findViewById(R.id.em_clear_and_exit);
		clearAndExitView.setOnClickListener(this);
		memberListView = (ListView) findViewById(R.id.em_group_member_list);
		groupNameView = (TextView) findViewById(R.id.em_group_name);
		memberListView.setOnItemClickListener(memberItemClickListener);
		
		// Classic rooms hide the mute row, the leave button and the room name; every other type
		// shows them.
		if (conversationType == GMConstant.ConversationType.CLASSICROOM) {
			titleView.setText(R.string.classic_chatroom_setting);
			unnotifyLayout.setVisibility(View.GONE);
			clearAndExitView.setVisibility(View.GONE);
			groupNameView.setVisibility(View.GONE);
		} else {
			titleView.setText(R.string.em_chat_group_settings);
			unnotifyLayout.setVisibility(View.VISIBLE);
			clearAndExitView.setVisibility(View.VISIBLE);
			groupNameView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the at-all row only when ownerId is known and equals the logged-in user's uid; nothing
	 * here hides it again.
	 */
	private void refreshAtAllVisibility(long ownerId) {
		if (ownerId != -1 && ownerId == Long.valueOf(BusOnlineApp.user.getUid())) {
			atAllLayout = (LinearLayout) findViewById(R.id.layoutAtAll);
			atAllLayout.setOnClickListener(this);
			atAllLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.layoutAtAllLine).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks up the current member's record in this room on the RequestService executor and passes
	 * it to the handler as MSG_SELF_INFO_LOADED; an error only toasts. An anonymous client with no
	 * stored anonymous info asks for uid 0.
	 */
	private void refreshSelfMemberInfo() {
		RequestService.getInstance(this).execute(new Runnable() {
			
			@Override
			public void run() {
				long uid = 0;
				if (GMClient.getInstance().isAnoymous()) { 
					if (anonymousUserInfo != null) {
						uid = anonymousUserInfo.getUid();
					}
				} else { 
					uid = Long.valueOf(BusOnlineApp.getUser().getUid());
				}
				GMClient.getInstance().chatroomManager().getChatroomMemberInfo(chatroomId, uid, new GMValueCallBack() {
					
					@Override
					public void onSuccess(Object arg0) {
						onMemberInfo((GMChatroomMemberInfo) arg0);
					}
					
					protected void onMemberInfo(GMChatroomMemberInfo info) {
						// The record goes through the handler so that selfMemberInfo and the
						// adapter are only touched on the main thread.
						Message msg = handler.obtainMessage(MSG_SELF_INFO_LOADED);
						msg.obj = info;
						handler.sendMessage(msg);
					}
					
					@Override
					public void onError(GMError arg0) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(GMClassicSettingActivity.this, "获取本人信息失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Reads the room from the local database on a new thread into chatRoom, then posts
	 * MSG_CHATROOM_LOADED so showChatroomInfo runs on the main thread, where a null record is
	 * handled.
	 */
	private void loadChatroomFromDb() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				chatRoom = GMClient.getInstance().chatroomManager().getChatroomInfoFromDB(chatroomId);
				handler.sendEmptyMessage(MSG_CHATROOM_LOADED);
			}
		}).start();
	}
	
	/**
	 * A null room closes the screen with an error toast. Otherwise ownerId is set before
	 * loadMemberList starts, because the member ordering reads it.
	 */
	private void showChatroomInfo() {
		if (chatRoom == null) {
			Toast.makeText(this, "获取聊天室信息出错", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			ownerId = chatRoom.getOwner();
			refreshAtAllVisibility(ownerId);
			groupNameView.setText(chatRoom.getSubject());
			loadMemberList();
		}
	}
	
	private void loadMemberList() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A positive last-fetch time means members are already in the database; zero or
				// less starts a paged server fetch from position 0.
				if (chatRoom.getLastTimeToGetMemberListFromServer() > 0) {
					List<GMChatroomMemberInfo> memberList = GMClient.getInstance().chatroomManager().getChatroomMemberListFromDB(chatroomId);
					List<GMChatroomMemberInfo> orderedList = new ArrayList<GMChatroomMemberInfo>();
					if (memberList != null) {
						// Moves the owner to the front, e.g. database order [A, owner, B] becomes
						// [owner, A, B]; the remove inside the for-each is followed at once by
						// break, so the iterator never advances after the change.
						for (GMChatroomMemberInfo info : memberList) {
							if (info.getUid() == ownerId) {
								orderedList.add(info);
								memberList.remove(info);
								break;
							}
						}
						// A null database list still posts an empty list, so the loading dialog is
						// dismissed in either case.
						orderedList.addAll(memberList);
					}
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_MEMBER_LIST_LOADED;
					msg.obj = orderedList;
					handler.sendMessage(msg);
				} else {
					fetchMemberListFromServer(chatroomId, 0);
				}
			}
		}).start();
	}
	
	/**
	 * Requests members in pages of 500 from nextPos; only getNextPos is read from each page, and a
	 * nonzero value requests the next page. When it is 0 the room is reloaded from the database,
	 * which runs showChatroomInfo and loadMemberList again.
	 */
	private void fetchMemberListFromServer(final long chatroomId, final int nextPos) {
		final GMChatRoomManager manager = GMClient.getInstance().chatroomManager();
		if (manager != null) {
			manager.getChatroomMemberListFromServerWithId(chatroomId, nextPos, 500,
					new GMValueCallBack() {

						@Override
						public void onSuccess(Object arg0) {
							onPage((GMPageResult<GMChatroomMemberInfo>) arg0);
						}

						protected void onPage(
								GMPageResult<GMChatroomMemberInfo> pageResult) {
							final int nextPos = pageResult.getNextPos();

							if (nextPos != 0) {
								fetchMemberListFromServer(chatroomId, nextPos);
							} else {
								GMLog.i(TAG, "get chatroom member list done");
								loadChatroomFromDb();
							}
						}

						// Any failed page toasts and closes the screen; both run on the UI thread
						// because they touch the activity.
						@Override
						public void onError(GMError arg0) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(GMClassicSettingActivity.this, "获取聊天室成员出错", Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						}
					});
		}
	}

	/**
	 * Built with the no-arg constructor during field initialisation, so it binds to the looper of
	 * the thread that creates the activity, the main thread.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MEMBER_LIST_LOADED:
				// An obj that is not a list leaves memberList null, and null is passed on to the
				// adapter unchanged.
				dismissLoadingDialog();
				List<GMChatroomMemberInfo> memberList = null;
				if (msg.obj != null && msg.obj instanceof List) {
					memberList = (List<GMChatroomMemberInfo>) msg.obj;
				}
				
				// The adapter is created once with ownerId and chatroomId; later reloads, such as
				// after a nickname or avatar change, only replace its members.
				if (memberAdapter == null) {
					memberAdapter = new ChatroomMemberAdapter(GMClassicSettingActivity.this, memberList, ownerId, chatroomId);
					memberListView.setAdapter(memberAdapter);
				} else {
					memberAdapter.setMembers(memberList);
				}
				
				// Self info may have arrived before the adapter existed, so it is applied here as
				// well and neither arrival order loses it.
				if (selfMemberInfo != null) {
					memberAdapter.setOwnInfo(selfMemberInfo);
				}
				break;

			case MSG_CHATROOM_LOADED:
				showChatroomInfo();
				break;

			case MSG_SELF_INFO_LOADED:
				if (msg.obj != null) {
					selfMemberInfo = (GMChatroomMemberInfo) msg.obj;
					if (memberAdapter != null) {
						memberAdapter.setOwnInfo(selfMemberInfo);
					}
				}
				break;

			// The forbid check reuses UploadSettings: interval carries the member uid and enabled
			// the forbidden flag. Forbidden shows a toast; otherwise the uid as a string opens
			// that member's community page.
			case MSG_FORBID_STATUS:
				if (msg.obj != null) {
					UploadSettings settings = (UploadSettings) msg.obj;
					if (settings.isEnabled()) {
						Toast.makeText(GMClassicSettingActivity.this, R.string.classic_setting_forbid_visit_homepage, Toast.LENGTH_SHORT).show();
					} else {
						AppUtils.switchToCommunityByUid(GMClassicSettingActivity.this, String.valueOf(settings.getInterval()));
					}
				}
				break;
				
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Creates a new loading dialog on each call with a 60 s timeout and schedules
	 * loadTimeoutRunnable at 61 s; dismissLoadingDialog cancels that runnable. A failure setting
	 * the message is printed and ignored.
	 */
	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setTimeout(loadTimeoutMs);
		try {
			loadingDialog.setMessage(getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.postDelayed(loadTimeoutRunnable, loadTimeoutMs + 1000);
	}
	
	/**
	 * Works with no dialog present, and always removes the pending timeout toast.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isDialogShowing()) {
			loadingDialog.dismiss();
		}
		
		if (handler != null) {
			handler.removeCallbacks(loadTimeoutRunnable);
		}
	}
	
	/**
	 * Only toasts; it neither closes the dialog nor the screen.
	 */
	private Runnable loadTimeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			Toast.makeText(GMClassicSettingActivity.this, R.string.failed_to_load_data, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.layoutAtAll:
			openAddTopic();
			break;
		case R.id.em_clear_and_exit:
			showClearAndExitDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for confirmation first; the sure button closes the dialog and then calls leaveChatroom.
	 */
	private void showClearAndExitDialog() {
		final MessageDialog dialog = new MessageDialog(GMClassicSettingActivity.this);
		dialog.setContent(getString(R.string.em_clear_and_exit) + "?");
		dialog.setCancelText(R.string.cancel);
		dialog.setSureText(R.string.em_message_delete_sure);
		dialog.show();
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				leaveChatroom();
			}
		});
		
	}
	
	/**
	 * Shows the loading dialog and runs the leave call on a new thread.
	 */
	private void leaveChatroom() {
		showLoadingDialog();
		new Thread(leaveChatroomRunnable).start();
	}
	
	/**
	 * Success, IM error and a thrown exception all end alike: dismiss the loading dialog, set
	 * RESULT_LEFT_CHATROOM and finish, so the caller gets the same result whatever the outcome.
	 */
	private Runnable leaveChatroomRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				GMClient.getInstance().chatroomManager()
						.leaveChatRoom(chatroomId, new GMValueCallBack() {

							@Override
							public void onSuccess(Object arg0) {
								onLeft((GMError) arg0);
							}

							protected void onLeft(GMError arg0) {
								GMClassicSettingActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										dismissLoadingDialog();
										setResult(RESULT_LEFT_CHATROOM);
										finish();
									}
								});
							}

							@Override
							public void onError(GMError arg0) {
								GMClassicSettingActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										dismissLoadingDialog();
										setResult(RESULT_LEFT_CHATROOM);
										finish();
									}
								});
							}
						});
			} catch (Exception e) {
				GMClassicSettingActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissLoadingDialog();
						setResult(RESULT_LEFT_CHATROOM);
						finish();
					}
				});
				e.printStackTrace();
			}
		}

	};

	/**
	 * Result codes for the caller: 1000 after a leave attempt, 1001 carrying the data returned by
	 * CommunityAddTopicActivity.
	 */
	public static final int RESULT_LEFT_CHATROOM = 1000;
	public static final int RESULT_TOPIC_SELECTED = 1001;
	
	/**
	 * Opens the topic screen with from_where 2 under request code 1003; onActivityResult passes a
	 * sent topic back to the caller.
	 */
	private void openAddTopic() {
		Intent intent = new Intent(this, CommunityAddTopicActivity.class);
		intent.putExtra("from_where", 2);
        startActivityForResult(intent, 1003);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1003 forwards a sent topic. Request 200 sends the first picked image to the
		// cropper, which writes headicon.jpg in the external cache dir and returns under
		// REQUEST_CROP_AVATAR; that result uploads the same file.
		switch (requestCode) {
		case 1003:
			if (resultCode == CommunityAddTopicActivity.RESULT_TOPIC_SENT) {
				setResult(RESULT_TOPIC_SELECTED, data);
				finish();
			}
			break;
		case 200:
			// The picker is opened with max_image 1, so only path.get(0) is used; any exception
			// while starting the crop shows the avatar-failure toast.
			if (data != null && data.getExtras() != null) {
				CameraSdkParameterInfo paramInfo = (CameraSdkParameterInfo) data
						.getExtras().getSerializable("extra_camerasdk_parameter");
				ArrayList<String> path = paramInfo.getImage_list();

				try {
					ImageCropper.startCrop(
							this,
							Uri.fromFile(new File(path.get(0))),
							REQUEST_CROP_AVATAR,
							Uri.fromFile(new File(BusOnlineApp.mApp
								.getExternalCacheDir().getPath()
								+ File.separator + "headicon.jpg")));
				} catch (Exception e) {
					Toast.makeText(this, R.string.toast_change_avatar_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_CROP_AVATAR:
			// Only RESULT_OK uploads; a cancelled crop changes nothing.
			if (resultCode == RESULT_OK) {
				uploadAvatar(BusOnlineApp.mApp.getExternalCacheDir().getPath()
								+ File.separator + "headicon.jpg");
			}
			break;
		}
		
	}

	/**
	 * 上传头像
	 * @param avatarPath
	 */
	private void uploadAvatar(String avatarPath) {
		// The progress dialog stays up until callback receives the reply whose messageid equals
		// the id stored here.
		showProgressDialog(R.string.please_wait);
		pendingAvatarRequestId = requestService.uploadImage(
					this.hashCode(), getTicket(false, false), avatarPath, AppUtils.getImageMimeType(avatarPath));
	}
	
	/**
	 * RequestService calls this for every reply, including replies to other requests. For type
	 * 1056 with a matching id, missing data or success false shows a failure toast; otherwise data
	 * is an ImageInfo handed to updateAvatar.
	 */
	@Override
	public void callback(Response response) {
		// -551 dismisses the progress dialog only for the reply to the pending avatar request.
		if (response.errcode == -551 && pendingAvatarRequestId == response.messageid) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (response.requestType == 1056){
			if (pendingAvatarRequestId == response.messageid) {
				dismissProgressDialog();
				if (response.data == null || !response.success) {
					Toast.makeText(GMClassicSettingActivity.this,
							R.string.toast_set_avatar_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					updateAvatar((ImageInfo) response.data);
				}
			}
		}
	}
	
	/**
	 * 头像上传后，通过IM接口更新聊天室头像，再重新获取本人信息和成员列表。
	 * @param imageInfo
	 */
	private void updateAvatar(ImageInfo imageInfo) {
		// Returns silently while self info is missing, so the uploaded image is not applied. The
		// avatar URL is the domain followed by the image path, and the current nickname is sent
		// unchanged.
		if (imageInfo == null || selfMemberInfo == null) {
			return;
		}
		
		String nickName = selfMemberInfo.getNickname();
		String avatarUrl = imageInfo.getDomain() + imageInfo.getImg_path();
		
		GMClient.getInstance().chatroomManager().updateChatroomNicknameAndAvatar(chatroomId, nickName, avatarUrl, new GMValueCallBack() {
			
			@Override
			public void onSuccess(Object arg0) {
				onAvatarUpdated((GMChatRoom) arg0);
			}

			// Reloads self info and the member list so the new avatar appears.
			protected void onAvatarUpdated(GMChatRoom arg0) {
				refreshSelfMemberInfo();
				loadMemberList();
			}
			
			@Override
			public void onError(GMError arg0) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(GMClassicSettingActivity.this,
								R.string.toast_set_avatar_failed,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	/**
	 * isChecked true means notifications off, so the server receives !isChecked as the push
	 * setting. The call runs on a new thread, and the analytics event is logged at once, whatever
	 * the server replies.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.em_group_member_notify:
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					GMClient.getInstance().chatroomManager().updatePushService(chatroomId, !isChecked, new GMValueCallBack() {
						
						@Override
						public void onSuccess(Object arg0) {
							onPushUpdated((GMChatRoom) arg0);
						}

						protected void onPushUpdated(GMChatRoom arg0) {
							// The preference is written only after the server accepts the change.
							// On error the toggle is set back and the stored value keeps the old
							// state.
							PrefUtils.putBoolean("group_msg_unnotify" +
									GMClient.getInstance().getCurrentUserId() + chatroomId, isChecked);
						}
						
						@Override
						public void onError(GMError arg0) {
							Log.i("tester", "updatePushService error=" + arg0.toString());
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Detaching the listener first keeps setChecked from calling
									// onCheckedChanged again and sending a second update.
									notifyToggle.setOnCheckedChangeListener(null);
									notifyToggle.setChecked(!isChecked);
									notifyToggle.setOnCheckedChangeListener(GMClassicSettingActivity.this);
									Toast.makeText(GMClassicSettingActivity.this,
											R.string.toast_change_failed, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			}).start();
			
			if (isChecked) {
				MobclickAgent.onEvent(GMClassicSettingActivity.this, "em_group_unnotify");
			} else {
				MobclickAgent.onEvent(GMClassicSettingActivity.this, "em_group_notify");
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Position 1 edits the own nickname once self info has loaded, and position 2 starts the
	 * avatar picker; any other valid position opens that member. Admins, found by scanning the
	 * room's admin list for the own uid, get a menu, others go straight to the homepage, and
	 * without a room record nobody counts as admin.
	 */
	private AdapterView.OnItemClickListener memberItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 1 && selfMemberInfo != null) { 
				showModifyNameDialog(GMClassicSettingActivity.this, selfMemberInfo.getNickname());
			} else if (position == 2) { 
				openPhotoPicker();
			} else {
				if (memberAdapter != null && position >= 0
					    && position < memberAdapter.getCount()) {
					boolean isAdmin = false;
					long selfId = Long.valueOf(BusOnlineApp.getUser().getUid());
					if(chatRoom != null){ 
						long[] admins = chatRoom.getAdminList();
						for (int i = 0; i < admins.length; i++) {
							if(admins[i] == selfId){
								isAdmin = true;
								break;
							}
						}
					}
					
					final GMChatroomMemberInfo member = memberAdapter.getMemberAt(position);
					
					if (member != null) {
						if(!isAdmin){
							gotoHomepage(member);
						} else {
							showMemberMenu(member);						
						}
					}
				}
			}
		}
	};
	
	/**
	 * Two-item popup anchored to the window's decor view: open homepage and mute.
	 */
	private void showMemberMenu(final GMChatroomMemberInfo member) {
		ArrayList<ActionItem> items = new ArrayList<ActionItem>();
		items.add(new ActionItem(R.string.goto_homepage, false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoHomepage(member);
			}
		}));
		items.add(new ActionItem(R.string.mute_the_user, false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				muteMember(member);
			}
		}));
		PopupMenuHelper.showPopupMenu(this, getWindow().getDecorView(), 0, items, true);
	}
	
	/**
	 * Mutes on the RequestService executor with Integer.MAX_VALUE as the duration; results are
	 * toasted on the UI thread, the error toast including the GMError text. Nothing happens when
	 * the manager is null.
	 */
	private void muteMember(final GMChatroomMemberInfo member) {
		RequestService.getInstance(this).execute(new Runnable() {
			
			@Override
			public void run() {
				GMChatRoomManager cm = GMClient.getInstance().chatroomManager();
				if (cm != null) {
					cm.muteMember(chatroomId, member.getUid(), Integer.MAX_VALUE, new GMValueCallBack() {
						
						@Override
						public void onSuccess(Object arg0) {
							onMuted((GMChatRoom) arg0);
						}

						protected void onMuted(GMChatRoom arg0) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(GMClassicSettingActivity.this, getString(R.string.mute_success), Toast.LENGTH_SHORT).show();
								}
							});
						}
						
						@Override
						public void onError(final GMError arg0) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(GMClassicSettingActivity.this, getString(R.string.mute_fail) + ", error=" + arg0.toString(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			}
		});
	}
	
	/**
	 * Anonymous viewers, and members whose uid exceeds 1000000000, only get a toast. Otherwise the
	 * server's forbid flag is requested and sent to the handler as MSG_FORBID_STATUS; an error
	 * sends false, so it is treated as not forbidden and the page opens.
	 */
	private void gotoHomepage(final GMChatroomMemberInfo member) {
		if (GMClient.getInstance().isAnoymous()) { 
			Toast.makeText(GMClassicSettingActivity.this,
					getString(R.string.need_login_to_visit_homepage), Toast.LENGTH_SHORT).show();
		} else if(member.getUid() > 1000000000l){
			Toast.makeText(GMClassicSettingActivity.this,
					getString(R.string.anoymous_no_homepage), Toast.LENGTH_SHORT).show();
		} else {
			GMClient.getInstance().chatroomManager().getForbidenViewMainpageFromServer(chatroomId, member.getUid(), new GMValueCallBack() {
				
				@Override
				public void onSuccess(Object arg0) {
					onForbidStatus((Boolean) arg0);
				}

				protected void onForbidStatus(Boolean forbidStatus) {
					Log.i("tester", "isforbid=" + forbidStatus);
					Message msg = handler.obtainMessage(MSG_FORBID_STATUS);
					UploadSettings settings = new UploadSettings();
					settings.setInterval(member.getUid());
					settings.setEnabled(forbidStatus);
					msg.obj = settings;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onError(GMError arg0) {
					Message msg = handler.obtainMessage(MSG_FORBID_STATUS);
					UploadSettings settings = new UploadSettings();
					settings.setInterval(member.getUid());
					settings.setEnabled(false);
					msg.obj = settings;
					handler.sendMessage(msg);
				}
			});
			
		}
	}
	
	public InputMethodManager inputMethodManager;
	Dialog modifyNameDialog;
	/**
	 * Builds the nickname dialog from dialog_group_modify_name with the hint view hidden; the
	 * clear icon empties the field.
	 */
	private void showModifyNameDialog(final Context context, final String name) {
		
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		View parent = LayoutInflater.from(this).inflate(
				R.layout.dialog_group_modify_name, null);
		FrameLayout flEdit = (FrameLayout) parent
				.findViewById(R.id.fl_group_modify_name);
		TextView tvTitle = (TextView) parent
				.findViewById(R.id.tv_group_modify_name_title);
		final EditText editText = (EditText) parent
				.findViewById(R.id.et_group_modify_name_detail);
		editText.setHint("");
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 输入内容按GBK编码超过24字节时截断
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try {
					// Each edit reformats the text with LineNameFormatter and drops trailing
					// characters until its GBK encoding is at most 24 bytes, e.g. 13 CJK
					// characters at 2 bytes each (26 bytes) become 12 (24 bytes). setText runs
					// only when the text changed, which stops the watcher from looping, since
					// setText fires onTextChanged again.
					String line = LineNameFormatter.format(editText.getText()
							.toString());
					while (line.getBytes("gbk").length > 24) {
						line = line.substring(0, line.length() - 1);
					}
					if (!editText.getText().toString().equals(line)) {
						editText.setText(line);
						editText.setSelection(line.length());
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

			public void afterTextChanged(Editable s) {

			}
		});
		tvTitle.setText("修改昵称");
		ImageView ivClear = (ImageView) parent
				.findViewById(R.id.footerview_select_cg_clear);
		TextView tvCancel = (TextView) parent
				.findViewById(R.id.tv_group_modify_name_cancel);
		TextView tvComfirm = (TextView) parent
				.findViewById(R.id.tv_group_modify_name_confirm);
		View tvHint = parent.findViewById(R.id.footerview_select_cg_hint);
		tvHint.setVisibility(View.GONE);

		// The initial name passes through the watcher above, so it is formatted and shortened as
		// well.
		editText.setText(name); 

		// Requests the keyboard for the field straight away; the cancel and confirm paths hide it
		// again.
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

		modifyNameDialog = new Dialog(context, R.style.add_dialog);
		modifyNameDialog.setCanceledOnTouchOutside(true);

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyNameDialog.dismiss();
				inputMethodManager.hideSoftInputFromWindow(editText
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		tvComfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String nick = editText.getText().toString().trim();
					// The checks run in this order: blank, over 24 GBK bytes, reserved "quavivio_"
					// prefix, unchanged. An unchanged name just closes the dialog without a server
					// call.
					if (AppUtils.isBlankString(nick)) {
						Toast.makeText(GMClassicSettingActivity.this,
								R.string.toast_nick_name_empty,
								Toast.LENGTH_SHORT).show();
					} else if (nick.getBytes("gbk").length > 24) {
						Toast.makeText(
								GMClassicSettingActivity.this,
								getString(R.string.toast_nick_name_length_exceed,
										24), Toast.LENGTH_SHORT).show();
					} else if (nick.startsWith("quavivio_")) {
						Toast.makeText(GMClassicSettingActivity.this,
								R.string.toast_nick_name_contain_reserved_cs,
								Toast.LENGTH_SHORT).show();
					} else if (nick.equals(name)) {
						modifyNameDialog.dismiss();
						inputMethodManager.hideSoftInputFromWindow(editText
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						// The current avatar is resent with the new nickname, or null when self
						// info is missing.
						String avatarUrl = null;
						if (selfMemberInfo != null) {
							avatarUrl = selfMemberInfo.getAvatar();
						}
						GMClient.getInstance().chatroomManager()
							.updateChatroomNicknameAndAvatar(chatroomId, nick, avatarUrl,
									new GMValueCallBack() {
										@Override
										public void onSuccess(Object arg0) {
											onNicknameUpdated((GMChatRoom) arg0);
										}

										// On success the dialog closes and self info and the
										// member list reload so the new name shows.
										protected void onNicknameUpdated(GMChatRoom room) {
											modifyNameDialog.dismiss();
											refreshSelfMemberInfo();
											loadMemberList();
										};

										@Override
										public void onError(GMError arg0) {
											// On error the dialog closes, a failure toast is shown and
											// the old name stays.
											modifyNameDialog.dismiss();
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													Toast.makeText(GMClassicSettingActivity.this,
															R.string.toast_change_failed, Toast.LENGTH_SHORT).show();
												}
											});
										}
									});
						// The keyboard is hidden right after the request is sent, without waiting
						// for the reply.
						inputMethodManager.hideSoftInputFromWindow(editText
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					Toast.makeText(GMClassicSettingActivity.this,
							R.string.toast_change_failed, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			}
		});

		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});

		modifyNameDialog.setContentView(flEdit);
		modifyNameDialog.show();
	}
	
	/**
	 * Sets the picker to a single image with the camera option and without its own crop or filter,
	 * because ImageCropper crops after request 200 returns.
	 */
	private void openPhotoPicker() {
		CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
		cameraSdkParameterInfo.setSingle_mode(true);
		cameraSdkParameterInfo.setShow_camera(true);
		cameraSdkParameterInfo.setMax_image(1);
		cameraSdkParameterInfo.setCroper_image(false);
		cameraSdkParameterInfo.setFilter_image(false);
		Intent intent = new Intent(this, PhotoPickActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(
				"extra_camerasdk_parameter",
				cameraSdkParameterInfo);
		intent.putExtras(bundle);
		startActivityForResult(intent, 200);
	}
	
}
