/*
 * Shows a chat partner's name and avatar with two switches, one for muting notifications and one
 * for the blacklist, and keeps them in step with the IM SDK and the request service. The user
 * comes from the "userData" intent extra and is then refreshed by a user-info request; the reply
 * arrives in callback and is matched by its saved request id. Tapping a switch flips its selected
 * state first, then setDoNotDisturb or toggleBlacklist carries out the change and flips it back if
 * the SDK or server reports failure. A successful blacklist add deletes the local conversation,
 * records the user in TopicListUpdater's static fields and closes the screen with RESULT_OK.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.TopicListUpdater;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.zenvelia.util.ConversationIdUtil;

import java.util.ArrayList;

import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;
import net.goome.im.chat.GMChatManager;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMContactManager;

public class ChatPersonSettingActivity extends ExActivity implements View.OnClickListener,
		RequestService.ResponseCallback {

	private TextView nameView;
	private VRoundImageView iconView;
	/**
	 * Image used as a switch: selected means this user is on the do-not-disturb list.
	 */
	private ImageView notifyToggle;
	/**
	 * Image used as a switch: selected means the user is blacklisted, which the code stores as
	 * listen value 2.
	 */
	private ImageView blackToggle;
	private RequestService service;
	private User user;
	private View rootView;

	/**
	 * Request ids returned by the service; they stay -1 until a request is sent, and callback
	 * compares them with each reply's messageid.
	 */
	private int blacklistRequestId = -1;
	private int userInfoRequestId = -1;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept so the blacklist confirmation popup has a view to anchor to.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_chat_person_setting, null);
		setContentView(rootView);

		if (getIntent() != null && getIntent().hasExtra("userData")) {
			user = (User) getIntent().getSerializableExtra("userData");
		}
		initViews();
		updateViews();
		service = RequestService.getInstance(this);
		service.registerCallback(this);
		// The reply is handled in callback, where a User result replaces the intent copy and
		// redraws the views.
		userInfoRequestId = service.getUserInfo(hashCode(), user.getUid(), getTicket(false, false));
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.textViewName);
		iconView = (VRoundImageView) findViewById(R.id.imageViewIconV);

		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText(R.string.chat_detail);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		findViewById(R.id.layoutPersonPage).setOnClickListener(this);
		findViewById(R.id.layoutReport).setOnClickListener(this);
		notifyToggle = (ImageView) findViewById(R.id.toggleButtonNotify);
		blackToggle = (ImageView) findViewById(R.id.toggleButtonBlack);
		notifyToggle.setOnClickListener(this);
		blackToggle.setOnClickListener(this);
		// When the app config value is 0 the whole notify row is hidden, so notifyToggle is never
		// shown.
		if (BusOnlineApp.getAppConfig().getIm_private_disturb_onoff() == 0) {
			findViewById(R.id.layoutStubNotify).setVisibility(View.GONE);
		}
	}

	private void updateViews() {
		if (user != null) {
			nameView.setText(user.getName());
			iconView.setUserData(user.getImg(), getResources().getDimensionPixelSize(R.dimen.user_header_size_new),
					user.getVtype(),getResources().getDimensionPixelSize(R.dimen.v_small_size));
			// Listen value 2 marks a blacklisted user; callback uses the same value to tell an add
			// from a removal.
			if (user.getListen() == 2) {
				blackToggle.setSelected(true);
			} else {
				blackToggle.setSelected(false);
			}
			GMContactManager manager = GMClient.getInstance().contactManager();
			// The IM SDK keys contacts by a long id, so the string uid is parsed; a non-numeric
			// uid throws NumberFormatException here.
			if (manager != null && manager.isDonotDisturb(Long.parseLong(user.getUid()))) {
				notifyToggle.setSelected(true);
			} else {
				notifyToggle.setSelected(false);
			}

		} else {
			nameView.setText("");
			iconView.setImageResource(R.drawable.login_icon);
			blackToggle.setSelected(false);
			notifyToggle.setSelected(false);
		}
	}

	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			int id = arg0.getId();
			switch (id) {
			case R.id.toggleButtonNotify:
				setDoNotDisturb(arg1);
				break;
			case R.id.toggleButtonBlack:
				toggleBlacklist(arg1);
				break;
			}
		}
	};

	/**
	 * A true argument adds the user to the do-not-disturb list and false removes them. The SDK
	 * callbacks post to the UI thread with runOnUiThread before showing a toast or touching the
	 * toggle.
	 */
	private void setDoNotDisturb(final boolean how) {
		if (user != null) {
			if (how) {
				GMContactManager manager = GMClient.getInstance().contactManager();
				if (manager != null) {
					manager.addUserToDonotDisturbList(Long.parseLong(user.getUid()), new GMValueCallBack<Long>() {
						@Override
						public void onSuccess(Long aVoid) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											ChatPersonSettingActivity.this, R.string.msg_notify_close_success,
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onError(GMError error) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ChatPersonSettingActivity.this,
											R.string.msg_notify_close_fail,
											Toast.LENGTH_SHORT).show();
									// The add failed, so the toggle goes back to unmuted, the
									// state it had before the click.
									notifyToggle.setSelected(false);
								}
							});
						}
					});
				}
			} else {
				GMContactManager manager = GMClient.getInstance().contactManager();
				if (manager != null) {
					manager.removeUserFromDonotDisturbList(Long.parseLong(user.getUid()), new GMValueCallBack<Long>() {
						@Override
						public void onSuccess(Long aVoid) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											ChatPersonSettingActivity.this,
											R.string.msg_notify_open_success,
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onError(GMError error) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ChatPersonSettingActivity.this,
											R.string.msg_notify_open_fail, Toast.LENGTH_SHORT).show();
									// The removal failed, so the toggle goes back to muted.
									notifyToggle.setSelected(true);
								}
							});
						}
					});
				}
			}
		}
	}

	/**
	 * Adding to the blacklist first asks for confirmation in a popup, while removing is sent
	 * straight away.
	 */
	private void toggleBlacklist(boolean how) {
		if (how) {
			ArrayList<ActionItem> items = new ArrayList<ActionItem>();
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag tells the popup's dismiss listener that this dismissal came from
					// confirming, not cancelling.
					blacklistPending = true;
					requestBlacklist(1);
				}
			};
			items.add(new ActionItem(R.string.put_in_blacklist, true, listener));
			PopupMenuHelper.showPopupMenu(this, rootView, R.string.put_in_blacklist_tip, items, true,
					new PopupWindow.OnDismissListener[]{new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// A dismissal without confirmation undoes the flip made in onClick; after a
					// confirmation the flag is only reset, and the toggle waits for the server
					// reply.
					if (blacklistPending) {
						blacklistPending = false;
					} else {
						blackToggle.setSelected(false);
					}
				}
			}});
		} else {
			requestBlacklist(0);
		}
	}

	private void requestBlacklist(int how) {// 1:add, 0:remove
		// When the user is not logged in, the login screen opens and no request is sent.
		if (!AppUtils.checkLogin()) {
			AppUtils.startLogin(this);
			return;
		}
		if (service != null) {
			showProgress(getString(R.string.please_wait));
			// The progress dialog shown above is dismissed in callback when the reply with this id
			// arrives.
			blacklistRequestId = service.setBlacklist(hashCode(), AppUtils.getTicket(), user.getUid(), how);
		}
	}

	private void showProgress(String txt) {
		// The dialog is created once and reused; it times out after 30000 ms and can be cancelled
		// by touching outside it.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setTouchOutsideCancelable(true);
			progressDialog.setTimeout(30000);
		}
		try {
			progressDialog.setMessage(txt);
		} catch (Exception e) {
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isDialogShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void callback(Response response) {
		// Code -551 is the network error. It is not tied to a request id, so any failing request
		// dismisses the dialog before the id checks below.
		if (response.errcode == -551) {
			dismissProgress();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
		if (userInfoRequestId == response.messageid) {
			if (response.success && response.data != null && response.data instanceof User) {
				user = (User) response.data;
				updateViews();
			}
		} else if (blacklistRequestId == response.messageid) {
			dismissProgress();
			if (response.success) {
				// The listen value at reply time shows which way the request went. For example,
				// with listen 0 a successful add sets it to 2, stores the uid in
				// pendingRemoveUserId, deletes the conversation and finishes.
				if (user.getListen() == 2) {
					user.setListen(0);
					TopicListUpdater.pendingListenUser = user;
					Toast.makeText(this, R.string.remove_blacklist_success, Toast.LENGTH_SHORT).show();
					// A successful removal clears pendingRemoveUserId only when it points at this
					// same user.
					if (user.getUid().equals(TopicListUpdater.pendingRemoveUserId))
						TopicListUpdater.pendingRemoveUserId = null;
				} else {
					TopicListUpdater.pendingRemoveUserId = user.getUid();
					user.setListen(2);
					TopicListUpdater.pendingListenUser = user;
					Toast.makeText(this, R.string.put_in_blacklist_success, Toast.LENGTH_SHORT).show();
					deleteChatConversation();
					setResult(RESULT_OK);
					finish();
				}
			} else {
				// On failure the toggle is set back to match the unchanged listen value.
				if (user.getListen() == 2) {
					Toast.makeText(this, R.string.remove_blacklist_failed, Toast.LENGTH_SHORT).show();
					blackToggle.setSelected(true);
				} else {
					Toast.makeText(this, R.string.put_in_blacklist_failed, Toast.LENGTH_SHORT).show();
					blackToggle.setSelected(false);
				}
			}
		}
	}

	private void deleteChatConversation() {
		GMChatManager manager = GMClient.getInstance().chatManager();
		if (manager != null) {
			manager.deleteConversation(ConversationIdUtil.getConversationId(user.getUid(), GMConstant.ConversationType.CHAT), false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.layoutPersonPage:
			AppUtils.openPersonalPage(this, user);
			break;
		case R.id.toggleButtonNotify:
			// The selected state is flipped first and then applied, so the failure handlers can
			// restore the state from before the tap.
			if (notifyToggle.isSelected()) {
				notifyToggle.setSelected(false);
			} else {
				notifyToggle.setSelected(true);
			}
			setDoNotDisturb(notifyToggle.isSelected());
			break;
		case R.id.layoutReport:
			if (user != null) {
				String complainUrl = BusOnlineApp.getAppConfig().getCommunity_complain_someone_url();
				// The complainId parameter is joined with "&" when the configured URL already has
				// a query and with "?" otherwise; for example ".../complain" becomes
				// ".../complain?complainId=42".
				if (complainUrl.contains("?")) {
					complainUrl += "&complainId=" + user.getUid();
				} else {
					complainUrl += "?complainId=" + user.getUid();
				}
				AppUtils.openAdver(ChatPersonSettingActivity.this, complainUrl, null);
			}
			break;
		case R.id.toggleButtonBlack:
			if (blackToggle.isSelected()) {
				blackToggle.setSelected(false);
			} else {
				blackToggle.setSelected(true);
			}
			toggleBlacklist(blackToggle.isSelected());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the shared service from delivering replies to this finished screen.
		if (service != null) {
			service.unregisterCallback(this);
			service = null;
		}
		super.onDestroy();
	}

	/**
	 * Set when the popup's confirm item is tapped, then read and cleared by the popup's dismiss
	 * listener.
	 */
	boolean blacklistPending = false;

}
