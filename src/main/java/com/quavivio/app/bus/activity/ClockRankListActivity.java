/*
 * Shows a clock-in ranking for one date, with a header row, an optional highlighted user (the
 * target) and a paged list of other users, and lets the viewer praise rows and share the ranking.
 * Rank pages are requested from the shared RequestService, and the answer comes back through
 * callback(). handleRankInfos then merges it into rankList and target, and RankAdapter renders
 * those fields. refreshType and readPointer decide whether a response replaces or extends the
 * list. praisePosition and isTargetPraising let one optimistic praise be in flight at a time, and
 * callback() rolls it back on failure. The page also closes itself when the two-devices broadcast
 * arrives.
 */
package com.quavivio.app.bus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.RankInfo;
import com.quavivio.app.bus.bean.RankInfos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Share;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.BitmapLoader;
import com.quavivio.app.bus.util.BitmapUtils;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

public class ClockRankListActivity extends ExActivity implements OnClickListener, RequestService.ResponseCallback {

    /**
     * Intent extras read in onCreate: a date in milliseconds, the isMine flag and the uid passed
     * as targetUid to every rank request.
     */
    public static final String EXTRA_ASK_RANK_DATE = "ask_rank_date";
    public static final String EXTRA_RANK_MINE = "rank_mine";
    public static final String EXTRA_RANK_UID = "rank_uid";

    private PullToRefreshListView listView = null;
    private RankAdapter adapter = null;
    private RequestService rankService = null;
    /**
     * 0 replaces the list (first load or pull down) and 1 appends a further page; handleRankInfos
     * branches on it, so it must be set before requestRank is called.
     */
    private int refreshType = 0;
    /**
     * Offset sent with the next page request. requestRank sets it to the requested start, and
     * handleRankInfos then replaces it with the server's read position. A response whose position
     * equals the current value means no further page exists.
     */
    private int readPointer = 0;
    /**
     * Ids returned for the latest rank and praise requests; callback() matches response.messageid
     * against them, so rank responses with any other id are not merged.
     */
    private int rankRequestId = -1;
    private int praiseRequestId = -1;
    private final int PAGE_SIZE = 15;
    private ArrayList<RankInfo> rankList = new ArrayList<RankInfo>();

    private String targetUid = "";
    private long rankDate = 0L;
    /**
     * Highlighted user shown in row 1 and used for the header percentage and for sharing; a
     * response without a target leaves the previous one in place.
     */
    private com.quavivio.app.bus.bean.Target target = null;
    private boolean isMine = true;
    private String dateString = null;
    /**
     * Praise guard: a pending target praise sets isTargetPraising, and a pending rank-row praise
     * sets praisePosition to its rankList index. Both click handlers refuse while either is set,
     * and the praise response resets both.
     */
    private boolean isTargetPraising = false;
    private int praisePosition = -1;
    /**
     * Share data from the latest rank response; shareImageHelper loads its image once and share()
     * falls back to a bundled drawable until then.
     */
    private Share share = null;
    private BitmapLoader shareImageHelper = null;
    
    protected EmptyListFooter emptyStateHelper;

