package com.quavivio.app.bus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.app.gmstatisticslib.core.StatisticsAgent;
import com.app.gmstatisticslib.util.StatConfig;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.AppConfig;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.CommentCount;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.bean.FavoriteSyncManager;
import com.quavivio.app.bus.bean.LogUploadInfo;
import com.quavivio.app.bus.bean.Notice;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.SensorControl;
import com.quavivio.app.bus.bean.UpSensorData;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.fragment.CollectFragment;
import com.quavivio.app.bus.fragment.CommunityMainFragment;
import com.quavivio.app.bus.fragment.GiftFragment;
import com.quavivio.app.bus.fragment.MoreFragment;
import com.quavivio.app.bus.fragment.TopicListFragment;
import com.quavivio.app.bus.fragment.TransferQueryFragment;
import com.quavivio.app.bus.gpns.NotificationDispatcher;
import com.quavivio.app.bus.gpns.NotificationListener;
import com.quavivio.app.bus.gpns.NotificationMessage;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.log.LogUploadPrefs;
import com.quavivio.app.bus.service.AlarmService;
import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.service.TopicService;
import com.quavivio.app.bus.service.UploadImageService;
import com.quavivio.app.bus.util.ActivityTimeStore;
import com.quavivio.app.bus.util.AppConfigFlags;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.CpuDetector;
import com.quavivio.app.bus.util.DailyRedPacketHandler;
import com.quavivio.app.bus.util.DeepLinkHandler;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.SensorDataStore;
import com.quavivio.app.bus.util.ServiceRegistry;
import com.quavivio.app.bus.util.UrlUtils;
import com.quavivio.app.bus.widget.DialogHelper;
import com.quavivio.app.bus.widget.MessageDialog;
import com.quavivio.app.bus.widget.MyFragmentTabHost;
import com.quavivio.app.bus.widget.TabView;
import com.quavivio.app.update.GoomeUpdateAgent;
import com.quavivio.app.update.GoomeUpdateInfo;
import com.quavivio.app.update.GoomeUpdateListener;
import com.quavivio.statistics.StatisticsCallback;
import com.zenvelia.callback.Callback;
import com.zenvelia.callback.ChatListenerRegistry;
import com.zenvelia.callback.ChatMessageListener;
import com.zenvelia.util.ChatMessageChecker;
import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.util.ImUserCache;
import com.dalrafen.badger.BadgeHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.goome.im.GMCallBack;
import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;
import net.goome.im.chat.GMChatManager;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMContactManager;
import net.goome.im.chat.GMConversation;
import net.goome.im.chat.GMMessage;

public class MainActivity extends ExFragmentActivity implements View.OnClickListener, NotificationListener, RequestService.ResponseCallback {
	private static final String TAG = MainActivity.class.getSimpleName();
	public static final int MSG_REFRESH_COMMENT = 1000;

	public static final long sensorRetryDelayMs = 10000;

	public static final String EXTRA_TO_ACTIVITY = "to_activity";
	public static final String EXTRA_TO_ROOMID = "to_roomid";

	private TabView trafficTab, transferTab, mineTab, communityTab,giftTab;
	private View guideBackground;
	private RequestService requestManager;
	private static boolean updateChecked = false;
	private static ArrayList<Integer> updatedRequestIds = new ArrayList<Integer>();

	GoomeUpdateListener updateListener;

	public static boolean isActivityAlive = false;

	public static MainActivity mainInstance;

	public static final int MSG_REFRESH_BADGES = 7;

	private int noticeRequestId;

	private ScreenOnOffReceiver screenReceiver;

	private static MyFragmentTabHost tabHost;

	public static MainHandler mainHandler;

	private static CommentCount commentCount = new CommentCount();
	private City selectedCity;

	public static int pendingCommunityTab = -1;

	public static final int MSG_REFRESH_IM = 1002;
	private static final int MSG_IM_LOGIN = 9;

	private static final int MSG_REFRESH_UNREAD = 8;

	public static boolean pendingGiftTab = false;
	public static String pendingUrl = null;

