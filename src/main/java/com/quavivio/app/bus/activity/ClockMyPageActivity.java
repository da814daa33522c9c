/*
 * Shows a user's clock-in history page: a header row with that user's join details (medals,
 * avatar, work time, praise total, gold) above a paged list of daily check-in records. Intent
 * extras decide whether the viewer owns the page, and that choice gates the menu, the check-in
 * prompt row and praising. Requests go through the shared RequestService, and replies come back
 * asynchronously to callback, which matches each reply to the request id it was given and then
 * updates joinInfo or items and refreshes HistoryAdapter. Paging follows the server's read
 * position, and praises are shown at once and undone if the request fails. The static
 * shouldRefresh flag makes onResume reload after the rank list is opened for the owner's own
 * record.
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
import android.view.Gravity;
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
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.Champion;
import com.quavivio.app.bus.bean.GameHistories;
import com.quavivio.app.bus.bean.GameItemInfo;
import com.quavivio.app.bus.bean.GameJoinInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Share;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BitmapLoader;
import com.quavivio.app.bus.util.BitmapUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.CircleMenuLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

public class ClockMyPageActivity extends ExActivity implements OnClickListener, RequestService.ResponseCallback {
    /**
     * Intent extra keys. The join info must be a Serializable GameJoinInfo. The name and id are
     * checked against the logged-in user to decide ownership, and the id is also the user whose
     * history is requested.
     */
    public final static String EXTRA_JOIN_INFO = "clocked_join_info";
    public final static String EXTRA_USER_NAME = "clock_user_name";
    public final static String EXTRA_USER_ID = "clock_user_id";

    private PullToRefreshListView listView = null;
    /**
     * True only when both the name and the uid of the logged-in user match the extras. It stays at
     * its default true when the activity has no intent.
     */
    private boolean isSelf = true;
    private HistoryAdapter adapter = null;
    private GameJoinInfo joinInfo = null;
    private RequestService clockService = null;

    private String userName = "";
    private String userId = "";

    /**
     * Ids returned by RequestService for the last request of each kind. callback compares
     * response.messageid against them to route replies, and -1 means no such request has been sent
     * yet.
     */
    private int infoRequestId = -1;
    private int historyRequestId = -1;
    private int spurRequestId = -1;

    /**
     * Index into items of the praise that is in flight, or -1 when there is none. A value of 0 or
     * more blocks further praises until the reply arrives, and it tells the failure path which row
     * to roll back.
     */
    private int praisePosition = -1;

    private View footerView;
    /**
     * Page argument for the next history request. After each reply it is set to the server's read
     * position, and a reply whose read position equals it is treated as the end of the data.
     */
    private int pagePointer = 0;
    private final int pageSize = 15;
    private int loadMode = 0;// 0 pull down ,1 pull up
    /**
     * Records shown below the header row. Adapter position n shows items.get(n - 1).
     */
    private ArrayList<GameItemInfo> items = new ArrayList<GameItemInfo>();

    /**
     * Request code passed when opening the check-in screen.
     */
    private final int checkinCode = 109;
    /**
     * Static so that another screen can request a reload. It is cleared in onCreate and consumed
     * by onResume.
     */
    public static boolean shouldRefresh = false;

    private Share shareInfo = null;
    private BitmapLoader shareImageHelper = null;

    private boolean autoPopCheckin = false;

    /**
     * Time of the last accepted tap on the check-in icon, used to ignore taps that come less than
     * 500 ms after it.
     */
    private long lastClickTime = 0;
    protected EmptyListFooter hintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must run before initViews, because the title and the right button depend on
        // isSelf and userName. The callback is registered before loadData so that the first
        // replies are delivered here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_list_page);

        shouldRefresh = false;
        readIntent();
        initViews();

        shareImageHelper = new BitmapLoader();

        clockService = RequestService.getInstance(this);
        clockService.registerCallback(this);

        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter confirmDisconnectFilter = new IntentFilter(RequestService.TWO_DEVICES_CONFIRM_ACTION);
        // Paired with the unregister in onStop, so the receiver is only active while the page is
        // visible.
        registerReceiver(confirmReceiver, confirmDisconnectFilter); // 注册广播
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();

        if (confirmReceiver != null) {
            unregisterReceiver(confirmReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the shared service from calling back into a destroyed activity.
        // Setting the field to null makes loadPage only end the refresh animation instead of
        // sending a request.
        if (clockService != null) {
            clockService.unregisterCallback(this);
            clockService = null;
        }
        if (shareImageHelper != null) {
            shareImageHelper.release();
            shareImageHelper = null;
        }
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release();
    }

    /**
     * Missing extras keep their defaults: null join info and empty name and id.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_JOIN_INFO)) {
                joinInfo = (GameJoinInfo) intent.getSerializableExtra(EXTRA_JOIN_INFO);
            }

            if (intent.hasExtra(EXTRA_USER_NAME)) {
                userName = intent.getStringExtra(EXTRA_USER_NAME);
            }
            if (intent.hasExtra(EXTRA_USER_ID)) {
                userId = intent.getStringExtra(EXTRA_USER_ID);
            }

            // Both fields must match. For example, the same uid with a different name still gives
            // isSelf false.
            if ((BusOnlineApp.user != null) && (BusOnlineApp.user.getName() != null) && BusOnlineApp.user.getName().equals(userName)
                    && (BusOnlineApp.user.getUid() != null) && BusOnlineApp.user.getUid().equals(userId)) {
                isSelf = true;
            } else {
                isSelf = false;
            }
        }
    }

    private void initViews() {
        RelativeLayout title = (RelativeLayout) findViewById(R.id.clockPageActionBar);
        title.setBackgroundResource(R.color.clock_titlebar_bg2);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        // Only the owner gets the "more" button, which opens the menu in showMenu.
        if (isSelf) {
            ImageView rightImage = (ImageView) findViewById(R.id.actionbar_right);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(R.drawable.more_point);
            rightImage.setOnClickListener(this);
        }
        TextView textView = (TextView) findViewById(R.id.actionbar_title);
        if (isSelf) {
            textView.setText(userName);
        } else {
            // Other users' pages show the name followed by a suffix string.
            textView.setText(userName + getString(R.string.self_grades));
        }

        listView = (PullToRefreshListView) findViewById(R.id.clockListView);
        // Only pull-up is enabled, so the pull-up handler drives paging. handleHistories sets this
        // mode again after loading.
        listView.setMode(Mode.PULL_FROM_END);
        UiHelper.setupLoadingLabels(listView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);

        // Shows the empty and no-network hints over the inner ListView, each with a retry handler.
        hintHelper = new EmptyListFooter(this, listView.getRefreshableView());
    }

    /**
     * When shouldRefresh is set, requests join info and page 0 again with loadMode 0, so the
     * history reply replaces the list instead of appending to it.
     */
    @Override
    protected void onResume() {
        if (shouldRefresh) {
            shouldRefresh = false;
            loadMode = 0;
            infoRequestId = clockService.requestGameJoinInfo(this.hashCode(), BusOnlineApp.user.getTicket(), BusOnlineApp.user.getUid(), userId, null);
            loadPage(0);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;

            case R.id.actionbar_right:
                // The button is shown only for the owner, and this check repeats that rule for the
                // click.
                if (isSelf) {
                    showMenu();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts from the server's share data and fills each empty field: the url falls back to a
     * report page keyed by the logged-in uid, the description is built from joinInfo's keep count,
     * and the title uses the slogan string. If both the description and joinInfo are missing, the
     * share is dropped with a toast.
     */
    private void share() {
        String title = "";
        String description = "";
        String url = "";
        if (shareInfo != null) {
            title = shareInfo.getTitle();
            description = shareInfo.getDescription();
            url = shareInfo.getUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = "http://report.example/#/report?uid=" + BusOnlineApp.user.getUid();
        }
        if (TextUtils.isEmpty(description)) {
            if (joinInfo == null) {
                Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            description = String.format(getString(R.string.share_clock_my_content), joinInfo.getKeep());
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.quavivio_clock_slogan);
        }
        String summary = "";
        if (TextUtils.isEmpty(summary)) {
            summary = getString(R.string.quavivio_community);
        }
        // Prefers the image preloaded in handleHistories and falls back to a bundled drawable if
        // that has not arrived yet.
        Bitmap image = shareImageHelper.getBitmap();
        if (image == null) {
            image = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.share_clock_self));
        }
        MobclickAgent.onEvent(this, "v3_6_0_clock_myself_share_click");
        ShareHelper.shareWebLinkFull(this, title, description, image, url, summary);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so that share flows started from this page can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds four menu actions. The pref is read each time the menu opens, so the toggle's label
     * matches the current setting.
     */
    private void showMenu() {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        autoPopCheckin = PrefUtils.getBoolean("checkin_auto_pop_control", false);
        int checkDescription = autoPopCheckin ? R.string.pop_checkin_close : R.string.pop_checkin_open;
        actions.add(new ActionItem(checkDescription, 0, false, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the setting and persists it, then shows a toast that names the new state.
                autoPopCheckin = !autoPopCheckin;
                PrefUtils.putBoolean("checkin_auto_pop_control", autoPopCheckin);
                int toastDescription = autoPopCheckin ? R.string.pop_checkin_have_opened : R.string.pop_checkin_have_closed;
                Toast.makeText(ClockMyPageActivity.this, toastDescription, Toast.LENGTH_SHORT).show();
            }
        }));

        actions.add(new ActionItem(R.string.share, 0, false, new OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        }));
        actions.add(new ActionItem(R.string.rule_info, 0, false, new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.openGameReadme(ClockMyPageActivity.this);
            }
        }));
        actions.add(new ActionItem(R.string.checkin, 0, false, new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.openClockCheckIn(ClockMyPageActivity.this, checkinCode, joinInfo);
            }
        }));
        // Anchored to the window's decor view.
        PopupMenuHelper.showPopupMenu(this, getWindow().getDecorView(), 0, actions, true);
    }

    /**
     * Requests join info only when none arrived through the intent or an earlier reply, and only
     * if a user and the service exist. Page 0 is always requested, and the progress dialog shown
     * here is dismissed in callback on the history reply or on a network error.
     */
    public void loadData() {
        if (joinInfo == null) {
            if ((BusOnlineApp.user != null) && (clockService != null)) {
                infoRequestId = clockService.requestGameJoinInfo(this.hashCode(), BusOnlineApp.user.getTicket(), BusOnlineApp.user.getUid(), userId,
                        null);
            }
        }
        loadPage(0);
        showProgressDialog(getString(R.string.loading));
    }

    private void loadPage(int page) {
        if (clockService == null) {
            listView.onRefreshComplete();
        } else {
            // If the login check fails, the page is closed instead of sending a request.
            if (!AppUtils.checkLogin()) {
                finish();
                return;
            }
            // Recorded before the request, so handleHistories can compare the returned read
            // position against the page that was asked for.
            pagePointer = page;
            historyRequestId = clockService.requestHistory(hashCode(), BusOnlineApp.user.getTicket(), userId, page, pageSize);
        }
    }

    /**
     * The network-error code is handled first, whatever the request was. Other replies are then
     * routed by both messageid and requestType to the join-info, history or praise branch. Replies
     * that match none of them are ignored, since the shared service may deliver replies for other
     * screens.
     */
    @Override
    public void callback(final Response response) {
        if (response == null) {
            return;
        }
        // Once records exist, any hint left from an earlier failure is hidden.
        if (hintHelper != null && items.size() > 0) {
            hintHelper.hide();
        }
        if (response.errcode == -551) {
            listView.onRefreshComplete();
            dismissProgressDialog();
            // A count of 1 means only the header row, so there are no records. In that case a
            // full-page no-network hint with retry is shown; otherwise a toast leaves the loaded
            // list in place.
            if ((adapter == null) || (adapter.getCount() == 1)) {// 有内容,但空数据也没内容
                hintHelper.showEmptyWithListener(R.drawable.icon_hint_no_net, R.string.hint_no_net, retryListener, 10000);
            } else {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The join-info reply only replaces joinInfo and rebinds the header. The progress
            // dialog stays up until the history reply.
            if ((response.messageid == infoRequestId) && (response.requestType == 1082)) {
                if (response.success) {
                    if (response.data != null) {
                        joinInfo = (GameJoinInfo) response.data;
                        if (joinInfo != null) {
                            if (adapter == null) {
                                adapter = new HistoryAdapter();
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if ((response.messageid == historyRequestId) && (response.requestType == 1084)) {
                // Stays false when the request failed or returned no data, which leads to the
                // empty hint or a toast below.
                boolean canLoadData = false;
                dismissProgressDialog();
                listView.onRefreshComplete();
                if (response.success) {
                    if (response.data != null) {
                        canLoadData = handleHistories((GameHistories) response.data);
                    }
                }

                if (!canLoadData) {
                    if ((adapter == null) || (adapter.getCount() == 1)) {// 有内容,但空数据也没内容
                        hintHelper.showEmptyWithListener(R.drawable.hint_noconetent, R.string.hint_no_content, retryListener);
                    } else {
                        Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
                    }
                }

            } else if ((response.messageid == spurRequestId) && (response.requestType == 1086)) {
                // The praise tap already raised the count and marked the row as liked. On failure,
                // except for error code 3008, both are undone, together with the header total, and
                // a toast is shown.
                if (!response.success) {
                    if (response.errcode != 3008) {
                        // The bounds check covers a list that was replaced or shortened while the
                        // request was in flight.
                        if ((praisePosition >= 0) && (praisePosition < items.size()) && (adapter != null)) {
                            if (joinInfo != null) {
                                joinInfo.setSpur_num(joinInfo.getSpur_num() - 1);
                            }
                            items.get(praisePosition).setLiked(0);
                            items.get(praisePosition).setSpurCount(items.get(praisePosition).getSpurCount() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(this, R.string.praise_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                // Cleared for every praise reply, success or failure, so the next praise can be
                // sent.
                praisePosition = -1;
            }

        }

    }

    /**
     * Returns true when the reply was used. Share data is stored, and its image is loaded only
     * once. The read position comes from the reply's pointer, or 0 when it is absent. In loadMode
     * 0 the list is replaced; in loadMode 1 it is appended, and a read position equal to
     * pagePointer marks the end. Example: pagePointer is 30 and the server returns 45, so there is
     * more to load; if it returns 30, the end footer is shown.
     */
    private boolean handleHistories(GameHistories responseData) {
        boolean canLoadData = false;
        if (responseData != null) {
            if (responseData.getShare() != null) {
                shareInfo = responseData.getShare();
                if (shareImageHelper.getBitmap() == null) {
                    shareImageHelper.loadShareImage(this, shareInfo);
                }
            }
            int readPos = responseData.getReadpos() != null ? (int) responseData.getReadpos().getPointer() : 0;
            ArrayList<GameItemInfo> list = responseData.getHistory();
            if (list == null) {
                list = new ArrayList<GameItemInfo>();
            }
            if (loadMode == 0) {
                listView.setMode(Mode.PULL_FROM_END);
                items.clear();
                items.addAll(list);
                // A fresh list starts without the end footer. updateEmptyState adds it again if
                // this page is already the last.
                removeFooterView2();
                updateEmptyState(readPos);
            } else {
                if (readPos == pagePointer) {
                    ListViewUtil.markNoMoreData(listView);
                    listView.getRefreshableView().addFooterView(getFooterView());
                    // At the end with nothing new, this returns early without touching items or
                    // the adapter, but still counts as loaded so that no failure hint is shown.
                    if (list.size() <= 0) {
                        canLoadData = true;
                        return canLoadData;
                    }
                } else {
                    hintHelper.hide();
                    if (footerView == null) {
                        listView.setMode(Mode.PULL_FROM_END);
                    }
                }
                items.addAll(list);
            }
            // The next pull-up requests from the position the server returned.
            pagePointer = readPos;
            if (adapter == null) {
                adapter = new HistoryAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            canLoadData = true;
        }
        return canLoadData;
    }

    /**
     * The empty hint appears only when there is neither join info nor any record, because a header
     * filled from joinInfo counts as content. Otherwise the same end-of-data test as the append
     * path runs. Any exception is logged and ignored.
     */
    private void updateEmptyState(int readPos) {
        try {
            if (joinInfo == null && (items.size() <= 0)) {

                hintHelper.showEmptyWithListener(R.drawable.hint_noconetent, R.string.hint_no_content, retryListener);
            } else {
                // On a first load both values are usually 0, and that is read as a single page
                // with no more to fetch.
                if (readPos == pagePointer) {
                    ListViewUtil.markNoMoreData(listView);
                    listView.getRefreshableView().addFooterView(getFooterView());
                } else {
                    hintHelper.hide();
                    if (footerView == null) {
                        listView.setMode(Mode.PULL_FROM_END);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d(":" + e.getMessage());
        }
    }

    /**
     * Inflated lazily and kept. removeFooterView2 sets it back to null, and other code reads null
     * as "no end footer attached".
     */
    private View getFooterView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.footer_no_more_data_clock, null);
        }
        return footerView;
    }

    private void removeFooterView2() {
        if (footerView != null) {
            listView.getRefreshableView().removeFooterView(footerView);
            footerView = null;
        }
    }

    /**
     * Closes the page when the service broadcasts its two-devices confirm action.
     */
    private BroadcastReceiver confirmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals(RequestService.TWO_DEVICES_CONFIRM_ACTION)) {
                    finish();
                }
            }
        }
    };

    /**
     * Pull-down starts again from page 0 and replaces the list. Pull-up requests page pagePointer,
     * which holds the last read position, and appends the result.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMode = 0;
            loadPage(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMode = 1;
            loadPage(pagePointer);
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // skip the list header and the top item
            position -= 2;
            // Example: list position 2 maps to items[0]. Positions outside items, including the
            // header rows, are ignored.
            if ((position < 0) || (position >= items.size())) {
                return;
            }
            final GameItemInfo item = items.get(position);
            if (item != null) {
                // Taps do nothing until join info has loaded. The record time is in seconds and is
                // converted to milliseconds for the rank list.
                if (joinInfo != null) {
                    if (!isSelf) {
                        // Other users' rank lists open with the false flag.
                        AppUtils.openClockRankList(ClockMyPageActivity.this, joinInfo.getUid(), item.getTime() * 1000L, false);
                    } else {
                        // The owner's first row with rank 0 is the check-in prompt, not a record,
                        // so it does not open. Opening any other row sets shouldRefresh so that
                        // the page reloads on return.
                        if (!(isSelf && (item.getRank() == 0) && (position == 0))) {
                            AppUtils.openClockRankList(ClockMyPageActivity.this, joinInfo.getUid(), item.getTime() * 1000L, true);
                            shouldRefresh = true;
                        }
                    }
                }
            }
        }
    };

    private OnClickListener retryListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Acts only while a hint is showing, so a tap on a hidden hint view does not reload.
            if (hintHelper != null && hintHelper.isShowing()) {
                loadData();
            }
        }
    };

    /**
     * Row 0 is the header, bound by bindTopView, and row n is items.get(n - 1), bound by
     * bindPunchItem.
     */
    class HistoryAdapter extends BaseAdapter {
        private TopHolder topHolder;
        /**
         * One builder shared by all rows. It is cleared and refilled on each bind, and
         * TextView.setText copies the spanned text.
         */
        private SpannableStringBuilder rankSpan = null;
        private String rankString = null;

        public HistoryAdapter() {
            rankSpan = new SpannableStringBuilder();
        }

        @Override
        public int getCount() {
            // One header row plus one row per record, so an empty history still shows the header.
            return items == null ? 1 : items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0, the header, has no item and returns null.
            if ((position > 0) && (position < items.size() + 1)) {
                return items.get(position - 1);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row kinds are told apart by holder tags keyed by layout id. A recycled view of the
            // other kind has no matching tag and is inflated again.
            return position == 0 ? bindTopView(convertView) : bindPunchItem(convertView, position - 1);
        }

        private View bindTopView(View convertView) {

            // The holder is kept in the topHolder field so that the praise click handler can
            // update the header total in place.
            if ((convertView != null) && (convertView.getTag(R.layout.clock_self_page_top_item) != null)) {
                topHolder = (TopHolder) convertView.getTag(R.layout.clock_self_page_top_item);
            } else {
                topHolder = new TopHolder();
                convertView = LayoutInflater.from(ClockMyPageActivity.this).inflate(R.layout.clock_self_page_top_item, null);
                topHolder.circleMenu = (CircleMenuLayout) convertView.findViewById(R.id.id_menulayout);
                topHolder.userIcon = (ImageView) convertView.findViewById(R.id.head_user_icon);

                topHolder.workTimeText = (TextView) convertView.findViewById(R.id.textViewWorkTime);

                topHolder.goldText = (TextView) convertView.findViewById(R.id.textViewGold);
                topHolder.praiseCountText = (TextView) convertView.findViewById(R.id.textViewPraiseCount);
                topHolder.praiseNewText = (TextView) convertView.findViewById(R.id.textViewPraiseNew);

                convertView.setTag(R.layout.clock_self_page_top_item, topHolder);
            }

            // Without join info, the header is reset to placeholders and its click handler is
            // removed.
            if (joinInfo != null) {
                final int medalCount = joinInfo.getMedal();
                topHolder.circleMenu.setCircleItemIconsAndTexts(medalIcons(medalCount), null);

                Glide.with(ClockMyPageActivity.this).load(joinInfo.getImg()).asBitmap().placeholder(R.drawable.login_icon_large).error(R.drawable.login_icon_large)
                        .into(topHolder.userIcon);

                topHolder.workTimeText.setText(String.format(getString(R.string.work_time), DateUtil.formatClock(joinInfo.getTimepoint())));

                if (isSelf) {
                    topHolder.praiseCountText.setText(String.format(getString(R.string.got_spur_s), AppUtils.formatLargeCount(joinInfo.getSpur_num())));
                    // Unread praise badge: above 99 shows "99+", 11 to 99 shows the number with
                    // wider padding, 1 to 10 shows the number with compact padding, and 0 or less
                    // hides the badge. For example, 150 gives "99+", 42 gives "42" and 7 gives
                    // "7".
                    if (joinInfo.getUnread_spur_num() > 99) {
                        topHolder.praiseNewText.setVisibility(View.VISIBLE);
                        topHolder.praiseNewText.setPadding(getResources().getDimensionPixelSize(R.dimen.space_2dp), getResources()
                                .getDimensionPixelSize(R.dimen.game_margin_right), getResources().getDimensionPixelSize(R.dimen.space_2dp),
                                getResources().getDimensionPixelSize(R.dimen.game_margin_right));
                        topHolder.praiseNewText.setText("99+");
                    } else if (joinInfo.getUnread_spur_num() > 10) {
                        topHolder.praiseNewText.setVisibility(View.VISIBLE);
                        topHolder.praiseNewText.setPadding(getResources().getDimensionPixelSize(R.dimen.line_height3), getResources()
                                .getDimensionPixelSize(R.dimen.space_2dp), getResources().getDimensionPixelSize(R.dimen.line_height3),
                                getResources().getDimensionPixelSize(R.dimen.space_2dp));
                        topHolder.praiseNewText.setText(String.valueOf(joinInfo.getUnread_spur_num()));
                    } else if (joinInfo.getUnread_spur_num() > 0) {
                        topHolder.praiseNewText.setVisibility(View.VISIBLE);
                        topHolder.praiseNewText.setPadding(getResources().getDimensionPixelSize(R.dimen.text_padding_top), 0, getResources()
                                .getDimensionPixelSize(R.dimen.text_padding_top), 0);
                        topHolder.praiseNewText.setText(String.valueOf(joinInfo.getUnread_spur_num()));
                    } else {
                        topHolder.praiseNewText.setVisibility(View.GONE);
                    }

                    topHolder.goldText.setVisibility(View.VISIBLE);
                    topHolder.goldText.setText(String.valueOf(joinInfo.getGold()));
                    topHolder.praiseCountText.setBackgroundResource(R.drawable.total_praise_bg);
                    // Tapping the total hides the badge and opens the praise list.
                    topHolder.praiseCountText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isSelf) {
                                topHolder.praiseNewText.setVisibility(View.GONE);
                                startActivity(new Intent(ClockMyPageActivity.this, ClockPraiseListActivity.class));
                            }
                        }
                    });
                } else {
                    // Other users' headers show a different label, no badge and no gold, and the
                    // total cannot be clicked.
                    topHolder.praiseCountText.setText(String.format(getString(R.string.got_spur_other_s), AppUtils.formatLargeCount(joinInfo.getSpur_num())));
                    topHolder.praiseNewText.setVisibility(View.GONE);
                    topHolder.goldText.setVisibility(View.GONE);
                    topHolder.praiseCountText.setBackgroundResource(R.drawable.time_gold_bg);
                    topHolder.praiseCountText.setOnClickListener(null);
                }
            } else {
                topHolder.circleMenu.setCircleItemIconsAndTexts(medalIcons(0), null);

                topHolder.userIcon.setImageResource(R.drawable.login_icon_large);

                topHolder.workTimeText.setText("");
                topHolder.praiseCountText.setText("");
                topHolder.praiseNewText.setVisibility(View.GONE);
                topHolder.goldText.setVisibility(View.GONE);
                topHolder.goldText.setVisibility(View.GONE);
                topHolder.praiseCountText.setBackgroundResource(R.drawable.time_gold_bg);
                topHolder.praiseCountText.setOnClickListener(null);
            }

            return convertView;
        }

        /**
         * Fills the five slots in order: the first `medal` slots get medal drawables 1 to 5 and
         * the rest stay empty. Example: medal 3 fills slots 0 to 2 and leaves slots 3 and 4 empty.
         * Values of 5 or more fill all five, and 0 or less fill none.
         */
        private int[] medalIcons(int medal) {
            int[] iconIds = { R.drawable.no_medal, R.drawable.no_medal, R.drawable.no_medal, R.drawable.no_medal, R.drawable.no_medal };
            if (medal > 0) {
                iconIds[0] = R.drawable.small_medal1;
            }
            if (medal > 1) {
                iconIds[1] = R.drawable.small_medal2;
            }
            if (medal > 2) {
                iconIds[2] = R.drawable.small_medal3;
            }
            if (medal > 3) {
                iconIds[3] = R.drawable.small_medal4;
            }
            if (medal > 4) {
                iconIds[4] = R.drawable.small_medal5;
            }
            return iconIds;
        }

        /**
         * Here position is an index into items, not the adapter position. The owner's first record
         * becomes a check-in prompt when its rank is 0 or joinInfo says the owner has not checked
         * in today; every other row shows the record's rank, status and praise.
         */
        private View bindPunchItem(View convertView, final int position) {
            PunchItemHolder holder;
            if ((convertView != null) && (convertView.getTag(R.layout.clock_self_page_punch_list_item) != null)) {
                holder = (PunchItemHolder) convertView.getTag(R.layout.clock_self_page_punch_list_item);
            } else {
                holder = new PunchItemHolder();
                convertView = LayoutInflater.from(ClockMyPageActivity.this).inflate(R.layout.clock_self_page_punch_list_item, null);
                holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.layoutMain);
                holder.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
                holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
                holder.layout3 = (LinearLayout) convertView.findViewById(R.id.layout3);
                holder.punchIcon = (ImageView) convertView.findViewById(R.id.imageViewPunch);
                holder.statusText = (TextView) convertView.findViewById(R.id.textViewStatus);
                holder.punchTimeText = (TextView) convertView.findViewById(R.id.textViewPunchTime);
                holder.dateText = (TextView) convertView.findViewById(R.id.textViewDate);
                holder.rankText = (TextView) convertView.findViewById(R.id.textViewRank);
                holder.championText = (TextView) convertView.findViewById(R.id.textViewChampion);
                holder.championNameText = (TextView) convertView.findViewById(R.id.textViewChampionName);
                holder.totalDayText = (TextView) convertView.findViewById(R.id.textViewTotalDay);
                holder.praiseText = (TextView) convertView.findViewById(R.id.textViewPraiseCount);
                convertView.setTag(R.layout.clock_self_page_punch_list_item, holder);
            }

            if ((position >= 0) && (position <= items.size() - 1)) {
                final GameItemInfo item = items.get(position);
                if (item != null) {
                    if ((isSelf) && (position == 0)
                            && ((item.getRank() == 0) || ((joinInfo != null) && (joinInfo.getToday_checked() == 0)))) {
                        holder.mainLayout.setBackgroundResource(R.drawable.rounded_corners_clock_list_item_bg1);
                        holder.layout1.setVisibility(View.GONE);
                        holder.layout3.setVisibility(View.GONE);
                        holder.rankText.setVisibility(View.GONE);
                        holder.championText.setGravity(Gravity.CENTER);
                        holder.championText.getPaint().setFakeBoldText(true);
                        holder.championNameText.setVisibility(View.GONE);

                        if (joinInfo != null) {
                            // Check-in is blocked, so the prompt text changes and the method
                            // returns before the icon and praise listeners below are attached.
                            if (joinInfo.getForbid_checkin() == 1) {// 禁止打卡
                                holder.punchIcon.setVisibility(View.GONE);
                                holder.championText.setText(R.string.clock_checkin_black);
                                return convertView;
                            } else {
                                // create_time is in seconds. Users who joined today see the
                                // first-check-in text instead of the usual prompt.
                                if (DateUtil.isSameDay(joinInfo.getCreate_time() * 1000L, System.currentTimeMillis())) {
                                    holder.championText.setText(R.string.first_check_info);
                                } else {
                                    holder.championText.setText(R.string.pls_checkin);
                                }
                                holder.punchIcon.setVisibility(View.VISIBLE);
                                holder.punchIcon.setImageResource(R.drawable.item_checkin);
                            }
                        } else {
                            holder.punchIcon.setVisibility(View.VISIBLE);
                            holder.punchIcon.setImageResource(R.drawable.item_checkin);
                            holder.championText.setText(R.string.pls_checkin);
                        }

                        holder.punchIcon.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Taps within 500 ms of the last accepted tap are ignored. For
                                // example, two taps 300 ms apart open the screen only once.
                                long currentTime = System.currentTimeMillis();
                                if ((currentTime - lastClickTime) < 500) {
                                } else {
                                    lastClickTime = currentTime;
                                    // When joinInfo's modify flag is 1, the register screen opens
                                    // and this page closes; otherwise the check-in screen opens.
                                    if ((joinInfo != null) && (joinInfo.getModify() == 1)) {
                                        AppUtils.openClockRegister(ClockMyPageActivity.this, joinInfo, true);
                                        finish();
                                    } else {
                                        AppUtils.openClockCheckIn(ClockMyPageActivity.this, checkinCode, joinInfo);
                                    }
                                }
                            }
                        });
                    } else {
                        // Record rows turn back on the views that the prompt layout hid, because
                        // the row may be a recycled prompt view.
                        holder.layout1.setVisibility(View.VISIBLE);
                        holder.layout3.setVisibility(View.VISIBLE);
                        holder.rankText.setVisibility(View.VISIBLE);
                        holder.punchIcon.setVisibility(View.GONE);

                        // The owner's first-place records show the champion text and a badge
                        // instead of a rank number.
                        if (isSelf && (item.getRank() == 1)) {
                            holder.championNameText.setVisibility(View.GONE);
                            holder.championText.getPaint().setFakeBoldText(false);
                            holder.championText.setText(R.string.you_are_champion);
                            holder.championText.setGravity(Gravity.CENTER);

                            holder.rankText.setVisibility(View.GONE);
                            holder.punchIcon.setVisibility(View.VISIBLE);
                            holder.punchIcon.setImageResource(R.drawable.self_no1);
                        } else {
                            Champion champion = item.getChampion();
                            if (champion != null) {
                                if (TextUtils.isEmpty(champion.getName())) {
                                    holder.championNameText.setVisibility(View.GONE);
                                    holder.championText.setText("");
                                } else {
                                    holder.championNameText.setVisibility(View.VISIBLE);
                                    holder.championNameText.setText(champion.getName());
                                    holder.championText.setGravity(Gravity.LEFT | Gravity.CENTER);
                                    holder.championText.getPaint().setFakeBoldText(false);
                                    holder.championText.setText(R.string.got_champion);
                                }
                            } else {
                                holder.championText.setText("");
                                holder.championNameText.setVisibility(View.GONE);
                            }

                            holder.rankText.setVisibility(View.VISIBLE);
                            holder.punchIcon.setVisibility(View.GONE);

                            // The rank text comes from a format string, and when it is longer than
                            // 2 characters its first and last characters get the smaller text
                            // size. Example: in a 5-character string, characters 0 and 4 shrink
                            // while characters 1 to 3 keep the view's size.
                            rankString = String.format(getString(R.string.rank_at_s), AppUtils.formatCountWan(item.getRank()));
                            rankSpan.clear();
                            rankSpan.insert(0, rankString);
                            if (rankString.length() > 2) {
                                rankSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_xs)), 0, 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                rankSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_xs)),
                                        rankString.length() - 1, rankString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            holder.rankText.setText(rankSpan);
                        }

                        // 未打卡
                        if (item.getRank() == 0) {
                            // Rank 0 marks a day without a check-in, so the rank, status, praise
                            // and streak views are hidden and a missed marker is shown.
                            holder.rankText.setVisibility(View.GONE);
                            holder.punchIcon.setVisibility(View.GONE);
                            holder.statusText.setVisibility(View.GONE);
                            holder.praiseText.setVisibility(View.GONE);
                            holder.totalDayText.setVisibility(View.GONE);
                            AppUtils.setTextWithResDrawable(ClockMyPageActivity.this, holder.punchTimeText, R.drawable.icon_lost,
                                    R.string.not_checkined, 0);
                        } else {
                            // 迟到
                            if (item.getScore() < 0) {
                                // A negative score marks a late check-in. Otherwise the score is
                                // formatted as minutes early.
                                holder.statusText.setVisibility(View.GONE);
                                AppUtils.setTextWithResDrawable(ClockMyPageActivity.this, holder.punchTimeText, R.drawable.icon_late,
                                        R.string.lated, 0);
                            } else {
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(R.string.advance);
                                AppUtils.setTextDrawableString(ClockMyPageActivity.this, holder.punchTimeText, 0,
                                        DateUtil.formatAdvanceMinutes(ClockMyPageActivity.this, item.getScore()), 4);
                            }

                            holder.praiseText.setVisibility(View.VISIBLE);
                            holder.praiseText.setText(AppUtils.formatCountWan(item.getSpurCount()));
                            holder.totalDayText.setVisibility(View.VISIBLE);
                            holder.totalDayText.setText(String.format(getString(R.string.checkined_keep_day), item.getKeep()));

                            // Owners see a praise icon they cannot use, while other viewers see
                            // the liked or not-liked icon for each record.
                            if (isSelf) {
                                AppUtils.setTextDrawable(ClockMyPageActivity.this, holder.praiseText, R.drawable.clock_cant_praise, 0);
                            } else {
                                if (item.getLiked() == 1) {
                                    AppUtils.setTextDrawable(ClockMyPageActivity.this, holder.praiseText, R.drawable.clock_praised, 0);
                                } else {
                                    AppUtils.setTextDrawable(ClockMyPageActivity.this, holder.praiseText, R.drawable.clock_praise, 0);
                                }
                            }
                        }

                        // The row at index 1 is highlighted when its record is from today.
                        if ((position == 1) && DateUtil.isSameDay(item.getTime() * 1000L, System.currentTimeMillis())) {
                            holder.mainLayout.setBackgroundResource(R.drawable.rounded_corners_clock_list_item_bg1);

                        } else {
                            holder.mainLayout.setBackgroundResource(R.drawable.rounded_corners_clock_list_item_bg2);
                        }

                        holder.dateText.setText(DateUtil.formatCheckinDate(ClockMyPageActivity.this, item.getTime()));
                    }

                    // Final copy of the holder so the click listener can update this row's views.
                    final PunchItemHolder holder2 = holder;

                    holder.praiseText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Praising works only on other users' pages, with no praise in flight,
                            // on an unliked record, with a logged-in user (the check may open
                            // login) and with join info loaded.
                            if (!isSelf) {
                                if ((praisePosition < 0) && (item.getLiked() == 0)
                                        && AppUtils.checkLoginOrGoLogin(ClockMyPageActivity.this) && (joinInfo != null)) {
                                    // The UI is updated before the reply arrives: the row is
                                    // marked liked, the row count and the header total go up by
                                    // one, and the row animates. callback undoes these changes if
                                    // the request fails. The day is sent as yyyy-MM-dd built from
                                    // the record time in seconds.
                                    praisePosition = position;
                                    spurRequestId = clockService.requestPraise(hashCode(), BusOnlineApp.getUser().getTicket(), joinInfo.getUid(),
                                            DateUtil.formatMillis(item.getTime() * 1000L, "yyyy-MM-dd"));

                                    item.setLiked(1);
                                    item.setSpurCount(item.getSpurCount() + 1);

                                    if ((joinInfo != null) && (topHolder != null)) {
                                        joinInfo.setSpur_num(joinInfo.getSpur_num() + 1);
                                        topHolder.praiseCountText.setText(String.format(getString(R.string.got_spur_other_s),
                                                AppUtils.formatLargeCount(joinInfo.getSpur_num())));
                                    }
                                    AppUtils.setTextDrawable(ClockMyPageActivity.this, holder2.praiseText, R.drawable.clock_praised, 0);
                                    holder2.praiseText.setText(AppUtils.formatCountWan(item.getSpurCount()));
                                    holder2.praiseText.startAnimation(AnimationUtils.loadAnimation(ClockMyPageActivity.this,
                                            R.anim.scale_alpha_ani));
                                }
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Cached header views, stored on the row as a tag keyed by the header layout id.
     */
    class TopHolder {
        CircleMenuLayout circleMenu;
        ImageView userIcon;
        TextView workTimeText;
        TextView goldText;
        TextView praiseCountText;
        TextView praiseNewText;
    }

    /**
     * Cached record-row views, stored on the row as a tag keyed by the record layout id.
     */
    class PunchItemHolder {
        LinearLayout mainLayout, layout1, layout2, layout3;
        ImageView punchIcon;
        TextView statusText, punchTimeText, dateText, rankText, championText, championNameText, totalDayText, praiseText;
    }
}