    /**
     * Registered in onStart and unregistered in onStop, so the page closes on this action only
     * while it is visible.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(RequestService.TWO_DEVICES_CONFIRM_ACTION)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before refresh because refresh does nothing while listView is null and
        // requestRank uses the list. The callback is registered first so that the first response
        // reaches callback().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_list_page);
        
        if (getIntent() != null) {
            if(getIntent().hasExtra(EXTRA_ASK_RANK_DATE)) {
                rankDate = getIntent().getLongExtra(EXTRA_ASK_RANK_DATE, 0);
            }
            if(getIntent().hasExtra(EXTRA_RANK_MINE)) {
                isMine = getIntent().getBooleanExtra(EXTRA_RANK_MINE, true);
            }
            if(getIntent().hasExtra(EXTRA_RANK_UID)) {
                targetUid = getIntent().getStringExtra(EXTRA_RANK_UID);
            }
        }
        // A missing or zero date extra falls back to the current time, so the page shows today's
        // ranking.
        if(rankDate <= 0)
            rankDate = System.currentTimeMillis();
        initViews();
        shareImageHelper = new BitmapLoader();
        rankService = RequestService.getInstance(this);
        rankService.registerCallback((RequestService.ResponseCallback) this);
        refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter(RequestService.TWO_DEVICES_CONFIRM_ACTION);
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the progress dialog that refresh() may still be showing when the page stops.
        dismissProgressDialog();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling rankService makes any later requestRank only end the pull-to-refresh animation
        // instead of sending a request.
        if (rankService != null) {
            rankService.unregisterCallback(this);
            rankService = null;
        }
        if (shareImageHelper != null) {
            shareImageHelper.release();
            shareImageHelper = null;
        }
        UMShareAPI.get(this).release();
    }

    private void initViews() {
        RelativeLayout title = (RelativeLayout) findViewById(R.id.clockPageActionBar);
        title.setBackgroundResource(R.color.clock_titlebar_bg2);
        View left = findViewById(R.id.actionbar_left);
        left.setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.actionbar_title);
        titleTextView.setText(R.string.clock_rank_list);
        // The share button is only made visible on the isMine page, so only that page can reach
        // share().
        if (isMine) {
            ImageView shareImage = (ImageView) findViewById(R.id.actionbar_right);
            shareImage.setVisibility(View.VISIBLE);
            shareImage.setImageResource(R.drawable.actionbar_share);
            shareImage.setOnClickListener(this);
        }

        listView = (PullToRefreshListView) findViewById(R.id.clockListView);
        // Only pull-up is enabled, so the list starts out loading further pages and does not pull
        // down to reload.
        listView.setMode(Mode.PULL_FROM_END);
        adapter = new RankAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        emptyStateHelper = new EmptyListFooter(this, listView.getRefreshableView());
        
    }

    private void requestRank(int start) {
        // Without a service the pull animation is still stopped, so the list does not stay in the
        // refreshing state.
        if (rankService == null) {
            listView.onRefreshComplete();
        } else {
            // A logged-out user closes the page, because the request needs the user's ticket.
            if (!AppUtils.checkLogin()) {
                finish();
                return;
            }
            // Storing the start here is what lets handleRankInfos compare the returned position
            // with it; a pull-up passes readPointer back in, so the value stays the same.
            readPointer = start;
            rankRequestId = rankService.requestClockRank(hashCode(), BusOnlineApp.user.getTicket(), targetUid,
                    getDateString(), readPointer, PAGE_SIZE);
        }
    }
    
    private String getDateString() {
        // dateString is used when it is not blank; otherwise rankDate is formatted as yyyy-MM-dd
        // in GMT+8. The result is the date of every request, the header and the share link.
        return AppUtils.isBlankOrNullString(dateString) ? DateUtil
                .formatMillisGmt8Pattern(rankDate, "yyyy-MM-dd") : dateString
                ;
    }
    
    /**
     * Retry only reloads while the empty or no-network hint is visible, so a stray tap on the hint
     * area does nothing once the list has content.
     */
    private OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emptyStateHelper != null && emptyStateHelper.isShowing()) {
                refresh();
            } 
        } 
    };
    
    private void updateEmptyView() {
        try {
            // The hint is shown only when there is neither a target nor any row; otherwise pull-up
            // is re-enabled unless the no-more footer is attached.
            if (target == null && rankList.size() <= 0) {
                emptyStateHelper.showEmptyWithListener(R.drawable.hint_noconetent, R.string.hint_no_content, retryClickListener, new int[0]);
            } else {
                emptyStateHelper.hide();
                if (footerView == null) {
                    listView.setMode(Mode.PULL_FROM_END);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(":" + e.getMessage());
        }
    }
    /**
     * The no-more footer is created lazily, attached when a page returns an unchanged read
     * position, and detached on a full reload.
     */
    private View footerView;
    private View getFooterView() {
        if (footerView == null) {
            footerView = EmptyListFooter.createNoMoreFooter(this);
        }
        return footerView;
    }
    private void removeFooterView4() {
        // The reference is cleared after removal so getFooterView builds a fresh footer next time
        // and updateEmptyView sees no footer.
        if (footerView != null) {
            listView.getRefreshableView().removeFooterView(footerView);
            footerView = null;
        }
    }

    /**
     * Header-row views, stored as a tag keyed by the header layout id so they are never confused
     * with rank-row holders on a recycled view.
     */
    class TopViewHolder {
        private TextView dateView;
        private TextView haveBeatView;
        private TextView percentView;
        private TextView percentNumberView;
        private TextView peopleView;
    }

    class RankViewHolder {
        private LinearLayout rankGridLayout;
        private RelativeLayout userIconLayout;
        private RoundImageView userIconView;
        private ImageView userIconCircleView;
        private TextView rewardView;
        private TextView nameView;
        private TextView rankOrDistanceView;
        private TextView statusView;
        private TextView timeView;
        private TextView keepDayView;
        private TextView praiseCountView;
    }

    /**
     * Row 0 is the header, row 1 is the target when present, and rankList fills the rest. One
     * SpannableStringBuilder is shared by all rows and cleared before each use.
     */
    class RankAdapter extends BaseAdapter {

        LinearLayout.LayoutParams layoutParams;
        private SpannableStringBuilder spanBuilder = null;
        private String scoreText = null;

        public RankAdapter() {
            spanBuilder = new SpannableStringBuilder();
        }

        // row 0 is the date header; row 1 is the target user when one is present
        @Override
        public int getCount() {
            // rankList is initialised at construction, so in practice the count is rows plus one,
            // or plus two with a target. For example, 15 rows with no target give 16, and 15 rows
            // with a target give 17.
            return rankList == null || target == null ? (rankList == null ? (target == null ? 1 : 2) : rankList.size() + 1) : rankList.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Positions map to rankList by subtracting two; any position outside rankList gives
            // null.
            int realPosition = position - 2;
            return realPosition < 0 || realPosition >= rankList.size() ? null : rankList.get(realPosition);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every position other than 0 goes through getRankView, which handles both the target
            // row and the offset into rankList.
            return position == 0 ? getTopView(convertView) : getRankView(position, convertView);
        }

        private View getTopView(View convertView) {
            TopViewHolder holder = null;
            View view = null;
            // The adapter declares one view type, so a recycled view may carry the other layout.
            // In that case the header tag is missing and a fresh header is inflated.
            if (convertView != null && convertView.getTag(R.layout.clock_rank_list_top_item) != null) {
                holder = (TopViewHolder) convertView.getTag(R.layout.clock_rank_list_top_item);
                view = convertView;
            } else {
                holder = new TopViewHolder();
                view = LayoutInflater.from(ClockRankListActivity.this).inflate(R.layout.clock_rank_list_top_item, null);
                holder.dateView = (TextView) view.findViewById(R.id.textViewDate);
                holder.haveBeatView = (TextView) view.findViewById(R.id.textViewHaveBeat);
                holder.percentView = (TextView) view.findViewById(R.id.textViewPercent);
                holder.percentNumberView = (TextView) view.findViewById(R.id.textViewPercentNumber);
                holder.peopleView = (TextView) view.findViewById(R.id.textViewPeople);
                view.setTag(R.layout.clock_rank_list_top_item, holder);
            }

            holder.dateView.setText(getDateString());

            if (target != null) {
                holder.percentView.setVisibility(View.VISIBLE);
                holder.percentNumberView.setVisibility(View.VISIBLE);
                holder.peopleView.setVisibility(View.VISIBLE);
                holder.haveBeatView.setVisibility(View.VISIBLE);
                String number = target.getPercentage();
                // A blank percentage hides the whole "beat X% of people" line instead of showing
                // an empty number.
                if (AppUtils.isBlankOrNullString(number)) {
                    holder.percentView.setVisibility(View.INVISIBLE);
                    holder.percentNumberView.setVisibility(View.INVISIBLE);
                    holder.peopleView.setVisibility(View.INVISIBLE);
                    holder.haveBeatView.setVisibility(View.INVISIBLE);
                } else {
                    // strip trailing zeros and a trailing decimal point
                    if (number.contains(".") && number.endsWith("0")) {
                        int len = number.length();
                        while (len > 0 && ((number.endsWith("0") && number.contains(".")) || number.endsWith("."))) {
                            number = number.substring(0, number.length() - 1);
                            len--;
                        }
                    }
                    holder.percentNumberView.setText(number);
                }
            } else {
                holder.percentView.setVisibility(View.INVISIBLE);
                holder.percentNumberView.setVisibility(View.INVISIBLE);
                holder.peopleView.setVisibility(View.INVISIBLE);
                holder.haveBeatView.setVisibility(View.INVISIBLE);
            }

            return view;
        }

		private View getRankView(int position, View convertView) {
			RankViewHolder holder = null;
			View view = null;
			// Same tag check as the header: a recycled header view lacks this key, so a rank row
			// is inflated instead.
			if (convertView != null && convertView.getTag(R.layout.clock_rank_list_item) != null) {
				holder = (RankViewHolder) convertView.getTag(R.layout.clock_rank_list_item);
				view = convertView;
			} else {
				holder = new RankViewHolder();
				view = LayoutInflater.from(ClockRankListActivity.this).inflate(R.layout.clock_rank_list_item, null);
				holder.rankGridLayout = (LinearLayout) view.findViewById(R.id.rankGridLayout);
				holder.userIconLayout = (RelativeLayout) view.findViewById(R.id.userIconLayout);
				holder.userIconView = (RoundImageView) view.findViewById(R.id.userIconView);
				holder.userIconCircleView = (ImageView) view.findViewById(R.id.userIconViewCircle);
				holder.rewardView = (TextView) view.findViewById(R.id.textViewReward);
				holder.nameView = (TextView) view.findViewById(R.id.textViewName);
				holder.rankOrDistanceView = (TextView) view.findViewById(R.id.textViewRankOrDistance);
				holder.statusView = (TextView) view.findViewById(R.id.textViewStatus);
				holder.timeView = (TextView) view.findViewById(R.id.textViewTime);
				holder.keepDayView = (TextView) view.findViewById(R.id.textViewKeepDay);
				holder.praiseCountView = (TextView) view.findViewById(R.id.textViewPraiseCount);
				view.setTag(R.layout.clock_rank_list_item, holder);
			}

			if (target != null) {
				// With a target, position 1 renders the target and returns early; its grid layout
				// is visible only on this row.
				if (position == 1) {
					holder.rankGridLayout.setVisibility(View.VISIBLE);
					holder.rewardView.setBackgroundColor(0);
					holder.rewardView.setText("");
					holder.rankOrDistanceView.getPaint().setFakeBoldText(true);
					Glide.with(ClockRankListActivity.this).load(target.getImg()).asBitmap()
							.placeholder(R.drawable.login_icon_large).error(R.drawable.login_icon_large).into(holder.userIconView);
					holder.nameView.setText(target.getName());
					holder.statusView.setText(String.format(getString(R.string.work_time),
							DateUtil.formatClock(target.getTimepoint())));
					holder.userIconCircleView.setImageResource(R.drawable.clock_white_circle);
					// A rank of 0 or below is shown as not checked in, with no rank, no keep days
					// and a hidden praise count.
					if (target.getRank() <= 0) {
						holder.rankOrDistanceView.setVisibility(View.GONE);
						AppUtils.setTextWithResDrawable(ClockRankListActivity.this, holder.timeView, R.drawable.icon_lost, R.string.not_checkined, 0);
						holder.keepDayView.setText("");
						AppUtils.setTextDrawableString(ClockRankListActivity.this, holder.praiseCountView, 0, "", View.INVISIBLE);
					} else {
						holder.rankOrDistanceView.setVisibility(View.VISIBLE);
						holder.rankOrDistanceView.setText(String.format(
								getString(R.string.sort_at),
								AppUtils.formatCountWan(target.getRank())));
						if (target.getScore() < 0) {
							AppUtils.setTextWithResDrawable(ClockRankListActivity.this, holder.timeView, R.drawable.icon_late, R.string.lated, 0);
						} else {
							AppUtils.setTextDrawable(ClockRankListActivity.this, holder.timeView, 0, View.INVISIBLE);

							// For non-negative scores, text longer than four characters is
							// enlarged from index 2 to length-2. For example, a 7-character text
							// enlarges indices 2 to 4 and keeps two smaller characters at each
							// end.
							scoreText = DateUtil.formatAdvanceMinutes(ClockRankListActivity.this,
									target.getScore());
							spanBuilder.clear();
							spanBuilder.insert(0, scoreText);
							if (scoreText.length() > 4) {
								spanBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
										R.dimen.text_l)), 2, scoreText
										.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							holder.timeView.setText(spanBuilder);
						}
						holder.rankOrDistanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
								.getDimensionPixelSize(R.dimen.text_m));
						// Shorter keep-day counts get trailing spaces: 5 gets two, 42 gets one and
						// 120 gets none.
						String str = String.format(getString(R.string.checkined_keep_day), target.getKeep());
						if (target.getKeep() < 10)
							str += "  ";
						else if (target.getKeep() < 100)
							str += " ";
						holder.keepDayView.setText(str);

						holder.praiseCountView.setText(AppUtils.formatLargeCount(target.getSpur_count()));
						// On the isMine page the target shows the can't-praise icon, and the click
						// handler below refuses it too.
						if (isMine) {
							AppUtils.setTextDrawable(ClockRankListActivity.this, holder.praiseCountView,
									R.drawable.clock_cant_praise, 0);
						} else {
							if (target.getLiked() == 1) {
								AppUtils.setTextDrawable(ClockRankListActivity.this, holder.praiseCountView,
										R.drawable.clock_praised, 0);
							} else {
								AppUtils.setTextDrawable(ClockRankListActivity.this, holder.praiseCountView,
										R.drawable.clock_praise, 0);
							}
						}
					}

					// holder is reassigned above, so a final copy is needed for the anonymous
					// listener.
					final RankViewHolder h = holder;
					holder.praiseCountView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The praise is refused on the isMine page, while any praise is
							// pending, once the target is liked, or when checkLoginOrGoLogin
							// returns false.
							if (isMine || praisePosition >= 0 || isTargetPraising || target == null
									|| target.getLiked() != 0 || !AppUtils.checkLoginOrGoLogin(ClockRankListActivity.this)) {
								return;
							}
							// Marks the pending praise as the target's, so a failed response
							// reverts the target rather than a list row.
							praisePosition = -1;
							isTargetPraising = true;
							praiseRequestId = rankService.requestPraise(hashCode(), BusOnlineApp
									.getUser().getTicket(), target.getUid(), getDateString());
							// Liked state and count change before the server answers; callback()
							// subtracts the count again and clears the like if the request fails.
							target.setLiked(1);
							target.setSpur_count(target.getSpur_count() + 1);
							AppUtils.setTextDrawable(ClockRankListActivity.this, h.praiseCountView,
									R.drawable.clock_praised, 0);
							h.praiseCountView.setText(AppUtils.formatLargeCount(target.getSpur_count()));
							h.praiseCountView.startAnimation(AnimationUtils.loadAnimation(
									ClockRankListActivity.this, R.anim.scale_alpha_ani));
						}
					});

					holder.userIconLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.openClockMyPage(ClockRankListActivity.this, target.getName(), target.getUid(), null);
						}
					});
					return view;
				}
				// Rank rows start at position 2 with a target and at 1 without. For example,
				// position 2 with a target and position 1 without both map to rankList index 0.
				position -= 2;
			} else {
				position -= 1;
			}

			// Out-of-range positions return the view without rebinding it.
			if (position < 0 || position > rankList.size() - 1)
				return view;

			final RankInfo rankInfo = rankList.get(position);
			if (rankInfo == null)
				return view;

			final RankViewHolder holder2 = holder;
			final int rankIndex = position;
			// Recycled views may last have shown the target row, so every property the target row
			// sets is reset here. That covers the grid, the reward text and the rank view's size
			// and bold style.
			holder.rankGridLayout.setVisibility(View.GONE);
			holder.statusView.setText(String.format(getString(R.string.work_time),
					DateUtil.formatClock(rankInfo.getTimepoint())));
			Glide.with(ClockRankListActivity.this).load(rankInfo.getImg()).asBitmap().placeholder(R.drawable.login_icon_large)
					.error(R.drawable.login_icon_large).into(holder.userIconView);
			holder.nameView.setText(rankInfo.getName());
			if (rankInfo.getRank() <= 0) {
				holder.rewardView.setBackgroundResource(R.color.transparent);
				holder.rewardView.setText("");
				holder.userIconCircleView.setImageResource(R.drawable.clock_white_circle);
				holder.rankOrDistanceView.setVisibility(View.GONE);
				AppUtils.setTextWithResDrawable(ClockRankListActivity.this, holder.timeView, R.drawable.icon_lost, R.string.not_checkined, 0);
				holder.keepDayView.setText("");
				AppUtils.setTextDrawableString(ClockRankListActivity.this, holder.praiseCountView, 0, "", View.INVISIBLE);
			} else {
				// Ranks 1 to 3 get a medal background and a matching avatar ring with no text.
				// Other ranks show their number on a transparent background.
				switch (rankInfo.getRank()) {
				case 1:
					holder.rewardView.setBackgroundResource(R.drawable.medal_no1);
					holder.rewardView.setText("");
					holder.userIconCircleView.setImageResource(R.drawable.clock_no1);
					break;
				case 2:
					holder.rewardView.setBackgroundResource(R.drawable.medal_no2);
					holder.rewardView.setText("");
					holder.userIconCircleView.setImageResource(R.drawable.clock_no2);
					break;
				case 3:
					holder.rewardView.setBackgroundResource(R.drawable.medal_no3);
					holder.rewardView.setText("");
					holder.userIconCircleView.setImageResource(R.drawable.clock_no3);
					break;
				default:
					holder.rewardView.setBackgroundResource(R.color.transparent);
					holder.userIconCircleView.setImageResource(R.drawable.clock_white_circle);
					holder.rewardView.setText(AppUtils.formatCountWan(rankInfo.getRank()));
					break;
				}
				holder.rankOrDistanceView.setVisibility(View.VISIBLE);
				holder.rankOrDistanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelSize(R.dimen.text_xs));
				holder.rankOrDistanceView.getPaint().setFakeBoldText(false);
				holder.rankOrDistanceView.setText("< "+AppUtils.formatDistance(rankInfo.getDistance()));
				String str = String.format(getString(R.string.checkined_keep_day), rankInfo.getKeep());
				if (rankInfo.getKeep() < 10)
					str += "  ";
				else if (rankInfo.getKeep() < 100)
					str += " ";
				holder.keepDayView.setText(str);
				if (rankInfo.getScore() < 0) {
					AppUtils.setTextWithResDrawable(ClockRankListActivity.this, holder.timeView, R.drawable.icon_late, R.string.lated, 0);
				} else {
					AppUtils.setTextDrawable(ClockRankListActivity.this, holder.timeView, 0, View.INVISIBLE);
					scoreText = DateUtil.formatAdvanceMinutes(ClockRankListActivity.this,
							rankInfo.getScore());
					spanBuilder.clear();
					spanBuilder.insert(0, scoreText);
					if (scoreText.length() > 4)
						spanBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
								R.dimen.text_l)), 2, scoreText.length()
								- 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.timeView.setText(spanBuilder);
				}
				holder.praiseCountView.setText(AppUtils.formatLargeCount(rankInfo.getSpur_count()));
				// The viewer's own row gets the can't-praise icon; the click guard below compares
				// the same uid.
				if (BusOnlineApp.user != null && BusOnlineApp.user.getUid().equals(rankInfo.getUid())) {
					AppUtils.setTextDrawable(ClockRankListActivity.this, holder.praiseCountView,
							R.drawable.clock_cant_praise, 0);
				} else {
					if (rankInfo.getLiked() == 1) {
						AppUtils.setTextDrawable(ClockRankListActivity.this, holder.praiseCountView,
								R.drawable.clock_praised, 0);
					} else {
						AppUtils.setTextDrawable(ClockRankListActivity.this, holder.praiseCountView,
								R.drawable.clock_praise, 0);
					}
				}
			}

			holder.praiseCountView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same refusal rules as the target row. A row is also refused when it is the
					// viewer's own or when liked is anything other than 0.
					if (!AppUtils.checkLoginOrGoLogin(ClockRankListActivity.this) || rankInfo.getLiked() == 1
							|| (BusOnlineApp.user != null && BusOnlineApp.user.getUid().equals(rankInfo.getUid()))
							|| praisePosition >= 0 || isTargetPraising || rankInfo.getLiked() != 0) {
						return;
					}
					// Records the rankList index so a failed response reverts this entry, and
					// clears the target flag.
					praisePosition = rankIndex;
					isTargetPraising = false;
					praiseRequestId = rankService.requestPraise(hashCode(), BusOnlineApp
							.getUser().getTicket(), rankInfo.getUid(), getDateString());
					rankInfo.setLiked(1);
					rankInfo.setSpur_count(rankInfo.getSpur_count() + 1);
					AppUtils.setTextDrawable(ClockRankListActivity.this, holder2.praiseCountView,
							R.drawable.clock_praised, 0);
					holder2.praiseCountView.setText(AppUtils.formatLargeCount(rankInfo.getSpur_count()));
					holder2.praiseCountView.startAnimation(AnimationUtils.loadAnimation(
							ClockRankListActivity.this, R.anim.scale_alpha_ani));
				}
			});

			holder.userIconLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openClockMyPage(ClockRankListActivity.this, rankInfo.getName(), rankInfo.getUid(), null);
				}
			});

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// The right button exists only on the isMine page, where initViews gave it this listener.
		switch (v.getId()) {
		case R.id.actionbar_left: {
			finish();
			break;
		}
		case R.id.actionbar_right: {
			share();
			break;
		}
		}
	}

	private void share() {
		// Server share fields come first. A missing link or description is built from the target,
		// and without a target the share fails with a toast.
		String title = "", content = "", imageUrl = "";
		String source = "";
		if (share != null) {
			title = share.getTitle();
			content = share.getDescription();
			imageUrl = share.getUrl();
		}

		if (TextUtils.isEmpty(imageUrl)) {
			if (target != null) {
				imageUrl = "http://share.example/nolate/#/ranking?date="
						+ getDateString() + "" + target.getUid();
			} else {
				Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (TextUtils.isEmpty(content)) {
			if (target != null) {
				// The raw percentage gets a percent sign; for example, "85.5" becomes "85.5%".
				content = String.format(getString(R.string.share_clock_rank_content), target.getPercentage() + "%");
			} else {
				Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.quavivio_clock_slogan);
		}

		if (TextUtils.isEmpty(source)) {
			source = getString(R.string.quavivio_community);
		}
		// The image loaded from the share data is used when ready; otherwise a bundled ranking
		// drawable is converted to a bitmap.
		Bitmap bitmap = shareImageHelper.getBitmap();
		if (bitmap == null)
			bitmap = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.share_clock_ranking));
		MobclickAgent.onEvent(this, "v3_6_0_clock_rank_share_click");
		ShareHelper.shareWebLinkFull(this, title, content, bitmap, imageUrl, source);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to UMShareAPI so the share flow started in share() receives
		// them.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int index = position - 2;
			if (index < 0 || index >= rankList.size())
				return;
			RankInfo rank = rankList.get(index);
			if (rank == null)
				return;
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back goes through finish() so the RESULT_OK result is set on this exit too.
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void finish() {
		// Every exit through finish() reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
	}

	private void refresh() {
		// A full reload from offset 0 with a progress dialog; before initViews has set the list it
		// does nothing.
		if (listView != null) {
			refreshType = 0;
			requestRank(0);
			showProgressDialog();
		}
	}

	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from 0, while pull-up continues from the position the last page
			// returned.
			refreshType = 0;
			requestRank(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshType = 1;
			requestRank(readPointer);
		}
	};

	@Override
	public void callback(Response response) {
		// Every response from the shared service arrives here. The error code below is handled
		// first for any request id, then rank and praise responses are told apart by id and
		// request type.
		if (response == null)
			return;

        if (emptyStateHelper != null && rankList.size() > 0) {
            emptyStateHelper.hide();
        }
        // For this error code, a list showing only the header (count 1) gets the no-network hint;
        // otherwise a toast keeps the existing content visible.
        if (response.errcode == -551) {
            listView.onRefreshComplete();
            dismissProgressDialog();
            if (adapter != null && adapter.getCount() != 1) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                emptyStateHelper.showEmptyWithListener(R.drawable.icon_hint_no_net, R.string.hint_no_net, retryClickListener, new int[] {});
            }
            return;
        }
        if (response.messageid == rankRequestId && response.requestType == 1085) {
			listView.onRefreshComplete();
			dismissProgressDialog();
			// A failed load shows a toast when content is already shown, or the no-content hint
			// when only the header row exists.
			if (!response.success || response.data == null || !handleRankInfos((RankInfos) response.data))
            {
                if (adapter != null && adapter.getCount() != 1) {
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
                } else {
                    emptyStateHelper.showEmptyWithListener(R.drawable.hint_noconetent, R.string.hint_no_content, retryClickListener, new int[0]);
                }
            }
        } else if (response.messageid == praiseRequestId && response.requestType == 1086) {
			// 3008: already praised, keep the optimistic state
			if (!response.success && response.errcode != 3008) {
				if (isTargetPraising && target != null && adapter != null) {
					target.setLiked(0);
					target.setSpur_count(target.getSpur_count() - 1);
					adapter.notifyDataSetChanged();
				} else if (praisePosition >= 0 && praisePosition < rankList.size() && adapter != null) {
					rankList.get(praisePosition).setLiked(0);
					rankList.get(praisePosition).setSpur_count(rankList.get(praisePosition).getSpur_count() - 1);
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(this, R.string.praise_fail, Toast.LENGTH_SHORT).show();
			}
			// The flags are cleared on success and on failure alike, which allows the next praise.
			praisePosition = -1;
			isTargetPraising = false;
		}
	}

	/**
	 * Returns false only for null data. target and share are replaced only when present, and the
	 * share image loads once. A missing read position counts as 0 and a missing list as empty. For
	 * example, a first page returning position 15 sets readPointer to 15. A pull-up returning 30
	 * appends, while one returning 15 again attaches the no-more footer and leaves the list
	 * unchanged.
	 */
	private boolean handleRankInfos(RankInfos rankInfos) {
		boolean result = false;
		if (rankInfos != null) {
			if (rankInfos.getTarget() != null) {
				target = rankInfos.getTarget();
			}
			if (rankInfos.getShare() != null) {
				share = rankInfos.getShare();
				if (shareImageHelper.getBitmap() == null)
					shareImageHelper.loadShareImage(this, share);
			}
			int pointer = 0;
			if (rankInfos.getReadpos() != null) {
				pointer = (int) rankInfos.getReadpos().getPointer();
			}
			ArrayList<RankInfo> list = rankInfos.getRankinglist();
			if (list == null) {
				list = new ArrayList<RankInfo>();
			}

			if (refreshType == 0) {
				listView.setMode(Mode.PULL_FROM_END);
				// A full refresh replaces all rows and drops the no-more footer, so pull-up works
				// again.
				rankList.clear();
				rankList.addAll(list);
				removeFooterView4();
				updateEmptyView();
			} else {
				// same read position as before: nothing more to load
				if (pointer == readPointer) {
		            ListViewUtil.showNoMoreFooter(listView);
		            listView.getRefreshableView().addFooterView(getFooterView());
					return true;
				}
				rankList.addAll(list);

			}
			// Stored only after new rows were taken, so the next pull-up asks from this position.
			readPointer = pointer;
			if(adapter == null) {
				adapter = new RankAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			result = true;
		}
		return result;
	}
}
