/*
 * Recommended-topics tab built on the square feed. It requests recommended topics for the selected
 * city with the current topicType. A receiver registered in onCreate and unregistered in onDestroy
 * watches location settings and switches between the list and a no-location view. refreshWithType
 * changes the type and starts a pull-to-refresh. A refresh result then clears red-packet unread
 * state in the parent fragment, the activity, preferences and the notification bar.
 */
package com.quavivio.app.bus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.gpns.NotificationHelper;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.TopicHeaderView.HEADER_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 推荐栏目, 包括广场, 附近
 * 
 */
public class RecommendFragment extends SquareFragment implements
		View.OnClickListener {

	/**
	 * 0：广场
	 */
	public static final int TYPE_SQUARE = 0;
	/**
	 * 1：附近
	 */
	public static final int TYPE_NEARBY = 1;

	/** 没有开启定位时的提示view */
	private TextView openGpsView;
	/** 没有正确的定位信息时的提示view */
	private LinearLayout noLocationView;
	/**
	 * 主线程
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * topic类型
	 */
	private int topicType = CommunityMainFragment.topicType;

	/**
	 * The header is picked from the selected city's community_title_type: 0 gives the square list
	 * header, any other value gives the nearby header.
	 */
	public RecommendFragment(int queryTopicType) {
		super();
		this.sourceType = queryTopicType;
		if (CityManager.getInstance().getUserSelectedCity().community_title_type == 0) {
			setHeaderType(HEADER_TYPE.SQU_LIST);
		} else {
			setHeaderType(HEADER_TYPE.NEARBY_LIST);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here, before any view exists, pairs with unregistering in onDestroy.
		loadInitialData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 界面显示时, 更新一次定位信息状态视图
		updateLocationView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 定位监听
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action updates the view, so one receiver serves both the newer and the older
			// filter.
			if (LocationManager.MODE_CHANGED_ACTION
					.equals(intent.getAction())
					|| LocationManager.PROVIDERS_CHANGED_ACTION
							.equals(intent.getAction())) {
				updateLocationView();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(locationReceiver);
	}

	/**
	 * 注册定位状态监听
	 */
	private void loadInitialData() {
		IntentFilter filter = new IntentFilter();
		// 注册位置变化事件
		if (Build.VERSION.SDK_INT >= 19) {
			filter.addAction(LocationManager.MODE_CHANGED_ACTION);
		} else {
			filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		}
		getContext().registerReceiver(locationReceiver, filter);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		openGpsView = (TextView) rootView.findViewById(R.id.nearby_topic_open_gps);
		openGpsView.setOnClickListener(this);
		noLocationView = (LinearLayout) rootView.findViewById(R.id.nearby_topic_no_location);
		updateLocationView();
	}

	@Override
	public String getCacheFileName() {
		// Keyed by city code and user id, separate from the square cache. For example, city "010"
		// and user "42" give "010_42_recommend_topics.dat".
		return CityManager.getInstance().getUserSelectedCityCode() + "_" + AppUtils.getUid2() + "_recommend_topics.dat";
	};

	@Override
	public void loadPage(int page) {
		requestTopics(page, topicType);
	}

	public void requestTopics(int page, int topicType) {
		if (responseCenter != null) {
			// Marks refreshing without arming the 5-second reset timer.
			setLoadingFlag(false);
			canLoadMore = false;
			// Paging resets only while pendingRequestType is still 0, and the page argument is not
			// checked. The next line sets 1090, so calls after that send the current cursor.
			if (pendingRequestType == 0) {
				resetPaging();
			}
			pendingRequestType = 1090;
			// Sends readType, the app start time, the cursor, the source type, a page size of 15
			// and the chosen topic type.
			pendingMessageId = responseCenter.getRecommendTopics(hashCode(),
					AppUtils.getTicket(), CityManager.getInstance()
							.getUserSelectedCityCode(), readType,
					BusOnlineApp.getAppStartTime(), pointer, lastId,
					getSourceType(), 15, topicType);
		} else {
			// Without a responseCenter no request is made, so the spinner is stopped here.
			this.pullListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_topic_open_gps:
			// 打开定位设置
			openLocationSettings();
			break;

		default:
			break;
		}
	}

	/**
	 * 打开位置设置
	 */
	private void openLocationSettings() {
		Intent intent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		getContext().startActivity(intent);
	}

	/**
	 * 根据当前定位状态显示不同的内容
	 */
	private void updateLocationView() {
		// 用户设置了自动定位, 但是定位服务未打开
		if (AppUtils.isAutoNearbyEnabled() && !AppUtils.isLocationEnabled(getContext())) {
			// The list is hidden only when automatic nearby is on but system location is off.
			pullListView.setVisibility(View.GONE);
			noLocationView.setVisibility(View.VISIBLE);
		} else {
			pullListView.setVisibility(View.VISIBLE);
			noLocationView.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新Tab中的内容
	 */
	public void refreshWithType(int topicType) {
		setLoadingFlag(true);
		// Marks the coming result as a refresh, so handleTopics replaces content and clears
		// red-packet state.
		loadMode = 0;

		this.topicType = topicType;

		if (pullListView != null) {
			// The mode is forced to pull-from-start before the refresh starts, since the list may
			// be in another mode.
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			UiHelper.startRefreshWithMode(pullListView, true);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quavivio.app.bus.fragment.SquareFragment#handleTopics(java.lang.Object)
	 */
	@Override
	public void handleTopics(Object topics) {
		super.handleTopics(topics);
		// 判断为刷新，则更新红包状态
		if (loadMode == 0) {
			CommunityMainFragment communityMainFrag = ((CommunityMainFragment) getParentFragment());
			communityMainFrag.hasRedPacketUnread = false;
			communityMainFrag.updateTitleImage();
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.notificationPending = false;
			PrefUtils.putInt("unread_num_redpacket", 0);
			NotificationHelper.cancelNotification(getContext(), 8866);
		}
	}

	/**
	 * Always sets refreshing. When setPending is true, it clears all callbacks queued on
	 * mainHandler and resets the flag after 5000 ms, so repeated calls keep a single timer.
	 */
	private void setLoadingFlag(boolean setPending) {
		refreshing = true;
		if (setPending && mainHandler != null) {
			// 5秒后复位刷新标志
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (refreshing) {
						refreshing = false;
					}
				}
			}, 5000);
		}
	}
}
