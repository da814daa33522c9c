/*
 * Renders one topic inside an inflated layout: its formatted text, a red-packet card or a picture
 * grid, an optional section footer and left section label, and praise and comment counts. Callers
 * pick a bottom layout with setBottomLayoutFlag, which repoints praiseView and commentView, then
 * call setData, which fills each part from the Topic and builds a PictureAdapter for the grid.
 * Grid spacing, cell size and the single-image width limit are computed lazily and cached, and
 * they depend on whether the selected city's newfold is 0. By default, taps on the content,
 * comment and section views go through onClick to AppUtils actions.
 */
package com.quavivio.app.bus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.DensityUtil;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.util.TopicUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.quavivio.app.redpacket.widget.RedPacketTopicView;
import com.muzhi.camerasdk.view.ThumbnailImageView;

import java.io.File;
import java.util.ArrayList;

public class TopicContentView extends LinearLayout implements View.OnClickListener {

    public TextView contentText;
    private MyGridView imageGrid;
    private Context context;
    private Topic topic;
    private boolean inList = false;
    /**
     * Cached sizes in pixels. 0 means not computed yet, so each getter fills its field on first
     * use and keeps it afterwards.
     */
    private int space, imageSize, totalSpace;
    private final int fixedMaxLength = 200;
    /**
     * Values 1 and 2 select special width formulas in getSingleImageMaxWidth and are passed on to
     * UiHelper.calcPhotoSize. Set it before the width is first computed, because the cached width
     * is not recomputed afterwards.
     */
    private int pageType = 0;
    /**
     * Bottom-layout flags for setBottomLayoutFlag; LAYOUT_RIGHT and any unlisted value take its
     * final else branch.
     */
    public static final int LAYOUT_CENTER = 0;
    public static final int LAYOUT_RIGHT = 1;
    public static final int LAYOUT_LEFT = 2;
    public static final int LAYOUT_SHARE = 3;
    public static final int LAYOUT_PRAISE_ONLY = 4;
    private LinearLayout rootLayout;
    private int singleImageMaxWidth = 0; //单张图片微博最大宽度

    private TextView leftSectionView;  //话题id或者话题名称
    private View footerView;
    private TextView sectionView;
    private TextView sectionPrefixView;
    private View leftLayout;
    private View rightLayout;
    private View centerLayout;
    private View centerShareLayout;
    private ImageView shareIcon;
    private boolean sectionVisible = false; //话题底部布局的显示隐藏标志，默认隐藏
    /**
     * These point into whichever bottom layout setBottomLayoutFlag chose last, so they change
     * whenever the flag changes.
     */
    private TextView praiseView, commentView, praiseRightView;

    private RedPacketTopicView redPacketView;

    /**
     * Line limit passed to MTextView.setMText; only the three-argument setData changes it.
     */
    private int contentMaxLines = 4;

    public TopicContentView(Context context) {
        super(context);
        init(context);
    }

    public TopicContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public TopicContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int getSpace() {
        //要根据老城新城进行区分
        if (space == 0) {
            // With newfold == 0 the space dimension is read. Otherwise it is 2dp rounded, e.g.
            // density 3 gives (int) 6.5 = 6.
            if (CityManager.getInstance().getUserSelectedCity().newfold == 0) {
                space = getResources().getDimensionPixelSize(R.dimen.space);
            } else {
                space = (int) (DensityUtil.getDensity() * 2 + 0.5f);
            }
        }
        return space;
    }

