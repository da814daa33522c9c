/*
 * Feeds a ListView of community content from one mixed list, where each entry is either a Topic
 * or, in grouped mode, an ArrayList that becomes a horizontal row of sections, square activities
 * or chat rooms, picked by the class of its first element. getView chooses between two view types,
 * and the group type then dispatches to a binder that reuses a recycled view only if it carries
 * that binder's holder tag, otherwise inflating a fresh layout. Each row binder builds a new inner
 * RecyclerView adapter, SquareAdapter or ChatRoomAdapter, sized from the screen width. Item clicks
 * come back through OnItemClickListener or direct listeners and start activities. Topic rows show
 * either a compact marked bar or the full header and content, with praise and open actions wired
 * on each bind. Fields such as context, user, headerType, messageService and busy are inherited
 * from the base adapter.
 */
package com.quavivio.app.bus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.ChatroomListActivity;
import com.quavivio.app.bus.activity.CommunityEssenceActivity;
import com.quavivio.app.bus.activity.CommunitySectionActivityNew;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.PlateListActivity;
import com.quavivio.app.bus.bean.Attrib;
import com.quavivio.app.bus.bean.ChatRoomItem;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.SquareAct;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.CachedBusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.widget.MTextView;
import com.quavivio.app.bus.widget.PartRoundRectImageView;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.goome.im.chat.GMConstant;

/**
 * Implementing View.OnClickListener lets the adapter itself handle clicks by view id, as onClick
 * at the end does.
 */
public class CommunityFeedAdapter extends BaseTopicAdapter implements View.OnClickListener {
    /**
     * The two view type ids double as indexes for ListView recycling, so they must stay within 0
     * to getViewTypeCount() - 1. Being final ints with constant initializers, they can serve as
     * case labels in getView.
     */
    private final int viewTypeGroup = 0;
    private final int viewTypeTopic = 1;
    /**
     * The field holds the caller's list itself, not a copy, so entries the caller adds or removes
     * appear after notifyDataSetChanged.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Only when this is true are ArrayList entries drawn as horizontal rows; otherwise every entry
     * takes the topic view type.
     */
    private boolean groupedMode = false;

    /**
     * Passed as the sectionData extra when the essence view is clicked.
     */
    private Section section;

    public CommunityFeedAdapter(Activity context, ArrayList<Object> items,
                                boolean groupedMode) {
        super(context);
        this.context = context;
        this.items = items;
        this.groupedMode = groupedMode;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions yield null, which getItemViewType turns into the topic type.
        return i >= 0 && i < items.size() ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not stay stable across list changes.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Example: in grouped mode an ArrayList of Sections returns 0. The same list with
        // groupedMode false returns 1, and getView then draws a placeholder TextView for it
        // because it is not a Topic.
        return (groupedMode && item != null && item instanceof ArrayList) ? viewTypeGroup
                : viewTypeTopic;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns. The ListView
        // keeps a separate recycle pool per type, so a convertView handed to getView always came
        // from the same type. The group type still covers three layouts, which is why each binder
        // checks its own tag.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Positions beyond the list fall through to a bare View instead of throwing.
        if (items != null && items.size() > position) {
            int itemViewType = getItemViewType(position);
            final Object item = getItem(position);
            switch (itemViewType) {
                case viewTypeGroup:
                    // An empty group list binds nothing and leaves the recycled view as it came
                    // in, or a bare view when none came in.
                    if (((ArrayList<Object>) item).size() != 0) {
                        // The row kind is chosen from the first element only, so each group list
                        // must hold a single element type. A first element of any other class
                        // leaves the view unbound.
                        if (((ArrayList<Object>) item).get(0) instanceof Section) {
                            view = bindSectionList(convertView,
                                    (ArrayList<Section>) item);
                        } else if (((ArrayList<Object>) item).get(0) instanceof SquareAct) {
                            view = bindSquareList(convertView,
                                    (ArrayList<SquareAct>) item);
                        } else if (((ArrayList<Object>) item).get(0) instanceof ChatRoomItem) {
                            view = bindChatRoomList(convertView, parent, (ArrayList<ChatRoomItem>) item);
                        }
                    }
                    // This is also reached when no recycled view came in and the first element was
                    // of an unknown class. getView must not return null, so a bare View is used.
                    if (view == null) {
                        view = new View(context);
                    }
                    break;
                case viewTypeTopic:
                    if (item instanceof Topic) {
                        Topic topic = (Topic) item;
                        if (topic != null) {
                            view = bindTopic(convertView, topic, position);
                        }
                    } else {
                        // Non-topic entries of the topic type, such as lists when grouped mode is
                        // off, get an empty TextView.
                        view = new TextView(context);
                    }
                    break;
            }
        } else {
            view = new View(context);
        }
        return view;
    }