	static class MainHandler extends Handler {
		private WeakReference<MainActivity> activityRef;
		MainHandler(MainActivity activity) {
			activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_REFRESH_BADGES:
					activity.refreshAllBadges();
					break;
				case MSG_REFRESH_UNREAD:
					activity.refreshAllBadges();
					break;
				case MSG_IM_LOGIN:
					activity.refreshUnreadCounts();
					break;
				case MSG_REFRESH_COMMENT:
					if (CityManager.getInstance().getUserSelectedCity().hasCommunity()) {
						activity.refreshCommentBadge();
					}
					break;
				case MSG_REFRESH_IM:
					activity.refreshUnreadCounts();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.updateChecked = false;

		mainInstance = this;

		isActivityAlive = true;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		mainHandler = new MainHandler(mainInstance);

		try {
			this.startService(new Intent(this, TopicService.class));
			this.startService(new Intent(this, UploadImageService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestManager = RequestService.getInstance(this);
		this.requestManager.registerCallback(this);
		FavoriteSyncManager.getInstance().loadUploadList();

		initTabs();
		PrefUtils.init(this);
		PrefUtils.setBoolean("key_list_preference_download_start", false);

		guideBackground = findViewById(R.id.guide_background);
		guideBackground.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // if there is any unexpected touch let's ignore it
				// that means avoid the touch event pass out of the guide_background view
			}
		});
		screenReceiver = new ScreenOnOffReceiver();
		IntentFilter it = new IntentFilter(Intent.ACTION_SCREEN_ON);
		it.addAction(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenReceiver, it);

		BusOnlineApp.registerLocationChangeListener(locationListener.hashCode(), locationListener);

		changeTab2(true);
		String tinkerPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/patch_signed_7zip.apk";
		File tinkerPathApk = new File(tinkerPath);
		if (tinkerPathApk.exists()) {
			TinkerInstaller.onReceiveUpgradePatch(getApplicationContext(), tinkerPath);
		}
		handleIntent(getIntent());
		loadCommentCount();
		loadInitialData();

		NotificationDispatcher.getInstance().register(NotificationMessage.TYPE_NEARBY_REDPACKET, this);

		setupStatistics();
		startSensorUpload();
		openClassroomChat(getIntent());

		ChatMessageChecker.check();

		initDataSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(tabHost == null)
		{
			initTabs();
		}

		if (CityManager.getInstance().isUserCitySelected()) {
			changeTab2(true);
			requestStartupData();

			CityManager.getInstance().setUserCitySelected(false);
			refreshTrafficFragment();
			refreshCommunityFragment();
		}

		refreshUnreadCounts();

		if (null != tabHost && null != tabHost.getTabWidget() && !tabHost.getTabWidget().isEnabled()) {
            tabHost.getTabWidget().setEnabled(true);
        }
		if (isFirstResume) {
			isFirstResume = false;
		} else {
			loginIm();// 从后台恢复时再登陆一次IM
		}

		if (!ActivityTimeStore.getInstance(this).hasTime()) {
			ActivityTimeStore.getInstance(this).saveTime(System.currentTimeMillis());
		}

		BadgeHelper.refreshBadge(getApplicationContext());

		if (!TextUtils.isEmpty(pendingUrl)) {
			DeepLinkHandler deeplinkHandler = new DeepLinkHandler();
			deeplinkHandler.handleLink(this, pendingUrl, false);
			pendingUrl = null;
		}

		if (pendingCommunityTab >= 0) {
			setPendingCommunityTab(pendingCommunityTab);
		}
		try {
			CommunityMainFragment communityFragment = (CommunityMainFragment) getSupportFragmentManager().findFragmentByTag("community");
			if (null != communityFragment) {
				communityFragment.refreshSquareTopics();
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		if(pendingGiftTab){
			openGiftTab();
			pendingGiftTab = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != tabHost && null != tabHost.getTabWidget()) {
			tabHost.getTabWidget().setEnabled(false);
		}
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
        ChatListenerRegistry registry = ChatListenerRegistry.getInstance();
        registry.removeMessageListener(imMessageListener);
        registry.removeConnectionListener(imConnectionListener);
	}

	@Override
	protected void onDestroy() {
		if(mainHandler != null){
			mainHandler.removeCallbacksAndMessages(null);
		}

		try {
			if(null != requestManager)
			{
				requestManager.unregisterCallback(this);
			}
			this.unregisterReceiver(screenReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			stopAlarmService();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		isActivityAlive = false;
		BusOnlineApp.unregisterLocationChangeListener(locationListener.hashCode());
		ImUserCache.getInstance().clear();
        ActivityTimeStore.getInstance(this).release();
        NotificationDispatcher.getInstance().unregister(NotificationMessage.TYPE_NEARBY_REDPACKET, this);

        sensorUploading = false;
        SensorDataStore.getInstance(this).clear();
		mainInstance = null;

		super.onDestroy();
	}

	private void openClassroomChat(Intent intent) {
		if (null != intent
				&& intent.hasExtra(EXTRA_TO_ACTIVITY)
				&& "classicroom".equals(intent.getStringExtra(EXTRA_TO_ACTIVITY))) {
			if (!GMClient.getInstance().isInited()) {
				loginIm();
			}
			long roomId = intent.getLongExtra(EXTRA_TO_ROOMID, -1);
			Intent chatIntent = new Intent(this, GMChatActivity.class);
			chatIntent.putExtra("userId", String.valueOf(roomId));
			chatIntent.putExtra("chatType", GMConstant.ConversationType.CLASSICROOM);
			startActivity(chatIntent);
		}
	}

	private void setupStatistics() {
		StatConfig bcfg = new StatConfig();
		bcfg.setAppId(84);
		bcfg.setAppName("bus");
		bcfg.setVersionName(AppUtils.getVersionName(this));
		bcfg.setChannel(UrlUtils.getChannel(this));
		bcfg.setUserId("");
		bcfg.setDomain("app.example");
		bcfg.setDebug(false);

		StatisticsAgent.getInstance(this).init(bcfg, MainActivity.this.getWindow(), new StatisticsCallback());
	}


	private boolean sensorUploading = true;
	boolean isFirstSensorUpload = true;

	private void startSensorUpload() {
		if (0 == BusOnlineApp.getAppConfig().getIs_enable_motion_feature()) {
			return; // disabled according to server settings
		}
		SensorDataStore.getInstance(this).applyControl(null); // init default control settings
		final BusOnlineAPIClient api = new BusOnlineAPIClient(this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (sensorUploading) {
					Response response = null;
					SensorDataStore store = SensorDataStore.getInstance(MainActivity.this);

					if (isFirstSensorUpload) {
						// init data point
						response = api.reportSensorData(0, (ArrayList) null);
						isFirstSensorUpload = false;
					} else {
						ArrayList<UpSensorData> data = store.getPendingData();
						if (data.size() > 0) {
							response = api.reportSensorData(0, data);
						}
					}

					if (null != response && response.success && null != response.data && response.data instanceof SensorControl) {
						SensorControl control = (SensorControl) response.data;
						store.applyControl(control); // control settings updated by server
						int reportAfterS = control.getReport_after();
						if (reportAfterS > 0) {
							try {
								Thread.sleep(reportAfterS * 1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							sensorUploading = false;
							store.clear();
							break; // exit thread
						}
					} else {
						// nothing reported or report failed, retry later
						try {
							Thread.sleep(sensorRetryDelayMs);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "SensorUp").start();
	}

	@Override
	public void onNotification(NotificationMessage msg) {
		notificationPending = true;

		// update UI
		updateRedpacketVisibility(tabHost.getCurrentTabTag());
	}

	public static MyFragmentTabHost getTabHost() {
		return tabHost;
	}

	// ================ Red packet =======================
	private RelativeLayout redpacketLayout;
	private ImageView redpacketIcon;
	private TextView redpacketText;
	private CommunityTabClickListener communityTabClickListener;
	private long lastCommunityClickTime = 0;
    public boolean notificationPending = false;


	private void initTabs() {
		redpacketLayout = (RelativeLayout) findViewById(R.id.layoutRedpacketFloat);
		redpacketIcon = (ImageView) findViewById(R.id.imageViewRedPacketIcon);
		redpacketText = (TextView) findViewById(R.id.textViewRedPacket);

		redpacketLayout.setOnClickListener(this);

		tabHost = (MyFragmentTabHost) findViewById(R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.getTabWidget().setEnabled(false);
		tabHost.getTabWidget().setDividerDrawable(null);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
                updateRedpacketVisibility(tabId);

				if ("mine".equals(tabId)) {
					refreshAllBadges();
					loginIm();
				} else if ("community".equals(tabId)) {
					refreshAllBadges();
					MobclickAgent.onEvent(MainActivity.this, "v3_2_1_same_city");
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			int dest = intent.getIntExtra("dest", 0);
			Intent startIntent = null;
			switch (dest) {
				case 2:// 跳转到评论列表页。
					startIntent = new Intent(this, CommentListActivity.class);
					startIntent.putExtra("intent_isnewcomment", true);
					break;
				case 1:// 跳转到私信页。
					if (BusOnlineApp.getAppConfig().getPrivate_msg_using_im() == 1) {
						try {
							String chatid = intent.getStringExtra("gm_message_chatid");
							String gm_message_img = intent.getStringExtra("gm_message_img");
							String gm_message_name = intent.getStringExtra("gm_message_name");
							User userData = new User();
							userData.setUid(chatid);
							userData.setImg(gm_message_img);
							userData.setName(gm_message_name);
							startIntent = new Intent(this, GMChatActivity.class);
							startIntent.putExtra("userData", userData);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						startIntent = new Intent(this, MyMessageActivity.class);
					}
					break;
				case 5:
					String alarm_url = intent.getStringExtra("alarm_url");
					Adver adver = new Adver();
					adver.adverId = 0;
					adver.adverJpumpUrl = alarm_url;
					AppUtils.handleAdverClick(this, adver, -1);
					break;
				case 7:
                    openGiftTab();
					break;
				case 3:
                    if (AppConfigFlags.isGroupMsgUsingGmim()) {
                        startIntent = new Intent(this, GMChatActivity.class);
                        startIntent.putExtra("chatType", GMConstant.ConversationType.CHATROOM);
                        startIntent.putExtra("userId", intent.getStringExtra("gm_message_chatid"));
                    }

					break;
				case 4:
					openCommunityTab();
					break;
				default:
					break;
			}
			if (startIntent != null) {
				startActivity(startIntent);
			}
		}
	}

	public static Handler getHandler() {
		return mainHandler;
	}

	private void refreshUnreadCounts() {

		RequestService.getInstance(this).execute(new Runnable() {
			@Override
			public void run() {
				GMChatManager chatManager = GMClient.getInstance().chatManager();
				GMContactManager contactManager = GMClient.getInstance().contactManager();
				if (chatManager != null && contactManager != null) {
					int pmShow = 0, pmTotal = 0;
					int groupShow = 0, groupTotal = 0;
					ArrayList<GMConversation> allConversations = chatManager.getAllConversations();
					String officalConversationId = ConversationIdUtil.buildConversationId("",GMConstant.ConversationType.CHAT);
					for (GMConversation conv : allConversations) {
						if (conv.getType() == GMConstant.ConversationType.CHAT) {
							if (!officalConversationId.equals(conv.conversationId())) {
								String sid = conv.conversationId().split("#")[1];
								long uid = -1;
								if (!TextUtils.isEmpty(sid)) {
									uid = Long.valueOf(sid);
								}
								if (!contactManager.isDonotDisturb(uid)) { //不是免打扰会话才计算未读数
									pmShow += conv.getUnreadMsgCount();
								}
								pmTotal += conv.getUnreadMsgCount();
							}

						} else if (conv.getType() == GMConstant.ConversationType.CHATROOM || (conv.getType() == GMConstant.ConversationType.CLASSICROOM && AppConfigFlags.isMineShowClassicChatroom())) {
							if (groupShow <= 99) {
								if (!PrefUtils.getBoolean("group_msg_unnotify" + GMClient.getInstance().getCurrentUserId() + conv.conversationId(),
										false)) {
									groupShow += conv.getUnreadMsgCount();
								}
								groupTotal += conv.getUnreadMsgCount();
							}
						}
					}

					updateCounts(pmShow, pmTotal, groupShow, groupTotal);
					Message msg = mainHandler.obtainMessage(MSG_REFRESH_UNREAD);
					mainHandler.sendMessage(msg);
				}
			}
		});

	}

	private void loadCommentCount() {
		if (null == commentCount) commentCount = new CommentCount();
		int comment = PrefUtils.getInt("unread_num_comment", 0);

		commentCount.setComment(comment);
	}

	public static void updateCounts(int pmShow, int pmTotal, int groupShow, int groupTotal) {
		if (commentCount == null) commentCount = new CommentCount();

		commentCount.setPmShow(pmShow);
		commentCount.setPmTotal(pmTotal);
		commentCount.setGroupShow(groupShow);
		commentCount.setGroupTotal(groupTotal);
	}

	public void showGuide() {
		guideBackground.setVisibility(View.VISIBLE);
	}

	public void hideGuide() {
		guideBackground.setVisibility(View.GONE);
	}

    public void refreshAllBadges() {
		if (commentCount == null) {
			commentCount = new CommentCount();
		}
        refreshGiftBadge();
		refreshCommunityBadge();
		refreshMineBadge();
    }

    private void updateMineTabBadge() {
        if (null != mineTab) {
            int count = 0;
            try {
                Object obj = mineTab.getTag();
                count = (Integer) obj;
            } catch (Exception e) {
                if (null != mineTab.getTag())
                    AppLogger.getInstance().warn(TAG, "tabMine.getTag is not INT: " + mineTab.getTag());
            }

            if (count > 0) {
                mineTab.showDot();
            } else {
                if (PrefUtils.getBoolean((CityManager.getInstance().getUserSelectedCityCode() + "notice_clicked"), true)) {
                    mineTab.hideDot();
                } else {
                    mineTab.showDot();
                }
            }
        }
    }

	@Override
	public void onBackPressed() {
		try {
			System.out.println("-run to onba");
			if (guideBackground.getVisibility() == View.VISIBLE) {
				return; // ignore, return directly
			}
            CollectFragment fragment = null;
            try {
                fragment = (CollectFragment) getSupportFragmentManager().findFragmentByTag("traffic");
            } catch (Exception e) {
            }
            if (fragment != null) {
                if (fragment.onBackPressed()) {
                    return;
                }
            }
            final MessageDialog dialog = new MessageDialog(this);

            dialog.setContent(R.string.exit_warning)
                    .setLogo(R.drawable.ic_launcher)
                    .show();
            dialog.setSureListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusOnlineApp.isExit = false;
                    BusOnlineApp.isExit_station = false;
                    dialog.dismiss();
                    exitApp();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
	}

    private void exitApp() {
        isActivityAlive = false;

		try {
			stopAlarmService();
			finish();
			MobclickAgent.onKillProcess(this);
		} catch (Throwable t) {
			t.printStackTrace();
		}
    }

    private void stopAlarmService() {
        Intent alarmService = new Intent(this, AlarmService.class);
        this.stopService(alarmService);
    }

	public void loadInitialData() {
		requestStartupData();
		startUpdateCheck();
	}

	private void requestStartupData() {
		ArrayList<Notice> lst = (ArrayList<Notice>) readDataObject(CityManager.getInstance().getUserSelectedCityCode() + "_notice.dat");
		if (null != lst && lst.size() > 0) {
			noticeRequestId = requestManager.requestNotices(hashCode(), lst.get(0).modifytime, 1, 1);
		} else {
			noticeRequestId = requestManager.requestNotices(hashCode(), 0L, 1, 1);
		}

		requestManager.submitActive(hashCode());
		uploadLogs();
		appConfigRequestId = requestManager.requestAppConfig(hashCode(), new LogUploadInfo(this));
		requestLocationIfNeeded();
		requestUserInfo();
	}

	/** app更新检测 **/
	private void startUpdateCheck() {
		initUpdateListener();
		ServiceRegistry.getInstance().register(requestManager);
		if (AppUtils.isLoggedIn()) {
			requestManager.requestGameJoinInfo(hashCode(), BusOnlineApp.user.getTicket(), BusOnlineApp.user.getUid(), BusOnlineApp.user.getUid(), null);
		}
	}

	private void initUpdateListener() {
		updateListener = new GoomeUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, GoomeUpdateInfo updateInfo) {
				if (updateStatus == 0) {
					BusOnlineApp.sUpdateInfo = updateInfo;
                        GoomeUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo, false);
				}
			}
		};

		if (!MainActivity.updateChecked) { // query for updates only once
			MainActivity.updateChecked = true;
			updateRequestId = requestManager.requestAppUpdate(hashCode());
		}
	}

	int updateRequestId;

	private int appConfigRequestId;

	private int logUploadRequestId;

	private int userInfoRequestId;

	@Override
	public void callback(Response response) {
		try {
			if (response.requestType == 1001 && noticeRequestId == response.messageid) {
				if (null != response.data && response.success) {
					ArrayList<Notice> lst = (ArrayList<Notice>) response.data;
					if (lst.size() > 0) {
						String city_code = CityManager.getInstance().getUserSelectedCityCode();

						PrefUtils.setBoolean((city_code + "notice_clicked"), false);
						mineTab.showDot();

						ArrayList<Notice> nlst = (ArrayList<Notice>) readDataObject(city_code + "_notice.dat");
						boolean hasNew = false;
						if (null == nlst || nlst.size() == 0) {
							nlst = lst;
							hasNew = true;
						} else {
							boolean contains = false;
							try {
								contains = nlst.get(nlst.size() - 1).id.equals(lst.get(0).id);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (!contains) {
								nlst.addAll(0, lst);
								hasNew = true;
							}
							if (nlst.size() > 10) {
								nlst.subList(10, nlst.size()).clear();
							}
						}

						if (hasNew) {
							saveDataObject(city_code + "_notice.dat", nlst);
						}
					}
				}
			} else if (response.requestType == 1012 && locationRequestId == response.messageid) { // get nearby location response
				if (handleCityResponse(response)) {
					FavoriteManager.getInstance().loadFavorites(CityManager.getInstance().getUserSelectedCityCode());
					try{//刷新搜索fragment的历史纪录
						CollectFragment collectFragment = (CollectFragment) getSupportFragmentManager().findFragmentByTag("traffic");
						if (null != collectFragment){
							collectFragment.setCollectBuslineAdapterData();
						}
					}catch (Exception e){
					}
				}

			} else if (response.requestType == 1064 && updateListener != null && updateRequestId == response.messageid) {
				if (!isRequestHandled(updateRequestId)) {
					updatedRequestIds.add(updateRequestId);

					if (response.success && response.data != null) {

						GoomeUpdateInfo info = (GoomeUpdateInfo) response.data;
						if (info != null) {
							if (info.update) {
								updateListener.onUpdateReturned(0, info);
							} else {
								if (info.patchUpdate) {
									GoomeUpdateAgent.startPatchDownload(getApplicationContext(), info);
								}
								updateListener.onUpdateReturned(1, info);
							}
						}
					}
				}
			} else if (response.requestType == 1079 && appConfigRequestId == response.messageid) { // get app config response
				if (null != response.data && response.success) {
					AppConfig appConfig = (AppConfig) response.data;
					BusOnlineApp.setAppConfig(appConfig);
					uploadLogs();

					CollectFragment fragment = (CollectFragment) getSupportFragmentManager().findFragmentByTag("traffic");
					if (fragment != null) {
						fragment.showOrDismissIcon(null);
					}

					// show red-packet
					if (!dailyRedpacketShown && appConfig.getDaily_redpacket_onoff() == 1
							&& AppUtils.isDailyRedPacketDue()) {
						if (null == redpacketHelper) {
							redpacketHelper = new DailyRedPacketHandler(this, requestManager, hashCode());
						}
						redpacketHelper.requestRedPacket();
					}
					dailyRedpacketShown = true;

					loginIm(); // login after app config is retrieved
				}
			} else if (response.requestType == 1077 && logUploadRequestId == response.messageid) {
				if (response.success) {
					Log.i(TAG, "log upload success.");
				}
			} else if (null != redpacketHelper && redpacketHelper.getPendingRequestId() == response.messageid && response.requestType == 1115) {
				redpacketHelper.handleResponse(response);
			} else if (userInfoRequestId == response.messageid && response.requestType == 1032) {
				if (response.success && response.data != null) {
					BusOnlineApp.updateUserInfo((User) response.data);
					BusOnlineApp.saveUser();

					refreshGiftTab();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isRequestHandled(int requestId) {
		for (Integer id : updatedRequestIds) {
			if (id.intValue() == requestId) {
				return true;
			}
		}
		return false;
	}

	private void refreshGiftTab() {
		if ("gift".equals(tabHost.getCurrentTabTag())) {
			GiftFragment fragment = (GiftFragment) getSupportFragmentManager().findFragmentByTag("gift");
			fragment.getHandler().sendEmptyMessage(1);
		}
	}

	private boolean logUploadPending = true;

	synchronized private void uploadLogs() {
		if (logUploadPending && (LogUploadPrefs.hasUploadFailedError() || LogUploadPrefs.shouldUploadLog())) {
			logUploadPending = false; // log upload only once when activity started

			// first step upload app log
			LogUploadInfo logInfo = new LogUploadInfo(this);
			logUploadRequestId = requestManager.uploadLogs(hashCode(), logInfo);

			// second step upload IM log
            String[] paths = ChatListenerRegistry.getInstance().getLocalPaths(BusOnlineApp.mApp);
            if (paths != null) {
				logInfo.setLocal_path(paths);
				logInfo.setExtra("");
				logUploadRequestId = requestManager.uploadLogs(hashCode(), logInfo);
			}
		}

	}

	private class CommunityTabClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if(null != tabHost && "community".equals(tabHost.getCurrentTabTag())) {
				long time = System.currentTimeMillis();
				if (time - lastCommunityClickTime > 500) { // 1/2 second trottle time
					lastCommunityClickTime = time;

					// let the fragment handle the refresh process
					try {
						Fragment fragment = getSupportFragmentManager().findFragmentByTag("community");
						if(null != fragment && fragment instanceof CommunityMainFragment){
							((CommunityMainFragment) fragment).refreshCurrentList();
						}
					} catch (Exception e){
						e.printStackTrace();
					}

				}
			} else {
				if(null != tabHost) {
					tabHost.setCurrentTabByTag("community");
				}
			}
		}

	}

    public class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.i(TAG, "on screen off");
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.i(TAG, "on screen on");
            }
        }
    }

    public void loginIm() {
        // do not do anything when not using GMIM.
        if (BusOnlineApp.getAppConfig().getPrivate_msg_using_im() == 0) return;
        ChatListenerRegistry listenerRegistry = ChatListenerRegistry.getInstance();
        listenerRegistry.addMessageListener(imMessageListener);
        listenerRegistry.addConnectionListener(imConnectionListener);
		listenerRegistry.init(this, null);
        if (!GMClient.getInstance().hasLogin()) {
            if (AppUtils.isLoggedIn()) {
                GMClient.getInstance().login(Long.parseLong(BusOnlineApp.getUser().getUid()), BusOnlineApp.getUser().getTicket(), new GMCallBack() {
                    @Override
                    public void onSuccess() {
                        if (mainHandler != null)
                            mainHandler.sendEmptyMessage(MSG_IM_LOGIN);
                        ChatListenerRegistry.getInstance().updateLoginState(0);
                        if (!PrefUtils.getBoolean("get_push_switch", false)) {
                            syncPushSwitches();
                        }
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sendBroadcast(new Intent("com.quavivio.app.GMIM_LOGIN"));
							}
						});
                    }

                    @Override
                    public void onError(GMError error) {
                        if (mainHandler != null)
                            mainHandler.sendEmptyMessage(MSG_IM_LOGIN);
                        AppLogger.getInstance().log("GMIM", "log in GM IM status: " + error.errCode(), -1);

                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            } else {
				GMClient.getInstance().loginAnoymous(new GMCallBack() {
					@Override
					public void onSuccess() {
						Log.i(TAG, "IM login anoymous on success");
					}

					@Override
					public void onError(GMError error) {
						Log.i(TAG, "IM login anoymous on error="+error);
					}

					@Override
					public void onProgress(int i, String s) {

					}
				});
            }
        }
    }

    private void syncPushSwitches() {
        RequestService.getInstance(this).execute(new Runnable() {
            @Override
            public void run() {
                PrefUtils.setBoolean("get_push_switch", true);
                GMClient.getInstance().getPushNotificationSwitchFromServer(GMConstant.PushSwitch.ALL, new GMValueCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        PrefUtils.setBoolean("switch_main", (Boolean) o);
                    }

                    @Override
                    public void onError(GMError gmError) {
                        Log.i("PushSwitch", "get all switch error=" + gmError.toString());
                    }
                });
                GMClient.getInstance().getPushNotificationSwitchFromServer(GMConstant.PushSwitch.IM, new GMValueCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        PrefUtils.setBoolean("switch_im", (Boolean) o);
                    }

                    @Override
                    public void onError(GMError gmError) {
                        Log.i("PushSwitch", "get im switch error=" + gmError.toString());
                    }
                });
                GMClient.getInstance().getPushNotificationSwitchFromServer(GMConstant.PushSwitch.COMMUNITY, new GMValueCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        PrefUtils.setBoolean("switch_comment", (Boolean) o);
                    }

                    @Override
                    public void onError(GMError gmError) {
                        Log.i("PushSwitch", "get comment switch error=" + gmError.toString());
                    }
                });
            }
        });
    }

	private com.zenvelia.callback.ChatMessageListener imMessageListener = new ChatMessageListener() {
		@Override
		public boolean onMessageChanged(GMMessage gmMessage, Object o) {
			return false;
		}

		@Override
		public boolean onMessagesRead(List<GMMessage> list) {
			return false;
		}

		@Override
		public boolean onMessagesDelivered(List<GMMessage> list) {
			return false;
		}

		@Override
		public boolean onMessagesReceived(List<GMMessage> list) {
			refreshUnreadCounts();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != tabHost) {
						CommunityMainFragment communityFragment = (CommunityMainFragment) getSupportFragmentManager().findFragmentByTag("community");
						if (null != communityFragment) {
							communityFragment.refreshSquareTopics();
						}
					}
				}
			});
			return false;
		}

