/*
 * Adapts a mixed list for a topic feed: a list of Adver objects at position 0 becomes a header
 * with a banner carousel and a menu row, and each Topic becomes a text row or a picture row.
 * getItemViewType picks one of three layouts, and getView either reinflates a row or reuses a
 * recycled one through its holder before binding the item. buildTopLayout and addBannerPage build
 * a new header on every call and store its pager in adPager. The auto-scroll timer reads adPager,
 * so pages only advance once a header with children exists. onAttentionSuccess updates follow
 * flags in place and redraws.
 */
package com.quavivio.app.bus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.CommunityEssenceActivity;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.Attrib;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DensityUtil;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.widget.ImagePagerAdapter;
import com.quavivio.app.bus.widget.MTextView;
import com.quavivio.app.bus.widget.PictureMainlyView;
import com.quavivio.app.bus.widget.TextMainlyView;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.menu.MenuLinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.LoopCirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TopicListAdapter2 extends BaseTopicAdapter implements View.OnClickListener {
    /**
     * Banner height as a fraction of screen width, e.g. sWidth 1080 gives (int)(1080 * 0.3) = 324
     * px.
     */
    public static final float BANNER_HEIGHT_RATIO = 0.3f;

    /**
     * Used as both the initial delay and the period of the auto-scroll timer.
     */
    public static final int AUTO_SCROLL_INTERVAL_MS = 5000;

    /**
     * Holds Topic objects plus, at index 0, possibly an ArrayList of Adver. The constructor keeps
     * the caller's list reference, so the caller's later edits show after notifyDataSetChanged.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Sent as the "sectionData" extra when the essence button is clicked.
     */
    private Section section;
    /**
     * Replaced each time buildTopLayout runs and read by the timer task, so auto-scroll drives
     * whichever header was built most recently.
     */
    private ViewPager adPager = null;

    /**
     * items may be null; getCount then reports 0 and getView returns empty views.
     */
    public TopicListAdapter2(Activity context, ArrayList<Object> items) {
        super(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range or null-list lookups return null instead of throwing; getItemViewType
        // depends on this for position 0 of an empty list.
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping: 0 is the header, 1 is a Topic with non-empty content, 2 is a Topic with empty
        // content. For example, a Topic with content "" at position 3 gives 2, and an ArrayList at
        // position 0 gives 0.
        Object o = getItem(position);
        // For top layout
        if (position == 0 && (o == null || !(o instanceof Topic))) {
            return 0;
        }
        if (o != null && o instanceof Topic) {
            if (!TextUtils.isEmpty(((Topic) o).getContent())) {
                return 1;
            } else {
                return 2;
            }
        }
        // Any non-Topic after position 0 falls into type 1, and getView then returns a bare
        // TextView for it.
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 2, so the list keeps a separate
        // recycle pool per type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        // A position past the end yields a blank View rather than an exception.
        if (items == null || items.size() <= position) {
            ret = new View(context);
            return ret;
        }

        int type = getItemViewType(position);
        final Object o = items.get(position);
        switch (type) {
            case 0:
                try {
                    // The header ignores convertView and is rebuilt from scratch, so the banner
                    // and menu reflect the current Adver list on each redraw.
                    if (o instanceof ArrayList) {
                        ret = buildTopLayout(convertView, (ArrayList<Adver>) o);
                    } else {
                        ret = new View(context);
                    }
                } catch (Exception e) {
                    // A failure while building the header is logged and replaced by an empty view
                    // so the rest of the list still renders.
                    LogUtil.d("myException:" + e.getMessage());
                    ret = new View(context);
                }
                break;

            case 1:
                if (!(o instanceof Topic)) {
                    ret = new TextView(context);
                } else {

                    final Topic topic = (Topic) o;
                    if (topic != null) {
                        TextItemHolder holder;
                        // The text holder is kept under the keyed tag R.layout.topic_text_item. A
                        // recycled view without that tag is treated as unusable and reinflated.
                        if (convertView == null
                                || convertView.getTag(R.layout.topic_text_item) == null) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.topic_text_item, null);
                            holder = new TextItemHolder();
                            holder.header = (TopicHeaderView) convertView.findViewById(R.id.topic_header);
                            holder.textContent = (TextMainlyView) convertView.findViewById(R.id.topic_content);

                            holder.spLayout = (LinearLayout) convertView.findViewById(R.id.layoutSP);
                            holder.topTypeLabel = (TextView) convertView.findViewById(R.id.topicTopType);
                            holder.contentText = (MTextView) convertView.findViewById(R.id.textViewTopContent);
                            convertView.setTag(R.layout.topic_text_item, holder);
                        } else {
                            holder = (TextItemHolder) convertView.getTag(R.layout.topic_text_item);
                            // Clears the previous topic's content before rebinding, because
                            // recycled rows keep their old state.
                            holder.textContent.reset();
                        }
                        // A nonzero sp mark switches the row to the promoted layout, which shows
                        // only the attrib title and a label, and hides the normal header and body.
                        if (topic.getMark() != null
                                && topic.getMark().getSp() != 0) {
                            holder.spLayout.setVisibility(View.VISIBLE);
                            holder.header.setVisibility(View.GONE);
                            holder.textContent.setVisibility(View.GONE);

                            Attrib attrib = topic.getAttrib();
                            if (attrib != null) {
                                holder.contentText.setMText(TextFormatter.format(context, holder.contentText, attrib.title), 1);
                                // Label 1 shows the blue "top" badge and 2 the orange extension
                                // badge. Any other value clears the text and background so a
                                // recycled row keeps no stale badge.
                                if (attrib.label == 1){
                                    holder.topTypeLabel.setBackgroundResource(R.drawable.rounded_corners_blue_topic);
                                    holder.topTypeLabel.setText(R.string.topic_top);
                                } else if (attrib.label == 2) {
                                    holder.topTypeLabel.setBackgroundResource(R.drawable.rounded_corners_orange_topic);
                                    holder.topTypeLabel.setText(R.string.topic_extension);
                                } else {
                                    holder.topTypeLabel.setBackgroundResource(R.color.transparent);
                                    holder.topTypeLabel.setText("");
                                }
                            } else {
                                // With no attrib, the promoted title and badge are blanked for the
                                // same recycling reason.
                                holder.contentText.setMText("");
                                holder.topTypeLabel.setBackgroundResource(R.color.transparent);
                                holder.topTypeLabel.setText("");
                            }

                        } else {
                            holder.spLayout.setVisibility(View.GONE);
                            holder.header.setVisibility(View.VISIBLE);
                            holder.textContent.setVisibility(View.VISIBLE);

                            holder.header.setData(topic, TopicHeaderView.HEADER_TYPE.SQU_LIST);
                            holder.textContent.setData(topic);
                        }

                        // Re-set on every bind so the listener captures this row's topic. Promoted
                        // rows go to the attrib handler, others open the topic.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (topic != null){
                                    if (topic.getMark() != null
                                            && topic.getMark().getSp() != 0){
                                        AppUtils.handleAttribClick(context, topic.getAttrib());
                                    } else {
                                        AppUtils.openTopicSimple(context, topic, false);
                                    }
                                }
                            }
                        });
                    }
                    ret = convertView;
                }
                break;

            case 2:
                if (!(o instanceof Topic)) {
                    ret = new TextView(context);
                } else {
                    final Topic topic = (Topic) o;
                    if (topic != null) {
                        PictureItemHolder holder;
                        // Within type 2 a recycled view is either a picture row or the TextView
                        // returned for a non-Topic item. Only the TextView case, or a missing
                        // view, forces a new inflation.
                        if (convertView == null
                                || convertView instanceof TextView) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.topic_picture_item, null);
                            holder = new PictureItemHolder();
                            holder.header = (TopicHeaderView) convertView
                                    .findViewById(R.id.topic_header2);
                            holder.pictureContent = (PictureMainlyView) convertView
                                    .findViewById(R.id.topic_content2);

                            holder.spLayout = (LinearLayout) convertView.findViewById(R.id.layoutSP);
                            holder.topTypeLabel = (TextView) convertView.findViewById(R.id.topicTopType);
                            holder.contentText = (MTextView) convertView.findViewById(R.id.textViewTopContent);
                            // Picture rows use the untagged slot, unlike text rows, which use a
                            // keyed tag.
                            convertView.setTag(holder);
                        } else {
                            holder = (PictureItemHolder) convertView.getTag();
                            // Clears images and text left by the previous topic before rebinding.
                            holder.pictureContent.reset();
                        }

                        if (topic.getMark() != null
                                && topic.getMark().getSp() != 0) {
                            holder.spLayout.setVisibility(View.VISIBLE);
                            holder.header.setVisibility(View.GONE);
                            holder.pictureContent.setVisibility(View.GONE);

                            Attrib attrib = topic.getAttrib();
                            if (attrib != null) {
                                holder.contentText.setMText(TextFormatter.format(context, holder.contentText, attrib.title), 1);
                                if (attrib.label == 1){
                                    holder.topTypeLabel.setBackgroundResource(R.drawable.rounded_corners_blue_topic);
                                    holder.topTypeLabel.setText(R.string.topic_top);
                                } else if (attrib.label == 2) {
                                    holder.topTypeLabel.setBackgroundResource(R.drawable.rounded_corners_orange_topic);
                                    holder.topTypeLabel.setText(R.string.topic_extension);
                                } else {
                                    holder.topTypeLabel.setBackgroundResource(R.color.transparent);
                                    holder.topTypeLabel.setText("");
                                }
                            } else {
                                holder.contentText.setMText("");
                                holder.topTypeLabel.setBackgroundResource(R.color.transparent);
                                holder.topTypeLabel.setText("");
                            }
                        } else {
                            holder.spLayout.setVisibility(View.GONE);
                            holder.header.setVisibility(View.VISIBLE);
                            holder.pictureContent.setVisibility(View.VISIBLE);

                            holder.header.setData(topic, TopicHeaderView.HEADER_TYPE.SQU_LIST);
                            holder.pictureContent.setData(topic);
                        }

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (topic != null){
                                    if (topic.getMark() != null
                                            && topic.getMark().getSp() != 0){
                                        AppUtils.handleAttribClick(context, topic.getAttrib());
                                    } else {
                                        AppUtils.openTopicSimple(context, topic, false);
                                    }
                                }
                            }
                        });
                    }
                    ret = convertView;
                }
                break;

            default:
                // getItemViewType only returns 0 to 2, so this branch just hands back the recycled
                // view.
                ret = convertView;
                break;
        }
        return ret;
    }

    private View buildTopLayout(View convertView, ArrayList<Adver> topActivityList) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Builds a fresh header; every section starts hidden and is shown only when a matching
        // Adver type appears.
        View ret = mInflater.inflate(R.layout.top_layout, null);
        View oneLayout = ret.findViewById(R.id.oneLayout);
        int bannerHeight = (int)(BusOnlineApp.sWidth * BANNER_HEIGHT_RATIO);
        oneLayout.setLayoutParams(new LinearLayout.LayoutParams(BusOnlineApp.sWidth, bannerHeight));

        View twoLayout = ret.findViewById(R.id.twoLayout);
        // The menu row is 65 dp tall, converted to pixels through the screen density.
        twoLayout.setLayoutParams(new LinearLayout.LayoutParams(BusOnlineApp.sWidth, (int) (65 * DensityUtil.getDensity())));

        View splitLine = ret.findViewById(R.id.divider);

        oneLayout.setVisibility(View.GONE);
        twoLayout.setVisibility(View.GONE);
        splitLine.setVisibility(View.GONE);

        adPager = (ViewPager) ret.findViewById(R.id.adViewPager);
        LoopCirclePageIndicator indicator = (LoopCirclePageIndicator) ret.findViewById(R.id.pager_indicator);
        final MenuLinearLayout gridLayout = (MenuLinearLayout) ret.findViewById(R.id.menusLayout);

        int imagewidth = BusOnlineApp.sWidth;
        int imageHeight = bannerHeight;
        ArrayList<View> arrayList = new ArrayList<View>();
        // reindex2 is the next menu child index and view id, starting at 0. bannerIndex counts
        // banners, so the page index passed on is 1-based.
        int reindex2 = -1;
        int bannerIndex = -1;
        for (int reindex1 = 0; topActivityList != null && reindex1 < topActivityList.size(); ++reindex1) {
            final Adver adver = topActivityList.get(reindex1);
            // Types 100 to 110 become banner pages and types 5 to 9 become menu buttons; every
            // other type is skipped. Either kind makes the divider visible.
            if (adver.type >= 100 && adver.type <= 110) {
                if (splitLine.getVisibility() != View.VISIBLE) {
                    splitLine.setVisibility(View.VISIBLE);
                }
                bannerIndex ++;
                // The first banner gives bannerIndex 0 and pageIndex 1, the second gives pageIndex
                // 2, and so on.
                addBannerPage(arrayList, oneLayout, mInflater, adver, imagewidth, imageHeight, bannerIndex + 1);
            } else if (adver.type >= 5 && adver.type <= 9) {
                if (twoLayout.getVisibility() != View.VISIBLE) {
                    twoLayout.setVisibility(View.VISIBLE);
                }
                if (splitLine.getVisibility() != View.VISIBLE) {
                    splitLine.setVisibility(View.VISIBLE);
                }
                View gridView = mInflater.inflate(R.layout.menu_layout, null);
                // Each menu button takes a quarter of the screen width, e.g. 270 px on a 1080 px
                // screen.
                gridView.setLayoutParams(new LinearLayout.LayoutParams(
                        BusOnlineApp.sWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                gridView.setPadding(0, (int)(7 * DensityUtil.getDensity()), 0, (int)(7 * DensityUtil.getDensity()));
                ImageView image = (ImageView) gridView.findViewById(R.id.menuButton);
                int menuImageSize = (int)(34 * DensityUtil.getDensity());
                image.setLayoutParams(new LinearLayout.LayoutParams(menuImageSize, menuImageSize));
                TextView textView = (TextView) gridView.findViewById(R.id.menuText);
                textView.setTextSize(12 * DensityUtil.getTextScale());
                com.bumptech.glide.Glide.with(context)
                        .load(adver.adverUrl).asBitmap()
                        .override(menuImageSize, menuImageSize)
                        .placeholder(R.drawable.image_default)
                        .error(R.drawable.image_default_error).centerCrop()
                        .into(image);
                textView.setText(adver.name);
                reindex2 ++;
                // The id equals the button's position in the row, and the tag carries the Adver
                // jump URL.
                gridView.setId(reindex2);
                gridView.setTag(adver.adverJpumpUrl);
                gridLayout.addView(gridView, reindex2);
                gridView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.handleAdverClick(context, adver, 4);
                    }
                });
            }
        }
        // nCount is the real banner count, taken before any pages are duplicated below.
        int nCount = arrayList.size();
        if (nCount > 0) {
            // With exactly two banners, both are appended again in order, so the pager holds A, B,
            // A, B. The copies read their Adver back from the tag set in addBannerPage and reuse
            // page indexes 1 and 2, so analytics events keep the original numbering.
            if (nCount == 2) {
                Adver adver0 = (Adver) arrayList.get(0).getTag();
                addBannerPage(arrayList, oneLayout, mInflater, adver0, imagewidth, imageHeight, 1);
                Adver adver1 = (Adver) arrayList.get(1).getTag();
                addBannerPage(arrayList, oneLayout, mInflater, adver1, imagewidth, imageHeight, 2);
            }
            ImagePagerAdapter viewpagerAdapter = new ImagePagerAdapter(arrayList);
            adPager.setAdapter(viewpagerAdapter);
            adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            // The indicator appears only for more than one real banner and is given nCount, so two
            // banners show two dots even though the pager holds four pages.
            if (nCount > 1) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setViewsCount(nCount);
                indicator.setViewPager(adPager);
            } else {
                indicator.setVisibility(View.GONE);
            }
            // Starts at the position ImagePagerAdapter reports rather than at index 0.
            adPager.setCurrentItem(viewpagerAdapter.getStartPosition());
        }
        gridLayout
                .setonMenuItemSelectedListener(new MenuLinearLayout.OnMenuItemSelectedListener() {
                    @Override
                    public void onMenuItemSelected(int index) {
                    }
                });
        return ret;
    }

    /**
     * Shows the banner container, inflates one page image, loads the Adver picture at banner size,
     * tags the image with the Adver, and appends it. It returns the same list it was given, and
     * the call order decides the page order.
     */
    private ArrayList<View> addBannerPage(ArrayList<View> imageList, View parentView,
                                          LayoutInflater mInflater, final Adver adver, int imagewidth,
                                          int imageHeight, final int pageIndex) {
        if (parentView.getVisibility() != View.VISIBLE) {
            parentView.setVisibility(View.VISIBLE);
        }
        ImageView image = (ImageView) mInflater.inflate(R.layout.viewpager_item, null);
        com.bumptech.glide.Glide.with(context)
                .load(adver.adverUrl).asBitmap()
                .override(imagewidth, imageHeight)
                .placeholder(R.drawable.image_default)
                .error(R.drawable.image_default_error).centerCrop().into(image);
        // The tag lets buildTopLayout recover the Adver when it duplicates pages.
        image.setTag(adver);
        imageList.add(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.handleAdverClick(context, adver, 4);
                // The event name ends with the 1-based page index, e.g. the second banner sends a
                // name ending in "_2".
                MobclickAgent.onEvent(context, "v3_6_0_ad_community_" + pageIndex);
            }
        });
        return imageList;
    }

    @Override
    public void onAttentionSuccess() {

        // Taken from the inherited user field once, before the loop, where a local variable named
        // user hides that field.
        final String uid = user.getUid();

        // Every topic by the followed user is marked as listened, and the list is redrawn.
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof Topic) {
                Topic t = (Topic) o;
                User user = t.getUser();

                // Matches topic authors by uid and sets their listen flag to 1 directly on the
                // shared Topic objects.
                if (user != null && uid.equals(user.getUid())) {
                    user.setListen(1);
                }
            }
        }

        // Redraws so the headers of every matching row show the followed state.
        notifyDataSetChanged();
    }

    /**
     * View references for a text row, kept under the keyed tag R.layout.topic_text_item. The sp
     * fields serve promoted rows; header and textContent serve normal rows.
     */
    static class TextItemHolder {
        private TopicHeaderView header;
        private TextMainlyView textContent;

        private LinearLayout spLayout;
        private TextView topTypeLabel;
        private MTextView contentText;
    }

    /**
     * Same as the text holder but with a picture body, and stored in the view's untagged slot.
     */
    static class PictureItemHolder {
        private TopicHeaderView header;
        private PictureMainlyView pictureContent;

        private LinearLayout spLayout;
        private TextView topTypeLabel;
        private MTextView contentText;
    }

    @Override
    public void onClick(View v) {
        // Only the section essence button is handled; it opens the essence screen with the current
        // section.
        switch (v.getId()) {
            case R.id.section_essense:
                Intent essenceIntent = new Intent(context, CommunityEssenceActivity.class);
                essenceIntent.putExtra("sectionData", section);
                AppUtils.startActivitySafe(context, essenceIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Null while no auto-scroll is running; stopAutoScroll resets it to null.
     */
    private Timer timer;

    /**
     * Every call creates a new Timer and stores it in the field. Its task runs on the timer
     * thread, skips a tick while no pager or no pages exist, and posts the page change to the
     * pager's UI thread, since the view must not be touched from the timer thread.
     */
    public void startAutoScroll() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (adPager != null && adPager.getChildCount() > 0) {
                    adPager.post(new Runnable() {
                        @Override
                        public void run() {
                            // Moves one page forward with animation, e.g. from page 7 to page 8.
                            int pos = adPager.getCurrentItem() + 1;
                            adPager.setCurrentItem(pos, true);
                        }
                    });

                }
            }
        }, AUTO_SCROLL_INTERVAL_MS, AUTO_SCROLL_INTERVAL_MS);
    }

    /**
     * Cancels the current timer and clears the field; it does nothing when no timer is running, so
     * it can be called repeatedly.
     */
    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
