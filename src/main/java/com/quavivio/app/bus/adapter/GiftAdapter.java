/*
 * Renders the gift tab's mixed item list in a RecyclerView. Each item's class picks its view type,
 * and on attach a span lookup is installed so gift rows take one grid column while all others span
 * the full width. Every holder is a bare vertical LinearLayout, and binding clears it and builds
 * fresh children for the item. Taps go to the optional listener: rows report onItemClick, group
 * and video rows report onMenuClick instead, menu entries report their MENU_TEXTS index, and the
 * cash-back button reports onGiftClick.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.CommentCount;
import com.quavivio.app.bus.bean.GiftIntroduction;
import com.quavivio.app.bus.bean.GiftItem;
import com.quavivio.app.bus.bean.GiftNotice;
import com.quavivio.app.bus.bean.GiftVideo;
import com.quavivio.app.bus.bean.Group;
import com.quavivio.app.bus.util.AppUtils;

import java.util.ArrayList;

/**
 * Gift tab list. Items are a GiftIntroduction (banner plus the menu row), a Group (gift group
 * chat), a GiftVideo, GiftItems (two per row) and GiftNotices (a full-width message). Every row
 * but a gift spans the whole width of a grid.
 */
public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types come from getItemViewType; anything not matched as one of the first four types is
	 * drawn as a notice.
	 */
	private static final int TYPE_INTRODUCTION = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_VIDEO = 2;
	private static final int TYPE_GIFT = 3;
	private static final int TYPE_NOTICE = 4;

	/** Menu entries in onMenuClick order: cash back, my reward, wallet, group chat, messages, video, rules. */
	private static final int[] MENU_TEXTS = { R.string.cash_back, R.string.gift_my_reward, R.string.my_wallet,
			R.string.mine_item_title_group, R.string.my_message, R.string.gift_video, R.string.rule_info };
	/**
	 * Index of the messages entry in MENU_TEXTS, which is also the value passed to onMenuClick for
	 * it.
	 */
	private static final int MENU_MESSAGES = 4;

	private final Context context;
	/**
	 * Starts empty, so the list shows no rows until setItems is called.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private CommentCount commentCount;
	private GiftActionListener listener;

	public GiftAdapter(Context context) {
		this.context = context;
	}

	public void setListener(GiftActionListener listener) {
		this.listener = listener;
	}

	/** Shows these items (the list is used as is) and redraws. */
	public void setItems(ArrayList<Object> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/** The unread count shown on the messages menu entry; takes effect on the next redraw. */
	public void setCommentCount(CommentCount commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// An item that matches none of these classes, a GiftNotice included, falls through to
		// TYPE_NOTICE.
		Object item = items.get(position);
		if (item instanceof GiftIntroduction) {
			return TYPE_INTRODUCTION;
		} else if (item instanceof Group) {
			return TYPE_GROUP;
		} else if (item instanceof GiftVideo) {
			return TYPE_VIDEO;
		} else if (item instanceof GiftItem) {
			return TYPE_GIFT;
		}
		return TYPE_NOTICE;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// Only a grid layout gets the span lookup; under other layout managers each item takes its
		// own row.
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager grid = (GridLayoutManager) manager;
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With a span count of 2, two gifts sit side by side, while an introduction,
					// group, video or notice row takes both spans.
					return getItemViewType(position) == TYPE_GIFT ? 1 : grid.getSpanCount();
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type gets the same empty container; its content is added in onBindViewHolder.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
		return new RecyclerView.ViewHolder(row) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LinearLayout row = (LinearLayout) holder.itemView;
		// Holders are recycled across view types, so the old children must go before new ones are
		// added.
		row.removeAllViews();
		final Object item = items.get(position);
		final int viewType = getItemViewType(position);
		// Default tap for every row; the group and video cases below replace it.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(viewType, item);
				}
			}
		});
		switch (viewType) {
			case TYPE_INTRODUCTION:
				row.addView(createMenuRow());
				break;
			case TYPE_GROUP:
				TextView groupText = new TextView(context);
				// Unread count comes from the group's conversation, or 0 if there is none. With 3
				// unread the text reads the group title followed by " (3)".
				int unread = ((Group) item).getConversation() == null ? 0
						: ((Group) item).getConversation().getUnreadMsgCount();
				groupText.setText(unread > 0 ? context.getString(R.string.mine_item_title_group) + " (" + unread + ")"
						: context.getString(R.string.mine_item_title_group));
				row.addView(groupText);
				// Replaces the default listener, so tapping this row reports menu index 3 (group
				// chat) rather than onItemClick.
				row.setOnClickListener(menuClick(3));
				break;
			case TYPE_VIDEO:
				GiftVideo video = (GiftVideo) item;
				addPicture(row, video.getList_pic());
				TextView desc = new TextView(context);
				desc.setText(video.getDesc());
				row.addView(desc);
				// Like the group row, this reports menu index 5 (video) in place of onItemClick.
				row.setOnClickListener(menuClick(5));
				break;
			case TYPE_GIFT:
				GiftItem gift = (GiftItem) item;
				addPicture(row, gift.getPic());
				TextView giftText = new TextView(context);
				giftText.setText(gift.getGiftName());
				row.addView(giftText);
				TextView priceText = new TextView(context);
				priceText.setText(context.getString(R.string.gift_price, AppUtils.formatPrice(context, gift.getPrice()))
						+ "  " + context.getString(R.string.refund_price, AppUtils.formatPrice(context, gift.getRefund())));
				row.addView(priceText);
				// The alert line is added only when the gift has a non-empty message.
				if (!TextUtils.isEmpty(gift.getAlert_msg())) {
					TextView alertText = new TextView(context);
					alertText.setText(gift.getAlert_msg());
					row.addView(alertText);
				}
				Button cashBack = new Button(context);
				cashBack.setText(R.string.cash_back);
				// Sold out (2) and status 3 take no cash-back, as GiftFragment.onGiftClick ignores them.
				cashBack.setEnabled(gift.getGift_status() != 2 && gift.getGift_status() != 3);
				cashBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// Always reports price type 0.
							listener.onGiftClick(0, (GiftItem) item);
						}
					}
				});
				row.addView(cashBack);
				break;
			default:
				TextView noticeText = new TextView(context);
				noticeText.setGravity(Gravity.CENTER);
				// Unknown item types reach here as well and show empty text.
				noticeText.setText(item instanceof GiftNotice ? ((GiftNotice) item).getNoticeStr() : "");
				row.addView(noticeText);
				break;
		}
	}

	/**
	 * Full-width picture whose height follows the image through adjustViewBounds. Shows the
	 * default drawable while loading and the error drawable on failure.
	 */
	private void addPicture(LinearLayout row, String url) {
		ImageView picture = new ImageView(context);
		picture.setAdjustViewBounds(true);
		row.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Glide.with(context).load(url).placeholder(R.drawable.image_default)
				.error(R.drawable.image_default_error).into(picture);
	}

	private View createMenuRow() {
		LinearLayout menus = new LinearLayout(context);
		// One equal-width entry per MENU_TEXTS element (width 0, weight 1); the index i is both
		// its text slot and its onMenuClick value.
		for (int i = 0; i < MENU_TEXTS.length; i++) {
			TextView menu = new TextView(context);
			menu.setGravity(Gravity.CENTER);
			String text = context.getString(MENU_TEXTS[i]);
			if (i == MENU_MESSAGES && commentCount != null) {
				// Sums the three counts, for example 2 + 1 + 0 = 3 shows " (3)". A total of 0 adds
				// nothing, and without a count only the plain text shows.
				int count = commentCount.getComment() + commentCount.getPmShow() + commentCount.getGroupShow();
				if (count > 0) {
					text += " (" + count + ")";
				}
			}
			menu.setText(text);
			menu.setOnClickListener(menuClick(i));
			menus.addView(menu, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		return menus;
	}

	/**
	 * The listener field is read at tap time, so a listener set after binding still receives
	 * clicks.
	 */
	private View.OnClickListener menuClick(final int menuType) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuClick(menuType);
				}
			}
		};
	}

	public interface GiftActionListener {
		/** A tap on a row; object is the row's item. */
		void onItemClick(int viewType, Object object);

		/** The cash-back button of a gift. */
		void onGiftClick(int priceType, GiftItem giftItem);

		/** A menu entry, by its index in the menu row (see MENU_TEXTS). */
		void onMenuClick(int menuType);

		void onSecondaryItemClick(int priceType, Object object);

		void onSecondaryClick(int priceType);
	}
}