    private int getSingleImageMaxWidth() {
        //要根据老城新城进行区分
        if (singleImageMaxWidth > 0) {
            return singleImageMaxWidth;
        } else {
            // With newfold == 0 the limit is sWidth minus paddings chosen by pageType: 1 subtracts
            // four dimensions including the time-shaft width, 2 subtracts twice the horizontal
            // topic padding, and other values subtract the left and right paddings. Otherwise it
            // is the full screen width.
            if (CityManager.getInstance().getUserSelectedCity().newfold == 0) {
                if (pageType == 1) {
                    singleImageMaxWidth = BusOnlineApp.sWidth
                            - context.getResources().getDimensionPixelSize(R.dimen.space_2x)
                            - context.getResources().getDimensionPixelSize(R.dimen.space_4x)
                            - context.getResources().getDimensionPixelSize(R.dimen.time_shaft)
                            - context.getResources().getDimensionPixelSize(R.dimen.topic_horizon_padding);

                } else if (pageType == 2) {
                    singleImageMaxWidth = BusOnlineApp.sWidth
                            - context.getResources().getDimensionPixelOffset(R.dimen.topic_horizon_padding) * 2;
                } else {
                    singleImageMaxWidth = BusOnlineApp.sWidth
                            - context.getResources().getDimensionPixelOffset(R.dimen.topic_horizon_padding_left)
                            - context.getResources().getDimensionPixelOffset(R.dimen.topic_horizon_padding_right);
                }
            } else {
                //新城直接最大为屏幕
                singleImageMaxWidth = BusOnlineApp.sWidth;
            }
            return singleImageMaxWidth;
        }
    }

    public void setGridViewWidth(int width) {
        // Only shrinks the limit, and only after it has been computed: while the field is still 0,
        // no positive width passes the check. An imageSize already cached from the old limit is
        // not recomputed.
        if (width > 0 && width < singleImageMaxWidth) {
            singleImageMaxWidth = width;
        }
    }

    private int getTotalSpace() {
        //要根据老城新城进行区分
        if (totalSpace == 0) {
            totalSpace = 2 * getSpace();
        }
        return totalSpace;
    }

