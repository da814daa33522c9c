/*
 * Shows one of several user lists in a pull-to-refresh list, with a search result list that takes
 * its place while a keyword is active; the int type given to the constructor chooses which list.
 * Loads go through the shared RequestService. Each returned request id is kept in a field, and
 * callback matches every incoming response on its request type and that id to decide which adapter
 * or dialog it belongs to. Marker-change broadcasts patch or prune both adapters in place. Row
 * buttons send follow or unblacklist requests whose answers also come back through callback.
 * onCreateView must run before any load, because it builds the adapters and registers the
 * callback.
 */
package com.quavivio.app.bus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.NewFansActivity;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.bean.Users;
import com.quavivio.app.bus.broadcast.BroadcastUtils;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.TopicUtil;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.util.TopicListHelper;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.util.TopicListUpdater;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.view.StickyNavLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acts as the click listener for the clear, search, new-fans and invite views, and as the
 * ResponseCallback registered with dataService in onCreateView, so every list, search, follow and
 * unblacklist answer arrives in callback.
 */
public class UserListFragment extends Fragment implements View.OnClickListener, RequestService.ResponseCallback {
    /**
     * The type decides the search bar, click targets, load request, broadcast reaction and row
     * button. These values must keep their numbers, because setRightButtonByMarker switches on the
     * literals 0, 6 and 2, which match TYPE_ATTENTION, TYPE_BLACKLIST and TYPE_ALL_USERS.
     */
    public static final int TYPE_ATTENTION = 0;
    public static final int TYPE_FANS = 1;
    public static final int TYPE_ALL_USERS = 2;
    public static final int TYPE_SECTION = 3;
    public static final int TYPE_TOPIC = 4;
    public static final int TYPE_INVITE = 5;
    public static final int TYPE_BLACKLIST = 6;
    public static final int TYPE_NEW_FANS = 7;

    /**
     * callback reads loadType to decide whether a list response replaces the rows (LOAD_REFRESH)
     * or is appended to them (LOAD_MORE). It is set right after each load request is issued.
     */
    private static final int LOAD_REFRESH = 1;
    private static final int LOAD_MORE = 2;
    /**
     * The what-code of the delayed search message that the text watcher posts and messageHandler
     * consumes.
     */
    private static final int MSG_SEARCH = 11;

    /**
     * Overwritten by both constructors; the default 0 equals TYPE_ATTENTION.
     */
    private int listType = 0;
    /**
     * The pull mode set up in initRefresh and restored after a refresh returns rows. initRefresh
     * forces DISABLED for TYPE_INVITE, so setListMode only takes effect for the other types if it
     * is called before onCreateView.
     */
    private PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.BOTH;

    private BroadcastUtils mBroadcastUtils;

    private Button searchButton;
    private EditText searchEditText;
    private ImageView clearImage;

    private PullToRefreshListView pullListView;
    private ListView searchListView;

    private UserListAdapter listAdapter;
    private UserListAdapter searchAdapter;

    /**
     * Empty-state footers for the main list and the search list. showEmpty with the action 10000
     * marks a no-network hint that callback clears on the next response.
     */
    private EmptyListFooter listHint;
    private EmptyListFooter searchHint;

    private int loadType = LOAD_REFRESH;

    /**
     * The last Users payload from a list response. Its readpos drives paging, and its new-fans
     * fields feed the fans header and NewFansActivity. initRefresh creates an empty one if none
     * exists yet.
     */
    private Users users;
    /**
     * Used as the count for every loadUsers call, whether refreshing or loading more.
     */
    private final int pageSize = 15;
    private Topic topic;
    private Section section;

    private RequestService dataService;

    /**
     * Id of the newest list load. callback ignores list responses with any other messageid, so
     * when a refresh supersedes an earlier one, the earlier answer is dropped.
     */
    private int listRequestId;

    /**
     * Id of the newest search request. Only a search response with this id fills searchAdapter.
     */
    private int searchRequestId;

    /**
     * Time of the last accepted search-button tap, used by onClick to ignore taps less than 500 ms
     * apart.
     */
    private long lastSearchTime;

    private StickyNavLayout.OnRefreshListener refreshListener;

    // 上一次搜索的关键词
    String lastKeyword = "";