		@Override
		public boolean onMessagesUpdated(List<GMMessage> list, boolean b) {
			refreshUnreadCounts();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != tabHost) {
						CommunityMainFragment communityFragment = (CommunityMainFragment) getSupportFragmentManager().findFragmentByTag("community");
						if (null != communityFragment) {
							communityFragment.refreshSquareTopics();
						}
					}
				}
			});
			return false;
		}
	};

	private Callback imConnectionListener = new com.zenvelia.callback.Callback() {
        @Override
        public void onComplete() {
			refreshUnreadCounts();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != tabHost) {
						CommunityMainFragment communityFragment = (CommunityMainFragment) getSupportFragmentManager().findFragmentByTag("community");
						if (null != communityFragment) {
							communityFragment.refreshSquareTopics();
						}
					}
				}
			});
        }
    };

	private boolean locationPending = true;
	private boolean hasLocation = false;
	private BusOnlineApp.LocationChangeListener locationListener = new BusOnlineApp.LocationChangeListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (!hasLocation && null != location && location.getLatitude() != 0 && location.getLongitude() != 0) {
				hasLocation = true; // only request one time
				locationRequestId = requestManager.requestCities(hashCode(), location.getLongitude(), location.getLatitude(), BusOnlineApp.sWidth, BusOnlineApp.sHeight);
				BusOnlineApp.unregisterLocationChangeListener(this.hashCode());
			}
		}
	};

	private int locationRequestId;

	private void requestLocationIfNeeded() {
		if (locationPending) {// request only one time when on create
			locationPending = false;

			double lng = 0d;
			double lat = 0d;
			if (null != BusOnlineApp.getCurrentLocation() && BusOnlineApp.getCurrentLocation().getLatitude() != 0 && BusOnlineApp.getCurrentLocation().getLongitude() != 0) {
				hasLocation = true;
				lng = BusOnlineApp.getCurrentLocation().getLongitude();
				lat = BusOnlineApp.getCurrentLocation().getLatitude();
			} else {
				hasLocation = false;
				if (BusOnlineApp.getCurrentLocation().getLocationType() > 0) {
					Toast.makeText(this, "未定位到当前位置 " + BusOnlineApp.getCurrentLocation().getLocationType(), Toast.LENGTH_SHORT).show();
				}
				if (CityManager.getInstance().getCityList().size() > 0 && BusOnlineApp.isInitCitys) {
					return;
				}
				lat = 0d;
				lng = 0d;
			}
			locationRequestId = requestManager.requestCities(hashCode(), lng, lat, BusOnlineApp.sWidth, BusOnlineApp.sHeight);
		}
	}

	private void requestUserInfo(){
		if(AppUtils.isLoggedIn() && BusOnlineApp.getUser().getLoginType() == 0){
			String ticket = BusOnlineApp.getUser().getTicket();
			userInfoRequestId = requestManager.getUserInfo(hashCode(),"0", ticket);
		}
	}

	private boolean handleCityResponse(Response response) {
		boolean updated = false;
		if (null != response && response.success) {
			CityManager.getInstance().setPendingCity(response.currCity);
			if (!AppUtils.isEmptyString(response.hotCities) && !response.hotCities.equals(CityManager.getInstance().getHotCities())) {
				CityManager.getInstance().setHotCities(response.hotCities);// save hot cities
			}
			if (null != response.data) {
				ArrayList<City> cities = (ArrayList<City>) response.data;
				if (cities.size() > 0) {
					CityManager.getInstance().setCityList(cities);// set and save city list
				}
			}

			City cachedCity = CityManager.getInstance().loadCachedUserCity();
			if (null == cachedCity) { // first startup the APP
				boolean notMatch = false;
				if (null != response.currCity && !AppUtils.isBlankString(response.currCity.name)) {

					if (!CityManager.getInstance().isUserSelectedCity(response.currCity)) {
						notMatch = true;
					}

					if (notMatch) { // user selected city does not match the current city, reset it
						CityManager.getInstance().setUserSelectedCity(response.currCity);

						changeTab2(true);
					}
					updated = notMatch;
				}
			} else {
				boolean notMatchToPending = !CityManager.getInstance().isUserSelectedCity(response.currCity);
				if (response.tm != 0) {
					ArrayList<City> userCities = CityManager.getInstance().getCityList();
					int size = userCities.size();
					boolean remcityIsCurrentCity = false;

					for (int i = 0; i < size; i++) {
						City item = userCities.get(i);

						if (null != item && null != item.name && item.name.equals(CityManager.getInstance().getUserSelectedCity().name)) {
							CityManager.getInstance().setUserSelectedCity(item);
							remcityIsCurrentCity = true;

							break;
						}
					}

					if (!remcityIsCurrentCity) {
						CityManager.getInstance().setUserSelectedCity(cachedCity);
					}
				} else {
					CityManager.getInstance().setUserSelectedCity(cachedCity);
				}
				changeTab2(true);

				updated = notMatchToPending;
			}

			showCityChangeHint();
			BusOnlineApp.isInitCitys = true;
		} else {
			Toast.makeText(this, "当前城市获取失败" + (response != null ? response.msg : "null"), Toast.LENGTH_SHORT).show();
		}
		return updated;
	}

	public static void clearCommentCount() {
		if (null != commentCount) {
			commentCount.cleanAll();
		}
	}

	public static void resetCommentBadge() {
		if (null != commentCount) {
			commentCount.setComment(0);
		}
	}

	public static void setCommentCount(CommentCount count) {
		commentCount = count;
	}

	public static CommentCount getCommentCount() {
		return commentCount;
	}

	public void refreshCommentBadge() {
		if (null == commentCount) commentCount = new CommentCount();
		int comment = PrefUtils.getInt("unread_num_comment", 0);
		commentCount.setComment(comment);

		refreshCommunityBadge();
	}

	public void refreshMineBadge()
	{
		if (null != mineTab && commentCount != null) {
			if(commentCount.getGroupShow() > GROUP_COUNT_THRESH){
				mineTab.hideDot();
				mineTab.showNumber("99+");
			}else if(commentCount.getGroupShow() > 0) {
				mineTab.hideDot();
				mineTab.showNumber(commentCount.getGroupShow() + "");
			} else {
				mineTab.hideDot();
				mineTab.hideNumber();
				if (commentCount.getGroupTotal() > 0) {// if group count is over 0 only to show point
					mineTab.showDot();
				}
			}
		}
		try {
			MoreFragment fragment= (MoreFragment) getSupportFragmentManager().findFragmentByTag("mine");
			if(null != fragment) {
				fragment.updateCommentCount(commentCount);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	public void refreshCommunityBadge() {
		if (null != communityTab) {
			int commentCountValue = commentCount.getComment();
			if (commentCountValue > 0 && AppUtils.isLoggedIn()) {
				communityTab.showNumber(commentCountValue + "");
			} else {
				communityTab.hideNumber();
			}
		}
		try {
			CommunityMainFragment fragment = (CommunityMainFragment) getSupportFragmentManager().findFragmentByTag("community");
			if (null != fragment) {
				fragment.updateCommentCount(commentCount);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void refreshGiftBadge() {
		try {
			GiftFragment fragment = (GiftFragment) getSupportFragmentManager().findFragmentByTag(
					"gift");
			if (null != fragment) {
				fragment.updateCommentCount(commentCount);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	/** 根据城市的 seq 显示tab
	 * @param changed 是否是手动确认城市
	 */
	public boolean changeTab2(boolean changed) {
		boolean isTabChanged = false;
		StringBuilder sb = new StringBuilder(" changeTab() log:");
		City userSelectedCity = CityManager.getInstance().getUserSelectedCity();
		if (null != userSelectedCity) {
			sb.append("changeTab userSelectedCity :").append(userSelectedCity.toString());

			if (!shouldChangeTab(changed, userSelectedCity)) {
				AppLogger.getInstance().debug(TAG, sb.toString());
				return false;
			}

			selectedCity = userSelectedCity;
			String curTabId = tabHost.getCurrentTabTag();
			List<String> seq = userSelectedCity.seq;

			if (null != seq && seq.size() > 0) {
				sb.append(", seqs ").append(seq.toString());

				tabHost.clearAllTabs();
				boolean communityTabAdded = false,
						transferTabAdded = false, trafficTabAdded = false,
						giftAdded = false, moreAdded = false;

				for (String seqItem : seq) {
					if ("traffic".equals(seqItem) && !trafficTabAdded) {
						trafficTabAdded = true;
						sb.append(" add traffic ,");
						addTrafficTab();
					} else if ("gift".equals(seqItem) && !giftAdded) {
						giftAdded = true;
						sb.append(" add gift,");
						addGiftTab();
					} else if ("transfer".equals(seqItem) && !transferTabAdded) {
						transferTabAdded = true;
						sb.append(" add transfer ,");
						addTransferTab();
					} else if ("community".equals(seqItem) && !communityTabAdded) {
						communityTabAdded = true;
						sb.append(" add community ,");
						addCommunityTab();
					} else if ("mine".equals(seqItem) && !moreAdded) {
						moreAdded = true;
						sb.append(" add mine ,");
						addMineTab();
					}

				}

				// use default settings if seq is empty
			} else {
				tabHost.clearAllTabs();
				boolean curTabChecked = false;

				if (userSelectedCity.hasTraffic()) { // has traffic tab
					addTrafficTab();
					if ("traffic".equals(curTabId)) {
						curTabChecked = true;
					}
				}

				if (userSelectedCity.hasGift()) {
					addGiftTab();// has gift tab
					if ("gift".equals(curTabId)) {
						curTabChecked = true;
					}
				}

				if (userSelectedCity.hasCommunity()) {
					addCommunityTab(); // has community tab
					if ("community".equals(curTabId)) {
						curTabChecked = true;
					}
				} else {
					addTransferTab(); // has transfer tab
					if ("transfer".equals(curTabId)) {
						curTabChecked = true;
					}
				}
				addMineTab();
				if ("mine".equals(curTabId)) {
					curTabChecked = true;
				}

				if (!curTabChecked) curTabId = null;
			}

			AppLogger.getInstance().debug(TAG, sb.toString());//记录tab改变log

			tabHost.setCurrentTab(1);

			if (AppUtils.isBlankString(curTabId) || (seq != null && seq.size() > 0 && !seq.contains(curTabId))) {
				tabHost.setCurrentTab(0);// set to left tab
			} else {
				tabHost.setCurrentTabByTag(curTabId);
			}

			isTabChanged = true;
		}else{
			sb.append("changeTab userSelectedCity :").append("null");
		}
		return isTabChanged;
	}

	/**
	 * 判断是否需要更新tab数据
	 * @param changed
	 * @param userSelectedCity
	 * @return
	 */
	private boolean shouldChangeTab(boolean changed, City userSelectedCity) {
		boolean need;
		if (changed ||
		(null == selectedCity || !selectedCity.equals(userSelectedCity))) {//切换城市
			need = true;
		} else {
			if (tabHost.getTabWidget() == null) {
				need =  true;
			}
			else
			{
				int count = tabHost.getTabWidget().getChildCount();

				if (count < 2) {
					if (count == 1) {
						AppLogger.getInstance().log(TAG, "needChangeTab" + (userSelectedCity == null ? null : userSelectedCity.toString()), 10500);
					}
					need = true;
				} else {
					need = false;
				}
			}
		}
		return need;
	}

	private void addGiftTab(){
		if (null == giftTab) {
			giftTab = new TabView(this);
			giftTab.setIcon(R.drawable.tab_gift_selector);
		}

		// set tab names
		City userSelectedCity = CityManager.getInstance().getUserSelectedCity();
		if (userSelectedCity != null && userSelectedCity.tab_bar_names != null && !TextUtils.isEmpty(userSelectedCity.tab_bar_names.getGift())) {
			giftTab.setText(userSelectedCity.tab_bar_names.getGift());
		} else {
			giftTab.setText(getString(R.string.gift));
		}
		giftTab.setVisibility(View.VISIBLE);
		tabHost.addTab(tabHost.newTabSpec("gift").setIndicator(giftTab), GiftFragment.class, null);
	}

	private void addTrafficTab() {
		if (null == trafficTab) {
			trafficTab = new TabView(this);
			trafficTab.setIcon(R.drawable.tab_search_selector);
		}

		// set tab names
		City userSelectedCity = CityManager.getInstance().getUserSelectedCity();
		if (userSelectedCity != null && userSelectedCity.tab_bar_names != null && !TextUtils.isEmpty(userSelectedCity.tab_bar_names.getTraffic())) {
			trafficTab.setText(userSelectedCity.tab_bar_names.getTraffic());
		} else {
			trafficTab.setText(getString(R.string.trip));
		}
		trafficTab.setVisibility(View.VISIBLE);
		tabHost.addTab(tabHost.newTabSpec("traffic").setIndicator(trafficTab), CollectFragment.class, null);
	}

	private void addTransferTab() {
		if (null == transferTab) {
			transferTab = new TabView(this);
			transferTab.setIcon(R.drawable.tab_transfer_selector);
		}

		// set tab names
		City userSelectedCity = CityManager.getInstance().getUserSelectedCity();
		if (userSelectedCity != null && userSelectedCity.tab_bar_names != null && !TextUtils.isEmpty(userSelectedCity.tab_bar_names.getTransfer())) {
			transferTab.setText(userSelectedCity.tab_bar_names.getTransfer());
		} else {
			transferTab.setText(getString(R.string.transit));
		}
		transferTab.setVisibility(View.VISIBLE);
		tabHost.addTab(tabHost.newTabSpec("transfer").setIndicator(transferTab), TransferQueryFragment.class, null);
	}

	private void addMineTab() {
		if (null == mineTab) {
			mineTab = new TabView(this);
			mineTab.setIcon(R.drawable.tab_more_selector);
		}

		// set tab names
		City userSelectedCity = CityManager.getInstance().getUserSelectedCity();
		if (userSelectedCity != null && userSelectedCity.tab_bar_names != null && !TextUtils.isEmpty(userSelectedCity.tab_bar_names.getMine())) {
			mineTab.setText(userSelectedCity.tab_bar_names.getMine());
		} else {
			mineTab.setText(getString(R.string.myself));
		}

		mineTab.setVisibility(View.VISIBLE);
		tabHost.addTab(tabHost.newTabSpec("mine").setIndicator(mineTab),
				MoreFragment.class, null);
	}

	private void addCommunityTab() {
		if (null == communityTab) {
			communityTab = new TabView(this);
			communityTab.setIcon(R.drawable.tab_community_selector);
		}

		// set tab names
		City userSelectedCity = CityManager.getInstance().getUserSelectedCity();
		if (userSelectedCity != null && userSelectedCity.tab_bar_names != null && !TextUtils.isEmpty(userSelectedCity.tab_bar_names.getCommunity())) {
			communityTab.setText(userSelectedCity.tab_bar_names.getCommunity());
		} else {
			communityTab.setText(getString(R.string.local));
		}
		communityTab.setVisibility(View.VISIBLE);
		tabHost.addTab(tabHost.newTabSpec("community").setIndicator(communityTab), CommunityMainFragment.class, null);

		// add community tab click listener to handle re-click behaviour
		if (communityTabClickListener == null) {
			communityTabClickListener = new CommunityTabClickListener();
		}
		communityTab.setOnClickListener(communityTabClickListener);
	}

	// when city is changed then use this method
	private void refreshCommunityFragment() {
		try {
			final String tag = "community";
			CommunityMainFragment fragment = (CommunityMainFragment) getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment != null) {
				fragment.onCityChanged(true);
			}
		} catch (Exception e){}
	}

	private void refreshTrafficFragment() {
		try {
            final String tag = "traffic";
            CollectFragment fragment = (CollectFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                fragment.updateCityLogic();
            }
        } catch (Exception e) {
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 424 && resultCode == 1004) {
			try {
				CommunityMainFragment fragment = (CommunityMainFragment) getSupportFragmentManager().findFragmentByTag("community");
				if (null != fragment) {
					fragment.handleAddTopicResult(data);
				}
			} catch (Exception e){}
		}
	}

	/**
	 * 首页检测城市，弹出切换框建议用户选择
	 */
	private void showCityChangeHint() {
		if (hasLocation) {
			if (!CityManager.getInstance().isPendingCityUnchanged()) {
				final City pendingCity = CityManager.getInstance().getPendingCity();
				final City userSelectedCity = CityManager.getInstance().getUserSelectedCity();
				boolean show = true;

				String numberStr = PrefUtils.getString("city_changed_hint_num", null);
				String[] dates;
				if (numberStr != null && numberStr.contains(":")) {
					dates = numberStr.split(":");
					if (dates[0] != null && dates[0].equals(userSelectedCity.code) && "1".equals(dates[1])) {//用户选择的城市与上次相同，并且不再提醒 为 1
						show = false;
					}
				}

				if (show) {
					AppLogger.getInstance().log(TAG, "location city is: " + pendingCity, 0);

					if (pendingCity.city_choose == 1) {
						PrefUtils.setString("city_changed_hint_num", userSelectedCity.code + ":1");
					}

					final DialogHelper dialog = new DialogHelper(this, "检测到您所在的城市发生了变化，\n是否切换城市？", true);
					dialog.setTitle("").setButton1Text("" + userSelectedCity.name).setButton2Text(
							"" + pendingCity.name);
					dialog.setButtonListeners(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								CityManager.getInstance().setUserSelectedCity(pendingCity);

								PrefUtils.setString("city_changed_hint_num", pendingCity.code + ":0");

								onResume();
								dialog.dismiss();
							} catch (Exception e) {
								Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
							}

						}
					});
                    dialog.show();
				}
			} else {
				PrefUtils.setString("city_changed_hint_num", CityManager.getInstance().getUserSelectedCityCode() + ":0");
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.layoutRedpacketFloat:
			if (!TopicListFragment.refreshing) {
				if (CommunityMainFragment.pendingMainTabSwitch) {
					CommunityMainFragment.pendingMainTabSwitch = false;
				}

				toggleRedpacketPanel(true);
			}
			break;
		default:
			break;
		}
	}

	public void updateRedpacketVisibility(String tabId) {
        if (!CityManager.getInstance().getUserSelectedCity().hasCommunity()
            || !AppUtils.isAutoNearbyEnabled()
            || BusOnlineApp.getAppConfig().getCommunity_show_nearby_redpacket_onoff() == 0) {
            redpacketLayout.setVisibility(View.GONE);// not supported on current city
        } else {
            if ("transfer".equals(tabId) || "traffic".equals(tabId)) {
                if (notificationPending) {
                    redpacketLayout.setVisibility(View.VISIBLE);
                    if (redpacketExpanded) {
                        CommunityMainFragment.skipPageSelect = false;
                        CommunityMainFragment.pendingMainTabSwitch = true;
                        toggleRedpacketPanel(false);
                    }
                } else {
                    redpacketLayout.setVisibility(View.GONE);// not on community page, not notification
                }
            } else if ("mine".equals(tabId)) {
                redpacketLayout.setVisibility(View.GONE);
            } else if (isCommunityShowing()){
                redpacketLayout.setVisibility(View.VISIBLE);// community page
            } else {
                redpacketLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean isCommunityShowing(){
        if(!CityManager.getInstance().getUserSelectedCity().hasCommunity()) return false;
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("community");
        return currentFragment != null && currentFragment instanceof CommunityMainFragment && ((CommunityMainFragment) currentFragment).isCurrentTabActive();
    }

	private boolean redpacketExpanded = false;

	/**
	 * click event
	 */
	public void toggleRedpacketPanel(boolean force) {
		if (CityManager.getInstance().getUserSelectedCity().hasCommunity()) {
			if (redpacketExpanded) {
				animateRedpacketUp();
				if (force) {
					CommunityMainFragment.topicType = 0;
				}
			} else {
				animateRedpacketDown();
				if (force) CommunityMainFragment.topicType = 1;
			}
			redpacketExpanded = !redpacketExpanded;

			if (force)
				openCommunityTab();
		}
	}

	public void animateRedpacketUp() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, -getResources().getDimensionPixelSize(R.dimen.space_3x), 0);
		ta.setDuration(250);
		ta.setFillAfter(true);
		ta.setRepeatCount(0);

		redpacketIcon.startAnimation(ta);
		redpacketText.setText(R.string.open_redpacket_topic);
	}

	public void animateRedpacketDown() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -getResources().getDimensionPixelSize(R.dimen.space_3x));
		ta.setDuration(250);
		ta.setFillAfter(true);
		ta.setRepeatCount(0);
		redpacketIcon.startAnimation(ta);
		redpacketText.setText(R.string.pack_up);
	}

	private void openCommunityTab() {
        if (null != tabHost) {
            CommunityMainFragment.skipPageSelect = true;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("community");
            if (fragment != null && fragment instanceof CommunityMainFragment) {
                ((CommunityMainFragment) fragment).onTabRefreshed();
            }
            tabHost.setCurrentTabByTag("community");
        }
    }

	public void gotoCommunityFromRedpacket() {
		if (!CityManager.getInstance().getUserSelectedCity().hasCommunity()) return;
		if (BusOnlineApp.getAppConfig().getDaily_redpacket_click_goto_community() == 0) return;

		// change to local tab page
		try {
			if (null != tabHost) {
				tabHost.setCurrentTabByTag("community");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopRedpacket() {
		if (null != redpacketHelper) {
			redpacketHelper.clickRedPacketButton();
		}
	}

	public void setPendingCommunityTab(int position) {
		if(!CityManager.getInstance().getUserSelectedCity().hasCommunity()) return;
		try {
			pendingCommunityTab = position;
			if (null != tabHost) {
				tabHost.setCurrentTabByTag("community");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showCommunityPage(int position) {
		if(!CityManager.getInstance().getUserSelectedCity().hasCommunity()) return;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("community");
		if (fragment != null && fragment instanceof CommunityMainFragment) {
			((CommunityMainFragment) fragment).switchToTab(position);
		}
	}

	// ================ Red packet FINISHED ===========

	private static final int GROUP_COUNT_THRESH = 99;

	private DailyRedPacketHandler redpacketHelper;
	private boolean dailyRedpacketShown = false;
	private boolean isFirstResume = true;

	private void initDataSync() {
		RequestService.getInstance(this).execute(new Runnable() {
			@Override
			public void run() {
				CpuDetector.init();
			}
		});
	}

	public void openGiftTab() {
		City userSelectedCity = CityManager.getInstance().getUserSelectedCity();
		if (null != userSelectedCity) {
			boolean needChange = false;
			List<String> seq = userSelectedCity.seq;
			if (null != seq && seq.size() > 0) {
				for (String seqItem : seq) {
					if ("gift".equals(seqItem)) {
						needChange = true;
						break;
					}
				}
			} else {
				needChange = userSelectedCity.hasGift();
			}

			if (needChange && null != tabHost) {
				tabHost.setCurrentTabByTag("gift");
			} else {
				startActivity(new Intent(this, GiftListActivity.class));
			}
		}
	}

}