    private int getImageSize() {
        //要根据老城新城进行区分
        if (imageSize == 0) {
            // Three cells and two gaps fill the limit: with a width of 1080 and space 6, (1080 -
            // 12) / 3 = 356.
            imageSize = (getSingleImageMaxWidth() - getTotalSpace()) / 3;
        }
        return imageSize;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Inflates custom_topic_content into this layout and wires taps on the content and section
     * views to onClick. A tap on an empty grid spot also opens the topic.
     */
    private void init(final Context context) {
        this.context = context;
        rootLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.custom_topic_content, this);
        contentText = (TextView) rootLayout.findViewById(R.id.content);//正文
        imageGrid = (MyGridView) rootLayout.findViewById(R.id.totpic_images);//gridview显示多张图片
        redPacketView = (RedPacketTopicView) rootLayout.findViewById(R.id.topic_content_redpacket);//红包卡片
        footerView = findViewById(R.id.topic_footer);//底部布局
        sectionPrefixView = (TextView) rootLayout.findViewById(R.id.section_prefix);//当前话题分区id或者名称前面的前缀
        sectionView = (TextView) rootLayout.findViewById(R.id.section);//当前话题分区名称
        contentText.setOnClickListener(this);
        sectionView.setOnClickListener(this);
        imageGrid.setOnClickBlankPositionListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.openTopicSimple(context, topic, false);
            }
        });
        praiseRightView = (TextView) rootLayout.findViewById(R.id.praise_right);
        centerLayout = rootLayout.findViewById(R.id.centerLayout);
        leftLayout = rootLayout.findViewById(R.id.leftLayout);
        rightLayout = rootLayout.findViewById(R.id.rightLayout);
        centerShareLayout = rootLayout.findViewById(R.id.centerShareLayout);
        // Choosing a layout here makes praiseView and commentView non-null before any setter or
        // setData touches them.
        setBottomLayoutFlag(LAYOUT_CENTER);

        // For newfold == 0 the text color changes, the left layout replaces the center one, and
        // leftSectionView is looked up. Otherwise leftSectionView stays null and setData skips it.
        if (CityManager.getInstance().getUserSelectedCity().newfold == 0) {
            //老城
            contentText.setTextColor(getResources().getColor(R.color.topic_content_color));

            //老城的布局两边，默认为左边布局
            setBottomLayoutFlag(LAYOUT_LEFT);

            leftSectionView = (TextView) findViewById(R.id.left_section);
            leftSectionView.setOnClickListener(this);
        }
    }

    /**
     * Replaces onClick as the content handler and clears the grid's blank-spot listener, so taps
     * on empty grid space no longer open the topic.
     */
    public void setOnContentListener(OnClickListener listener) {
        contentText.setOnClickListener(listener);
        imageGrid.setOnClickBlankPositionListener(null);
    }

    /**
     * Reads this.topic, so call it after setData. When TopicUtil.resolveTopicLocId returns false,
     * the praise view gets no listener.
     */
    public void setOnPraiseClickListener(OnClickListener listener) {
        if (TopicUtil.resolveTopicLocId(topic)) {
            praiseView.setOnClickListener(listener);
        } else {
            praiseView.setOnClickListener(null);
        }
    }

    public void setOnContentLongClickListener(OnLongClickListener listener) {
        contentText.setOnLongClickListener(listener);
    }

    public void setOnCommentClickListener(OnClickListener listener) {
        // The new listener replaces any earlier one, including the onClick that
        // refreshCommentClick may have attached.
        if (TopicUtil.resolveTopicLocId(topic)) {
            if (commentView.isClickable()) {
                commentView.setOnClickListener(null);
            }
            commentView.setOnClickListener(listener);
        } else {
            commentView.setOnClickListener(null);
        }
    }


    /**
     * Attaches onClick to a comment view that is not yet clickable, and only when
     * resolveTopicLocId accepts the topic. Setting a listener makes the view clickable, so later
     * calls skip it until setBottomLayoutFlag marks a center or right comment view unclickable
     * again.
     */
    private void refreshCommentClick() {
        if (commentView != null) {
            if (!commentView.isClickable()) {
                if (TopicUtil.resolveTopicLocId(topic)) {
                    commentView.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * @Description: 设置点赞数
     */
    public void setPraiseFlag(int isPraise) {
        // Shows the topic's praise count, plays the scale-alpha animation and marks the view
        // selected only when isPraise is positive. It needs a topic already set by setData.
        if (isPraise > 0) {
            praiseView.setText(topic.getPraisecount() + "");
            praiseView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.scale_alpha_ani));
        } else {
            praiseView.setText(topic.getPraisecount() + "");
        }
        praiseView.setSelected((isPraise > 0) ? true : false);
    }

    public void setSetionPrefixView(String showPrefix) {
        sectionPrefixView.setText(showPrefix);
    }

    public void setSectionLayout(boolean showSection) {
        // Stored for setData, which rechecks the section before showing the footer; showing the
        // footer here does not fill sectionView.
        sectionVisible = showSection;
        if (showSection) {
            footerView.setVisibility(VISIBLE);
        } else {
            footerView.setVisibility(GONE);
        }
    }

    public void setBottomLayoutFlag(int flag) {
        // Clears the listener on the current praise view before praiseView is repointed, so the
        // button of a hidden layout keeps no old handler.
        if (praiseView != null) {
            praiseView.setOnClickListener(null);
        }

        if (flag == LAYOUT_CENTER) {
            centerLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);
            centerShareLayout.setVisibility(View.GONE);
            praiseRightView.setVisibility(View.GONE);

            praiseView = (TextView) rootLayout.findViewById(R.id.center_praise);
            commentView = (TextView) rootLayout.findViewById(R.id.center_comment);
            // Marks the comment view unclickable so the next refreshCommentClick attaches onClick
            // to it.
            commentView.setClickable(false);
        } else if (LAYOUT_LEFT == flag) {
            centerLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            centerShareLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
            praiseRightView.setVisibility(View.GONE);

            praiseView = (TextView) rootLayout.findViewById(R.id.left_praise);
            commentView = (TextView) rootLayout.findViewById(R.id.left_comment);
        } else if (LAYOUT_SHARE == flag) {
            centerShareLayout.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);
            praiseRightView.setVisibility(GONE);

            shareIcon = (ImageView) rootLayout.findViewById(R.id.imageViewShareIcon);
            praiseView = (TextView) rootLayout.findViewById(R.id.textCenterPraise);
            commentView = (TextView) rootLayout.findViewById(R.id.textCenterComment);
        } else if (flag == LAYOUT_PRAISE_ONLY) {
            centerShareLayout.setVisibility(View.GONE);
            centerLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);

            // Only praiseView is repointed here. commentView keeps the view chosen by the previous
            // flag, and setData still writes the reply count into it.
            praiseRightView.setVisibility(View.VISIBLE);
            praiseView = praiseRightView;
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);
            centerShareLayout.setVisibility(View.GONE);
            praiseRightView.setVisibility(View.GONE);

            praiseView = (TextView) rootLayout.findViewById(R.id.right_praise);
            commentView = (TextView) rootLayout.findViewById(R.id.right_comment);
            commentView.setClickable(false);
        }
    }

    public void setData(Topic topic, int contentMaxLines, boolean showLeftSection) {
        // Stores the line limit and then delegates; the limit stays in place for later setData
        // calls.
        this.contentMaxLines = contentMaxLines;
        setData(topic, showLeftSection);
    }

    public void setInListStatus(boolean inList) {
        // Read by PictureAdapter when it binds: it caps the grid at three cells and enables the
        // photo-count badge.
        this.inList = inList;
    }

    public void setData(Topic topic, boolean showLeftSection) {
        this.topic = topic;


        // A null topic only clears the text; the grid, counts, footer and red-packet card keep
        // their previous state.
        if (this.topic == null) {
            contentText.setText("");
        } else {
            if (!TextUtils.isEmpty(this.topic.getContent())) {
                // The content view must be an MTextView in the inflated layout; the formatted text
                // is set with the current contentMaxLines.
                contentText.setVisibility(View.VISIBLE);
                ((MTextView) contentText).setMText(TextFormatter.formatContent(context,
                        contentText, this.topic.getContent()), contentMaxLines);
            } else {
                contentText.setText("");
                contentText.setVisibility(View.GONE);
            }

            refreshCommentClick();

            // The left label shows only when the caller asks for it, the layout provides it, and
            // the section has an id other than "0" and a non-empty name.
            if (showLeftSection && leftSectionView != null) {
                Section section = this.topic.getSection();
                if (section != null
                        && !"0".equals(section.getId())
                        && !TextUtils.isEmpty(section
                        .getName())) {
                    leftSectionView.setVisibility(View.VISIBLE);
                    leftSectionView.setText(section.getName());
                } else {
                    leftSectionView.setVisibility(View.GONE);
                }
            } else if (leftSectionView != null) {
                leftSectionView.setVisibility(View.GONE);
            }

            //显示底部布局操作
            if (sectionVisible) {
                // Any exception while reading the section, such as one from a null section, hides
                // the footer instead of propagating.
                try {
                    Section section = this.topic.getSection();
                    String name = section.getName();
                    if (!"0".equals(section.getId())
                            && !TextUtils.isEmpty(name)) {
                        sectionView.setText(name);
                        footerView.setVisibility(VISIBLE);
                    } else {
                        footerView.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    footerView.setVisibility(GONE);
                }
            } else {
                footerView.setVisibility(GONE);
            }

            if (this.topic.getPraise_flag() > 0) {
                praiseView.setSelected(true);
            } else {
                praiseView.setSelected(false);
            }

            // Negative counts render as empty text; 0 and above render as the number.
            int pc = this.topic.getPraisecount();
            if (pc >= 0) {
                praiseView.setText(pc + "");
            } else {
                praiseView.setText("");
            }

            int cc = this.topic.getReplycount();
            if (cc >= 0) {
                commentView.setText(cc + "");
            } else {
                commentView.setText("");
            }

            //发红包的逻辑
            if (topic.getMark() != null && topic.getMark().getRedpacket() != 0) {
                // A non-zero redpacket mark shows the card and hides the picture grid. A null
                // detail leaves the card's earlier data in place.
                redPacketView.setVisibility(View.VISIBLE);
                RedPacketInfo info = topic.getRedpacket_detail();
                if (info != null) {
                    redPacketView.setData(info);
                }
                imageGrid.setVisibility(View.GONE);
            } else {
                redPacketView.setVisibility(View.GONE);

                final ArrayList<Picture> pictures = this.topic.getPictures();
                // 需要根据图片的张数，对gridview布局调整
                if (pictures != null && pictures.size() != 0) {
                    imageGrid.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = imageGrid.getLayoutParams();
                    // One picture uses a single wrap-content column without spacing. With cells of
                    // 356 and space 6, two pictures give a width of 2 * 356 + 6 = 718, and three
                    // or more give 3 * 356 + 2 * 6 = 1080.
                    if (pictures.size() == 1) {
                        imageGrid.setHorizontalSpacing(0);
                        imageGrid.setVerticalSpacing(0);
                        imageGrid.setNumColumns(1);
                        params.height = LayoutParams.WRAP_CONTENT;
                        params.width = LayoutParams.WRAP_CONTENT;
                    } else if (pictures.size() == 2) {
                        imageGrid.setHorizontalSpacing(getSpace());
                        imageGrid.setVerticalSpacing(getSpace());
                        params.height = LayoutParams.WRAP_CONTENT;
                        imageGrid.setNumColumns(2);
                        params.width = (int) (2 * getImageSize() + 1
                                * getSpace());
                    } else if (pictures.size() > 0) {
                        imageGrid.setHorizontalSpacing(getSpace());
                        imageGrid.setVerticalSpacing(getSpace());
                        imageGrid.setNumColumns(3);
                        params.height = LayoutParams.WRAP_CONTENT;
                        params.width = (int) (3 * getImageSize() + 2
                                * getSpace());
                    }
                    imageGrid.setLayoutParams(params);

                    // The adapter gets the single-image limit used to size a lone picture; each
                    // setData call builds a new adapter.
                    PictureAdapter adapter = new PictureAdapter(pictures, getSingleImageMaxWidth());
                    imageGrid.setAdapter(adapter);
                    imageGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // 延迟多点击的结果
                            long curTime = System.currentTimeMillis();
                            // Taps within 500 ms of the last accepted tap are dropped;
                            // lastClickTime is shared by every item listener this view has
                            // created.
                            if (curTime - lastClickTime > 500) {
                                lastClickTime = curTime;
                                AppUtils.previewPictures(context, pictures, position);
                            }
                        }
                    });
                } else {
                    imageGrid.setVisibility(View.GONE);
                }
            }
        }
    }

    /*
     * @Description: 图片的点击延迟
    */
    long lastClickTime = 0;

    /**
     * shareIcon is only looked up once LAYOUT_SHARE has been chosen; before that, this call does
     * nothing.
     */
    public void setShareClickListener(OnClickListener listener) {
        if (shareIcon != null) {
            shareIcon.setOnClickListener(listener);
        }
    }

    public void setOnSectionClickListener(final OnClickListener listener) {
        // Replaces onClick as the section handler. The listener must be non-null, since it is
        // called without a check.
        sectionView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Binds ThumbnailImageView cells for the grid. Cell size, URL rewriting and the count badge
     * depend on the outer view's inList, pageType and cached sizes.
     */
    public class PictureAdapter extends BaseAdapter {
        private ArrayList<Picture> pictures;
        private int maxWidth = BusOnlineApp.sWidth;  //默认最大等于屏幕宽度

        public PictureAdapter(ArrayList<Picture> pictures, int maxWidth) {
            this.pictures = pictures;
            this.maxWidth = maxWidth;
        }

        @Override
        public int getCount() {
            // In a list the grid shows at most three cells, e.g. 7 pictures give 3; otherwise it
            // shows every picture.
            int count = 0;
            if (pictures != null) {
                if (inList) {
                    // 话题列表中只显示3张
                    count = pictures.size() > 3 ? 3 : pictures.size();
                } else {
                    // 详情页中显示所有
                    count = pictures.size();
                }

            }
            return count;
        }

        /**
         * @param position
         * @return
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return getPicture(position);
        }

        /**
         * Returns null for positions past the end instead of throwing.
         */
        public Picture getPicture(int position) {
            if (pictures != null && pictures.size() > position) {
                return pictures.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (pictures != null && pictures.size() > position) {
                Picture pic = pictures.get(position);
                if (pic != null) {
                    ViewHolder viewHolder;
                    // A new cell is the ThumbnailImageView itself, with its holder stored as a tag
                    // keyed by the layout id; a reused cell reads the holder back.
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        viewHolder.thumbnailView = new ThumbnailImageView(
                                context);
                        viewHolder.thumbnailView.getImageView().setScaleType(
                                ImageView.ScaleType.CENTER_CROP);
                        convertView = viewHolder.thumbnailView;
                        convertView.setTag(R.layout.custom_topic_content,
                                viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView
                                .getTag(R.layout.custom_topic_content);
                    }

                    int width = 0, height = 0;
                    // Several pictures use square cells of getImageSize. A single picture gets its
                    // size from UiHelper, based on its own dimensions and the width limit.
                    if (pictures.size() > 1) {
                        width = height = getImageSize();
                    } else {
                        int[] sizes;
                        if (CityManager.getInstance().getUserSelectedCity().newfold == 0) {
                            sizes = UiHelper.calcPhotoSize(context, pic.getWidth(), pic.getHeight(), maxWidth, pageType);
                        } else {
                            sizes = UiHelper.calcThumbnailSize(pic, getSingleImageMaxWidth());
                        }
                        width = sizes[0];
                        height = sizes[1];
                    }
                    // Any non-positive result falls back to a third of the screen in each
                    // direction.
                    if (width <= 0 || height <= 0) {
                        width = BusOnlineApp.sWidth / 3;
                        height = BusOnlineApp.sHeight / 3;
                    }
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            width, height);
                    viewHolder.thumbnailView.setLayoutParams(params);

                    String url = pic.getPicture();
                    if (!TextUtils.isEmpty(url)) {
                        // In a list with more than three pictures, the third cell carries the
                        // total picture count.
                        if (inList && pictures.size()>3  && position == 2) {
                            // 当需要显示总的照片数 且当前为第三个位置
                            viewHolder.thumbnailView.setImageCountText(pictures
                                    .size());
                        }
                        viewHolder.thumbnailView.setImageType(url);
                        File file = new File(url);
                        // Local files load directly at the cell size with center-crop; anything
                        // else goes through the network branch.
                        if (file.exists() && file.isFile()) {
                            Glide.with(context).load(file)
                                    .asBitmap().override(width, height)
                                    .centerCrop()
                                    .placeholder(R.drawable.image_default)//默认图片
                                    .error(R.drawable.image_default_error)//错误图片
                                    .into(viewHolder.thumbnailView.getImageView());
                        } else {
                            // A non-http URL that has an entry in topicLocNetUrlMap is swapped for
                            // the mapped URL. The entry is removed and the Picture is updated, so
                            // the lookup happens only once.
                            if (!url.startsWith("http")) {
                                String s = BusOnlineApp.topicLocNetUrlMap
                                        .get(url);
                                if (s != null) {
                                    BusOnlineApp.topicLocNetUrlMap.remove(url);
                                    url = s;
                                    pic.setPicture(url);
                                }
                            }
                            // A size suffix is added when the source is larger than the cell; a
                            // GIF that is not larger gets a fixed 200 by 200 suffix.
                            if ((pic.getWidth() > width || pic.getHeight() > height)) {
                                url = AppUtils.appendSizeSuffix(url, width,
                                        height);
                            } else if (url.endsWith(".gif")) {
                                url = AppUtils.appendSizeSuffix(url, 200, 200);
                            }
                            Glide.with(context)
                                    .load(url).asBitmap().override(width, height)
                                    .centerCrop()
                                    .placeholder(R.drawable.image_default)//默认图片
                                    .error(R.drawable.image_default_error)//错误图片
                                    .into(viewHolder.thumbnailView.getImageView());
                            // Records the URL actually loaded, size suffix included.
                            pic.setThumbnailUrl(url);
                        }
                    } else {
                        viewHolder.thumbnailView.getImageView()
                                .setImageResource(R.drawable.image_default_error);
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            private ThumbnailImageView thumbnailView;
        }

    }

    @Override
    public void onClick(View view) {
        // Comment taps from the center and right layouts need a login and then open the topic with
        // its second flag true. Left comments open it without a login check, and only for newfold
        // == 0. Both section ids open the topic's section when a topic is set.
        switch (view.getId()) {
            case R.id.content:

                AppUtils.openTopicSimple(context, topic, false);
                break;
            case R.id.center_comment:
            case R.id.right_comment:
                if (AppUtils.checkLogin()) {
                    AppUtils.openTopicSimple(context, topic, true);
                } else {
                    AppUtils.startLogin(context);
                }
                break;

            case R.id.section:
                if (topic != null) {
                    AppUtils.openSection(context, topic.getSection());
                }
                break;

            case R.id.left_comment:
                if (CityManager.getInstance().getUserSelectedCity().newfold == 0) {
                    AppUtils.openTopicSimple(context, topic, true);
                }
                break;

            case R.id.left_section:
                if (topic != null) {
                    AppUtils.openSection(context, topic.getSection());
                }
                break;
        }
    }
}
