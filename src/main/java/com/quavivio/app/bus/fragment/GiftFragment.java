/*
 * Shows a two-column, pull-to-refresh grid of gift entries fetched page by page from the shared
 * RequestService, and sends taps on entries and menu items to purchase, chat, wallet, video, rules
 * and settings screens. A list request carries a read cursor. callback keeps only the response
 * whose id matches requestId, stores it in onGiftListLoaded, then loads the group's chat
 * conversation on a background executor. The result goes back through GiftHandler on the main
 * thread, which either rebuilds or appends the items list, or swaps only the group entry. A
 * purchase sends a buy request tagged by pendingRequestId; a successful reply may show an
 * announcement dialog before opening the gift link. The service callback, notification listener
 * and broadcast receivers are registered in onCreate, chat listeners in onViewCreated, and all are
 * removed in onDestroy.
 */
package com.quavivio.app.bus.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.CashBackActivity;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.GiftListActivity;
import com.quavivio.app.bus.activity.GiftMobilePopActivity;
import com.quavivio.app.bus.activity.GiftVideoActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.MyMessageActivityNew;
import com.quavivio.app.bus.activity.MyWalletActivity;
import com.quavivio.app.bus.adapter.GiftAdapter;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.CommentCount;
import com.quavivio.app.bus.bean.GiftAnnouncement;
import com.quavivio.app.bus.bean.GiftIntroduction;
import com.quavivio.app.bus.bean.GiftItem;
import com.quavivio.app.bus.bean.GiftList;
import com.quavivio.app.bus.bean.GiftNotice;
import com.quavivio.app.bus.bean.GiftVideo;
import com.quavivio.app.bus.bean.Group;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TaobaoInfo;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.gpns.NotificationDispatcher;
import com.quavivio.app.bus.gpns.NotificationListener;
import com.quavivio.app.bus.gpns.NotificationMessage;
import com.quavivio.app.bus.gpns.PushNotifyExtras;
import com.quavivio.app.bus.permission.PermissionUtils;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.BuyMoreNoticeDialog;
import com.quavivio.app.bus.widget.GiftItemDecoration;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.PullToRefreshRecyclerView;
import com.quavivio.app.bus.widget.ToastDialog;
import com.zenvelia.callback.Callback;
import com.zenvelia.callback.ChatListenerRegistry;
import com.zenvelia.callback.ChatMessageListener;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.goome.im.chat.GMChatManager;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMConversation;
import net.goome.im.chat.GMMessage;
import net.goome.im.util.GMLog;

/**
 * Receives every RequestService response and every TYPE_TB_TASK_STATUS notification, so callback
 * must filter responses by message id before acting on them.
 */
public class GiftFragment extends Fragment implements View.OnClickListener, NotificationListener, RequestService.ResponseCallback {

    private static final String TAG = GiftFragment.class.getSimpleName();

    /**
     * Kept across onCreateView calls so the inflated views and their state survive when the
     * fragment's view is recreated.
     */
    private View rootView;
    private TextView titleView;
    /**
     * Chat group from the latest loaded list; null until the first successful load.
     * loadChatConversation also attaches a conversation to it.
     */
    private Group group;
    private GMConversation conversation;

    private PullToRefreshRecyclerView pullRefreshList;
    private GiftAdapter adapter;

    private static final int STATUS_NONE = 0;
    private static final int VALUE_ON = 1;
    private static final int VALUE_OFF = 0;

    /**
     * Message id of the newest gift-list request; list responses with any other id are ignored, so
     * a stale page cannot overwrite a newer one.
     */
    private int requestId;
    private final int chatRequestCode = 10;
    private final int cashBackRequestCode = 11;
    /**
     * recyclerview双列无缝滚动控件获取列表数据时区分追加和重加载模式
     */
    public static final int MODE_DEFAULT = 1;//非重写加载,追加
    /**
     * Cursor sent with the next list request; resetAndRefresh sets it back to 0 and "0",
     * loadMoreGifts copies it from the last response's readpos.
     */
    private double readPointer = 0;
    private String readId = "0";
    /**
     * 0 makes updateGiftList rebuild the whole list, 1 makes it append the new gifts to the
     * existing items.
     */
    private int pageMode = 0;

