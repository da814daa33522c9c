/*
 * Composes and submits a community post: a normal topic with text and pictures, a red-packet
 * topic, or a red-packet reply. In mode 2 it only hands the typed text back to the caller.
 * onCreate reads the launch intent, binds views, shows the cached section list and, when no
 * section was passed in, requests a fresh list whose callback refreshes the tags and the cache.
 * Sending runs through sendTopic and publishTopic, which queue an AddTopic in TopicUploadList,
 * start TopicService and finish with a result. Red-packet types first open CreateRedPacketActivity
 * and only send once the paid-packet broadcast delivers a RedPacketInfo.
 */
package com.quavivio.app.bus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.EmojiPagerAdapter;
import com.quavivio.app.bus.adapter.PhotoGridAdapter;
import com.quavivio.app.bus.adapter.SectionTagAdapter;
import com.quavivio.app.bus.bean.AddTopic;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.Mark;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Sections;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.TopicState;
import com.quavivio.app.bus.bean.TopicUploadList;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.service.TopicService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ImageCompressTask;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.EmojiPanelHelper;
import com.quavivio.app.bus.widget.MyVerticalScrollView;
import com.quavivio.app.redpacket.activity.CreateRedPacketActivity;
import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 发新贴子的页面
 */
 public class CommunityAddTopicActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
    private static final int MODE_REDPACKET = 1;
    private static final int MODE_REDPACKET_REPLY = 2;
    private static final String TAG = CommunityAddTopicActivity.class.getSimpleName();
    private static final String CIRCLE_NAME = "广场";
    public static final int TOPIC_TYPE_NORMAL = 0;
    public static final int TOPIC_TYPE_REDPACKET = 1;
    public static final int TOPIC_TYPE_REDPACKET_REPLY = 2;
    public static final int RESULT_TOPIC_EDITED = 1005;
    /**
     * Result code set by replyWithRedpacket, with the trimmed text under EXTRA_REPLY_CONTENT and
     * the packet under EXTRA_REPLY_REDPACKET_INFO.
     */
    public static final int RESULT_REDPACKET_REPLY = 1006;

    //是否跟帖
    public static final String EXTRA_REPLY_CONTENT = "reply_content";
    public static final String EXTRA_REPLY_REDPACKET_INFO = "reply_redpacket_info";

    //page mode
    public static final String EXTRA_FROM_WHERE = "from_where";

    public static final int REQUEST_CREATE_REDPACKET = 1003;
    /**
     * Set both by the mode-2 early return (with EXTRA_DATA_TEXT) and by finishWithTopic when the
     * section has a non-blank id and name.
     */
    public static final int RESULT_TOPIC_SENT = 1004;
    /**
     * Prefill extras, read only when fromWhere is not 2; the picture paths are compressed into the
     * grid by initContent.
     */
    public static final String EXTRA_ADDTOPIC_TEXT = "intent_addtopic_text";
    public static final String EXTRA_ADDTOPIC_PIC_URL = "intent_addtopic_pic_url";
    public static final String EXTRA_DATA_TEXT = "data_text";

    // name和circlecode用来发布新贴子时使用
    private Section section;
    /**
     * Prefill text; when non-null initContent formats it into the editor and puts the cursor after
     * it.
     */
    private String initialText;
    private ArrayList<String> initialPicUrls;

    private View actionbarLayout;
    private EditText editText;
    private GridView picGridView;
    private View sectionLayout;
    private MyVerticalScrollView tagScrollView;
    private SectionTagAdapter sectionListAdapter;
    /**
     * Latest section list, first from the per-city cache file, then replaced by a successful
     * network response.
     */
    private Sections sections;
    private TextView sectionHintText;
    private TextView titleText;
    private TextView changeTopicTypeText;
    private PhotoGridAdapter picGridAdapter;
    private TextView actionbarLeftText;
    private TextView actionbarRightText;
    private View emojiLayout;
    private View emojiPagerLayout;
    private TextView sectionNameText;
    private View sectionNameLayout;
    private ImageView toEmojiButton;
    private ViewPager emojiPager;
    private CirclePageIndicator emojiPagerIndicator;
    private EmojiPagerAdapter emojiPagerAdapter;
    public InputMethodManager inputMethodManager;
    private View rootView;
    /**
     * Last measured soft-keyboard height in pixels, status bar excluded; the root layout listener
     * returns early while this is unchanged, so each new height is handled once.
     */
    private int keyboardHeight = 0;
    /**
     * 1 means keyboard mode and 2 means emoji-panel mode with the keyboard hidden; the emoji
     * button flips between them.
     */
    private int emojiState = 1;
    /**
     * Read from EXTRA_FROM_WHERE: 2 turns the page into a plain text prompt whose text is returned
     * to the caller, and 1 stops finishWithTopic from opening the section page.
     */
    private int fromWhere = 0;
    private RequestService topicManager;
    /**
     * Message id returned by getSectionList; callback drops responses whose messageid differs, so
     * replies to earlier requests are ignored.
     */
    private int pendingRequestId;
    /**
     * Filled only by redpacketReceiver; while null, publishTopic passes a null packet id to
     * AddTopic.
     */
    private RedPacketInfo redpacketInfo;
    private int topicType = TOPIC_TYPE_NORMAL;
    private String hintText= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback and the receiver are registered before the ticket check, so onDestroy's
        // unregister calls have a matching registration even when the activity finishes at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_addtopic);
        topicManager = RequestService.getInstance(this);
        topicManager.registerCallback(this);
        registerRedpacketReceiver();
        // A null ticket finishes the activity before any view is bound. The later steps run in
        // this order because initContent reads the fields set by readIntent and the views found by
        // findViews.
        if (getTicket(true, true) == null) {
            finish();
        } else {
            readIntent();
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            findViews();
            bindListeners();
            initData();
            initContent();
            loadSectionsIfNeeded();
        }
    }

    @Override
    protected void onDestroy() {
        if (topicManager != null) {
            topicManager.unregisterCallback(this);
        }
        unregisterRedpacketReceiver();
        super.onDestroy();
    }

    /**
     * In mode 2 only the hint is loaded, so section and the prefill fields stay null. The topic
     * type is read in every mode and defaults to the normal type.
     */
    private void readIntent() {
        Intent data = getIntent();
        if (data != null) {
            fromWhere = data.getIntExtra(EXTRA_FROM_WHERE, 0);
            if (fromWhere == 2) {
                hintText = getString(R.string.write_at_all_hint);
            } else {
                section = (Section) data.getSerializableExtra("sectionData");
                initialText = data.getStringExtra(EXTRA_ADDTOPIC_TEXT);
                initialPicUrls = data.getStringArrayListExtra(EXTRA_ADDTOPIC_PIC_URL);
            }
            topicType = data.getIntExtra("new_topic_type", TOPIC_TYPE_NORMAL);
        }
    }


    private void findViews() {
        actionbarLayout = findViewById(R.id.actionbar);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        editText = (EditText) findViewById(R.id.addtopic_edittext);
        rootView = findViewById(R.id.rootView);
        actionbarLeftText = (TextView) findViewById(R.id.actionbar_left);
        actionbarRightText = (TextView) findViewById(R.id.actionbar_right);
        changeTopicTypeText = (TextView) findViewById(R.id.change_topic_type);
        sectionHintText = (TextView) findViewById(R.id.addtopic_section_hint);
        picGridView = (GridView) findViewById(R.id.addtopic_pic_gridview);
        sectionLayout = findViewById(R.id.addtopic_section_layout);
        tagScrollView = (MyVerticalScrollView) findViewById(R.id.addtopic_tag_scrollview);
        toEmojiButton = (ImageView) findViewById(R.id.addtopic_toemoji);
        emojiPager = (ViewPager) findViewById(R.id.addtopic_emoji_pager);
        emojiPagerIndicator = (CirclePageIndicator) findViewById(R.id.addtopic_emoji_pager_indicator);
        emojiLayout = findViewById(R.id.addtopic_emoji_layout);
        emojiPagerLayout = findViewById(R.id.addtopic_emoji_pager_layout);
        sectionNameLayout = findViewById(R.id.addtopic_section_name_layout);
        sectionNameText = (TextView) findViewById(R.id.addtopic_section_name_tv);
    }

    /**
     * 切换到红包贴或者普通帖子
     */
    private void applyTopicTypeStyle() {
        switch (topicType) {
            case TOPIC_TYPE_NORMAL:
                actionbarLayout.setBackgroundColor(getResources().getColor(R.color.actionbar_white));
                actionbarLeftText.setTextColor(getResources().getColor(R.color.title_bar_blue));
                titleText.setText(R.string.add_topic);
                titleText.setTextColor(getResources().getColor(R.color.color_text_h));
                editText.setHint(R.string.new_topic_hint);
                picGridView.setVisibility(View.VISIBLE);
                changeTopicTypeText.setVisibility(View.VISIBLE);
                changeTopicTypeText.setText(R.string.change_to_redpacket_topic);
                break;
            case TOPIC_TYPE_REDPACKET:
                actionbarLayout.setBackgroundColor(getResources().getColor(R.color.redpacket_red));
                actionbarLeftText.setTextColor(getResources().getColor(R.color.white));
                titleText.setText(R.string.add_topic_redpacket);
                titleText.setTextColor(getResources().getColor(R.color.white));
                editText.setHint(R.string.redpacket_topic_hint);
                picGridView.setVisibility(View.GONE);
                changeTopicTypeText.setVisibility(View.VISIBLE);
                changeTopicTypeText.setText(R.string.change_to_normal_topic);
                break;
            case TOPIC_TYPE_REDPACKET_REPLY:
                actionbarLayout.setBackgroundColor(getResources().getColor(R.color.redpacket_red));
                actionbarLeftText.setTextColor(getResources().getColor(R.color.white));
                titleText.setText(R.string.redpacket_topic_reply);
                titleText.setTextColor(getResources().getColor(R.color.white));
                editText.setHint(R.string.redpacket_topic_hint);
                picGridView.setVisibility(View.GONE);
                changeTopicTypeText.setVisibility(View.GONE);
                break;
        }
        updateSendButton(false);
    }

    /**
     * Later steps override earlier ones: the reply type hides the tag chooser even without a fixed
     * section, and mode 2, applied last, replaces the hint and title set by applyTopicTypeStyle.
     */
    private void initContent() {
        applyTopicTypeStyle();

        // A section passed in by the caller fixes the target, so the tag chooser is hidden and its
        // name is shown instead.
        if (section != null) {//普通贴子
            sectionLayout.setVisibility(View.GONE);
            sectionNameLayout.setVisibility(View.VISIBLE);
            sectionNameText.setText(section.getName());
        } else {//广场贴子
            sectionLayout.setVisibility(View.VISIBLE);
            sectionNameLayout.setVisibility(View.GONE);
        }
        if (topicType == TOPIC_TYPE_REDPACKET_REPLY) {
            sectionLayout.setVisibility(View.GONE);
        }
        if (initialText != null) {
            editText.setText(TextFormatter.formatText(this, editText, initialText));
            editText.setSelection(initialText.length());
        }
        // Prefilled pictures go through the same compression path as camera results; an empty list
        // adds nothing.
        if (initialPicUrls != null) {
            int size = initialPicUrls.size();
            if (size > 0) {
                ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
                for (int i = 0; i < size; i++) {
                    ImageInfo info = new ImageInfo();
                    info.setAddButton(false);
                    info.setSource_image(initialPicUrls.get(i));
                    imageInfoList.add(info);
                }
                loadImageInfos(imageInfoList);
            }
        }
        if(fromWhere == 2){
            picGridView.setVisibility(View.GONE);
            sectionLayout.setVisibility(View.GONE);
            editText.setLines(8);
            editText.setHint(hintText);
            titleText.setText(R.string.group_at_all);
        }
    }

    /**
     * For red-packet types the enable argument is ignored: the button always reads as the next
     * step, is enabled and is white, because the packet must be created before anything is sent.
     */
    private void updateSendButton(boolean enable) {
        //红包帖子变化：把发文字改发红包
        if (isRedpacketType()) {
            actionbarRightText.setText(getString(R.string.topic_redpacket_next_step));
            actionbarRightText.setEnabled(true);
            actionbarRightText.setTextColor(Color.WHITE);
        } else {
            actionbarRightText.setText(getString(R.string.send));
            actionbarRightText.setEnabled(enable);
            actionbarRightText.setTextColor(enable ? getResources().getColor(R.color.topic_send_enable) : getResources().getColor(R.color.topic_send_unenable));
        }
    }

    /**
     * 更新tags
     */
    private void updateSections(Sections mSections) {
        if (sectionListAdapter == null) {
            sectionListAdapter = new SectionTagAdapter(this, mSections);
        } else {
            sectionListAdapter.setSections(mSections);
        }
        if (mSections != null && mSections.getSections() != null && mSections.getSections().size() > 0) {
            sectionHintText.setVisibility(View.VISIBLE);
        } else {
            sectionHintText.setVisibility(View.GONE);
        }
        refreshSectionAdapter();
    }

    /**
     * Style 2 is used for the red-packet types and style 1 otherwise, so it must be reapplied
     * whenever topicType changes.
     */
    private void refreshSectionAdapter() {
        if(isRedpacketType()){
            sectionListAdapter.setStyle(2);
        }else{
            sectionListAdapter.setStyle(1);
        }
    }

    private void initData() {

        // 先从缓存读取数据
        try {
            // The cache file name is the current city code followed by "section_list.dat"; for a
            // city code "020" it is "020section_list.dat". A read failure leaves sections null,
            // and the adapter is still built below.
            sections = (Sections) AppUtils.readObjectFromFile(this, CityManager.getInstance().getUserSelectedCityCode() + "section_list.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateSections(sections);
        tagScrollView.fillItems(sectionListAdapter, sectionListAdapter.getCount());

        picGridAdapter = new PhotoGridAdapter(this, null);
        picGridView.setAdapter(picGridAdapter);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("TextWatcher  + onTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("TextWatcher  + beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("TextWatcher  + afterTextChanged");
                // Any non-space character enables sending.
                if (editText.getText().toString().trim().length() > 0) {
                    updateSendButton(true);
                } else {
                    picGridAdapter.getCount();
                }
            }
        });
        EmojiPanelHelper.setupEmojiPager(this, editText, emojiPager, emojiPagerAdapter, emojiPagerIndicator);
        // Sending stays enabled while at least one picture is in the grid; at zero pictures it
        // depends on whether the trimmed text is empty.
        picGridAdapter.setCountChangeListener(new PhotoGridAdapter.OnCountChangeListener() {
            @Override
            public void onCountChanged(int count) {
                if (count > 0) {
                    updateSendButton(true);
                } else {
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        updateSendButton(false);
                    } else {
                        updateSendButton(true);
                    }
                }
            }
        });
    }

    private void bindListeners() {
        actionbarLeftText.setOnClickListener(this);
        actionbarRightText.setOnClickListener(this);
        toEmojiButton.setOnClickListener(this);
        changeTopicTypeText.setOnClickListener(this);

        tagScrollView.setOnItemClickListener(new MyVerticalScrollView.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Toggles the tapped tag in the adapter, then rebuilds the tag views so the new
                // selection is drawn.
                sectionListAdapter.toggleSelection(position);
                tagScrollView.fillItems(sectionListAdapter, 20);

            }
        });
        // On API 16 and later getColumnWidth is public. The listener removes itself after the
        // first layout, so the item size is set only once.
        if (Build.VERSION.SDK_INT >= 16) {
            picGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    picGridAdapter.setItemSize(picGridView.getColumnWidth());
                    picGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // Older APIs read the private mColumnWidth field by reflection; any failure leaves the
            // width at 0, which the check below replaces.
            picGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int mColumnWidth = 0;
                    try {
                        Field field = GridView.class.getDeclaredField("mColumnWidth");
                        field.setAccessible(true);
                        mColumnWidth = (Integer) field.get(picGridView);
                        field.setAccessible(false);
                    } catch (Exception e) {
                    }
                    // Fallback width is a quarter of the grid width minus half the left padding; a
                    // 1080-pixel grid with 20 pixels of padding gives 270 - 10 = 260.
                    if (mColumnWidth <= 100) {
                        mColumnWidth = picGridView.getWidth() / 4 - picGridView.getPaddingLeft() / 2;
                    }
                    picGridAdapter.setItemSize(mColumnWidth);
                    picGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        // Tracks the soft keyboard by comparing the root height with the visible window frame,
        // then sizes or hides the emoji area to match.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();
                // Example: root height 1920 and visible frame top 72, bottom 1100 give 1920 - 1028
                // = 892, then minus a 72-pixel status bar gives 820. With the keyboard hidden the
                // frame spans 72..1920 and the result is 0.
                int softInputHeight = screenHeight - (r.bottom - r.top);
                int statusbarHeight = 0;
                int resourceid = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceid > 0) {
                    statusbarHeight = getResources().getDimensionPixelSize(resourceid);
                }
                softInputHeight = softInputHeight - statusbarHeight;
                if (keyboardHeight != softInputHeight) {
                    keyboardHeight = softInputHeight;
                } else {
                    return;
                }
                // Keyboard gone while in keyboard mode means neither input is shown, so the emoji
                // area collapses. In emoji mode a zero height keeps the panel open.
                if (softInputHeight == 0 && emojiState == 1) {
                    //表情和键盘都隐藏了
                    emojiLayout.setVisibility(View.GONE);
                    toEmojiButton.setImageResource(R.drawable.sendmsg_toemoji);
                } else if (softInputHeight > 0) {
                    // The panel is resized to the keyboard height so that swapping between
                    // keyboard and emoji panel keeps the layout in place. A keyboard of exactly
                    // the panel height resets the state to keyboard mode.
                    if (softInputHeight != emojiPagerLayout.getHeight()) {
                        setEmojiPanelHeight(keyboardHeight);
                    } else {
                        toEmojiButton.setImageResource(R.drawable.sendmsg_toemoji);
                        emojiState = 1;
                    }
                    emojiLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setEmojiPanelHeight(int height) {
        // Assumes the emoji pager layout sits in a LinearLayout; another parent type would make
        // this cast throw.
        LinearLayout.LayoutParams emojiPagerLayoutParam = (LinearLayout.LayoutParams) emojiPagerLayout.getLayoutParams();
        emojiPagerLayoutParam.height = height;
        emojiPagerLayout.setLayoutParams(emojiPagerLayoutParam);
    }

    /**
     * The list is fetched only when the user must pick a section. Errors are printed and otherwise
     * ignored, leaving the cached list on screen.
     */
    public void loadSectionsIfNeeded() {
        try {
            if (section == null) {
                requestSectionList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击切换发布红包贴或者普通帖
     */
    private void toggleTopicType(){
        // Only the normal and red-packet types switch into each other; the reply type logs and
        // stays as it is.
        if (topicType == TOPIC_TYPE_NORMAL) {
            topicType = TOPIC_TYPE_REDPACKET;
            applyTopicTypeStyle();
            refreshSectionList();
        } else if (topicType == TOPIC_TYPE_REDPACKET) {
            topicType = TOPIC_TYPE_NORMAL;
            applyTopicTypeStyle();
            refreshSectionList();
        } else{
            Log.i(TAG,"invalid switch type");
            return;
        }
    }

    /**
     * Does nothing before the adapter exists; otherwise it reapplies the tag style for the new
     * type and rebuilds all tag views.
     */
    private void refreshSectionList() {
        if (sectionListAdapter != null) {
            refreshSectionAdapter();
            tagScrollView.fillItems(sectionListAdapter, sectionListAdapter.getCount());
        }
    }

    @Override
    public void callback(Response response) {
        try {
            // An errcode of -551 shows a network-error toast, whatever the request was.
            if (response.errcode == -551) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                // Only responses with request type 1051 that carry the id of the latest section
                // request are handled. Successful data replaces the list, redraws the tags and is
                // written to the same cache file that initData reads.
                if (response.requestType == 1051 && pendingRequestId == response.messageid) {
                    if (response.success && response.data != null) {
                        sections = (Sections) response.data;
                        if (sections != null) {
                            updateSections(sections);
                            tagScrollView.fillItems(sectionListAdapter, sectionListAdapter.getCount());
                            AppUtils.saveCacheFile(this, CityManager.getInstance().getUserSelectedCityCode() + "section_list.dat", sections);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The button is disabled first so a second tap cannot queue the topic twice; any exception
     * re-enables it, shows a failure toast and reports the exception through CrashReport.
     */
    private void sendTopic() {
        try {
            updateSendButton(false);
            publishTopic();
        } catch (Exception e) {
            updateSendButton(true);
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.send_topic_fail), Toast.LENGTH_SHORT).show();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 进入发红包的界面，获得红包ID
     */
    private void startRedpacketCreate() {
        Intent intent = new Intent(this, CreateRedPacketActivity.class);
        //如果是主动发包
        if(topicType == TOPIC_TYPE_REDPACKET){
            // Display type 2 is passed for a red-packet topic and 4 for a red-packet reply. The
            // section id is added only when one is fixed or selected.
            intent.putExtra("extra_type_display", 2);
        }else if(topicType == TOPIC_TYPE_REDPACKET_REPLY){
            intent.putExtra("extra_type_display", 4);
        }
        String sectionId = getSelectedSectionId();
        if(sectionId != null){
            intent.putExtra("extra_specified_id", sectionId);
        }
        // Started without a request code, so the created packet comes back through
        // redpacketReceiver rather than onActivityResult.
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                // For red-packet types the right button opens packet creation instead of sending.
                if(isRedpacketType()) {
                    startRedpacketCreate();
                    break;
                }
                sendTopic();
                break;
            case R.id.change_topic_type:
                toggleTopicType();
                break;
            case R.id.addtopic_toemoji:
                // Each tap flips between keyboard and emoji mode and swaps the icon. The emoji
                // area is made visible in both cases; the layout listener then decides its final
                // size.
                if (emojiState == 2) {
                    emojiState = 1;
                    toEmojiButton.setImageResource(R.drawable.sendmsg_toemoji);
                    showKeyboard();
                } else {
                    emojiState = 2;
                    toEmojiButton.setImageResource(R.drawable.sendmsg_tokeyboard);
                    hideKeyboard();
                }
                emojiLayout.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void requestSectionList() {
        String sessionId = getTicket(false, false);
        // Passes hashCode, the session ticket or "" when there is none, the current city code and
        // fixed zero arguments; the returned id is kept to match the reply in callback.
        pendingRequestId = topicManager.getSectionList(hashCode(), getTicket(false, false) == null ? "" : sessionId, CityManager.getInstance().getUserSelectedCityCode(), 0.0, "0", 0L);
    }

    /**
     * The input manager is fetched lazily in case it was not set in onCreate, and any exception is
     * ignored.
     */
    private void showKeyboard() {
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
        }
    }

    private void hideKeyboard() {
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * A section passed in by the caller wins over the tag selection. Returns null when no section
     * is fixed and no tag is selected.
     */
    private String getSelectedSectionId() {
        Section sectionObject = null;
        if (section == null) {
            sectionObject = sectionListAdapter.getSelectedSection();
            if (sectionObject == null) {
                return null;
            }
        } else {
            sectionObject = section;
        }
        return sectionObject.getId();
    }

    /**
     * 是否红包帖子
     */
    private boolean isRedpacketType() {
        return (topicType == TOPIC_TYPE_REDPACKET || topicType == TOPIC_TYPE_REDPACKET_REPLY);
    }

    /**
     * Returns the trimmed text and the paid packet to the calling activity and finishes; nothing
     * is queued for upload in this path.
     */
    private void replyWithRedpacket() {
        String content = editText.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra(EXTRA_REPLY_CONTENT, content);
        data.putExtra(EXTRA_REPLY_REDPACKET_INFO, redpacketInfo);
        setResult(RESULT_REDPACKET_REPLY, data);
        finish();
    }

    private void publishTopic() {
        // Mode 2 returns the trimmed text as is, with no empty check and no upload.
        if (fromWhere == 2) {
            Intent data = new Intent();
            data.putExtra(EXTRA_DATA_TEXT, editText.getText().toString().trim());
            setResult(RESULT_TOPIC_SENT, data);
            finish();
        } else {
            Section mSection = null;
            if (section == null) {
                mSection = sectionListAdapter.getSelectedSection();
            } else {
                mSection = section;
            }
            String content = editText.getText().toString().trim();
            ArrayList<ImageInfo> photoInfos = picGridAdapter.getSelectedImages();
            if (isRedpacketType()) {
                // Red-packet topics never carry pictures, even if some were chosen before
                // switching type.
                photoInfos.clear();
            }
            long currtime = System.currentTimeMillis();
            // The city code stored in preferences, with the current city as default, is compared
            // with the current city. On a mismatch the cached user city is restored and the
            // mismatch is reported, while the topic is still sent with the preference code.
            String codeFromSp = PrefUtils.getString("city_code", CityManager.getInstance().getUserSelectedCityCode());
            if (!CityManager.getInstance().getUserSelectedCityCode().equals(codeFromSp)) {
                String errorInfo = "sp:" + codeFromSp + " " + "CITY:" + CityManager.getInstance().getUserSelectedCityCode() + " ";
                City cacheCity = CityManager.getInstance().loadCachedUserCity();
                if (cacheCity != null) {
                    CityManager.getInstance().setUserSelectedCity(cacheCity);
                    errorInfo += "(cache is " + cacheCity.code + ")";
                } else {
                    errorInfo += "(cache = null)";
                }
                CrashReport.postCatchedException(new Exception(CityManager.getInstance().getUserSelectedCityCode() + " addtopic CITY error" + errorInfo));
            }
            // A red-packet topic may be sent with empty text and no pictures; other topics need
            // text or at least one picture.
            if (content.trim().length() > 0 || photoInfos.size() > 0 || isRedpacketType()) {
                // 缺sectionid,sectionName等信息
                if (mSection == null) {
                    mSection = new Section();
                    mSection.setId("0");
                    mSection.setName("");
                    mSection.setCitycode(codeFromSp);
                }
                String redpacketId = redpacketInfo==null?null:redpacketInfo.getRedpacket_id();//如果非红包贴子，则传空
                // The client id is the current time in milliseconds as a string, and the timestamp
                // argument is the same clock in seconds.
                AddTopic addTopic = new AddTopic(currtime + "", "0", mSection.getId(), "0", redpacketId, codeFromSp, content, photoInfos, System.currentTimeMillis() / 1000, BusOnlineApp.user,
                        mSection, TopicState.SENDING);
                // Offline topics are still queued, but as FAILED with one upload attempt counted,
                // and the service is started only for topics that are still SENDING.
                if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                    addTopic.setState(TopicState.FAILED);
                    addTopic.setUploadTimes(1);
                }
                // 加入待发送队列
                TopicUploadList.getInstance().addTopic(addTopic);
                if (addTopic.getState() == TopicState.SENDING) {
                    startService(new Intent(this, TopicService.class));
                }
                Topic topic = addTopic.getTopic();
                if(isRedpacketType()){
                    //红包帖子：设置topic的标记
                    Mark mark = new Mark();
                    mark.setRedpacket(1);
                    topic.setMark(mark);
                    topic.setRedpacket_detail(redpacketInfo);
                }
                finishWithTopic(mSection, topic);
            } else {
                Toast.makeText(this, "发布内容不能为空", Toast.LENGTH_SHORT).show();
                updateSendButton(true);
            }
        }
    }

    /**
     * A section with a blank id or name returns a plain intent with RESULT_OK. Otherwise the
     * intent targets CommunitySectionActivityNew, is returned with RESULT_TOPIC_SENT and, unless
     * fromWhere is 1, is also launched after this activity finishes.
     */
    private void finishWithTopic(Section mSection, Topic topic) {
        int toWhere = 0;// 0 sectionactivity 1:communityactivity
        Intent intent = null;
        if (AppUtils.isBlankString(mSection.getId()) || AppUtils.isBlankString(mSection.getName())) {
            intent = new Intent();
            toWhere = 1;
        } else {
            intent = new Intent(this, CommunitySectionActivityNew.class);
        }
        intent.putExtra("sectionData", mSection);
        intent.putExtra("topicData", topic);
        // 统计3.2.1添加发贴成功次数
        MobclickAgent.onEvent(this, "v3_2_1_add_top");
        if (toWhere == 0) {
            setResult(RESULT_TOPIC_SENT, intent);
            finish();
            if (fromWhere != 1) {
                AppUtils.startActivitySafe(this, intent);
            }
        } else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 appends compressed new pictures, while 300 replaces the grid with the
        // returned list; a null intent is ignored for both.
        if (requestCode == 200) {
            if (data != null) {
                handleCameraResult(data.getExtras(), true);
            }
        } else if (requestCode == 300) {
            if (data != null) {
                handleCameraResult(data.getExtras(), false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the path list from the camera SDK parameter, which must be present in the bundle.
     */
    private void handleCameraResult(Bundle bundle, boolean needCompress) {
        if (bundle != null) {
            ArrayList<ImageInfo> imageInfos = new ArrayList<>();
            CameraSdkParameterInfo parameter = (CameraSdkParameterInfo) bundle.getSerializable("extra_camerasdk_parameter");
            ArrayList<String> imagePathList = parameter.getImage_list();
            if (imagePathList != null) {
                for (int i = 0; i < imagePathList.size(); i++) {
                    ImageInfo imageinfo = new ImageInfo();
                    // When replacing, an existing grid entry with the same source path is reused,
                    // so its processed data survives. Example: grid a.jpg, b.jpg and result b.jpg,
                    // c.jpg keep b's entry, create a new one for c and drop a.
                    if (!needCompress) {
                        for (int j = 0; j < picGridAdapter.getCount(); j++) {
                            if (picGridAdapter.getImageInfo(j) != null && !picGridAdapter.getImageInfo(j).isAddButton
                                    && imagePathList.get(i).equals(picGridAdapter.getImageInfo(j).getSource_image())) {
                                imageinfo = picGridAdapter.getImageInfo(j);
                                break;
                            }
                        }
                    }
                    imageinfo.setSource_image(imagePathList.get(i));
                    imageInfos.add(imageinfo);
                }
                if (needCompress) {
                    loadImageInfos(imageInfos);
                }
            }
            // Replacement also runs when the path list is null, which then clears the grid to an
            // empty list.
            if (!needCompress) {
                picGridAdapter.setImages(imageInfos);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In emoji mode the first back press only closes the panel; otherwise the page closes.
        if (emojiLayout.getVisibility() == View.VISIBLE && emojiState != 1) {
            emojiLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void loadImageInfos(ArrayList<ImageInfo> imageInfos) {
        // Compression runs asynchronously, and its results are appended to the grid only if the
        // adapter still exists.
        ImageCompressTask photoCompressTask = new ImageCompressTask(this, new ImageCompressTask.OnCompressListener() {

            @Override
            public void onCompressed(ArrayList<ImageInfo> resultList) {
                if (picGridAdapter != null)
                    picGridAdapter.appendImages(resultList);
            }
        });
        photoCompressTask.execute(imageInfos);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A finger-down outside the focused view hides the keyboard; the event is still delivered
        // to the window afterwards, and onTouchEvent gets it only when no view consumed it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (UiHelper.isTouchOutside(getCurrentFocus(), event)) {
                hideKeyboard();
            }
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Handles the paid-packet broadcast. It stores the RedPacketInfo, then sends the topic for the
     * red-packet type or returns the reply for the reply type; the normal type only stores it.
     */
    private BroadcastReceiver redpacketReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction() != null && intent.getAction().equals("com.quavivio.app.redpacket.REDPACKET_PAYED_ACTION")) {
                if (intent.hasExtra("redpacket_data")) {
                    Serializable redPacketObj = intent.getSerializableExtra("redpacket_data");
                    if (null != redPacketObj && redPacketObj instanceof RedPacketInfo) {
                        redpacketInfo = (RedPacketInfo) redPacketObj;
                        if (topicType == TOPIC_TYPE_REDPACKET) {
                            sendTopic();
                        } else if (topicType == TOPIC_TYPE_REDPACKET_REPLY) {
                            replyWithRedpacket();
                        }
                    }
                }
            }
        }
    };

    private void registerRedpacketReceiver() {
        if (redpacketReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quavivio.app.redpacket.REDPACKET_PAYED_ACTION");
            // Only this app's payment handler may report a paid packet.
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; older
                // versions use the plain two-argument registration.
                registerReceiver(redpacketReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(redpacketReceiver, intentFilter);
            }
        }
    }

    /**
     * Paired with the registration in onCreate, which runs before the ticket check, so this call
     * always has a matching registration.
     */
    private void unregisterRedpacketReceiver() {
        if (redpacketReceiver != null) {
            unregisterReceiver(redpacketReceiver);
        }
    }
}
