/*
 * Shows the user's favourite bus lines for the selected city as an expandable list, grouped by
 * favourite group, followed by a footer row and a block of popular community topics. Favourites
 * live in FavoriteManager per city code. Every edit (pin, delete, rename, move or empty a group)
 * changes that list in place, saves it, reports the change to FavoriteSyncManager, then calls
 * setFavorites so the adapter rebuilds its rows. Real-time arrival requests go through the shared
 * RequestService. Their replies reach callback, which matches them by request type and stored task
 * id, fills the shared BusOnlineApp.favBuses map and then checks boarding reminders. A Timer,
 * connectivity broadcasts and screen-on broadcasts all post REFRESH_COLLECT to a Handler to repeat
 * the request, and the fragment also drives the ad banner and popup, the shortcut header and the
 * error hint.
 */
package com.quavivio.app.bus.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.AboardAlarmTagSetActivity;
import com.quavivio.app.bus.activity.ClockRegisterActivity;
import com.quavivio.app.bus.activity.CollectGroupSettingActivity;
import com.quavivio.app.bus.activity.CommunityAddTopicActivity;
import com.quavivio.app.bus.activity.EBoardActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.ModifyAboardStationActivity;
import com.quavivio.app.bus.activity.NearbyActivity;
import com.quavivio.app.bus.activity.SearchActivity;
import com.quavivio.app.bus.activity.SubwayActivity;
import com.quavivio.app.bus.activity.TransitMainActivity;
import com.quavivio.app.bus.activity.WelcomeActivity;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.CollectItem;
import com.quavivio.app.bus.bean.EstimatedArrivalingCarInfo;
import com.quavivio.app.bus.bean.FavBus;
import com.quavivio.app.bus.bean.FavLine;
import com.quavivio.app.bus.bean.Favorite;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.bean.FavoriteSyncManager;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.Topics;
import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.service.CachedBusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AdImageLoader;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BusConstants;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.LengthLimitInputFilter;
import com.quavivio.app.bus.util.LineNameFormatter;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.widget.BusInfoItemSummary;
import com.quavivio.app.bus.widget.BusLineEditDialog;
import com.quavivio.app.bus.widget.ConfirmDeleteDialog;
import com.quavivio.app.bus.widget.GameInLayout;
import com.quavivio.app.bus.widget.GroupEditDialog;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.MTextView;
import com.quavivio.app.bus.widget.MyFragmentTabHost;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏线路界面
 */
public class CollectFragment extends Fragment implements OnClickListener, RequestService.ResponseCallback, ConfirmDeleteDialog.ConfirmDeleteCallback, GroupEditDialog.GroupEditListener, BusLineEditDialog.BusLineEditListener {
    /**
     * Request code for CommunityAddTopicActivity; onActivityResult switches the main tab host to
     * the "community" tab only when this request returns result code -1, which is
     * Activity.RESULT_OK.
     */
    public static final int ADDTOPIC_REQUESTCODE = 1007;
    /**
     * 发通知
     */
    public static final int NOTIFICATION_ID = R.string.imcoming_message;
    private static final String TAG = CollectFragment.class.getSimpleName();
    /**
     * Message code handled by handler; sendMessage removes any pending copy before sending, so
     * bursts from the timer and the broadcasts collapse into one queued refresh.
     */
    private static final int REFRESH_COLLECT = 1;
    /**
     * Values of actionbarType: TYPE_QUERY shows the search entry and possibly the transit button,
     * and TYPE_TAP shows the scroll-to-top entry instead.
     */
    private static final int TYPE_QUERY = 0;
    private static final int TYPE_TAP = 1;
    /**
     * Static, so every instance shares the one set in the latest onCreate; onDestroy sets it back
     * to null.
     */
    public static InputMethodManager imm;
    /**
     * One-shot flag set by onActivityResult for request 1003 and by a city change; onResume clears
     * it and fires a single real-time request.
     */
    public static boolean doGetCollectBuslineNearestCar = false;
    /**
     * Set true once parseJson finds a "car" array in a real-time response, and reset to false on
     * each onResume; it is a field separate from the method of the same name.
     */
    public static boolean getCollectBuslineNearestCar = false;
    private ExpandableListView collectExpandableListView;
    private CollectListAdapter mCollectBuslineAdapter;
    private RequestService mServiceAdapter;
    // 长按线路时的组位置
    private int longClickGroupPosition = -1;
    // 长按线路时的线路位置
    private int longClickChildPosition = -1;
    // 点击组的位置
    private int clickedGroupPosition = -1;
    private View rootView;
    private View errorLayout;
    private TextView errorText;
    private ImageView errorColseImage;
    private View adBannerLayout;
    private ImageView adBannerImage;
    private ImageButton adBannerColseImage;
    private View subwayBtn;
    private View nearbyBtn;
    private View llSignin;
    private ImageView mallPic;
    private TextView mallTitle;
    private View subwayBtnLayout;
    private View nearbyBtnLayout;
    private View signinBtnLayout;
    private GameInLayout gameInLayout;
    private int getAllAdTaskID;
    private int getWindowAdTaskID;
    private int getBannerAdTaskID;
    private TextView tvQuery;
    private TextView tvTap;
    private ImageView transitBtn;
    private View headerBtnLayout;
    private Dialog mDialog;
    private Dialog editModifyNameUtil;
    /**
     * 删除收藏线路确认对话框
     */
    private ConfirmDeleteDialog editConfirmDeleteUtil;
    /**
     * 编辑收藏线路弹出对话框
     */
    private BusLineEditDialog editBusLineUtil;
    /**
     * 编辑收藏组弹出对话框
     */
    private GroupEditDialog editGroupUtil;
    private NotificationManager mNM;
    /**
     * Tags (line names) of posted reminder notifications, kept so onDestroy can cancel each tagged
     * notification individually.
     */
    private Set<String> notifiedLines = new HashSet<String>();
    /**
     * Vibrator pattern in milliseconds, alternating off and on and starting with off: wait 300,
     * vibrate 200, wait 300, vibrate 200.
     */
    private long[] pattern = {300, 200, 300, 200};
    /**
     * Long-press menu for one line; built on first use in showCollectPopWindow and reused after
     * that.
     */
    private PopupWindow collectPopWindow;
    /**
     * Replaced as a pair with task by startRefreshTask and cleared by stopRefreshTask, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer;
    private ConnectivityChangedReceiver mConnectivityReceiver;
    private ScreenOnOffReceiver mScreenReceiver;
    private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    private IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private Vibrator vibrator;
    private LoadingDialog mProgressdialog;

    /**
     * Message id of the request that owns the progress dialog; callback dismisses the dialog only
     * when a reply carries this id, and dismissProgressDialog resets it to 0.
     */
    private int requestProgress = 0;

    /**
     * Set by onActivityResult for request 1001 and handled in the next onResume, which reloads
     * favourites, alarms and ads for the selected city.
     */
    boolean doUpdateCityLogic = false;
    private boolean isFirst = true;

    /**
     * Ids reported as ad click events when the nearby or subway shortcut is tapped.
     */
    private final String NEARBY_CLICK_ID = "7770008880";
    private final String METRO_CLICK_ID = "7770008881";

    /**
     * True while the no-network hint from errcode -551 is on screen, so the next reply that is not
     * a location update (type 1000) hides it again.
     */
    boolean isShowNoNet = false;

    /**
     * Message ids of the latest real-time and station-code requests; callback only parses a reply
     * whose id matches, and both start at -1 before any request is sent.
     */
    private int getCollectBuslineNearestCarID = -1;
    private int getStaCodeByStaIdId = -1;
    /**
     * Station-code lookups are sent only while this is true; parseGetStaCodeByStaId clears it as
     * soon as any code comes back.
     */
    private boolean bNeedGetStaCode = true;

    private int popularTopicsTask;

    /**
     * Number of topics in the last popular-topics reply; updateActionbar uses it to decide when
     * the topics block is on screen.
     */
    private int popularTopicsCount = 0;

    /**
     * The ad popup hides itself this many milliseconds after it is shown, through mHandler and the
     * AD_WINDOW_AUTO_HIDE_HANDLE_WHAT message.
     */
    final int AD_WINDOW_AUTO_HIDE_TIME = 5000;

    final int AD_WINDOW_AUTO_HIDE_HANDLE_WHAT = 1000;
    /**
     * Set on the first showAdWindow call and not reset anywhere in this class, so the popup
     * appears at most once per fragment instance.
     */
    private boolean bShowAdWindow = false;
    /**
     * Set when the banner is tapped; after that showAdBannerLayout no longer shows the banner.
     */
    private boolean bADClicked = false;

    /**
     * City code of the last topics request; onResume fetches topics again when the selected city
     * differs from it.
     */
    private String lastPopularTopicsCitycode = "";

    private int actionbarType = 0;

    /**
     * Set when gotoPostTopic runs while the user is logged out; onResume clears it and opens the
     * post screen again if a login has happened by then.
     */
    private boolean toPost = false;

    private TimerTask task = null;

    PopupWindow adWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editBusLineUtil = new BusLineEditDialog(getActivity(), R.style.add_dialog, this);
        editGroupUtil = new GroupEditDialog(getActivity(), R.style.add_dialog, this);
        editConfirmDeleteUtil = new ConfirmDeleteDialog(getActivity(), R.style.add_dialog, this);
        editConfirmDeleteUtil.setCanceledOnTouchOutside(false);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        loadBusLineCollect();

        loadOffStationAlarm();

