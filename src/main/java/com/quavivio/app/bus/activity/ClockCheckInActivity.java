/*
 * Shows a 30-day check-in board (5 columns by 6 rows) and lets the user check in for the day. The
 * board is drawn from one GameJoinInfo, which comes from the intent, or from a cached copy that a
 * network refresh then replaces. A check-in click passes local gates (flags, hour, network,
 * location, distance, login) before a request is sent. Replies come back through callback(),
 * matched by stored request ids. On success, callback() updates the count locally and animates the
 * new cell or a big medal. After a delay it opens the rank list and finishes.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.GameJoinInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 考勤
 */

public class ClockCheckInActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {

	public static final String EXTRA_GAME_JOIN_INFO = "game_join_info";
	public static final String EXTRA_IS_AUTO_SHOW = "intent_is_auto_show";
	private TextView dayCountText = null;
	private GridView dayGrid = null;
	private ImageView flowerImage = null;
	private TextView checkinButton = null;
	private RequestService service = null;
	private GameJoinInfo joinInfo = null;
	/**
	 * Ids returned by RequestService for the pending refresh and check-in requests; callback()
	 * compares response.messageid against them, and -1 means that request was never sent.
	 */
	private int refreshRequestId = -1, checkinRequestId = -1;
	private CheckInAdapter dayAdapter = null;

	/** 勋章开始时间，精确到天 */
	private final int firstMedalDay = 4, secondMedalDay = 8, thirdMedalDay = 18, fourthMedalDay = 26, fifthMedalDay = 29, totalDays = 30;

	/** 延时返回的毫秒数 */
	private final int returnDelayMillis = 3 * 1000;

	/** 动画持续时间 */
	private final int animationDuration = 300;

	/**
	 * Runs the delayed rank-list jump and the delayed medal teardown; onDestroy clears its queue
	 * and sets it to null.
	 */
	private Handler handler = new Handler();

	/**
	 * Set when a check-in succeeds so the newest cell or medal animates once. It is cleared when
	 * the cell's frame animation ends, when a medal is shown instead, or on the -551 error path.
	 */
	private boolean animating = false;

	private LoadingDialog progressDialog = null;

	/**
	 * Side length in pixels of each square cell, computed by layoutGrid() before the adapter first
	 * builds views.
	 */
	private int cellWidth = 0;

	/**
	 * Set only by a successful check-in reply; finish() reads it to decide whether
	 * ClockMyPageActivity must refresh.
	 */
	private boolean checkedIn = false;

