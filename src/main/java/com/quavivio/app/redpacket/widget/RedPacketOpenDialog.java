/*
 * Shows a modal for one red packet and drives the request that opens it. The constructor binds the
 * packet to the views and then registers the dialog as a RequestService callback. Tapping open
 * starts a frame animation and sends a request tagged with the current location, and callback
 * matches the reply by its message id. A fully allocated result closes the dialog, starts the
 * detail screen and broadcasts the packet inside the app; any other result is rebound in place.
 * dismiss unregisters the callback, and a later open request registers it again.
 */
package com.quavivio.app.redpacket.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.redpacket.activity.DetailRedPacketActivity;
import com.quavivio.app.redpacket.util.RedPacketInfo;

import net.goome.im.chat.GMConstant;

public class RedPacketOpenDialog extends Dialog implements android.view.View.OnClickListener, RequestService.ResponseCallback {

	private ImageView avatarView;
	private TextView userNameView;
	private ImageView openButton;
	private TextView titleView;
	private TextView sendView;

	private TextView myDetailView;

	private RedPacketInfo info;
	private RequestService redPacketService;
	/**
	 * Id of the open request in flight, or -1 when none is pending. onClick sends a new request
	 * only while this is zero or below.
	 */
	private int requestId = -1;
	private AnimationDrawable openAnim;
	/**
	 * Set when the detail link is what closed the dialog, and read afterwards through
	 * isDetailClicked.
	 */
	private boolean detailClicked = false;
	/**
	 * Cleared while the packet can still be opened (status 2 or 3), so a tap on the background
	 * then no longer closes the dialog.
	 */
	private boolean canDismissOnTouch = true;
	/**
	 * Becomes true once an open request returns a RedPacketInfo, whether or not that packet was
	 * allocated.
	 */
	private boolean opened = false;
	/**
	 * Written onto the packet as its target chat id when the open result is broadcast.
	 */
	private long chatId = 0;

	public RedPacketOpenDialog(Context context, RedPacketInfo info) {
		super(context, R.style.add_dialog);
		this.info = info;
		detailClicked = false;
		initView();
		bindInfo(info);

		redPacketService = RequestService.getInstance(context);
		redPacketService.registerCallback(this);
	}

	private void initView() {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_redpacket, null);
		setContentView(content);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.windowAnimations = R.style.AnimPopScale;
		getWindow().setAttributes(params);

		titleView = (TextView) content.findViewById(R.id.textViewRPTitle);
		userNameView = (TextView) content.findViewById(R.id.textViewUserName);
		sendView = (TextView) content.findViewById(R.id.textViewSendARP);
		avatarView = (ImageView) content.findViewById(R.id.imageViewUserIcon);
		openButton = (ImageView) content.findViewById(R.id.imageViewOpen);
		myDetailView = (TextView) content.findViewById(R.id.textViewMyRPDetail);
		content.findViewById(R.id.imageViewClose).setOnClickListener(this);
		openButton.setOnClickListener(this);
		myDetailView.setOnClickListener(this);