        mNM = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        mConnectivityReceiver = new ConnectivityChangedReceiver();
        mScreenReceiver = new ScreenOnOffReceiver();
        // The screen receiver is registered once for each filter; the single unregisterReceiver
        // call in onDestroy removes both registrations.
        getActivity().registerReceiver(mConnectivityReceiver, connectivityFilter);
        getActivity().registerReceiver(mScreenReceiver, screenOffFilter);
        getActivity().registerReceiver(mScreenReceiver, screenOnFilter);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {

            rootView = inflater.inflate(R.layout.fragment_collect, container, false);
            findViewByID(rootView);
            setAdapter();
            setListener();
            mServiceAdapter = RequestService.getInstance(getContext());
            // The callback is registered before the first request so that its reply reaches
            // callback.
            mServiceAdapter.registerCallback(this);
            // rebuildItems always adds a footer group, so whenever the adapter exists its group
            // count is at least 1 and this request is sent.
            getCollectBuslineNearestCar();

            // Uses ads cached on BusOnlineApp; when none are cached, getAd asks the server, and
            // callback feeds the reply back into getAd.
            getAd(BusOnlineApp.advers, true);
            requestPopularTopics();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the mall picture and title from app config on every start, so config changes
        // made while the fragment was stopped show up.
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The subway shortcut is shown only for cities that have a MetroMap value.
        String metroMap = CityManager.getInstance().getUserSelectedCity().MetroMap;
        if (!AppUtils.isEmptyString(metroMap)) {
            subwayBtnLayout.setVisibility(View.VISIBLE);
        } else {
            subwayBtnLayout.setVisibility(View.GONE);
        }

        // Clears the stop flag that updateRefreshSchedule may set in onPause; without this the
        // handler would ignore every refresh message after returning.
        BusOnlineApp.isCollectStopRefresh = false;
        getCollectBuslineNearestCar = false;
        if (doUpdateCityLogic) {
            doUpdateCityLogic = false;
            updateCityLogic();

            doGetCollectBuslineNearestCar = true;
        }

        if (!lastPopularTopicsCitycode.equals(CityManager.getInstance().getUserSelectedCityCode())) {
            requestPopularTopics();
        }

        // Rebuilds the rows from FavoriteManager's current list for the city, since other screens
        // edit the same list.
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        mCollectBuslineAdapter.setFavorites(favorites);

        isFirst = false;

        // Favourite groups expand only when settings.unfold is "1"; every other group (footer,
        // topics, bottom row) always expands, because its children are the visible content. Groups
        // are only expanded here, never collapsed.
        int n = mCollectBuslineAdapter.getGroupCount();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                Object obj = mCollectBuslineAdapter.getGroup(i);
                if (obj instanceof Favorite) {
                    if ("1".equals(((Favorite) obj).settings.unfold)) {
                        collectExpandableListView.expandGroup(i);
                    }
                } else {
                    collectExpandableListView.expandGroup(i);
                }

            }
        }

        // isFirst was set false just above, so this runs whenever the flag is set.
        if (!isFirst && doGetCollectBuslineNearestCar) {
            doGetCollectBuslineNearestCar = false;
            getCollectBuslineNearestCar();
        }

        updateActionbar();

        try {
            // Fast schedule while visible: first tick after 10 s, then every 10 s; onPause
            // replaces it with a slower schedule or stops it.
            startRefreshTask(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null ad, the game entrance gets null and the mall entry shows only if the config
        // holds a mall link.
        showOrDismissIcon(null);

        if (toPost) {
            toPost = false;
            // 检测是否登录
            if (AppUtils.isLoggedIn())
                gotoPostTopic();//发帖
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, refreshing continues only if some group has reminders on: every 30 s in
        // rush hour, every 180 s otherwise. With no reminders on, it stops the timer and sets
        // isCollectStopRefresh so the handler ignores queued messages.
        updateRefreshSchedule();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists favourites, including unfold flags that changeGroupExpand changes in memory
        // without saving.
        FavoriteManager.getInstance().saveCurrent();
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Wrapped so that a failure here does not skip the rest of the teardown.
        try {
            mServiceAdapter.unregisterCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (editBusLineUtil != null) {
            editBusLineUtil.dismiss();
            editBusLineUtil = null;
        }

        if (editGroupUtil != null) {
            editGroupUtil.dismiss();
            editGroupUtil = null;
        }

        if (editConfirmDeleteUtil != null) {
            editConfirmDeleteUtil.dismiss();
            editConfirmDeleteUtil = null;
        }

        if (timer != null)
            timer.cancel();

        // Notifications are posted with the line name as tag; cancelling by id alone only removes
        // an untagged one, so each recorded tag is cancelled as well.
        mNM.cancel(R.string.imcoming_message);
        for (String tag : notifiedLines) {
            mNM.cancel(tag, R.string.imcoming_message);
        }
        getActivity().unregisterReceiver(mConnectivityReceiver);
        getActivity().unregisterReceiver(mScreenReceiver);
        vibrator.cancel();
        adBannerLayout = null;
        adBannerImage = null;
        if (imm != null)
            imm = null;

        super.onDestroy();
    }

    private void initData() {
        // Mall entry content comes from app config; an empty picture or title leaves the header's
        // current content in place.
        String mall_pic = BusOnlineApp.getAppConfig().getTransportation_additional_bar_mall_pic();
        String mall_title = BusOnlineApp.getAppConfig().getTransportation_additional_bar_mall_title();
        if (!TextUtils.isEmpty(mall_pic)) {
            // A custom Glide target sets the loaded drawable itself and then lets the base target
            // finish; load errors show the default error image.
            com.bumptech.glide.Glide.with(getActivity()).load(mall_pic).error(R.drawable.image_default_error).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(mallPic) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                    if (resource != null) {
                        CollectFragment.this.mallPic.setImageDrawable(resource);
                    }
                    super.onResourceReady(resource, transition);
                }
            });
        }
        if (!TextUtils.isEmpty(mall_title)) {
            mallTitle.setText(mall_title);
        }
    }

    private void setTransitVisibility() {
        // The transit button is shown only for cities whose config reports a community.
        if (CityManager.getInstance().getUserSelectedCity().hasCommunity())
            transitBtn.setVisibility(View.VISIBLE);
        else
            transitBtn.setVisibility(View.GONE);
    }

    private void sendMessage(int what) {
        // Pending copies of the same message are removed first, so the timer, the screen-on
        // broadcast and the connectivity broadcast cannot stack several refreshes.
        if (handler != null) {
            if (handler.hasMessages(what))
                handler.removeMessages(what);
            handler.sendEmptyMessage(what);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_COLLECT:
                    if (!BusOnlineApp.isCollectStopRefresh && !BusOnlineAPIClient.debugMode) {
                        getCollectBuslineNearestCar();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * On a connected network, asks for fresh arrivals; a disconnect is only logged, and the error
     * hint comes from the failing request's reply.
     */
    public class ConnectivityChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (mCollectBuslineAdapter != null && mCollectBuslineAdapter.getGroupCount() > 0) {
                    sendMessage(REFRESH_COLLECT);
                }
            } else {
                Log.i(TAG, "receive network disconnect broadcast");
            }
        }
    }

    public class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.i(TAG, "receive screen off broadcast");
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // 屏幕打开后，立刻发送请求
                if (mCollectBuslineAdapter != null && mCollectBuslineAdapter.getGroupCount() > 0)
                    sendMessage(REFRESH_COLLECT);
            }
        }
    }

    @Override
    public void moveToFirst() {
        if (editBusLineUtil != null) {
            editBusLineUtil.dismiss();
            editBusLineUtil = null;
        }
        moveToFirstBusLine();
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        mCollectBuslineAdapter.setFavorites(favorites);

        MobclickAgent.onEvent(getActivity(), "ev_line_top");
    }

    @Override
    public void modifyAboardStation() {
        if (editBusLineUtil != null) {
            editBusLineUtil.dismiss();
            editBusLineUtil = null;
        }
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        FavLine favLine = favorites.get(longClickGroupPosition).lines.get(longClickChildPosition);
        toModifyAboard(favLine.sublineID, favLine.referStationId, BusOnlineApp.getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude());

        MobclickAgent.onEvent(getActivity(), "ev_line_modify_station");
    }

    @Override
    public void delete() {
        if (editBusLineUtil != null) {
            editBusLineUtil.dismiss();
            editBusLineUtil = null;
        }
        deleteBusLine();
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        mCollectBuslineAdapter.setFavorites(favorites);
        MobclickAgent.onEvent(getActivity(), "ev_line_delete");
    }

    @Override
    public void cancel() {
        if (editBusLineUtil != null) {
            editBusLineUtil.dismiss();
            editBusLineUtil = null;
        }
    }

    @Override
    public void groupMoveToFirst() {
        if (editGroupUtil != null) {
            editGroupUtil.dismiss();
            editGroupUtil = null;
        }

        moveGroupToFirst();
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        mCollectBuslineAdapter.setFavorites(favorites);
        MobclickAgent.onEvent(getActivity(), "ev_group_top");
    }

    @Override
    public void groupModifyName() {
        if (editGroupUtil != null) {
            editGroupUtil.dismiss();
            editGroupUtil = null;
        }

        createAlarmDialog(getActivity());
        editModifyNameUtil.show();
    }

    /**
     * Rename dialog: prefilled with the current title, cursor at the end, input length limited by
     * LengthLimitInputFilter. Confirm rejects a blank name and, through
     * CollectGroupSettingActivity.isGroupExists with the old name passed along, a name that
     * already exists; only then does it rename, refresh the adapter and hide the keyboard.
     */
    private void createAlarmDialog(Context context) {
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_group_modify_name, null);
        FrameLayout flGroupModifyName = (FrameLayout) dialogLayout.findViewById(R.id.fl_group_modify_name);
        final EditText etGroupModifyNameDetail = (EditText) dialogLayout.findViewById(R.id.et_group_modify_name_detail);
        ImageView ivEdittextClear = (ImageView) dialogLayout.findViewById(R.id.footerview_select_cg_clear);
        TextView tvGroupModifyNameCancel = (TextView) dialogLayout.findViewById(R.id.tv_group_modify_name_cancel);
        TextView tvGroupModifyNameConfirm = (TextView) dialogLayout.findViewById(R.id.tv_group_modify_name_confirm);
        final String oldGroupName = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode()).get(clickedGroupPosition).title;
        etGroupModifyNameDetail.setText(oldGroupName);
        etGroupModifyNameDetail.setSelection(etGroupModifyNameDetail.length());
        etGroupModifyNameDetail.setFilters(new InputFilter[]{new LengthLimitInputFilter()});
        imm.showSoftInput(etGroupModifyNameDetail, InputMethodManager.HIDE_NOT_ALWAYS);

        editModifyNameUtil = new Dialog(context, R.style.add_dialog);
        editModifyNameUtil.setCanceledOnTouchOutside(false);
        tvGroupModifyNameCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editModifyNameUtil.dismiss();
                imm.hideSoftInputFromWindow(etGroupModifyNameDetail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        tvGroupModifyNameConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before validation, so a name made only of spaces counts as
                // blank.
                String groupName = etGroupModifyNameDetail.getText().toString().trim();
                if (AppUtils.isBlankString(groupName)) {
                    Toast.makeText(getActivity(), R.string.collect_group_no_input, Toast.LENGTH_SHORT).show();
                } else if (CollectGroupSettingActivity.isGroupExists(groupName, oldGroupName)) {
                    Toast.makeText(getActivity(), R.string.collect_group_is_exist, Toast.LENGTH_SHORT).show();
                } else {
                    modifyGroupName(groupName);
                    editModifyNameUtil.dismiss();
                    ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
                    mCollectBuslineAdapter.setFavorites(favorites);

                    imm.hideSoftInputFromWindow(etGroupModifyNameDetail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    MobclickAgent.onEvent(getActivity(), "ev_group_rename");
                }
            }
        });
        ivEdittextClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etGroupModifyNameDetail.setText("");
            }
        });
        editModifyNameUtil.setContentView(flGroupModifyName);
    }

    @Override
    public void groupDelete() {
        if (editGroupUtil != null) {
            editGroupUtil.dismiss();
            editGroupUtil = null;
        }

        editConfirmDeleteDialog();
    }

    @Override
    public void groupCancel() {
        if (editGroupUtil != null) {
            editGroupUtil.dismiss();
            editGroupUtil = null;
        }
    }

    private void editConfirmDeleteDialog() {
        // Shown on the UI thread; the dialog is rebuilt when an earlier confirm or cancel has
        // already dismissed and cleared it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editConfirmDeleteUtil == null)
                    editConfirmDeleteUtil = new ConfirmDeleteDialog(getActivity(), R.style.add_dialog, CollectFragment.this);
                editConfirmDeleteUtil.show();
            }
        });
    }


    @Override
    public void confirmDelete() {
        if (editConfirmDeleteUtil != null) {
            editConfirmDeleteUtil.dismiss();
            editConfirmDeleteUtil = null;
        }

        deleteGroup();
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        mCollectBuslineAdapter.setFavorites(favorites);
        MobclickAgent.onEvent(getActivity(), "ev_group_delete");
    }

    @Override
    public void confirmDeleteCancel() {
        if (editConfirmDeleteUtil != null) {
            editConfirmDeleteUtil.dismiss();
            editConfirmDeleteUtil = null;
        }

    }

    /**
     * 收藏线路读取本地存储的数据
     */
    protected void loadBusLineCollect() {
        FavoriteManager.getInstance().loadFavorites(CityManager.getInstance().getUserSelectedCityCode());
    }

    /**
     * 初始化各组件
     *
     * @param v
     */
    private void findViewByID(View v) {
        tvQuery = (TextView) v.findViewById(R.id.collect_query);
        tvQuery.setOnClickListener(this);
        tvTap = (TextView) v.findViewById(R.id.tap_to_top);
        tvTap.setOnClickListener(this);
        transitBtn = (ImageView) v.findViewById(R.id.collect_to_trans);
        errorLayout = v.findViewById(R.id.error_layout);
        errorText = (TextView) v.findViewById(R.id.error_textview);
        errorColseImage = (ImageView) v.findViewById(R.id.error_close);
        adBannerLayout = v.findViewById(R.id.ad_banner_layout);
        adBannerImage = (ImageView) v.findViewById(R.id.ad_banner_image);
        adBannerColseImage = (ImageButton) v.findViewById(R.id.ad_banner_close);

        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) v.findViewById(R.id.el_collect_busline);
        // Pull only from the top. When no request can be sent, the spinner stops at once;
        // otherwise the reply's callback stops it. Topics are refreshed in both cases.
        mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                if (!getCollectBuslineNearestCar())
                    mPullToRefreshExpandableListView.onRefreshComplete();

                requestPopularTopics();
            }
        });
        ListViewUtil.setupPullToRefresh(getResources(), mPullToRefreshExpandableListView);
        collectExpandableListView = mPullToRefreshExpandableListView.getRefreshableView();
        registerForContextMenu(collectExpandableListView);
        collectExpandableListView.setFooterDividersEnabled(false);

        // Shortcut header added as a non-selectable list header. It counts in
        // getFirstVisiblePosition and getCount, which updateActionbar relies on.
        headerBtnLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_top, null);
        nearbyBtn = headerBtnLayout.findViewById(R.id.item_main_top_nearby);
        subwayBtn = headerBtnLayout.findViewById(R.id.item_main_top_subway);
        llSignin = headerBtnLayout.findViewById(R.id.ll_item_main_top_signin);
        mallPic = (ImageView) headerBtnLayout.findViewById(R.id.mall_pic);
        mallTitle = (TextView) headerBtnLayout.findViewById(R.id.mall_title);
        nearbyBtnLayout = headerBtnLayout.findViewById(R.id.item_main_top_nearby_layout);
        subwayBtnLayout = headerBtnLayout.findViewById(R.id.item_main_top_subway_layout);
        signinBtnLayout = headerBtnLayout.findViewById(R.id.item_main_top_signin_layout);
        // The sign-in/mall entry stays hidden until showOrDismissIcon finds a mall link in the
        // config.
        signinBtnLayout.setVisibility(View.GONE);
        collectExpandableListView.addHeaderView(headerBtnLayout, null, false);

        gameInLayout = (GameInLayout) v.findViewById(R.id.layoutGameEntrance);
    }

    /**
     * Passes the type-10 ad, or null, to the game entrance and sets the mall entry's visibility
     * from the config on every call.
     */
    public void showOrDismissIcon(Adver ad) {
        if (gameInLayout != null) {
            gameInLayout.loadAdver(ad);
        }
        if (signinBtnLayout != null) {
            String icon = BusOnlineApp.getAppConfig().getTransportation_additional_bar_mall();
            if (!TextUtils.isEmpty(icon)) {
                signinBtnLayout.setVisibility(View.VISIBLE);
            } else {
                signinBtnLayout.setVisibility(View.GONE);
            }
        }
    }

    private void getListBottom(int t) {
        // Reads the list's bottom edge after t ms so a banner shown or hidden has changed the
        // layout first; the adapter uses it to size the topics header.
        collectExpandableListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int bottom = collectExpandableListView.getBottom();
                mCollectBuslineAdapter.setListBottom(bottom);
            }
        }, t);
    }

    private void setAdapter() {
        mCollectBuslineAdapter = new CollectListAdapter(getActivity());
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        mCollectBuslineAdapter.setFavorites(favorites);
        collectExpandableListView.setAdapter(mCollectBuslineAdapter);

        // Queued to run after the current layout pass, so the first measurement sees a laid-out
        // list.
        getListBottom(0);

        collectExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    Object obj = mCollectBuslineAdapter.getGroup(groupPosition);
                    if (obj instanceof Favorite) {
                        changeGroupExpand(((Favorite) obj).title, !collectExpandableListView.isGroupExpanded(groupPosition));
                    } else if (obj instanceof Topics) {
                        return true;
                    }
                } catch (Exception e) {
                }

                return false;
            }
        });
    }

    private void setListener() {
        errorColseImage.setOnClickListener(this);
        adBannerColseImage.setOnClickListener(this);
        adBannerLayout.setOnClickListener(this);
        nearbyBtn.setOnClickListener(this);
        subwayBtn.setOnClickListener(this);
        headerBtnLayout.findViewById(R.id.item_main_top_clock).setOnClickListener(this);
        llSignin.setOnClickListener(this);
        transitBtn.setOnClickListener(this);
        // Waits for scrolling to go idle before choosing the top-bar mode, so it is not
        // recalculated on every scroll frame.
        collectExpandableListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // 空闲状态
                        updateActionbar();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void setActionbar() {
        if (actionbarType == 0) {
            tvTap.setVisibility(View.GONE);
            tvQuery.setVisibility(View.VISIBLE);
            setTransitVisibility();
        } else if (actionbarType == 1) {
            tvTap.setVisibility(View.VISIBLE);
            tvQuery.setVisibility(View.GONE);
            transitBtn.setVisibility(View.GONE);
        }
    }

    private void updateActionbar() {
        // Counts rows from the first visible one to the end, where rows include the header, group
        // rows and child rows. Example: 30 rows and 15 topics give a threshold of 17; first
        // visible 14 leaves 16 rows, so TYPE_TAP; first visible 10 leaves 20, so TYPE_QUERY.
        int first = collectExpandableListView.getFirstVisiblePosition();
        int bottom = collectExpandableListView.getCount();
        if (popularTopicsCount > 0) {
            if (bottom - first <= popularTopicsCount + 2) {
                actionbarType = TYPE_TAP;
            } else {
                actionbarType = TYPE_QUERY;
            }
        } else {
            actionbarType = TYPE_QUERY;
        }
        setActionbar();
    }

    @Override
    public void onClick(View v) {
        Adver ad;
        switch (v.getId()) {
            case R.id.collect_query:
                toSearch(false);
                MobclickAgent.onEvent(getActivity(), "v3_2_1_home_search");
                break;
            case R.id.item_main_top_nearby:
                toNearby();
                break;
            case R.id.item_main_top_subway:
                toSubway();
                break;
            case R.id.item_main_top_clock:
                toWorkNotLate();
                break;
            case R.id.item_collect_footer_btnlayout:
                toSearch(true);
                MobclickAgent.onEvent(getActivity(), "v3_2_1_add_collectionline");
                break;
            case R.id.error_close:
                hideErrorHint();
                break;
            case R.id.btn_collect_empty:
                toSearch(true);
                MobclickAgent.onEvent(getActivity(), "v3_2_1_add_collectionline");
                break;
            case R.id.ad_window_close:
                hideAdWindow();
                MobclickAgent.onEvent(getActivity(), "v3_8_0_traffic_banner_ad_close_click");
                break;
            case R.id.ad_window_image:
                // The popup image carries its Adver as the view tag set in showAdWindow. The popup
                // passes 2, the banner 1 and the mall entry 6 as the last argument of
                // handleAdverClick.
                ad = (Adver) v.getTag();
                hideAdWindow();
                AppUtils.handleAdverClick(getActivity(), ad, 2);
                break;
            case R.id.ad_banner_close:
                hideAdBannerLayout();
                break;
            case R.id.ad_banner_layout:
                // Recorded before hiding, so this banner is not shown again for the life of the
                // fragment.
                bADClicked = true;
                ad = (Adver) adBannerImage.getTag();
                hideAdBannerLayout();
                AppUtils.handleAdverClick(getActivity(), ad, 1);
                break;
            case R.id.collect_to_trans:
                toTransit();
                break;
            case R.id.ll_item_main_top_signin:
            case R.id.mall_title:
                toMall();
                break;
            case R.id.tap_to_top:
                collectExpandableListView.smoothScrollToPosition(0);
                break;
            case R.id.pop_collect_top:
                try {
                    hideCollectPopWindow();
                    moveToFirstBusLine();
                    ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
                    mCollectBuslineAdapter.setFavorites(favorites);
                    MobclickAgent.onEvent(getActivity(), "ev_line_top");
                } catch (Exception e) {
                }
                break;
            case R.id.pop_collect_modify:
                try {
                    hideCollectPopWindow();
                    ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
                    FavLine favLine = favorites.get(longClickGroupPosition).lines.get(longClickChildPosition);
                    //到修改上车站界面
                    toModifyAboard(favLine.sublineID, favLine.referStationId, BusOnlineApp.getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude());
                    MobclickAgent.onEvent(getActivity(), "ev_line_modify_station");
                } catch (Exception e) {
                }
                break;
            case R.id.pop_collect_remind:
                try {
                    hideCollectPopWindow();
                    // The whole group is passed on, because boarding reminders are stored in each
                    // group's settings.
                    Favorite f = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode()).get(longClickGroupPosition);
                    Intent intent = new Intent(getActivity(), AboardAlarmTagSetActivity.class);
                    intent.putExtra("intent_key_favorite", (Serializable) f);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.pop_collect_delete:
                try {
                    hideCollectPopWindow();
                    deleteBusLine();
                    ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
                    mCollectBuslineAdapter.setFavorites(favorites);
                    MobclickAgent.onEvent(getActivity(), "ev_line_delete");
                } catch (Exception e) {
                }

                break;
            case R.id.pop_collect_cancel:
                hideCollectPopWindow();
                break;
            default:
                break;
        }
    }

    private void toWorkNotLate() {
        // Opens the user's clock page only when logged in and join info for that uid is stored on
        // the device; otherwise opens registration.
        if (AppUtils.isLoggedIn() && AppUtils.loadGameJoinInfo(getActivity(), BusOnlineApp.user.getUid()) != null)
            AppUtils.openClockMyPage(getActivity(), BusOnlineApp.user.getName(), BusOnlineApp.user.getUid(), null);
        else
            startActivity(new Intent(getActivity(), ClockRegisterActivity.class));
    }

    private void toTransit() {
        startActivity(new Intent(getActivity(), TransitMainActivity.class));
    }

    private void toSubway() {
        if (getActivity() != null) {
            Intent metroIntent = new Intent(getActivity(), SubwayActivity.class);
            metroIntent.putExtra("metromap", CityManager.getInstance().getUserSelectedCity().MetroMap);
            startActivity(metroIntent);
            MobclickAgent.onEvent(getActivity(), "v3_2_1_metro");

            // Reported with tag 0, the subway shortcut's fixed id and the current user's uid.
            RequestService.getInstance(BusOnlineApp.mApp).reportAdEvent(0, CachedBusOnlineAPIClient.AdType.CLICK, METRO_CLICK_ID, BusOnlineApp.getUser().getUid());

        }
    }

    private void toNearby() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), NearbyActivity.class));
            MobclickAgent.onEvent(getActivity(), "v3_2_1_near");

            RequestService.getInstance(BusOnlineApp.mApp).reportAdEvent(0, CachedBusOnlineAPIClient.AdType.CLICK, NEARBY_CLICK_ID, BusOnlineApp.getUser().getUid());
        }
    }

    private void toMall() {
        // Wraps the mall link from the config in a throwaway Adver with id 1 so the common
        // ad-click handling opens it.
        String a = BusOnlineApp.getAppConfig().getTransportation_additional_bar_mall();
        if (getActivity() != null && !TextUtils.isEmpty(a)) {
            Adver ad = new Adver();
            ad.adverId = 1;
            ad.adverJpumpUrl = a;
            AppUtils.handleAdverClick(getActivity(), ad, 6);
        }
    }

    private void toSearch(boolean fromAddLines) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Tells the search screen whether it was opened to add a favourite line (footer
            // buttons) or for a plain search.
            intent.putExtra("isCollect", fromAddLines);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only flags are set here; onResume, which runs after the result arrives, does the reload.
        // Request 1003 comes from toModifyAboard.
        if (requestCode == 1001) {
            doUpdateCityLogic = true;
        } else if (requestCode == 1003) {
            doGetCollectBuslineNearestCar = true;
        } else if (requestCode == ADDTOPIC_REQUESTCODE && resultCode == -1) {
            MyFragmentTabHost tabHost;
            if ((tabHost = MainActivity.getTabHost()) != null) {
                tabHost.setCurrentTabByTag("community");
            }
        }
    }

    public void updateCityLogic() {
        // Called on a city change: drops the current ads and forces a fresh ad request by passing
        // null, then reloads favourites and off-station alarms for the new city. Ad errors are
        // swallowed so the favourites still reload.
        try {
            hideAdBannerLayout();
            hideAdWindow();
            getAd(null, true);
        } catch (Exception e) {

        }

        loadBusLineCollect();

        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        mCollectBuslineAdapter.setFavorites(favorites);

        loadOffStationAlarm();
    }

    private void getAd(ArrayList<Adver> advers, boolean fromLocal) {
        // Ad types: 2 banner, 4 popup, 1 image preload only, 10 game entrance. Scanning stops
        // after four matching ads, and other types do not count. Example: types [1,1,1,1,2]
        // preload four images and return before the banner.
        if (advers != null && advers.size() > 0) {
            int handled = 0;
            for (int i = 0; i < advers.size(); i++) {
                if (advers.get(i).type == 2) {
                    handled++;
                    downloadAd(advers.get(i), 2);
                } else if (advers.get(i).type == 4) {
                    handled++;
                    downloadAd(advers.get(i), 4);
                } else if (advers.get(i).type == 1) {
                    handled++;
                    if (getActivity() != null) {
                        com.bumptech.glide.Glide.with(getActivity()).load(advers.get(i).adverUrl).preload();
                    }
                } else if (advers.get(i).type == 10) {
                    handled++;
                    showOrDismissIcon(advers.get(i));
                }
                if (handled >= 4) {
                    return;
                }
            }
        } else {
            // The server is asked only when fromLocal is true; callback calls back in with false,
            // so an empty server list does not trigger another request.
            if (fromLocal) {
                getAllAdTaskID = mServiceAdapter.requestAdvers(this.hashCode(), BusOnlineApp.sWidth, BusOnlineApp.sHeight, BusOnlineApp.getCurrentLocation().getLatitude(),
                        BusOnlineApp.getCurrentLocation().getLongitude(), CityManager.getInstance().getUserSelectedCityCode());
            }
        }
    }

    /**
     * 判断回调结果并进行相应字段的处理
     */
    @Override
    public void callback(Response response) {
        try {
            if (response.errcode == -551) {
                showErrorHint(R.string.network_error);
                // Set after showErrorHint, which clears the flag; the other order would leave it
                // false.
                isShowNoNet = true;
            } else if (isShowNoNet && response.requestType != 1000) {
                hideErrorHint();
                isShowNoNet = false;
            }


            if (response.requestType == 1000) {
                Log.i(TAG, "collect fragment callback location changed");
            } else if (response.requestType == 1020
                    && getCollectBuslineNearestCarID == response.messageid) {
                parsegetCollectBuslineNearestCar(response);
            } else if (response.requestType == 1062
                    && getAllAdTaskID == response.messageid) {
                if (response.data != null && response.success) {
                    BusOnlineApp.advers = (ArrayList<Adver>) response.data;
                    getAd(BusOnlineApp.advers, false);
                }
            } else if (getStaCodeByStaIdId == response.messageid && response.requestType == 1080) {
                parseGetStaCodeByStaId(response);
            } else if (popularTopicsTask == response.messageid && response.requestType == 1126) {
                if (response.success && response.data != null) {
                    Topics topics = (Topics) response.data;
                    ArrayList<Topic> ts = topics.getTopics();
                    // Stored for updateActionbar; the adapter then rebuilds with the topics and
                    // expandTopics opens their groups.
                    popularTopicsCount = ts != null ? ts.size() : 0;

                    if (mCollectBuslineAdapter != null) {
                        mCollectBuslineAdapter.setTopics(topics);
                        expandTopics();
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                // The progress dialog closes only for the request that owns it and never for types
                // 1027 and 1062. The pull-to-refresh spinner is stopped for every reply, including
                // unrelated ones.
                if (requestProgress == response.messageid && (response == null || (response.requestType != 1027 && response.requestType != 1062))) {
                    dismissProgressDialog();
                }
                mPullToRefreshExpandableListView.onRefreshComplete();
            } catch (Exception ex) {
            }
        }
    }

    private void expandTopics() {
        // Delayed 200 ms so the groups rebuilt by setTopics exist before they are expanded; topics
        // and footer groups are expanded, favourite groups are left as they are.
        collectExpandableListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int n = mCollectBuslineAdapter.getGroupCount();
                for (int i = 0; i < n; i++) {
                    Object obj = mCollectBuslineAdapter.getGroup(i);
                    if (obj instanceof Topics || obj instanceof CollectItem)
                        collectExpandableListView.expandGroup(i);
                }
            }
        }, 200);
    }

    private void downloadAd(final Adver ad, final int type) {
        // Ads with no image URL are skipped. A bitmap that loads becomes the popup for type 4 or
        // the banner for type 2; a null bitmap shows nothing, and exceptions are swallowed.
        if (ad == null || AppUtils.isBlankString(ad.adverUrl))
            return;
        new AdImageLoader(new AdImageLoader.AdImageListener() {
            @Override
            public void onImageLoaded(Bitmap b) {
                try {
                    if (b != null) {
                        if (type == 4) {
                            showAdWindow(ad, b);
                        } else if (type == 2) {
                            showAdBannerLayout(ad, b);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, type).execute(ad.adverUrl);
    }

    /**
     * 获取附近车辆回调处理
     *
     * @param response
     */
    private void parsegetCollectBuslineNearestCar(Response response) {
        if (response != null && response.success) {
            hideErrorHint();
            try {
                if (CityManager.getInstance().getUserSelectedCityCode().equals(response.currCity.code)) {
                    parseJson(response);
                    ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
                    mCollectBuslineAdapter.setFavorites(favorites);
                    refreshAboardStationAlarm();
                }
            } catch (Exception e) {
            }
        } else {
            showErrorHint(response, false, response.requestType);
        }
        mPullToRefreshExpandableListView.onRefreshComplete();
    }

    private void parseJson(Response response) {
        // Expected reply: top-level "systime" and a "car" array whose entries carry lineid,
        // line_status, line_type, referStationId, an optional "car" object and an optional
        // "expect" object.
        JSONObject allBusInfo = (JSONObject) response.data;
        JSONArray lineInfo = allBusInfo.optJSONArray("car");
        if (lineInfo != null) {
            getCollectBuslineNearestCar = true;
            int size = lineInfo.length();
            for (int i = 0; i < size; i++) {
                JSONObject perLineInfo = lineInfo.optJSONObject(i);
                if (perLineInfo != null) {
                    String lineId = perLineInfo.optString("lineid");
                    int lineState = perLineInfo.optInt("line_status");

                    // Line types are recorded even when the station id is missing; a type of 10
                    // switches the row to distance display and excludes the line from reminders.
                    if (!AppUtils.isBlankString(lineId)) {
                        int lineType = perLineInfo.optInt("line_type");
                        BusOnlineApp.favLineTypes.put(lineId, lineType);
                    }

                    String stationId = perLineInfo.optString("referStationId");
                    if (AppUtils.isBlankString(lineId) || AppUtils.isBlankString(stationId)) {
                        continue;
                    }

                    FavBus favBus = null;
                    // The key is the line id followed directly by the station id, e.g. "12" +
                    // "345" gives "12345"; the adapter and the reminder check build the same key.
                    if (BusOnlineApp.favBuses.containsKey(lineId + stationId)) {
                        favBus = BusOnlineApp.favBuses.get(lineId + stationId);
                    }

                    if (favBus == null) {
                        favBus = new FavBus();
                        BusOnlineApp.favBuses.put(lineId + stationId, favBus);
                    }

                    favBus.line_status = lineState;

                    JSONObject carInfo = perLineInfo.optJSONObject("car");
                    // Without a car object the arrival fields are cleared so an old bus is not
                    // shown. lastId is never touched here, so a reminder already given for one car
                    // id is not repeated.
                    if (carInfo != null && carInfo.length() > 0) {
                        favBus.waittime = carInfo.optLong("waittime");
                        favBus.diff = carInfo.optString("diff");
                        favBus.stationstate = carInfo.optString("stationstate");
                        favBus.name = carInfo.optString("name");
                        // systime comes from the top-level object, not from the car entry.
                        favBus.systime = allBusInfo.optLong("systime");
                        favBus.gpstime = carInfo.optLong("gpstime");
                        favBus.id = carInfo.optString("carid");
                        favBus.distance = carInfo.optLong("distance");
                    } else {
                        favBus.waittime = 0;
                        favBus.diff = null;
                        favBus.name = null;
                        favBus.systime = 0;
                        favBus.gpstime = 0;
                        favBus.id = null;
                        favBus.distance = 0;
                    }

                    JSONObject expectInfo = perLineInfo.optJSONObject("expect");
                    if (expectInfo != null) {
                        favBus.estimateInfo = new EstimatedArrivalingCarInfo(expectInfo);
                    } else {
                        favBus.estimateInfo = new EstimatedArrivalingCarInfo();
                    }
                }
            }
        }
    }

    private void parseGetStaCodeByStaId(Response response) {
        // The reply maps station id to station code. Every favourite line whose referStationId is
        // a key gets that code in memory, and a later saveCurrent persists it like the other
        // in-place edits. Any code received ends further lookups.
        if (response != null && response.success && null != response.data) {
            HashMap<String, String> staCodeMap = (HashMap<String, String>) response.data;
            if (staCodeMap != null) {
                ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
                int size = favorites.size();
                for (int i = 0; i < size; i++) {
                    if (favorites.get(i) == null)
                        continue;
                    final ArrayList<FavLine> lines = favorites.get(i).lines;
                    int lsize = lines.size();
                    for (int j = 0; j < lsize; j++) {
                        FavLine line = lines.get(j);
                        if (line == null)
                            continue;
                        String sc = staCodeMap.get(line.referStationId);
                        if (!TextUtils.isEmpty(sc)) {
                            line.referStationCode = sc;
                            if (bNeedGetStaCode) {
                                bNeedGetStaCode = false;
                            }
                        }
                    }
                }
            }
        }
    }

    private void dismissProgressDialog() {
        requestProgress = 0;
        if (mProgressdialog != null && mProgressdialog.isDialogShowing()) {
            mProgressdialog.dismiss();
        }
    }

    private void updateRefreshSchedule() {
        // Chooses the background refresh rate: stop when no group has reminders on, 30 s in rush
        // hour, 180 s otherwise.
        if (isOffAllAboardAlarm()) {
            BusOnlineApp.isCollectStopRefresh = true;
            stopRefreshTask();
        } else {
            if (isRushHour()) {
                startRefreshTask(30000);
            } else {
                startRefreshTask(180000);
            }
        }
    }


    /**
     * 判断是否是高峰时间
     *
     * @return
     */
    private boolean isRushHour() {
        boolean isRushHour = false;
        long nowTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 7 to 9 and 17 to 19 inclusive in device local time, i.e. 07:00–09:59 and
        // 17:00–19:59. Example: 16:30 gives hour 16, which is not rush hour.
        if ((hour > 6 && hour < 10) || (hour > 16 && hour < 20)) {
            isRushHour = true;
        }
        return isRushHour;
    }

    /**
     * periodMs is the repeat period in milliseconds, and the first refresh always comes 10 s after
     * scheduling. A cancelled Timer cannot take new tasks and a TimerTask can be scheduled only
     * once, so both are replaced every time.
     */
    private void startRefreshTask(int periodMs) {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        task = new RefreshTask();
        timer = new Timer();
        timer.schedule(task, 10 * 1000, periodMs);
    }

    private void stopRefreshTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 只有在所有车都没打开闹钟情况下，才反转才有值
     *
     * @return
     */
    private boolean isOffAllAboardAlarm() {
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());

        // A null or empty list returns true. A group counts as on only when remindStatus is "1"
        // and it holds at least one line.
        if (favorites != null && !favorites.isEmpty()) { // 有线路
            for (int i = 0; i < favorites.size(); i++) {
                if ("1".equals(favorites.get(i).settings.remindStatus) && favorites.get(i).lines != null && favorites.get(i).lines.size() > 0) {  // 有打开了上车提醒的组
                    return false;
                }
            }
        }

        return true;
    }

    private void toEBoardActivity(String lineId, String staId, double lat, double lng) {
        // Opens the live board for the tapped line and its boarding station, with the current
        // location.
        Intent intent = new Intent(getActivity(), EBoardActivity.class);
        intent.putExtra("lineId", lineId);
        intent.putExtra("stationId", staId);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "ev_search_line_from_collect_click");
    }

    private void toModifyAboard(String lineId, String staId, double lat, double lng) {
        // Passes the long-press indices, which point into FavoriteManager's list, so the editor
        // can find the line; the result arrives as request 1003.
        Intent intent = new Intent(getActivity(), ModifyAboardStationActivity.class);
        intent.putExtra("longClickGroupPosition", longClickGroupPosition);
        intent.putExtra("longClickChildPosition", longClickChildPosition);
        intent.putExtra("lineId", lineId);
        intent.putExtra("stationId", staId);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        startActivityForResult(intent, 1003);
    }

    /**
     * run executes on the Timer's background thread, so it only posts REFRESH_COLLECT and the
     * request and UI updates happen on the Handler's thread.
     */
    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            sendMessage(REFRESH_COLLECT);
        }

    }

    public boolean onBackPressed() {
        // Saves favourites, then returns true when a popup was dismissed so the host can consume
        // the back press; evaluation stops at the first popup that was dismissed.
        FavoriteManager.getInstance().saveCurrent();
        return hideCollectPopWindow() || hideAdWindow() || hideCollectPopWindow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    public void saveDataObject(String _filename, Object _object) {
        // Serializes an object into an app-private file with this name, deleting any existing file
        // first. All errors are swallowed, so callers get no signal of failure.
        FileOutputStream fos = null;
        try {
            File filename = BusOnlineApp.mApp.getFileStreamPath(_filename);
            if (filename.exists()) {
                filename.delete();
            }
            fos = BusOnlineApp.mApp.openFileOutput(_filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(_object);
            oos.flush();
            oos.close();
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private boolean getCollectBuslineNearestCar() {
        // Builds two parallel comma lists in favourite order: entry i of the subline list and of
        // the station list belong to the same line. Example: lines (L1,S1) and (L2,S2) give
        // "L1,L2" and "S1,S2". Returns true when a request went out, so pull-to-refresh waits for
        // the reply.
        boolean b = false;
        if (mCollectBuslineAdapter != null && mCollectBuslineAdapter.getGroupCount() > 0) {
            String sublineIDS = "";
            String stationIDS = "";
            String staCodeIDS = "";
            ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i) != null && favorites.get(i).lines != null) {
                    for (int j = 0; j < favorites.get(i).lines.size(); j++) {
                        if ("".equals(sublineIDS)) {
                            sublineIDS = favorites.get(i).lines.get(j).sublineID;
                            stationIDS = favorites.get(i).lines.get(j).referStationId;
                        } else {
                            sublineIDS = sublineIDS + ","
                                    + favorites.get(i).lines.get(j).sublineID;
                            stationIDS = stationIDS + ","
                                    + favorites.get(i).lines.get(j).referStationId;
                        }
                        // Station ids of lines that still lack a station code are collected for a
                        // separate lookup, sent only while bNeedGetStaCode is true.
                        if (AppUtils.isBlankOrNullString(favorites.get(i).lines.get(j).referStationCode)) {
                            if (TextUtils.isEmpty(staCodeIDS))
                                staCodeIDS = favorites.get(i).lines.get(j).referStationId;
                            else
                                staCodeIDS = staCodeIDS + ","
                                        + favorites.get(i).lines.get(j).referStationId;
                        }
                    }
                }
            }
            getCollectBuslineNearestCarID = mServiceAdapter.getRealTimeLineInfo(
                    this.hashCode(), sublineIDS, stationIDS);
            if (bNeedGetStaCode && !TextUtils.isEmpty(staCodeIDS)) {
                getStaCodeByStaIdId = mServiceAdapter.getStationCodeByStationId(hashCode(), staCodeIDS, true);
            }
            b = true;
        }
        return b;
    }

    private void requestPopularTopics() {
        // The city code is recorded before sending, so onResume compares against the city that was
        // requested; up to 15 topics are asked for with the user's ticket.
        lastPopularTopicsCitycode = CityManager.getInstance().getUserSelectedCityCode();
        popularTopicsTask = mServiceAdapter.getPopularTopics(this.hashCode(), BusOnlineApp.getUser().getTicket(), lastPopularTopicsCitycode, 0.0, "0", 15);
    }

    /**
     * Checks each group whose remindStatus and unfold are both "1" and whose getFavState result is
     * not 0. Each line is checked except type-10 lines. A line fires when its stations-left count
     * is 0 or more and its car id differs from lastId, the last car it was reminded about.
     */
    private void refreshAboardStationAlarm() {
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        if (favorites == null || favorites.isEmpty()) {
            return;
        } else {
            String alarmMsg = "";
            Favorite f;
            FavLine line;
            FavBus favBus;
            int nFavAlarmStatus = -1;
            for (int i = 0, size = favorites.size(); i < size; i++) {
                f = favorites.get(i);
                nFavAlarmStatus = AppUtils.getFavState(f.settings);
                if ("1".equals(f.settings.remindStatus) && "1".equals(f.settings.unfold) && nFavAlarmStatus != 0) { // 当前组打开了提醒，并且处于展开状态
                    String lineId;
                    String stationId;
                    lineLoop:
                    for (int j = 0, listSize = f.lines.size(); j < listSize; j++) {
                        line = f.lines.get(j);
                        lineId = line.sublineID;

                        Integer lineType = BusOnlineApp.favLineTypes.get(lineId);
                        if (lineType != null && lineType == 10)
                            continue;

                        stationId = line.referStationId;

                        favBus = BusOnlineApp.favBuses.get(lineId + stationId);
                        if (favBus != null && !AppUtils.isEmptyString(favBus.diff) && Integer.valueOf(favBus.diff) >= 0
                                && (AppUtils.isEmptyString(favBus.lastId) || !favBus.lastId.equals(favBus.id))) {
                            // Type 1 compares stations left with alarmDist; type 2 compares
                            // waittime in seconds with alarmTime minutes times 60. Example:
                            // alarmTime 5 gives 300 s, so a wait of 240 s fires.
                            switch (BusOnlineApp.alarmType) {  // 按站数还是按时间提醒
                                case 1:
                                    if (Integer.valueOf(favBus.diff) <= BusOnlineApp.alarmDist) {
                                        alarmMsg += show(line, favBus) + "\n";

                                        // A getFavState result of -1 makes the reminder one-shot.
                                        // The group's remindStatus becomes "0" and is saved,
                                        // synced and shown, and its remaining lines are not
                                        // checked this round.
                                        if (nFavAlarmStatus == -1) {
                                            f.settings.remindStatus = "0";
                                            FavoriteManager.getInstance().saveCurrent();

                                            FavoriteSyncManager.getInstance().modifySettings(f.title, f.settings, CityManager.getInstance().getUserSelectedCityCode());

                                            mCollectBuslineAdapter.setFavorites(FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode()));
                                            break lineLoop;  // 退出内部的for循环
                                        }
                                    }
                                    break;

                                case 2:
                                    if (favBus.waittime <= BusOnlineApp.alarmTime * 60) {
                                        alarmMsg += show(line, favBus) + "\n";

                                        if (nFavAlarmStatus == -1) {
                                            f.settings.remindStatus = "0";
                                            FavoriteManager.getInstance().saveCurrent();

                                            FavoriteSyncManager.getInstance().modifySettings(f.title, f.settings, CityManager.getInstance().getUserSelectedCityCode());

                                            mCollectBuslineAdapter.setFavorites(FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode()));
                                            break lineLoop;  // 退出内部的for循环
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
            }

            // Collected messages go into a system-level dialog only when the app is not in the
            // foreground; in the foreground show() posts a notification for each line instead.
            if (!AppUtils.isAppInForeground(BusOnlineApp.mApp) && !AppUtils.isEmptyString(alarmMsg))
                showAboardAlarmDialog(alarmMsg);
        }
    }

    private String show(FavLine line, FavBus favBus) {
        // Records the car id first so the same car cannot fire again. Diff 0 with stationstate 1
        // gives the arrived text; diff 1 with stationstate 2 and under 60 s gives the
        // arriving-soon text; anything else gives a count message.
        String result = null;
        favBus.lastId = favBus.id;
        int leftStations = Integer.valueOf(favBus.diff);
        int stationstate = Integer.valueOf(favBus.stationstate);
        long waitTime = favBus.waittime;
        if (leftStations == 0 && stationstate == 1) {
            result = line.name + "已到站, 请抓紧时间上车!";
        } else if (leftStations == 1 && stationstate == 2 && waitTime < 60) {
            result = line.name + "即将到站, 请准备上车!";
        } else {
            result = generateMessage(line.name, line.referStationName, favBus.diff, favBus.waittime);
        }

        if (AppUtils.isAppInForeground(BusOnlineApp.mApp)) {
            showAppNotification(line.name, result);
        }
        return result;
    }

    private String generateMessage(String lineName, String stationStart, String stationLeft, long waitTime) {
        // waitTime is in seconds. Under 60 shows seconds, an exact number of minutes shows minutes
        // only, anything else shows minutes and seconds: 45 gives 45 s, 120 gives 2 min, 150 gives
        // 2 min 30 s. Only the first format passes an explicit locale.
        String result = null;

        if (waitTime < 60) {
            result = String.format(Locale.CHINESE, "%1$s离%2$s还有%3$s个站, 约%4$s秒", lineName, stationStart, stationLeft, waitTime);
        } else if (waitTime % 60 == 0) {
            result = String.format("%1$s离%2$s还有%3$s个站, 约%4$s分", lineName, stationStart, stationLeft, (waitTime / 60));
        } else {
            result = String.format("%1$s离%2$s还有%3$s个站, 约%4$s分%5$s秒", lineName, stationStart, stationLeft, (waitTime / 60), waitTime % 60);
        }

        return result;
    }

    private void showAboardAlarmDialog(String alarmMsg) {
        Uri alert;
        try {
            // Plays the default notification sound; any failure here, such as no sound being set,
            // is ignored so the vibration and dialog still follow.
            alert = RingtoneManager.getActualDefaultRingtoneUri(BusOnlineApp.mApp, RingtoneManager.TYPE_NOTIFICATION);  // 报警铃声
            Ringtone r = RingtoneManager.getRingtone(getActivity(), alert);
            r.play();
        } catch (Exception e) {
        }

        vibrator.vibrate(pattern, -1);  // -1 不重复，非-1为从pattern的指定下标开始重复
        // Only one alarm dialog is kept: an open one is dismissed before mDialog is replaced with
        // a new one.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // The dialog is built on the application context and given the overlay window type
        // (system-alert before API 26) because it is shown while the app is in the background.
        // That window type needs the overlay permission.
        createAlarmDialog(getActivity().getApplicationContext(), alarmMsg);

        // 修改对话框类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        mDialog.show();
    }

    /**
     * Alarm dialog, separate from the rename dialog overload. The layout is inflated through the
     * activity, but the dialog is built on the given context; confirm only dismisses it.
     */
    private void createAlarmDialog(Context context, String alarmMsg) {
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alarm, null);
        LinearLayout llAlarmDialog = (LinearLayout) dialogLayout.findViewById(R.id.ll_alarm_dialog);
        TextView alarmContent = (TextView) dialogLayout.findViewById(R.id.alarm_content);
        TextView alarmConfirm = (TextView) dialogLayout.findViewById(R.id.alarm_confirm);
        alarmContent.setText(alarmMsg);

        mDialog = new Dialog(context, R.style.alarm_dialog);
        mDialog.setCanceledOnTouchOutside(false);
        alarmConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(llAlarmDialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("NewApi")
    private void showAppNotification(String lineName, String contentText) {
        try {
            notifiedLines.add(lineName);
            showAppNotification2(lineName, contentText);
        } catch (Exception e) {
            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
            intent.putExtra("fromWhat", "notify");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String tickerText = getString(R.string.imcoming_message, contentText);
            int smallIcon = Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notify_sdk21 : R.drawable.ic_notify;
            String contentTitle = "上车提醒";
            Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            Notification notification = new NotificationCompat.Builder(getActivity())
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(bitmapIcon)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();
            mNM.notify(lineName, R.string.imcoming_message, notification);
        }
    }

    /**
     * 添加通知到通知栏
     *
     * @param lineName
     * @param contentText
     */
    private void showAppNotification2(String lineName, String contentText) {
        // Tapping opens WelcomeActivity with fromWhat set to "notify"; FLAG_UPDATE_CURRENT with
        // request code 0 means every reminder shares one PendingIntent whose extras are refreshed.
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        intent.putExtra("fromWhat", "notify");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());

        builder.setContentTitle("上车提醒");
        builder.setContentText(contentText);
        builder.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notify_sdk21 : R.drawable.ic_notify);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        builder.setLargeIcon(bitmap);

        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);//通知优先级

        builder.setTicker(contentText);//设置通知的提示消息
        builder.setContentIntent(contentIntent);

        builder.setDefaults(Notification.DEFAULT_ALL);

        Notification notify = builder.build();
        mNM.notify(lineName, R.string.imcoming_message, notify);
    }

    public static List<BusStation> removeDuplicateWithOrder(List<?> list) {
        // Keeps the first station seen for each name, in order. Example: [A, B, A'] with A and A'
        // sharing a name gives [A, B]. Every element must be a BusStation, or the cast throws
        // ClassCastException.
        Set<String> s = new HashSet<String>();
        List<BusStation> newList = new ArrayList<BusStation>();
        for (Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
            BusStation busStation = (BusStation) iter.next();
            if (s.add(busStation.name))
                newList.add(busStation);
        }
        return newList;
    }

    /**
     * Groups form one mixed list: copies of favourite groups that have lines, then one footer item
     * (empty or non-empty), then, when topics exist, the Topics object and a bottom item. Example:
     * Work with 2 lines, Home with 0, and 3 topics give groups [Work, footer, Topics, bottom] with
     * 2, 1, 3 and 1 children.
     */
    public class CollectListAdapter extends BaseExpandableListAdapter {

        /**
         * Favourite groups here are the objects returned by Favorite.clone(), so code that edits
         * data maps a row back to FavoriteManager's list by title, not by position.
         */
        private ArrayList<Object> items = new ArrayList<>();
        private ArrayList<Favorite> favorites = new ArrayList<>();
        private Context context;
        private Resources resources;
        private LayoutInflater inflater;
        /**
         * The footer's bottom edge is measured once after it is drawn; the flag is set again when
         * the list goes from having groups to being empty.
         */
        private boolean needsBottomMeasure = true;
        private int listBottom = 0;
        /**
         * Both measurements must be positive before buildTopicsHeader stretches the topics header.
         */
        private int footerBottom = 0;
        private Topics topics;
        private boolean wasEmpty = false;

        public CollectListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            resources = context.getResources();
            rebuildItems();
        }

        public void setFavorites(ArrayList<Favorite> newFavorites) {
            // The references are copied into the adapter's own list, so later reordering of the
            // passed list does not show until the next call.
            this.favorites.clear();
            this.favorites.addAll(newFavorites);
            rebuildItems();
        }

        private void setTopics(Topics topics) {
            this.topics = topics;
            rebuildItems();
        }

        private void rebuildItems() {
            items.clear();
            for (Favorite favorite : favorites) {
                if (favorite != null && favorite.lines != null && favorite.lines.size() > 0) {
                    try {
                        items.add(favorite.clone());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only a switch from non-empty to empty asks for a new footer measurement; an
            // empty-to-non-empty switch keeps the old footerBottom.
            if (items.size() > 0) {
                wasEmpty = false;
                addNonEmptyItem();
            } else {
                if (!wasEmpty)
                    needsBottomMeasure = true;
                wasEmpty = true;
                addEmptyItem();
            }

            addTopicsItem();

            notifyDataSetChanged();
        }

        private void addNonEmptyItem() {
            CollectItem item = new CollectItem();
            item.setType(CollectItem.TYPE.ITEM_NONEMPTY.ordinal());
            items.add(item);
        }

        private void addEmptyItem() {
            CollectItem item = new CollectItem();
            item.setType(CollectItem.TYPE.ITEM_EMPTY.ordinal());
            items.add(item);
        }

        private void addBottomItem() {
            CollectItem item = new CollectItem();
            item.setType(CollectItem.TYPE.ITEM_BOTTOM.ordinal());
            items.add(item);
        }

        private void addTopicsItem() {
            // The topics block and its bottom row are added only when the topic list is non-empty.
            if (topics != null) {
                ArrayList<Topic> ts = topics.getTopics();
                if (ts != null && ts.size() > 0) {
                    items.add(topics);
                    addBottomItem();
                }
            }
        }

        public ArrayList<Favorite> getFavoriteGroups() {
            ArrayList<Favorite> lst = new ArrayList<>();
            for (Object item : items) {
                if (item instanceof Favorite) {
                    lst.add((Favorite) item);
                }
            }
            return lst;
        }

        public int getListBottom2() {
            // Returns the last bottom edge passed to setListBottom, or 0 before the first
            // measurement.
            return listBottom;
        }

        public void setListBottom(int listBottom) {
            // Notifies the list so the topics header is rebound with a height based on the new
            // bottom edge.
            this.listBottom = listBottom;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int size = 0;
            if (groupPosition < items.size()) {
                Object o = items.get(groupPosition);
                if (o instanceof Favorite) {
                    Favorite f = (Favorite) o;
                    size = f.lines.size();
                } else if (o instanceof CollectItem) {
                    size = 1;
                } else if (o instanceof Topics) {
                    Topics ts = (Topics) o;
                    ArrayList<Topic> topics = ts.getTopics();
                    size = topics == null ? 0 : topics.size();
                }
            }
            return size;
        }

        @Override
        @Deprecated
        public Object getGroup(int groupPosition) {
            // Returns null for an invalid position instead of throwing; callers test the result
            // with instanceof.
            Object obj = null;
            try {
                obj = items.get(groupPosition);
            } catch (Exception e) {
            }
            return obj;
        }

        @Override
        @Deprecated
        public Object getChild(int groupPosition, int childPosition) {
            // For footer items the child is the item's type number, which getChildView compares
            // with the CollectItem.TYPE ordinals to choose the footer view.
            Object obj = items.get(groupPosition);
            if (obj instanceof Favorite) {
                Favorite f = (Favorite) obj;
                obj = f.lines.get(childPosition);
            } else if (obj instanceof CollectItem) {
                CollectItem ci = (CollectItem) obj;
                obj = ci.getType();
            } else if (obj instanceof Topics) {
                Topics ts = (Topics) obj;
                ArrayList<Topic> topics = ts.getTopics();
                obj = topics == null ? null : topics.get(childPosition);
            } else {
                obj = null;
            }
            return obj;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view;
            Object obj = getGroup(groupPosition);
            if (obj instanceof Favorite) {
                Favorite f = (Favorite) obj;
                view = buildGroupView(f, isExpanded, convertView, parent);
            } else if (obj instanceof CollectItem) {
                view = buildPlaceholderView(convertView, parent);
            } else if (obj instanceof Topics) {
                view = buildTopicsHeader(convertView, parent);
            } else {
                view = new View(context);
            }

            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            Object obj = getChild(groupPosition, childPosition);
            if (obj instanceof FavLine) {
                FavLine line = (FavLine) obj;
                view = buildChildView(line, groupPosition, childPosition, isLastChild, convertView, parent);
            } else if (obj instanceof Integer) {
                if (((int) obj) == CollectItem.TYPE.ITEM_EMPTY.ordinal())
                    view = buildEmptyFooter(convertView, parent);
                else if (((int) obj) == CollectItem.TYPE.ITEM_NONEMPTY.ordinal())
                    view = buildNonEmptyFooter(convertView, parent);
                else if (((int) obj) == CollectItem.TYPE.ITEM_BOTTOM.ordinal())
                    view = buildBottomView(convertView, parent);
                else
                    view = new View(context);
            } else if (obj instanceof Topic) {
                view = buildTopicView((Topic) obj, convertView, parent);
            } else
                view = new View(context);

            return view;
        }

        private View buildGroupView(Favorite f, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            View view;
            // The holder is stored under the layout id as tag key, so a recycled view from another
            // row type (without that tag) is never reused as a group row.
            if (convertView == null || convertView.getTag(R.layout.collect_group_item) == null) {
                holder = new GroupViewHolder();
                view = inflater.inflate(R.layout.collect_group_item, null, false);
                holder.titleView = (TextView) view.findViewById(R.id.tv_collect_tag);
                holder.expandIcon = (ImageView) view.findViewById(R.id.iv_expand_collapse);
                holder.separator = view.findViewById(R.id.v_collect_group_seperator_line);
                view.setTag(R.layout.collect_group_item, holder);
            } else {
                view = convertView;
                holder = (GroupViewHolder) view.getTag(R.layout.collect_group_item);
            }
            holder.titleView.setText(f.title);
            if (isExpanded) {
                holder.expandIcon.setImageResource(R.drawable.collect_group_expand);
                holder.separator.setVisibility(View.VISIBLE);
            } else {
                holder.expandIcon.setImageResource(R.drawable.collect_group_collapse);
                holder.separator.setVisibility(View.GONE);
            }
            return view;
        }

        private View buildChildView(final FavLine line, final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            View view;
            if (convertView == null || convertView.getTag(R.layout.collect_child_item) == null) {
                holder = new ChildViewHolder();
                view = inflater.inflate(R.layout.collect_child_item, null, false);
                holder.nameView = (TextView) view.findViewById(R.id.tv_collect_busline_name);
                holder.pointView = view.findViewById(R.id.tv_collect_point);
                holder.stationView = (TextView) view.findViewById(R.id.tv_collect_aboard_station);
                holder.toView = (TextView) view.findViewById(R.id.tv_collect_busline_To);
                holder.summary = (BusInfoItemSummary) view.findViewById(R.id.bus_info_item);
                holder.lineLayout = (LinearLayout) view.findViewById(R.id.ll_collect_busline);
                view.setTag(R.layout.collect_child_item, holder);
            } else {
                view = convertView;
                holder = (ChildViewHolder) view.getTag(R.layout.collect_child_item);
            }

            holder.nameView.setTypeface(Typeface.DEFAULT);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_xl));
            String lineNameText = LineNameFormatter.format(line.name, getResources().getDimensionPixelOffset(R.dimen.text_num));
            holder.nameView.setText(lineNameText);
            holder.stationView.setText(line.referStationName);
            holder.pointView.setVisibility(View.VISIBLE);
            holder.toView.setText(line.endStation);
            // Real-time data is looked up with the same line-id-plus-station-id key that parseJson
            // writes.
            FavBus bus = BusOnlineApp.favBuses.get(line.sublineID + line.referStationId);

            // Lines whose reported line_type is 10 hide the boarding station and dot, and show
            // either the distance to the nearest car or a status text.
            boolean pointToPoint = BusOnlineApp.favLineTypes.containsKey(line.sublineID) && BusOnlineApp.favLineTypes.get(line.sublineID) == 10;
            if (pointToPoint) {
                holder.stationView.setText("");
                holder.pointView.setVisibility(View.GONE);
                // Without a numeric stations-left and station-state: no data shows loading,
                // line_status 1 or 3 invalid, 2 not open, otherwise the estimate decides: -10 or 0
                // waiting to depart, 2 setOut plus onWay seconds, 3 last bus passed. Other values
                // set no text here.
                if (bus == null || AppUtils.isEmptyString(bus.diff) || AppUtils.isEmptyString(bus.stationstate)) {
                    if (bus == null) {
                        holder.summary.setText(
                                resources.getDimension(R.dimen.text_l),
                                resources.getColor(R.color.color_text_m),
                                resources.getString(R.string.businfo_item_summary_loading));
                    } else if (bus.line_status == 1 || bus.line_status == 3) {
                        holder.summary.setText(
                                resources.getDimension(R.dimen.text),
                                resources.getColor(R.color.color_text_m),
                                resources.getString(R.string.businfo_item_summary_invalid));
                    } else if (bus.line_status == 2) {
                        holder.summary.setText(
                                resources.getDimension(R.dimen.text_l),
                                resources.getColor(R.color.color_text_m),
                                resources.getString(R.string.businfo_item_summary_not_open));
                    } else {
                        switch (bus.estimateInfo.getCurrentStatus()) {
                            case -10:
                            case 0:
                                holder.summary.setText(
                                        resources.getDimension(R.dimen.text_l),
                                        resources.getColor(R.color.color_text_m),
                                        resources.getString(R.string.waiting_bus_departure));
                                break;
                            case 2:
                                int timeCount = bus.estimateInfo.getSetOut() + bus.estimateInfo.getOnWay();
                                String setOffText = resources.getString(R.string.businfo_item_summary_about)
                                        + " " + formatWaitTime(timeCount);
                                holder.summary.setText(setOffText);
                                break;
                            case 3:
                                holder.summary.setText(
                                        resources.getDimension(R.dimen.text_l),
                                        resources.getColor(R.color.color_text_m),
                                        resources.getString(R.string.bus_last_passed));
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A distance of BusConstants.unlimitedCount means the car's position is
                    // unknown. Otherwise metres are shown, or kilometres with one decimal from
                    // 1000 up: 999 gives "999m", 1530 gives "1.5km".
                    if (bus.distance == BusConstants.unlimitedCount) {
                        holder.summary.setText(
                                resources.getDimension(R.dimen.text_l),
                                resources.getColor(R.color.color_text_m),
                                resources.getString(R.string.businfo_item_summary_locate_failed));
                    } else {
                        String distanceText = bus.distance + "m";
                        if (bus.distance >= 1000) {
                            distanceText = String.format("%.1fkm", bus.distance / 1000f);
                        }

                        holder.summary.setText(
                                resources.getDimension(R.dimen.text_l),
                                resources.getColor(R.color.color_text_m),
                                distanceText, null,
                                bus.name);
                    }
                }
            } else {
                bindSummary(line, bus, holder.summary);
            }

            // Listeners are set again on every bind because views are recycled. The long press
            // maps the row's group title back to its index in FavoriteManager's list, since groups
            // without lines are left out of the adapter and the two positions can differ.
            holder.lineLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Favorite f = (Favorite) getGroup(groupPosition);
                    longClickGroupPosition = findPositionByTag(f.title);
                    longClickChildPosition = childPosition;
                    showCollectPopWindow();
                    return true;
                }
            });
            holder.lineLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toEBoardActivity(line.sublineID, line.referStationId, BusOnlineApp.getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude());
                }
            });

            return view;
        }

        private void bindSummary(final FavLine line, FavBus bus, BusInfoItemSummary summary) {
            // Normal lines use the same status logic as above, plus "not open" when there is no
            // data at all and line.isOpen is not "1"; with no data and an open line, loading is
            // shown.
            if (bus == null || AppUtils.isEmptyString(bus.diff) || AppUtils.isEmptyString(bus.stationstate)) {
                if (bus == null && !"1".equals(line.isOpen)) {
                    summary.setText(
                            resources.getDimension(R.dimen.text_l),
                            resources.getColor(R.color.color_text_m),
                            resources.getString(R.string.businfo_item_summary_not_open));
                } else if (bus != null) {
                    if (bus.line_status == 1 || bus.line_status == 3) {
                        summary.setText(
                                resources.getDimension(R.dimen.text),
                                resources.getColor(R.color.color_text_m),
                                resources.getString(R.string.businfo_item_summary_invalid));
                    } else if (bus.line_status == 2) {
                        summary.setText(
                                resources.getDimension(R.dimen.text_l),
                                resources.getColor(R.color.color_text_m),
                                resources.getString(R.string.businfo_item_summary_not_open));
                    } else {
                        switch (bus.estimateInfo.getCurrentStatus()) {
                            case -10:
                            case 0:
                                summary.setText(
                                        resources.getDimension(R.dimen.text_l),
                                        resources.getColor(R.color.color_text_m),
                                        resources.getString(R.string.waiting_bus_departure));
                                break;
                            case 2:
                                int timeCount = bus.estimateInfo.getSetOut() + bus.estimateInfo.getOnWay();
                                String setOffText = resources.getString(R.string.businfo_item_summary_about)
                                        + " " + formatWaitTime(timeCount);
                                summary.setText(setOffText);
                                break;
                            case 3:
                                summary.setText(
                                        resources.getDimension(R.dimen.text_l),
                                        resources.getColor(R.color.color_text_m),
                                        resources.getString(R.string.bus_last_passed));
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    summary.setText(
                            resources.getDimension(R.dimen.text_l),
                            resources.getColor(R.color.color_text_m),
                            resources.getString(R.string.businfo_item_summary_loading));
                }
            } else {
                int leftStations = Integer.valueOf(bus.diff);
                int stationstate = Integer.valueOf(bus.stationstate);
                long waitTime = bus.waittime;
                String busName = bus.name;
                if (AppUtils.isEmptyString(busName)) {
                    busName = "";
                }
                // With numeric data: arrived in red, arriving soon in orange with the distance,
                // under a minute shown as 1 min, otherwise the wait rounded to the nearest minute:
                // 90 s gives 2 and 150 s gives 3, since Math.round rounds 2.5 up.
                if (leftStations == 0 && stationstate == 1) {
                    summary.setText(resources.getDimension(R.dimen.text_l),
                            resources.getColor(R.color.eboard_text_red),
                            resources.getString(R.string.bus_arrived),
                            null,
                            busName);
                } else if (leftStations == 1 && stationstate == 2 && waitTime < 60) {
                    summary.setText(resources.getDimension(R.dimen.textsize),
                            resources.getColor(R.color.eboard_text_orange),
                            resources.getString(R.string.bus_arrive_soon),
                            bus.distance + "m",
                            busName);
                } else if (waitTime < 60) {
                    summary.setText("" + leftStations + "站", String.valueOf(1), "分", busName);
                } else {
                    long waitTimeMinute = Math.round(waitTime / 60f);
                    summary.setText("" + leftStations + "站", String.valueOf(waitTimeMinute), "分", busName);
                }
            }
        }

        /**
         * Rounds up to whole minutes and shows hours only when there are any. 3725 s gives 1 hour,
         * remainder 125, 2 min plus 5 s rounded up to 3, so 1 hour 3 min; 3599 s rounds to 60 min,
         * which becomes 1 hour 0 min.
         */
        private String formatWaitTime(int totalSeconds) {
            String result = "";
            String hourUnit = resources.getString(R.string.unit_hour);
            String minuteUnit = resources.getString(R.string.unit_minute);
            int hours = totalSeconds / 3600;
            int minutes = totalSeconds % 3600;
            int seconds = minutes % 60;
            minutes = minutes / 60;
            if (seconds > 0)
                minutes++;
            if (minutes >= 60) {
                hours++;
                minutes = minutes - 60;
            }

            if (hours > 0) {
                result = hours + hourUnit;
            }

            result += minutes + minuteUnit;
            return result;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private View buildPlaceholderView(View convertView, ViewGroup parent) {
            return new View(context);
        }

        /**
         * Inflated fresh on every bind, ignoring convertView; its button goes to search to add a
         * favourite.
         */
        private View buildEmptyFooter(View convertView, ViewGroup parent) {
            final View rlIsnull = inflater.inflate(R.layout.footerview_collect_isnull, parent, false);
            ImageView ivCollectEmpty = (ImageView) rlIsnull.findViewById(R.id.iv_collect_empty);
            Button btnToSearch = (Button) rlIsnull.findViewById(R.id.btn_collect_empty);
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.collect_empty_bg)).into(ivCollectEmpty);
            btnToSearch.setOnClickListener(CollectFragment.this);
            // After layout, records the footer's bottom edge and notifies once so the topics
            // header can size itself; clearing the flag stops the rebind from posting the same
            // measurement again.
            if (needsBottomMeasure)
                rlIsnull.post(new Runnable() {
                    @Override
                    public void run() {
                        footerBottom = rlIsnull.getBottom();
                        needsBottomMeasure = false;
                        notifyDataSetChanged();
                    }
                });

            return rlIsnull;
        }

        private View buildNonEmptyFooter(View convertView, ViewGroup parent) {
            // Same one-time measurement as the empty footer; the footer's button opens search to
            // add a line.
            final View footer = inflater.inflate(R.layout.item_collect_footer, parent, false);
            RelativeLayout backLayout = (RelativeLayout) footer.findViewById(R.id.item_collect_footer_btnlayout);
            backLayout.setOnClickListener(CollectFragment.this);
            if (needsBottomMeasure)
                footer.post(new Runnable() {
                    @Override
                    public void run() {
                        footerBottom = footer.getBottom();
                        needsBottomMeasure = false;
                        notifyDataSetChanged();
                    }
                });

            return footer;
        }

        private View buildBottomView(View convertView, ViewGroup parent) {
            // Reuses the topics header layout with the end-of-list title and no post action.
            View bottomView = inflater.inflate(R.layout.item_collect_topics_group, parent, false);
            TextView title = (TextView) bottomView.findViewById(R.id.title);
            TextView action = (TextView) bottomView.findViewById(R.id.post_topic);
            title.setText(getString(R.string.collect_topic_bottom));
            action.setVisibility(View.GONE);

            return bottomView;
        }

        private View buildTopicsHeader(View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_collect_topics_group, parent, false);
            TextView action = (TextView) view.findViewById(R.id.post_topic);

            // measure(0, 0) is an unspecified measure, giving the natural heights of the header
            // and its post button.
            view.measure(0, 0);
            action.measure(0, 0);
            int measuredHeight = view.getMeasuredHeight();
            int actionHeight = action.getMeasuredHeight();
            int paddingBottom = view.getPaddingBottom();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // 话题标题栏撑满列表底部剩余的空间
            if (listBottom > 0 && footerBottom > 0 && listBottom > footerBottom && listBottom - footerBottom > measuredHeight - (actionHeight + paddingBottom)) {
                layoutParams.height = (listBottom - footerBottom) + (actionHeight + paddingBottom);
            } else {
                layoutParams.height = measuredHeight;
            }
            view.setLayoutParams(layoutParams);

            action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPostTopic();
                }
            });

            return view;
        }

        private class TopicViewHolder {
            private View topLine;
            private TopicHeaderView header;
            private TopicContentView content;
            private LinearLayout spLayout;
            private TextView topTypeView;
            private MTextView topContentView;
        }

        /**
         * Reuses a recycled topic view only when it carries this layout's holder; the spLayout
         * section is always hidden and the header and content shown.
         */
        private View buildTopicView(final Topic topic, View convertView, ViewGroup parent) {
            TopicViewHolder holder;
            View view;
            if (convertView == null || convertView.getTag(R.layout.topic_content_list_item) == null) {
                view = inflater.inflate(R.layout.topic_content_list_item, null);
                holder = new TopicViewHolder();

                holder.topLine = view.findViewById(R.id.topLine);

                holder.header = (TopicHeaderView) view.findViewById(R.id.topic_header);
                holder.content = (TopicContentView) view.findViewById(R.id.topic_content);
                holder.content.setInListStatus(true);

                holder.spLayout = (LinearLayout) view.findViewById(R.id.layoutSP);
                holder.topTypeView = (TextView) view.findViewById(R.id.topicTopType);
                holder.topContentView = (MTextView) view.findViewById(R.id.textViewTopContent);
                view.setTag(R.layout.topic_content_list_item, holder);
            } else {
                view = convertView;
                holder = (TopicViewHolder) view.getTag(R.layout.topic_content_list_item);
            }
            holder.spLayout.setVisibility(View.GONE);
            holder.header.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);

            holder.header.setData(topic, TopicHeaderView.HEADER_TYPE.SQU_LIST);
            holder.content.setData(topic, true);
            final TopicViewHolder vh = holder;
            holder.content.setOnPraiseClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Praise goes through AppUtils with tag 0 and the row's content view, which
                    // receives the result.
                    AppUtils.praiseTopic(0, context, mServiceAdapter, topic, vh.content);
                }
            });

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topic != null) {
                        AppUtils.openTopic(context, topic, null, false);
                        MobclickAgent.onEvent(context, "v4_12_0_travel_community_post_did_select");
                    }
                }
            });

            return view;
        }

        private class ChildViewHolder {
            public TextView nameView;
            public View pointView;
            public TextView stationView;
            public TextView toView;
            public BusInfoItemSummary summary;
            public LinearLayout lineLayout;
        }

        private class GroupViewHolder {
            public TextView titleView;
            public ImageView expandIcon;
            public View separator;
        }

    }

    private void gotoPostTopic() {
        // The post screen opens even when logged out; toPost lets onResume open it again once a
        // login has happened.
        if (!AppUtils.isLoggedIn()) {
            toPost = true;
        }
        startActivityForResult(new Intent(getActivity(), CommunityAddTopicActivity.class), ADDTOPIC_REQUESTCODE);
        MobclickAgent.onEvent(getContext(), "v4_13_0_travel_community_create_post_did_select");
    }

    private void deleteBusLine() {
        // Indices come from the last long press and point into FavoriteManager's list. A child
        // index past the end shows a toast; otherwise the line is removed, saved and synced under
        // the group's title.
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        if (longClickChildPosition >= favorites.get(longClickGroupPosition).lines.size()) {
            Toast.makeText(getActivity(), "删除线路失败, 请重新操作", Toast.LENGTH_SHORT).show();
        } else {
            FavLine removedValue = favorites.get(longClickGroupPosition).lines.remove(longClickChildPosition);
            FavoriteManager.getInstance().saveCurrent();
            FavoriteSyncManager.getInstance().deleteLine(favorites.get(longClickGroupPosition).title, removedValue, CityManager.getInstance().getUserSelectedCityCode());
        }
    }

    private void changeGroupExpand(String title, boolean currentState) {
        // Only the in-memory unfold flag changes; onStop or the next edit saves it. An unknown
        // title would give index -1.
        int index = findPositionByTag(title);
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        favorites.get(index).settings.unfold = currentState ? "1" : "0";
    }


    private void moveToFirstBusLine() {
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        // Inserts the line at the front, then removes its old copy, which the insert shifted one
        // place down. Example: [a, b, c] with child 2 becomes [c, a, b, c], then removing index 3
        // gives [c, a, b].
        if (longClickChildPosition >= favorites.get(longClickGroupPosition).lines.size()) {
            Toast.makeText(getActivity(), "设置组内置顶失败, 请重新操作", Toast.LENGTH_SHORT).show();
        } else {
            favorites.get(longClickGroupPosition).lines.add(0, favorites.get(longClickGroupPosition).lines.get(longClickChildPosition));
            favorites.get(longClickGroupPosition).lines.remove(longClickChildPosition + 1);
            FavoriteManager.getInstance().saveCurrent();
            FavoriteSyncManager.getInstance().topLine(favorites.get(longClickGroupPosition).title, favorites.get(longClickGroupPosition).lines.get(0), CityManager.getInstance().getUserSelectedCityCode());
        }
    }

    protected void loadOffStationAlarm() {
        // The file name is the city code followed by "off_station_alarm.dat". The shared list is
        // replaced, and a missing or unreadable file leaves it empty.
        ArrayList alarms = (ArrayList) AppUtils.readObjectFromFile(BusOnlineApp.mApp, CityManager.getInstance().getUserSelectedCityCode() + "off_station_alarm.dat");

        BusOnlineApp.offStationAlarmList.clear();
        if (alarms != null) {
            BusOnlineApp.offStationAlarmList.addAll(alarms);
        }
    }

    private int findPositionByTag(String tag) {
        // Returns the index of the first group with this title, or -1; titles act as keys, and
        // renaming rejects duplicates. tag must not be null.
        int index = -1;
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        for (Favorite f : favorites) {
            index++;
            if (tag.equals(f.title)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 将组移动到首位
     */
    private void moveGroupToFirst() {
        // Same insert-then-remove move as for lines, so the group's old slot shifts to
        // clickedGroupPosition + 1.
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        favorites.add(0, favorites.get(clickedGroupPosition));
        favorites.remove(clickedGroupPosition + 1);
        FavoriteManager.getInstance().saveCurrent();
        FavoriteSyncManager.getInstance().topTag(favorites.get(0).title, CityManager.getInstance().getUserSelectedCityCode());
    }

    /**
     * 修改组的名称
     *
     * @param groupName
     */
    private void modifyGroupName(String groupName) {
        ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
        // The old title is kept because the sync call identifies the group by it.
        String oldTitle = favorites.get(clickedGroupPosition).title;
        favorites.get(clickedGroupPosition).title = groupName;
        FavoriteManager.getInstance().saveCurrent();
        FavoriteSyncManager.getInstance().modifyTag(oldTitle, groupName, CityManager.getInstance().getUserSelectedCityCode());
    }

    private void deleteGroup() {
        // The group object and its settings stay in the list with no lines, so the adapter stops
        // showing it.
        Favorite f = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode()).get(clickedGroupPosition);
        f.lines.clear();
        FavoriteManager.getInstance().saveCurrent();
        FavoriteSyncManager.getInstance().deleteAllLines(f.title, CityManager.getInstance().getUserSelectedCityCode());
    }

    private void showErrorHint(Response response, boolean st, long requestType) {
        // errtab 0 is a network problem (errcode -50 maps to its own message), 1 a server error, 2
        // a query error with two specific codes; any other errtab shows nothing.
        if (response != null) {
            String message = null;
            switch (response.errtab) {
                case 0:
                    if (response.errcode == -50) {
                        message = getString(R.string.error_wifi_not_login);
                    } else {
                        message = getString(R.string.error_network);
                    }
                    break;
                case 1:
                    message = getString(R.string.error_server);
                    break;
                case 2:
                    if (response.errcode == -10007) {
                        message = getString(R.string.error_version_too_lower);
                    } else if (response.errcode == -10021) {
                        message = getString(R.string.error_has_no_line);
                    } else {
                        message = getString(R.string.error_query_failed);
                    }
                    break;
                default:
                    break;
            }

            if (message != null) {
                showErrorHint(message);
            }
        }
    }

    private void showErrorHint(String message) {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(message);
        }
    }

    /**
     * Clears isShowNoNet, so callback sets the flag only after calling this.
     */
    private void showErrorHint(int string) {
        if (errorLayout != null) {
            isShowNoNet = false;
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(string);
        }
    }

    private void hideErrorHint() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    public void showAdBannerLayout(Adver ad, Bitmap b) {
        // Not shown again once tapped. The list's bottom edge is remeasured after 200 ms because
        // the banner changes its height, and a show event is reported with the uid, or "" when
        // there is no user.
        if (adBannerLayout != null && !bADClicked) {
            adBannerLayout.setVisibility(View.VISIBLE);
            getListBottom(200);
            adBannerImage.setImageBitmap(b);
            adBannerImage.setTag(ad);

            String uid = "";
            if (BusOnlineApp.getUser() != null) {
                uid = BusOnlineApp.getUser().getUid();
            }
            mServiceAdapter.reportAdEvent(this.hashCode(), CachedBusOnlineAPIClient.AdType.SHOW, "" + ad.adverId, uid);
        }
    }

    private void hideAdBannerLayout() {
        if (adBannerLayout != null) {
            adBannerLayout.setVisibility(View.GONE);
            getListBottom(100);
        }
    }

    private void showAdWindow(Adver ad, Bitmap b) {
        // Shows the full-screen popup once per fragment. A tap outside the image or the close
        // button hides it, and it hides itself after AD_WINDOW_AUTO_HIDE_TIME; a show event is
        // reported for the ad.
        if (!bShowAdWindow) {
            bShowAdWindow = true;
            hideAdWindow();
            View view = getActivity().getLayoutInflater().inflate(R.layout.ad_window, null);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAdWindow();
                }
            });
            ImageView closeImage = (ImageView) view.findViewById(R.id.ad_window_close);
            ImageView adImage = (ImageView) view.findViewById(R.id.ad_window_image);

            closeImage.setOnClickListener(this);
            adImage.setOnClickListener(this);
            adImage.setTag(ad);
            adImage.setImageBitmap(b);
            adWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            PopupMenuHelper.setup(adWindow);

            adWindow.setOutsideTouchable(true);
            adWindow.setFocusable(true);
            adWindow.setBackgroundDrawable(new PaintDrawable(0x88000000));

            adWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

            String uid = "";
            if (BusOnlineApp.getUser() != null) {
                uid = BusOnlineApp.getUser().getUid();
            }
            mServiceAdapter.reportAdEvent(this.hashCode(), CachedBusOnlineAPIClient.AdType.SHOW, "" + ad.adverId, uid);
            mHandler.sendEmptyMessageDelayed(AD_WINDOW_AUTO_HIDE_HANDLE_WHAT, AD_WINDOW_AUTO_HIDE_TIME);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AD_WINDOW_AUTO_HIDE_HANDLE_WHAT:
                    hideAdWindow();
                    break;

                default:
                    break;
            }
        }
    };

    private boolean hideAdWindow() {
        // Always cancels a pending auto-hide; returns true only when a visible popup was
        // dismissed, which onBackPressed relies on.
        if (mHandler != null) {
            mHandler.removeMessages(AD_WINDOW_AUTO_HIDE_HANDLE_WHAT);
        }
        if (adWindow != null && adWindow.isShowing()) {
            adWindow.dismiss();
            return true;
        }
        return false;
    }

    private void showCollectPopWindow() {
        // Built once and reused. Menu items go to onClick, and a tap on the dimmed background
        // dismisses the popup since outside touches are turned off.
        if (collectPopWindow == null) {
            View popWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_collect, null);
            View pop_collect_top = popWindowView.findViewById(R.id.pop_collect_top);
            View pop_collect_modify = popWindowView.findViewById(R.id.pop_collect_modify);
            View pop_collect_remind = popWindowView.findViewById(R.id.pop_collect_remind);
            View pop_collect_delete = popWindowView.findViewById(R.id.pop_collect_delete);
            View pop_collect_cancel = popWindowView.findViewById(R.id.pop_collect_cancel);
            pop_collect_top.setOnClickListener(this);
            pop_collect_modify.setOnClickListener(this);
            pop_collect_remind.setOnClickListener(this);
            pop_collect_delete.setOnClickListener(this);
            pop_collect_cancel.setOnClickListener(this);
            collectPopWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PopupMenuHelper.setup(collectPopWindow);
            popWindowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideCollectPopWindow();
                }
            });
            collectPopWindow.setFocusable(true);
            collectPopWindow.setBackgroundDrawable(new PaintDrawable(0x88000000));
            collectPopWindow.setOutsideTouchable(false);
        }
        collectPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private boolean hideCollectPopWindow() {
        if (collectPopWindow != null && collectPopWindow.isShowing()) {
            collectPopWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Lets other classes rebuild the rows from FavoriteManager's current list; does nothing before
     * the adapter exists.
     */
    public void setCollectBuslineAdapterData() {
        if (mCollectBuslineAdapter != null) {
            ArrayList<Favorite> favorites = FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode());
            mCollectBuslineAdapter.setFavorites(favorites);
        }
    }
}