	private boolean autoShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_checkin);
		// Must run before initViews(), so the button and day count drawn there already reflect any
		// GameJoinInfo passed in the intent.
		readIntent();
		initViews();
		service = RequestService.getInstance(this);
		// Responses for every request are delivered to callback() until onDestroy unregisters this
		// activity.
		service.registerCallback(this);
		if (autoShow) {
			MobclickAgent.onEvent(this, "v3_5_0_checkindialog_autoshow");
		}
		MobclickAgent.onEvent(this, "v3_5_0_checkindialog_show");
		// Runs only when the intent carried no data and a user is logged in. The cached info is
		// drawn at once, and the fresh copy from request 1082 replaces it in callback().
		if (joinInfo == null && BusOnlineApp.getUser() != null) {
			joinInfo = AppUtils.loadGameJoinInfo(this, BusOnlineApp.getUser().getUid());
			refreshAll();
			refreshRequestId = service.requestGameJoinInfo(hashCode(), BusOnlineApp.getUser().getTicket(), BusOnlineApp.user.getUid(), BusOnlineApp.user.getUid(), null);
		}

	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(EXTRA_GAME_JOIN_INFO)) {
				joinInfo = (GameJoinInfo) intent.getSerializableExtra(EXTRA_GAME_JOIN_INFO);
			}
			if (intent.hasExtra(EXTRA_IS_AUTO_SHOW)) {
				autoShow = intent.getBooleanExtra(EXTRA_IS_AUTO_SHOW, false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stores the current time under "checkin_time" each time the screen comes to the front.
		PrefUtils.putLong("checkin_time", System.currentTimeMillis());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog != null && progressDialog.isDialogShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops pending runnables, so the delayed rank-list jump and medal teardown do not run
			// after the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
		if (service != null) {
			service.unregisterCallback(this);
			service = null;
		}
	}

	private void initViews() {
		findViewById(R.id.imageViewClose).setOnClickListener(this);
		findViewById(R.id.textViewRule).setOnClickListener(this);
		dayCountText = (TextView) findViewById(R.id.textDayCount);
		dayGrid = (GridView) findViewById(R.id.gridViewDay);
		flowerImage = (ImageView) findViewById(R.id.imageViewFlower);
		checkinButton = (TextView) findViewById(R.id.textViewCheckin);
		checkinButton.setOnClickListener(this);
		// These draw from whatever joinInfo holds at this point; with null data the button is
		// hidden and the count text is left as is.
		refreshCheckinButton();
		refreshDayCount();
		// Must precede adapter creation because getView() sizes cells from cellWidth.
		layoutGrid();
		dayAdapter = new CheckInAdapter();
		dayGrid.setAdapter(dayAdapter);

		dayGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the grid from scrolling or reacting to taps; it is
				// display only.
				return true;
			}
		});

	}

	private void refreshCheckinButton() {
		if (joinInfo != null) {
			checkinButton.setVisibility(View.VISIBLE);
			// A value of 1 switches the button to the already-checked look; any other value shows
			// the active check-in button.
			if (joinInfo.getToday_checked() == 1) {
				// 已打过
				checkinButton.setBackgroundResource(R.drawable.checkined);
				checkinButton.setText(R.string.have_checkined);
			} else {
				checkinButton.setBackgroundResource(R.drawable.btn_clock_checkin);
				checkinButton.setText(R.string.checkin);
			}
		} else {
			checkinButton.setVisibility(View.INVISIBLE);
		}
	}

	private void layoutGrid() {
		// 整个格子的区域基于背景图的显示，此处须做屏幕适配。
		Drawable topBg = getResources().getDrawable(R.drawable.checkin_top_bg);
		// Scales the 16-unit gap by screen density over 480; with DENSITY 480 this gives 16 px.
		int topSpacing = 16 * BusOnlineApp.DENSITY / 480;
		int gridLeftPadding = getResources().getDimensionPixelSize(R.dimen.space_4x);
		int gridBottomPadding = getResources().getDimensionPixelSize(R.dimen.space_2x);
		int cellVerPadding = getResources().getDimensionPixelSize(R.dimen.space_2x);
		int cellSpacing = getResources().getDimensionPixelSize(R.dimen.space);
		int topMargin = 0, gridTopPadding = 0;
		if (topBg != null) {
			// Places the grid halfway down the top background. For an intrinsic height of 300 and
			// topSpacing 16, topMargin is 166, and the padding below uses the remaining 134 plus
			// cellVerPadding.
			topMargin = topSpacing + topBg.getIntrinsicHeight() / 2;// 取背景高度的一半当作格子距顶的高度
			gridTopPadding = (topBg.getIntrinsicHeight() - topMargin) + cellVerPadding;
		} else {
			// Without the drawable, 185 scaled by density stands in for the background height, and
			// half of it is used as before.
			topMargin = topSpacing + 185 * BusOnlineApp.DENSITY / 960;
			gridTopPadding = 185 * BusOnlineApp.DENSITY / 480 - topMargin + cellVerPadding;

		}

		// Five columns share the width left after side padding and ten spacings. For a width of
		// 1080, padding 40 and spacing 10, (1080 - 80 - 100) / 5 = 180.
		cellWidth = (BusOnlineApp.sWidth - (gridLeftPadding * 2) - 10 * cellSpacing) / 5;
		if (cellWidth <= 0) {
			cellWidth = 162 * BusOnlineApp.DENSITY / 480;
		}
		// Six rows of square cells, five row gaps, and the top and bottom padding make up the grid
		// height.
		int gridHeight = (cellWidth * 6) + 5 * cellSpacing + gridBottomPadding + gridTopPadding;

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, gridHeight);
		param.rightMargin = gridLeftPadding;
		param.leftMargin = gridLeftPadding;
		param.topMargin = topMargin;
		dayGrid.setLayoutParams(param);

		dayGrid.setVerticalSpacing(cellSpacing);
		dayGrid.setHorizontalSpacing(cellSpacing);
		dayGrid.setPadding(cellVerPadding, gridTopPadding, cellVerPadding, gridBottomPadding);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViewClose:
				finish();
				break;
			case R.id.textViewCheckin: // 考勤
				// Only acts when today is not yet checked. The gates then run in order: the modify
				// flag sends the user to registration, forbid_checkin shows a block message, an
				// early hour shows a too-early message, and only otherwise is a request attempted.
				if (joinInfo == null || joinInfo.getToday_checked() != 1) {
					if (joinInfo.getModify() == 1) {
						AppUtils.openClockRegister(this, joinInfo, true);
						finish();
					} else if (joinInfo.getForbid_checkin() == 1) {
						Toast.makeText(this, R.string.clock_checkin_black, Toast.LENGTH_SHORT).show();
					} else if (!DateUtil.isHourAtLeast(System.currentTimeMillis(), BusOnlineApp.getAppConfig().getGame_ontime_checkin_begin() / 3600)) {
						Toast.makeText(this, R.string.clock_checkin_too_early, Toast.LENGTH_SHORT).show();
					} else {
						doCheckin();
					}
				}

				break;
			case R.id.textViewRule:// 活动规则
				AppUtils.openGameReadme(this);
				break;
			default:
		}
	}

	private void doCheckin() {
		// When no NetworkMonitor instance exists, the connectivity check is skipped and the
		// request path continues.
		if (NetworkMonitor.getInstance() != null && !NetworkMonitor.getInstance().isConnected()) {
			// 无网络
			Toast.makeText(this, R.string.network_error2, Toast.LENGTH_SHORT).show();
		} else {

			double lat = BusOnlineApp.getCurrentLocation().getLatitude();
			double lng = BusOnlineApp.getCurrentLocation().getLongitude();

			// 无定位数据
			if ((lat == 0 || lng == 0)) {
				// 定位不成功，有2种可能：
				// 1.GPS/网络定位未开启 2.GPS/网络定位开启，但由于信号差或其它原因，未能定位成功。
				// 对于第1种情况，弹出对话框引导用户去设置页面手动开启GPS
				// 对于第2种情况，提示用户定位失败
				if (!AppUtils.isLocationEnabled(ClockCheckInActivity.this)) {
					// 没有打开GPS
					openLocationSettings();
				} else {
					// 定位失败
					Toast.makeText(this, R.string.location_fail, Toast.LENGTH_SHORT).show();
				}
			} else {// 有定位数据
				LatLng myLocation = new LatLng(lat, lng);
				if (joinInfo != null) {
					LatLng officeLocation = new LatLng(joinInfo.getLat(), joinInfo.getLng());
					if (officeLocation != null) {
						// The user must be within game range of the office coordinates from
						// joinInfo and logged in; any failure of either shows the too-far message.
						boolean isInRange = AppUtils.isWithinGameRange(myLocation, officeLocation);
						if (isInRange && AppUtils.checkLoginOrGoLogin(this)) {
							progressDialog = new LoadingDialog(this);
							progressDialog.setMessage(getString(R.string.checking));
							// Coordinates are sent as strings with longitude before latitude; the
							// reply arrives in callback() under request type 1083.
							checkinRequestId = service.requestCheckin(hashCode(), BusOnlineApp.getUser().getTicket(), String.valueOf(lng), String.valueOf(lat), null);
						} else {
							Toast.makeText(this, R.string.error_faraway_work_dis, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.no_sign_data, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void openLocationSettings() {
		final MessageDialog dialog = new MessageDialog(ClockCheckInActivity.this);
		dialog.setContent(R.string.no_open_gps).setSureText(R.string.go_to_setting).show();
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opens the system location settings screen with request code 0.
				startActivityForResult(intent, 0);
			}
		});
	}

	private void updateItem(int position, TextView text) {
		// Position is zero-based, and cells below keep count as checked. With keep 3, positions 0
		// to 2 show as done.
		if (joinInfo == null || position >= joinInfo.getKeep()) {
			// 没打上的格子
			switch (position) {
				// The same indexes held in the medal-day fields, 4, 8, 18, 26 and 29, show gift
				// images while unchecked and medal images once checked.
				case 4:
				case 8:
				case 18:
				case 26:
					text.setText("");
					text.setBackgroundResource(R.drawable.clock_gift1);
					break;
				case 29:
					text.setText("");
					text.setBackgroundResource(R.drawable.clock_gift2);
					break;
				default:
					text.setBackgroundResource(R.drawable.checkin_item_bg_normal);
					// Unchecked ordinary cells show their one-based day number, so position 0
					// reads 1.
					text.setText(String.valueOf(position + 1));
					break;
			}
		} else {// 已打上的格子
			switch (position) {
				case 4:
					text.setText("");
					text.setBackgroundResource(R.drawable.medium_medal1);
					break;
				case 8:
					text.setText("");
					text.setBackgroundResource(R.drawable.medium_medal2);
					break;
				case 18:
					text.setText("");
					text.setBackgroundResource(R.drawable.medium_medal3);
					break;
				case 26:
					text.setText("");
					text.setBackgroundResource(R.drawable.medium_medal4);
					break;
				case 29:
					text.setText("");
					text.setBackgroundResource(R.drawable.medium_medal5);
					break;
				default:
					text.setText("");
					// Only the newest checked cell, keep - 1, plays the frame animation, and only
					// right after a successful check-in.
					if (joinInfo.getKeep() - 1 == position && animating) {
						text.setBackgroundResource(R.drawable.clock_checkined_ani_bg);
						AnimationDrawable checkinedAni = (AnimationDrawable) text.getBackground();
						if (checkinedAni != null) {
							checkinedAni.start();
						}
						int duration = 0;
						// Sums every frame duration, so animating is cleared once, after the whole
						// animation has played.
						for (int i = 0; i < checkinedAni.getNumberOfFrames(); i++) {
							duration += checkinedAni.getDuration(i);
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								animating = false;
							}
						}, duration);
					} else {
						text.setBackgroundResource(R.drawable.clock_checkined6);
					}
					break;
			}
		}
	}

	@Override
	public void callback(Response response) {
		if (response == null) {
			return;
		}
		// For this error code, the dialog and the animation flag are cleared before any request-id
		// matching, so it applies to any pending request.
		if (response.errcode == -551) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			if (progressDialog != null && progressDialog.isDialogShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (animating) {
				animating = false;
			}
			return;
		}
		// Both the stored id and the request type must match, so replies to other requests are
		// ignored.
		if (response.messageid == refreshRequestId && response.requestType == 1082) {
			if (response.success && response.data != null) {
				joinInfo = (GameJoinInfo) response.data;
				if (joinInfo != null) {
					refreshAll();
				}
			}
		} else if (response.messageid == checkinRequestId && response.requestType == 1083) {
			// 考勤请求回调
			if (progressDialog != null && progressDialog.isDialogShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (response.success) {
				// 当成功打卡了才刷新我的打卡排名，所以这里要来个标记
				checkedIn = true;
				// Guards against a missing joinInfo by starting from a new instance before the
				// local increment.
				if (joinInfo == null) {
					joinInfo = new GameJoinInfo();
				}
				animating = true;
				// The board is advanced locally instead of refetched: keep grows by one and today
				// is marked checked, so refreshAll() draws the new cell.
				joinInfo.setKeep(joinInfo.getKeep() + 1);
				joinInfo.setToday_checked(1);
				refreshAll();
				// Leaves returnDelayMillis (3 s) for the animation to show, then opens the rank
				// list and closes this screen if a user is still logged in.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (BusOnlineApp.user != null) {
							AppUtils.openClockRankList(ClockCheckInActivity.this, BusOnlineApp.user.getUid(), System.currentTimeMillis(), true);
							finish();
						}
					}
				}, returnDelayMillis);
			} else {
				checkedIn = false;
				if (response != null && !response.success) {
					// Known error codes map to specific messages; any other failure shows a
					// generic network message.
					if (response.errcode == 3005) {
						Toast.makeText(this, R.string.today_has_checkined, Toast.LENGTH_SHORT).show();
					} else if (response.errcode == 3027) {
						Toast.makeText(this, R.string.error_faraway_work_dis, Toast.LENGTH_SHORT).show();
					} else if (response.errcode == 3029) {
						Toast.makeText(this, R.string.error_faraway_work_time, Toast.LENGTH_SHORT).show();
					} else if (response.errcode == 3007) {
						Toast.makeText(this, R.string.clock_checkin_black, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.hint_clock_praiselist_net_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	class CheckInAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 5列6行，共30个格子
			return 30;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				ViewHolder holder = new ViewHolder();
				view = LayoutInflater.from(ClockCheckInActivity.this).inflate(R.layout.clock_checkin_item, null);
				holder.numberView = (TextView) view.findViewById(R.id.textViewNumber);

				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// Each cell is forced to cellWidth square, and the text is 12/30 of the cell width in
			// pixels, e.g. 72 px for a 180 px cell.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellWidth);
			holder.numberView.setLayoutParams(params);
			holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * cellWidth / 30);

			updateItem(position, holder.numberView);

			return view;
		}

		class ViewHolder {
			TextView numberView;
		}
	}

	private void refreshGrid() {
		if (dayAdapter == null) {
			// Builds the adapter if it was never set; otherwise it just redraws the existing
			// cells.
			dayAdapter = new CheckInAdapter();
			dayGrid.setAdapter(dayAdapter);
		} else {
			dayAdapter.notifyDataSetChanged();
		}
	}

	private void refreshAll() {
		if (joinInfo != null) {
			refreshCheckinButton();// 刷新顶部的打卡按钮
			int lastIndex = joinInfo.getKeep() - 1;
			// When the new check-in lands on a medal index, the small cell animation is skipped by
			// clearing animating. For example, keep going from 4 to 5 gives lastIndex 4 and shows
			// big_medal1.
			if (animating && (lastIndex == 4 || lastIndex == 8 || lastIndex == 18 || lastIndex == 26 || lastIndex == 29)) {
				animating = false;
				showBigMedal(lastIndex);// 显示一个大的中奖提示
				// The grid redraw waits 1820 ms, so the medal cell changes only after the big
				// medal has pulsed and been hidden.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						flowerImage.clearAnimation();
						flowerImage.setVisibility(View.GONE);
						refreshGrid();
					}
				}, 1820L);
			} else {
				refreshGrid();// 刷新格子
			}
			refreshDayCount(); // 刷新文字
		}
	}

	private void showBigMedal(int position) {
		switch (position) {
			case 4:
				flowerImage.setVisibility(View.VISIBLE);
				flowerImage.setImageResource(R.drawable.big_medal1);
				break;
			case 8:
				flowerImage.setVisibility(View.VISIBLE);
				flowerImage.setImageResource(R.drawable.big_medal2);
				break;
			case 18:
				flowerImage.setVisibility(View.VISIBLE);
				flowerImage.setImageResource(R.drawable.big_medal3);
				break;
			case 26:
				flowerImage.setVisibility(View.VISIBLE);
				flowerImage.setImageResource(R.drawable.big_medal4);
				break;
			case 29:
				flowerImage.setVisibility(View.VISIBLE);
				flowerImage.setImageResource(R.drawable.big_medal5);
				break;
			default:
				// Non-medal positions just hide the image and return without starting any
				// animation.
				flowerImage.setVisibility(View.GONE);
				return;
		}
		startFlowerAnimation();
	}

	private void startFlowerAnimation() {
		AnimationSet set = new AnimationSet(true);
		// Scales between 0.5x and 1.4x around the image centre, reversing every 300 ms without
		// end; only clearAnimation() in refreshAll() stops it.
		ScaleAnimation scale = new ScaleAnimation(0.5f, 1.4f, 0.5f, 1.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		scale.setRepeatCount(-1);
		scale.setRepeatMode(ScaleAnimation.REVERSE);
		set.addAnimation(scale);
		set.setRepeatCount(-1);
		set.setRepeatMode(ScaleAnimation.REVERSE);
		flowerImage.startAnimation(set);
	}

	private void refreshDayCount() {
		if (joinInfo != null) {
			// Fills the format string with the current keep count.
			dayCountText.setText(String.format(getString(R.string.checkined_keep_day), joinInfo.getKeep()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed through finish() so its refresh and analytics logic also runs for
			// this key.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		if (checkedIn) {// 当成功打卡了才刷新我的打卡排名
			// Tells ClockMyPageActivity to reload; this also covers the delayed close after a
			// successful check-in.
			ClockMyPageActivity.shouldRefresh = true;
		} else {
			if (autoShow) {
				// Logs a close event only for a screen that was shown automatically and did not
				// check in successfully.
				MobclickAgent.onEvent(this, "v3_5_0_checkindialog_autoshow_close");
			}
		}
		super.finish();
	}

}