    /**
     * 绑定topic 到listitem
     *
     * @param view
     * @param topic
     */
    private View bindTopic(View view, final Topic topic, final int position) {
        // The holder is stored under the layout id as tag key, so a recycled view is reused only
        // if this method inflated it; any other view is replaced by a fresh inflation.
        final TopicViewHolder holder;
        if (view != null
                && view.getTag(R.layout.topic_content_list_item) != null) {
            holder = (TopicViewHolder) view
                    .getTag(R.layout.topic_content_list_item);
        } else {
            view = LayoutInflater.from(context).inflate(
                    R.layout.topic_content_list_item, null);
            holder = new TopicViewHolder();
            holder.topLine = view.findViewById(R.id.topLine);
            holder.header = (TopicHeaderView) view
                    .findViewById(R.id.topic_header);
            holder.content = (TopicContentView) view
                    .findViewById(R.id.topic_content);
            // This is set once per inflation; recycled views keep the holder and this setting.
            holder.content.setInListStatus(true);
            holder.topBar = (LinearLayout) view.findViewById(R.id.layoutSP);
            holder.topTypeView = (TextView) view
                    .findViewById(R.id.topicTopType);
            holder.topContent = (MTextView) view
                    .findViewById(R.id.textViewTopContent);

            view.setTag(R.layout.topic_content_list_item, holder);
        }

        // A non-zero sp value on the mark selects the compact bar, which hides the header and
        // content and shows the title line instead. Both branches set the visibility of all three
        // parts, so a recycled view never keeps the other layout.
        if (topic.getMark() != null && topic.getMark().getSp() != 0) {
            holder.topBar.setVisibility(View.VISIBLE);
            holder.header.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            // Only this branch sets the top line's layout params; the full-topic branch does not
            // touch them.
            holder.topLine.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, context
                    .getResources().getDimensionPixelSize(
                            R.dimen.line_height1)));
            Attrib attrib = topic.getAttrib();
            if (attrib != null) {
                holder.topContent.setMText(
                        TextFormatter.format(context, holder.topContent,
                                attrib.title), 1);
                // label picks the tag chip: 1 shows the top text on blue and 2 the extension text
                // on orange. Any other value clears the text and background, so a reused view
                // loses its old chip.
                if (attrib.label == 1) {
                    holder.topTypeView
                            .setBackgroundResource(R.drawable.rounded_corners_blue_topic);
                    holder.topTypeView
                            .setText(R.string.topic_top);
                } else if (attrib.label == 2) {
                    holder.topTypeView
                            .setBackgroundResource(R.drawable.rounded_corners_orange_topic);
                    holder.topTypeView
                            .setText(R.string.topic_extension);
                } else {
                    holder.topTypeView
                            .setBackgroundResource(R.color.transparent);
                    holder.topTypeView.setText("");
                }
            } else {
                // Without an attrib the bar is blanked rather than left with a recycled view's
                // text.
                holder.topContent.setMText("");
                holder.topTypeView.setBackgroundResource(R.color.transparent);
                holder.topTypeView.setText("");
            }
        } else {
            holder.topBar.setVisibility(View.GONE);
            holder.header.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);

            holder.header.setData(topic, headerType);
            holder.content.setData(topic, true);
            // The listener is replaced on every bind, so it captures this call's topic and
            // holder.content, not those of an earlier binding of the same view.
            holder.content.setOnPraiseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.praiseTopic(0, context, messageService, topic,
                            holder.content);
                }
            });
        }
        // The click handler repeats the mark test so it stays in step with the layout chosen
        // above. A marked topic runs its attrib action and reports an ad click with the topic id
        // and the current user's uid; any other topic opens normally.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topic != null) {
                    if (topic.getMark() != null && topic.getMark().getSp() != 0) {
                        AppUtils.handleAttribClick(context,
                                topic.getAttrib());
                        RequestService.getInstance(BusOnlineApp.mApp).reportAdEvent(
                                0, CachedBusOnlineAPIClient.AdType.CLICK, topic.getId(),
                                BusOnlineApp.getUser().getUid());
                    } else {
                        AppUtils.openTopic(context, topic, null, false);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Cached child views of one topic row, created once per inflation and kept in the view's tag.
     */
    static class TopicViewHolder {
        private View topLine;
        private TopicHeaderView header;
        private TopicContentView content;
        private LinearLayout topBar;
        private TextView topTypeView;
        private MTextView topContent;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * A null list skips all binding and returns convertView unchanged. Otherwise the title row,
     * which opens the plate list with fromMain set, and the horizontal strip are set up anew on
     * every call.
     */
    private View bindSectionList(View convertView, final ArrayList<Section> sectionList) {
        if (sectionList != null) {
            SquareSectionHolder holder;
            if (convertView != null
                    && convertView.getTag(R.layout.item_rv_in_square) != null) {
                holder = (SquareSectionHolder) convertView.getTag(R.layout.item_rv_in_square);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rv_in_square, null);
                holder = new SquareSectionHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.moreView = (TextView) convertView.findViewById(R.id.more);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_title);
                holder.listView = (RecyclerView) convertView.findViewById(R.id.rv_sections);

                convertView.setTag(R.layout.item_rv_in_square, holder);
            }
            holder.titleView.setText(context.getString(R.string.square_section_title));
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PlateListActivity.class);
                    i.putExtra("fromMain", true);

                    AppUtils.startActivitySafe(context, i);
                }
            });

            // Four cells and three gaps fill the screen width. Example: sWidth 1080 and space 24
            // give (1080 - 72) / 4 = 252 per cell and 8 * 252 / 9 = 224 in height. SquareAdapter
            // adds the gap as a left margin to every cell but the first, so 4 * 252 + 3 * 24 =
            // 1080.
            final int space = context.getResources().getDimensionPixelOffset(R.dimen.space);
            final int perWidth = (BusOnlineApp.sWidth - 3 * space) / 4;
            final int perHeight = 8 * perWidth / 9;

            // A new layout manager and adapter are built on every bind, so a recycled row shows
            // only the current list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.listView.setLayoutManager(linearLayoutManager);
            SquareAdapter adapter = new SquareAdapter();
            // The copy widens the list to ArrayList<Object>, which setItems takes. Its order
            // matches sectionList, so the click position indexes sectionList directly.
            ArrayList<Object> items = new ArrayList<>();
            items.addAll(sectionList);
            adapter.setItems(items);
            adapter.setItemSize(perWidth, perHeight);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Section model = sectionList.get(position);
                    openSection(model);
                }
            });
            holder.listView.setAdapter(adapter);
        }

        return convertView;
    }

    /**
     * Starts the section screen with the section as the sectionData extra. Unlike the title row
     * click, it calls context.startActivity directly.
     */
    private void openSection(Section model) {
        Intent intent = new Intent(context, CommunitySectionActivityNew.class);
        intent.putExtra("sectionData", model);
        context.startActivity(intent);
    }

    /**
     * Row setup matches bindSectionList except for the activity title and the title row click,
     * which calls startCommActList with false and -1.
     */
    private View bindSquareList(View convertView, final ArrayList<SquareAct> squareActs) {
        if (squareActs != null) {
            SquareSectionHolder holder;
            if (convertView != null
                    && convertView.getTag(R.layout.item_rv_in_square) != null) {
                holder = (SquareSectionHolder) convertView.getTag(R.layout.item_rv_in_square);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rv_in_square, null);
                holder = new SquareSectionHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.moreView = (TextView) convertView.findViewById(R.id.more);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_title);
                holder.listView = (RecyclerView) convertView.findViewById(R.id.rv_sections);

                convertView.setTag(R.layout.item_rv_in_square, holder);
            }
            holder.titleView.setText(context.getString(R.string.square_activity_title));
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startCommActList(context, false, -1);
                }
            });

            // Uses the same four-cell sizing as bindSectionList.
            final int space = context.getResources().getDimensionPixelOffset(R.dimen.space);
            final int perWidth = (BusOnlineApp.sWidth - 3 * space) / 4;
            final int perHeight = 8 * perWidth / 9;

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.listView.setLayoutManager(linearLayoutManager);
            SquareAdapter adapter = new SquareAdapter();
            ArrayList<Object> items = new ArrayList<>();
            items.addAll(squareActs);
            adapter.setItems(items);
            adapter.setItemSize(perWidth, perHeight);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // A clicked activity is turned into an Attrib from its type, its id as a
                    // string and its city code, so it goes through the same handler as marked
                    // topics.
                    SquareAct model = squareActs.get(position);
                    Attrib attrib = new Attrib();
                    attrib.type = model.getType();
                    attrib.id = String.valueOf(model.getId());
                    attrib.citycode = model.getCitycode();
                    AppUtils.handleAttribClick(context, attrib);
                }
            });
            holder.listView.setAdapter(adapter);
        }

        return convertView;
    }

    /**
     * Chat rooms use their own layout and tag key, so these rows never reuse section or activity
     * rows. The title text comes from the layout; only the title row click, which opens the chat
     * room list, is set here.
     */
    private View bindChatRoomList(View convertView, ViewGroup parent, ArrayList<ChatRoomItem> chatRoomItems) {
        if (chatRoomItems != null) {
            ChatRoomSectionHolder holder;
            if (convertView != null
                    && convertView.getTag(R.layout.item_chatroom_in_community) != null) {
                holder = (ChatRoomSectionHolder) convertView.getTag(R.layout.item_chatroom_in_community);
            } else {
                holder = new ChatRoomSectionHolder();
                // Inflating against parent without attaching lets the root get layout params from
                // its XML attributes.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chatroom_in_community, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.moreView = (TextView) convertView.findViewById(R.id.more);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_title);
                holder.listView = (RecyclerView) convertView.findViewById(R.id.rv_room_list);

                convertView.setTag(R.layout.item_chatroom_in_community, holder);
            }
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChatRoomList();
                }
            });

            // Two cells fit per screen width. Example: sWidth 1080 and a space_12dp of 36 pixels
            // give (1080 - 108) / 2 = 486 pixels per cell. ChatRoomAdapter applies this only as a
            // width.
            final int space = context.getResources().getDimensionPixelOffset(R.dimen.space_12dp);
            final int perWidth = (BusOnlineApp.sWidth - 3 * space) / 2;

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            holder.listView.setLayoutManager(linearLayoutManager);
            ChatRoomAdapter adapter = new ChatRoomAdapter();
            adapter.setItemWidth(perWidth);
            adapter.setItems(chatRoomItems);
            holder.listView.setAdapter(adapter);
        }
        return convertView;
    }

    /**
     * Holds the views of one section or activity row; both binders fill it the same way.
     */
    private class SquareSectionHolder {
        RelativeLayout rootLayout;
        TextView titleView;
        TextView moreView;
        RecyclerView listView;
    }

    private class ChatRoomSectionHolder {
        RelativeLayout rootLayout;
        TextView titleView;
        TextView moreView;
        RecyclerView listView;
    }

    /**
     * Horizontal strip of fixed-size image cells holding Sections or SquareActs. The adapter
     * itself is the click listener of every cell and reads the position from the cell's tag.
     */
    private class SquareAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private ArrayList<Object> items;
        private int itemWidth;
        private int itemHeight;
        private OnItemClickListener listener;

        public SquareAdapter() {
            items = new ArrayList<>();
            itemWidth = 0;
            itemHeight = 0;
        }

        /**
         * Copies the list into the adapter's own list without notifying observers, so items are
         * set before the adapter is attached, as both binders do.
         */
        public void setItems(ArrayList<Object> list) {
            this.items.clear();
            this.items.addAll(list);
        }

        public void setItemSize(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public SquareItemHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CommunityFeedAdapter.this.context).inflate(R.layout.item_in_square_rv, parent, false);
            SquareItemHolder holder = new SquareItemHolder(view);
            // One listener serves all cells. The position comes from the tag set in bindHolder,
            // not from the moment the holder was made.
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SquareItemHolder) holder, position);
        }

        public void bindHolder(final SquareItemHolder holder, int position) {
            final Object item = items.get(position);
            // The tag is rewritten on every bind, so a recycled cell reports its new position on
            // click.
            holder.itemView.setTag(position);
            int space = context.getResources().getDimensionPixelOffset(R.dimen.space);
            // Every cell gets the size from setItemSize; until that is called, both values are 0.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

            // Only the first cell has no left margin, which gives gaps between cells but none at
            // the start.
            if (position == 0) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = space;
            }
            holder.rootLayout.setLayoutParams(params);

            // Items of any other class get only the size and margin; their name and image keep
            // whatever the cell last showed.
            if (item instanceof Section) {
                Section model = (Section) item;
                holder.nameView.setText(model.getName());

                // Glide crops and scales the image to the cell size. The target sets a non-null
                // drawable itself and then hands it on to the default target handling.
                com.bumptech.glide.Glide.with(CommunityFeedAdapter.this.context).load(model.getImg()).centerCrop().override(itemWidth, itemHeight)
                        .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        if (drawable != null) {
                            holder.image.setImageDrawable(drawable);
                        }
                        super.onResourceReady(drawable, glideAnimation);
                    }
                });
            } else if (item instanceof SquareAct) {
                SquareAct model = (SquareAct) item;
                holder.nameView.setText(model.getTitle());

                com.bumptech.glide.Glide.with(CommunityFeedAdapter.this.context).load(model.getImg())
                        .centerCrop().override(itemWidth, itemHeight).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        if (drawable != null) {
                            holder.image.setImageDrawable(drawable);
                        }
                        super.onResourceReady(drawable, glideAnimation);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reads back the Integer tag that bindHolder set.
                int position = (Integer) v.getTag();
                listener.onItemClick(v, position);
            }
        }

        class SquareItemHolder extends RecyclerView.ViewHolder {
            RelativeLayout rootLayout;
            ImageView image;
            TextView nameView;

            public SquareItemHolder(View itemView) {
                super(itemView);
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
                image = (ImageView) itemView.findViewById(R.id.img);
                nameView = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

    /**
     * Horizontal strip of chat room cards; bindHolder sets each card's click listener, which opens
     * that room's chat.
     */
    private class ChatRoomAdapter extends RecyclerView.Adapter {
        private ArrayList<ChatRoomItem> items;
        private int itemWidth;

        public ChatRoomAdapter() {
            items = new ArrayList<>();
            itemWidth = 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Replaces the items and notifies observers, so it also works after the adapter is
         * attached.
         */
        private void setItems(ArrayList<ChatRoomItem> list) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        public ChatRoomItemHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CommunityFeedAdapter.this.context).inflate(R.layout.item_chatroom, parent, false);
            ChatRoomItemHolder holder = new ChatRoomItemHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ChatRoomItemHolder) holder, position);
        }

        public void bindHolder(ChatRoomItemHolder holder, int position) {
            final ChatRoomItem item = items.get(position);
            // Casting to RecyclerView.LayoutParams requires rootLayout to be the view the
            // RecyclerView holds directly. A width of 0, the default, keeps the layout's own
            // width.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
            if (itemWidth > 0) {
                layoutParams.width = itemWidth;
            }
            holder.rootLayout.setLayoutParams(layoutParams);

            com.bumptech.glide.Glide.with(CommunityFeedAdapter.this.context).load(item.getImage())
                    .asBitmap()
                    .into(holder.image);
            holder.titleView.setText(item.getSubject());
            // The member count is formatted into the chatroom_people_number string resource.
            holder.memberCountView.setText(CommunityFeedAdapter.this.context.getString(
                    R.string.chatroom_people_number, item.getMember_cnt()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(CommunityFeedAdapter.this.context, "v4_10_1_community_chat_room_select");
                    // The room id and the mapped conversation type go to the outer adapter's
                    // openChat.
                    CommunityFeedAdapter.this.openChat(item.getId(), toConversationType(item.getMode()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ChatRoomItemHolder extends RecyclerView.ViewHolder {
            RelativeLayout rootLayout;
            PartRoundRectImageView image;
            TextView titleView;
            TextView memberCountView;

            public ChatRoomItemHolder(View itemView) {
                super(itemView);
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
                image = (PartRoundRectImageView) itemView.findViewById(R.id.chatroom_img);
                titleView = (TextView) itemView.findViewById(R.id.chatroom_title);
                memberCountView = (TextView) itemView.findViewById(R.id.chatroom_member_count);
            }
        }
    }
    /**
     * position is the index in the list handed to the adapter, which the binders use to index
     * their own lists.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * NORMAL mode maps to CHATROOM; CLASSIC and any other value map to CLASSICROOM.
     */
    private GMConstant.ConversationType toConversationType(int value) {
        if (value == GMConstant.ChatroomMode.NORMAL.getValue()) {
            return GMConstant.ConversationType.CHATROOM;
        } else if (value == GMConstant.ChatroomMode.CLASSIC.getValue()) {
            return GMConstant.ConversationType.CLASSICROOM;
        } else {
            return GMConstant.ConversationType.CLASSICROOM;
        }
    }

    /**
     * Sets the inherited busy flag, then starts the chat screen with the id as a string under
     * userId and the conversation type under chatType.
     */
    private void openChat(long chatId, GMConstant.ConversationType chatType) {
        busy = true;
        Intent i = new Intent(context, GMChatActivity.class);
        i.putExtra("userId", String.valueOf(chatId));
        i.putExtra("chatType", chatType);
        context.startActivity(i);
    }

    private void openChatRoomList() {
        Intent i = new Intent(context, ChatroomListActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onAttentionSuccess() {
        // uid must not be null, since equals is called on it below.
        String uid = user.getUid();
        // Every topic by the current user is marked as listened, then the list redraws.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Only top-level Topic entries are checked, and ArrayList group entries are skipped. A
            // topic user whose uid is null just fails the equals test.
            if (item instanceof Topic) {
                User u = ((Topic) item).getUser();
                if (u != null && uid.equals(u.getUid())) {
                    u.setListen(1);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the essence view id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.section_essense: {
                Intent i = new Intent(context, CommunityEssenceActivity.class);
                i.putExtra("sectionData", section);
                AppUtils.startActivitySafe(context, i);
                break;
            }
        }
    }
}