    /**
     * Single list handed to the adapter; updateGiftList, refreshGroupItem and the error paths in
     * callback all edit it in place, then pass it to setItems again.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Created when the fragment is constructed, so its messages run on that thread's looper;
     * loadChatConversation relies on this to move worker results onto the UI.
     */
    private GiftHandler handler = new GiftHandler(this);
    private RequestService requestManager;
    private GiftList giftList = new GiftList();
    /**
     * Only set by the one-argument constructor; when null, a tap on the left action does nothing.
     */
    private View.OnClickListener leftClickListener = null;

    private View locateFailView;
    private TextView errorMainView;
    private TextView errorSubView;
    private TextView openGpsView;

    public GiftFragment() {

    }

    /**
     * The system recreates fragments through the no-argument constructor, so after recreation this
     * listener is not set.
     */
    public GiftFragment(View.OnClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RequestService is a shared instance; registering here means this fragment receives
        // responses to requests made by other callers too.
        requestManager = RequestService.getInstance(getContext());
        requestManager.registerCallback(this);
        NotificationDispatcher.getInstance().register(NotificationMessage.TYPE_TB_TASK_STATUS, this);
        // Needs getActivity() to be non-null, which holds in onCreate because the fragment is
        // already attached.
        registerLoginReceiver();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView: it must first be removed from its old parent, or adding it to the new
        // container would fail because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation only: inflate without a parent and wire all views once.
            rootView = inflater.inflate(R.layout.fragment_gift, null);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerChatListeners();
        // Runs on every view creation, so each return to this screen reloads the first page.
        resetAndRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by openGiftLink when the app config asks for it; on the next resume it opens the
        // cash-back screen for the gift that was just opened, and is cleared so this happens only
        // once.
        if (returnFromTaobao) {
            returnFromTaobao = false;
            startCashBackIfLogin(String.valueOf(pendingGift.getId()));
        }
        // The config title replaces the layout's title only when it is non-empty.
        if (BusOnlineApp.getAppConfig() != null && !TextUtils.isEmpty(BusOnlineApp.getAppConfig().getGift_navigation_title())) {
            titleView.setText(BusOnlineApp.getAppConfig().getGift_navigation_title());
        }
        // Location may have changed while the fragment was paused, so the list or error view is
        // chosen again.
        updateLocateView();
        // Passing null makes refreshCommentCount read the count held by MainActivity.
        refreshCommentCount((CommentCount) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterChatListeners();
        if (requestManager != null) {
            requestManager.unregisterCallback(this);
        }
        NotificationDispatcher.getInstance().unregister(NotificationMessage.TYPE_TB_TASK_STATUS, this);
        unregisterReceivers();

    }

    private void initViews() {
        TextView tvRight = (TextView) rootView.findViewById(R.id.actionbar_right);
        tvRight.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.textViewTitle);
        View leftAction = rootView.findViewById(R.id.actionbar_left);
        // Inside GiftListActivity the back action is shown and the title bar colours change;
        // elsewhere the left action keeps its layout visibility.
        boolean isActivity = getActivity() instanceof GiftListActivity;
        if (isActivity) {
            leftAction.setVisibility(View.VISIBLE);
            leftAction.setOnClickListener(this);
            tvRight.setTextColor(getResources().getColor(R.color.title_bar_blue));
            titleView.setTextColor(getResources().getColor(R.color.color_text_h));
        }

        pullRefreshList = (PullToRefreshRecyclerView) rootView.findViewById(R.id.gift_list);
        // BOTH enables the header (pull down reloads page one) and the footer (pull up loads the
        // next page).
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        setupRefreshLabels(pullRefreshList);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        pullRefreshList.getRefreshableView().setLayoutManager(layoutManager);

        adapter = new GiftAdapter(getContext());
        adapter.setListener(new GiftAdapter.GiftActionListener() {

            @Override
            public void onItemClick(int viewType, Object object) {
                onItemAction(viewType, object);
            }

            @Override
            public void onGiftClick(int priceType, GiftItem giftItem) {
                // Gifts with status 2 or 3 do nothing on this tap; any other status opens the
                // cash-back screen with the gift id.
                if (giftItem != null && giftItem.getGift_status() != 3 && giftItem.getGift_status() != 2) {
                    startCashBackIfLogin(String.valueOf(giftItem.getId()));
                }
            }

            @Override
            public void onMenuClick(int menuType) {
                // Menu types 0 to 6 each open one screen; any other value is ignored.
                switch (menuType) {
                    case 0:
                        startCashBackIfLogin("");
                        break;
                    case 1:
                        // checkWxBound returning false stops here, so the reward page opens only
                        // when it passes.
                        if (!AppUtils.checkWxBound(getContext())) {
                            return;
                        }
                        AppUtils.openAdver(getContext(), BusOnlineApp.getAppConfig().getGift_my_reward_url(), "");
                        break;
                    case 2:
                        openWallet();
                        break;
                    case 3:
                        openGroupChat(group);
                        break;
                    case 4:
                        openMessageCenter();
                        break;
                    case 5:
                        showVideoPopup(false);
                        break;
                    case 6:
                        openRules();
                        break;

                }
            }

            @Override
            public void onSecondaryItemClick(int priceType, Object object) {
                if (object instanceof GiftItem) {
                    onGiftItemClick((GiftItem) object);
                }
            }

            @Override
            public void onSecondaryClick(int priceType) {
                openWallet();
            }
        });
        GiftItemDecoration decoration = new GiftItemDecoration(getContext());
        pullRefreshList.getRefreshableView().addItemDecoration(decoration);
        pullRefreshList.getRefreshableView().setAdapter(adapter);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                resetAndRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadMoreGifts();
            }
        });

        locateFailView = rootView.findViewById(R.id.locate_fail);
        errorMainView = (TextView) locateFailView.findViewById(R.id.error_main);
        errorSubView = (TextView) locateFailView.findViewById(R.id.error_sub);
        openGpsView = (TextView) locateFailView.findViewById(R.id.open_gps);
        errorMainView.setText(getString(R.string.buymore_locate_fail_hint));
        errorSubView.setVisibility(View.GONE);
        openGpsView.setOnClickListener(this);
    }

    LoadingDialog loadingDialog;

    /**
     * Every cash-back entry goes through checkWxBound first; the extra is a gift id, or "" from
     * menu type 0.
     */
    private void startCashBackIfLogin(String extra){
        if (AppUtils.checkWxBound(getContext())) {
            startCashBack(extra);
        }
    }

    private void startCashBack(String extra) {
        Intent intent = new Intent(getActivity(), CashBackActivity.class);
        intent.putExtra("gift_id", extra);
        // Started for a result so onActivityResult can reload the list when the cash-back screen
        // reports RESULT_OK.
        startActivityForResult(intent, cashBackRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful cash-back result reloads page one. Returning from chat reloads the
        // conversation whatever the result, and with refresh true only the group entry is
        // replaced.
        if (requestCode == cashBackRequestCode && Activity.RESULT_OK == resultCode) {
            resetAndRefresh();
        } else if (requestCode == chatRequestCode) {
            loadChatConversation(true);
        }
    }

    private void setupRefreshLabels(PullToRefreshBase refreshList) {
        // (true, false) addresses the pull-down header, (false, true) the pull-up footer, so each
        // gets its own pull label.
        ILoadingLayout startLabels = refreshList.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(AppUtils.getStringSafe(R.string.pull_to_refresh));
        startLabels.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));
        startLabels.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));
        startLabels.setLoadingDrawable(refreshList.getResources().getDrawable(R.drawable.loading));

        ILoadingLayout endLabels = refreshList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(AppUtils.getStringSafe(R.string.load_more));
        endLabels.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));
        endLabels.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));
        endLabels.setLoadingDrawable(refreshList.getResources().getDrawable(R.drawable.loading));
    }

    /**
     * Clearing pageMode and the cursor makes the next response replace the whole list instead of
     * appending to it.
     */
    private void resetAndRefresh() {
        pageMode = 0;
        readPointer = 0;
        readId = "0";
        requestGifts();
    }

    private void loadMoreGifts() {
        // With no readpos from the last response there is no next-page cursor, so the footer
        // spinner is stopped and no request is made.
        if (giftList.getReadpos() == null) {
            pullRefreshList.onRefreshComplete();
            return;
        }
        pageMode = 1;
        readPointer = giftList.getReadpos().getPointer();
        readId = giftList.getReadpos().getId();
        requestGifts();
    }

    private void requestGifts() {
        // A guest sends loginType 0 and an empty tel. A logged-in user with loginType 0 sends
        // nothing and only stops the spinners. Only loginType 1 sends the phone number; other
        // types send it empty.
        int loginType = 0;
        String tel = "";
        if (AppUtils.isLoggedIn()) {
            User user = BusOnlineApp.getUser();
            loginType = user.getLoginType();
            tel = loginType == 1 ? user.getTel() : "";
            if (loginType == 0) {
                finishRefresh();
                return;
            }
        }

        // hashCode() tags the request with this fragment, and 15 is the page size. The returned id
        // is kept so callback can match the response.
        requestId = requestManager.requestGiftList(
                hashCode() //Object reference
                , loginType
                , tel
                , readPointer
                , readId
                , 15);
    }

    /**
     * Read and cleared in onResume; set in openGiftLink.
     */
    private boolean returnFromTaobao = false;

    private void openAdverUrl(String url) {
        Adver adver = new Adver();
        adver.adverJpumpUrl = url;
        // Wraps the URL in an Adver so the shared ad-click handler opens it; the 6 is passed to
        // handleAdverClick as is.
        AppUtils.handleAdverClick(getActivity(), adver, 6);
    }

    private void onItemAction(int viewType, Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof GiftIntroduction) {
            GiftIntroduction introduction = (GiftIntroduction) object;
            // Link type 1 opens only after checkWxBound passes; every other link type opens
            // without that check.
            if (introduction.getLink_type() == 1) {
                if (AppUtils.checkWxBound(getContext())) {
                    openAdverUrl(introduction.getLink());
                }
            } else {
                openAdverUrl(introduction.getLink());
            }
        } else if (object instanceof GiftNotice) {
            // Only the notice whose text equals the network-error string acts as a retry button.
            // Server messages and empty-list tips ignore the tap.
            if (((GiftNotice) object).getNoticeStr().equals(getString(R.string.net_error_tip))) {
                showLoading();
                resetAndRefresh();
            }
        } else if (object instanceof GiftItem) {
            onGiftItemClick((GiftItem) object);
        }
    }

    private void showMessageDialog(String msg) {
        new ToastDialog(getActivity())
                .setMessageText(msg)
                .show();
    }

    /**
     * Together these tie a buy response to the gift that caused it; pendingRequestId stays -1
     * until the first buy request is sent.
     */
    private GiftItem pendingGift = null;
    private int pendingRequestId = -1;

    private void onGiftItemClick(GiftItem item) {
        // Out-link type 1 skips the status checks and the buy request and opens gift_out_link
        // directly, after checkWxBound.
        if (item.getOut_link_type() == 1) {
            if (AppUtils.checkWxBound(getContext())) {
                openAdverUrl(item.getGift_out_link());
            }
            return;
        }
        // A gift with neither link set cannot be opened, so a toast is shown and no request is
        // made.
        if (TextUtils.isEmpty(item.getTaobao_link()) && TextUtils.isEmpty(item.getGift_out_link())) {
            Toast.makeText(getContext(), "无效链接", Toast.LENGTH_SHORT).show();
            return;
        }

        // Status 0 or 2 shows the gift's alert message when it has one, status 3 stops silently,
        // and any other status goes on to the buy request.
        switch (item.getGift_status()) {
            case 0:
            case 2:
                if (!TextUtils.isEmpty(item.getAlert_msg()))
                    showMessageDialog(item.getAlert_msg());
                return;
            case 3:
                return;
            default:
                break;
        }

        // The buy request is sent only after checkWxBound passes; its reply reaches callback and,
        // on success, showNoticeThenBuy.
        if (AppUtils.checkWxBound(getContext())) {
            showLoading();
            pendingGift = item;
            pendingRequestId = requestManager.requestGiftBuy(hashCode(), String.valueOf(item.getId()));
        }
    }

    /**
     * Announcement from the latest list; null before the first load or when the server sends none.
     */
    private GiftAnnouncement announcement;

    /**
     * The announcement dialog appears only when its version differs from the stored
     * "gift_show_notice" value and forcePop is 1. Example: stored 0, version 3, forcePop 1 shows
     * the dialog, and closing it opens the link. With no announcement both values are 0, so the
     * link opens at once. This method only reads the stored version.
     */
    private void showNoticeThenBuy() {
        if (pendingGift != null) {
            int lastVersion = PrefUtils.getInt("gift_show_notice", 0);
            int currentVersion = (announcement == null) ? 0 : announcement.getVersion();
            int forcePop = (announcement == null) ? 0 : announcement.getForcePop();
            if (lastVersion != currentVersion && forcePop == 1) {
                showNoticeDialog();
                if (noticeDialog != null) {
                    noticeDialog.setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noticeDialog.dismiss();
                            // pendingGift is read when the close button is pressed, so it opens
                            // whichever gift is pending at that moment.
                            openGiftLink(pendingGift);
                        }
                    });
                    noticeDialog.show();
                }
            } else {
                openGiftLink(pendingGift);
            }
        }
    }

    private void openGiftLink(GiftItem giftItem) {
        // Config flag 1 marks that onResume should open the cash-back screen after the user comes
        // back from the opened link.
        if (BusOnlineApp.getAppConfig().getCi_order_id_after_goto_tb() == 1) {
            this.returnFromTaobao = true;
        }
        // If the package named in this check is installed, both links are handed to
        // openTaobaoDetail; otherwise gift_out_link opens in the browser.
        if (AppUtils.isPackageInstalled(getActivity(), "com.taobao.taobao")) {
            AppUtils.openTaobaoDetail(getActivity(), giftItem.getTaobao_link(), giftItem.getGift_out_link());
        } else {
            AppUtils.openUrlInBrowser(getActivity(), giftItem.getGift_out_link());
        }
    }

    /**
     * Guests are sent to the login screen. A group without a loaded conversation adds need_join so
     * the chat screen joins the room first.
     */
    private void openGroupChat(Group group) {
        if (!AppUtils.isLoggedIn()) {
            AppUtils.startGiftLogin(getActivity());
            return;
        }
        Intent intent = new Intent(getActivity(), GMChatActivity.class);
        intent.putExtra("userId", String.valueOf(group.getId()));
        intent.putExtra("chatType", GMConstant.ConversationType.CHATROOM);
        if (group.getConversation() == null) {
            intent.putExtra("need_join", true);
        }
        // Started for a result so onActivityResult reloads the conversation and updates the unread
        // state of the group entry.
        startActivityForResult(intent, chatRequestCode);
    }

    private void openMessageCenter() {
        if (!AppUtils.isLoggedIn()) {
            AppUtils.startGiftLogin(getActivity());
            return;
        }
        startActivity(new Intent(getActivity(), MyMessageActivityNew.class));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                if (leftClickListener != null)
                    leftClickListener.onClick(v);
                break;
            case R.id.actionbar_right:
                AppUtils.openAdver(getActivity(), BusOnlineApp.getAppConfig().getGift_rule_description_url(), "");
                break;
            case R.id.open_gps:
                // If location is off, the system location settings open; if location is on, the
                // failure view was shown because of permission, so the app's details settings open
                // instead.
                if (!AppUtils.isLocationEnabled(getContext()))
                    openLocationSettings();
                else
                    openAppSettings();
                break;
        }
    }

    /**
     * Branches are checked in order. Error code -551 replaces the list with a retry notice
     * whatever request it answers. Next come list responses that match requestId with request type
     * 1127, then the buy response that matches pendingRequestId. Anything else is ignored.
     */
    @Override
    public void callback(Response response) {
        if (response == null)
            return;

        if (response.errcode == -551) {
            finishRefresh();
            GiftNotice netError = new GiftNotice();
            netError.setNoticeStr(getString(R.string.net_error_tip));
            // The whole list is replaced by the notice, even when pageMode was 1.
            items.clear();
            items.add(netError);
            adapter.setItems(items);
        } else if (requestId == response.messageid && response.requestType == 1127) {

            finishRefresh();

            if (response.success == true) {
                if (response.data != null)
                    onGiftListLoaded((GiftList) response.data);
            } else {
                GiftNotice netError = new GiftNotice();
                // Error code 3900 shows the server's own message; other errors show the generic
                // network tip, which onItemAction treats as retry.
                if (response.errcode == 3900) {
                    netError.setNoticeStr(response.msg);
                } else {
                    netError.setNoticeStr(getString(R.string.net_error_tip));
                }
                items.clear();
                items.add(netError);
                adapter.setItems(items);
            }
        } else if (pendingRequestId == response.messageid) {
            // The buy reply ends the loading state whatever the outcome. Only success goes on to
            // the notice or link step.
            hideLoading();
            if (response.success) {
                showNoticeThenBuy();
            } else {
                if (response.errcode == 3900) {
                    Toast.makeText(getContext(), response.msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void finishRefresh() {
        // The pull widget is told the refresh ended only while it is visible; the loading dialog
        // is hidden in every case.
        if (pullRefreshList.getVisibility() == View.VISIBLE) {
            pullRefreshList.onRefreshComplete();
        }
        hideLoading();

    }

    /**
     * Stores the list, announcement and group, then loadChatConversation(false) ends with an
     * UPDATE_LIST message whose arg1 is 0, which rebuilds or appends the items on the main thread.
     */
    private void onGiftListLoaded(GiftList list) {
        this.giftList = list;
        this.announcement = list.getGiftAnnouncement();
        this.group = list.getGroup();
        loadChatConversation(false);
        showVideoPopup(true);
    }

    /**
     * With firstLoad false (menu type 5) the video always plays: on Wi-Fi directly, otherwise
     * through the mobile-data prompt with step 1. On a list load it plays only when popup is 1 and
     * the version differs from the stored one, and then the version is stored. Example: stored 0
     * and version 2 plays it and stores 2, and the next load with version 2 skips it.
     */
    private void showVideoPopup(boolean firstLoad) {
        if (giftList == null || giftList.getVideo() == null || TextUtils.isEmpty(giftList.getVideo().getUrl())) {
            return;
        }
        GiftVideo video = giftList.getVideo();
        if (!firstLoad) {
            if (AppUtils.isWifiConnected(getActivity())) {
                openVideo(video.getUrl());
            } else {
                openMobilePop(1, video);
            }
            return;
        }

        if (video.getPopup() == 1) {
            int version = PrefUtils.getInt("gift_video_version", 0);
            if (version != video.getVersion()) {
                if (AppUtils.isWifiConnected(getActivity())) {
                    openVideo(video.getUrl());
                } else {
                    openMobilePop(0, video);
                }
                PrefUtils.put("gift_video_version", video.getVersion());
            }
        }
    }

    private void openRules() {
        AppUtils.openAdver(getActivity(), BusOnlineApp.getAppConfig().getGift_rule_description_url(), "");
    }

    private void openWallet() {
        if (AppUtils.checkWxBound(getContext())) {
            startActivity(new Intent(getActivity(), MyWalletActivity.class));
        }
    }

    /**
     * warn is sent as "step": 0 from an automatic popup, 1 from a menu tap.
     */
    private void openMobilePop(int warn, GiftVideo video) {
        Intent intent = new Intent(getActivity(), GiftMobilePopActivity.class);
        intent.putExtra("step", warn);
        intent.putExtra("gift_video", video);
        startActivity(intent);
    }

    private void openVideo(String url) {
        Intent intent = new Intent(getActivity(), GiftVideoActivity.class);
        intent.putExtra("video_url", url);
        startActivity(intent);
    }


    /**
     * Without a group id above 0 there is no chat to load. A list load still posts UPDATE_LIST so
     * the items are built, while a chat-only refresh does nothing. Otherwise the conversation is
     * read on the RequestService executor and the result is posted to the handler with arg1 1 for
     * refresh, 0 for a full update.
     */
    private void loadChatConversation(final boolean refresh) {
        if (group == null || group.getId() <= 0) {
            GMLog.i(TAG, "group is null or group id <= 0");
            if (!refresh) {
                handler.sendMessage(handler.obtainMessage(GiftHandler.UPDATE_LIST));
            }
            return;
        }
        RequestService.getInstance(getContext()).execute(new Runnable() {
            @Override
            public void run() {
                GMChatManager manager = GMClient.getInstance().chatManager();
                // Without a chat manager the conversation is left as it was, but the list update
                // is still posted so a page load is never left undisplayed.
                if (manager == null) {
                    Message message = handler.obtainMessage(GiftHandler.UPDATE_LIST);
                    message.arg1 = refresh ? 1 : 0;
                    handler.sendMessage(message);
                    return;
                }
                // Runs on the worker thread; the group object in items is changed in place, and
                // openGroupChat later reads its conversation to decide need_join.
                conversation = manager.getConversation(String.valueOf(group.getId()), GMConstant.ConversationType.CHATROOM, false);
                group.setConversation(conversation);
                Message message = handler.obtainMessage(GiftHandler.UPDATE_LIST);
                message.arg1 = refresh ? 1 : 0;
                handler.sendMessage(message);
            }
        });


    }

    /**
     * pageMode 0 rebuilds: introduction first, then group and video when present, then the gifts
     * or one empty-list notice. Example: a group, a video and 4 gifts give 7 entries. pageMode 1
     * appends only the new gifts, or shows "no more data" when the page is empty.
     */
    private void updateGiftList() {
        if (pageMode == 0) {
            items.clear();
            items.add(giftList.getGift_introduction());
            if (group != null) {
                items.add(group);
            }
            if (giftList.getVideo() != null) {
                items.add(giftList.getVideo());
            }
            if (giftList.getGifts() != null && giftList.getGifts().size() > 0) {
                items.addAll(giftList.getGifts());
            } else {
                GiftNotice noticeItem = new GiftNotice();
                // The empty-list text comes from the introduction's tip when it is set, else from
                // the system_change string.
                noticeItem.setNoticeStr(
                        (giftList.getGift_introduction() == null || TextUtils.isEmpty(giftList.getGift_introduction().getGift_list_empty_tip())) ?
                                getString(R.string.system_change) : giftList.getGift_introduction().getGift_list_empty_tip());
                items.add(noticeItem);
            }
        } else {
            if (giftList.getGifts() != null && giftList.getGifts().size() > 0) {
                items.addAll(giftList.getGifts());
            } else {
                Toast.makeText(getContext(), getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            }
        }
        adapter.setItems(items);
    }

    /**
     * Replaces only the first Group entry with the current group and pushes the list again; if
     * items holds no Group, nothing changes.
     */
    private void refreshGroupItem() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof Group && group != null) {
                    items.remove(i);
                    items.add(i, group);
                    adapter.setItems(items);
                    break;
                }
            }
        }
    }

    /**
     * Every chat event reloads the group conversation with refresh true, so only the group entry
     * is redrawn, not the gift list.
     */
    private ChatMessageListener messageListener = new ChatMessageListener() {
        @Override
        public boolean onMessagesReceived(List<GMMessage> messages) {
            loadChatConversation(true);
            return false;
        }

        @Override
        public boolean onMessagesRead(List<GMMessage> messages) {
            loadChatConversation(true);
            return false;
        }

        @Override
        public boolean onMessagesDelivered(List<GMMessage> messages) {
            loadChatConversation(true);
            return false;
        }

        @Override
        public boolean onMessageChanged(GMMessage message, Object data) {
            loadChatConversation(true);
            return false;
        }

        @Override
        public boolean onMessagesUpdated(List<GMMessage> messages, boolean fromNotification) {
            loadChatConversation(true);
            return false;
        }
    };

    /**
     * When the chat state callback completes, the conversation is reloaded as well.
     */
    private Callback stateListener = new Callback() {


        @Override
        public void onComplete() {
            loadChatConversation(true);
        }
    };

    private void registerChatListeners() {
        ChatListenerRegistry.getInstance().addListener(messageListener);
        ChatListenerRegistry.getInstance().addListener(stateListener);
    }

    private void unregisterChatListeners() {
        ChatListenerRegistry.getInstance().removeListener(messageListener);
        ChatListenerRegistry.getInstance().removeListener(stateListener);
    }

    /**
     * Only TYPE_TB_TASK_STATUS is handled: the pushed info is saved on the current user,
     * persisted, and the "show_tb_status" preference is set to true.
     */
    @Override
    public void onNotification(NotificationMessage msg) {
        if (msg == null) {
            return;
        }
        PushNotifyExtras notifyExtras = msg.getExtras();
        if (notifyExtras == null) {
            return;
        }
        switch (notifyExtras.getType()) {
            case NotificationMessage.TYPE_TB_TASK_STATUS:
                TaobaoInfo taobaoInfo = notifyExtras.getTaobao();
                BusOnlineApp.getUser().setTaobaoInfo(taobaoInfo);
                BusOnlineApp.saveUser();
                PrefUtils.put("show_tb_status", true);
                break;
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages that arrive
     * after the fragment is collected are dropped. UPDATE_LIST with arg1 1 swaps the group entry,
     * and any other arg1 rebuilds or appends. REFRESH, which outside code can send through
     * getHandler, requests the list again.
     */
    public static class GiftHandler extends Handler {

        private static final int UPDATE_LIST = 0;
        private static final int REFRESH = 1;

        private WeakReference<GiftFragment> fragmentRef;

        public GiftHandler(GiftFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_LIST:
                    if (msg.arg1 == 1) {
                        fragment.refreshGroupItem();
                    } else {
                        fragment.updateGiftList();
                    }
                    break;
                case REFRESH:
                    fragment.requestGifts();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Lets the host post UPDATE_LIST or REFRESH messages to this fragment.
     */
    public GiftHandler getHandler() {
        return handler;
    }

    /**
     * The login broadcast reloads page one; the location receiver is registered on getContext()
     * here too, so both are set up from onCreate.
     */
    private void registerLoginReceiver() {
        if (getActivity() != null) {
            getActivity().registerReceiver(loginReceiver, new IntentFilter(
                    "com.quavivio.app.LOGIN_SUCCESSED"));
        }
        registerLocationReceiver();
    }

    private void unregisterReceivers() {
        // Each receiver is removed from the same kind of context it was registered on: the login
        // one from the activity, the location one from getContext().
        if (loginReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(loginReceiver);
        }
        getContext().unregisterReceiver(locationReceiver);
    }


    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetAndRefresh();
        }
    };

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action can arrive depending on the API level chosen in
            // registerLocationReceiver; both simply recheck which view to show.
            if ("android.location.MODE_CHANGED".equals(intent.getAction()) ||
                    "android.location.PROVIDERS_CHANGED".equals(intent.getAction())) {
                updateLocateView();
            }
        }
    };

    private void registerLocationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // From KitKat on, MODE_CHANGED is listened for; older versions get PROVIDERS_CHANGED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intentFilter.addAction("android.location.MODE_CHANGED");
        } else {
            intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        }
        getContext().registerReceiver(locationReceiver, intentFilter);
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getContext().startActivity(intent);
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        // NEW_TASK is added because the intent is started from a Context rather than from the
        // fragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Gingerbread and later use the standard app-details action with a package URI; Froyo and
        // earlier open the old InstalledAppDetails screen by class name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
        }
        getContext().startActivity(intent);
    }

    /**
     * The list is shown only when location is enabled and neither app-op check returns 1;
     * otherwise the location failure view replaces it. Hiding the list also makes finishRefresh
     * and refreshCommentCount skip their list work.
     */
    private void updateLocateView() {
        if (pullRefreshList == null || locateFailView == null)
            return;

        int coarseOpCode = PermissionUtils.checkAppOp(getContext(), 2, "android:fine_location");
        int fineOpCode = PermissionUtils.checkAppOp(getContext(), 1, "android:fine_location");
        boolean permissionError = (coarseOpCode == 1 || fineOpCode == 1);

        if (AppUtils.isLocationEnabled(getContext()) && !permissionError) {
            pullRefreshList.setVisibility(View.VISIBLE);
            locateFailView.setVisibility(View.INVISIBLE);
        } else {
            pullRefreshList.setVisibility(View.INVISIBLE);
            locateFailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry for the host to push a new comment count; null falls back to MainActivity's
     * value.
     */
    public void updateCommentCount(CommentCount count) {
        refreshCommentCount(count);
    }

    /**
     * Skipped before views exist or while the list is hidden; otherwise the adapter gets the count
     * and redraws every item.
     */
    private void refreshCommentCount(CommentCount count) {
        if (pullRefreshList == null || pullRefreshList.getVisibility() != View.VISIBLE)
            return;
        if (count == null)
            count = MainActivity.getCommentCount();
        if (adapter != null) {
            adapter.setCommentCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created on first use and then reused; touching outside does not cancel it, so only its close
     * listener continues to the gift link.
     */
    private BuyMoreNoticeDialog noticeDialog;

    private void showNoticeDialog() {
        if (noticeDialog == null) {
            noticeDialog = new BuyMoreNoticeDialog(getContext());
            noticeDialog.setCanceledOnTouchOutside(false);
        }
        // An announcement supplies the HTML, countdown and version for the dialog; without one,
        // the default text, a 10-second countdown and id 0 are used.
        if (announcement != null) {
            noticeDialog.setContent(announcement.getHtmlContent());
            noticeDialog.setCountdownSeconds(announcement.getDisplayTime());
            noticeDialog.setGiftId(announcement.getVersion());
        } else {
            String content = getString(R.string.buymore_content);
            noticeDialog.setContent(content);
            noticeDialog.setCountdownSeconds(10);
            noticeDialog.setGiftId(0);
        }
    }

    /**
     * Each call replaces the loadingDialog reference with a new LoadingDialog.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.loading));
    }

    /**
     * Dismisses only a dialog that reports it is showing, then drops the reference.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


}