    /**
     * One dialog shared by search, follow and unblacklist. Each of them opens a new one only when
     * none is showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set to -1 when the follow dialog is cancelled or times out, so the late response no longer
     * matches and changes nothing.
     */
    private int attentionRequestId;
    /**
     * Set to -1 on cancel or timeout of the unblacklist dialog, just like attentionRequestId.
     */
    private int removeRequestId;
    /**
     * Uid of the row whose follow or unblacklist button was tapped last. callback applies the
     * answer to this uid, so a second tap before the first answer arrives redirects the first
     * answer to the second user.
     */
    private String currentUid;
    private View inviteView;
    private View footerView;
    /**
     * The request whose response closes the shared loading dialog in callback's finally block.
     * dismissSearchDialog resets it to 0.
     */
    private int lastRequestId;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    pullListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    String keyword = (String) msg.obj;
                    // Recording the keyword here lets afterTextChanged skip posting a search for
                    // text that equals it after trimming.
                    lastKeyword = keyword;
                    // false: a debounced search never toasts about an empty keyword; only explicit
                    // actions do.
                    search(keyword, false);
                    break;
                default:
                    break;
            }
        }

    };
    private ILoadingLayout loadingLayout;
    private View newFansLayout;
    private TextView newFansNumText;
    /**
     * Set only by the (type, radius) constructor. It is passed as the extra argument of
     * TYPE_NEW_FANS loads in refreshData and when loading more.
     */
    private double radius;

    /**
     * args[0] is cast to a Section for TYPE_SECTION or to a Topic for TYPE_TOPIC. A failed cast is
     * swallowed and leaves the field null, and loadUsers then sends no request for that type.
     */
    public UserListFragment(int type, Object... args) {
        this.listType = type;
        if (args != null && args.length > 0) {
            switch (listType) {
                case TYPE_SECTION:
                    try {
                        section = (Section) args[0];
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_TOPIC:
                    try {
                        topic = (Topic) args[0];
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The outer StickyNavLayout listener is told through notifyRefreshCompleted each time callback
     * finishes handling the current list response.
     */
    public void setRefreshListener(StickyNavLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void notifyRefreshCompleted() {
        if (refreshListener != null) {
            refreshListener.onRefreshCompleted();
        }
    }

    public void setListMode(PullToRefreshBase.Mode mode) {
        refreshMode = mode;
    }

    /**
     * A refresh always starts from the first page: loadUsers gets 0 and "0" where load-more passes
     * readpos.getPointer() and readpos.getId(). The new-fans list also gets radius.
     */
    public void refreshData() {
        if (listType == TYPE_NEW_FANS) {
            loadUsers(0, "0", pageSize, radius);
        } else {
            loadUsers(0, "0", pageSize);
        }
        loadType = LOAD_REFRESH;
    }

    /**
     * Used for the new-fans list; section and topic stay null here.
     */
    public UserListFragment(int userListType, double radius) {
        this.listType = userListType;
        this.radius = radius;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the lists in step with marker changes broadcast from elsewhere. The attention and
        // all-users lists drop a user whose marker is no longer 1; the attention list instead
        // reloads when it becomes 1. The blacklist drops a user whose marker is no longer 2. Every
        // other type rewrites the marker in place. Example: an unfollow elsewhere that broadcasts
        // marker 0 removes that row from the attention list.
        mBroadcastUtils = new BroadcastUtils(getActivity()) {

            @Override
            public void onOperation(OpType type, OpObj opObj, String object_id, Serializable data) {
                if (opObj == OpObj.USER) {
                    if (type == OpType.MODIFY_USER_MARKER) {
                        int marker = (Integer) data;
                        switch (listType) {
                            case TYPE_ATTENTION:
                                if (marker != 1) {
                                    removeUserById(object_id);
                                } else {
                                    // refreshData dereferences dataService, which is only set in
                                    // onCreateView. The exception from a broadcast arriving before
                                    // that is swallowed.
                                    try {
                                        refreshData();
                                    } catch (Exception e) {
                                    }
                                }
                                break;
                            case TYPE_FANS:
                                updateUserMarker(object_id, marker);
                                break;
                            case TYPE_ALL_USERS:
                                if (marker != 1) {
                                    removeUserById(object_id);
                                }
                                break;
                            case TYPE_SECTION:
                                updateUserMarker(object_id, marker);
                                break;
                            case TYPE_TOPIC:
                                updateUserMarker(object_id, marker);
                                break;
                            case TYPE_INVITE:
                                updateUserMarker(object_id, marker);
                                break;
                            case TYPE_BLACKLIST:
                                if (marker != 2) {
                                    removeUserById(object_id);
                                }
                                break;
                            case TYPE_NEW_FANS:
                                updateUserMarker(object_id, marker);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the same view tree is returned as the fragment's content.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_list, null);
        clearImage = (ImageView) contentView.findViewById(R.id.clear_image);
        searchButton = (Button) contentView.findViewById(R.id.search_button);

        pullListView = (PullToRefreshListView) contentView.findViewById(R.id.user_list);
        searchListView = (ListView) contentView.findViewById(R.id.search_result_list);
        searchEditText = (EditText) contentView.findViewById(R.id.search_editText);

        inviteView = contentView.findViewById(R.id.invite_user);
        // initRefresh must come before the EmptyListFooters and item listeners, since it creates
        // the two adapters that they and the load path use.
        initRefresh();
        bindListeners();
        // Attached to the inner ListView of the pull-to-refresh view, so the hint scrolls with the
        // rows.
        listHint = new EmptyListFooter(getActivity(), pullListView.getRefreshableView());
        searchHint = new EmptyListFooter(getActivity(), searchListView);

        // The search bar is shown for the attention, fans, all-users and invite lists. Fans also
        // shows the new-fans entry, and invite shows the invite row. All-users rows open a chat;
        // every other type opens the user page.
        switch (listType) {
            case TYPE_ATTENTION:
                (contentView.findViewById(R.id.search_layout)).setVisibility(View.VISIBLE);
                setItemClickListeners();
                break;
            case TYPE_FANS:
                (contentView.findViewById(R.id.search_layout)).setVisibility(View.VISIBLE);
                newFansLayout = contentView.findViewById(R.id.newFansLayout);
                newFansLayout.setVisibility(View.VISIBLE);
                newFansLayout.setOnClickListener(this);
                newFansNumText = (TextView) contentView.findViewById(R.id.new_fans_num_tv);
                setItemClickListeners();
                break;
            case TYPE_ALL_USERS:
                (contentView.findViewById(R.id.search_layout)).setVisibility(View.VISIBLE);
                pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions count the ListView's header views, so the header count is
                        // subtracted. getUser returns null outside the row range, and no chat
                        // opens then.
                        User user = listAdapter.getUser(position
                                - ((ListView) pullListView.getRefreshableView()).getHeaderViewsCount());
                        if (user != null) {
                            AppUtils.openChat(getActivity(), user);
                        }
                    }
                });
                searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        User user = searchAdapter.getUser(position - searchListView.getHeaderViewsCount());
                        if (user != null) {
                            AppUtils.openChat(getActivity(), user);
                        }
                    }
                });
                break;
            case TYPE_SECTION:
                (contentView.findViewById(R.id.search_layout)).setVisibility(View.GONE);
                setItemClickListeners();
                break;
            case TYPE_TOPIC:
                (contentView.findViewById(R.id.search_layout)).setVisibility(View.GONE);
                setItemClickListeners();
                break;
            case TYPE_INVITE:
                (contentView.findViewById(R.id.search_layout)).setVisibility(View.VISIBLE);
                inviteView.setVisibility(View.VISIBLE);
                inviteView.setOnClickListener(this);
                setItemClickListeners();
                break;
            case TYPE_BLACKLIST:
                (contentView.findViewById(R.id.search_layout)).setVisibility(View.GONE);
                setItemClickListeners();
                break;
            case TYPE_NEW_FANS:
                (contentView.findViewById(R.id.search_layout)).setVisibility(View.GONE);
                setItemClickListeners();
                break;
            default:
                break;
        }

        // The service is fetched and this fragment registered only once. With no activity,
        // dataService stays null and later loads throw.
        if (dataService == null && getActivity() != null) {
            dataService = RequestService.getInstance(getActivity());
            dataService.registerCallback(this);
        }

        // The invite list has no initial load and only shows search results; every other type
        // starts a refresh as soon as its view is built.
        if (listType != TYPE_INVITE) {
            UiHelper.startRefresh(pullListView);
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Removes the first row with this uid from each adapter that has rows; each removal refreshes
     * that adapter's empty hint.
     */
    private void removeUserById(String object_id) {
        if (searchAdapter != null && searchAdapter.getUsers() != null && !searchAdapter.getUsers().isEmpty()) {
            searchAdapter.removeUserByUid(object_id);
        }
        if (listAdapter != null && listAdapter.getUsers() != null && !listAdapter.getUsers().isEmpty()) {
            listAdapter.removeUserByUid(object_id);
        }
    }

    /**
     * Appends the user to each adapter whose row list exists; a null user is ignored by
     * appendUser.
     */
    private void addUser(User user) {
        if (searchAdapter != null && searchAdapter.getUsers() != null) {
            searchAdapter.appendUser(user);
        }
        if (listAdapter != null && listAdapter.getUsers() != null) {
            listAdapter.appendUser(user);
        }
    }

    /**
     * Rewrites the marker in both row lists and notifies each adapter, so getView rebuilds the
     * right-hand button from the new marker.
     */
    private void updateUserMarker(String object_id, int marker) {
        if (searchAdapter != null && searchAdapter.getUsers() != null && !searchAdapter.getUsers().isEmpty()) {
            TopicListHelper.setUserMarker(searchAdapter.getUsers(), object_id, marker);
            searchAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null && listAdapter.getUsers() != null && !listAdapter.getUsers().isEmpty()) {
            TopicListHelper.setUserMarker(listAdapter.getUsers(), object_id, marker);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row taps open the user page. The position is shifted by the header count, and getUser yields
     * null for positions outside the rows.
     */
    private void setItemClickListeners() {
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.openUserPage(getActivity(),
                        listAdapter.getUser(position - ((ListView) pullListView.getRefreshableView()).getHeaderViewsCount()));
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.openUserPage(getActivity(), searchAdapter.getUser(position - searchListView.getHeaderViewsCount()));
            }
        });
    }

    /**
     * A search can start in three ways: the hardware search or enter key, an IME action, or a 500
     * ms pause while typing.
     */
    private void bindListeners() {
        clearImage.setOnClickListener(this);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // Checking for ACTION_DOWN only means one key press starts one search, not a
                // second one on key-up.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                        String keyword = searchEditText.getText().toString();
                        search(keyword, true);
                        return true;
                    }
                }
                return false;
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_NONE and IME_ACTION_DONE are accepted as well, so keyboards that
                // don't report a search action still start one.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NONE
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    String keyword = searchEditText.getText().toString();
                    search(keyword, true);
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the pending message first restarts the 500 ms window on every edit.
                // Typing "ab" within 500 ms therefore sends a single search for "ab".
                messageHandler.removeMessages(MSG_SEARCH);
                if (s != null && s.toString().trim().length() > 0) {
                    // Compared after trimming, so adding a trailing space to "bus" posts no new
                    // search for "bus".
                    if (!s.toString().trim().equals(lastKeyword)) {
                        // 间隔500毫秒
                        Message message = new Message();
                        message.what = MSG_SEARCH;
                        message.obj = s.toString().trim();
                        messageHandler.sendMessageDelayed(message, 500);
                        clearImage.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Clearing the text resets lastKeyword so the same word can be searched again,
                    // and switches back to the main list.
                    lastKeyword = "";
                    clearImage.setVisibility(View.GONE);
                    pullListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }
            }
        });

        searchButton.setOnClickListener(this);
    }

    /**
     * Opens the loading dialog, then sends searchUsers with a scope value chosen by list type.
     * Types without a search, and a missing ticket, close the dialog at once. A blank keyword
     * sends nothing and toasts only when showEmptyHint is true.
     */
    private void search(String keyword, boolean showEmptyHint) {
        if (keyword != null && !"".equals(keyword.trim())) {

            try {
                // Reuses a dialog already showing, such as one opened by a follow tap. Cancel and
                // timeout both close it through dismissSearchDialog.
                if (getActivity() != null && (loadingDialog == null || !loadingDialog.isDialogShowing())) {
                    loadingDialog = LoadingDialog.show(getActivity(), "", "", true, 5, new LoadingDialog.LoadingDialogListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissSearchDialog();
                        }

                        @Override
                        public void onTimeout(DialogInterface dialog) {
                            dismissSearchDialog();
                        }
                    });
                    loadingDialog.setLoadingText(getString(R.string.query_ing));
                }

                // An explicit search cancels the pending debounced one, so the same keyword is not
                // searched twice.
                messageHandler.removeMessages(MSG_SEARCH);
                if (BusOnlineApp.user != null && !AppUtils.isBlankString(BusOnlineApp.user.getTicket())) {
                    String ticket = BusOnlineApp.user.getTicket();

                    switch (listType) {
                        case TYPE_ATTENTION:
                            // The attention and all-users lists pass scope 0, fans 1 and invite 2.
                            // lastRequestId is set so the matching response closes the dialog.
                            searchRequestId = dataService.searchUsers(this.hashCode(), keyword, 0, ticket);
                            lastRequestId = searchRequestId;
                            break;
                        case TYPE_FANS:
                            searchRequestId = dataService.searchUsers(this.hashCode(), keyword, 1, ticket);
                            lastRequestId = searchRequestId;
                            break;
                        case TYPE_ALL_USERS:
                            searchRequestId = dataService.searchUsers(this.hashCode(), keyword, 0, ticket);
                            lastRequestId = searchRequestId;
                            break;
                        case TYPE_SECTION:
                            dismissSearchDialog();
                            break;
                        case TYPE_TOPIC:
                            dismissSearchDialog();
                            break;
                        case TYPE_INVITE:
                            searchRequestId = dataService.searchUsers(this.hashCode(), keyword, 2, ticket);
                            lastRequestId = searchRequestId;
                            break;
                        case TYPE_BLACKLIST:
                            dismissSearchDialog();
                            break;
                        case TYPE_NEW_FANS:
                            dismissSearchDialog();
                            break;
                        default:
                            dismissSearchDialog();
                            break;
                    }

                } else {
                    dismissSearchDialog();
                }
            } catch (Exception e) {
                dismissSearchDialog();
            }
        } else {
            // showEmptyHint is true only for the key, IME and button paths, so only explicit
            // actions toast about a missing keyword.
            if (showEmptyHint && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.toast_search_no_keywords, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * type is the adapter's list type. The attention list always gets the message button, the
     * blacklist always gets the unblock button, and the all-users list gets
     * setRightButtonType(20). Other lists follow the user's marker: 0 follow, 1 message, 2
     * unblock, 3 setRightButtonType(30), and anything else or a null user follow. Example: a fans
     * row with marker 1 shows the message button.
     */
    private void setRightButtonByMarker(final TopicHeaderView headerView, int type, final User user) {
        switch (type) {
            case 0:// TYPE_ATTENTION
                setMessageButton(headerView, user);
                break;
            case 6: // TYPE_BLACKLIST
                setRemoveBlacklistButton(headerView, user);
                break;
            case 2:
                headerView.setRightButtonType(20);
                break;
            default:
                if (user != null) {
                    if (user.getMarker() == 0) {
                        setAttentionButton(headerView, user);
                    } else if (user.getMarker() == 1) {
                        setMessageButton(headerView, user);
                    } else if (user.getMarker() == 2) {// 黑名单
                        setRemoveBlacklistButton(headerView, user);
                    } else if (user.getMarker() == 3) {
                        headerView.setRightButtonType(30);
                    } else {
                        setAttentionButton(headerView, user);
                    }
                } else {
                    setAttentionButton(headerView, user);
                }
                break;
        }
    }

    /**
     * Not logged in starts login instead of opening the chat.
     */
    private void setMessageButton(final TopicHeaderView headerView, final User user) {
        headerView.setRightButton(R.drawable.icon_head_msg, new View.OnClickListener() {
            public void onClick(View view) {
                if (!AppUtils.isLoggedIn()) {
                    AppUtils.startLogin(getActivity());
                } else {
                    AppUtils.openChat(getActivity(), user);
                }
            }
        });
    }

    /**
     * When logged in, stores the uid in currentUid, shows a dialog with timeout 30 * 1000 unless
     * one is showing, and sends setAttention with value 1. lastRequestId makes the answer close
     * the dialog; any exception while sending shows the failure toast.
     */
    private void setAttentionButton(final TopicHeaderView headerView, final User user) {
        headerView.setRightButton(R.drawable.icon_head_attention, new View.OnClickListener() {
            public void onClick(View view) {
                if (!AppUtils.isLoggedIn()) {
                    AppUtils.startLogin(getActivity());
                    AppUtils.showNotLoginToast();
                } else {
                    try {
                        // 发起添加关注请求
                        currentUid = user.getUid();
                        if (loadingDialog == null || !loadingDialog.isDialogShowing()) {
                            loadingDialog = LoadingDialog.show(getActivity(), "", "", true, 30 * 1000, new LoadingDialog.LoadingDialogListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    attentionRequestId = -1;
                                }

                                @Override
                                public void onTimeout(DialogInterface dialog) {
                                    attentionRequestId = -1;
                                }
                            });
                        }
                        attentionRequestId = dataService.setAttention(hashCode(), currentUid, 1, BusOnlineApp.user.getTicket());
                        lastRequestId = attentionRequestId;
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.attention_failed, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }

    /**
     * Stores the uid, shows the shared dialog if none is showing, and sends setBlacklist with
     * final value 0. Any exception while sending shows the failure toast, and the answer is
     * handled in callback by removeRequestId.
     */
    private void setRemoveBlacklistButton(final TopicHeaderView headerView, final User user) {
        headerView.setRightButton(R.drawable.icon_remove_blacklist, new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    currentUid = user.getUid();
                    if (loadingDialog == null || !loadingDialog.isDialogShowing()) {
                        loadingDialog = LoadingDialog.show(getActivity(), "", "", true, 30 * 1000, new LoadingDialog.LoadingDialogListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeRequestId = -1;
                            }

                            @Override
                            public void onTimeout(DialogInterface dialog) {
                                removeRequestId = -1;
                            }
                        });
                    }
                    removeRequestId = dataService.setBlacklist(hashCode(), BusOnlineApp.user.getTicket(), currentUid, 0);
                    lastRequestId = removeRequestId;
                } catch (Exception e) {
                    AppUtils.showToastRes(R.string.remove_blacklist_failed);
                }
            }
        });
    }

    /**
     * Resetting lastRequestId to 0 keeps any later response from closing a dialog opened for a
     * different request.
     */
    private void dismissSearchDialog() {
        lastRequestId = 0;
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Section and topic lists load even without a ticket; every other type needs a non-blank
     * ticket, or only the pull gesture is completed. Each branch stores the new id in
     * listRequestId. The invite list sends nothing. The first two parameters carry 0 and "0" on
     * refresh, and readpos pointer and id on load-more.
     */
    private void loadUsers(double latitude, String longitude, long count, double... args) {
        if ((listType == TYPE_SECTION || listType == TYPE_TOPIC)
                || !(BusOnlineApp.user == null || AppUtils.isBlankString(BusOnlineApp.user.getTicket()))) {
            String ticket = BusOnlineApp.user != null ? BusOnlineApp.user.getTicket() : null;
            switch (listType) {
                case TYPE_ATTENTION:
                    listRequestId = dataService.getUserList(hashCode(), "0", ticket, latitude, longitude, count);
                    break;
                case TYPE_FANS:
                    listRequestId = dataService.getFansList(hashCode(), "0", ticket, latitude, 0, longitude, 0, count);
                    break;
                case TYPE_ALL_USERS:
                    listRequestId = dataService.getUserList(hashCode(), "0", ticket, latitude, longitude, count);
                    break;
                case TYPE_SECTION:
                    if (section != null) {
                        listRequestId = dataService.getSectionFollowers(hashCode(), ticket, section.getId(), TopicUtil.getSectionCitycode(section),
                                latitude, longitude, count);
                    }
                    break;
                case TYPE_TOPIC:
                    if (topic != null) {
                        listRequestId = dataService.getTopicFollowers(hashCode(), ticket, TopicUtil.getTopicCitycode(topic), topic.getId(),
                                latitude, longitude, count);
                    }
                    break;
                case TYPE_INVITE:
                    break;
                case TYPE_BLACKLIST:
                    if (BusOnlineApp.user != null) {
                        listRequestId = dataService.getBlacklist(hashCode(), ticket, latitude, count);
                    }
                    break;
                case TYPE_NEW_FANS:
                    // args[0] is the radius when given, otherwise 0. The new-fans list passes 1
                    // where the fans list passes 0.
                    listRequestId = dataService.getFansList(hashCode(), "0", ticket, latitude, args.length > 0 ? args[0] : 0, longitude, 1,
                            count);
                    break;
                default:
                    pullListView.onRefreshComplete();
                    break;
            }
        } else {
            pullListView.onRefreshComplete();
        }
    }

    @Override
    public void callback(Response response) {
        try {
            if (listHint != null) {
                // 10000 is the same action value passed to showEmpty for the no-network
                // hint below. That hint is cleared on any later response, and other hints are
                // cleared once the adapter has rows.
                if (10000 == listHint.getFlag() || listAdapter.getCount() > 0) {
                    listHint.hide();
                }
            }

            if (searchHint != null) {
                if (10000 == searchHint.getFlag() || searchAdapter.getCount() > 0) {
                    searchHint.hide();
                }
            }

            // This branch is checked before any id match, so a -551 from any request shows the
            // hint on whichever list is visible and empty, tagged 10000 so the next response
            // clears it. If neither list qualifies, it toasts instead.
            if (response.errcode == -551) {
                if (pullListView.getVisibility() == View.VISIBLE && listAdapter.getCount() == 0) {
                    listHint.showEmpty(R.drawable.icon_hint_no_net, R.string.hint_no_net, new int[] { 10000 });
                } else {
                    if (searchListView.getVisibility() == View.VISIBLE && searchAdapter.getCount() == 0) {
                        searchHint.showEmpty(R.drawable.icon_hint_no_net, R.string.hint_no_net, new int[] { 10000 });
                    } else {
                        Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ((response.requestType == 1036
                    || response.requestType == 1037
                    || response.requestType == 1038
                    || response.requestType == 1058
                    || response.requestType == 1060)
                    && listRequestId == response.messageid) {
                // Only the five list request types whose messageid equals listRequestId get here,
                // so answers from superseded loads are ignored.
                pullListView.onRefreshComplete();

                if (response.data != null && response.success) {
                    Users user = (Users) response.data;
                    if (user != null) {
                        // Replaced on every successful page, refresh or load-more, so readpos
                        // advances and the next pull-up asks for the following page.
                        users = user;
                        // On refresh the rows are replaced, and an empty result shows the per-type
                        // empty hint. Section, topic, all-users and invite lists show none.
                        if (loadType == LOAD_REFRESH) {
                            listAdapter.setUsers(user.getUsers());
                            if (listAdapter.getCount() == 0) {
                                switch (listType) {
                                    case TYPE_ATTENTION:
                                        listHint.showEmpty(R.drawable.icon_hint_no_attention, R.string.hint_no_attention);
                                        break;
                                    case TYPE_FANS:
                                        listHint.showEmpty(R.drawable.icon_hint_no_fans, R.string.hint_no_fans);
                                        break;
                                    case TYPE_BLACKLIST:
                                        listHint.showEmpty(R.drawable.icon_hint_no_attention, R.string.hint_no_blacklist);
                                        break;
                                    case TYPE_NEW_FANS:
                                        listHint.showEmpty(R.drawable.icon_hint_no_fans, R.string.hint_no_newfans);
                                        break;
                                    default:
                                        listHint.hide();
                                        break;
                                }
                            }
                            // Drops the no-more footer left by an earlier load-more. An empty
                            // result marks no more data; otherwise the configured refreshMode is
                            // set again.
                            removeFooterView10();
                            if (listAdapter.getCount() == 0) {
                                ListViewUtil.setNoMoreData(pullListView);
                            } else {
                                pullListView.setMode(refreshMode);
                            }
                            // Fans list only: shows the formatted new-fans count when positive,
                            // otherwise blank text.
                            if (listType == TYPE_FANS && newFansNumText != null) {
                                if (users.getNew_fans_count() > 0) {
                                    newFansNumText.setText(getString(R.string.personal_info_new_fans_count_text,
                                            users.getNew_fans_count()));
                                } else {
                                    newFansNumText.setText("");
                                }
                            }
                        } else if (loadType == LOAD_MORE) {
                            // 加载更多而且没有数据了，应禁止上拉加载
                            ArrayList<User> moreUserList = user.getUsers();
                            // A null page is treated as empty so the size check below works;
                            // appendUsers ignores the null itself.
                            if (moreUserList == null) {
                                moreUserList = new ArrayList<User>();
                            }

                            listAdapter.appendUsers(user.getUsers());
                            // An empty page ends paging. Example: after two pages of 15, a third
                            // page with 0 users adds the footer and stops further pull-up loads.
                            if (moreUserList.size() == 0) {
                                // 没有更多数据可加载，加上没有更多数据提示View
                                ListViewUtil.setNoMoreData(pullListView);
                                pullListView.getRefreshableView().addFooterView(getFooterView());
                            }
                        }

                    }
                } else {
                    // A failed or empty-data response toasts only when it was a refresh and the
                    // list has no rows; otherwise the rows already shown stay.
                    if (listAdapter.getCount() == 0) {
                        if (loadType == LOAD_REFRESH) {
                            if (loadType == LOAD_REFRESH) {
                                Toast.makeText(getActivity(), R.string.hint_no_net, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

            } else if (response.requestType == 1041 && searchRequestId == response.messageid) {
                // A successful search replaces the search rows; a null user list leaves the
                // previous results in place.
                if (response.data != null && response.success) {
                    Users user = (Users) response.data;
                    if (user != null) {
                        searchAdapter.setUsers(user.getUsers());
                    }
                }
            } else if (response.requestType == 1033 && attentionRequestId == response.messageid) {
                // On success the uid goes into TopicListUpdater.pendingListenUids, and its marker
                // becomes 1 in both lists, so its row switches to the message button.
                if (response.success) {
                    TopicListUpdater.pendingListenUids.add(currentUid);
                    if (searchAdapter != null && searchAdapter.getUsers() != null && !searchAdapter.getUsers().isEmpty()) {
                        TopicListHelper.setUserMarker(searchAdapter.getUsers(), currentUid, 1);
                        searchAdapter.notifyDataSetChanged();
                    }
                    if (listAdapter != null && listAdapter.getUsers() != null && !listAdapter.getUsers().isEmpty()) {
                        TopicListHelper.setUserMarker(listAdapter.getUsers(), currentUid, 1);
                        listAdapter.notifyDataSetChanged();
                    }
                    AppUtils.showToastRes(R.string.attention_success);
                } else {
                    AppUtils.showToastRes(R.string.attention_failed);
                }
            } else if (response.requestType == 1059 && removeRequestId == response.messageid) {
                // On the blacklist screen the row is removed. Elsewhere the marker becomes 0 in
                // both lists, so the row shows the follow button.
                if (response.success) {
                    if (listType == TYPE_BLACKLIST) {
                        if (listAdapter != null && listAdapter.getUsers() != null && !listAdapter.getUsers().isEmpty()) {
                            listAdapter.removeUserByUid(currentUid);
                        }
                    } else {
                        if (searchAdapter != null && searchAdapter.getUsers() != null && !searchAdapter.getUsers().isEmpty()) {
                            TopicListHelper.setUserMarker(searchAdapter.getUsers(), currentUid + "", 0);
                            searchAdapter.notifyDataSetChanged();
                        }
                        if (listAdapter != null && listAdapter.getUsers() != null && !listAdapter.getUsers().isEmpty()) {
                            TopicListHelper.setUserMarker(listAdapter.getUsers(), currentUid + "", 0);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    AppUtils.showToastRes(R.string.remove_blacklist_success);
                } else {
                    AppUtils.showToastRes(R.string.remove_blacklist_failed);
                }
            }
        } catch (Exception e) {
        } finally {
            // Closes the dialog when this response answers the request that opened it. A list
            // response also ends the pull gesture and notifies the outer refresh listener.
            if (lastRequestId == response.messageid) {
                dismissSearchDialog();
            }
            if (listRequestId == response.messageid) {
                pullListView.onRefreshComplete();
                notifyRefreshCompleted();
            }
        }

    }

    /**
     * Holds its own ArrayList of rows; the constructor copies the given list into it. Every
     * mutator notifies the list and updates the shared empty hints through refreshView. listType
     * here is the adapter's copy and only feeds getView and the hint choice.
     */
    class UserListAdapter extends BaseAdapter {
        ArrayList<User> users = new ArrayList<User>();
        LayoutInflater inflater = null;
        private int listType;

        public UserListAdapter(Context c, ArrayList<User> list, int type) {
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (list != null) {
                users.addAll(list);
            }
            this.listType = type;
        }

        public void clearUsers() {
            users.clear();
            refreshView();
        }

        public ArrayList<User> getUsers() {
            return users;
        }

        /**
         * Removes only the first row with this uid. It returns true even when no row matched, and
         * false only if an exception was thrown.
         */
        public boolean removeUserByUid(String uid) {
            try {
                if (users != null) {
                    int count = users.size();
                    for (int i = 0; i < count; i++) {
                        if (users.get(i) != null && users.get(i).getUid() != null && users.get(i).getUid().equals(uid)) {
                            users.remove(i);
                            refreshView();
                            break;
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * A null list is ignored; otherwise the rows are appended after the existing ones.
         */
        public void appendUsers(ArrayList<User> userList) {
            if (userList != null) {
                users.addAll(userList);
                refreshView();
            }
        }

        public void appendUser(User user) {
            if (user != null) {
                users.add(user);
                refreshView();
            }
        }

        /**
         * A null list leaves the current rows untouched, so a refresh with no user list keeps the
         * old rows instead of clearing them.
         */
        public void setUsers(ArrayList<User> userList) {
            if (userList != null) {
                users.clear();
                users.addAll(userList);
                refreshView();
            }
        }

        private void refreshView() {
            notifyDataSetChanged();
            updateEmptyHint();
        }

        /**
         * Looks at which list is visible, not at which adapter called. With rows, it hides the
         * visible list's hint if it is showing. With no rows, it shows the per-type hint, but only
         * on the main list and only if no hint is showing there already.
         */
        private void updateEmptyHint() {
            if (getCount() > 0) {
                if (pullListView.getVisibility() == View.VISIBLE && listHint != null && listHint.isShowing()) {
                    listHint.hide();
                } else {
                    if (searchListView.getVisibility() == View.VISIBLE && searchHint != null && searchHint.isShowing()) {
                        searchHint.hide();
                    }
                }
            } else {
                if (pullListView.getVisibility() == View.VISIBLE && listHint != null && !listHint.isShowing()) {
                    switch (listType) {
                        case TYPE_ATTENTION:
                            listHint.showEmpty(R.drawable.icon_hint_no_attention, R.string.hint_no_attention);
                            break;
                        case TYPE_FANS:
                            listHint.showEmpty(R.drawable.icon_hint_no_fans, R.string.hint_no_fans);
                            break;
                        case TYPE_BLACKLIST:
                            listHint.showEmpty(R.drawable.icon_hint_no_attention, R.string.hint_no_blacklist);
                            break;
                        case TYPE_NEW_FANS:
                            listHint.showEmpty(R.drawable.icon_hint_no_fans, R.string.hint_no_newfans);
                            break;
                        default:
                            listHint.hide();
                            break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // users is created at construction, so the count is its size, and 0 when empty.
            return users != null ? users.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        /**
         * Returns null for any position outside the rows, such as a header or footer position
         * passed by a click listener.
         */
        public User getUser(int position) {
            User user = null;
            try {
                user = users.get(position);
            } catch (Exception e) {
                user = null;
            }
            return user;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change when rows are removed.
            return position;
        }

        /**
         * Reuses the holder from convertView's tag. Each bind sets the row data and rebuilds the
         * right-hand button from this adapter's listType and the user's marker.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder;
            if (convertView == null) {
                itemViewHolder = new ItemViewHolder();

                convertView = inflater.inflate(R.layout.people_list_item, parent, false);
                itemViewHolder.headerView = (TopicHeaderView) convertView.findViewById(R.id.people_item);

                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            if (users != null || users.size() > position) {
                final User user = users.get(position);
                itemViewHolder.headerView.setVisibility(View.VISIBLE);

                itemViewHolder.headerView.setUserListData(user, true);
                setRightButtonByMarker(itemViewHolder.headerView, listType, user);
            }

            return convertView;
        }

    }
    
    /**
     * Created lazily and cached, so addFooterView gets the same view until removeFooterView10
     * clears the cache.
     */
    private View getFooterView() {
        if (footerView == null) {
            footerView = EmptyListFooter.createNoMoreFooter(getActivity());
        }
        return footerView;
    }
    
    /**
     * Removes the cached no-more footer from the list and forgets it, so the next no-more state
     * creates a fresh one.
     */
    private void removeFooterView10() {
        if (footerView != null) {
            pullListView.getRefreshableView().removeFooterView(footerView);
            footerView = null;
        }
    }

    /**
     * Caches the row's TopicHeaderView so getView does not search the row again on reuse.
     */
    class ItemViewHolder {
        TopicHeaderView headerView;
    }

    /**
     * Unregistering keeps later service responses from reaching this fragment. A receiver failure
     * is only logged.
     */
    @Override
    public void onDestroy() {
        if (dataService != null) {
            dataService.unregisterCallback(this);
        }
        try {
            mBroadcastUtils.unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The condition lists all eight types, so the else branch is reached only for an unknown type.
     * Pull-down refreshes. Pull-up loads the next page from readpos, or refreshes when there is
     * none. The two adapters are created last.
     */
    private void initRefresh() {
        if (listType == TYPE_ATTENTION || listType == TYPE_FANS || listType == TYPE_ALL_USERS || listType == TYPE_SECTION
                || listType == TYPE_TOPIC || listType == TYPE_INVITE || listType == TYPE_BLACKLIST || listType == TYPE_NEW_FANS) {

            if (listType == TYPE_INVITE) {
                refreshMode = PullToRefreshBase.Mode.DISABLED;
            }
            pullListView.setMode(refreshMode);
            UiHelper.setupLoadingLabels(pullListView);

            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (users != null && users.getReadpos() != null) {
                        if (listType == TYPE_NEW_FANS) {
                            // New fans stop paging once the rows cover the count. Example:
                            // new_fans_count 12 with 15 rows shown adds the no-more footer and
                            // sends no request.
                            if (users.getNew_fans_count() <= listAdapter.getCount()) {
                                ListViewUtil.setNoMoreData(pullListView);
                                pullListView.getRefreshableView().addFooterView(getFooterView());
                                // No request is sent, so no response will end the pull gesture;
                                // this posted runnable ends it after 100 ms.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        pullListView.onRefreshComplete();
                                    }
                                }, 100);
                            } else {
                                loadUsers(users.getReadpos().getPointer(), users.getReadpos().getId(), pageSize, radius);
                            }
                        } else {
                            loadUsers(users.getReadpos().getPointer(), users.getReadpos().getId(), pageSize);
                        }
                        // Set after the request is sent, including in the new-fans stop branch,
                        // where no response follows.
                        loadType = LOAD_MORE;
                    } else {
                        // 下拉刷新 重新获取数据
                        refreshData();
                    }
                }

            });
        } else {
            pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // An empty Users lets the pull-up handler and onClick read users before the first response
        // arrives.
        if (users == null) {
            users = new Users();
        }

        // The search adapter starts from users' current rows; the main adapter starts empty.
        searchAdapter = new UserListAdapter(getActivity(), users.getUsers(), listType);
        searchListView.setAdapter(searchAdapter);

        listAdapter = new UserListAdapter(getActivity(), null, listType);
        pullListView.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_image:
                searchEditText.setText("");
                break;
            case R.id.search_button: {
                long currentTimeMillis = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted one are ignored. Example: taps at 1000
                // and 1300 ms search once; a tap at 1600 ms searches again.
                if (currentTimeMillis - lastSearchTime > 500) {
                    lastSearchTime = currentTimeMillis;
                    search(searchEditText.getText().toString().trim(), true);
                }
                break;
            }
            case R.id.newFansLayout:
                // Opens NewFansActivity at the stored fans read position, then sets the local
                // count to 0 and blanks the badge text.
                Intent intent = new Intent(getActivity(), NewFansActivity.class);
                intent.putExtra("intent_first_pointer", users.getFans_read_pos());
                startActivity(intent);
                users.setNew_fans_count(0);
                newFansNumText.setText("");
                break;
            case R.id.invite_user:
                // Shares with all content arguments null and logs the "community_share_adduser"
                // analytics event.
                ShareHelper.shareWebLinkWithImage(getActivity(), null, null, null, null);
                MobclickAgent.onEvent(getActivity(), "community_share_adduser");
                break;
            default:
                break;
        }
    }

}
