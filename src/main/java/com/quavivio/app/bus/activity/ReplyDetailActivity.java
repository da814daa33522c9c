/*
 * Shows one reply thread, either a parent reply or a topic with its child replies, and lets the
 * signed-in user post, delete, attach one image or send a red-packet reply. onCreate registers
 * with the shared RequestService and reads the intent; initAdapters then fires the first topic and
 * reply requests, and every response returns through callback, which routes it by the stored
 * request id and request type. A send runs submitComment, then an optional uploadImageFrom chain,
 * then sendReply, and pendingReply joins the list when the add-comment response succeeds. Which
 * input panel is open (soft keyboard, emoji or extend) is tracked in panelState and
 * keyboardHeight, which are updated by the button listeners, a global layout listener and
 * dispatchTouchEvent. Unsent text is kept per target user in mDrafts.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.EmojiPagerAdapter;
import com.quavivio.app.bus.adapter.ReplyAdapter;
import com.quavivio.app.bus.adapter.TopicImageAdapter;
import com.quavivio.app.bus.bean.DownReadpos;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.Mark;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.Reply2Level;
import com.quavivio.app.bus.bean.Replys;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.ImageCompressor;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.TopicUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.widget.EmojiPanelHelper;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.LoadingDialog.LoadingDialogListener;
import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.muzhi.camerasdk.PhotoPickActivity;
import com.muzhi.camerasdk.PreviewActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.umeng.socialize.UMShareAPI;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更多回复
 */
