/*
 * Shows one lottery's detail screen and lets the signed-in user pay for a draw from either the
 * money balance or beans, then shows the outcome. onCreate registers this activity with the shared
 * RequestService, reads the lottery id, builds the views and asks for the detail; onResume asks
 * for the balance. Every reply arrives in callback, which matches it by message id and request
 * type and hands it to bindDetail, handleGrabResult or refreshBalanceViews. The feeType field (0
 * for money, 4 for beans) drives the cost label, the pre-draw balance check and the grab request,
 * and is saved in preferences between visits. A horizontal winners strip scrolls itself endlessly
 * through ScrollHandler, while WinnerAdapter wraps positions around the list.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.AppConfig;
import com.quavivio.app.bus.bean.BalanceInfo;
import com.quavivio.app.bus.bean.LotteryDetail;
import com.quavivio.app.bus.bean.LotteryResult;
import com.quavivio.app.bus.bean.Prize;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Share;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.BitmapLoader;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.BitmapUtil2;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.widget.RoundImageView;
import com.quavivio.app.bus.widget.LotteryLoseDialog;
import com.quavivio.app.bus.widget.LotteryWinDialog;
import com.quavivio.app.bus.widget.MessageDialog;
import com.quavivio.app.pay.GoomePayRsp;
import com.quavivio.app.redpacket.util.WinnerInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LotteryActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {

	/**
	 * Intent key for a boolean extra; when it is true, leaving this screen opens MainActivity
	 * instead of only finishing.
	 */
	public static final String EXTRA_FROM = "from";

	private View contentView;
	private LinearLayout actionbarLayout;
	private View actionbarView;
	private ImageView leftButton;
	private TextView titleView;
	private ImageView lotteryPicView;
	private TextView prizeNameView;
	private TextView participateNumView;
	private TextView endTimeView;
	private TextView prizeNameTipView;
	private TextView participateNumTipView;
	private TextView endTimeTipView;
	private TextView grabButton;
	private TextView costView;
	private View prizeNameSpan;
	private View numSpan;
	private RequestService lotteryService;
	/**
	 * Set when a grab request is sent and cleared on every grab reply path (network error, failed
	 * reply, finished lottery, any grab status), so extra taps cannot send a second request in the
	 * meantime.
	 */
	private boolean grabInProgress = false;
	private AppConfig appConfig;
	private int lotteryId;
	/**
	 * These ids are returned by the service for each request and compared with Response.messageid
	 * in callback to tell replies apart.
	 */
	private int detailRequestId;
	private int grabRequestId;
	private View endTimeLayout;
	private BitmapLoader bitmapLoader;
	private LotteryDetail lotteryDetail;
	private RecyclerView winnersList;
	private TextView balanceView;
	private TextView balanceTitleView;
	private LinearLayout balanceLayout;
	private TextView beansView;
	private TextView beansTitleView;
	private LinearLayout beansLayout;
	private WinnerAdapter winnerAdapter;
	private ScrollHandler scrollHandler;
	private List<WinnerInfo> winners;
	private String jumpUrl;
	private int balanceRequestId;
	/**
	 * Starts as an empty object so the grab check in onClick and refreshBalanceViews can read it
	 * before the first balance reply arrives.
	 */
	private BalanceInfo balanceInfo = new BalanceInfo();
	private boolean fromMain = false;
	private LotteryWinDialog prizeDialog;
	private LotteryLoseDialog failDialog;
	/**
	 * 0 pays from the money balance and 4 pays with beans; any other value leaves both selectors
	 * as they were.
	 */
	private int feeType = 0;
	private Prize prize;
	/**
	 * Sentinel entry with uid -1 kept at the head of the winners list; the adapter draws it as a
	 * blank spacer and openWinnerProfile ignores it.
	 */
	private WinnerInfo placeholderWinner;

	/**
	 * Preferences key under which onStop saves feeType and initViews reads it back.
	 */
	private final String feeTypeKey = "lottery_fee_type";

	private static final int MESSAGE_SCROLL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// Order matters: the callback is registered before startLoading so the detail reply is not
		// missed, readIntent runs first because requestDetail sends lotteryId, and initViews must
		// come before startLoading, which touches balanceLayout.
		setContentView(R.layout.activity_lottery);
		lotteryService = RequestService.getInstance(this);
		lotteryService.registerCallback(this);

		readIntent();
		initViews();
		startLoading();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving here means the next visit preselects the payment method used last.
		PrefUtils.saveInt(feeTypeKey, feeType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a balance changed elsewhere, for example on the
		// recharge screen opened by openRecharge, is shown again.
		requestBalance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lotteryService != null) {
			lotteryService.unregisterCallback(this);
		}

		// Stops the self-rescheduling scroll loop; without this the handler would keep posting a
		// message every 12 ms.
		scrollHandler.removeCallbacksAndMessages(null);

		if (bitmapLoader != null) {
			bitmapLoader.release();
			bitmapLoader = null;
		}

		prizeDialog = null;
		failDialog = null;
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// When the extra is absent the id is -1, and that value is sent as is with the detail
			// and grab requests.
			lotteryId = intent.getIntExtra("lottery_id", -1);
			fromMain = intent.getBooleanExtra(EXTRA_FROM, false);
		}
	}

	private void initViews() {
		findContentById();
		appConfig = BusOnlineApp.getAppConfig();

		actionbarLayout = (LinearLayout) findViewById(R.id.ll_actionbar);
		// actionbar 顶部留出间距
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The top margin pushes the action bar below the status bar, which onCreate made
			// translucent so content draws under it.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int margin = getResources().getDimensionPixelSize(R.dimen.space_5x);
			lp.setMargins(0, margin, 0, 0);
			actionbarLayout.setLayoutParams(lp);
		}
		actionbarView = findViewById(R.id.actionbar);
		actionbarView.setBackgroundResource(R.color.transparent);

		leftButton = (ImageView) findViewById(R.id.actionbar_left);
		leftButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.actionbar_title);
		ImageView rightButton = (ImageView) findViewById(R.id.actionbar_right);
		rightButton.setImageResource(R.drawable.actionbar_share);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);

		ImageView right1Button = (ImageView) findViewById(R.id.actionbar_right1);
		right1Button.setVisibility(View.VISIBLE);
		right1Button.setOnClickListener(this);
		right1Button.setImageResource(R.drawable.redpacket_help);

		contentView = findViewById(R.id.main_content);
		lotteryPicView = (ImageView) findViewById(R.id.iv_lottery_pic);
		lotteryPicView.setOnClickListener(this);
		prizeNameView = (TextView) findViewById(R.id.text_lottery_prize_name);
		participateNumView = (TextView) findViewById(R.id.text_lottery_participate_num);
		endTimeLayout = findViewById(R.id.ll_endtime);
		endTimeView = (TextView) findViewById(R.id.text_lottery_endtime);

		prizeNameTipView = (TextView) findViewById(R.id.text_lottery_prize_name_tip);
		participateNumTipView = (TextView) findViewById(R.id.text_lottery_participate_num_tip);
		endTimeTipView = (TextView) findViewById(R.id.text_lottery_endtime_tip);

		grabButton = (TextView) findViewById(R.id.text_lottery_grab);
		grabButton.setOnClickListener(this);

		costView = (TextView) findViewById(R.id.text_lottery_cost);

		prizeNameSpan = findViewById(R.id.span_prize_name);
		numSpan = findViewById(R.id.span_num);

		// winners
		winnersList = (RecyclerView) findViewById(R.id.lottery_winner_list);
		// winners
		List<WinnerInfo> winners = new ArrayList<>();

		winnerAdapter = new WinnerAdapter(this, winners);
		winnerAdapter.setOnItemClickListener(new OnWinnerClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				openWinnerProfile(position);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		winnersList.setLayoutManager(layoutManager);
		winnersList.setAdapter(winnerAdapter);

		// The loop starts at once: each message scrolls the strip a little and posts the next one.
		scrollHandler = new ScrollHandler(winnersList);
		scrollHandler.sendEmptyMessage(MESSAGE_SCROLL);

		balanceLayout = (LinearLayout) findViewById(R.id.layoutBalance);
		balanceView = (TextView) findViewById(R.id.textViewMoneyBalance);
		balanceTitleView = (TextView) findViewById(R.id.textViewMoneyBalanceTitle);
		balanceTitleView.setOnClickListener(this);
		balanceView.setOnClickListener(this);
		balanceLayout.setVisibility(View.GONE);

		beansLayout = (LinearLayout) findViewById(R.id.layoutCoolBeans);
		beansView = (TextView) findViewById(R.id.textViewCoolBalance);
		beansTitleView = (TextView) findViewById(R.id.textViewCoolTitle);
		beansTitleView.setOnClickListener(this);
		beansView.setOnClickListener(this);
		beansLayout.setVisibility(View.GONE);

		if (appConfig.getShow_lottery_endtime() == 1) {
			endTimeLayout.setVisibility(View.VISIBLE);
		} else {
			endTimeLayout.setVisibility(View.GONE);
		}

		bitmapLoader = new BitmapLoader();
		// Only identity matters for this object: handleGrabResult checks the head of the list with
		// != rather than equals.
		placeholderWinner = new WinnerInfo();
		placeholderWinner.setUid(-1);

		// Restores the saved payment choice; bindDetail may still force it when the lottery
		// accepts only one pay type.
		feeType = PrefUtils.getInt(feeTypeKey, 0);
		if (feeType == 0) {
			balanceTitleView.setSelected(true);
			beansTitleView.setSelected(false);
		} else if (feeType == 4) {
			balanceTitleView.setSelected(false);
			beansTitleView.setSelected(true);
		}
	}

	private void startLoading() {
		// The balance row is shown before the detail loads; bindDetail later picks which rows stay
		// visible from the pay type.
		balanceLayout.setVisibility(View.VISIBLE);
		showContentLoading();
		requestDetail();
	}

	private void requestDetail() {
		if (lotteryService != null) {
			detailRequestId = lotteryService.requestLotteryDetail(hashCode(), lotteryId);
		}
	}

	private void requestGrab() {
		// A draw is sent only when no grab is in flight, neither result dialog is on screen and
		// the user is logged in; checkLoginOrGoLogin may send the user to log in instead.
		if (!grabInProgress && (prizeDialog == null || !prizeDialog.isShowing()) && (failDialog == null || !failDialog.isShowing()) && AppUtils.checkLoginOrGoLogin(this)) {
			if (lotteryService != null) {
				grabInProgress = true;
				showProgressDialog();
				String ticket = BusOnlineApp.getUser().getTicket();
				grabRequestId = lotteryService.requestGrabLottery(hashCode(), ticket, lotteryId, feeType);
			}
		}
	}

	private void requestBalance() {
		if (lotteryService != null) {
			// Sent on every resume, using whatever ticket the current user object holds.
			String ticket = BusOnlineApp.getUser().getTicket();
			balanceRequestId = lotteryService.requestBalance(hashCode(), ticket);
		}
	}

	@Override
	public void callback(Response response) {
		if (response != null) {
			if (response.errcode == -551) {
				if (response.requestType == 1117) {
					showContentError(R.drawable.net_error, getResources().getString(R.string.network_error));
				} else if (response.requestType == 1118) {
					grabInProgress = false;
					dismissProgressDialog();
					Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			} else if (response.messageid == detailRequestId && response.requestType == 1117) {
				if (response.success && response.data != null) {
					showContent();
					bindDetail((LotteryDetail) response.data);
				} else {
					showContentError(R.drawable.net_error, getResources().getString(R.string.network_error));
				}
			} else if (response.messageid == grabRequestId && response.requestType == 1118) {
				dismissProgressDialog();
				if (response.success && response.data != null) {
					LotteryResult result = (LotteryResult) response.data;
					handleGrabResult(result);
				} else {
					// A failed grab reply only releases the lock; no message is shown to the user.
					grabInProgress = false;
				}
			} else if (response.messageid == balanceRequestId && response.requestType == 1107 && response.success && response.data != null && response.data instanceof BalanceInfo) {
				balanceInfo = (BalanceInfo) response.data;
				refreshBalanceViews();
			}
		}
	}

	private void bindDetail(LotteryDetail detail) {
		if (detail != null) {
			lotteryDetail = detail;
			String bgColor = detail.getBg_color();
			// Colour strings whose length is neither 7 nor 9, the lengths of #RRGGBB and
			// #AARRGGBB, are replaced with white; for example "#FFF" becomes "#FFFFFF". A null
			// colour stays null and is skipped by the blank check below.
			if (bgColor != null && bgColor.length() != 7 && bgColor.length() != 9) {
				bgColor = "#FFFFFF";
			}
			if (!AppUtils.isBlankString(bgColor)) {
				contentView.setBackgroundColor(Color.parseColor(bgColor));
			}
			String fontColor = detail.getFont_color();
			if (fontColor != null && fontColor.length() != 7 && fontColor.length() != 9) {
				fontColor = "#FFFFFF";
			}
			if (!AppUtils.isBlankString(fontColor)) {
				int color = Color.parseColor(fontColor);
				prizeNameTipView.setTextColor(color);
				prizeNameView.setTextColor(color);
				participateNumTipView.setTextColor(color);
				participateNumView.setTextColor(color);
				endTimeTipView.setTextColor(color);
				endTimeView.setTextColor(color);
				costView.setTextColor(color);

				// Both separator spans take the font colour at alpha 0x80, which is 128 of 255,
				// about half opacity.
				prizeNameSpan.setBackgroundColor(Color.parseColor(fontColor));
				Drawable drawable = prizeNameSpan.getBackground();
				drawable.setAlpha(0x80);

				numSpan.setBackgroundColor(Color.parseColor(fontColor));
				drawable = numSpan.getBackground();
				drawable.setAlpha(0x80);
			}

			// The share image is loaded only while the loader holds no bitmap, so a later detail
			// bind does not load it again.
			if (bitmapLoader != null && bitmapLoader.getBitmap() == null && detail.getShare() != null) {
				bitmapLoader.loadShareImage(this, detail.getShare());
			}

			titleView.setText(detail.getTitle());

			int width = BusOnlineApp.sWidth;
			// The picture height is two thirds of the screen width: a 1080 px wide screen gives a
			// 720 px tall picture.
			double aspectRatio = 0.6666666666666666;
			int height = (int) (width * aspectRatio);
			ViewGroup.LayoutParams lp = lotteryPicView.getLayoutParams();
			lp.height = height;
			lotteryPicView.setLayoutParams(lp);

			Glide.with(this).load(detail.getPic()).asBitmap().placeholder(R.drawable.image_default).error(R.drawable.image_default_error).override(width, height).fitCenter().into(lotteryPicView);
			prizeNameView.setText(detail.getPrize_name());
			participateNumView.setText(detail.getNum() + "");
			// The end time arrives in seconds and is multiplied by 1000 to get the milliseconds
			// the formatter takes.
			endTimeView.setText(DateUtil.formatMillisGmt8(detail.getEndtime() * 1000L, "yyyy.MM.dd HH:mm"));
			// Uses the restored feeType; the pay-type switch below may call updateFeeType again
			// and replace this text.
			updateCostText(feeType);

			jumpUrl = detail.getJumpurl();

			winners = detail.getWinners();
			// A non-null but empty list hides the strip, yet still gets the placeholder below; the
			// list from the detail is changed in place.
			if (winners == null || winners.size() <= 0) {
				winnersList.setVisibility(View.GONE);
			}

			if (winners != null && winnerAdapter != null) {
				// Putting the spacer first makes the strip open on blank space before the first
				// real winner scrolls in.
				winners.add(0, placeholderWinner);
				winnerAdapter.setWinners(winners);
			}

			// Pay type 1 allows only money and forces feeType 0, type 2 allows only beans and
			// forces 4; type 3 and any other value show both rows and keep the restored choice.
			int payType = detail.getPay_type();
			if (payType == 1) {
				balanceLayout.setVisibility(View.VISIBLE);
				beansLayout.setVisibility(View.GONE);
				feeType = 0;
				updateFeeType(feeType);
			} else if (payType == 2) {
				balanceLayout.setVisibility(View.GONE);
				beansLayout.setVisibility(View.VISIBLE);
				feeType = 4;
				updateFeeType(feeType);
			} else if (payType == 3) {
				balanceLayout.setVisibility(View.VISIBLE);
				beansLayout.setVisibility(View.VISIBLE);
			} else {
				balanceLayout.setVisibility(View.VISIBLE);
				beansLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void handleGrabResult(LotteryResult result) {
		// The payment reply reports what is left of the currency just spent, so it is written into
		// the field matching feeType before the views are redrawn.
		GoomePayRsp goome_rsp = result.getGoome_rsp();
		if (goome_rsp != null) {
			if (feeType == 4) {
				balanceInfo.setBeans(goome_rsp.getMoney_left());
			} else if (feeType == 0) {
				balanceInfo.setBalance(goome_rsp.getMoney_left());
			}
			refreshBalanceViews();
		}
		int num = result.getNum();
		// The participant count is updated only when the reply carries a positive number; zero
		// keeps the count from the detail.
		if (num > 0) {
			participateNumView.setText(String.valueOf(num));
		}
		final int status = result.getStatus();
		// Status 0 means the lottery is over, and grab_status is not read. Otherwise grab_status 0
		// shows the lose dialog, 1 the win dialog, 2 the limit toast and 3 the
		// insufficient-balance prompt; other values show nothing.
		if (status == 0) {
			Toast.makeText(this, getString(R.string.lottery_finished), Toast.LENGTH_SHORT).show();
			grabInProgress = false;
		} else {
			int grabStatus = result.getGrab_status();
			switch (grabStatus) {
				case 0:
					showFailDialog();
					break;
				case 1:
					prize = result.getPrize();
					showPrizeDialog();
					break;
				case 2:
					Toast.makeText(this, getString(R.string.lottery_up_to_limit), Toast.LENGTH_SHORT).show();
					break;
				case 3:
					showInsufficientBalance();
					break;
			}
			List<WinnerInfo> winners = result.getWinners();
			if (winners != null && winnerAdapter != null && winners.size() > 0) {
				if (winnersList.getVisibility() != View.VISIBLE) {
					winnersList.setVisibility(View.VISIBLE);
				}
				if (this.winners == null) {
					this.winners = new ArrayList<>();
				}
				// The spacer is added only when the list is empty or does not already start with
				// it, so repeated draws do not stack spacers; new winners are appended after the
				// existing ones.
				if (this.winners.isEmpty() || this.winners.get(0) != placeholderWinner) {
					this.winners.add(0, placeholderWinner);
				}
				this.winners.addAll(winners);
				winnerAdapter.setWinners(this.winners);
			}
			grabInProgress = false;
		}
	}

	private void showFailDialog() {
		// The dialog is kept in a field so requestGrab can refuse another draw while it is on
		// screen; it is pinned to the top centre with no offset.
		failDialog = new LotteryLoseDialog(this);
		Window window = failDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.x = 0;
			params.y = 0;
			window.setAttributes(params);
		}
		failDialog.playAnimation();
	}

	private void showPrizeDialog() {
		// Built the same way as the lose dialog, and additionally given the prize from the last
		// winning reply when one is set.
		prizeDialog = new LotteryWinDialog(this);
		Window window = prizeDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.x = 0;
			params.y = 0;
			window.setAttributes(params);
		}
		if (prize != null) {
			prizeDialog.bindPrize(prize);
		}
		prizeDialog.playAnimation();
	}

	private void refreshBalanceViews() {
		// The money balance is formatted by formatCentsLong with 2 decimal places, while beans are
		// shown as a plain count.
		String balanceText = AppUtils.formatCentsLong(balanceInfo.getBalance(), 2);
		balanceView.setText(balanceText);
		beansView.setText(String.valueOf(balanceInfo.getBeans()));
	}

	private void showRechargeDialog() {
		// Only the confirm button has a listener here: it opens the recharge screen and closes the
		// dialog.
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setContent(R.string.lottery_balance_not_enough);
		dialog.setSureText(getString(R.string.lottery_recharge));
		dialog.setCancelText(getString(R.string.lottery_recharge_later));
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openRecharge();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_left:
				goBack();
				break;
			case R.id.actionbar_right:
				share();
				break;
			case R.id.actionbar_right1: {
				// The help button opens the community link from the app config.
				AppUtils.openAdver(LotteryActivity.this, BusOnlineApp.getAppConfig().getCommunity_url_lottery(), "from_lottery_detail");
			}
			break;
			case R.id.textViewMoneyBalanceTitle:
			case R.id.textViewMoneyBalance:
				feeType = 0;
				updateFeeType(feeType);
				break;
			case R.id.textViewCoolTitle:
			case R.id.textViewCoolBalance:
				feeType = 4;
				updateFeeType(feeType);
				break;
			case R.id.iv_lottery_pic:
				openLotteryUrl();
				break;
			case R.id.text_lottery_grab:
				if (AppUtils.checkLoginOrGoLogin(this) && balanceInfo != null && lotteryDetail != null) {
					// Beans cost ten times the money cost: a cost of 50 needs 500 beans when
					// paying with beans, or a money balance of at least 50. This check runs before
					// the request, and the reply can still report grab status 3.
					if ((feeType == 4 && balanceInfo.getBeans() < lotteryDetail.getCost() * 10L) || (feeType == 0 && balanceInfo.getBalance() < lotteryDetail.getCost())) {
						showInsufficientBalance();
					} else {
						requestGrab();
					}
				}
				break;
		}
	}

	/**
	 * The parameter shadows the field; every caller sets the field first and passes the same
	 * value.
	 */
	private void updateFeeType(int feeType) {
		if (feeType == 0) {
			balanceTitleView.setSelected(true);
			beansTitleView.setSelected(false);
		} else if (feeType == 4) {
			balanceTitleView.setSelected(false);
			beansTitleView.setSelected(true);
		}
		updateCostText(feeType);
	}

	private void updateCostText(int feeType) {
		if (lotteryDetail != null) {
			if (feeType == 0) {
				costView.setText(String.format(getString(R.string.lottery_cost), AppUtils.formatCentsLong(lotteryDetail.getCost(), 2)));
			} else if (feeType == 4) {
				// Bean prices below 10000 are shown as a whole number; larger ones are divided by
				// 10000 and trailing zeros and a bare dot are stripped. Cost 1500 gives 15000
				// beans, "1.5"; cost 2000 gives 20000, "2.0", then "2.", then "2". The
				// contains(".") test keeps a value such as "10" from losing its zero.
				long beans = lotteryDetail.getCost() * 10L;
				if (beans < 10000) {
					costView.setText(String.format(getString(R.string.lottery_cost_beans), beans));
				} else {
					String beansStr = String.valueOf(beans / 10000.0f);
					while ((beansStr.contains(".") && beansStr.endsWith("0")) || beansStr.endsWith(".")) {
						beansStr = beansStr.substring(0, beansStr.length() - 1);
					}
					costView.setText(String.format(getString(R.string.lottery_cost_beans_wan), beansStr));
				}
			}
		}
	}

	private void showInsufficientBalance() {
		// 需要 弹出 充值 弹框
		if (feeType == 0 && appConfig.getShow_recharge_in_lottery() == 1) {
			showRechargeDialog();
		} else if (feeType == 0) {
			Toast.makeText(this, getString(R.string.lottery_balance_not_enough), Toast.LENGTH_SHORT).show();
		} else if(feeType == 4) {
			Toast.makeText(this, getString(R.string.lottery_beans_not_enough), Toast.LENGTH_SHORT).show();
		}
	}

	private void share() {
		// Shares only when the detail has share data, using the preloaded bitmap or a default one;
		// in every other case the share-failed toast is shown.
		if (lotteryDetail != null) {
			Share share = lotteryDetail.getShare();
			if (share != null) {
				Bitmap bitmap = bitmapLoader.getBitmap();
				if (bitmap == null) {
					// 加载默认的 bitmap
					bitmap = BitmapUtil2.loadDefaultBitmap(this);
				}
				ShareHelper.shareActivity(this, share, bitmap);
				return;
			}
		}

		Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
	}

	private void goBack() {
		// When opened with the from extra, the main screen is started before this one finishes.
		if (fromMain) {
			Intent intent = new Intent(LotteryActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	private void openLotteryUrl() {
		if (!AppUtils.isBlankString(jumpUrl)) {
			AppUtils.openAdver(LotteryActivity.this, jumpUrl, "from_lottery_detail");
		}
	}

	private void openRecharge() {
		if (AppUtils.checkLoginOrGoLogin(this)) {
			Intent intent = new Intent(LotteryActivity.this, RechargeBalanceActivity.class);
			intent.putExtra("total_balance", balanceInfo.getBalance());
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs goBack and is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openWinnerProfile(int position) {
		if (winners != null) {
			// The position is the list index stored as the item tag; the spacer entry (uid -1)
			// opens nothing, the current user's own entry opens their page, and anyone else's
			// opens a personal page.
			WinnerInfo winnerInfo = winners.get(position);
			if (winnerInfo.getUid() != -1) {
				User user = new User();
				user.setUid(String.valueOf(winnerInfo.getUid()));
				if (AppUtils.isCurrentUser(user)) {
					AppUtils.openMyPage(this);
				} else {
					AppUtils.openPersonalPage(this, user);
				}
			}
		}
	}

	/**
	 * Holds the list only through a WeakReference; once the view is gone no new message is posted
	 * and the loop ends.
	 */
	static class ScrollHandler extends Handler {

		private final WeakReference<RecyclerView> recyclerRef;
		
		ScrollHandler(RecyclerView recyclerView) {
			recyclerRef = new WeakReference<>(recyclerView);
		}

		@Override
		public void handleMessage(Message msg) {
			RecyclerView recycler = recyclerRef.get();
			if (recycler != null) {
				switch (msg.what) {
					case MESSAGE_SCROLL:
						// With the horizontal layout manager only the x step moves the strip: 2 px
						// every 12 ms, roughly 167 px per second.
						recycler.scrollBy(2, 2);
						this.sendEmptyMessageDelayed(MESSAGE_SCROLL, 12);
						break;
				}
				super.handleMessage(msg);
			}
		}
	}

	public interface OnWinnerClickListener {
		void onItemClick(View view, int position);
	}
	
	/**
	 * Makes the strip endless: it reports Integer.MAX_VALUE items and binds each position to
	 * winners.get(position % size). With three winners, position 7 shows index 1.
	 */
	private class WinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

		private Context context;
		private List<WinnerInfo> winners;
		private OnWinnerClickListener itemClickListener = null;

		WinnerAdapter(Context context, List<WinnerInfo> winners) {
			this.context = context;
			this.winners = winners;
		}

		public void setWinners(List<WinnerInfo> winners) {
			this.winners = winners;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_lottery_winner, parent, false);
			WinnerViewHolder viewHolder = new WinnerViewHolder(view);
			view.setOnClickListener(this);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// With a null or empty list nothing is bound, so a reused row keeps whatever it showed
			// before.
			if (winners != null && winners.size() > 0) {
				WinnerInfo winnerInfo = null;
				if (winners != null) {
					winnerInfo = winners.get(position % winners.size());
				}
				if (winnerInfo != null) {
					if (holder instanceof WinnerViewHolder) {
						Context appContext = context.getApplicationContext();
						if (winnerInfo.getUid() == -1) {
							((WinnerViewHolder) holder).transSpanView.setVisibility(View.VISIBLE);
							((WinnerViewHolder) holder).winnerInfoLayout.setVisibility(View.GONE);
							// The spacer spans the screen width minus space_10x, so the strip
							// opens mostly blank.
							int width = BusOnlineApp.sWidth - LotteryActivity.this.getResources().getDimensionPixelOffset(R.dimen.space_10x);
							((WinnerViewHolder) holder).transSpanView.setWidth(width);
						} else {
							((WinnerViewHolder) holder).transSpanView.setVisibility(View.GONE);
							((WinnerViewHolder) holder).winnerInfoLayout.setVisibility(View.VISIBLE);
							int size = appContext.getResources().getDimensionPixelSize(R.dimen.head_portrait);
							Glide.with(LotteryActivity.this).load(winnerInfo.getImg()).asBitmap().placeholder(R.drawable.login_icon).error(R.drawable.login_icon).override(size, size).fitCenter().into(((WinnerViewHolder) holder).avatarView);
							((WinnerViewHolder) holder).nameView.setText(winnerInfo.getName());
							((WinnerViewHolder) holder).prizeView.setText(winnerInfo.getPrize_desc());
						}
						// The wrapped index is stored on the row view so onClick can report a real
						// list index rather than the endless position.
						holder.itemView.setTag(position % winners.size());
					}
				}
			}
		}

		class WinnerViewHolder extends RecyclerView.ViewHolder {

			LinearLayout winnerInfoLayout;
			TextView transSpanView;
			RoundImageView avatarView;
			TextView nameView;
			TextView prizeView;

			public WinnerViewHolder(View itemView) {
				super(itemView);
				winnerInfoLayout = (LinearLayout) itemView.findViewById(R.id.winner_info);
				transSpanView = (TextView) itemView.findViewById(R.id.trans_span_view);
				avatarView = (RoundImageView) itemView.findViewById(R.id.user_img);
				nameView = (TextView) itemView.findViewById(R.id.user_name);
				prizeView = (TextView) itemView.findViewById(R.id.user_prize);
			}

		}

		public void setOnItemClickListener(OnWinnerClickListener clickListener) {
			this.itemClickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				// The tag was set in onBindViewHolder, so the Integer cast reads the wrapped list
				// index.
				int position = (Integer) v.getTag();
				itemClickListener.onItemClick(v, position);
			}
		}
	}
}
