/*
 * Shows another user's profile page: a header with the user's details, a sticky layout with
 * pull-to-refresh, and an embedded PersonalFragment listing that user's content. The page first
 * draws the User passed in the intent, then onRefresh requests fresh user info and reloads the
 * fragment's first page. Follow, unfollow and blacklist requests go through the RequestService
 * from getInstance, and each stores its returned request id. callback matches responses by that id
 * and request type, updates the user's listen state, header and follow button, and hands the
 * changed user to TopicListUpdater. Blacklisting someone also deletes the chat conversation with
 * them.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.fragment.PersonalFragment;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.TopicListUpdater;
import com.quavivio.app.bus.widget.UserHeadView;
import com.zenvelia.callback.ChatListenerRegistry;
import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.util.ImUserCache;
import com.muzhi.camerasdk.PreviewActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.zhy.view.StickyNavLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;

/**
 * 他人主页
 */
public class CommunityPersonalPageActivity extends ExFragmentActivity implements
		View.OnClickListener, RequestService.ResponseCallback, StickyNavLayout.OnRefreshListener {

	/**
	 * Boolean intent extra. When true, onDestroy clears the chat listener, and
	 * deleteChatConversation refreshes the conversation list after a deletion.
	 */
	public final static String FROM_CHAT_KEY = "from_chat";

	/**
	 * Listen states kept in User.getListen; the code also treats the value 2 as blacklisted, as
	 * the blacklist branch and the more menu show.
	 */
	private final static int LISTEN_NONE = 0;
	private final static int LISTEN_ATTENTION = 1;

	private StickyNavLayout stickyNavLayout;
	private UserHeadView headView;
	private PersonalFragment personalFragment;

	private LinearLayout attentionLayout;
	private LinearLayout chatLayout;
	private View attentionChatSpan;

	private Context context;

	public RequestService serviceAdapter;
	/**
	 * Each request id stays -1 until its request is first sent, and is overwritten by each new
	 * request of that kind.
	 */
	private int attentionRequestId = -1;
	int userRequestId;

	/**
	 * Replaced by the intent extra in onCreate and again by the user info response in callback.
	 */
	private User user = new User();

	private View rootView;
	private View titleBar;

	private ImageView backView;
	private ImageView moreView;
	private TextView titleText;
	private ProgressBar refreshProgress;

	private int blacklistRequestId = -1;

	private int cancelAttentionRequestId = -1;

	/**
	 * Set when the user picks remove-from-blacklist-and-follow; the blacklist success branch
	 * consumes it and sends the follow request.
	 */
	private boolean pendingAttention = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Kept as rootView because it anchors both popup menus.
		rootView = (View) getLayoutInflater().inflate(
				R.layout.community_personal_page, null);
		setContentView(rootView);

		titleBar = findViewById(R.id.titleBar);

		titleText = (TextView) findViewById(R.id.titleTv);
		backView = (ImageView) findViewById(R.id.backView);
		moreView = (ImageView) findViewById(R.id.moreView);

		refreshProgress = (ProgressBar) findViewById(R.id.refreshIcon);

		// 更多按钮
		moreView.setVisibility(View.VISIBLE);

		backView.setOnClickListener(this);
		moreView.setOnClickListener(this);

		stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stickynavlayout_rootview);

		// The sticky layout shows or hides the title bar as the header scrolls; onShow and onHide
		// swap the back and more icons between blue and white versions.
		stickyNavLayout.setTitleView(titleBar, titleText);
		stickyNavLayout.setOnRefreshListener(this);
		stickyNavLayout.setOnChangeListener(new StickyNavLayout.OnChangeListener() {

			@Override
			public void onShow() {
				backView.setImageResource(R.drawable.actionbar_back_blue);
				moreView.setImageResource(R.drawable.more_solid_blue);
			}

			@Override
			public void onHide() {
				backView.setImageResource(R.drawable.actionbar_back);
				moreView.setImageResource(R.drawable.more_solid_white);
			}
		});

		attentionLayout = (LinearLayout) findViewById(R.id.layoutAttention);
		chatLayout = (LinearLayout) findViewById(R.id.layoutChat);
		attentionChatSpan = findViewById(R.id.span_attention_chat);
		attentionLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);

		headView = (UserHeadView) findViewById(R.id.id_stickynavlayout_topview);

		Intent intent = getIntent();
		if (intent != null) {
			// 从界面逻辑获取的数据也需要更新
			user = (User) intent.getSerializableExtra("userData");
			updateUserInfo();
		}

		// Created after user is set because the fragment takes the user in its constructor.
		personalFragment = new PersonalFragment(user);
		personalFragment.setRefreshListener(this);
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.id_stickynavlayout_innerscrollview, personalFragment)
				.commit();

		// Registered before onRefresh sends the first request, so callback can receive its
		// response.
		serviceAdapter = RequestService.getInstance(this);
		serviceAdapter.registerCallback(this);

		onRefresh();
		initHeadAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set here rather than in onCreate, because the fragment added by the transaction there is
		// attached only later in the lifecycle.
		stickyNavLayout.setInnerScrollView(personalFragment.pullListView);
		// Applies list changes recorded in TopicListUpdater, such as a changed follow state, to
		// this page's fragment.
		TopicListUpdater.applyPendingChanges(personalFragment);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.context = null;
		if (serviceAdapter != null) {
			serviceAdapter.unregisterCallback(this);
		}
		Intent intent = getIntent();
		boolean fromChat = intent.getBooleanExtra(FROM_CHAT_KEY, false);
		if (fromChat) {
			// 离开他人主页 也恢复会话列表数据
			ChatListenerRegistry.getInstance().setChatListener(null);
		}
	}

	private void initHeadAction() {
		headView.setIconAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAvatarPreview();
			}
		});
	}

	// 点击大图
	private void showAvatarPreview() {
		// Opens the preview with a one-image list at position 0; the thumbnail map maps the image
		// URL to itself.
		if (user != null) {
			Intent intent1 = new Intent();
			intent1.setClass(context, PreviewActivity.class);
			Bundle bundle = new Bundle();
			CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
			cameraSdkParameterInfo.setPosition(0);
			ArrayList list = new ArrayList<String>();
			HashMap maps = new HashMap();
			list.add(user.getImg());
			maps.put(user.getImg(), user.getImg());
			cameraSdkParameterInfo.setImage_list(list);
			bundle.putSerializable("extra_camerasdk_parameter",
					cameraSdkParameterInfo);
			intent1.putExtras(bundle);
			intent1.putExtra("HintTopType", 0);
			intent1.putExtra("ShowIcon", true);
			intent1.putExtra("intent_thumbnail_map", maps);

			context.startActivity(intent1);
			try {
				overridePendingTransition(R.anim.zoom_enter, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		try {
			showLoading(true);
			// 刷新个人信息
			userRequestId = serviceAdapter.getUserInfo(hashCode(), user.getUid(),
					getTicket(false, false));

			// 刷新个人数据列表
			personalFragment.reloadFirstPage();
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefreshCompleted() {
		showLoading(false);
	}

	/**
	 * 刷新中
	 * 
	 * @param show
	 */
	public void showLoading(boolean show) {
		// Toggles the spinner and the more button in place of each other, so the menu cannot be
		// opened while a refresh is shown.
		if (headView != null) {
			if (show) {
				refreshProgress.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.GONE);
			} else {
				refreshProgress.setVisibility(View.GONE);
				moreView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void callback(Response response) {
		try {
			// Responses are matched on both the id returned when the request was sent and the
			// request type. The two attention branches share one type, so only the message id
			// tells a cancel from a follow. The network-error toast, shown only for this screen's
			// requests, does not stop this matching.
			if (response.errcode == -551 && (cancelAttentionRequestId == response.messageid
					|| attentionRequestId == response.messageid || blacklistRequestId == response.messageid
					|| userRequestId == response.messageid)) {
				Toast.makeText(context, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			}
			if (cancelAttentionRequestId == response.messageid
					&& 1033 == response.requestType) {
				if (response.success) {
					// Stored in TopicListUpdater so other screens can pick up the changed follow
					// state.
					user.setListen(LISTEN_NONE);
					TopicListUpdater.pendingListenUser = user;
					headView.setData(user);
					AppUtils.showToast(context
							.getString(R.string.cancel_attention_sucess));
				} else {
					AppUtils.showToast(context
							.getString(R.string.cancel_attention_failed));
				}
				updateAttentionVisibility();
			} else if (attentionRequestId == response.messageid
					&& 1033 == response.requestType) {
				// 关注返回
				if (response.success) {
					user.setListen(LISTEN_ATTENTION);
					TopicListUpdater.pendingListenUser = user;
					headView.setData(user);
					AppUtils.showToast(context
							.getString(R.string.attention_success));
				} else {
					// Reset to LISTEN_NONE because onClick already set LISTEN_ATTENTION before the
					// request was answered.
					user.setListen(LISTEN_NONE);
					headView.setData(user);
					AppUtils.showToast(context
							.getString(R.string.attention_failed));
				}
				updateAttentionVisibility();
			} else if (blacklistRequestId == response.messageid
					&& 1059 == response.requestType) {
				// 加入或取消黑名单
				if (response.success) {
					// A listen value of 2 means the user was blacklisted, so a success here is a
					// removal; any other value means the user was just added.
					if (user.getListen() == 2) {
						user.setListen(LISTEN_NONE);
						TopicListUpdater.pendingListenUser = user;
						AppUtils.showToast(context
								.getString(R.string.remove_blacklist_success));

						// The pending removal mark is cleared only when it names this user.
						if (user.getUid().equals(
								TopicListUpdater.pendingRemoveUserId)) {
							// 已移出黑名单，清除该用户的标记
							TopicListUpdater.pendingRemoveUserId = null;
						}

						if (pendingAttention) {
							// 取消黑名单的同时也要讲该用户设置为关注
							pendingAttention = false;
							// The new id goes into attentionRequestId so the follow branch above
							// handles the response.
							attentionRequestId = AppUtils.followUser(context,
									serviceAdapter, user, null);
						}

					} else {
						// Records the uid so other lists can drop this user's content.
						TopicListUpdater.pendingRemoveUserId = user.getUid();
						user.setListen(2);
						TopicListUpdater.pendingListenUser = user;
						headView.setData(user);
						AppUtils.showToast(context
								.getString(R.string.put_in_blacklist_success));
						// Also removes any chat with the blacklisted user.
						deleteChatConversation();
					}
				} else {
					if (user.getListen() == 2) {
						AppUtils.showToast(context
								.getString(R.string.remove_blacklist_failed));
					} else {
						AppUtils.showToast(context
								.getString(R.string.put_in_blacklist_failed));
					}
				}
				updateAttentionVisibility();
			} else if (response.requestType == 1032
					&& userRequestId == response.messageid) {
				// Hides the spinner directly instead of calling showLoading, so the more button's
				// visibility is left unchanged.
				refreshProgress.setVisibility(View.GONE);
				if (response.success) {
					// The response data replaces the whole user object and is saved in ImUserCache
					// before the page is redrawn.
					user = (User) response.data;
					ImUserCache.getInstance().saveUser(user);
					updateUserInfo();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteChatConversation() {
		// 拉黑用户需要清除会话
		try {
			// The conversation id is built from the uid and the single-chat type.
			String cConversationId = ConversationIdUtil.getConversationId(user.getUid(),
					GMConstant.ConversationType.CHAT);
			boolean result = GMClient
					.getInstance()
					.chatManager()
					.deleteConversation(cConversationId,
							false);
			Intent intent = getIntent();
			boolean fromChat = intent.getBooleanExtra(
					CommunityPersonalPageActivity.FROM_CHAT_KEY, false);
			// The conversation list is refreshed only when the page was opened from chat and the
			// delete call reported true.
			if (fromChat && result) {
				ChatListenerRegistry.getInstance().refreshConversationList();
			}
		} catch (Exception ex) {

		}
	}

	private void updateUserInfo() {
		// Does nothing when user is null.
		if (user != null) {
			titleText.setText(user.getName());
			headView.setData(user);
			updateAttentionVisibility();
		}
	}

	private void updateAttentionVisibility() {
		if (user != null) {
			// The follow button and its spacer are shown only for LISTEN_NONE, so both a followed
			// user and a blacklisted user hide them.
			if (user.getListen() == LISTEN_NONE) {
				attentionChatSpan.setVisibility(View.VISIBLE);
				attentionLayout.setVisibility(View.VISIBLE);
			} else {
				attentionChatSpan.setVisibility(View.GONE);
				attentionLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 更新用户黑名单状态
	 * 
	 * @param state
	 */
	private void setBlacklistState(int state) {
		// A logged-out user is sent to login and no request is made.
		if (!AppUtils.checkLogin()) {
			AppUtils.startLogin(context);
			return;
		}
		if (serviceAdapter != null) {
			// state 0 removes the user from the blacklist and 1 adds them, matching the menu
			// actions that call this.
			blacklistRequestId = serviceAdapter.setBlacklist(hashCode(),
					AppUtils.getTicket(), user.getUid(), state);
		} else {
			LogUtil.log("mServiceAdapter.isServiceReady()=" + false);
		}
	}

	private void showMoreMenu(final Context context, View position,
			final int listenState) {
		ActionItem attentionItem = null;
		// An unfollow item is offered only when following; (listenState + 1) % 2 turns 1 into 0,
		// the unfollow value.
		if (listenState == LISTEN_ATTENTION) {
			attentionItem = new ActionItem(R.string.cancel_attention, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAttentionRequestId = serviceAdapter
									.setAttention(hashCode(), user.getUid(),
											(listenState + 1) % 2,
											AppUtils.getTicket());
						}
					});
		}
		ActionItem blackItem = null;
		// A blacklisted user is removed at once; adding goes through the confirmation in
		// showBlacklistDialog(1).
		if (listenState == 2) {
			blackItem = new ActionItem(R.string.remove_blacklist, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setBlacklistState(0);
						}
					});
		} else {
			blackItem = new ActionItem(R.string.put_in_blacklist, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showBlacklistDialog(1);
						}
					});
		}
		ActionItem reportItem = new ActionItem(R.string.report, true,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String url = BusOnlineApp.getAppConfig()
								.getCommunity_complain_someone_url();
						// A URL without a query gets ?complainId=<uid>; one that already has a
						// query gets &complainId=<uid>.
						if (url.contains("?")) {
							url = url + "&complainId=" + user.getUid();
						} else {
							url = url + "?complainId=" + user.getUid();
						}
						AppUtils.openAdver(CommunityPersonalPageActivity.this,
								url, null);
					}
				});

		ArrayList<ActionItem> items = new ArrayList<ActionItem>();
		// The menu lists unfollow (if present), then blacklist, then report.
		if (attentionItem != null) {
			items.add(attentionItem);
		}
		items.add(blackItem);
		items.add(reportItem);
		PopupMenuHelper
				.showPopupMenu(context, position, 0, items, true);
	}

	/**
	 * 添加 移除黑名单时 需要弹窗提示
	 * 
	 * @param action
	 *            0移除 1添加
	 */
	private void showBlacklistDialog(int action) {
		ActionItem menuItem = null;
		int strId = 0;
		// Action 0 offers remove-and-follow; action 1 confirms adding to the blacklist. strId
		// supplies the tip text shown in the popup.
		if (action == 0) {
			strId = R.string.remove_blacklist_tip;
			menuItem = new ActionItem(R.string.remove_blacklist_and_attention,
					true, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 解除黑名单，完成后再关注
							setBlacklistState(0);
							pendingAttention = true;
						}
					});
		} else if (action == 1) {
			strId = R.string.put_in_blacklist_tip;
			menuItem = new ActionItem(R.string.put_in_blacklist, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setBlacklistState(1);
						}
					});
		}
		PopupMenuHelper
				.showPopupMenu(context, rootView, strId, null, menuItem, true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layoutAttention: // 关注
			// Only an unfollowed user can be followed from here, and the listen state is set
			// before the response arrives; callback resets it if the request fails.
			if (user != null && user.getListen() == LISTEN_NONE) {
				if (AppUtils.checkLoginOrGoLogin(context)) {
					attentionRequestId = serviceAdapter.setAttention(hashCode(),
							user.getUid(), 1, AppUtils.getTicket());
					user.setListen(LISTEN_ATTENTION);
				}
			}
			break;
		case R.id.layoutChat:
			// Opening chat also requires login; checkLoginOrGoLogin starts the login flow when
			// needed.
			if (user != null && AppUtils.checkLoginOrGoLogin(context)) {
				AppUtils.openChat(this, user);
			}
			break;
		case R.id.backView:
			finish();
			break;
		case R.id.moreView: // 更多
			// The more menu requires login, and it is built from the current listen state each
			// time it opens.
			if (!AppUtils.checkLogin()) {
				AppUtils.startLogin(context);
			} else {
				if (user != null) {
					showMoreMenu(context, rootView, user.getListen());
				}
			}
			break;
		default:
			break;
		}
	}

}