public class ReplyDetailActivity extends ExFragmentActivity implements
        OnClickListener, RequestService.ResponseCallback {
    /**
     * Intent extra key. initAdapters compares its value with COMMENT_LIST_KEY to decide whether
     * the adapter shows the go-to-parent link.
     */
    public static final String FROM_KEY = "from";
    public static final String TOPIC_DETAIL_KEY = "topic_detail";
    /**
     * Value of the FROM_KEY extra that turns on setShowGotoParent(true) in initAdapters. Any other
     * value, or no extra, turns it off.
     */
    public static final String COMMENT_LIST_KEY = "comment_list";

    private View rootView;
    private ImageView backButton;
    private TextView titleView2;
    private PullToRefreshListView refreshListView;

    private View inputLayout;
    private EditText msgEditText;
    private ImageView emotionButton;
    private ImageView extendButton;
    private TextView sendButton;
    private ViewPager emojiPager;
    private CirclePageIndicator pagerIndicator;
    private View emotionLayout;
    private View extendLayout;

    private GridView picGridView;
    private TopicImageAdapter picAdapter;

    private Topic topic;
    /**
     * Parent reply shown above the list. It may be null when the activity starts, and callback
     * then builds it from the topic-detail response as a Reply2Level.
     */
    private Reply mainReply;
    /**
     * Parent id sent with topic, reply, post and delete requests. parseIntent overwrites it with
     * mainReply's id whenever a mainReply extra is present.
     */
    private String mainReplyId;
    private String fromSource;
    /**
     * Author of the parent reply or topic. showReplyMenu uses it to allow topic deletion only when
     * reply is null and this user is the current user.
     */
    private User replyUser;
    /**
     * Used once: the first successful replies response clears it and opens the keyboard.
     */
    private boolean showKeyboardOnStart = false;

    private ReplyAdapter replyAdapter;
    /**
     * 0 means a pull-down reload from the first page and 1 means load more. requestReplies and
     * handleReplies both read it, so it must keep its value until the matching response arrives.
     */
    private int refreshMode = 0;

    private RequestService replyService;
    /**
     * Ids returned by RequestService. callback routes each response by comparing its messageid
     * against these fields, so a newer request of the same kind replaces the id and older
     * responses stop matching.
     */
    private int topicRequestId, repliesRequestId, uploadRequestId,
            replyRequestId;
    int deleteTopicRequestId, deleteReplyRequestId;
    /**
     * Id of the reply being deleted. After a successful delete response, the first list entry with
     * this id is removed.
     */
    private String deleteReplyId;

    /**
     * Panel height in pixels. The emoji and extend buttons set it to the fallback
     * BusOnlineApp.sHeight / 3, and the root layout listener replaces it with the measured
     * soft-keyboard height.
     */
    int keyboardHeight;
    private InputMethodManager inputMethodManager;
    private static final int PANEL_NONE = 0;
    private static final int PANEL_KEYBOARD = 1;
    /**
     * PANEL_DEFAULT is the same value as PANEL_KEYBOARD, so every reset to the default state
     * counts as keyboard mode.
     */
    private static final int PANEL_DEFAULT = PANEL_KEYBOARD;
    private static final int PANEL_EMOTION = 2;
    private static final int PANEL_EXTEND = 3;
    private int panelState = PANEL_DEFAULT;

    /**
     * Paging cursor from the last replies response. Its id and pointer are sent on the next
     * load-more, and it is replaced with an empty instance when the server returns none.
     */
    private DownReadpos downReadpos = new DownReadpos();
    /**
     * List that backs replyAdapter. Items hold server replies plus any replies posted locally
     * since the last load.
     */
    private ArrayList<Reply> replies = new ArrayList<>();
    public final int pageSize = 100;
    /**
     * Last measured keyboard height. The layout listener only resizes the panels when the measured
     * height differs from this value.
     */
    private int lastKeyboardHeight = 0;
    /**
     * Counts delete-key releases while the field is empty. Example: with text "a", deleting it
     * makes beforeTextChanged set the count to -1 and the key-up raises it to 0, so three more
     * presses on the empty field drop the reply target.
     */
    private int deleteKeyCount = 0;
    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered before initAdapters sends any request, so the first responses
        // reach callback.
        replyService = RequestService.getInstance(this);
        replyService.registerCallback(this);
        // The layout is inflated by hand so rootView can be kept. It is used by the keyboard
        // layout listener and as the popup anchor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_reply_detail, null);
        setContentView(rootView);
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The order matters. parseIntent fills topic, mainReply and mReplyToUser, initViews finds
        // the views that bindListeners wires, and initAdapters needs both the data and the views
        // before it sends the first requests.
        parseIntent(getIntent());
        initViews();
        bindListeners();
        initAdapters();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the keyboard on every resume when the intent named a target user other than the
        // current user and a parent reply is known.
        if (mReplyToUser!=null && mainReply!=null){
            showKeyboard();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops responses from reaching the closed activity. Setting replyService to
        // null makes requestTopic and requestReplies skip their requests.
        if (replyService != null) {
            replyService.unregisterCallback(this);
            replyService = null;
        }
        hideKeyboard();
    }

    /**
     * Reads the intent extras. A mainReply extra takes priority over the mainReplyId extra, and a
     * target user equal to the current user is dropped so a user never replies to themselves.
     */
    private void parseIntent(Intent intent){
        if (intent!=null){
            topic = (Topic)intent.getSerializableExtra("topicData");
            mainReply = (Reply)intent.getSerializableExtra("mainReply");
            mainReplyId = intent.getStringExtra("mainReplyId");
            showKeyboardOnStart = intent.getBooleanExtra("showKeyboard", false);
            mReplyToUser = (User)intent.getSerializableExtra("userData");
            fromSource = intent.getStringExtra(FROM_KEY);

            if (AppUtils.isCurrentUser(mReplyToUser)) {
                mReplyToUser = null;
            }
            if (mainReply != null) {
                replyUser = mainReply.getReply_user();
                mainReplyId = mainReply.getId();
            }
        }
    }
    private void initViews(){
        backButton = (ImageView)findViewById(R.id.actionbar_left);
        titleView2 = (TextView)findViewById(R.id.actionbar_title);
        refreshListView = (PullToRefreshListView) findViewById(R.id.topic_main);

        inputLayout =findViewById(R.id.reply_intput_layout);
        msgEditText = (EditText)findViewById(R.id.msgText);
        emotionButton = (ImageView)findViewById(R.id.addEmotion);
        extendButton = (ImageView)findViewById(R.id.extendImageVIew);
        sendButton = (TextView)findViewById(R.id.send);
        // The send button starts disabled. It is enabled only once there is text or a selected
        // image.
        UiHelper.setButtonEnabledStyle(sendButton, false);
        emojiPager = (ViewPager)findViewById(R.id.sendmsg_pager);
        pagerIndicator = (CirclePageIndicator)findViewById(R.id.sendmsg_pager_indicator);
        emotionLayout = findViewById(R.id.emotionLayout);
        extendLayout = findViewById(R.id.extendLayout);

        picGridView = (GridView) findViewById(R.id.reply_pic_gridview);
        // Sets the image grid item size from the column width once the grid is laid out. The
        // listener then removes itself so it runs a single time.
        picGridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // From API 16, getColumnWidth is public. Older versions read the private
                    // mColumnWidth field through reflection instead.
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        if (picAdapter != null) {
                            picAdapter.setItemSize(picGridView.getColumnWidth());
                        }
                        ViewTreeObserver vto = picGridView.getViewTreeObserver();
                        vto.removeOnGlobalLayoutListener(this);
                    } else {
                        int width = 0;
                        try {
                            Field field = GridView.class.getDeclaredField("mColumnWidth");
                            field.setAccessible(true);
                            width = (Integer) field.get(picGridView);
                            field.setAccessible(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            width = 0;
                        }
                        // A width of 100 or less, including the 0 left by a failed reflection
                        // read, falls back to the full grid width.
                        if (width <= 100) {
                            width = picGridView.getWidth();
                        }
                        if (picAdapter != null) {
                            picAdapter.setItemSize(width);
                        }
                        picGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindListeners(){
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // BOTH allows pull-down to reload and pull-up to load more. handleReplies narrows this to
        // PULL_FROM_START when a reload returns no replies.
        refreshListView.setMode(Mode.BOTH);
        UiHelper.setupLoadingLabels(refreshListView);
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down sets mode 0 and reloads the topic header as well as the first page
                // of replies.
                refreshMode = 0;
                requestTopic();
                requestReplies();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up only asks for the next page, using the downReadpos cursor.
                refreshMode = 1;
                requestReplies();
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by 2 before replies is indexed. Example: position 2 maps to
                // replies.get(0), while positions 0 and 1 and any index past the list end are
                // ignored.
                int index = position-2;
                if (index>=0 && index<replies.size()){
                    onReplyClicked(replies.get(index));
                }
            }
        });

        setEditorListeners();
    }

    private void initAdapters(){
        // Connects the emoji pager to msgEditText so a chosen emoji is inserted into the field.
        EmojiPanelHelper.setupEmojiPager(this, msgEditText, emojiPager, mEmojiAdapter, pagerIndicator);
        replyAdapter = new ReplyAdapter(this);
        replyAdapter.setReplyListener(replyClickListener);
        if (topic != null) {
            replyAdapter.setTopic(topic);
        }
        if (mainReply != null) {
            replyAdapter.setParentReply(mainReply);
        }
        // The go-to-parent link is shown only when the screen was opened from the comment list.
        if (COMMENT_LIST_KEY.equals(fromSource)) {
            replyAdapter.setShowGotoParent(true);
        } else {
            replyAdapter.setShowGotoParent(false);
        }
        refreshListView.setAdapter(replyAdapter);

        // Casts mainReply to Reply2Level to read its count. A Reply of another subtype passed in
        // the intent would throw ClassCastException here.
        if (mainReply != null) {
            titleView2.setText(String.format(getString(R.string.reply_detail_title),
                    ((Reply2Level) mainReply).getReply_count()));
        }
        if (mReplyToUser != null) {
            msgEditText.setHint(getString(R.string.reply) + mReplyToUser.getName());
        }
        // The topic detail is fetched only when no parent reply was passed in. callback then
        // builds mainReply from the returned topic.
        if (mainReply == null) {
            requestTopic();
        }
        requestReplies();
    }

    /**
     * Needs both the service and a topic. Otherwise the refresh animation is ended at once so a
     * pull does not keep spinning.
     */
    private void requestTopic() {
        if (replyService != null && topic != null) {
            topicRequestId = replyService.requestTopicDetail(hashCode(),
                    AppUtils.getTicket(), mainReplyId, topic.getCitycode());
        } else {
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Mode 0 sends request mode 1 with id "0" and pointer 0, restarting from the first page. Mode
     * 1 sends the saved cursor with request mode 1 as well.
     */
    private void requestReplies() {
        if (replyService != null && topic != null) {
            String nextId = downReadpos.getId();
            double nextPointer = downReadpos.getPointer();
            int requestMode = refreshMode;
            if (refreshMode == 0) {
                requestMode = 1;
                nextId = "0";
                nextPointer = 0;
            }
            repliesRequestId = replyService.requestReplies(hashCode(), AppUtils.getTicket(),
                    null, mainReplyId, topic.getCitycode(), nextPointer, nextId, -1, requestMode, pageSize, 0);
        } else {
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Focuses the field, schedules a scroll to the newest reply and forces the soft keyboard open.
     * It then resets the emoji icon and shows the extend icon that matches whether an image is
     * attached. Exceptions are swallowed.
     */
    private void showKeyboard() {
        try {
            msgEditText.requestFocus();
            scrollToBottom();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.showSoftInput(msgEditText,
                    InputMethodManager.SHOW_FORCED);

            emotionButton.setImageResource(R.drawable.reply_to_emoji);
            if (picAdapter != null && picAdapter.hasImage()) {
                extendButton.setImageResource(R.drawable.reply_to_extend2);
            } else {
                extendButton.setImageResource(R.drawable.reply_to_extend);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes both panels, resets panelState and hides the soft keyboard. onDestroy also calls it,
     * which is one reason exceptions are swallowed here.
     */
    private void hideKeyboard() {
        try {
            extendLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
            panelState = PANEL_DEFAULT;
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(
                    msgEditText.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private void setEditorListeners(){
        // The IME Done action hides the keyboard and is consumed. Any other action returns false
        // so default handling runs.
        msgEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        // A tap on the field closes both panels and switches to keyboard mode when the user is
        // logged in. A logged-out user is sent to login instead.
        msgEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin()) {
                    emotionLayout.setVisibility(View.GONE);
                    extendLayout.setVisibility(View.GONE);
                    panelState = PANEL_KEYBOARD;
                    emotionButton.setImageResource(R.drawable.reply_to_emoji);
                    if (picAdapter != null && picAdapter.hasImage()) {
                        extendButton
                                .setImageResource(R.drawable.reply_to_extend2);
                    } else {
                        extendButton.setImageResource(R.drawable.reply_to_extend);
                    }
                    scrollToBottom();
                } else {
                    AppUtils.startLogin(ReplyDetailActivity.this);
                }
            }
        });
        // Gaining focus checks login too, because focus can arrive without a click, for example
        // through showKeyboard.
        msgEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!AppUtils.checkLogin()) {
                        AppUtils.startLogin(ReplyDetailActivity.this);
                    } else {
                        scrollToBottom();
                    }
                }
            }
        });
        // Toggles between the emoji panel and the soft keyboard, and always closes the extend
        // panel.
        emotionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the panel height to the fallback, for example 1920 / 3 = 640 px. The
                // layout listener re-measures only while keyboardHeight still equals this value.
                keyboardHeight = BusOnlineApp.sHeight / 3;
                if (panelState == PANEL_EMOTION) {
                    emotionButton.setImageResource(R.drawable.reply_to_emoji);
                    emotionLayout.setVisibility(View.GONE);
                    showKeyboard();
                    panelState = PANEL_KEYBOARD;
                } else {
                    emotionButton
                            .setImageResource(R.drawable.reply_to_keyboard);
                    // hideKeyboard closes both panels and resets panelState. The emoji panel is
                    // therefore sized, shown and marked after this call, and showing it must come
                    // after setPanelHeight, which sets it to GONE.
                    hideKeyboard();
                    setPanelHeight(emotionLayout, keyboardHeight);
                    emotionLayout.setVisibility(View.VISIBLE);
                    panelState = PANEL_EMOTION;
                }
                extendLayout.setVisibility(View.GONE);
                scrollToBottom();
                if (picAdapter != null && picAdapter.hasImage()) {
                    extendButton.setImageResource(R.drawable.reply_to_extend2);
                } else {
                    extendButton.setImageResource(R.drawable.reply_to_extend);
                }
            }
        });
        // Toggles the extend panel, which holds the image cell and the red-packet cell, against
        // the soft keyboard.
        extendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionButton.setImageResource(R.drawable.reply_to_emoji);
                if (panelState == PANEL_EXTEND) {
                    extendLayout.setVisibility(View.GONE);
                    showKeyboard();
                    panelState = PANEL_KEYBOARD;
                } else {
                    keyboardHeight = BusOnlineApp.sHeight / 3;
                    emotionButton.setImageResource(R.drawable.reply_to_emoji);
                    extendButton
                            .setImageResource(R.drawable.reply_to_keyboard);
                    hideKeyboard();
                    setPanelHeight(extendLayout, keyboardHeight);
                    extendLayout.setVisibility(View.VISIBLE);
                    // The image adapter is created the first time the panel opens, so every other
                    // use of picAdapter must allow for null.
                    if (picAdapter == null) {
                        picAdapter = new TopicImageAdapter(ReplyDetailActivity.this, new TopicImageAdapter.OnImageClearListener() {
                            @Override
                            public void onImageCleared() {
                                // After the image is cleared, the send button stays enabled only
                                // if the field still holds text.
                                boolean enabled = msgEditText != null
                                        && !TextUtils.isEmpty(msgEditText.getText()
                                        .toString());
                                extendButton
                                        .setImageResource(R.drawable.reply_to_keyboard);
                                UiHelper.setButtonEnabledStyle(sendButton, enabled);
                            }
                        });
                        picGridView.setAdapter(picAdapter);
                    }
                    panelState = PANEL_EXTEND;
                }
                scrollToBottom();
            }
        });
        // Tracks whether the soft keyboard is showing and measures its height so the emoji and
        // extend panels can match it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the window's root view with the content root. A gap above 100 px is
                // counted as the keyboard being visible, and dispatchTouchEvent reads the result.
                int heightDiff = rootView.getRootView().getHeight()
                        - rootView.getHeight();
                if (heightDiff > 100) {
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
                // Once keyboardHeight is set, it is re-measured only on the first layout or while
                // it still holds the sHeight / 3 fallback. Otherwise the listener returns early.
                if (keyboardHeight > 0) {
                    if (keyboardHeight != (BusOnlineApp.sHeight / 3) && !firstLayout) {
                        return;
                    }
                    firstLayout = false;
                }
                // Height = window root height − visible frame height − status bar height. Example:
                // root 1920 with a visible frame from 0 to 1100 gives 820, and subtracting a 60 px
                // status bar leaves 760.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int h = rootView.getRootView().getHeight();
                keyboardHeight = h - (r.bottom - r.top);
                int resourceId = getResources().getIdentifier(
                        "status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    keyboardHeight -= getResources()
                            .getDimensionPixelSize(resourceId);
                }
                // Acts only when the measured height changed since the last layout pass.
                if (lastKeyboardHeight != keyboardHeight) {
                    lastKeyboardHeight = keyboardHeight;
                    if (keyboardHeight == 0
                            && panelState == PANEL_KEYBOARD) {

                    } else if (keyboardHeight > 0) {
                        // When the height matches neither panel, both panels are resized to it, so
                        // switching from the keyboard to a panel keeps the input bar in place.
                        if (keyboardHeight != emotionLayout.getHeight()
                                && keyboardHeight != extendLayout.getHeight()) {
                            // 表情键盘和扩展按钮都未显示，表示为键盘输入
                            setPanelHeight(extendLayout, lastKeyboardHeight);
                            setPanelHeight(emotionLayout, lastKeyboardHeight);
                        } else {
                            // 键盘高度同表情键盘或扩展按钮相同，表示表情键盘/扩展按钮显示
                            panelState = PANEL_KEYBOARD;
                        }
                        panelState = PANEL_KEYBOARD;
                    }
                }
            }
        });
        msgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Any edit that starts from non-empty text sets the count to -1, so the key-up
                // that empties the field does not count toward the three presses.
                if (!TextUtils.isEmpty(s)) {
                    deleteKeyCount = -1;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled when there is text or at least one selected image.
                if (TextUtils.isEmpty(s)
                        && (picAdapter == null || picAdapter.getSelectedImages().size() <= 0)) {
                    UiHelper.setButtonEnabledStyle(sendButton, false);
                } else {
                    UiHelper.setButtonEnabledStyle(sendButton, true);
                }
            }
        });
        msgEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Counts only key-up events of DEL on an empty field while a reply target is set.
                // The third counted press restores the default hint and drops the target.
                if ((keyCode == KeyEvent.KEYCODE_DEL)
                        && event.getAction() == KeyEvent.ACTION_UP
                        && TextUtils.isEmpty(msgEditText.getText())
                        && mReplyToUser != null) {
                    deleteKeyCount++;
                    if (deleteKeyCount >= 3) {
                        deleteKeyCount = 0;
                        msgEditText.setHint(R.string.input_comment);
                        mReplyToUser = null;
                    }
                }
                // Returns false so the delete key is still handled normally by the field.
                return false;
            }
        });
        picGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Lets the keyboard layout listener measure on its first pass even if keyboardHeight already
     * holds a value other than the fallback.
     */
    boolean firstLayout = true;
    private boolean keyboardVisible = false;
    /**
     * Set when a touch-down outside the input area closed the keyboard or a panel. onReplyClicked
     * then ignores that same tap so it does not start a reply.
     */
    private boolean inputDismissed = false;
    /**
     * User being replied to. null means the reply goes to the parent reply, and sending clears it.
     */
    private User mReplyToUser = null;
    /**
     * Unsent text keyed by the target user's uid, with "0" used when there is no target.
     * submitComment clears all drafts after a send starts.
     */
    private HashMap<String, String> mDrafts = new HashMap<String, String>();
    /**
     * Time of the last accepted send tap. onClick ignores taps within 500 ms of it.
     */
    private long lastSendTime = 0;

    /**
     * Hides the panel and sets its height. The panel must use LinearLayout.LayoutParams or the
     * cast throws.
     */
    private void setPanelHeight(View panel, int height) {
        panel.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panel.getLayoutParams();
        params.height = height;
        panel.setLayoutParams(params);
    }

    /**
     * Waits 500 ms so the move runs after keyboard, panel and adapter changes are laid out, then
     * selects the last reply. With an empty list the selection index is -1.
     */
    private void scrollToBottom() {
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListView) refreshListView.getRefreshableView())
                        .setSelection(replies.size() - 1);
            }
        }, 500);
    }


    /**
     * A tap on another user's reply makes that user the reply target once the current user is
     * logged in. A tap on the user's own reply hides the keyboard and opens the delete menu.
     */
    public void onReplyClicked(Reply reply) {
        if (reply == null || reply.getReply_user() == null) {
            return;
        }
        User user = reply.getReply_user();
        if (!AppUtils.isCurrentUser(user)) {
            if (inputDismissed) {
                // 点击事件被当做输入框关闭了
                return;
            }
            if (!AppUtils.checkLogin()) {
                AppUtils.startLogin(this);
            } else {
                replyTo(user);
            }
        } else {
            hideKeyboard();
            showReplyMenu(reply);
        }
    }

    /**
     * Saves the draft under the old target before switching, then loads the new target's draft.
     * Saving after the switch would file the text under the wrong user.
     */
    private void replyTo(User user) {
        saveDraft();
        mReplyToUser = user;
        msgEditText.setHint(getString(R.string.reply)
                + user.getName());
        showKeyboard();
        restoreDraft();
    }

    /**
     * A missing or empty draft clears the field. Otherwise the draft is rendered with emoji and
     * the cursor is set to the stored string's length.
     */
    private void restoreDraft() {
        String user_id = "0";
        if (mReplyToUser != null) {
            user_id = mReplyToUser.getUid();
        }
        if (!mDrafts.containsKey(user_id)
                || TextUtils.isEmpty(mDrafts.get(user_id))) {
            msgEditText.setText("");
        } else {
            msgEditText.setText(TextFormatter.parseEmoji(this, msgEditText, mDrafts.get(user_id)));
            msgEditText.setSelection(mDrafts.get(user_id).length());
        }

    }

    /**
     * Writes only when an entry already exists or the text is non-empty. An existing draft can
     * therefore be overwritten with "", but no new empty entries are created.
     */
    private void saveDraft() {
        String user_id = "0";
        if (mReplyToUser != null) {
            user_id = mReplyToUser.getUid();
        }
        if (mDrafts.containsKey(user_id)
                || !TextUtils.isEmpty(msgEditText.getText().toString())) {
            mDrafts.put(user_id, msgEditText.getText().toString());
        }
    }

    /**
     * Builds the long-press style popup. A null reply owned by the current topic author gives a
     * delete-topic item, and a reply owned by the current user gives a delete-reply item. If
     * neither holds, the popup has no actions.
     */
    private void showReplyMenu(final Reply reply) {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        int descriptionRes = 0;
        if (reply == null && AppUtils.isCurrentUser(replyUser)) {
            descriptionRes = R.string.delete_topic_desc;
            actions.add(new ActionItem(R.string.delete, true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sectionId = "0";
                    if (topic.getSection() != null) {
                        sectionId = topic.getSection().getId();
                    }
                    // Topic deletion sends the topic id with "0" for the other id fields and the
                    // topic's section and city codes.
                    deleteTopicRequestId = replyService.deleteContent(hashCode(),
                            AppUtils.getTicket(), topic.getId(), "0",
                            "0", null, sectionId,
                            TopicUtil.getTopicCitycode(topic));
                }
            }));
            String topicCityCode = TopicUtil.getTopicCitycode(topic);
            // The two new-topic items are added only when the topic's city code is null or equals
            // the user's selected city. Otherwise the mismatch is logged.
            if (topicCityCode != null && !topicCityCode.equals(CityManager.getInstance().getUserSelectedCityCode())) {
                AppLogger.getInstance().log("ReplyDetailActivity", "删帖，citycode equals return false, topic cityCode is " + topicCityCode
                        + " userSelectedCityCode is " + CityManager.getInstance().getUserSelectedCityCode() + " topicId is " + topic.getId());
            } else {
                ActionItem newTopicItem = new ActionItem(R.string.new_topic_topic, true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ActionItem newTopicReadpack = new ActionItem(R.string.new_topic_redpacket, true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                actions.add(newTopicItem);
                actions.add(newTopicReadpack);
            }
        } else if (reply != null && AppUtils.isCurrentUser(reply.getReply_user())) {
            descriptionRes = R.string.delete_reply_desc;
            actions.add(new ActionItem(R.string.delete, true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target user id falls back to "0" when the reply has no to_user. The
                    // parent id comes from mainReply when it is known.
                    String towho = "0";
                    if (reply.getTo_user() != null) {
                        towho = reply.getTo_user().getUid();
                    }
                    deleteReplyId = reply.getId();
                    String parentId = mainReply == null ? null
                            : mainReply.getId();
                    String sectionId = "0";
                    if (topic.getSection() != null) {
                        sectionId = topic.getSection().getId();
                    }
                    deleteReplyRequestId = replyService.deleteContent(hashCode(),
                            AppUtils.getTicket(), deleteReplyId, topic
                                    .getId(), towho, parentId,
                            sectionId, TopicUtil.getTopicCitycode(topic));
                }
            }));
        }
        PopupMenuHelper.showPopupMenu(this, rootView, descriptionRes, actions, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            // A send tap resets the panel state and icons before the debounce check. Example: taps
            // at 1000 ms and 1300 ms send once, because 300 ≤ 500.
            case R.id.send:
                panelState = PANEL_DEFAULT;
                extendButton.setImageResource(R.drawable.reply_to_extend);
                emotionButton.setImageResource(R.drawable.reply_to_emoji);
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastSendTime > 500) {
                    lastSendTime = currentTime;
                    submitComment();
                }
                break;
        }
    }

    /**
     * The trimmed text captured at submit. sendReply reads it later, possibly after image uploads,
     * by which time the field has already been cleared.
     */
    private String commentText = "";
    /**
     * Images selected for the send in progress, and the index of the one currently uploading. The
     * upload response continues from pictureIndex + 1.
     */
    private ArrayList<ImageInfo> pictures = null;
    private int pictureIndex = 0;

    /**
     * Runs only when TopicUtil.resolveTopicLocId(topic) returns true. Checks login, non-empty
     * content, the 300-character limit and the network, then clears the input and starts either
     * uploads or the text reply. The keyboard is hidden whatever the outcome.
     */
    public synchronized void submitComment() {
        if (TopicUtil.resolveTopicLocId(topic)) {
            commentText = msgEditText.getText().toString().trim();
            if (AppUtils.checkLogin()) {
                // pictures and pictureIndex are reset for this send. The image list is read from
                // the adapter before resetToAddButton runs below.
                pictures = null;
                pictureIndex = 0;
                if (picAdapter != null) {
                    pictures = picAdapter.getSelectedImages();
                }
                if (TextUtils.isEmpty(commentText)
                        && (pictures == null || pictures.size() <= 0)) {
                    AppUtils.showToast("评论内容不能为空");
                } else if (commentText.length() > 300) {
                    AppUtils.showToast(String.format(
                            getString(R.string.exceed_repley_lenght), 300));
                } else {
                    if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                        AppUtils.showToastRes(R.string.network_error);
                    } else {
                        msgEditText.setHint("");
                        msgEditText.setText("");
                        // Every draft is dropped, not only the current target's.
                        mDrafts.clear();
                        if (picAdapter != null) {
                            picAdapter.resetToAddButton();
                            extendButton
                                    .setImageResource(R.drawable.reply_to_extend);
                        }
                        UiHelper.setButtonEnabledStyle(sendButton, false);
                        if (replyService != null && topic != null) {
                            progressDialog = LoadingDialog.show(
                                    this, "", "发送中...", true, 30000,
                                    new LoadingDialogListener() {
                                        @Override
                                        public void onCancel(
                                                DialogInterface dialog) {
                                        }

                                        @Override
                                        public void onTimeout(
                                                DialogInterface dialog) {
                                        }
                                    });

                            // With no images, the reply is sent at once. Otherwise sendReply runs
                            // after the last upload response, or right away when no image has a
                            // usable path.
                            if (pictures == null || pictures.size() <= 0) {
                                // 没有回复图片时，只是文本的回复
                                sendReply();
                            } else {
                                if (!uploadImageFrom(0)) {
                                    sendReply();
                                }
                            }
                        } else {
                            AppUtils.showToast("评论失败");
                            LogUtil
                                    .log("条件不足，未能发送回复 mServiceAdapter＝"
                                            + replyService);
                        }
                    }
                }
            } else {
                AppUtils.startLogin(this);
            }
            hideKeyboard();
        }
    }

    /**
     * Scans from index for the first image with a non-blank source path, records it in
     * pictureIndex, starts one upload and returns true. Example: paths ["", "a.jpg"] from 0 skip
     * index 0 and upload index 1. Returns false when none is left.
     */
    private boolean uploadImageFrom(int index) {
        if (pictures != null) {
            for (int i = index; i < pictures.size(); i++) {
                String path = pictures.get(i).getSource_image();
                if (!AppUtils.isBlankOrNullString(path)) {
                    pictureIndex = i;
                    uploadRequestId = replyService.uploadImage(hashCode(),
                            getTicket(false, false, new Intent[0]), path, AppUtils.getImageMimeType(path));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void callback(Response result) {
        // A null response or errcode -551 only ends the refresh animation.
        if (result == null || result.errcode == -551) {
            refreshListView.onRefreshComplete();
        } else if (topicRequestId == result.messageid && result.requestType == 1044) {
            refreshListView.onRefreshComplete();
            if (!result.success) {
                if (result.errcode == 2006) {// 2006帖子已经被删除了
                    Toast.makeText(this, R.string.topic_not_exist, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (result.data != null && result.data instanceof Topic) {
                Topic data = (Topic) result.data;
                replyUser = data.getUser();
                if (mainReply == null) {
                    mainReply = new Reply2Level();
                }
                copyTopicToReply(data, mainReply);
                updateTitle();
                if (replyAdapter != null) {
                    replyAdapter.setParentReply(mainReply);
                    replyAdapter.notifyDataSetChanged();
                }
            }
        } else if (repliesRequestId == result.messageid && result.requestType == 1045) {
            refreshListView.onRefreshComplete();
            if (!result.success) {
            } else {
                handleReplies(result.data);
                if (showKeyboardOnStart) {
                    showKeyboardOnStart = false;
                    showKeyboard();
                }
            }
        } else if (uploadRequestId == result.messageid && result.requestType == 1056) {
            boolean success = false;
            if (result.success) {
                ImageInfo data = (ImageInfo) result.data;
                if (data != null) {
                    success = true;
                    if (pictures != null && pictureIndex < pictures.size()) {
                        pictures.get(pictureIndex).setImg_path(data.getImg_path());
                        pictures.get(pictureIndex).setDomain(data.getDomain());
                        if (!uploadImageFrom(++pictureIndex)) {
                            sendReply();
                        }
                    } else {
                        sendReply();
                    }
                }
            }
            if (!success) {
                Toast.makeText(this, "评论 失败", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }

        } else if (replyRequestId == result.messageid && result.requestType == 1042) {
            dismissProgress();
            if (result.success) {
                if (result.data != null && result.data instanceof String) {
                    pendingReply.setId((String) result.data);
                    pendingReply.setCreate_time((System.currentTimeMillis() / 1000) + "");
                }
                updateReplyCount(1);
                // Kept in newReplies as well, so the next load-more can remove it before adding
                // the server page.
                newReplies.add(pendingReply);
                replies.add(pendingReply);
                replyAdapter.setReplies(replies);
                scrollToBottom();
            } else {
                if (result.errcode == 2011) {
                    AppUtils.showToastRes(R.string.no_authority);
                } else {
                    AppUtils.showToast("评论失败");
                }
            }
        } else if (deleteReplyRequestId == result.messageid && result.requestType == 1043 && result.success) {
            AppUtils.showToast(getString(R.string.delete_success));
            updateReplyCount(-1);
            for (int i = 0; i < replies.size(); i++) {
                if (deleteReplyId.equals(replies.get(i).getId())) {
                    replies.remove(i);
                    break;
                }
            }
            replyAdapter.setReplies(replies);
        }
    }

    /**
     * Copies the topic's fields onto the parent reply. reply must be a Reply2Level, or the count
     * cast throws.
     */
    private void copyTopicToReply(Topic topic, Reply reply) {
        if (topic != null) {
            reply.setId(topic.getId());
            reply.setContent(topic.getContent());
            reply.setPictures(topic.getPictures());
            reply.setCreate_time(topic.getCreate_time());
            reply.setReply_user(topic.getUser());
            reply.setMark(topic.getMark());
            reply.setRedPacketInfo(topic.getRedpacket_detail());
            ((Reply2Level) reply).setReply_count(topic.getReplycount());
        }
    }

    /**
     * Stores the new cursor, then applies the page. Mode 0 replaces the list, and mode 1 first
     * removes the locally posted replies and then appends. Example: [A, B, P] with P posted
     * locally, and a page [P, C] gives [A, B, P, C].
     */
    private void handleReplies(Object data) {
        if (data != null && data instanceof Replys) {
            Replys replysData = (Replys) data;
            downReadpos = ((Replys) replysData).getDown_readpos();
            if (downReadpos == null) {
                downReadpos = new DownReadpos();
            }
            if (refreshMode == 0) {
                replies.clear();
                newReplies.clear();
            } else if (refreshMode == 1) {
                replies.removeAll(newReplies);
                newReplies.clear();
            }
            ArrayList<Reply> tmpReplies = replysData.getReply();
            int size = tmpReplies == null ? 0 : tmpReplies.size();
            if (tmpReplies != null) {
                replies.addAll(tmpReplies);
            }
            if (replyAdapter != null) {
                replyAdapter.setReplies(replies);
            }
            // After a reload, an empty list turns off pull-up. A load-more that returns nothing
            // shows a no-more-data toast.
            if (refreshMode == 0) {
                if (replies.size() == 0) {
                    refreshListView.setMode(Mode.PULL_FROM_START);
                } else {
                    refreshListView.setMode(Mode.BOTH);
                }
            } else if (refreshMode == 1 && size == 0) {
                Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Local copy of the reply being posted, with an empty id until the add-comment response.
     * sendReply and sendReplyWithRedPacket set it, and callback appends it.
     */
    private Reply pendingReply;
    private ArrayList<Reply> newReplies = new ArrayList<Reply>();

    /**
     * Uses up the reply target, which becomes null here, and packs the uploaded images before
     * calling addComment with commentText.
     */
    private void sendReply() {
        User reply_user = null;
        String to_user = "0";

        if (mReplyToUser != null) {
            reply_user = new User(mReplyToUser.getUid(), mReplyToUser.getName(), mReplyToUser.getImg());
            to_user = mReplyToUser.getUid();
            mReplyToUser = null;
        }
        ArrayList<Picture> picList = new ArrayList<Picture>();
        StringBuilder picturesBuffer = new StringBuilder("");
        // Each image becomes path,width,height, and entries are joined with "|". Example: two
        // images give "p1,800,600|p2,640,480" once the trailing bar is removed.
        if (pictures != null && !pictures.isEmpty()) {
            for (ImageInfo image : pictures) {
                picturesBuffer.append(image.getImg_path());
                picturesBuffer.append(",");
                picturesBuffer.append(image.getWidth());
                picturesBuffer.append(",");
                picturesBuffer.append(image.getHeight());
                picturesBuffer.append("|");

                Picture pic = new Picture();
                // The local copy shows the full domain plus path, while the request string carries
                // only the path.
                pic.setPicture(image.getDomain() + image.getImg_path());
                pic.setWidth(image.getWidth());
                pic.setHeight(image.getHeight());
                picList.add(pic);
            }
            int last = picturesBuffer.lastIndexOf("|");
            if (last > 0) {
                picturesBuffer.deleteCharAt(last);
            }
        }
        pendingReply = new Reply("", commentText, BusOnlineApp.user, picList);
        pendingReply.setTo_user(reply_user);
        // The section id falls back to "0" when the topic has no section.
        String sectionId = "0";
        if (topic.getSection() != null) {
            sectionId = topic.getSection().getId();
        }
        replyRequestId = replyService.addComment(hashCode(),
                AppUtils.getTicket(), topic.getId(), mainReplyId, sectionId, to_user,
                TopicUtil.getTopicCitycode(topic), commentText,
                picturesBuffer.toString(), null);
    }


    /**
     * Adds delta to the parent's reply count, then refreshes the title and the list. The count is
     * left unchanged when mainReply is null.
     */
    private void updateReplyCount(int delta) {
        if (mainReply != null) {
            ((Reply2Level) mainReply)
                    .setReply_count(((Reply2Level) mainReply)
                            .getReply_count() + delta);
        }
        updateTitle();
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
    }

    private void updateTitle() {
        if (mainReply != null) {
            String title = String.format(
                    getString(R.string.reply_detail_title),
                    ((Reply2Level) mainReply).getReply_count());
            titleView2.setText(title);
        }
    }


    /**
     * A touch-down outside the input bar and both panels, while the keyboard or a panel is open,
     * saves the draft, closes input and restores the draft. It drops the reply target if the field
     * is left empty.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (UiHelper.isTouchOutside(inputLayout, ev)
                    && UiHelper.isTouchOutside(emotionLayout, ev)
                    && UiHelper.isTouchOutside(extendLayout, ev)) {
                if (keyboardVisible || emotionLayout.getVisibility() != View.GONE || extendLayout.getVisibility() != View.GONE) {
                    // 点击在输入框外面，收键盘，去掉回复前缀
                    saveDraft();// 先保存草稿到hashmap
                    // The touch still reaches the views below. This flag lets onReplyClicked
                    // ignore a reply tap that only served to close the keyboard.
                    inputDismissed = true;
                    panelState = PANEL_DEFAULT;
                    hideKeyboard();
                    restoreDraft();
                    emotionButton
                            .setImageResource(R.drawable.reply_to_emoji);
                    if (picAdapter != null && picAdapter.hasImage()) {
                        extendButton
                                .setImageResource(R.drawable.reply_to_extend2);
                    } else {
                        extendButton
                                .setImageResource(R.drawable.reply_to_extend);
                    }

                    if (mReplyToUser != null && TextUtils.isEmpty(msgEditText.getText())) {// 回复前缀还在，且输入框为空时，取消前面的回复
                        msgEditText.setHint(R.string.input_comment);
                        mReplyToUser = null;
                    }
                } else {
                    inputDismissed = false;
                }
            } else {
                inputDismissed = false;
            }
        }
        // Dispatches normally afterward, passing the event to onTouchEvent when no view handled
        // it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    // ==================发帖扩展设置图片===========

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the picker result, with new images, and 300 is the preview result. 1003 with
        // RESULT_OK is passed back as result 1004 and closes the screen. The red-packet request
        // sends a reply, and any other code goes to the share library. super is called in every
        // case.
        if (requestCode == 200) {// camera
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    handleCameraResult(bundle, true);
                }
            }
        } else if (requestCode == 300) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    handleCameraResult(bundle, false);
                }
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(1004, data);
                finish();
            }
        } else if (requestCode == REQUEST_CREATE_REDPACKET_JUMP) {
            if (data != null) {
                sendReplyWithRedPacket(data);
            }
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    // 处理选图结果：isMuti为true时为新选的图片，否则为预览返回的图片
    private void handleCameraResult(Bundle bundle, boolean isMuti) {
        if (bundle != null) {
            final ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
            // The picker and preview screens return their state under the same
            // extra_camerasdk_parameter key used when they were started.
            CameraSdkParameterInfo mCameraSdkParameterInfo = (CameraSdkParameterInfo) bundle.getSerializable("extra_camerasdk_parameter");
            ArrayList<String> images = mCameraSdkParameterInfo.getImage_list();
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    extendButton.setImageResource(R.drawable.reply_to_keyboard);
                    UiHelper.setButtonEnabledStyle(sendButton, true);// 发送按钮更新状态
                    ImageInfo pickedImage = new ImageInfo();

                    // For a preview result, the adapter's existing ImageInfo with the same source
                    // path is reused, so its earlier data is kept.
                    if (!isMuti) {
                        for (int j = 0; j < picAdapter.getCount(); j++) {
                            if (!picAdapter.getItemAt(j).isAddButton && images.get(i).equals(picAdapter.getItemAt(j).getSource_image())) {
                                pickedImage = picAdapter.getItemAt(j);
                                break;
                            }
                        }
                    }
                    pickedImage.setSource_image(images.get(i));
                    imageInfos.add(pickedImage);

                }


                if (isMuti) {
                    progressDialog = LoadingDialog.show(this, "",
                            "正在处理...", true, 30000, new LoadingDialogListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }

                                @Override
                                public void onTimeout(DialogInterface dialog) {
                                }
                            });
                    // Compression runs off the UI thread. Images whose compress result is 0 or
                    // more are kept, and the first one is set into the adapter on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
                            try {
                                int m = imageInfos.size();
                                long start = System.currentTimeMillis();
                                for (int i = 0; i < m; i++) {
                                    if (ImageCompressor.compress(getApplicationContext(), imageInfos.get(i)) >= 0) {
                                        list.add(imageInfos.get(i));
                                    }
                                }
                            } catch (Exception e) {
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // When no image survives, list.get(0) throws and the exception
                                    // is swallowed, so only the dialog is closed.
                                    try {
                                        dismissProgress();
                                        picAdapter.setImageInfo(list.get(0));
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }).start();

                }
            }

            // For a preview result, an empty list means the image was removed. The add button is
            // restored, and send stays enabled only if the field holds non-blank text.
            if (!isMuti) {
                if (imageInfos == null || imageInfos.size() <= 0) {
                    picAdapter.resetToAddButton();
                    extendButton.setImageResource(R.drawable.reply_to_keyboard);
                    if (msgEditText != null && AppUtils.isBlankString(msgEditText.getText().toString())) {
                        UiHelper.setButtonEnabledStyle(sendButton, false);
                    } else {
                        UiHelper.setButtonEnabledStyle(sendButton, true);
                    }
                } else {
                    extendButton
                            .setImageResource(R.drawable.reply_to_keyboard);
                    UiHelper.setButtonEnabledStyle(sendButton, true);
                    picAdapter.setImageInfo(imageInfos.get(0));
                }
            }
        }
    }

    /**
     * 发送带红包的回复
     */
    private void sendReplyWithRedPacket(Intent callbackIntent) {
        // Sends the content and red packet returned by the creation screen as a reply to the
        // current target. It does not touch the text field or the drafts.
        if (!AppUtils.checkLogin()) {
            AppUtils.startLogin(this);
            return;
        }
        String mReplyContent = callbackIntent.getStringExtra("reply_content");
        RedPacketInfo mRedPacketInfo = (RedPacketInfo) callbackIntent
                .getSerializableExtra("reply_redpacket_info");
        if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.network_error);
        } else {
            if (replyService != null && topic != null) {
                progressDialog = LoadingDialog.show(this, "", "发送中...", true, 30000, new LoadingDialogListener() {
                    @Override
                    public void onTimeout(DialogInterface dialog) {
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }

                });
                User reply_user = null;
                String to_user = "0";

                if (mReplyToUser != null) {
                    reply_user = new User(mReplyToUser.getUid(), mReplyToUser.getName(), mReplyToUser.getImg());
                    to_user = mReplyToUser.getUid();
                    mReplyToUser = null;
                }
                String sectionId = "0";
                if (topic.getSection() != null) {
                    sectionId = topic.getSection().getId();
                }
                // No picture string is sent. The red packet id goes as the last argument, and the
                // reply target is used up as in sendReply.
                replyRequestId = replyService.addComment(hashCode(),
                        AppUtils.getTicket(), topic.getId(), mainReplyId, sectionId,
                        to_user, TopicUtil.getTopicCitycode(topic),
                        mReplyContent, null, mRedPacketInfo.getRedpacket_id());
                // pendingReply is built after the request starts, flagged with a red-packet mark,
                // and appended by the type 1042 handler on success.
                Mark mark = new Mark();
                mark.setRedpacket(1);
                pendingReply = new Reply("", mReplyContent, BusOnlineApp.user, mark, mRedPacketInfo);
                pendingReply.setTo_user(reply_user);
            }
        }
    }

    // ==================表情与图片===========
    private EmojiPagerAdapter mEmojiAdapter;
    /**
     * Request code for the red-packet creation screen, handled in onActivityResult.
     */
    private static final int REQUEST_CREATE_REDPACKET_JUMP = 1005;
    /**
     * Taps on a reply's content inside the adapter take the same path as a list row tap.
     */
    private ReplyAdapter.OnReplyContentClickListener replyClickListener = new ReplyAdapter.OnReplyContentClickListener() {
        @Override
        public void onReplyContentClick(Reply reply) {
            onReplyClicked(reply);
        }
    };
    /**
     * Cell 0 is the image. The add button opens the picker in single mode with at most one image,
     * camera shown and no crop or filter, under request 200, and an existing image opens the
     * preview under 300. Cell 1 starts a red-packet reply and closes the extend panel.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {// 本地图片
                ImageInfo info = picAdapter.getImageInfo();
                if (info != null) {
                    if (info.isAddButton) {// Press the add button
                        CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();
                        mCameraSdkParameterInfo.setSingle_mode(true);
                        mCameraSdkParameterInfo.setShow_camera(true);
                        mCameraSdkParameterInfo.setMax_image(1);
                        mCameraSdkParameterInfo.setCroper_image(false);
                        mCameraSdkParameterInfo.setFilter_image(false);
                        Intent intent = new Intent(ReplyDetailActivity.this,
                                PhotoPickActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(
                                "extra_camerasdk_parameter",
                                mCameraSdkParameterInfo);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 200);
                        overridePendingTransition(R.anim.zoom_enter, 0);
                    } else {
                        Intent intent = new Intent(ReplyDetailActivity.this,
                                PreviewActivity.class);
                        Bundle bundle = new Bundle();
                        CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();
                        mCameraSdkParameterInfo.setPosition(position);
                        ArrayList<String> images = new ArrayList<String>();
                        images.add(picAdapter.getImageInfo().getSource_image());
                        mCameraSdkParameterInfo.setImage_list(images);
                        bundle.putSerializable(
                                "extra_camerasdk_parameter",
                                mCameraSdkParameterInfo);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 300);
                    }
                }
            } else if (position == 1) {// 红包回复
                Intent intent = new Intent(ReplyDetailActivity.this, CommunityAddTopicActivity.class);
                intent.putExtra("new_topic_type", 2);
                startActivityForResult(intent, REQUEST_CREATE_REDPACKET_JUMP);
                extendLayout.setVisibility(View.GONE);
                panelState = PANEL_KEYBOARD;
                if (picAdapter != null && picAdapter.hasImage()) {
                    extendButton.setImageResource(R.drawable.reply_to_extend2);
                } else {
                    extendButton.setImageResource(R.drawable.reply_to_extend);
                }
            }
        }
    };
}