		content.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canDismissOnTouch) {
					dismiss();
				}
			}

		});
	}

	public void bindInfo(final RedPacketInfo info) {
		detailClicked = false;
		this.info = info;
		if (null != info) {
			// Packets from a classic room show the room nickname and head image from the extended
			// item; others use the packet's own name and image. login_icon covers both the loading
			// state and the failed state.
			if (info.getExtend_item() != null && info.getExtend_item().getChat_type() == GMConstant.ConversationType.CLASSICROOM.getValue()) {
				userNameView.setText(info.getExtend_item().getChat_nickname());
				avatarView.setImageResource(R.drawable.login_icon);
				Glide.with(getContext().getApplicationContext()).load(info.getExtend_item().getChat_headurl()).asBitmap().placeholder(R.drawable.login_icon).error(R.drawable.login_icon).into(avatarView);
			} else {
				userNameView.setText(info.getName());
				try {
					avatarView.setImageResource(R.drawable.login_icon);
					Glide.with(getContext().getApplicationContext()).load(info.getImg()).asBitmap().placeholder(R.drawable.login_icon).error(R.drawable.login_icon).into(avatarView);
				} catch (Exception e) {
				}
			}

			int packetType = info.getPacket_type();
			// Only packet types 1, 2 and 6 can be shown. Any other type gets a not-supported
			// title, with the open button and both texts hidden.
			if (packetType == 1 || packetType == 2 || packetType == 6) {
				// A community packet whose in_range is 0 cannot be opened here, and only its
				// sender, matched by uid, is offered the detail link.
				if (info.isCommunityRedpacket() && info.getIn_range() == 0) {
					titleView.setSingleLine(false);
					titleView.setText(R.string.redpacket_out_of_range);
					sendView.setVisibility(View.GONE);
					openButton.setVisibility(View.INVISIBLE);

					if (info.getUid().equals(BusOnlineApp.getUser().getUid())) {
						myDetailView.setVisibility(View.VISIBLE);
						myDetailView.setText(R.string.see_redpacket_detail);
					} else {
						myDetailView.setVisibility(View.GONE);
					}
				} else {
					// Status 2 or 3 keeps the open button and shows the greeting, with a type
					// label for 1 (normal) and 2 (random) and none for 6. Status 4 and any status
					// of 5 or more hide the button and show the cleared or expired title; status
					// 7, for example, falls to the expired branch.
					if (info.getStatus() == 2 || info.getStatus() == 3) {
						canDismissOnTouch = false;

						if (!TextUtils.isEmpty(info.getHello_words())) {
							titleView.setText(info.getHello_words());
						} else {
							titleView.setText("");
						}

						if (packetType == 1) {
							sendView.setText(R.string.redpacket_type_normal);
						} else if (packetType == 2) {
							sendView.setText(R.string.redpacket_type_random);
						} else {
							sendView.setText("");
						}
					} else if (info.getStatus() == 4) {
						titleView.setText(R.string.redpacket_clear);
						sendView.setVisibility(View.INVISIBLE);
						openButton.setVisibility(View.INVISIBLE);
					} else if (info.getStatus() >= 5) {
						titleView.setText(R.string.redpacket_expired);
						sendView.setVisibility(View.INVISIBLE);
						openButton.setVisibility(View.INVISIBLE);
					}
					// Type 6 and display type 3 never show the detail link. Otherwise the sender
					// sees it, and so does anyone once the packet is cleared (status 4).
					if (info.getPacket_type() == 6 || info.getDisplay_type() == 3) {
						myDetailView.setVisibility(View.GONE);
					} else {
						// 我的红包明细
						if (info.getUid().equals(BusOnlineApp.getUser().getUid())) {
							myDetailView.setVisibility(View.VISIBLE);
							myDetailView.setText(R.string.see_redpacket_detail);
						} else if (info.getStatus() == 4) {
							myDetailView.setVisibility(View.VISIBLE);
							myDetailView.setText(R.string.see_redpacket_detail);
						} else {
							myDetailView.setVisibility(View.GONE);
						}
					}
				}
			} else {
				titleView.setSingleLine(false);

				titleView.setText(R.string.redpacket_not_support);
				sendView.setVisibility(View.GONE);
				myDetailView.setVisibility(View.GONE);
				openButton.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewClose:
			dismiss();
			break;
		case R.id.imageViewOpen:
			// A non-positive requestId means no request is pending, so repeated taps while waiting
			// send nothing more.
			if (null != info && requestId <= 0) {
				if (AppUtils.checkLoginWithFrom(getContext(), true)) {
					openButton.setImageResource(R.drawable.redpacket_open_ani);
					Drawable drawable = openButton.getDrawable();
					if (null != drawable) {
						openAnim = (AnimationDrawable) drawable;
						openAnim.start();
					}
					requestOpen(info.getRedpacket_id());
				}
			}
			break;
		case R.id.textViewMyRPDetail:
			detailClicked = true;
			dismiss();
			break;
		default:
			break;
		}
	}

	private void requestOpen(String redpacketId) {
		AMapLocation loc = BusOnlineApp.getCurrentLocation();
		String lat = String.valueOf(loc.getLatitude());
		String lng = String.valueOf(loc.getLongitude());
		// dismiss sets the service to null, so the dialog registers itself again here before
		// sending.
		if (redPacketService == null) {
			redPacketService = RequestService.getInstance(getContext());
			redPacketService.registerCallback(this);
		}
		// hashCode tags the request with this dialog. The returned id is what callback later
		// compares with response.messageid.
		requestId = redPacketService.requestRedPacketOpen(hashCode(), AppUtils.getTicket(), redpacketId, "GOOGLE", lat, lng);
	}

	public boolean isDetailClicked() {
		return detailClicked;
	}

	@Override
	public void callback(Response response) {
		// An errcode of -551 clears the pending id and reports a network error whatever the
		// message id. Any other reply is handled only when it answers this dialog's own pending
		// request.
		if (response.errcode == -551) {
			requestId = -1;
			if (openAnim != null && openAnim.isRunning()) {
				openAnim.stop();
			}
			openButton.setImageResource(R.drawable.open_redpacket);
			Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (requestId == response.messageid) {
			requestId = -1;
			if (openAnim != null && openAnim.isRunning()) {
				openAnim.stop();
			}
			openButton.setImageResource(R.drawable.open_redpacket);
			// On success the returned data goes to onOpenResult. A failed reply only shows the
			// error toast and leaves the dialog open with its button reset.
			if (response != null && response.success) {
				onOpenResult(response.data);
			} else {
				Toast.makeText(getContext(), R.string.leave_group_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public boolean isOpened() {
		return opened;
	}

	private void onOpenResult(Object data) {
		if (data != null && data instanceof RedPacketInfo) {
			opened = true;
			RedPacketInfo info = (RedPacketInfo) data;
			// An allocated value of 1 leads to the detail activity and an in-app broadcast. Any
			// other value redraws this dialog from the returned info.
			if (info.getAllocated() == 1) {
				dismiss();
				Intent intent = new Intent(getContext(), DetailRedPacketActivity.class);
				intent.putExtra("extra_redpacket_info", info);
				getContext().startActivity(intent);
				broadcastOpen(info);
			} else {
				bindInfo(info);
			}
		}
	}

	private void broadcastOpen(RedPacketInfo info) {
		if (info != null) {
			Intent intent = new Intent("com.quavivio.app.redpacket.OPEN_REDPACKET_ACTION");
			// setPackage limits delivery to receivers in this app. The chat id is written into the
			// passed info object itself before it is attached.
			intent.setPackage(getContext().getPackageName());
			info.setToChatId(String.valueOf(chatId));
			intent.putExtra("redpacket_data", info);
			getContext().sendBroadcast(intent);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Each dismissal that goes through this method, including the close button, the detail
		// link and an allocated result, drops the service callback.
		releaseService();
	}

	public void releaseService() {
		if (redPacketService != null) {
			redPacketService.unregisterCallback(this);
			redPacketService = null;
		}
	}

	public ImageView getOpenButton() {
		return openButton;
	}

	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}

}
