package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Comment;
import com.quavivio.app.bus.bean.Comments;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.gpns.NotificationHelper;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.util.TimeUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.MTextView;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrafen.badger.BadgeUtil;

import java.util.ArrayList;
import java.util.Date;

public class CommentListActivity extends ExActivity implements
        View.OnClickListener, RequestService.ResponseCallback {

    /**
     * Extra flag that opens the list in unread-first mode; when absent the activity loads the
     * normal list.
     */
    public static final String INTENT_IS_NEW_COMMENT = "intent_isnewcomment";
    private RequestService netService;

    private TextView rightButton;
    private ListView listView;
    private PullToRefreshListView pullListView;
    private View footerView;
    private TextView footerTextView;

    /**
     * data
     */
    private Comments comments;
    private CommentAdapter adapter;
    private EmptyListFooter hintHelper;
    private int requestId;
    private View emptyFooterView;
    boolean isNewComment =false;

    private final int PAGE_SIZE = 15;
    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_OLDER = 2;
    private static final int MODE_LOAD_UNREAD = 3;
    private static final int MODE_LOAD_READPOS = 4;
    private int loadMode = MODE_REFRESH;

    /**
     * Order matters: setupListView creates the adapter, so the cached list can only be applied
     * after it. If the cache file is absent or unreadable, the exception is swallowed and the list
     * starts empty until the first reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        if (getIntent()!=null){
            isNewComment = getIntent().getBooleanExtra(INTENT_IS_NEW_COMMENT, false);
        }
        initViews();
        setupListView();
        try {
            // The cache is kept per city: the file name is the selected city code followed by
            // "commentlist.dat".
            comments = (Comments) AppUtils.readObjectFromFile(this,
                    CityManager.getInstance().getUserSelectedCityCode()
                            + "commentlist.dat");
            adapter.setComments(comments.getComment());
        } catch (Exception e) {
            e.printStackTrace();
        }
        netService = RequestService.getInstance(this);
        netService.registerCallback(this);
        NotificationHelper.cancelNotification(CommentListActivity.this,
                8864);

        // Opening the list counts as reading the comments, so the stored unread count is zeroed
        // and the launcher badge is redrawn from it.
        PrefUtils.saveInt("unread_num_comment", 0);
        BadgeUtil.updateBadge(getApplicationContext());
        // Starts the pull-down refresh, which sends the first page request through
        // onPullDownToRefresh.
        UiHelper.startRefresh(pullListView);

        if (BusOnlineApp.getAppConfig().getPrivate_msg_using_im() == 1) {
            PrefUtils.saveInt("unread_num_comment", 0);
        }
    }

    private void initViews(){
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(R.string.comment_and_praise);
        rightButton = (TextView) findViewById(R.id.actionbar_right);
        rightButton.setText(R.string.clear_data_text);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);

        pullListView = (PullToRefreshListView) findViewById(R.id.commentlist_listview);
        listView = pullListView.getRefreshableView();
        hintHelper = new EmptyListFooter(this,
                pullListView.getRefreshableView());
    }

    private void setupListView(){
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        UiHelper.setupLoadingLabels(pullListView);
        registerForContextMenu(listView);
        try {
            // The "earlier messages" footer exists only in unread-first mode. Clicking it pages
            // past the unread block, and loadNextPage removes it on first use.
            if (isNewComment) {
                if (footerView == null) {
                    footerView = LayoutInflater.from(this).inflate(
                            R.layout.item_commonlist_footer, null);
                    footerTextView = (TextView) footerView
                            .findViewById(R.id.item_commonlist_footer_tv);
                    footerView.findViewById(R.id.item_commonlist_footer_view)
                            .setVisibility(View.GONE);
                    footerTextView.setText(R.string.lookup_early_msg_text);
                    footerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                loadNextPage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                listView.addFooterView(footerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (hintHelper != null) {
                            hintHelper.hide();
                        }
                        // Both branches ask for the first page with PAGE_SIZE items. The last
                        // argument is 1 only in unread-first mode, so only that mode requests
                        // unread comments.
                        if (isNewComment) {
                            loadMode = MODE_LOAD_UNREAD;
                            requestComments(0, 0, PAGE_SIZE, 1);
                        } else {
                            loadMode = MODE_REFRESH;
                            requestComments(0, 0, PAGE_SIZE, 0);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadNextPage();
                    }
                });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A position at or beyond the list count belongs to a footer row, so the click
                // loads the next page instead of opening a comment.
                if (position >= ((ListView) pullListView.getRefreshableView())
                        .getCount()) {
                    try {
                        loadNextPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Positions are shifted by one for the header that the pull-to-refresh list places
                // before the items. A click on that header gives -1, for which getComment returns
                // null.
                position = position - 1;
                if (adapter == null || adapter.getComment(position) == null) {
                    return;
                }
                Comment data = adapter.getComment(position);
                if (data.getTopic() != null) {
                    // Likes (type 2), and lists whose getNewComment is 0, open the topic itself.
                    // Other items open the reply thread.
                    if (comments.getNewComment() == 0) {
                        AppUtils.openTopic(CommentListActivity.this, data.getTopic(), data.getUser(), false);
                    } else if (data.getType() == 2) {
                        AppUtils.openTopic(CommentListActivity.this, data.getTopic(), data.getUser(), false);
                    } else {
                        Intent intent = new Intent(CommentListActivity.this,
                                ReplyDetailActivity.class);
                        intent.putExtra("topicData", data.getTopic());
                        intent.putExtra("from", "comment_list");
                        // A pid of 0 means the reply is itself the main reply, so its own id is
                        // sent. Otherwise the parent id is sent.
                        if (data.getCommentPid() == 0) {
                            intent.putExtra("mainReplyId", String.valueOf(data.getReplyId()));
                        } else {
                            intent.putExtra("mainReplyId", String.valueOf(data.getCommentPid()));
                        }
                        intent.putExtra("userData", data.getUser());
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(CommentListActivity.this,
                            R.string.toast_post_not_exist, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // At this point in onCreate the cache has not been read yet, so the adapter always starts
        // from a fresh, empty Comments.
        if (comments == null) {
            comments = new Comments();
        }
        adapter = new CommentAdapter(this, comments.getComment());
        pullListView.setAdapter(adapter);
    }

    /**
     * Picks the next request from the read position in the latest reply. Without a read position
     * it falls back to a full refresh from the start.
     */
    private void loadNextPage() {
        try {
            // Dropped once and nulled, so the "earlier messages" footer is never added again for
            // this activity.
            if (listView != null && footerView != null) {
                listView.removeFooterView(footerView);
                footerView = null;
            }
        } catch (Exception e) {
        }
        if (comments != null && comments.getReadpos() != null) {
            // No request is sent in this branch. Since only the callback ends the refresh, the
            // spinner is stopped here after a 100 ms delay.
            if (comments.getReadpos().getEnd()) {
                ListViewUtil.disableFooter(pullListView);
                pullListView.getRefreshableView().addFooterView(
                        createFooterView(), null, false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                    }
                }, 100L);
            } else {
                // In unread-first mode, paging keeps asking for unread comments until the adapter
                // holds at least getUnreadCount items.
                if (isNewComment && comments.getUnreadCount() > adapter.getCount()) {

                    requestComments(comments.getReadpos().getPointer(), 0,
                            PAGE_SIZE, 1);
                    loadMode = MODE_LOAD_READPOS;
                } else {
                    requestComments(comments.getReadpos().getPointer(), 0,
                            PAGE_SIZE, 0);
                    loadMode = MODE_LOAD_OLDER;
                }

            }
        } else {
            requestComments(0, 0, PAGE_SIZE, 0);
            loadMode = MODE_REFRESH;
        }
    }

    @Override
    protected void onDestroy() {
        // The service is obtained through getInstance and holds registered callbacks, so this
        // activity must unregister or it would keep receiving replies after being destroyed.
        if (netService != null) {
            netService.unregisterCallback(this);
        }
        MainActivity.resetCommentBadge();
        super.onDestroy();
    }

    /**
     * Callers pass the read-position pointer as the first argument (0 for the first page) and
     * PAGE_SIZE as the third. Only the id of the latest request is kept, so replies to earlier
     * requests are ignored.
     */
    private void requestComments(double lat, double lon, int offset, int unread) {
        requestId = netService.requestCommentList(hashCode(), getTicket(false, false), lat, lon,
                offset, unread);
    }

    @Override
    public void callback(Response response) {
        if (response == null) {
            return;
        }
        try {
            if (hintHelper != null) {
                // 10000 marks the no-network hint
                if (10000 == hintHelper.getFlag()
                        || (adapter != null && adapter.getCount() > 0)) {
                    hintHelper.hide();
                }
            }
            // errcode -551 is handled as a network failure. A toast is shown if items are already
            // listed; otherwise the full no-network hint, flagged 10000, takes their place.
            if (response.errcode == -551) {
                if (adapter != null && adapter.getCount() != 0) {// 是否显示toast
                    AppUtils.showToastRes(R.string.network_error);
                } else {
                    hintHelper
                            .showEmpty(R.drawable.icon_hint_no_net,
                                    R.string.hint_no_net,
                                    new int[]{10000});
                    footerTextView.setVisibility(View.GONE);
                }
                return;
            } else {
                // The reply must match both the request type and the id of the last request sent.
                if (response.requestType == 1040
                        && (requestId == response.messageid)) {
                    pullListView.onRefreshComplete();
                    if (response.success) {
                        if (null != response.data) {
                            // Each page replaces the held Comments, so the next loadNextPage reads
                            // the read position from the most recent page.
                            comments = (Comments) response.data;
                            switch (loadMode) {
                                case MODE_REFRESH:
                                    adapter.setComments(comments.getComment());
                                    // Only the first-page modes (refresh and unread) overwrite the
                                    // cache. Appended pages are never cached.
                                    AppUtils.saveCacheFile(this, CityManager.getInstance().getUserSelectedCityCode()
                                            + "commentlist.dat", comments);
                                    if (footerTextView != null) {
                                        footerTextView.setVisibility(View.GONE);
                                    }
                                    MainActivity.resetCommentBadge();
                                    break;
                                case MODE_LOAD_OLDER:
                                    adapter.appendComments(comments.getComment());
                                    if (footerTextView != null) {
                                        footerTextView.setVisibility(View.GONE);
                                    }
                                    // An empty older page means the end was reached, so pull-up is
                                    // disabled and the no-more footer is shown.
                                    if (comments.getComment().size() == 0) {
                                        ListViewUtil.disableFooter(pullListView);
                                        pullListView.getRefreshableView()
                                                .addFooterView(createFooterView(),
                                                        null, false);
                                    }
                                    break;
                                case MODE_LOAD_UNREAD:
                                    adapter.setComments(comments.getComment());
                                    AppUtils.saveCacheFile(this, CityManager.getInstance().getUserSelectedCityCode()
                                            + "commentlist.dat", comments);

                                    if (footerTextView != null) {
                                        // Once every unread comment is loaded, the "earlier
                                        // messages" footer is shown and unread-first mode ends.
                                        // Later pulls then load the normal list.
                                        if (isNewComment && comments.getUnreadCount() <= adapter.getCount()) {
                                            footerTextView
                                                    .setVisibility(View.VISIBLE);
                                            isNewComment = false;
                                        } else
                                            footerTextView.setVisibility(View.GONE);
                                    }
                                    MainActivity.resetCommentBadge();
                                    break;
                                case MODE_LOAD_READPOS:
                                    adapter.appendComments(comments.getComment());

                                    if (footerTextView != null) {
                                        if (isNewComment && comments.getUnreadCount() <= adapter.getCount()) {
                                            footerTextView
                                                    .setVisibility(View.VISIBLE);
                                            isNewComment = false;
                                        } else
                                            footerTextView.setVisibility(View.GONE);
                                    }
                                    break;
                            }
                        }
                    }
                    // This runs for every matching reply, failed ones included. An empty adapter
                    // therefore always ends with the no-messages hint.
                    if (adapter.getCount() == 0) {
                        hintHelper
                                .showEmpty(-1, R.string.hint_no_msg);
                        footerTextView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The spinner is stopped only for the current request, even if handling the reply
            // threw.
            if (pullListView != null && (requestId == response.messageid)) {
                pullListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                break;
        }

    }

    class ViewHolder {
        VRoundImageView avatar;
        ImageView topicImage;
        TextView topicContent;
        TextView userName;
        TextView commentContent;
        MTextView commentTextView;
        TextView commentTime;
        TextView redpacketFlag;
    }

    /**
     * Holds its own copy of the items, so later changes to the list passed in do not reach the
     * view until setComments or appendComments is called.
     */
    class CommentAdapter extends BaseAdapter {
        ArrayList<Comment> comments = new ArrayList<Comment>();
        LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        public CommentAdapter(Context context, ArrayList<Comment> commentsIn) {
            inflater = LayoutInflater.from(context);
            if (commentsIn != null) {
                comments.addAll(commentsIn);
            }
        }

        public void clear() {
            comments.clear();
            notifyDataSetChanged();
        }

        /**
         * A null list leaves the items unchanged and allows only pull-down. A non-null list, even
         * an empty one, replaces the items, drops the no-more footer and re-enables pull-up.
         */
        public void setComments(ArrayList<Comment> commentsIn) {
            if (commentsIn != null) {
                comments.clear();
                comments.addAll(commentsIn);
                notifyDataSetChanged();
                removeFooterView();
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }

        public void appendComments(ArrayList<Comment> commentsIn) {
            if (commentsIn != null) {
                comments.addAll(commentsIn);
                notifyDataSetChanged();
            }
            if (commentsIn == null || commentsIn.size() == PAGE_SIZE) {
                ListViewUtil.disableFooter(pullListView);
                listView.addFooterView(createFooterView(), null, false);
            }
        }

        public void prependComments(ArrayList<Comment> commentsIn) {
            if (commentsIn != null) {
                comments.addAll(0, commentsIn);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        /**
         * Returns null for any out-of-range position, including -1, so callers need no bounds
         * check.
         */
        public Comment getComment(int position) {
            return comments == null ? null
                    : (position < 0 || position >= comments.size()) ? null
                    : comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_commentlist_list,
                        null);
                holder.avatar = (VRoundImageView) convertView
                        .findViewById(R.id.item_commentlist_user_icon);
                holder.topicImage = (ImageView) convertView
                        .findViewById(R.id.item_commentlist_topic_image);
                holder.topicContent = (TextView) convertView
                        .findViewById(R.id.item_commentlist_topic_content);
                holder.userName = (TextView) convertView
                        .findViewById(R.id.item_commentlist_user_name);
                holder.commentContent = (TextView) convertView
                        .findViewById(R.id.item_commentlist_comment_content);
                holder.commentTextView = (MTextView) convertView
                        .findViewById(R.id.item_commentlist_comment_content_mtextview);
                holder.commentTime = (TextView) convertView
                        .findViewById(R.id.item_commentlist_comment_time);
                holder.redpacketFlag = (TextView) convertView
                        .findViewById(R.id.textViewRedpacketFlag);
                // The holder is tagged under the layout id rather than with the plain tag.
                convertView.setTag(R.layout.item_commentlist_list, holder);
            } else {
                holder = (ViewHolder) convertView
                        .getTag(R.layout.item_commentlist_list);
            }

            Comment comment = comments.get(position);
            if (comment != null) {
                User user = comment.getUser();
                if (user != null) {
                    String imgdata = user.getImg();
                    String uname = user.getName();
                    if (comment.getType() == 1) {
                        uname = uname
                                + " "
                                + CommentListActivity.this
                                .getString(R.string.comment_to_you);
                    } else if (comment.getType() == 3) {
                        uname = uname
                                + " "
                                + CommentListActivity.this
                                .getString(R.string.reply_to_you);
                    }
                    // The colour and size spans cover only the user's own name, e.g. 0..4 for
                    // "Anna". The appended "comment/reply to you" text keeps the default style.
                    SpannableString string = new SpannableString(uname);
                    string.setSpan(
                            new ForegroundColorSpan(CommentListActivity.this
                                    .getResources().getColor(
                                            R.color.color_main)), 0, user
                                    .getName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(
                            new AbsoluteSizeSpan(CommentListActivity.this
                                    .getResources().getDimensionPixelSize(
                                            R.dimen.text_m_x)), 0, user
                                    .getName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.userName.setText(string);
                    holder.avatar.setUserData(imgdata, CommentListActivity.this
                                    .getResources().getDimensionPixelSize(
                                            R.dimen.comment_header_size),
                            user.getVtype(), CommentListActivity.this
                                    .getResources().getDimensionPixelSize(
                                            R.dimen.v_small_size));
                }

                Topic mTopic = comment.getTopic();
                if (mTopic != null) {
                    if (mTopic.getMark() != null
                            && mTopic.getMark().getRedpacket() == 1) {
                        // Rows are recycled, so every topic branch sets the image visibility and
                        // the text. A stale picture or text from an earlier item would otherwise
                        // remain.
                        holder.topicContent.setText("");
                        holder.topicImage.setVisibility(View.VISIBLE);
                        holder.topicImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        holder.topicImage
                                .setImageResource(R.drawable.topic_redpacket);
                    } else {
                        holder.topicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (mTopic.getPictures() != null
                                && !mTopic.getPictures().isEmpty()) {
                            String childImageUrl = ((Picture) mTopic.getPictures().get(0))
                                    .getPicture();
                            int width = CommentListActivity.this.getResources().getDimensionPixelOffset(R.dimen.space_100dp);
                            // The thumbnail is requested square at the space_100dp size in pixels,
                            // for both width and height.
                            String thumbImageUrl = AppUtils
                                    .appendSizeSuffix(childImageUrl, width,
                                            width);
                            holder.topicImage.setVisibility(View.VISIBLE);
                            Glide
                                    .with(CommentListActivity.this)
                                    .load(thumbImageUrl)
                                    .asBitmap()
                                    .override(width, width)
                                    .placeholder(R.drawable.image_default)
                                    .error(R.drawable.image_default_error)
                                    .centerCrop()
                                    .into(holder.topicImage);
                            holder.topicContent.setText("");
                        } else {
                            holder.topicImage.setImageDrawable(null);
                            holder.topicImage.setVisibility(View.INVISIBLE);
                            holder.topicContent.setText(TextFormatter.format(
                                    CommentListActivity.this,
                                    holder.topicContent, mTopic.getContent()));
                        }
                    }
                }

                // Type 2 is a like: it shows fixed text with the praise icon instead of comment
                // content. Other branches clear that icon.
                if (comment.getType() == 2) {
                    holder.commentContent.setVisibility(View.VISIBLE);
                    holder.commentTextView.setVisibility(View.GONE);
                    holder.redpacketFlag.setVisibility(View.GONE);
                    holder.commentContent
                            .setText(R.string.post_liked_by_others_text);
                    holder.commentContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_praised, 0);
                } else {
                    if (comment.getReplyRedpacketFlag() == 1) {
                        if (!TextUtils.isEmpty(comment.getContent())) {
                            holder.commentTextView.setVisibility(View.VISIBLE);
                            holder.commentTextView.setMText(TextFormatter.format(CommentListActivity.this, holder.commentTextView, comment.getContent()), 1);
                        }
                        holder.commentContent.setVisibility(View.GONE);
                        holder.redpacketFlag.setVisibility(View.VISIBLE);
                    } else {
                        holder.redpacketFlag.setVisibility(View.GONE);
                        // A comment with no text is shown as the "image" label.
                        if (TextUtils.isEmpty(comment.getContent())) {
                            holder.commentContent.setVisibility(View.VISIBLE);
                            holder.commentTextView.setVisibility(View.GONE);
                            holder.commentContent
                                    .setText(R.string.image);
                            holder.commentContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            holder.commentContent.setVisibility(View.GONE);
                            holder.commentTextView.setVisibility(View.VISIBLE);
                            holder.commentTextView.setMText(TextFormatter.format(CommentListActivity.this, holder.commentTextView, comment.getContent()), 1);
                        }
                    }
                }
                // The timestamp is in seconds; e.g. 1,500,000,000 becomes 1,500,000,000,000 ms for
                // Date.
                holder.commentTime.setText(TimeUtil.getRelativeTime(new Date(
                        comment.getTimestamp() * 1000L)));
            }
            return convertView;
        }
    }

    /**
     * One shared no-more footer is reused until removeFooterView discards it, so a fresh one is
     * built after each removal.
     */
    private View createFooterView() {
        if (emptyFooterView == null) {
            emptyFooterView = EmptyListFooter.createNoMoreFooter(this);
        }
        return emptyFooterView;
    }

    private void removeFooterView() {
        if (emptyFooterView != null) {
            listView.removeFooterView(emptyFooterView);
            emptyFooterView = null;
        }
    }
}
