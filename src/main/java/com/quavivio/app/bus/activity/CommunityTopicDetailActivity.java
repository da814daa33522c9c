/*
 * Displays one community topic and its replies in a pull-to-refresh list, and lets the user post
 * text, image or red-packet replies from a bottom input bar with keyboard, emoji and image panels.
 * onCreate reads the topic from the intent, restores the saved sort order and reading floor,
 * builds the views, and asks RequestService for the topic detail and a page of replies. Each
 * server answer comes back through callback, which matches it to a stored request id and then
 * updates replyList, the page cursors and the adapter. The input handlers share the draft map, the
 * reply target and the parent id, so a draft is saved before the target changes and restored after
 * it.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quavivio.app.bus.adapter.TopicDetailAdapter;
import com.quavivio.app.bus.adapter.TopicImageAdapter;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.DownReadpos;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.Mark;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.Reply2Level;
import com.quavivio.app.bus.bean.Replys;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Share;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.UpReadpos;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.db.TopicLabelManager;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BitmapUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ImageCacheUtil;
import com.quavivio.app.bus.util.ImageCompressor;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.util.TopicListUpdater;
import com.quavivio.app.bus.util.TopicUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.EmojiPanelHelper;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.PopupMenu;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.muzhi.camerasdk.PhotoPickActivity;
import com.muzhi.camerasdk.PreviewActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class CommunityTopicDetailActivity extends ExFragmentActivity implements OnClickListener, RequestService.ResponseCallback {

    /**
     * MODE_DEFAULT is the flat reply view, where tapping a reply answers it in place.
     * handleReplies switches replyMode to MODE_REPLY_ONLY, whose value 1 equals MODE_ALL, when the
     * server reports new-comment data, and in that mode a tap opens ReplyDetailActivity instead.
     */
    public final static int MODE_DEFAULT = 0;
    public final static int MODE_ALL = 1;
    private final static int MODE_TOPIC_ONLY = 0;
    private final static int MODE_REPLY_ONLY = 1;
    /**
     * These two statics outlive the activity instance. saveTopicLabel records the topic and floor
     * last read here, and loadTopicLabels prefers this floor to the database value when the same
     * topic is opened again. That matters because the database write runs in the background and
     * may not have finished yet.
     */
    private static String lastTopicId = null;
    private static int lastFloor = -1;
    private final static int TYPE_TOPIC_DELETE = 1;
    private final static int TYPE_TOPIC_SHARE = 2;
    private final static int TYPE_TOPIC_APPEAL = 3;
    private final static int TYPE_TOPIC_REPORT = 4;
    private final static int TYPE_TOPIC_ATTENTION = 5;
    private View rootView;
    private PullToRefreshListView replyListView;// 回复、置顶回复数据
    private TopicDetailAdapter replyAdapter;
    private Topic topic;
    private User topicUser;
    private User initialUser;
    private ArrayList<Reply> replyList = new ArrayList<Reply>();
    /**
     * Holds replies posted from this screen that were inserted locally once the server accepted
     * them. handleReplies removes these objects from replyList before merging some server pages,
     * and then clears this list.
     */
    private ArrayList<Reply> newReplies = new ArrayList<Reply>();
    private View replyInputLayout;
    private EditText replyEditText;
    private ImageView emotionButton;
    private TextView sendButton;
    private View emotionLayout;
    private ViewPager emotionPager;
    private boolean showKeyboardOnStart;
    private boolean fromAd;
    private EmojiPagerAdapter emojiPagerAdapter;
    private CirclePageIndicator emojiIndicator;
    private View extendLayout;
    private GridView picGridView;
    private ImageView extendButton;
    private TopicImageAdapter imageGridAdapter;
    private InputMethodManager inputMethodManager;// 管理键盘的工具
    /**
     * Holds the panel height measured by the root layout listener. Panels are resized only when a
     * new measurement differs from this value.
     */
    private int lastKeyboardHeight = 0;
    // 输入区域模式：1-输入 2-表情键盘 3-拓展键盘
    private int inputMode = 1;
    /**
     * onCreate sets this because it already starts the full load. The first onResume only clears
     * the flag, and later resumes refresh the topic detail.
     */
    private boolean skipNextResume = false;
    /**
     * The root layout listener updates this from the window and root view height difference.
     * dispatchTouchEvent reads it to decide whether a tap outside the input area should close the
     * input.
     */
    private boolean keyboardVisible = false;
    private PopupMenu topicMenu;
    // 草稿缓存
    private HashMap<String, String> drafts = new HashMap<String, String>();
    /**
     * The delete key-up that empties the field brings this to 0, because beforeTextChanged set it
     * to -1 while text was still present. Three more delete key-ups on the empty field then reach
     * 3, which drops the reply target.
     */
    private int backspaceCount = 0;
    /**
     * Holds the user being answered. Null means a plain comment on the topic. It is also the draft
     * key source, and sendComment and handleRedPacketResult consume it by resetting it to null.
     */
    private User replyTarget = null;
    /**
     * Holds the images queued for the comment being sent. pendingImageIndex points at the image
     * whose upload is in flight, and the upload callback writes the server path into that entry
     * before moving on.
     */
    private ArrayList<ImageInfo> pendingImages = null;
    private int pendingImageIndex = 0;
    /**
     * 加载评论的方向
     */
    public int loadDirection = 0;// 0-向上，1-向下
    /**
     * 每页显示数量
     */
    public final int PAGE_SIZE = 100;
    /**
     * 标签楼层
     */
    private int targetFloor = 0;
    /**
     * 是否有上一页
     */
    private boolean hasUpPage = false;
    // 当前显示模式
    private int replyMode = MODE_DEFAULT;
    /**
     * 对话父ID，用于本次发送
     */
    private String replyParentId = "";
    /**
     * 评论排序方式
     */
    private int sortOrder = 0;
    /**
     * 是否有新的评论功能
     */
    private boolean hasNewComments = false;
    /**
     * 评论数据
     */
    private Replys replysData;
    /**
     * Holds the paging cursors. loadReplies sends the id and pointer of upReadPos when paging up
     * and of downReadPos when paging down, and handleReplies and handleHotReplies replace them
     * from each Replys response.
     */
    private UpReadpos upReadPos;// 上页分页点
    private DownReadpos downReadPos;// 下页分页点
    /**
     * sendComment or handleRedPacketResult builds this local copy of the outgoing reply. On a
     * successful post, callback gives it the server id and the current time and inserts it into
     * replyList.
     */
    private Reply pendingReply;
    private int imageUploadRequestId;
    /**
     * Every request method returns an id, and callback compares response.messageid with these
     * fields. This tells apart responses of the same type, such as the two kinds of 1045 reply
     * requests.
     */
    private int commentRequestId;// 评论请求id
    private int replyRequestId;// 切换排序后的评论请求id
    private int deleteTopicRequestId;// 删除请求id
    private int deleteReplyRequestId;// 删除回复请求id
    private int attentionRequestId;// 关注请求id
    private int praiseRequestId;// 点赞请求id
    private int blacklistRequestId;// 将帖子作者移出黑名单
    /**
     * Set when the delete item is tapped. callback then searches replyList for this id to remove
     * the row once the server confirms.
     */
    private String deleteReplyId;// 要删除的回复id
    private String commentContent;

    // 请求服务相关字段
    public RequestService topicService;
    private int topicRequestId;// 请求一个topic的请求ID
    private int repliesRequestId;// 请求评论
    /**
     * Holds the height for the emoji and image panels. The panel buttons reset it to a third of
     * the screen height, and the root layout listener overwrites it with the measured keyboard
     * height.
     */
    int emotionHeight;
    LoadingDialog loadingDialog;
    /**
     * 回复评论的监听器
     */
    private TopicDetailAdapter.TopicDetailListener replyListener = new TopicDetailAdapter.TopicDetailListener() {

        @Override
        public void onCommentClick() {
            // Switches the input to a plain topic comment. The draft for the old target is saved
            // first, then the target and parent id are cleared, and the topic draft stored under
            // key "0" is restored.
            if (AppUtils.checkLogin()) {
                saveDraft();
                replyEditText.setHint(R.string.input_comment);
                replyTarget = null;
                // 重置对话父ID
                replyParentId = "";
                showKeyboard();
                restoreDraft();
            } else {
                AppUtils.startLogin(CommunityTopicDetailActivity.this);
            }
        }

        @Override
        public void onPraiseClick(TopicContentView topicView) {
            // A praiseRequestId above zero means a praise request is in flight, so extra taps are
            // ignored. callback resets the id to -1 when the answer arrives.
            if (praiseRequestId <= 0 && topicView != null) {
                praiseRequestId = AppUtils.praiseTopic(hashCode(), CommunityTopicDetailActivity.this, topicService, topic, topicView);
            }
        }

        @Override
        public void onReplyClick(Reply reply) {
            CommunityTopicDetailActivity.this.onReplyClicked(reply);
        }

        @Override
        public void onReplyLongClick(Reply reply) {
            // The long-press menu opens only for the current user's own replies. The keyboard is
            // closed first so the popup is not drawn beside it.
            if (null != reply) {
                if (null != reply.getReply_user() && AppUtils.isCurrentUser(reply.getReply_user())) {
                    hideKeyboard();
                    showReplyMenu(reply);
                }
            }
        }

        @Override
        public void onFollowClick(TopicHeaderView headerView, int pos) {
            // The action depends on the author's listen value. 0 sends a follow through AppUtils,
            // 1 opens a chat, and 2 calls setBlacklist with 0. The response to that last call is
            // reported through the remove-from-blacklist toasts in callback.
            if (topicUser.getListen() == 0) {
                attentionRequestId = AppUtils.followUser(CommunityTopicDetailActivity.this, topicService, topicUser, headerView);
            } else if (topicUser.getListen() == 1) {
                AppUtils.openChat(CommunityTopicDetailActivity.this, topicUser);
            } else if (topicUser.getListen() == 2) {
                blacklistRequestId = topicService.setBlacklist(hashCode(), AppUtils.getTicket(), topicUser.getUid(), 0);
            }
        }

        @Override
        public void onSubReplyClick(Reply reply, Reply topReply) {
            // Opens the thread of a reply with the keyboard requested. When a topReply is given,
            // its author is passed as userData, which the detail screen receives as its initial
            // user.
            if (reply != null) {
                Intent intent = new Intent(CommunityTopicDetailActivity.this, ReplyDetailActivity.class);
                intent.putExtra("from", "topic_detail");
                intent.putExtra("topicData", topic);
                intent.putExtra("showKeyboard", true);
                intent.putExtra("mainReply", reply);
                if (topReply != null) {
                    intent.putExtra("userData", topReply.getReply_user());
                }
                startActivity(intent);
            }
        }

        @Override
        public void onSortChanged() {
            // Toggles sortOrder between 0 and 1 and stores it in the background. It then requests
            // the first page from id "0" with pointer 0 and page flag 1 under replyRequestId, so
            // handleHotReplies rebuilds the list rather than merging into it.
            if (topicService != null) {
                if(isReverseOrder()){
                    sortOrder = 0;
                }else{
                    sortOrder = 1;
                }
                saveReadPositionAsync();
                replyRequestId = topicService.requestReplies(hashCode(), AppUtils.getTicket(), topic.getId(), null, TopicUtil.getTopicCitycode(topic), 0, "0", targetFloor, 1, PAGE_SIZE,sortOrder);
            }
        }
    };
    /**
     * Lets the first root layout pass measure the keyboard even when emotionHeight already holds a
     * value other than the one-third default.
     */
    private boolean firstLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. parseIntent must come first because loadTopicLabels and
        // initViews read topic. loadTopicLabels must precede initViews because the adapter is
        // built with hasUpPage and sortOrder. The listeners and replyTo need the views to exist.
        super.onCreate(savedInstanceState);
        // 忽略第一次onResume的刷新动作
        skipNextResume = true;
        // 初始化服务
        topicService = RequestService.getInstance(this);
        topicService.registerCallback(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // rootView is kept as a field because the keyboard listener measures it, and the popup
        // menus and the adapter use it as their anchor.
        rootView = getLayoutInflater().inflate(R.layout.community_topic_detail_layout, null);
        setContentView(rootView);
        // 初始化帖子数据
        parseIntent(getIntent());
        // 加载数据库中保存的标签位置
        loadTopicLabels();
        // 初始化视图
        initViews();
        // Opens with the panels hidden and the field unfocused. The focus listener sends a
        // logged-out user to login whenever the field gains focus.
        hideKeyboard();
        replyEditText.clearFocus();
        EmojiPanelHelper.setupEmojiPager(this, replyEditText, emotionPager, emojiPagerAdapter, emojiIndicator);
        // 注册回调
        bindListeners();
        // 是否直接回复用户
        if (initialUser != null) {
            if (AppUtils.checkLogin()) {
                this.replyTo(initialUser);
            }
        }
        // 数据加载
        if (TopicUtil.resolveTopicLocId(topic)) {
            reloadAll();
        }
        topicMenu = new PopupMenu(this);
    }

    @Override
    protected void onResume() {
        // When TopicListUpdater holds a follow state for this author, changed on another screen,
        // it is copied onto topicUser. Only the topic detail is refreshed here, so the reply list
        // and its scroll position stay as they are.
        super.onResume();
        // 忽略第一次onResume
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            if (topicUser != null) {
                if (TopicListUpdater.pendingListenUser != null) {
                    if (TopicListUpdater.pendingListenUser.getUid().equals(topicUser.getUid())) {
                        topicUser.setListen(TopicListUpdater.pendingListenUser.getListen());
                    }
                }
            }
            loadTopicDetail();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The floor is read here on the main thread; saveTopicLabel writes it through
        // RequestService.execute, as the sort label is.
        saveTopicLabel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        // The callback is unregistered so responses arriving after destruction do not touch
        // released views. With topicService null, loadTopicDetail and loadReplies only finish the
        // refresh.
        super.onDestroy();
        if (topicService != null) {
            topicService.unregisterCallback(this);
            topicService = null;
        }
        UMShareAPI.get(this).release();
        if (replyAdapter != null) {
            replyAdapter = null;
        }
    }

    /**
     * 解析传入的帖子数据
     */
    private void parseIntent(Intent intent) {
        // Reads the extras topicData, showKeyboard, isFromAd and userData. A missing topic leaves
        // topic and topicUser null, and most loads are then skipped.
        if (intent != null) {
            topic = (Topic) intent.getSerializableExtra("topicData");
            showKeyboardOnStart = intent.getBooleanExtra("showKeyboard", false);
            fromAd = intent.getBooleanExtra("isFromAd", false);
            initialUser = (User) intent.getSerializableExtra("userData");
            if (topic != null) {
                topicUser = topic.getUser();
            }
        }
    }


    /**
     * 加载数据库中保存的帖子标签位置
     */
    private void loadTopicLabels() {
        // The labels are keyed by the user id, or "" when logged out, plus the topic id. A target
        // floor above 0 sets hasUpPage, so the first load starts at that floor and allows paging
        // upward. Example: a saved floor of 42 gives targetFloor 42 and hasUpPage true.
        if (topic != null) {
            TopicLabelManager labelManager = TopicLabelManager.getInstance(this);
            String uuid = "";
            if (AppUtils.isLoggedIn()) {
                uuid = BusOnlineApp.getUser().getUid();
            }
            sortOrder = labelManager.getTopicLabelReverse(uuid, topic.getId());
            if (!TextUtils.isEmpty(lastTopicId) && lastTopicId.equals(topic.getId()) && lastFloor > 0) {
                targetFloor = lastFloor;
            } else {
                targetFloor = labelManager.getTopicLabelFloor(uuid, topic.getId());
            }
            if (targetFloor > 0) {
                hasUpPage = true;
            }
        }
    }

    /**
     * 全量加载（包括帖子详情和评论）
     */
    private void reloadAll() {
        // Resets the direction to 0 so loadReplies either starts from the top or, with a saved
        // floor, loads the page around it.
        loadDirection = 0;
        loadTopicDetail();
        loadReplies();
    }

    /**
     * 加载帖子详情
     */
    private void loadTopicDetail() {
        // Without a service or a topic, the pull-to-refresh spinner is stopped here, because no
        // callback will arrive to stop it.
        if (topicService != null && topic != null) {
            topicRequestId = topicService.requestTopicDetail(this.hashCode(), AppUtils.getTicket(), topic.getId(), TopicUtil.getTopicCitycode(topic));
        } else {
            replyListView.onRefreshComplete();
        }
    }

    /**
     * 加载评论
     */
    private void loadReplies() {
        // Chooses the cursor for the request. For an upward load with an earlier page, upReadPos
        // is used, or id "0" and pointer 0 on the first load. With no earlier page, the flag
        // becomes 1 and the load starts fresh from id "0". A downward load continues from
        // downReadPos.
        if (topicService != null) {
            String id = "0";
            double poinnter = 0;
            int pageFlag = loadDirection;
            if (loadDirection == 0) {
                if (hasUpPage) {
                    if (upReadPos != null) {
                        id = upReadPos.getId();
                        poinnter = upReadPos.getPointer();
                    }
                } else {
                    pageFlag = 1;
                }
            } else {
                if (downReadPos != null) {
                    id = downReadPos.getId();
                    poinnter = downReadPos.getPointer();
                }
            }
            repliesRequestId = topicService.requestReplies(this.hashCode(), AppUtils.getTicket(), topic.getId(), null, TopicUtil.getTopicCitycode(topic), poinnter, id,
                    targetFloor, pageFlag, PAGE_SIZE,sortOrder);
        } else {
            replyListView.onRefreshComplete();
        }
    }

    /**
     * Changes the stored reply count by a delta: +1 after a post and -1 after a delete. The
     * adapter is then redrawn so the count shown with the topic follows.
     */
    private void updateReplyCount(int value) {
        topic.setReplycount(topic.getReplycount() + value);
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 顶栏控件
        leftImage = (ImageView) findViewById(R.id.actionbar_left);
        // The action bar views are inherited fields, and bindListeners attaches click handling to
        // them.
        rightImage = (ImageView) findViewById(R.id.actionbar_right);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getText(R.string.topic));

        // 内容区域
        replyListView = (PullToRefreshListView) findViewById(R.id.topic_main);
        // The adapter gets the hasUpPage value computed by loadTopicLabels and one empty item.
        // callback sets the empty count back to 1 on errcode -551.
        replyListView.setMinimumHeight(BusOnlineApp.sHeight);
        replyAdapter = new TopicDetailAdapter(this, rootView, topicService, topic, replyList, hasUpPage, replyListener);
        replyAdapter.setEmptyItemCount(1);
        replyAdapter.setSortOrder(sortOrder);
        replyListView.setAdapter(replyAdapter);

        // 输入区域
        replyInputLayout = findViewById(R.id.reply_intput_layout);
        replyEditText = (EditText) findViewById(R.id.msgText);
        emotionButton = (ImageView) findViewById(R.id.addEmotion);
        extendButton = (ImageView) findViewById(R.id.extendImageVIew);
        sendButton = (TextView) findViewById(R.id.send);
        // Send starts disabled. afterTextChanged and the image handlers enable it when there is
        // text or a selected image.
        UiHelper.setButtonEnabledStyle(sendButton, false);
        emotionPager = (ViewPager) findViewById(R.id.sendmsg_pager);
        emojiIndicator = (CirclePageIndicator) findViewById(R.id.sendmsg_pager_indicator);
        emotionLayout = findViewById(R.id.emotionLayout);
        // 拓展键盘
        extendLayout = findViewById(R.id.extendLayout);
        picGridView = (GridView) findViewById(R.id.reply_pic_gridview);
        // Sizes the image grid cells from the measured column width after the first layout, then
        // removes itself. Only an image adapter that already exists is sized.
        picGridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            public void onGlobalLayout() {

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (imageGridAdapter != null) {
                            imageGridAdapter.setItemSize(picGridView.getColumnWidth());
                        }
                        picGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        int itemSize = 0;
                        try {
                            // Before API 16 there is no public column width getter, so the private
                            // field is read by reflection.
                            Field field = GridView.class.getDeclaredField("mColumnWidth");
                            field.setAccessible(true);
                            itemSize = (Integer) field.get(picGridView);
                            field.setAccessible(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A width of 100 px or less, including the 0 left by a failed reflection
                        // read, falls back to the whole grid width.
                        if (itemSize <= 100) {
                            itemSize = picGridView.getWidth();
                        }
                        if (imageGridAdapter != null) {

                            imageGridAdapter.setItemSize(itemSize);
                        }
                        picGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        // 顶栏点击
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // 回复列表下拉、上拉
        replyListView.setMode(Mode.BOTH);
        UiHelper.setupLoadingLabels(replyListView);
        replyListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down loads the earlier page while one exists. Otherwise it reloads the
                // topic and the first reply page.
                loadDirection = 0;
                if (hasUpPage) {
                    loadReplies();
                } else {
                    // 没有上一页，则改为 重新刷新帖子和评论
                    loadDirection = 0;
                    loadTopicDetail();
                    loadReplies();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up continues from downReadPos. handleReplies shows a toast when that
                // page is empty.
                loadDirection = 1;
                loadReplies();
            }
        });
        // 评论点击
        replyListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions are not replies, so position 2 maps to index 0.
                // Example: a tap at position 5 opens replyList.get(3).
                int index = position - 2;
                if (index >= 0 && index < replyList.size()) {
                    CommunityTopicDetailActivity.this.onReplyClicked(replyList.get(index));
                }
            }
        });
        // 滚动监听
        replyListView.setOnScrollListener(new OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // While the topic and hot rows, up to hotCount + 1, are in view, the title shows the
            // topic label. Past them, the title becomes tappable and calls refreshFromTop.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (replyAdapter != null) {
                    if (firstVisibleItem <= replyAdapter.getHotCount() + 1) {
                        titleView.setText(getText(R.string.topic));
                        titleView.setClickable(false);
                    } else {
                        titleView.setText(getText(R.string.tap_to_detail_top));
                        titleView.setClickable(true);
                    }
                }
            }
        });

        bindInputListeners();
    }

    /**
     * A reply with a positive comment parent id is answered under that parent, so the thread stays
     * in one conversation. Example: a pid of 57 gives "57", while a pid of 0 gives the reply's own
     * id.
     */
    private String replyTargetId(Reply reply) {
        if (null == reply) {
            return "";
        }

        return (reply.getCommentPid() > 0) ? String.valueOf(reply.getCommentPid()) : reply.getId();
    }

    /**
     * In the flat view, tapping another user's reply answers it and tapping one's own opens the
     * delete menu. touchOutsideInput is set by dispatchTouchEvent on the same ACTION_DOWN. It
     * stops a tap that only closed the keyboard from also starting a reply.
     */
    public void onReplyClicked(final Reply reply) {
        // 点击回复
        if (replyMode == MODE_DEFAULT) {
            if (reply != null && reply.getReply_user() != null) {
                User user = reply.getReply_user();
                if (!AppUtils.isCurrentUser(user)) {
                    if (!touchOutsideInput) {
                        if (!AppUtils.checkLogin()) {
                            AppUtils.startLogin(this);
                        } else {
                            replyParentId = replyTargetId(reply);
                            replyTo(user);
                        }
                    }
                } else {
                    hideKeyboard();
                    showReplyMenu(reply);
                }
            }

        } else {
            if (reply != null) {
                Intent intent = new Intent(CommunityTopicDetailActivity.this, ReplyDetailActivity.class);
                intent.putExtra("from", "topic_detail");
                intent.putExtra("topicData", topic);
                intent.putExtra("mainReply", reply);
                startActivity(intent);
            }
        }
    }

    /**
     * 直接回复某用户
     */
    private void replyTo(final User user) {
        // The draft is saved before the target changes and restored after, so each user's unsent
        // text comes back when the user is answered again.
        saveDraft();
        replyTarget = user;
        replyEditText.setHint(getString(R.string.reply) + user.getName());
        showKeyboard();
        restoreDraft();
    }

    /**
     * 注册输入区域的事件回调
     */
    private void bindInputListeners() {
        // The fields that follow are wired here: the IME Done key, taps and focus on the field,
        // the emoji and image toggles, keyboard-height tracking, the send-button state, and the
        // delete-key target reset.
        replyEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        replyEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap puts the bar back in text mode, mode 1. Both panels are hidden, the emoji
                // icon is restored, and the extend icon shows whether an image is attached.
                if (AppUtils.checkLogin()) {
                    emotionLayout.setVisibility(View.GONE);
                    extendLayout.setVisibility(View.GONE);
                    inputMode = 1;
                    emotionButton.setImageResource(R.drawable.reply_to_emoji);
                    if (imageGridAdapter != null && imageGridAdapter.hasImage()) {
                        extendButton.setImageResource(R.drawable.reply_to_extend2);
                    } else {
                        extendButton.setImageResource(R.drawable.reply_to_extend);
                    }
                    scrollToNewReply();
                } else {
                    AppUtils.startLogin(CommunityTopicDetailActivity.this);
                }

            }
        });

        replyEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus arriving from an ad launch is ignored. Otherwise a logged-out user is sent
                // to login, and a logged-in user is scrolled to where new replies appear.
                if (hasFocus) {
                    if (fromAd) {
                        return;
                    }
                    if (!AppUtils.checkLogin()) {
                        AppUtils.startLogin(CommunityTopicDetailActivity.this);
                    } else {
                        scrollToNewReply();
                    }
                }
            }
        });

        emotionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between text mode, 1, and the emoji panel, 2. Opening the panel hides
                // the keyboard and sets the panel to a third of the screen height. That height
                // also lets the layout listener measure again.
                emotionHeight = BusOnlineApp.sHeight / 3;
                if (inputMode == 2) {
                    emotionButton.setImageResource(R.drawable.reply_to_emoji);
                    emotionLayout.setVisibility(View.GONE);
                    showKeyboard();
                    inputMode = 1;
                } else {
                    emotionButton.setImageResource(R.drawable.reply_to_keyboard);
                    hideKeyboard();
                    setViewHeight(emotionLayout, emotionHeight);
                    emotionLayout.setVisibility(View.VISIBLE);
                    inputMode = 2;
                }
                extendLayout.setVisibility(View.GONE);
                scrollToNewReply();

                if (imageGridAdapter != null && imageGridAdapter.hasImage()) {
                    extendButton.setImageResource(R.drawable.reply_to_extend2);
                } else {
                    extendButton.setImageResource(R.drawable.reply_to_extend);
                }
            }
        });

        extendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionButton.setImageResource(R.drawable.reply_to_emoji);
                // Toggles the image panel, mode 3. The image adapter is created on first use, and
                // its clear listener sets the send button from the text alone.
                if (inputMode == 3) {
                    extendLayout.setVisibility(View.GONE);
                    showKeyboard();
                    inputMode = 1;
                } else {
                    emotionHeight = BusOnlineApp.sHeight / 3;
                    emotionButton.setImageResource(R.drawable.reply_to_emoji);
                    extendButton.setImageResource(R.drawable.reply_to_keyboard);
                    hideKeyboard();
                    setViewHeight(extendLayout, emotionHeight);
                    extendLayout.setVisibility(View.VISIBLE);
                    if (imageGridAdapter == null) {
                        imageGridAdapter = new TopicImageAdapter(CommunityTopicDetailActivity.this, new TopicImageAdapter.OnImageClearListener() {
                            @Override
                            public void onImageCleared() {
                                boolean hasText = replyEditText != null && !TextUtils.isEmpty(replyEditText.getText().toString());
                                extendButton.setImageResource(R.drawable.reply_to_keyboard);
                                UiHelper.setButtonEnabledStyle(sendButton, hasText);
                            }
                        });
                        picGridView.setAdapter(imageGridAdapter);
                    }
                    inputMode = 3;
                }
                scrollToNewReply();
            }
        });

        // Runs on every layout of the root view. It sets keyboardVisible from the window and view
        // height difference, with over 100 px counting as the keyboard. It also measures the
        // keyboard height so both panels can match it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) {
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }

                // Once emotionHeight is positive, measuring continues only on the first layout or
                // while emotionHeight still holds the one-third default set by a panel button. In
                // every other case the last measurement is kept.
                if (emotionHeight > 0) {
                    if ((emotionHeight == BusOnlineApp.sHeight / 3 || firstLayout)) {
                        firstLayout = false;
                    } else {
                        return;
                    }
                }

                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int viewBottom = rootView.getRootView().getHeight();
                // Gives the keyboard height as the root height minus the visible frame height,
                // less the status bar when that dimen exists. Example: root 1920, frame top 63 and
                // bottom 1100, status bar 63 gives 1920 - 1037 - 63 = 820.
                emotionHeight = viewBottom - (rect.bottom - rect.top);
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    emotionHeight = emotionHeight - statusBarHeight;
                }
                // Acts only on a change. A zero height in text mode means there is no keyboard, so
                // there is nothing to resize. A positive height sizes both panels to match the
                // keyboard when neither has that height already, and returns the bar to text mode.
                if (lastKeyboardHeight != emotionHeight) {
                    lastKeyboardHeight = emotionHeight;
                    if (emotionHeight == 0 && inputMode == 1) {
                        return;
                    }

                    if (emotionHeight > 0) {
                        if (emotionHeight == emotionLayout.getHeight() || emotionHeight == extendLayout.getHeight()) {
                            inputMode = 1;

                        } else {
                            setViewHeight(extendLayout, lastKeyboardHeight);
                            setViewHeight(emotionLayout, lastKeyboardHeight);
                        }

                        inputMode = 1;
                    }
                }
            }
        });

        replyEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A non-empty field before an edit sets the counter to -1, so the delete that
                // empties the field counts as the start of the sequence.
                if (!TextUtils.isEmpty(s)) {
                    backspaceCount = -1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled when the field has text or the image adapter has at least one
                // selected image.
                if (!TextUtils.isEmpty(s) || (imageGridAdapter != null && imageGridAdapter.getSelectedImages().size() > 0)) {
                    UiHelper.setButtonEnabledStyle(sendButton, true);
                } else {
                    UiHelper.setButtonEnabledStyle(sendButton, false);
                }
            }
        });

        replyEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up events for delete are counted, and the method returns false so the
                // EditText still handles the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    if (TextUtils.isEmpty(replyEditText.getText()) && replyTarget != null) {
                        backspaceCount++;
                        if (backspaceCount >= 3) {
                            backspaceCount = 0;
                            replyEditText.setHint(R.string.input_comment);
                            replyTarget = null;
                            // 重置对话父ID
                            replyParentId = "";
                        }
                    }
                }
                return false;
            }
        });

        picGridView.setOnItemClickListener(imageItemClickListener);
    }

    /**
     * Handles the two cells of the image grid. Cell 0 holds the single image slot and cell 1 holds
     * the red-packet entry.
     */
    private AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The slot either opens the picker for one new image, with request code 200, or
            // previews the current image, with request code 300. onActivityResult sends both
            // results to handleImageResult.
            if (position == 0) {
                ImageInfo imageInfo = imageGridAdapter.getImageInfo();
                if (imageInfo != null) {
                    if (imageInfo.isAddButton) {
                        CameraSdkParameterInfo camera_para = new CameraSdkParameterInfo();
                        camera_para.setSingle_mode(true);
                        camera_para.setShow_camera(true);
                        camera_para.setMax_image(1);
                        camera_para.setCroper_image(false);
                        camera_para.setFilter_image(false);

                        Intent camera_intent = new Intent(CommunityTopicDetailActivity.this, PhotoPickActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_camerasdk_parameter", camera_para);
                        camera_intent.putExtras(bundle);
                        startActivityForResult(camera_intent, 200);
                        overridePendingTransition(R.anim.zoom_enter, 0);
                    } else {
                        Intent camera_intent = new Intent(CommunityTopicDetailActivity.this, PreviewActivity.class);
                        Bundle bundle = new Bundle();
                        CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();
                        mCameraSdkParameterInfo.setPosition(position);
                        ArrayList<String> tSelectedImages = new ArrayList<String>();
                        tSelectedImages.add(imageGridAdapter.getImageInfo().getSource_image());
                        mCameraSdkParameterInfo.setImage_list(tSelectedImages);
                        bundle.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
                        camera_intent.putExtras(bundle);
                        startActivityForResult(camera_intent, 300);
                    }
                }
            } else if (position == 1) {
                // Opens CommunityAddTopicActivity with new_topic_type 2 under request code 1005.
                // The returned intent goes to handleRedPacketResult, and the panel closes back to
                // text mode.
                Intent intent = new Intent(CommunityTopicDetailActivity.this, CommunityAddTopicActivity.class);
                intent.putExtra("new_topic_type", 2);
                startActivityForResult(intent, 1005);
                extendLayout.setVisibility(View.GONE);
                inputMode = 1;
                if (imageGridAdapter != null && imageGridAdapter.hasImage()) {
                    extendButton.setImageResource(R.drawable.reply_to_extend2);
                } else {
                    extendButton.setImageResource(R.drawable.reply_to_extend);

                }
            }
        }
    };
    /**
     * Holds the time of the last accepted send tap, used by onClick to ignore taps within 500 ms.
     */
    private long lastSendTime = 0L;

    /**
     * 发送评论，包括发送评论格式检查、赋值、调用发送评论接口
     */
    public synchronized void submitComment() {

        // Validation runs in order: some text or images must be present, the trimmed text may hold
        // at most 300 characters, and the network must be available. Only then are the field, the
        // drafts and the image slot cleared and a 30-second loading dialog shown.
        if (TopicUtil.resolveTopicLocId(topic)) {
            commentContent = replyEditText.getText().toString().trim();
            if (AppUtils.checkLogin()) {
                pendingImages = null;
                pendingImageIndex = 0;
                if (imageGridAdapter != null) {
                    pendingImages = imageGridAdapter.getSelectedImages();
                }

                // An empty text with no images shows the empty-comment toast. Text alone or an
                // image alone is enough to send.
                if (TextUtils.isEmpty(commentContent) && (pendingImages == null || pendingImages.size() <= 0)) {
                    AppUtils.showToast("评论内容不能为空");
                } else if (commentContent.length() > 300) {
                    AppUtils.showToast(String.format(getString(R.string.exceed_repley_lenght), Integer.valueOf(300)));
                } else if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                    AppUtils.showToastRes(R.string.network_error);
                } else {
                    // The input is cleared before the request is sent. pendingImages already holds
                    // the images and commentContent holds the text, so a later failure does not
                    // give the text back.
                    replyEditText.setHint("");
                    replyEditText.setText("");
                    drafts.clear();
                    if (imageGridAdapter != null) {
                        imageGridAdapter.resetToAddButton();
                        // 切换回去
                        extendButton.setImageResource(R.drawable.reply_to_extend);
                    }
                    UiHelper.setButtonEnabledStyle(sendButton, false);
                    if (topicService == null || topic == null || topic.getSection() == null) {
                        AppUtils.showToast("评论失败");
                        LogUtil.log("条件不足，未能发送回复 mServiceAdapter＝" + topicService);
                    } else {
                        // 弹出框
                        loadingDialog = LoadingDialog.show(CommunityTopicDetailActivity.this, "", "发送中...", true, 30000, new LoadingDialog.LoadingDialogListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        // 1.上传图片
                        boolean canUploadImage = false;
                        // Images are uploaded one after another before the comment goes out.
                        // uploadNextImage starts the first one, and each upload callback starts
                        // the next. sendComment runs here only when no image has a usable path.
                        if (pendingImages != null && pendingImages.size() > 0) {
                            canUploadImage = uploadNextImage(0);
                        }
                        // 2.发送评论
                        if (!canUploadImage) {
                            sendComment();
                        }
                    }
                }
            } else {
                AppUtils.startLogin(CommunityTopicDetailActivity.this);
            }
            hideKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the possibly updated topic to the caller and also places it in
        // TopicListUpdater.pendingTopic, so other list screens can pick up the changes.
        Intent intent = new Intent();
        intent.putExtra("topicData", topic);
        setResult(RESULT_OK, intent);
        TopicListUpdater.pendingTopic = topic;
        finish();
    }

    /**
     * 点击标题栏刷新帖子数据
     */
    private void refreshFromTop() {
        // Clearing hasUpPage makes loadReplies fetch from the start with page flag 1, and the list
        // jumps to the row after the first position.
        loadDirection = 0;
        hasUpPage = false;
        loadTopicDetail();
        loadReplies();
        if (replyListView.getRefreshableView() != null) {
            replyListView.getRefreshableView().setSelection(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_left:
            onBackPressed();
            break;
        case R.id.actionbar_title:
            refreshFromTop();
            break;
        case R.id.actionbar_right:
            showTopicMenu();
            break;
        case R.id.actionbar_right_text:
            if (AppUtils.checkLoginOrGoLogin(this)) {
                // 如果是自己发的帖子就不能被举报
                if (topicUser != null && !AppUtils.isCurrentUser(topicUser)) {
                    reportTopic();
                }
            }
            break;
        case R.id.send:
            inputMode = 1;
            extendButton.setImageResource(R.drawable.reply_to_extend);
            emotionButton.setImageResource(R.drawable.reply_to_emoji);
            long sendMsgTime = System.currentTimeMillis();
            // A send tap within 500 ms of the last accepted one is ignored. Example: taps at
            // t=1000 and t=1300 lead to one submitComment call.
            if (sendMsgTime - lastSendTime > 500) {
                lastSendTime = sendMsgTime;
                submitComment();
            }
            break;
        default:
            ;
            break;
        }
    }

    private void showTopicMenu() {
        ArrayList<ActionItem> topicMenuList = new ArrayList<ActionItem>();
        // The author's menu offers appeal, only when complain_flag is 1, plus share and delete.
        // Other users get follow, only while listen is 0, plus share and report.
        if (AppUtils.isCurrentUser(topicUser)) {
            if (topic.getComplain_flag() == 1) {
                topicMenuList.add(new ActionItem(R.string.appeal, true, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        appealTopic();
                    }
                }));
            }
            topicMenuList.add(new ActionItem(R.string.share, true, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    shareTopic();
                }
            }));
            topicMenuList.add(new ActionItem(R.string.delete, true, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String sectionId = "0";
                    if (topic.getSection() != null) {
                        sectionId = topic.getSection().getId();
                    }
                    deleteTopicRequestId = topicService.deleteContent(hashCode(), AppUtils.getTicket(), topic.getId(), "0", "0",
                            null, sectionId, TopicUtil.getTopicCitycode(topic));
                }
            }));
        } else {
            // Follow is offered only while the author's listen value is 0.
            if (topicUser != null && topicUser.getListen() == 0) {
                topicMenuList.add(new ActionItem(R.string.attention, true, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        attentionUser();
                    }
                }));
            }
            topicMenuList.add(new ActionItem(R.string.share, true, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    shareTopic();
                }
            }));
            topicMenuList.add(new ActionItem(R.string.report, true, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    reportTopic();
                }

            }));
        }

        PopupMenuHelper.showPopupMenu(CommunityTopicDetailActivity.this, rootView, 0, topicMenuList, true);

    }

    /**
     * 关注用户
     */
    private void attentionUser() {
        if (AppUtils.checkLoginOrGoLogin(this)) {
            if (topicUser != null) {
                // The follow state is set before the request. callback sets it back to 0 if the
                // server refuses.
                topicUser.setListen(1);
                attentionRequestId = topicService.setAttention(this.hashCode(), topicUser.getUid(), 1L, AppUtils.getTicket());
            }
        }
    }

    /**
     * 分享
     */
    private void shareTopic() {
        if (topic != null) {
            ArrayList<Picture> images = topic.getPictures();
            Bitmap bitmap = null;
            // The share image comes from the cached first picture, then its thumbnail, then the
            // app's share icon.
            if (images != null && images.size() > 0) {
                bitmap = ImageCacheUtil.decodeCachedBitmap(images.get(0).getPicture());
                if (bitmap == null) {
                    bitmap = ImageCacheUtil.decodeCachedBitmap(images.get(0).getThumbnailUrl());
                }
            }
            if (bitmap == null) {
                bitmap = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_share));
            }
            String url = "";
            String title = "";
            String finalTitle = getString(R.string.quavivio_community);
            Share share = topic.getShare();
            // The text is chosen in order: the topic content, then the share description, then a
            // slogan string. A title missing from the share data falls back to the community name.
            String content = "";
            if (!TextUtils.isEmpty(topic.getContent())) {
                content = topic.getContent();
            } else if (share != null) {
                content = share.getDescription();
            }
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.quavivio_topic_slogan);
            }
            if (share != null) {
                url = share.getUrl();
                title = share.getTitle();
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.quavivio_community);
            }
            // Without a server share URL, a link is built from the user's selected city code and
            // the topic id.
            if (TextUtils.isEmpty(url)) {
                url = "http://share.example/post/#/?citycode=" + CityManager.getInstance().getUserSelectedCity().code + "&postid="
                        + topic.getId();
            }
            MobclickAgent.onEvent(this, "v3_6_0_topic_share_click");
            ShareHelper.shareWebLinkFull(this, title, content, bitmap, url, finalTitle);
        } else {
            Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void appealTopic() {
        String url = BusOnlineApp.getAppConfig().getCommunity_appeal_post_url();
        // The separator depends on whether the configured URL already has a query. A URL without
        // "?" gains "?appealId=<id>&uid=<uid>", and one with a query gains "&appealId=…".
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "appealId=" + topic.getId();
        url += "&uid=" + topicUser.getUid();
        AppUtils.openAdver(CommunityTopicDetailActivity.this, url, null);
    }

    /**
     * 举报帖子
     */
    private void reportTopic() {
        // The report URL is built the same way as the appeal URL, with complainId and the author
        // uid appended.
        String url = BusOnlineApp.getAppConfig().getCommunity_complain_post_url();
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "complainId=" + topic.getId();
        url += "&uid=" + topicUser.getUid();
        AppUtils.openAdver(CommunityTopicDetailActivity.this, url, null);
    }

    private void showPublishMenu() {
        // Anchors topicMenu to the right action-bar icon and maps its two choices to the plain and
        // red-packet publish screens.
        topicMenu.setAnchorId(R.id.actionbar_right);
        topicMenu.setOnMenuSelectListener(new PopupMenu.OnMenuSelectListener() {

            @Override
            public void onMenuSelected(PopupMenu.MENUENUM id) {
                if (id == PopupMenu.MENUENUM.TOPIC) {
                    publishTopic();
                } else if (id == PopupMenu.MENUENUM.REDPACKET) {
                    publishRedPacketTopic();
                }
            }
        });
    }

    private void publishRedPacketTopic() {
        Intent intent = new Intent(CommunityTopicDetailActivity.this, CommunityAddTopicActivity.class);
        intent.putExtra("new_topic_type", 1);
        // The current section is passed only when its id is non-empty and not "0". A result under
        // request code 1003 is forwarded with code 1004 and closes this screen.
        if (topic != null && topic.getSection() != null && !TextUtils.isEmpty(topic.getSection().getId())
                && !topic.getSection().getId().equals("0")) {
            intent.putExtra("sectionData", topic.getSection());
        }
        startActivityForResult(intent, 1003);
    }

    private void publishTopic() {
        Intent intent = new Intent(CommunityTopicDetailActivity.this, CommunityAddTopicActivity.class);
        if (topic != null && topic.getSection() != null && !TextUtils.isEmpty(topic.getSection().getId()) && !topic.getSection().getId().equals("0")) {
            intent.putExtra("sectionData", topic.getSection());
        }
        startActivityForResult(intent, 1003);
    }
    

    private boolean isReverseOrder() {
        // sortOrder 1 is the reverse order. onSortChanged flips between 0 and 1, and the adapter
        // receives the same value.
        return sortOrder == 1;
    }

    /**
     * 滚动到最新评论（最新评论分隔线或者底部）
     */
    private void scrollToNewReply() {
        // In new-comment mode with normal order, callback inserts new posts right after the hot
        // comments, so the view jumps there. In every other case it jumps to the bottom.
        if (hasNewComments && !isReverseOrder()) {
            scrollToFloor();
        } else {
            scrollToBottom();
        }
    }

    /**
     * 滚动到底部
     */
    private void scrollToBottom() {
        // Runs 500 ms later and selects the last position of the list.
        replyListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListView) replyListView.getRefreshableView()).setSelection(((ListView) replyListView.getRefreshableView()).getCount());
            }
        }, 500);
    }

    /**
     * 滚动到热门评论之后的位置
     */
    private void scrollToFloor() {
        replyListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Selects the first row after the topic and the hot comments. Example: 3 hot
                // comments give selection 5.
                int fixedSelection = 1;
                if (replyAdapter != null) {
                    fixedSelection = replyAdapter.getHotCount() + 2;
                }
                ((ListView) replyListView.getRefreshableView()).setSelection(fixedSelection);
            }
        }, 500);
    }

    /**
     * 调整表情键盘或输入图片的高度
     */
    private void setViewHeight(View view, int height) {
        // The view is hidden while its height changes, so the caller decides when to show it. The
        // cast needs the view to sit in a LinearLayout.
        view.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 保存草稿，需要在替换replyTarget前调用
     */
    private void saveDraft() {
        // The key is the target's uid, or "0" for a topic comment. An empty field overwrites an
        // existing draft, but it never creates a new empty entry.
        String draftKey = "0";
        if (replyTarget != null) {
            draftKey = replyTarget.getUid();
        }
        if (drafts.containsKey(draftKey) || !TextUtils.isEmpty(replyEditText.getText().toString())) {
            drafts.put(draftKey, replyEditText.getText().toString());
        }
    }

    /**
     * 还原草稿，需要在替换replyTarget后调用
     */
    private void restoreDraft() {
        String draftKey = "0";
        if (replyTarget != null) {
            draftKey = replyTarget.getUid();
        }
        // The stored text passes through TextFormatter.toEmojiText and the cursor goes to its end.
        // With no stored draft the field is cleared, so the last target's text does not carry
        // over.
        if (drafts.containsKey(draftKey) && !TextUtils.isEmpty(drafts.get(draftKey))) {
            replyEditText.setText(TextFormatter.toEmojiText(CommunityTopicDetailActivity.this, replyEditText, drafts.get(draftKey)));
            replyEditText.setSelection(drafts.get(draftKey).length());
        } else {
            replyEditText.setText("");
        }
    }

    /**
     * 弹出键盘
     */
    private void showKeyboard() {
        try {
            // Focuses the field and scrolls to the new-reply position before asking the IME to
            // show. Any exception is swallowed, so a call before the views exist does nothing.
            replyEditText.requestFocus();
            scrollToNewReply();
            CommunityTopicDetailActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.showSoftInput(replyEditText, 2);
            emotionButton.setImageResource(R.drawable.reply_to_emoji);
            if (imageGridAdapter != null && imageGridAdapter.hasImage()) {
                extendButton.setImageResource(R.drawable.reply_to_extend2);
            } else {
                extendButton.setImageResource(R.drawable.reply_to_extend);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        try {
            // Closing the keyboard also hides both panels and sets the bar back to text mode, so
            // the icon and mode logic in the other handlers start from a known state.
            extendLayout.setVisibility(View.GONE);

            emotionLayout.setVisibility(View.GONE);
            inputMode = 1;

            CommunityTopicDetailActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);

        } catch (Exception e) {
        }

    }

    @Override
    public void callback(Response response) {
        // A null response only stops the refresh and the dialog. Every other response is routed by
        // comparing its messageid and requestType with the stored request ids.
        if (response == null) {
            replyListView.onRefreshComplete();
            dismissLoading();
            return;
        }
        try {
            // errcode -551 is checked before any request match and only resets the adapter to one
            // empty item.
            if (response.errcode == -551) {
                if (replyAdapter != null) {
                    replyAdapter.setEmptyItemCount(1);
                    replyAdapter.notifyDataSetChanged();
                }
            } else if (topicRequestId == response.messageid && response.requestType == 1044) {
                // 获取单个帖子
                replyListView.onRefreshComplete();
                // On failure, only errcode 2006 is acted on. It shows the topic-not-exist toast,
                // records the id in TopicListUpdater.pendingDeleteTopicId and closes the screen. A
                // success replaces topic and topicUser with the server copy.
                if (!response.success) {
                    if (response.errcode == 2006) {
                        // 帖子已经被删除了
                        Toast.makeText(this, R.string.topic_not_exist, Toast.LENGTH_SHORT).show();
                        if (topic != null) {
                            TopicListUpdater.pendingDeleteTopicId = topic.getId();
                        }
                        finish();
                    }
                } else {
                    if (response.data != null && response.data instanceof Topic) {
                        topic = (Topic) response.data;
                        topicUser = topic.getUser();
                        if (replyAdapter != null) {
                            replyAdapter.setTopic(topic);
                            replyAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (repliesRequestId == response.messageid && response.requestType == 1045) {
                replyListView.onRefreshComplete();
                if (response.success) {
                    handleReplies(response.data);
                }
            } else if (replyRequestId == response.messageid && response.requestType == 1045) {
                if (response.success) {
                    handleHotReplies(response.data);
                }
            } else if (1042 == response.requestType && commentRequestId == response.messageid) {
                // 发表评论成功
                replyParentId = "";
                // A successful post takes the server id from a String result and a creation time
                // in seconds. Its position follows scrollToNewReply: after the hot comments in
                // new-comment mode with normal order, otherwise at the end, and newReplies records
                // it either way.
                if (response.success) {
                    if (response.data != null && response.data instanceof String) {
                        pendingReply.setId((String) response.data);
                        pendingReply.setCreate_time(System.currentTimeMillis() / 1000 + "");
                    }
                    updateReplyCount(1);
                    if (hasNewComments && !isReverseOrder()) {
                        int index = replyAdapter.getHotCount();
                        newReplies.add(0, pendingReply);
                        replyList.add(index, pendingReply);
                    } else {
                        newReplies.add(pendingReply);
                        replyList.add(pendingReply);
                    }
                    replyAdapter.notifyDataSetChanged();
                    scrollToNewReply();
                } else {
                    if (response.errcode == 2011) {
                        AppUtils.showToastRes(R.string.no_authority);
                    } else {
                        AppUtils.showToast("评论失败");
                    }
                }
            } else if (1043 == response.requestType) {
                if (response.success) {
                    if (deleteReplyRequestId == response.messageid) {
                        AppUtils.showToast(getString(R.string.delete_success));
                        updateReplyCount(-1);
                        // The deleted reply is found by id. A row inside the hot section also
                        // lowers the adapter's hot count. Example: with hotCount 3, deleting index
                        // 1 leaves a hot count of 2.
                        for (int i = 0; i < replyList.size(); i++) {
                            if (deleteReplyId.equals(replyList.get(i).getId())) {
                                int hotCount = replyAdapter.getHotCount();
                                if (i < hotCount) {
                                    replyAdapter.setHotCount(hotCount - 1);
                                }
                                replyList.remove(i);
                                break;
                            }
                        }
                        replyAdapter.notifyDataSetChanged();
                    } else if (deleteTopicRequestId == response.messageid) {
                        TopicListUpdater.pendingDeleteTopicId = topic.getId();
                        AppUtils.showToastRes(R.string.delete_topic_success);
                        setResult(1123);
                        finish();
                    }
                }
            } else if (praiseRequestId == response.messageid && 1034 == response.requestType) {
                // Clearing the id to -1 allows the next praise. On success the topic is reloaded
                // for the new count, and on failure the error is reported with the current praise
                // flag.
                praiseRequestId = -1;
                if (response.success) {
                    // 重新拉取数据
                    loadTopicDetail();
                } else {
                    AppUtils.handlePraiseError(response.errcode, topic.getPraise_flag());
                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            } else if (attentionRequestId == response.messageid && 1033 == response.requestType) {
                if (response.success) {
                    AppUtils.showToast(getString(R.string.attention_success));
                    loadTopicDetail();
                } else {
                    AppUtils.showToast(getString(R.string.attention_failed));
                    // Rolls back the follow state that attentionUser set before sending.
                    topicUser.setListen(0);
                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            } else if (blacklistRequestId == response.messageid && 1059 == response.requestType) {
                if (response != null && response.success) {
                    AppUtils.showToast(getString(R.string.remove_blacklist_success));
                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtils.showToast(getString(R.string.remove_blacklist_failed));
                }
            } else if (response.requestType == 1056 && response.messageid == imageUploadRequestId) {
                boolean uploadImageSuccess = false;
                if (response.success) {
                    ImageInfo image = (ImageInfo) response.data;
                    if (image != null) {
                        // The server path and domain are stored on the image at pendingImageIndex.
                        // The next image upload then starts, or the comment is sent when none is
                        // left. Any failed or empty upload result cancels the whole send.
                        if (pendingImages != null && pendingImageIndex < pendingImages.size()) {
                            pendingImages.get(pendingImageIndex).setImg_path(image.getImg_path());
                            pendingImages.get(pendingImageIndex).setDomain(image.getDomain());
                            uploadImageSuccess = true;
                            if (!uploadNextImage(++pendingImageIndex)) {
                                // 没有待上传的图片时发送评论
                                sendComment();
                            }
                        } else {
                            sendComment();
                        }
                        uploadImageSuccess = true;
                    }
                }
                if (!uploadImageSuccess) {
                    // 某张图片上传失败，全部失败
                    Toast.makeText(CommunityTopicDetailActivity.this, "评论 失败", Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Whatever branch ran or threw, a reply-page response stops the refresh and a comment
            // response closes the loading dialog.
            if (repliesRequestId == response.messageid) {
                replyListView.onRefreshComplete();
            } else if (commentRequestId == response.messageid) {
                dismissLoading();
            }
        }
    }

    /**
     * 异步方式保存当前的Topic是否为倒序
     */
    private void saveReadPositionAsync() {
        // The sort flag is written on RequestService's executor, as updateTopicReverseLabel
        // expects a background thread for the database.
        RequestService.getInstance(this).execute(new Runnable() {

            @Override
            public void run() {
                updateTopicReverseLabel();
            }
        });
    }

    /**
     * 更新当前Topic在数据库中的是否倒序信息。调用该方法需要确保在后台线程中执行数据库操作
     */
    private void updateTopicReverseLabel() {
        // Stores sortOrder under the user id, or "" when logged out, plus the topic id.
        // loadTopicLabels reads the same key.
        if (topic != null) {
            TopicLabelManager labelManager = TopicLabelManager.getInstance(this);
            String uuid = "";
            if (AppUtils.isLoggedIn()) {
                uuid = BusOnlineApp.getUser().getUid();
            }
            labelManager.updateTopicReverse(uuid, topic.getId(), sortOrder);
        }
    }

    private void handleHotReplies(Object data) {
        // Used after a sort change. It replaces the list with the hot comments followed by the
        // normal ones, sets the hot count, and refreshes downReadPos only. hasUpPage is left
        // unchanged.
        if (data != null && data instanceof Replys) {
            replysData = (Replys) data;
            hasNewComments = replysData.getNew_comment() == 1;
            downReadPos = replysData.getDown_readpos();
            replyList.clear();

            ArrayList<Reply2Level> hotReplies = replysData.getHot_comment();
            if (hotReplies != null) {
                if (replyAdapter != null) {
                    replyAdapter.setHotCount(hotReplies.size());
                }
                replyList.addAll(hotReplies);
            }
            ArrayList<Reply2Level> replies = replysData.getNormal_comment();
            if (replies != null) {
                replyList.addAll(replies);
            }
            if (replyAdapter != null) {
                 replyAdapter.setSortOrder(sortOrder);
                replyAdapter.setReplies(replyList);
                
            }
        }
    }

    public void handleReplies(Object data) {
        // Merges one page of replies into replyList according to loadDirection and hasUpPage. It
        // also refreshes the cursors, picks the pull mode, scrolls to the target floor or keeps
        // the reading position, and drops hasUpPage once the first page is reached.
        if (data != null && data instanceof Replys) {
            replysData = (Replys) data;
            hasNewComments = replysData.getNew_comment() == 1;
            // A page requested at a saved floor updates both cursors. Otherwise only the cursor
            // for the direction just loaded changes, and a fresh load from the top moves only
            // downReadPos.
            if (targetFloor > 0) {
                upReadPos = replysData.getUp_readpos();
                downReadPos = replysData.getDown_readpos();
            } else {
                if (loadDirection == 0) {
                    if (hasUpPage) {
                        upReadPos = replysData.getUp_readpos();
                    } else {
                        downReadPos = replysData.getDown_readpos();
                    }
                } else if (loadDirection == 1) {
                    downReadPos = replysData.getDown_readpos();
                }
            }
            int newReplyCount = 0;
            boolean clearNewReplies = false;
            // A fresh load from the top clears the list. Before an earlier page is prepended in
            // new-comment mode with normal order, the locally posted replies are taken out of the
            // list.
            if (loadDirection == 0) {
                if (!hasUpPage) {
                    replyList.clear();
                    clearNewReplies = true;
                } else {
                    // 如果有新的回复，则先将新的回复移除
                    if (hasNewComments && !isReverseOrder()) {
                        replyList.removeAll(newReplies);
                        clearNewReplies = true;
                    }
                }
            } else if (loadDirection == 1) {
                // 移除本地添加的新评论
                if (newReplies.size() > 0 && (!hasNewComments || isReverseOrder())) {
                    // When paging down, local posts that were appended at the end are removed
                    // first, in flat mode or reverse order, and newReplies is then cleared.
                    replyList.removeAll(newReplies);
                    clearNewReplies = true;
                }
            }
            if (clearNewReplies) {
                newReplies.clear();
            }
            // The flat view uses getReply. Earlier pages go to the front, and a fresh or downward
            // load is appended. newReplyCount counts what was added.
            if (!hasNewComments) {
                replyMode = MODE_DEFAULT;
                if (replyAdapter != null) {
                    replyAdapter.setViewMode(0);
                }
                ArrayList<Reply> replies = replysData.getReply();
                newReplyCount = replies.size();
                if (newReplyCount > 0) {
                    if (loadDirection == 0) {
                        if (hasUpPage) {
                            replyList.addAll(0, replies);
                        } else {
                            replyList.addAll(replies);
                        }
                    } else if (loadDirection == 1) {
                        replyList.addAll(replies);
                    }
                }
            } else {
                // New-comment data switches the adapter to its hot/normal view.
                replyMode = MODE_REPLY_ONLY;
                if (replyAdapter != null) {
                    replyAdapter.setViewMode(MODE_REPLY_ONLY);
                }
                ArrayList<Reply2Level> hotReplies = replysData.getHot_comment();
                if (hotReplies != null) {
                    newReplyCount += hotReplies.size();
                    // The hot count is set only on upward loads, the ones that place hot comments
                    // at the top. A downward page adds normal comments only.
                    if (replyAdapter != null && loadDirection == 0) {
                        replyAdapter.setHotCount(hotReplies.size());
                    }
                } else {
                    if (replyAdapter != null && loadDirection == 0) {
                        replyAdapter.setHotCount(0);
                    }
                }
                ArrayList<Reply2Level> replies = replysData.getNormal_comment();
                if (replies != null) {
                    newReplyCount += replies.size();
                }
                if (newReplyCount > 0) {
                    if (loadDirection == 0) {
                        // Normal comments are prepended first and hot ones after them, so the hot
                        // block ends up at the front. Example: [n5,n6] plus hot [h1] and normal
                        // [n3,n4] gives [h1,n3,n4,n5,n6].
                        if (hasUpPage) {
                            if (replies != null) {
                                replyList.addAll(0, replies);
                            }

                            if (hotReplies != null) {
                                replyList.addAll(0, hotReplies);
                            }
                        } else {//先把热评加载出来，再加载普通的
                            if (hotReplies != null) {
                                replyList.addAll(hotReplies);
                            }

                            if (replies != null) {
                                replyList.addAll(replies);
                            }
                        }
                    } else if (loadDirection == 1) {
                        if (replies != null) {
                            replyList.addAll(replies);
                        }
                    }
                }
            }
            // An upward load that leaves the list empty allows only pull-from-start. An empty
            // downward page shows the no-more-data toast.
            if (loadDirection == 0) {
                if (replyList.size() == 0) {
                    replyListView.setMode(Mode.PULL_FROM_START);
                } else {
                    replyListView.setMode(Mode.BOTH);
                }
            } else if (loadDirection == 1) {
                if (newReplyCount == 0) {
                    Toast.makeText(CommunityTopicDetailActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
            }
            if (initialUser != null) {
                // 回复完某user
                initialUser = null;
            }
            int scrollToFloor = -1;
            // The list is searched for the saved floor, and targetFloor is then set to -1, so
            // later pages no longer look for it. Without a target, prepending an earlier page
            // scrolls by the number of rows added, which keeps the same replies in view.
            if (targetFloor >= 0) {
                scrollToFloor = -1;
                if (replyList != null) {
                    for (int i = 0; i < replyList.size(); i++) {
                        if (replyList.get(i).getFloor() == targetFloor) {
                            scrollToFloor = i + 1;
                            break;
                        }
                    }
                }
                targetFloor = -1;
            } else if (loadDirection == 0 && hasUpPage && newReplyCount > 0) {
                scrollToFloor = newReplyCount;
            }
            if (hasUpPage) {
                // Read as (upReadPos present with pointer 0) or firstPage == 1. Either ends upward
                // paging, and the adapter stops hiding replies.
                if (upReadPos != null && upReadPos.getPointer() == 0 || replysData.getFirstPage() == 1) {
                    hasUpPage = false;
                }
            }
            if (replyAdapter != null) {
                replyAdapter.setHideReplies(hasUpPage);
                replyAdapter.setReplies(replyList);
                replyAdapter.notifyDataSetChanged();
                // The selection is one past the computed position. Example: the floor found at
                // index 4 gives scrollToFloor 5 and selection 6, and only inside the adapter's
                // item count.
                if (scrollToFloor > 0 && scrollToFloor < replyAdapter.getCount() && replyListView.getRefreshableView() != null) {
                    replyListView.getRefreshableView().setSelection(scrollToFloor + 1);
                }
            }
            // An opening request for the keyboard is honoured once, after the first page has been
            // shown.
            if (showKeyboardOnStart) {
                showKeyboardOnStart = false;
                showKeyboard();
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 长按评论，弹出删除菜单
     */
    private void showReplyMenu(final Reply reply) {
        // Builds the delete menu. Passing null with the current user as author means the topic
        // itself, and passing one's own reply means that reply. Any other case shows the popup
        // with no items.
        int msgId = 0;
        ArrayList<ActionItem> commentMenuList = new ArrayList<ActionItem>();
        if (reply == null && AppUtils.isCurrentUser(topicUser)) {
            msgId = R.string.delete_topic_desc;
            commentMenuList.add(new ActionItem(R.string.delete, true, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String sectionId2 = "0";
                    if (topic.getSection() != null) {
                        sectionId2 = topic.getSection().getId();
                    }
                    deleteTopicRequestId = topicService.deleteContent(hashCode(), AppUtils.getTicket(), topic.getId(), "0", "0", null,
                            sectionId2, TopicUtil.getTopicCitycode(topic));
                }
            }));
            String citycode = TopicUtil.getTopicCitycode(topic);
            // The publish items are added only when the topic's city code is null or equals the
            // user's selected city. Otherwise the mismatch is logged.
            if (citycode == null || citycode.equals(CityManager.getInstance().getUserSelectedCityCode())) {
                ActionItem topicActionItem = new ActionItem(R.string.new_topic_topic, true, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        publishTopic();
                    }
                });
                ActionItem redpacketItem = new ActionItem(R.string.new_topic_redpacket, true, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        publishRedPacketTopic();
                    }
                });

                commentMenuList.add(topicActionItem);
                commentMenuList.add(redpacketItem);
            } else {
                AppLogger.getInstance().log("CommunityTopicDetailActivity", "删帖，citycode equals return false, topic cityCode is " + citycode + " userSelectedCityCode is " + CityManager.getInstance().getUserSelectedCityCode()
                        + " topicId is " + topic.getId());
            }
        } else if (reply != null && AppUtils.isCurrentUser(reply.getReply_user())) {
            msgId = R.string.delete_reply_desc;
            commentMenuList.add(new ActionItem(R.string.delete, true, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The delete request carries the reply id, the topic id, the addressee uid or
                    // "0", and the section id or "0". deleteReplyId is kept so callback can remove
                    // the row.
                    String uid = reply.getTo_user() != null ? reply.getTo_user().getUid() : "0";
                    deleteReplyId = reply.getId();
                    String sectionId = topic.getSection() == null ? "0" : topic.getSection().getId();
                    deleteReplyRequestId = topicService.deleteContent(hashCode(), AppUtils.getTicket(), deleteReplyId, topic.getId(), uid, null,
                            sectionId, TopicUtil.getTopicCitycode(topic));
                }
            }));
        }
        PopupMenuHelper.showPopupMenu(CommunityTopicDetailActivity.this, rootView, msgId, commentMenuList, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined. The touch counts as outside when it misses the input bar
        // and both panels.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (UiHelper.isTouchOutside(replyInputLayout, event) && UiHelper.isTouchOutside(emotionLayout, event) && UiHelper.isTouchOutside(extendLayout, event)) {
                // 触摸在输入区域外面
                if (keyboardVisible || emotionLayout.getVisibility() == View.VISIBLE || extendLayout.getVisibility() == View.VISIBLE) {
                    // 记录输入框草稿
                    saveDraft();
                    // An outside touch while any input is open saves the draft, closes the input
                    // and restores the draft, then drops a reply target whose field is empty. The
                    // flag stops the same tap from starting a reply in onReplyClicked.
                    touchOutsideInput = true;
                    inputMode = 1;
                    hideKeyboard();
                    restoreDraft();
                    emotionButton.setImageResource(R.drawable.reply_to_emoji);
                    if (imageGridAdapter != null && imageGridAdapter.hasImage()) {
                        extendButton.setImageResource(R.drawable.reply_to_extend2);
                    } else {
                        extendButton.setImageResource(R.drawable.reply_to_extend);
                    }
                    if (replyTarget != null && TextUtils.isEmpty(replyEditText.getText())) {
                        // 清空回复对象
                        replyEditText.setHint(R.string.input_comment);
                        replyTarget = null;
                        // 重置对话父ID
                        replyParentId = "";
                    }
                } else {
                    touchOutsideInput = false;
                }
            } else {
                touchOutsideInput = false;
            }
        }
        // Dispatches through the window first and falls back to onTouchEvent only when no view
        // consumed the event.
        return !getWindow().superDispatchTouchEvent(event) ? onTouchEvent(event) : true;
    }

    private boolean touchOutsideInput = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 200 is a picked image and 300 a previewed one, both handled by
        // handleImageResult. 1003 is a published topic, forwarded as 1004 before closing, and 1005
        // is a red-packet reply. Every other code goes to the share SDK.
        if (requestCode == 200) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                handleImageResult(bundle, true);
            }
        } else if (requestCode == 300) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                handleImageResult(bundle, false);
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(1004, data);
                finish();
            }
        } else if (requestCode == 1005) {
            if (data != null) {
                handleRedPacketResult(data);
            }
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleImageResult(Bundle bundle, boolean pick) {
        // Collects the returned image paths. A preview result reuses the grid's existing ImageInfo
        // for a matching path, so data already set on it is kept.
        if (bundle != null) {
            final ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
            CameraSdkParameterInfo sdkParameterInfo = (CameraSdkParameterInfo) bundle.getSerializable("extra_camerasdk_parameter");
            ArrayList<String> selectImages = sdkParameterInfo.getImage_list();
            if (selectImages != null) {
                for (int i = 0; i < selectImages.size(); i++) {
                    extendButton.setImageResource(R.drawable.reply_to_keyboard);
                    UiHelper.setButtonEnabledStyle(sendButton, true);
                    ImageInfo info = new ImageInfo();
                    if (!pick) {
                        for (int j = 0; j < imageGridAdapter.getCount(); j++) {
                            if (!imageGridAdapter.getItemAt(j).isAddButton && selectImages.get(i).equals(imageGridAdapter.getItemAt(j).getSource_image())) {
                                info = imageGridAdapter.getItemAt(j);
                                break;
                            }
                        }
                    }

                    info.setSource_image(selectImages.get(i));
                    imageInfos.add(info);
                }
                // A picked image is compressed on a new thread behind a loading dialog. Images
                // that compress without a negative result are kept, and the first of them is
                // placed in the grid on the UI thread.
                if (pick) {
                    loadingDialog = LoadingDialog.show(CommunityTopicDetailActivity.this, "", "正在处理...", true, 30000, new LoadingDialog.LoadingDialogListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<ImageInfo> imageInfos2 = new ArrayList<ImageInfo>();
                            try {
                                int size = imageInfos.size();
                                long start = System.currentTimeMillis();
                                for (int i = 0; i < size; i++) {
                                    if (ImageCompressor.compress(getApplicationContext(), imageInfos.get(i)) >= 0) {
                                        imageInfos2.add(imageInfos.get(i));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CommunityTopicDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dismissLoading();
                                        // When no image survives compression, get(0) throws inside
                                        // this try, and the grid keeps its previous content.
                                        imageGridAdapter.setImageInfo(imageInfos2.get(0));
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
            // The picked path ends here, since the grid is updated by the background thread. The
            // code below handles only preview results.
            if (pick) {
                return;
            }
            boolean replayEditTextIsEmpty = true;
            if (imageInfos != null && imageInfos.size() > 0) {
                extendButton.setImageResource(R.drawable.reply_to_keyboard);
            } else {
                extendButton.setImageResource(R.drawable.reply_to_keyboard);
                if (replyEditText != null && AppUtils.isBlankString(replyEditText.getText().toString())) {
                    replayEditTextIsEmpty = false;
                }
            }
            UiHelper.setButtonEnabledStyle(sendButton, replayEditTextIsEmpty);
            // The preview's first image replaces the grid slot. A preview that returns no images
            // resets the slot to the add button.
            if (imageInfos.size() > 0) {
                imageGridAdapter.setImageInfo(imageInfos.get(0));
            } else {
                imageGridAdapter.resetToAddButton();
            }
        }

    }

    private boolean uploadNextImage(int index) {
        // Starts the upload for the first image from index onward that has a non-blank path, and
        // records its index. Example: [blank, a.jpg] with index 0 uploads a.jpg and sets
        // pendingImageIndex to 1. It returns false when none is found.
        if (pendingImages != null) {
            String image;
            for (int i = index; i < pendingImages.size(); i++) {
                image = pendingImages.get(i).getSource_image();
                if (!AppUtils.isBlankOrNullString(image)) {
                    pendingImageIndex = i;
                    imageUploadRequestId = topicService.uploadImage(this.hashCode(), getTicket(false, false), image, AppUtils.getImageMimeType(image));
                    return true;
                }
            }
        }
        return false;
    }

    private void sendComment() {
        // The target is copied into a minimal User for the local reply and then cleared, so the
        // next comment goes to the topic unless a new target is chosen.
        User replyUser = null;
        String touid = "0";
        if (replyTarget != null) {
            replyUser = new User(replyTarget.getUid(), replyTarget.getName(), replyTarget.getImg());
            touid = replyTarget.getUid();
            replyTarget = null;
        }
        ArrayList<Picture> images = new ArrayList<Picture>();
        StringBuilder builder = new StringBuilder("");
        // Encodes the images as "path,width,height" entries joined by "|". Example: two images
        // give "p1,640,480|p2,800,600". Each image also becomes a local Picture with the domain
        // prefixed to its path.
        if (pendingImages != null && !pendingImages.isEmpty()) {
            for (ImageInfo image : pendingImages) {
                builder.append(image.getImg_path());
                builder.append(",");
                builder.append(image.getWidth());
                builder.append(",");
                builder.append(image.getHeight());
                builder.append("|");

                Picture picture = new Picture();
                picture.setPicture(image.getDomain() + image.getImg_path());
                picture.setWidth(image.getWidth());
                picture.setHeight(image.getHeight());
                images.add(picture);
            }
            int lastCharPos = builder.lastIndexOf("|");
            if (lastCharPos > 0) {
                // 删除最后一个字符
                builder.deleteCharAt(lastCharPos);
            }
        }

        // Builds the local reply with an empty id, which callback fills in on success. The request
        // carries replyParentId and the target uid, or "0" when there is no target.
        pendingReply = new Reply2Level("", commentContent, BusOnlineApp.user, images);
        pendingReply.setTo_user(replyUser);
        commentRequestId = topicService.addComment(this.hashCode(), AppUtils.getTicket(), topic.getId(), replyParentId, topic.getSection().getId(), touid, TopicUtil.getTopicCitycode(topic), commentContent, builder.toString(), null);
    }

    private void handleRedPacketResult(Intent data) {
        // Posts the content and red-packet id returned by the publish screen as a comment, with no
        // images. It is addressed to the current reply target, if any, and the loading dialog
        // stays up until callback answers.
        if (AppUtils.checkLogin()) {
            String content = data.getStringExtra("reply_content");
            RedPacketInfo redPacketInfo = (RedPacketInfo) data.getSerializableExtra("reply_redpacket_info");
            if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.network_error);
            } else {
                if (topicService == null || topic == null || topic.getSection() == null) {
                    return;
                }

                loadingDialog = LoadingDialog.show(CommunityTopicDetailActivity.this, "", "发送中...", true, 30000, new LoadingDialog.LoadingDialogListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                User replyUser = null;
                String replyId = "0";
                if (replyTarget != null) {
                    replyUser = new User(replyTarget.getUid(), replyTarget.getName(), replyTarget.getImg());
                    replyId = replyTarget.getUid();
                    replyTarget = null;
                }

                commentRequestId = topicService.addComment(hashCode(), AppUtils.getTicket(), topic.getId(), replyParentId, topic.getSection().getId(), replyId, TopicUtil.getTopicCitycode(topic), content, null, redPacketInfo.getRedpacket_id());
                // 本地构造红包回复
                Mark redPacketMark = new Mark();
                // The local copy is marked as a red-packet reply, so the adapter can show it
                // before the next reload.
                redPacketMark.setRedpacket(1);

                pendingReply = new Reply2Level("", content, BusOnlineApp.user, redPacketMark, redPacketInfo);
                pendingReply.setTo_user(replyUser);
            }
        } else {
            AppUtils.startLogin(this);
        }
    }

    @Override
    public void finish() {
        // Hides the IME before closing. A screen opened from the welcome flow starts MainActivity
        // first, so there is a screen to return to.
        hideSoftInput();

        if (getIntent() != null && getIntent().getBooleanExtra("activityFromWelCome", false)) {
            Intent goIntent = new Intent(this, MainActivity.class);
            startActivity(goIntent);
        }
        super.finish();
    }

    private void hideSoftInput() {
        // Uses whichever view currently has focus. Nothing happens when there is none.
        try {
            if (this.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTopicLabel() {
        // Records the floor of the first visible normal reply. Positions shift by 2 like the item
        // clicks, and a position still inside the hot section records floor 0.
        if (topic != null && replyListView.getRefreshableView() != null) {
            int topicFloor = 0;
            int pos = replyListView.getRefreshableView().getFirstVisiblePosition() - 2;
            if (replyAdapter != null) {
                if (pos >= replyAdapter.getHotCount()) {
                    Reply reply = replyAdapter.getReply(pos);
                    if (reply != null) {
                        topicFloor = reply.getFloor();
                    }
                }
                final TopicLabelManager labelManager = TopicLabelManager.getInstance(CommunityTopicDetailActivity.this);
                String uuid = "";
                if (AppUtils.isLoggedIn()) {
                    uuid = BusOnlineApp.getUser().getUid();
                }
                final String savedTopicId = topic.getId();
                final int savedFloor = topicFloor;
                final String savedUuid = uuid;
                // The static values are updated at once, before the background write, so reopening
                // this topic in the same process uses this floor right away.
                lastTopicId = savedTopicId;
                lastFloor = savedFloor;
                RequestService.getInstance(this).execute(new Runnable() {
                    @Override
                    public void run() {
                        labelManager.updateTopicLabel(savedUuid, savedTopicId, savedFloor);
                    }
                });
            }

        }
    }
}
