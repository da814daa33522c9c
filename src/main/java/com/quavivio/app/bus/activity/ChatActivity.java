/*
 * Runs a one-to-one chat screen. It reads the other user from the launching intent and loads pages
 * of private messages through the shared RequestService into a pull-to-refresh list. The list's
 * adapter picks a right or left row layout by message direction. Each reply reaches callback,
 * which matches it by the stored request id and type. A load reply is merged into the single
 * messages list at the front or the back, depending on the loadMode set just before that request.
 * A Handler re-polls for newer messages every five seconds from onCreate until onDestroy removes
 * it. The input bar swaps between the soft keyboard and an emoji panel sized to the last measured
 * keyboard height.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.EmojiPagerAdapter;
import com.quavivio.app.bus.bean.Messages;
import com.quavivio.app.bus.bean.PrivateMsg;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.EmojiPanelHelper;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ChatActivity extends ExFragmentActivity implements OnClickListener, RequestService.ResponseCallback {
    /**
     * Values for inputState: STATE_KEYBOARD means the soft keyboard is the active input, and
     * STATE_EMOTION means the emoji panel is.
     */
    private static final int STATE_KEYBOARD = 1;

    private static final int STATE_EMOTION = STATE_KEYBOARD + 1;

    /**
     * What code of the polling message; each time it is handled it is posted again after
     * LOAD_INTERVAL_MS.
     */
    private static final int MSG_LOAD_MESSAGES = 1001;
    private static final int LOAD_INTERVAL_MS = 5000;

    private View rootView;

    private EditText msgInput;

    private View emotionLayout;

    private TextView newMsgHint;

    private EmojiPagerAdapter emojiAdapter;

    private ViewPager emotionPager;

    private ImageView emotionToggle;

    private TextView sendButton;

    private CirclePageIndicator emotionIndicator;

    private PullToRefreshListView msgList;

    private ChatMessageAdapter msgAdapter;

    private User chatUser;

    public RequestService serviceAdapter;

    public InputMethodManager inputMethodManager;

    /**
     * Ids the service returned for the latest load and send requests. A later request overwrites
     * the id, so callback acts only on the reply to the newest request of each kind.
     */
    private int loadRequestId;

    private int sendRequestId;

    /**
     * Stays true until the first non-empty reply is merged; that merge always scrolls to the
     * bottom, wherever the list was.
     */
    private boolean firstLoad;

    public static final int LOAD_MODE_APPEND = 0;

    public static final int LOAD_MODE_PREPEND = LOAD_MODE_APPEND + 1;

    public static final int LOAD_MODE_SEND = LOAD_MODE_PREPEND + 1;

    /**
     * Read by callback when a load reply arrives. A later loadMessages call overwrites it together
     * with loadRequestId, so a merge always uses the mode of the last request issued.
     */
    public int loadMode = LOAD_MODE_APPEND;

    private final int pageSize = 15;

    /**
     * Read once when the activity object is constructed; right-side rows take their avatar image
     * and type from it.
     */
    private User myUser = BusOnlineApp.user;// 需要注意不能是空

    private ArrayList<PrivateMsg> messages = new ArrayList<PrivateMsg>();

    /**
     * Emoji panel height in pixels. Zero means not measured yet: the global layout listener then
     * measures it, and the emoji toggle falls back to a third of BusOnlineApp.sHeight.
     */
    int keyboardHeight;

    /**
     * Last value measured by the layout listener, so its height branch runs only when a new
     * measurement differs.
     */
    private int lastKeyboardHeight = 0;

    // 默认键盘状态
    private int inputState = STATE_KEYBOARD;

    /**
     * Kept so that a failed send can put the text back into the input; it is cleared again on
     * either outcome.
     */
    private String pendingMessage = "";// 正在发送中的消息

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_MESSAGES:
                    loadMessages(LOAD_MODE_APPEND);
                    // The request is rescheduled here, not when its reply arrives, so polls fire
                    // every five seconds even while earlier replies are still pending.
                    handler.sendEmptyMessageDelayed(MSG_LOAD_MESSAGES, LOAD_INTERVAL_MS);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoad = true;
        // Registered before any request is made, so the reply to the first load reaches callback.
        serviceAdapter = RequestService.getInstance(this);
        serviceAdapter.registerCallback(this);
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.chat_layout);
        initViews();
        // Needs msgInput and the pager views, so it must come after initViews.
        EmojiPanelHelper.setupEmojiPager(this, msgInput, emotionPager, emojiAdapter, emotionIndicator);
        initListeners();
        Intent intent = getIntent();
        if (intent != null) {
            // Without a "userData" extra, chatUser stays null and loadMessages only ends the
            // refresh instead of sending a request.
            chatUser = (User) intent.getSerializableExtra("userData");
            if (chatUser != null) {
                titleView.setText(chatUser.getName());
            }
        }
        UiHelper.startRefresh(msgList);
        // The first poll fires five seconds after creation.
        handler.sendEmptyMessageDelayed(MSG_LOAD_MESSAGES, LOAD_INTERVAL_MS);
    }

    private void initViews() {
        rootView = findViewById(R.id.rootView);
        msgInput = (EditText) findViewById(R.id.msgText);
        msgInput.setHint("");
        emotionToggle = (ImageView) findViewById(R.id.addEmotion);
        sendButton = (TextView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        // Send starts out disabled; callback enables it again when a failed send puts the text
        // back.
        UiHelper.setButtonEnabledStyle(sendButton, false);
        newMsgHint = (TextView) findViewById(R.id.newMsgHintTv);
        newMsgHint.setOnClickListener(this);
        // The unread hint starts hidden, with its count at "0".
        hideNewMsgHint();
        emotionPager = (ViewPager) findViewById(R.id.sendmsg_pager);
        emotionIndicator = (CirclePageIndicator) findViewById(R.id.sendmsg_pager_indicator);
        emotionLayout = findViewById(R.id.emotionLayout);

        leftImage = (ImageView) findViewById(R.id.actionbar_left);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        leftImage.setOnClickListener(this);

        msgList = (PullToRefreshListView) findViewById(R.id.msgList);
        // The adapter holds the same list object that appendMessages changes, so merged rows show
        // up once the adapter is notified.
        msgAdapter = new ChatMessageAdapter(this, messages);
        msgList.setAdapter(msgAdapter);
        msgList.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                hideNewMsgHint();// 滚动到底部就hide
            }
        });
        // BOTH turns on pull down, which prepends older messages, and pull up, which appends newer
        // ones.
        msgList.setMode(Mode.BOTH);
        UiHelper.setupLoadingLabels(msgList);
    }

    /**
     * Adds to the count already shown: if the hint is visible showing "3" and 2 more arrive, it
     * shows "5". If the shown text can't be parsed, only msgCount is shown.
     */
    public void showNewMsgHint(int msgCount) {
        if (newMsgHint.getVisibility() == View.VISIBLE) {
            try {
                msgCount += Integer.parseInt(newMsgHint.getText().toString());
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        newMsgHint.setText(String.valueOf(msgCount));
        newMsgHint.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the text as well, so the next showNewMsgHint starts counting from its own argument.
     */
    public void hideNewMsgHint() {
        newMsgHint.setText("0");
        newMsgHint.setVisibility(View.GONE);
    }

    private void scrollToBottom() {
        scrollToBottomDelayed(0);
    }

    /**
     * Posting through msgInput's queue lets new rows lay out before the selection. The 400 and 500
     * ms delays used by callers give the keyboard or the emoji panel time to resize the window.
     */
    private void scrollToBottomDelayed(long delay) {
        hideNewMsgHint();
        msgInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The size - 1 > 0 test skips lists of zero or one message.
                if (messages != null && messages.size() - 1 > 0) {
                    msgList.getRefreshableView().setSelection(messages.size() - 1);
                }
            }
        }, delay);
    }

    private void scrollToTop() {
        msgList.getRefreshableView().setSelection(0);
    }

    private void initListeners() {
        msgList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down asks for messages older than the first row shown.
                loadMessages(LOAD_MODE_PREPEND);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages(LOAD_MODE_APPEND);
            }
        });

        UiHelper.enableButtonOnInput(msgInput, sendButton);

        msgInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only closes the keyboard; it does not send.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        msgInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs both when the input gains focus and when it loses it.
                scrollToBottomDelayed(400);
            }
        });

        msgInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 点代表用户想展开键盘，于是把表情面板隐藏起来
                emotionLayout.setVisibility(View.GONE);
                emotionToggle.setImageResource(R.drawable.sendmsg_toemoji);
                scrollToBottomDelayed(400);
            }
        });

        emotionToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 在发评论区域的表情按钮的状态处理
                // If the keyboard was never measured, the panel uses a third of
                // BusOnlineApp.sHeight; for example, 1920 gives 640.
                if (keyboardHeight == 0) {
                    keyboardHeight = BusOnlineApp.sHeight / 3;// 第一次没显示过键盘和表情时的默认高度的除数
                }
                if (inputState == STATE_EMOTION) {
                    inputState = STATE_KEYBOARD;
                    emotionToggle.setImageResource(R.drawable.sendmsg_toemoji);
                    resetPadding(keyboardHeight);// 切换到键盘的时候再把padding值变回去
                    emotionLayout.setVisibility(View.GONE);
                    // The window goes back to ADJUST_RESIZE before the keyboard is shown, so the
                    // window shrinks to fit it.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    showKeyboard();
                } else {
                    inputState = STATE_EMOTION;
                    emotionToggle.setImageResource(R.drawable.sendmsg_tokeyboard);
                    resetPadding(0);
                    hideKeyboard();// 隐藏键盘并reset之后
                    // The panel takes the keyboard's height, so the input bar keeps its place when
                    // the two are swapped.
                    setEmotionHeight(keyboardHeight);
                    emotionLayout.setVisibility(View.VISIBLE);
                }
                scrollToBottomDelayed(500);
            }
        });

        // Runs on every layout pass, but does work only while keyboardHeight is not positive. Once
        // a positive height is stored, it is never measured again. The height is the root view
        // height minus the visible frame height minus the status bar; for example, 1920 - 1080 -
        // 72 gives 768.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // r will be populated with the coordinates of your view that// 在非adjuspan时键盘弹起会触发一次
                // area still visible.
                if (keyboardHeight <= 0) {// 保证不重复计算键盘高度，重复赋值
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootView.getRootView().getHeight();
                    // r.bottom is the position above soft keypad or device
                    // button.
                    // if keypad is shown, the r.bottom is smaller than that
                    // before.
                    keyboardHeight = screenHeight - (r.bottom - r.top);
                    // The status bar height is looked up from the platform's dimen resources; if
                    // the lookup finds nothing, nothing is subtracted.
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        keyboardHeight -= getResources().getDimensionPixelSize(resourceId);
                    }
                    if (lastKeyboardHeight != keyboardHeight) {// 在键盘弹起时已经有了（第一次对齐后可能不会触发此分支），或在键盘落下时还有值
                        lastKeyboardHeight = keyboardHeight;
                        // A zero height in the keyboard state changes nothing, and keyboardHeight
                        // stays 0, so measuring goes on at later layouts. A negative height also
                        // falls through both branches.
                        if (keyboardHeight == 0 && inputState == STATE_KEYBOARD) {
                            // ignore
                        } else if (keyboardHeight > 0) {
                            // A height equal to the emoji panel's is taken as caused by the panel
                            // and returns the state to keyboard; any other positive height resizes
                            // the panel to match.
                            if (keyboardHeight == emotionLayout.getHeight()) {
                                // 在点击表情按钮后表情被弹起后，表情的高度与键盘高度一样
                                inputState = STATE_KEYBOARD;
                            } else {
                                // 只是弹起键盘时候会触发
                                setEmotionHeight(lastKeyboardHeight);
                                // 弹起键盘的时候把表情高度设置成和键盘一样
                            }
                        }
                    }
                }
            }
        });
    }

    private void resetPadding(int height) {
        rootView.setPadding(0, 0, 0, 0);
    }

    private void setEmotionHeight(int height) {
        // The cast requires emotionLayout's parent to be a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) emotionLayout.getLayoutParams();
        param.height = height;
        emotionLayout.setLayoutParams(param);
    }

    /**
     * Jumps to the last message and then forces the keyboard open; any exception is swallowed, so
     * a failing input method call does not break the toggle click.
     */
    private void showKeyboard() {
        try {
            if (messages != null && messages.size() - 1 > 0) {
                msgList.getRefreshableView().setSelection(messages.size() - 1);
            }
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.showSoftInput(msgInput, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Called on Done, in onPause, on outside touches and by the emoji toggle. It also hides the
     * emoji panel, which is why the toggle makes the panel visible only after calling it.
     */
    private void hideKeyboard() {
        resetPadding(0);
        emotionLayout.setVisibility(View.GONE);// 需要注意时机，在清除焦点或隐藏键盘之后隐藏要不然成虚拟按键
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Flag 0 hides the keyboard however it was opened.
            inputMethodManager.hideSoftInputFromWindow(
                    msgInput.getWindowToken(), 0);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard when the screen leaves the foreground.
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.send:
                // Throttles taps: a tap within 1000 ms of the last accepted one is ignored, and
                // one 1500 ms later goes through. lastSendTime is updated before the length check,
                // so a rejected over-long tap also starts the window.
                long now = System.currentTimeMillis();
                if (now - lastSendTime > 1000) {
                    lastSendTime = now;
                    // For text over 200 characters a toast shows the limit, and the text stays in
                    // the input for editing.
                    if (msgInput.getText().toString().length() > 200) {
                        AppUtils.showToast(String.format(getString(R.string.exceed_repley_lenght), 200));
                        return;
                    }
                    sendMessage(msgInput.getText().toString());
                }
                break;
            case R.id.newMsgHintTv:
                scrollToBottom();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop; the handler would otherwise keep calling loadMessages after the
        // screen is gone.
        handler.removeMessages(MSG_LOAD_MESSAGES);
        if (serviceAdapter != null)
            serviceAdapter.unregisterCallback(this);
    }

    /**
     * Time of the last accepted send tap, in milliseconds.
     */
    private long lastSendTime = 0;

    /**
     * Empty text does nothing. Otherwise the input is cleared and Send disabled at once, and
     * callback restores the text if sending fails. This needs chatUser to be non-null.
     */
    private void sendMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            pendingMessage = message;
            msgInput.setText("");
            UiHelper.setButtonEnabledStyle(sendButton, false);
            if (serviceAdapter != null) {
                sendRequestId = serviceAdapter.sendPrivateMessage(this.hashCode(), AppUtils.getTicket(), chatUser.getUid(), message);
            } else {
                LogUtil.log("mServiceAdapter.isServiceReady()=false");
            }
        }
    }

    /**
     * Builds an anchor from one row. Append and send use the last row with loadNewer 1, and
     * prepend uses the first row with loadNewer 0. The anchor stays at time 0 and mid 0 when the
     * list is empty or the row's time or mid is 0; for example, the first poll on an empty list
     * sends 0, 0, 0.
     */
    private void loadMessages(int loadMode) {
        if (serviceAdapter != null && chatUser != null) {
            final int listItemCount = msgAdapter != null ? msgAdapter.getCount() : 0;
            // 1 = 加载比锚点更新的消息，0 = 加载更早的消息或无锚点
            int loadNewer = 0;
            long time = 0;
            int mid = 0;
            if (listItemCount > 0) {
                PrivateMsg msg = null;
                if (loadMode == LOAD_MODE_APPEND || loadMode == LOAD_MODE_SEND) {
                    msg = msgAdapter.getMessage(listItemCount - 1);
                    loadNewer = 1;
                } else if (loadMode == LOAD_MODE_PREPEND) {
                    msg = msgAdapter.getMessage(0);
                }
                if (msg != null && msg.getTime() != 0 && msg.getMid() != 0) {
                    time = msg.getTime();
                    mid = msg.getMid();
                }
            }
            // Stored before the request, so callback knows where to merge the reply.
            this.loadMode = loadMode;
            loadRequestId = serviceAdapter.getPrivateMessages(this.hashCode(), AppUtils.getTicket(), chatUser.getUid(), time, mid,
                    loadNewer, this.pageSize);
        } else {
            // With no service or no peer, no request is made; ending the refresh here keeps the
            // pull indicator from spinning.
            msgList.onRefreshComplete();
        }
    }

    @Override
    public void callback(Response response) {
        try {
            if (loadRequestId == response.messageid && response.requestType == 1055) {
                if (response.success && response.data != null && response.data instanceof Messages) {
                    Messages data = (Messages) response.data;
                    if (data != null) {
                        appendMessages(data.getMsgList(), loadMode);
                    }
                } else {
                    Log.e(getClass().getName(), "response is null");
                }
            } else if (sendRequestId == response.messageid && response.requestType == 1053) {
                if (response.success) {
                    pendingMessage = "";
                    // Asks for messages newer than the last row; once merged, SEND mode forces a
                    // scroll to the bottom.
                    loadMessages(LOAD_MODE_SEND);
                } else {
                    AppUtils.showToast(getString(R.string.toast_send_msg_failed));
                    if (!TextUtils.isEmpty(pendingMessage)) {// 发送不成功，把消息恢复到输入框
                        UiHelper.setButtonEnabledStyle(sendButton, true);
                        msgInput.setText(pendingMessage);
                        msgInput.setSelection(pendingMessage.length());
                        pendingMessage = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the refresh for every reply of this type, even one with an older id or one
            // whose handling threw an exception.
            if (response.requestType == 1055) {
                msgList.onRefreshComplete();
            }
        }
    }

    /**
     * params loadMode:0=append，1=prepend，2=发送后加载
     */
    private void appendMessages(ArrayList<PrivateMsg> news, int loadMode) {
        // An empty or null reply changes nothing: no scroll and no hint.
        if (news == null || news.size() == 0) {
            return;
        }
        // When the reply is the messages list itself, it is only redisplayed, since adding the
        // list to itself would double it.
        if (news == messages) {
            msgAdapter.setMessages(messages);
            scrollToBottom();
        } else {
            int newMsgCount = news.size();
            if (loadMode == LOAD_MODE_PREPEND) {
                // Prepend puts the older page in front, in the order the reply holds it.
                messages.addAll(0, news);
            } else if (loadMode == LOAD_MODE_APPEND || loadMode == LOAD_MODE_SEND) {
                messages.addAll(news);
            }
            if (msgAdapter == null) {
                msgAdapter = new ChatMessageAdapter(this, messages);
                msgList.setAdapter(msgAdapter);
            } else {
                msgAdapter.setMessages(messages);
            }
            // Scrolls on the first load, after a send, or when the last row is already visible.
            // Otherwise an append shows the unread hint with the reply's size and a prepend keeps
            // the position; for example, a user scrolled up who gets 3 polled messages sees "3".
            if (firstLoad || loadMode == LOAD_MODE_SEND
                    || msgList.getRefreshableView().getLastVisiblePosition() >= msgAdapter.getCount() - 1) {
                firstLoad = false;
                scrollToBottom();
            } else {
                if (loadMode == LOAD_MODE_APPEND) {
                    showNewMsgHint(newMsgCount);
                }
            }
        }
    }

    /**
     * Shows the shared message list. getDirec picks the row: 0 inflates the right layout with
     * myUser's avatar, and 1 inflates the left layout with chatUser's.
     */
    class ChatMessageAdapter extends BaseAdapter {

        private ArrayList<PrivateMsg> messages;

        private Context context;

        private static final int TYPE_RIGHT = 0;

        private static final int TYPE_LEFT = TYPE_RIGHT + 1;

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        /**
         * Takes the list, recomputes the time labels and invalidates the list on each call.
         */
        public void setMessages(ArrayList<PrivateMsg> messages) {
            this.messages = messages;
            markShowTime(messages);
            notifyDataSetInvalidated();
        }

        public ChatMessageAdapter(Context context, ArrayList<PrivateMsg> list) {
            this.context = context;
            this.messages = list;
            markShowTime(list);
        }

        /**
         * Labels a message when its time differs by more than 300 from the last labelled message,
         * not from the one before it. For times 1000, 1200 and 1400, the first and third are
         * labelled. The first message is labelled only if its time is more than 300 away from 0.
         */
        private void markShowTime(ArrayList<PrivateMsg> list) {
            long lastTime = 0;
            int showTimeMinGap = 5 * 60;
            for (int i = 0; i < list.size(); i++) {
                PrivateMsg msg = list.get(i);
                if (Math.abs(msg.getTime() - lastTime) > showTimeMinGap) {
                    lastTime = msg.getTime();
                    msg.setShowTime(true);
                } else {
                    msg.setShowTime(false);
                }
            }
        }

        @Override
        public int getCount() {
            return messages != null ? messages.size() : 0;
        }

        public PrivateMsg getMessage(int index) {
            // Returns null when the index is past the end; a negative index still makes ArrayList
            // throw.
            return messages != null && messages.size() > index ? messages.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The direction is used as the view type itself, so it must be 0 or 1 to fit
         * getViewTypeCount's 2.
         */
        @Override
        public int getItemViewType(int position) {
            PrivateMsg msg = getMessage(position);
            return msg.getDirec();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (messages != null && messages.size() > position) {
                final PrivateMsg msg = messages.get(position);
                switch (getItemViewType(position)) {
                    case TYPE_RIGHT:
                        if (convertView == null) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.chat_right_item, null);
                            holder = new ViewHolder();
                            holder.avatarView = (VRoundImageView) convertView.findViewById(R.id.senderIcon);
                            holder.contentText = (TextView) convertView.findViewById(R.id.msgContent);
                            holder.timeText = (TextView) convertView.findViewById(R.id.msgTime);
                            // The holder is stored under its layout id as the key, and a recycled
                            // view comes back for the same view type, so the lookup uses the same
                            // key.
                            convertView.setTag(R.layout.chat_right_item, holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag(R.layout.chat_right_item);
                        }
                        holder.avatarView.setUserData(myUser.getImg(), getResources().getDimensionPixelSize(R.dimen.space_7x), myUser.getVtype(), getResources().getDimensionPixelSize(R.dimen.v_small_size));
                        break;
                    case TYPE_LEFT:
                        if (convertView == null) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.chat_left_item, null);
                            holder = new ViewHolder();
                            holder.avatarView = (VRoundImageView) convertView.findViewById(R.id.senderIcon);
                            holder.contentText = (TextView) convertView.findViewById(R.id.msgContent);
                            holder.timeText = (TextView) convertView.findViewById(R.id.msgTime);
                            convertView.setTag(R.layout.chat_left_item, holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag(R.layout.chat_left_item);
                        }
                        holder.avatarView.setUserData(chatUser.getImg(), getResources().getDimensionPixelSize(R.dimen.space_7x), chatUser.getVtype(), getResources().getDimensionPixelSize(R.dimen.v_small_size));
                        break;
                }

                // The listeners are set again on each bind, so they capture this row's message
                // rather than the one the view was last bound to.
                holder.avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Direction 0 opens the user's own page with myUser; any other value opens
                        // the peer's page with chatUser.
                        if (msg.getDirec() == 0) {
                            intent = new Intent(context, CommunityMyPageActivity.class);
                            intent.putExtra("userData", myUser);
                        } else {
                            intent = new Intent(context, CommunityPersonalPageActivity.class);
                            intent.putExtra("userData", chatUser);
                        }
                        AppUtils.startActivitySafe(context, intent);
                    }
                });
                holder.avatarView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (msg.getDirec() == 0) {
                        } else {
                            Toast.makeText(ChatActivity.this, chatUser.getName(), Toast.LENGTH_SHORT).show();
                        }
                        // Returning true consumes the long press, so the release does not also
                        // open the profile.
                        return true;
                    }
                });

                holder.contentText.setText(TextFormatter.formatContent(context, holder.contentText, msg.getContent()));
                if (msg.isShowTime()) {
                    holder.timeText.setText(DateUtil.formatSmartTimeMillis(msg.getTime()));
                    holder.timeText.setVisibility(View.VISIBLE);
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds a row's child views, so rebinding a recycled row does not search the layout again.
     */
    static class ViewHolder {
        TextView nameText;
        TextView contentText;
        VRoundImageView avatarView;
        TextView timeText;
    }

    /**
     * On each touch down outside the focused view, the Send button and the emoji panel, the
     * keyboard and the panel are hidden. The event is then dispatched to the window as usual, with
     * onTouchEvent as fallback, so the tap still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (UiHelper.isTouchOutside(getCurrentFocus(), ev)
                    && UiHelper.isTouchOutside(sendButton, ev)
                    && UiHelper.isTouchOutside(emotionLayout, ev)) {
                hideKeyboard();
            }
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
