/*
 * Shows one residential section's page: a sticky header with section details above a paged topic
 * list that merges topics still queued for upload. Opening the page, or pulling down on the
 * StickyNavLayout, sends a section-detail request and a topic-page request through the shared
 * RequestService, and both answers arrive in callback. Topic pages move a pointer and readpos-id
 * cursor that handleTopics stores and requestNextPage reuses for the pull-up load. Broadcasts
 * about sending, deleting and marking update topics and displayItems in place. Topics published
 * from this page, or passed in by a new intent, are inserted after the pinned topics.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.TopicListAdapter;
import com.quavivio.app.bus.bean.AddTopic;
import com.quavivio.app.bus.bean.Mark;
import com.quavivio.app.bus.bean.Readpos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.TopicState;
import com.quavivio.app.bus.bean.Topics;
import com.quavivio.app.bus.bean.TopicUploadList;
import com.quavivio.app.bus.broadcast.BroadcastUtils;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.TopicUtil;
import com.quavivio.app.bus.util.TopicListHelper;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.util.TopicListUpdater;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.SectionInfoView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.view.StickyNavLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 小区话题页
 * <p>
 * - 使用 StickyNavLayout 实现顶部小区信息（SectionInfoView）与标题栏的吸顶效果；
 * - 下面是可上拉加载更多的话题列表。
 */
public class CommunitySectionActivityNew extends ExFragmentActivity implements View.OnClickListener, RequestService.ResponseCallback, StickyNavLayout.OnRefreshListener {
    /**
     * Stored in loadMode; handleTopics clears the list only under MODE_REFRESH and shows the "no
     * more" footer only under MODE_LOAD_MORE.
     */
    public final static int MODE_REFRESH = 0;
    public final static int MODE_LOAD_MORE = 1;

    /** 当从欢迎页进入时，finish 后应启动 MainActivity 退到主页 */
    public static final String EXTRA_FROM_WELCOME = "from_welcome";

    /** 不带分页参数的请求ID（用于刷新状态结束判定） */
    private int firstPageRequestId;
    /** 话题分页请求ID（用于刷新状态结束判定） */
    private int nextPageRequestId;
    /** "没有更多了"footer View */
    private View footerView;

    /**
     * Registered for callbacks in onCreate and unregistered in onDestroy; requestNextPage ends the
     * pull-up spinner without sending anything while this is null.
     */
    public RequestService serviceAdapter;
    /** 吸顶布局根容器 */
    private StickyNavLayout stickyNavLayout;
    /** 当前小区 */
    private Section section;
    /** 通过话题进入时的话题对象（可能为null） */
    private Topic topic;
    /**
     * Stays null when the intent carries no section, because the fallback empty Section created in
     * onCreate is not read for an id.
     */
    private String sectionId;

    private PullToRefreshListView topicListView;
    private TopicListAdapter topicAdapter;
    private EmptyListFooter hintView;
    /** 顶部固定的小区信息视图 */
    private SectionInfoView sectionInfoView;

    /** 列表中展示的项 */
    private ArrayList<Object> displayItems = new ArrayList<Object>();
    /** 话题数据源 */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    /** 加载完成后需要滚动到的位置 */
    private int scrollToPosition = -1;
    /** 首次onResume跳过 */
    private boolean skipFirstResume = false;

    /** 加载模式：刷新 / 下一页 */
    public int loadMode = MODE_REFRESH;
    /** 刷新点（默认0） */
    public double pointer = 0.0f;
    /** 下一页的readposId（默认0） */
    public String nextReadposId = "0";
    /** 每页条数 */
    public int pageSize = 15;

    /** 是否在列表刷新过程中 */
    boolean refreshing = false;

    /** 仅首次加载时定位到“通过话题进入”的位置 */
    private boolean pendingLocalMerge = true;

    /**
     * Time of the last accepted onRefresh in milliseconds, used to drop refreshes that come within
     * one second of it.
     */
    long lastRefreshTime;

    BroadcastUtils broadcastUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipFirstResume = true;
        setContentView(R.layout.community_section_layout_new);

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are cast directly, so a caller must put Section and Topic objects under
            // these keys.
            section = (Section) intent.getSerializableExtra("sectionData");
            topic = (Topic) intent.getSerializableExtra("topicData");
            if (section != null) {
                sectionId = section.getId();
            }
        }
        if (section == null) {
            section = new Section();
        }

        // 广播：更新MARK等
        broadcastUtils = new BroadcastUtils(this) {
            @Override
            public void onOperation(OpType type, OpObj obj, String uidTopid, Serializable data) {
                try {
                    if (obj == OpObj.USER && type == OpType.MODIFY_USER_MARKER) {
                        int mark = (Integer) data;
                        TopicListHelper.updateUserMark(displayItems, uidTopid, mark);
                        topicAdapter.notifyDataSetChanged();
                    } else if (obj == OpObj.TOPIC && type == OpType.DELETE_TOPIC) {
                        TopicListHelper.removeTopic(displayItems, uidTopid);
                        // Walks backwards so that removing an entry does not shift the indexes
                        // still to be checked, which lets every topic with that id be removed.
                        for (int i = topics.size() - 1; i >= 0; i--) {
                            Topic t = topics.get(i);
                            if (t != null && uidTopid.equals(t.getId())) {
                                topics.remove(i);
                            }
                        }
                        topicAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    } else if (obj == OpObj.TOPIC && type == OpType.TOPIC_SENDED) {
                        // For this event the id argument holds two ids joined by a comma, for
                        // example "12,34" gives "12" and "34"; with fewer than two parts nothing
                        // is marked, but the adapter is still notified.
                        String[] topid_tuid = uidTopid.split(",");
                        if (topid_tuid.length >= 2) {
                            // The send time is passed in whole seconds, the same unit used for
                            // create_time elsewhere in this class.
                            TopicListHelper.markTopicSent(displayItems, topid_tuid[0], topid_tuid[1], System.currentTimeMillis() / 1000);
                        }
                        topicAdapter.notifyDataSetChanged();
                    } else if (obj == OpObj.TOPIC && type == OpType.TOPIC_SEND_FAILED) {
                        if (!AppUtils.isBlankOrNullString(uidTopid)) {
                            TopicListHelper.setTopicState(displayItems, uidTopid, TopicState.FAILED);
                        }
                        topicAdapter.notifyDataSetChanged();
                    } else if (obj == OpObj.TOPIC && type == OpType.TOPIC_RESEND) {
                        if (!AppUtils.isBlankOrNullString(uidTopid)) {
                            TopicListHelper.setTopicState(displayItems, uidTopid, TopicState.RESENDING);
                        }
                        topicAdapter.notifyDataSetChanged();
                    } else if (obj == OpObj.TOPIC && type == OpType.TOPIC_SEND_FREQUENCY) {
                        if (!AppUtils.isBlankOrNullString(uidTopid)) {
                            TopicListHelper.setTopicState(displayItems, uidTopid, TopicState.FREQUENCY);
                        }
                        topicAdapter.notifyDataSetChanged();
                    } else if (obj == OpObj.TOPIC && type == OpType.TOPIC_SEND_IMAGE_ERROR) {
                        if (!AppUtils.isBlankOrNullString(uidTopid)) {
                            TopicListHelper.setTopicState(displayItems, uidTopid, TopicState.IMAGE_ERROR);
                        }
                        topicAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        };

        // Views must exist before the title, the publish button and the section header are set
        // below, and before onRefresh, whose callbacks touch topicListView.
        initViews();
        initPullToRefresh();

        leftImage.setOnClickListener(this);

        if (section != null && section.getName() != null) {
            titleView.setText(section.getName());
        }

        // 只有在“选中城市=该小区所在城市”时，才显示去发表话题按钮
        checkCityVisibility(section);

        updateSectionInfo();

        // 初始化请求服务
        serviceAdapter = RequestService.getInstance(this);
        serviceAdapter.registerCallback(this);

        onRefresh();
    }

    /**
     * 根据当前城市决定发表按钮的显示状态：
     * - 只有选中城市下的小区，才允许从该小区发表话题；
     * - 其他城市下的小区，隐藏发表话题图片。
     */
    private void checkCityVisibility(Section section) {
        // Defaults to visible, so a section without a city code always keeps the publish button;
        // for example a city code that differs from the user's selected one hides it.
        boolean visible = true;
        if (section != null && section.getCitycode() != null) {
            String selectedCitycode = CityManager.getInstance().getUserSelectedCityCode();
            visible = section.getCitycode().equals(selectedCitycode);
        }

        if (visible) {
            rightImage.setOnClickListener(this);
            rightImage.setVisibility(View.VISIBLE);
        } else {
            // 不可见且不需要可点击
            rightImage.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // 顶部标题栏
        View topBar = findViewById(R.id.topBar);
        // 顶部 TopBar 透明，让 SectionInfoView 背景显示在 TopBar 后面
        topBar.setBackgroundColor(0);
        leftImage = (ImageView) findViewById(R.id.actionbar_left);
        rightImage = (ImageView) findViewById(R.id.actionbar_right);
        // 发表话题图标
        rightImage.setImageResource(R.drawable.actionbar_to_topic);
        rightImage.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        // 标题默认隐藏
        titleView.setText(getText(R.string.section_home));
        titleView.setVisibility(View.GONE);

        // 顶部固定的小区信息视图
        sectionInfoView = (SectionInfoView) findViewById(R.id.id_stickynavlayout_topview);

        // 列表（上拉加载 ListView）
        topicListView = (PullToRefreshListView) findViewById(R.id.section_topic_list);
        topicAdapter = new TopicListAdapter(this, displayItems);
        topicListView.setAdapter(topicAdapter);

        hintView = new EmptyListFooter(this, topicListView.getRefreshableView());

        // StickyNavLayout 负责吸顶 TopBar + SectionInfoView + 滚动行为
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stickynavlayout_rootview);
        stickyNavLayout.setTitleView(topBar, titleView);
        stickyNavLayout.setOnRefreshListener(this);
        // Swaps the back and publish icons between the plain and blue sets as the layout reports
        // its header hidden or shown.
        stickyNavLayout.setOnChangeListener(new StickyNavLayout.OnChangeListener() {
            @Override
            public void onHide() {
                leftImage.setImageResource(R.drawable.actionbar_back);
                rightImage.setImageResource(R.drawable.actionbar_to_topic);
            }

            @Override
            public void onShow() {
                leftImage.setImageResource(R.drawable.actionbar_back_blue);
                rightImage.setImageResource(R.drawable.actionbar_to_topic_blue);
            }
        });
        stickyNavLayout.setInnerScrollView(topicListView);
    }

    private void initPullToRefresh() {
        UiHelper.setupLoadingLabels(topicListView);
        // The list itself only offers pull-up loading; pull-down refresh comes through the
        // StickyNavLayout and onRefresh.
        topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetPaging();
                loadPage(MODE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // requestNextPage may still turn this back into MODE_REFRESH if no page cursor has
                // been received yet.
                loadMode = MODE_LOAD_MORE;
                requestNextPage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has just started a full load, so the first resume skips the in-place refresh of
        // list items.
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        // Later resumes re-sync the shown topics and pending listen states from shared data rather
        // than reloading from the server.
        TopicListUpdater.updateTopicsInList(topicAdapter, topics, null, displayItems);
        TopicListUpdater.applyPendingListenStatesToList(topicAdapter, topics);
        updateEmptyState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceAdapter != null) {
            serviceAdapter.unregisterCallback(this);
        }
        if (topicAdapter != null) {
            topicAdapter.unregister();
        }
        try {
            // Wrapped in its own try so a failed unregister still lets the section view be
            // released.
            broadcastUtils.unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sectionInfoView != null) {
            sectionInfoView.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left: {
                // 返回
                onBackPressed();
            }
            break;
            case R.id.actionbar_right: {
                // 右上角发表按钮：从当前小区发表话题
                Intent publishIntent = new Intent(CommunitySectionActivityNew.this, CommunityAddTopicActivity.class);
                publishIntent.putExtra("sectionData", section);
                publishIntent.putExtra("from_where", 1); // 1表示从小区页面进入
                // Request code 1003 is matched again in onActivityResult.
                startActivityForResult(publishIntent, 1003);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 发表话题成功回调，直接用返回的topic插入当前列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sent topic returned with the result is inserted locally; when it is missing, the first
        // page is reloaded instead.
        if (requestCode == 1003 && resultCode == CommunityAddTopicActivity.RESULT_TOPIC_SENT) {
            if (data != null) {
                Topic addTopic = (Topic) data.getSerializableExtra("topicData");
                if (addTopic != null) {
                    insertTopic(addTopic);
                    return;
                }
            }
            // 没有topic数据则刷新第一页
            resetPaging();
            loadPage(MODE_REFRESH);
        }
    }

    /**
     * 将话题插入到置顶话题之后
     */
    public void insertTopic(Topic t) {
        // A topic whose local id already maps to a non-blank server id is switched to that id and
        // marked sent, with create and display times set to now in seconds.
        if (t != null && topics != null) {
            // 本地临时ID已映射到服务器ID时，替换并标记为发送成功
            if (BusOnlineApp.topicLocNetIdMap != null && BusOnlineApp.topicLocNetIdMap.containsKey(t.getId())
                    && !AppUtils.isBlankString(BusOnlineApp.topicLocNetIdMap.get(t.getId()))) {
                String serverId = BusOnlineApp.topicLocNetIdMap.get(t.getId());
                t.setId(serverId);
                t.setAddTopic(false);
                t.setTopicState(TopicState.SUCCESS);
                t.setCreate_time(System.currentTimeMillis() / 1000 + "");
                t.setDisplay_time(System.currentTimeMillis() / 1000 + "");
            }

            // topics holds only Topic objects, while displayItems may start with non-Topic rows;
            // topCount counts those leading rows so both lists get the topic after the pinned
            // ones.
            int firstNotTop = AppUtils.findFirstUnmarkedTopic(topics);
            topics.add(firstNotTop, t);
            if (displayItems != null) {
                int topCount = 0;
                int size = displayItems.size();
                for (int i = 0; i < size; i++) {
                    if (displayItems.get(i) instanceof Topic) {
                        break;
                    } else {
                        topCount++;
                    }
                }
                // Guards the insert index: with 2 leading rows and 3 pinned topics the topic goes
                // to index 5, and only when displayItems has at least 5 entries.
                if (size >= firstNotTop + topCount) {
                    displayItems.add(topCount + firstNotTop, t);
                }
            }
            if (topicAdapter != null) {
                topicAdapter.notifyDataSetChanged();
                // Jumps back to the top so the new topic is visible.
                topicListView.getRefreshableView().setSelection(0);
            }
        }
    }

    /**
     * 重置分页参数，准备重新加载。
     */
    public void resetPaging() {
        // Pointer 0 and id "0" mark the cursor as empty, which requestNextPage treats as a request
        // for the first page.
        loadMode = MODE_REFRESH;
        pointer = 0.0f;
        nextReadposId = "0";
    }

    /**
     * 加载数据：同时发送小区请求和话题分页请求。
     */
    public void loadPage(int mode) {
        // Always sends both requests; the mode argument is not read here, and loadMode set by
        // resetPaging decides how the topic reply is merged.
        requestFirstPage();
        requestNextPage();
    }

    /**
     * 发送不带分页参数的小区请求。
     */
    private void requestFirstPage() {
        // The returned id is kept so callback can tell when this request has finished.
        firstPageRequestId = serviceAdapter.getSection(hashCode(), AppUtils.getTicket(), sectionId, TopicUtil.getSectionCitycode(section));
    }

    /**
     * 发送话题分页请求（使用当前 pointer 和 readposId）。
     */
    public void requestNextPage() {
        if (serviceAdapter != null) {
            // When either part of the cursor is still empty, paging is reset, which also sets
            // loadMode to MODE_REFRESH, so the reply replaces the list instead of appending.
            if ("0".equals(nextReadposId) || pointer == 0) {
                // 还没有拿到分页位置时，按第一页请求
                resetPaging();
            }
            // Only a reply whose message id equals this stored id is applied, so a topic page
            // answering an older request is dropped.
            nextPageRequestId = serviceAdapter.getSectionTopics(hashCode(), AppUtils.getTicket(), sectionId, TopicUtil.getSectionCitycode(section), pointer, nextReadposId, pageSize);
        } else {
            topicListView.onRefreshComplete();
            LogUtil.log("mServiceAdapter.isServiceReady()=false");
        }
    }

    /**
     * 服务返回处理。
     */
    @Override
    public void callback(final Response result) {
        try {
            // Flag 10000 is the one given to the no-network hint below, so that hint is cleared on
            // the next reply, as is any hint once topics exist.
            if (hintView != null && (10000 == hintView.getFlag() || topics.size() > 0)) {
                hintView.hide();
            }
            if (result.errcode == -551) {
                // 网络异常
                topicListView.onRefreshComplete();
                // With at most one row in the adapter the no-network state is shown in place of
                // the list; with more rows a toast is used so loaded topics stay visible.
                if (topicAdapter.getCount() <= 1) {
                    hintView.showEmpty(R.drawable.icon_hint_no_net, R.string.hint_no_net, 10000);
                } else {
                    Toast.makeText(CommunitySectionActivityNew.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            } else if (1052 == result.requestType) {
                // 小区详情返回，更新顶部小区信息
                if (result.data != null) {
                    applySection(result.data);
                }
            } else if (1047 == result.requestType) {
                topicListView.onRefreshComplete();
                if (result.success && result.messageid == nextPageRequestId) {
                    handleTopics(result.data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Refresh state ends only for replies to the two tracked requests, which clears the
            // refreshing flag that onRefresh checks.
            if (result.messageid == nextPageRequestId || result.messageid == firstPageRequestId) {
                topicListView.onRefreshComplete();
                onRefreshCompleted();
            }
        }
    }

    /**
     * 用当前 Section 更新顶部小区信息。
     */
    private void updateSectionInfo() {
        sectionInfoView.setSection(section);
    }

    /**
     * 使用服务器返回的小区详情更新 SectionInfoView。
     */
    private void applySection(Object object) {
        // Non-Section data is ignored, leaving the current section, title and button state as they
        // were.
        if (object == null || !(object instanceof Section)) {
            return;
        }
        section = (Section) object;
        if (section != null && section.getName() != null) {
            titleView.setText(section.getName());
        }
        // 小区信息更新后，重新校验当前城市下是否允许显示发表话题入口
        checkCityVisibility(section);
        updateSectionInfo();
    }

    /**
     * 处理话题列表返回。
     */
    public void handleTopics(Object object) {
        // Non-Topics data is ignored without touching the cursor or lists.
        if (!(object instanceof Topics)) {
            return;
        }
        Topics topicsObj = (Topics) object;
        final Readpos readpos = topicsObj.getReadpos();
        // The cursor from this reply is stored first so that the next pull-up continues from here.
        pointer = readpos.getPointer();
        nextReadposId = readpos.getId();

        ArrayList<Topic> tigetTopics = topicsObj.getTopics();
        if (tigetTopics == null) {
            tigetTopics = new ArrayList<Topic>();
        }

        boolean clear = false;
        // A refresh replaces both lists with the new page plus queued local topics and removes the
        // end footer; a load-more page is appended.
        if (loadMode == MODE_REFRESH) {
            // 插入本地待发送的话题
            tigetTopics = mergeLocalTopics(tigetTopics);

            displayItems.clear();
            topics.clear();
            clear = true;

            // 刷新后移除“没有更多了”footer
            removeFooterView6();
        } else if (loadMode == MODE_LOAD_MORE) {
            // 加载更多返回空列表，说明没有更多数据，显示“没有更多了”footer
            if (tigetTopics.size() == 0) {
                topicListView.setMode(PullToRefreshBase.Mode.DISABLED);
                topicListView.getRefreshableView().addFooterView(createFooterView());
            }
        }

        topics.addAll(tigetTopics);
        displayItems.addAll(tigetTopics);
        topicAdapter.notifyDataSetChanged();
        // The empty state is re-checked only after a refresh, so an empty load-more page does not
        // show the no-topic hint.
        if (clear) {
            updateEmptyState();
        }

        // 滚动到目标位置
        if (scrollToPosition >= 0) {
            try {
                topicListView.getRefreshableView().setSelection(scrollToPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scrollToPosition = -1;
        }
    }

    /**
     * 根据当前列表是否为空，更新空列表提示与上拉加载状态。
     */
    private void updateEmptyState() {
        if (hintView == null) {
            return;
        }

        // An empty topic list disables pull-up and shows the no-topic hint.
        if (topics.size() == 0) {
            // 小区下暂无话题：禁用上拉加载，显示提示
            topicListView.setMode(PullToRefreshBase.Mode.DISABLED);
            hintView.showEmpty(R.drawable.icon_hint_no_topic, R.string.hint_no_topic);
        } else {
            hintView.hide();
            // 没有“没有更多了”footer时，恢复上拉加载能力
            if (footerView == null) {
                topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    }

    /**
     * 合并本地待发送列表中当前用户在当前小区发表的话题。
     */
    private ArrayList<Topic> mergeLocalTopics(ArrayList<Topic> firstTopics) {
        try {
            // Only queued topics whose user, city code and section id all match the current user
            // and section are added; an entry that throws on any lookup is skipped.
            ArrayList<AddTopic> addTopics = TopicUploadList.getInstance().getTopics();
            // The index is computed once, so each matching topic is inserted at that same index
            // and later queue entries end up ahead of earlier ones.
            int firstNotTop = AppUtils.findFirstUnmarkedTopic(firstTopics);
            if (addTopics != null && addTopics.size() > 0) {
                for (int i = 0; i < addTopics.size(); i++) {
                    try {
                        AddTopic at = addTopics.get(i);
                        if (BusOnlineApp.user.getUid().equals(at.getUser().getUid())) {
                            if (section.getCitycode().equals(at.getCitycode())) {
                                if (at.getSection().getId().equals(sectionId)) {
                                    firstTopics.add(firstNotTop, at.getTopic());
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // 从具体话题进入时，首次加载后滚动到置顶话题之后
            if (getIntent() != null && getIntent().getSerializableExtra("topicData") != null && pendingLocalMerge) {
                scrollToPosition = firstNotTop;
            }
            pendingLocalMerge = false;
        } catch (Exception e) {
        }
        return firstTopics;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Topic topic = null;
            try {
                topic = (Topic) intent.getSerializableExtra("topicData");
            } catch (Exception e) {

            }
            if (topic == null || topics == null) {
                return;
            }
            int position = 0;
            // Walks past the leading pinned topics; for example pinned, pinned, normal gives
            // position 2, while a list of only pinned topics or one that hits a null entry gives
            // 0.
            while (true) {
                if (position >= topics.size() || topics.get(position) == null) {
                    // 没有找到非置顶话题时插入到最前
                    position = 0;
                    break;
                }
                Mark mark = topics.get(position).getMark();
                if (mark == null || !mark.isTop()) {
                    break;
                }
                position++;
            }

            // The same position is used for displayItems without counting leading non-Topic rows,
            // unlike insertTopic.
            if (topics != null && topics.size() >= position) {
                topics.add(position, topic);
            }
            if (displayItems != null && displayItems.size() >= position) {
                displayItems.add(position, topic);
            }
            updateEmptyState();

            // 本地临时ID已映射到服务器ID时，替换并标记为发送成功
            if (BusOnlineApp.topicLocNetIdMap != null && BusOnlineApp.topicLocNetIdMap.containsKey(topic.getId())
                    && !AppUtils.isBlankString(BusOnlineApp.topicLocNetIdMap.get(topic.getId()))) {
                String serverId = BusOnlineApp.topicLocNetIdMap.get(topic.getId());
                topic.setId(serverId);
                topic.setAddTopic(false);
                topic.setTopicState(TopicState.SUCCESS);
                topic.setCreate_time(System.currentTimeMillis() / 1000 + "");
                topic.setDisplay_time(System.currentTimeMillis() / 1000 + "");
            }

            if (topicAdapter != null) {
                topicAdapter.notifyDataSetChanged();
                try {
                    // Selects the row one past the insert position.
                    topicListView.getRefreshableView().setSelection(position + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建“没有更多了”footer View。
     */
    private View createFooterView() {
        // The footer is built once and reused until removeFooterView6 drops it.
        if (footerView == null) {
            footerView = EmptyListFooter.createNoMoreFooter(this);
        }
        return footerView;
    }

    /**
     * 移除已添加的“没有更多了”footer View。
     */
    private void removeFooterView6() {
        if (footerView != null) {
            topicListView.getRefreshableView().removeFooterView(footerView);
            // Clearing the field is what lets updateEmptyState turn pull-up back on.
            footerView = null;
        }
    }

    /**
     * 下拉刷新触发，适配 StickyNavLayout 的刷新接口
     */
    @Override
    public void onRefresh() {
        long refreshTime = System.currentTimeMillis();
        // Ignores the call while a refresh is in progress or within 1000 ms of the last accepted
        // one; for example a second pull 800 ms after the first is dropped.
        if (refreshing || refreshTime - lastRefreshTime <= 1000) {
            return;
        }
        refreshing = true;
        resetPaging();
        loadPage(MODE_REFRESH);
        // The time is recorded only after a refresh is accepted, so dropped calls do not extend
        // the one-second window.
        lastRefreshTime = refreshTime;
    }

    /**
     * 刷新完成后的回调，适配 StickyNavLayout 的刷新接口
     */
    @Override
    public void onRefreshCompleted() {
        refreshing = false;
    }

    /**
     * 从欢迎页进入时：finish 后启动 MainActivity 返回主页，否则正常 finish
     */
    @Override
    public void finish() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(EXTRA_FROM_WELCOME, false)) {
            // Started before super.finish so a page opened from the welcome screen returns to the
            // main screen rather than closing the app's task.
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }
}
