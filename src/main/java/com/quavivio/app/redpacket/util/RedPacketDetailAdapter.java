/*
 * Backs a list screen for one red packet: row 0 is a header describing the packet, and every later
 * row shows one recorded allocation from the packet's allocation list. getView sends position 0 to
 * getTopView and all other positions to getItemView, and each reuses a recycled row only when it
 * carries a holder tagged under its own layout id. The header shows the packet's slideshows in one
 * of two ways: a static strip built by bindSlideshows, or a ViewPager built by setupViewPager. The
 * ViewPager path stores the pager, slide count, page listener and a Timer in fields, which
 * startAutoScroll and stopAutoScroll then use to advance pages every five seconds. Each slideshow
 * view gets a SlideshowClickListener that opens the advert and reports the click.
 */
package com.quavivio.app.redpacket.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MyWalletActivity;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.service.CachedBusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.ImagePagerAdapter;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.quavivio.app.redpacket.activity.RedPacketMapActivity;
import com.viewpagerindicator.LoopCirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.goome.im.chat.GMChatroomMemberInfo;
import net.goome.im.chat.GMConstant;

public class RedPacketDetailAdapter extends BaseAdapter {

	/**
	 * Used for inflating, resources and starting activities; every click handler here launches
	 * screens through it.
	 */
	private Context context;
	/**
	 * The packet being shown; getCount treats null as an empty list, while getItem and the header
	 * bindings read it without a null check.
	 */
	private RedPacketInfo redPacketInfo;
	/**
	 * Optional chat room profile of the current user; when set, getItemView uses its avatar and
	 * nickname for the current user's own allocation row.
	 */
	private GMChatroomMemberInfo chatroomMember;

	public RedPacketDetailAdapter(Context context, RedPacketInfo redPacketInfo) {
		this.redPacketInfo = redPacketInfo;
		this.context = context;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Takes effect only on rows bound afterwards, so a caller that sets it after the list is drawn
	 * needs notifyDataSetChanged to refresh rows already shown.
	 */
	public void setChatroomMember(GMChatroomMemberInfo member) {
		chatroomMember = member;
	}

	/**
	 * One extra row for the header; for example three allocations give four rows, with positions 1
	 * to 3 mapping to allocations 0 to 2.
	 */
	@Override
	public int getCount() {
		return (redPacketInfo != null) ? (redPacketInfo.getAlloc_infos()
				.size() + 1) : 0;
	}

	/**
	 * Shifts the position down by one to skip the header, so position 0 and any position past the
	 * end return null; with three allocations, position 2 returns allocation 1.
	 */
	@Override
	public Object getItem(int position) {
		ArrayList<AllocInfo> allocInfos = (ArrayList<AllocInfo>) redPacketInfo
				.getAlloc_infos();
		return (allocInfos != null && position > 0 && position < allocInfos
				.size() + 1) ? allocInfos.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the layout id as the tag key so a recycled view of the other row kind fails the tag
	 * lookup in getTopView or getItemView and is replaced with a new inflation.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (pos == 0) {
			return getTopView(pos, convertView, parent);
		} else {
			return getItemView(pos, convertView, parent);
		}
	}

	/**
	 * Caches the header's child views. countText points to one of two count views, chosen when the
	 * header is inflated.
	 */
	class TopViewHolder {
		public VRoundImageView userIcon;
		public TextView userNameText;
		public TextView titleText;

		public TextView locationText;

		public TextView typeText;
		public TextView amountText;
		public TextView toastText;
		public TextView countText;
		public TextView yuanText;
		public ViewPager pager;
		public LoopCirclePageIndicator pageIndicator;
		public RelativeLayout imageLayout;
		public LinearLayout lotteryLayout;
		private HorizontalScrollView lotteryScrollView;
	}

	/**
	 * Builds or reuses the header and fills it from redPacketInfo: slideshow area, sender avatar
	 * and name, greeting, location, type label, the user's own amount, the progress or expiry
	 * text, and the wallet link. It returns the view unfilled when redPacketInfo is null.
	 */
	public View getTopView(int pos, View convertView, ViewGroup parent) {
		TopViewHolder holder = null;
		if (convertView == null
				|| convertView
						.getTag(R.layout.redpacket_detail_top) == null) {
			holder = new TopViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.redpacket_detail_top, null);
			holder.userIcon = (VRoundImageView) convertView
					.findViewById(R.id.imageViewUserIcon);
			holder.userNameText = (TextView) convertView
					.findViewById(R.id.textViewUserName);

			holder.titleText = (TextView) convertView
					.findViewById(R.id.textViewRPTitle);

			holder.locationText = (TextView) convertView
					.findViewById(R.id.txt_rp_location);

			holder.typeText = (TextView) convertView
					.findViewById(R.id.textViewRPType);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.textViewRPAmount);
			holder.toastText = (TextView) convertView
					.findViewById(R.id.textViewRPToast);
			holder.yuanText = (TextView) convertView
					.findViewById(R.id.textViewYuan);
			holder.pager = (ViewPager) convertView
					.findViewById(R.id.viewPagerRedPacket);
			holder.pageIndicator = (LoopCirclePageIndicator) convertView
					.findViewById(R.id.pager_indicator);
			holder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.imageLayout);
			// The banner is the full screen width wide and 30% of it high; a 1080 px wide screen
			// gives a 1080 by 324 px area.
			holder.imageLayout.setLayoutParams(new LinearLayout.LayoutParams(
					BusOnlineApp.sWidth, (int) (0.3f * BusOnlineApp.sWidth)));
			holder.lotteryScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.lotteryScrollView);
			holder.lotteryLayout = (LinearLayout) convertView
					.findViewById(R.id.lotteryLayout);
			// The count view is picked once here from the slideshow type and the other one is
			// hidden, so a reused header keeps the choice made when it was inflated.
			if (redPacketInfo != null
					&& redPacketInfo.getSlideshow_type() == 1) {
				holder.countText = (TextView) convertView
						.findViewById(R.id.textViewRPCount1);
				convertView.findViewById(R.id.textViewRPCount).setVisibility(
						View.GONE);
			} else {
				holder.countText = (TextView) convertView
						.findViewById(R.id.textViewRPCount);
				convertView.findViewById(R.id.textViewRPCount1).setVisibility(
						View.GONE);
			}
			convertView.setTag(R.layout.redpacket_detail_top, holder);
		} else {
			holder = (TopViewHolder) convertView
					.getTag(R.layout.redpacket_detail_top);
		}
		if (redPacketInfo != null) {
			// Slideshow type 1 shows the static strip and any other type shows the ViewPager; with
			// no slideshows both areas are hidden.
			if (redPacketInfo.getSlideshows() != null
					&& redPacketInfo.getSlideshows().size() > 0) {
				if (redPacketInfo.getSlideshow_type() == 1) {
					holder.imageLayout.setVisibility(View.GONE);
					holder.lotteryScrollView.setVisibility(View.VISIBLE);
					bindSlideshows(holder, redPacketInfo.getSlideshows());
				} else {
					holder.imageLayout.setVisibility(View.VISIBLE);
					holder.lotteryScrollView.setVisibility(View.GONE);
					setupViewPager(holder.imageLayout, holder.pager,
							holder.pageIndicator);
				}
			} else {
				holder.imageLayout.setVisibility(View.GONE);
				holder.lotteryScrollView.setVisibility(View.GONE);
			}
			// For chat room packets of the classic room type the chat room's head image is shown
			// instead of the packet's own image; the same test picks the nickname below.
			if (redPacketInfo.getExtend_item() != null
					&& redPacketInfo.getExtend_item().getChat_type() == GMConstant.ConversationType.CLASSICROOM
							.getValue()) {
				holder.userIcon.setUserData(redPacketInfo.getExtend_item()
						.getChat_headurl(), context.getResources()
						.getDimensionPixelSize(R.dimen.rp_user_circle),
						redPacketInfo.getVtype(),
						context.getResources().getDimensionPixelSize(
								R.dimen.v_big_size));
			} else {
				holder.userIcon.setUserData(redPacketInfo.getImg(), context
						.getResources()
						.getDimensionPixelSize(R.dimen.rp_user_circle),
						redPacketInfo.getVtype(),
						context.getResources().getDimensionPixelSize(
								R.dimen.v_big_size));
			}

			// Packet type 6 shows the plain name; other types wrap the chat room nickname or the
			// packet name in the whose_redpacket string.
			if (redPacketInfo.getPacket_type() == 6) {
				holder.userNameText.setText(redPacketInfo.getName());
			} else if (redPacketInfo.getExtend_item() != null
					&& redPacketInfo.getExtend_item().getChat_type() == GMConstant.ConversationType.CLASSICROOM
							.getValue()) {
				holder.userNameText.setText(context.getString(
						R.string.whose_redpacket, redPacketInfo
								.getExtend_item().getChat_nickname()));
			} else {
				holder.userNameText.setText(context.getString(
						R.string.whose_redpacket, redPacketInfo.getName()));
			}
			// Sets empty text on purpose so a reused header does not keep an earlier greeting.
			if (!TextUtils.isEmpty(redPacketInfo.getHello_words())) {
				holder.titleText.setText(redPacketInfo.getHello_words());
			} else {
				holder.titleText.setText("");
			}

			// The location line appears only for community packets with a positive range. If
			// extend_item is null the line is visible but keeps whatever text it had, while its
			// click still opens the map screen with the whole packet.
			if (!redPacketInfo.isCommunityRedpacket()
					|| redPacketInfo.getAlloc_range() <= 0) {
				holder.locationText.setVisibility(View.GONE);
			} else {
				holder.locationText.setVisibility(View.VISIBLE);
				RedPacketExtendInfo exInfo = redPacketInfo.getExtend_item();
				if (exInfo != null) {
					String locationName = exInfo.getLoc_name();
					if (TextUtils.isEmpty(locationName)) {
						locationName = context
								.getString(R.string.redpacket_def_loc_name);
					}
					// The range goes through DistanceFormatter.formatDistance and is then placed
					// with the location name into the redpacket_detail_location string.
					String distanceText = DistanceFormatter.formatDistance(context,
							redPacketInfo.getAlloc_range());
					holder.locationText
							.setText(context
									.getString(
											R.string.redpacket_detail_location,
											locationName, distanceText));
				}

				holder.locationText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context,
								RedPacketMapActivity.class);
						intent.putExtra("redpacket_data", redPacketInfo);
						context.startActivity(intent);
					}
				});
			}

			if (redPacketInfo.getPacket_type() == 2) {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(R.string.grab);
			} else {
				holder.typeText.setVisibility(View.GONE);
			}

			// The typeface is loaded from the asset file on every bind of the header, not only
			// when it is inflated.
			holder.amountText.setTypeface(Typeface.createFromAsset(context
					.getAssets(), "goome.ttf"));
			// hasMoney becomes true only when allocated is 1 and my_alloc_info exists. Otherwise
			// the amount, the yuan label and the wallet text are hidden. INVISIBLE keeps the
			// wallet text's space in the layout.
			boolean hasMoney = false;
			if (redPacketInfo.getAllocated() == 1) {
				AllocInfo allocInfo = redPacketInfo.getMy_alloc_info();
				if (allocInfo != null) {
					hasMoney = true;
					holder.amountText.setText(AppUtils.formatCentsLong(
							allocInfo.getShares(), 2));
					holder.yuanText.setVisibility(View.VISIBLE);
					holder.toastText.setText(context
							.getString(R.string.redpacket_to_pocket));
				}
			}

			if (!hasMoney) {
				holder.yuanText.setVisibility(View.GONE);
				holder.amountText.setVisibility(View.GONE);
				holder.toastText.setVisibility(View.INVISIBLE);
			}
			// Status 4 selects the redpacket_detail_expired_* strings and any other status selects
			// the progress strings. Within each, display type 3 is tested first and the sender
			// check comes last. That check compares the packet uid with the logged-in user's uid
			// and needs both to be non-null.
			if (redPacketInfo.getStatus() == 4) {
				if (redPacketInfo.getDisplay_type() == 3) {
					holder.countText.setText(context
							.getString(
									R.string.redpacket_detail_expired_signle_my,
									redPacketInfo.getPacket_num(),
									AppUtils.formatCents(redPacketInfo
											.getAmount(), 2)));
				} else if (redPacketInfo.getUid().equals(
						BusOnlineApp.getUser().getUid())) {
					holder.countText.setText(context.getString(
							R.string.redpacket_detail_expired_my,
							redPacketInfo.getPacket_num(),
							AppUtils.formatCents(redPacketInfo.getAmount(), 2),
							AppUtils.formatCountdown(context, redPacketInfo
									.getAlive_times())));
				} else {
					holder.countText
							.setText(context
									.getString(
											R.string.redpacket_detail_expired_other,
											redPacketInfo.getPacket_num(),
											AppUtils.formatCountdown(context,
													redPacketInfo
															.getAlive_times())));
				}
			} else {
				// Packet type 6 is tested only in the non-status-4 branch, so a status-4 packet of
				// type 6 falls through to the sender check like any other packet.
				if (redPacketInfo.getDisplay_type() == 3) {
					holder.countText
							.setText(context
									.getString(
											R.string.redpacket_detail_expired_signle_my_not,
											AppUtils.formatCents(redPacketInfo
													.getAmount(), 2)));
				} else if (redPacketInfo.getPacket_type() == 6) {
					holder.countText.setText(context.getString(
							R.string.redpacket_detail_deaily,
							redPacketInfo.getAlloc_num()));
				} else if (redPacketInfo.getUid().equals(
						BusOnlineApp.getUser().getUid())) {
					holder.countText
							.setText(context
									.getString(
											R.string.redpacket_detail_progree_my,
											redPacketInfo.getAlloc_num(),
											redPacketInfo.getPacket_num(),
											AppUtils.formatCents(redPacketInfo
													.getAlloc_amount(), 2),
											AppUtils.formatCents(redPacketInfo
													.getAmount(), 2)));
				} else {
					holder.countText
							.setText(context
									.getString(
											R.string.redpacket_detail_progree_other,
											redPacketInfo.getAlloc_num(),
											redPacketInfo.getPacket_num()));
				}
			}
			// The listener is attached on every bind but opens the wallet, asking it to refresh,
			// only when allocated is 1.
			holder.toastText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (redPacketInfo.getAllocated() == 1) {
						Intent intent = new Intent(context,
								MyWalletActivity.class);
						intent.putExtra("need_refresh", true);
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches one allocation row's views so rebinding skips findViewById.
	 */
	class ItemViewHolder {
		public VRoundImageView avatar;
		public ImageView rankIcon;
		public TextView nameText;
		public TextView timeText;
		public TextView amountText;
		public TextView rankText;
		public TextView indexText;
	}

	/**
	 * Binds one allocation row. getItem(pos) does the header offset, and a null result leaves a
	 * reused row showing its previous contents.
	 */
	public View getItemView(int pos, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		if (convertView == null
				|| convertView
						.getTag(R.layout.redpacket_detail_item) == null) {
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.redpacket_detail_item, null);
			holder.avatar = (VRoundImageView) convertView
					.findViewById(R.id.imageViewIconRp);
			holder.rankIcon = (ImageView) convertView
					.findViewById(R.id.imageViewRank);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.textViewTime);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.textViewAmount);
			holder.rankText = (TextView) convertView
					.findViewById(R.id.textViewRank);
			holder.indexText = (TextView) convertView
					.findViewById(R.id.textViewIndex);

			convertView.setTag(R.layout.redpacket_detail_item, holder);
		} else {
			holder = (ItemViewHolder) convertView
					.getTag(R.layout.redpacket_detail_item);
		}

		final AllocInfo allocInfo = (AllocInfo) getItem(pos);
		if (allocInfo != null) {
			// Three-way choice of avatar and name. First, in a classic chat room, the sender's own
			// allocation uses the chat room head and nickname. Second, the current user's
			// allocation uses chatroomMember when it is set. Otherwise the allocation's own image
			// and name are used.
			if (redPacketInfo.getExtend_item() != null
					&& redPacketInfo.getExtend_item().getChat_type() == GMConstant.ConversationType.CLASSICROOM
							.getValue()
					&& allocInfo.getUid().equals(redPacketInfo.getUid())) {
				holder.avatar.setUserData(redPacketInfo.getExtend_item()
						.getChat_headurl(),
						context.getResources().getDimensionPixelSize(
								R.dimen.setting_item_height),
						allocInfo.getVtype(), context.getResources()
								.getDimensionPixelSize(R.dimen.v_small_size));
				holder.nameText.setText(redPacketInfo.getExtend_item()
						.getChat_nickname());
			} else if (allocInfo.getUid().equals(
					BusOnlineApp.getUser().getUid())
					&& chatroomMember != null) {
				holder.avatar.setUserData(chatroomMember.getAvatar(), context
						.getResources().getDimensionPixelSize(
								R.dimen.setting_item_height), allocInfo
						.getVtype(), context.getResources()
						.getDimensionPixelSize(R.dimen.v_small_size));
				holder.nameText.setText(chatroomMember.getNickname());
			} else {
				holder.avatar.setUserData(allocInfo.getImg(), context
						.getResources().getDimensionPixelSize(
								R.dimen.setting_item_height), allocInfo
						.getVtype(), context.getResources()
						.getDimensionPixelSize(R.dimen.v_small_size));
				holder.nameText.setText(allocInfo.getName());
			}

			// Flag 1 shows the best badge and flag 3 the worst badge. The image URL and tip come
			// from the app config, with the bundled drawable and string used when they are empty.
			// Any other flag hides both badge views.
			if (allocInfo.getFlag() == 1) {
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankText.setVisibility(View.VISIBLE);
				// The colour set here is replaced by the redpacket_best colour set after the text,
				// so the later call is the one that shows.
				holder.rankText.setTextColor(context.getResources().getColor(
						R.color.redpacket_red));
				String url = BusOnlineApp.getAppConfig()
						.getRedpacket_best_imgurl();
				String mostLuckyTip = BusOnlineApp.getAppConfig()
						.getRedpacket_best_tip();
				if (TextUtils.isEmpty(mostLuckyTip)) {
					mostLuckyTip = context.getString(R.string.most_lucky);
				}
				holder.rankText.setText(mostLuckyTip);
				holder.rankText.setTextColor(context.getResources().getColor(
						R.color.redpacket_best));
				// The bundled drawable is both placeholder and error image, so an empty or failing
				// config URL still shows the default badge, sized to the flag dimensions.
				Glide.with(context).load(url)
						.placeholder(R.drawable.redpacket_best)
						.error(R.drawable.redpacket_best)
						.override(context.getResources().getDimensionPixelOffset(
								R.dimen.redpacket_flag_width),
								context.getResources().getDimensionPixelOffset(
										R.dimen.redpacket_flag_height))
						.into(holder.rankIcon);
			} else if (allocInfo.getFlag() == 3) {
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankText.setVisibility(View.VISIBLE);
				holder.rankText.setTextColor(context.getResources().getColor(
						R.color.redpacket_green));
				String url = BusOnlineApp.getAppConfig()
						.getRedpacket_worst_imgurl();
				String mostLuckyTip = BusOnlineApp.getAppConfig()
						.getRedpacket_worst_tip();
				if (TextUtils.isEmpty(mostLuckyTip)) {
					mostLuckyTip = context
							.getString(R.string.most_not_lucky);
				}
				holder.rankText.setText(mostLuckyTip);
				holder.rankText.setTextColor(context.getResources().getColor(
						R.color.redpacket_worst));

				Glide.with(context).load(url)
						.placeholder(R.drawable.redpacket_worst)
						.error(R.drawable.redpacket_worst)
						.override(context.getResources().getDimensionPixelOffset(
								R.dimen.redpacket_flag_width),
								context.getResources().getDimensionPixelOffset(
										R.dimen.redpacket_flag_height))
						.into(holder.rankIcon);
			} else {
				holder.rankIcon.setVisibility(View.GONE);
				holder.rankText.setVisibility(View.GONE);
			}

			// The shares value goes through AppUtils.formatCentsLong with 2, then into the
			// amount_yuan string.
			holder.amountText.setText(context.getString(
					R.string.amount_yuan,
					AppUtils.formatCentsLong(allocInfo.getShares(), 2)));
			// recv_time is scaled by 1000 as a long; for example 1,500,000,000 becomes
			// 1,500,000,000,000, which is past the int range.
			holder.timeText.setText(AppUtils.formatTimeHm(allocInfo
					.getRecv_time() * 1000L));

			// allocInfo is final so this listener keeps the allocation bound at this time;
			// rebinding the row replaces the listener.
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtils.switchToCommunityByUid(context,
							allocInfo.getUid());
				}
			});
		}

		return convertView;
	}

	/**
	 * Picks a layout for the static strip by slideshow count: one item goes to addSingleSlideshow,
	 * two go to addSlideshowRow, and three or more go to addSlideshowGrid.
	 */
	private void bindSlideshows(TopViewHolder holder,
			ArrayList<RedPacketSlideShow> simg) {
		if (holder != null && simg != null && simg.size() > 0) {
			holder.lotteryScrollView.setVisibility(View.VISIBLE);
			int count = simg.size();
			if (count == 1) {
				addSingleSlideshow(holder.lotteryLayout, simg.get(0));
			} else if (count == 2) {
				addSlideshowRow(holder.lotteryLayout, simg);
			} else {
				addSlideshowGrid(holder.lotteryLayout, simg);
			}
		} else {
			holder.lotteryScrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each helper clears the strip first, so rebinding the header replaces the slideshow views
	 * instead of adding more.
	 */
	private void addSingleSlideshow(LinearLayout layout,
			RedPacketSlideShow simg) {
		if (simg != null) {
			layout.removeAllViews();
			View v = LayoutInflater.from(context).inflate(
					R.layout.lottery_item_one, null);
			layout.addView(v);
			final ImageView imageView = (ImageView) v
					.findViewById(R.id.imageViewLottery);
			// gap is half the screen width minus the item width; for a 1080 px screen and a 300 px
			// item it is 540 - 300 = 240 px, used as the image's left margin.
			int gap = BusOnlineApp.sWidth / 2
					- (context
							.getResources()
							.getDimensionPixelOffset(R.dimen.rp_lottery_one_w));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					context.getResources().getDimensionPixelOffset(
							R.dimen.rp_lottery_one_w), context.getResources()
							.getDimensionPixelOffset(R.dimen.rp_lottery_one_h));
			params.leftMargin = gap;
			imageView.setLayoutParams(params);
			TextView textView = (TextView) v.findViewById(R.id.textViewTitle);
			textView.setText(simg.getName());
			// The custom target sets the drawable directly before calling the superclass, so the
			// loaded image is placed on the captured imageView.
			Glide.with(context).load(simg.getNew_picurl())
					.error(R.drawable.image_default_error).centerCrop()
					.placeholder(R.drawable.image_default).fitCenter()
					.override(context.getResources().getDimensionPixelSize(
							R.dimen.rp_lottery_one_w),
							context.getResources().getDimensionPixelSize(
									R.dimen.rp_lottery_one_h))
					.into(new GlideDrawableImageViewTarget(imageView) {
						@Override
						public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
								com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
							imageView.setImageDrawable(resource);
							super.onResourceReady(resource, animation);
						};
					});
			// The click listener goes on the whole strip layout rather than on the inflated item,
			// so any tap on the strip opens this slideshow.
			layout.setOnClickListener(new SlideshowClickListener(simg));
		}
	}

	/**
	 * Lays the two items side by side. Each gets a horizontal container half the screen wide
	 * holding a square space_16x image followed by its name.
	 */
	private void addSlideshowRow(LinearLayout layout,
			ArrayList<RedPacketSlideShow> simg) {
		if (simg != null && simg.size() > 0) {
			layout.removeAllViews();
			for (int i = 0; i < simg.size(); i++) {
				RedPacketSlideShow img = simg.get(i);
				if (img != null) {
					// Items are built in code with LayoutParams so widths can follow
					// BusOnlineApp.sWidth; null entries are skipped without leaving a gap.
					LinearLayout container = new LinearLayout(context);
					container.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							BusOnlineApp.sWidth / 2,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lp.gravity = Gravity.CENTER;
					container.setLayoutParams(lp);
					ImageView imageView = new ImageView(context);
					int size = context.getResources().getDimensionPixelOffset(
							R.dimen.space_16x);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							size, size);
					params.gravity = Gravity.CENTER;
					params.leftMargin = context.getResources()
							.getDimensionPixelOffset(R.dimen.space_3x);
					params.bottomMargin = context.getResources()
							.getDimensionPixelOffset(R.dimen.space);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(params);
					container.addView(imageView);
					final ImageView img1 = imageView;
					Glide.with(context).load(img.getNew_picurl())
							.error(R.drawable.image_default_error).centerCrop()
							.placeholder(R.drawable.image_default).fitCenter().override(size, size)
							.into(new GlideDrawableImageViewTarget(img1) {
								@Override
								public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
										com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
									img1.setImageDrawable(resource);
									super.onResourceReady(resource, animation);
								};
							});

					TextView textView = new TextView(context);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params1.gravity = Gravity.CENTER;
					params1.leftMargin = context.getResources()
							.getDimensionPixelOffset(R.dimen.space);
					textView.setLayoutParams(params1);
					textView.setTextColor(context.getResources().getColor(
							R.color.color_text_l));
					textView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							context.getResources().getDimensionPixelSize(
									R.dimen.text));
					textView.setText(img.getName());
					textView.setGravity(Gravity.CENTER);
					container.addView(textView);
					container.setOnClickListener(new SlideshowClickListener(img));
					layout.addView(container);
				}
			}
		}
	}

	/**
	 * Lays out three or more items, each as a vertical container holding an image above its name.
	 */
	private void addSlideshowGrid(LinearLayout layout,
			ArrayList<RedPacketSlideShow> simg) {
		if (simg != null && simg.size() > 0) {
			layout.removeAllViews();
			// Image width leaves room for five gaps across the screen and splits the rest by four;
			// with 1080 px and a 20 px gap, w = (1080 - 100) / 4 = 245 and h = 245 * 47 / 70 = 164
			// after integer division.
			int basic = BusOnlineApp.sWidth / 4;
			int w = (BusOnlineApp.sWidth - 5 * context.getResources()
					.getDimensionPixelOffset(R.dimen.lottery_item_grid)) / 4;
			int h = w * 47 / 70;
			int containerWidth = basic;
			// Exactly three items get a third of the width (360 px on a 1080 px screen) each; four
			// or more get a quarter (270 px) each.
			if (simg.size() == 3) {
				containerWidth = BusOnlineApp.sWidth / 3;
			}
			for (int i = 0; i < simg.size(); i++) {
				RedPacketSlideShow img = simg.get(i);
				if (img != null) {
					LinearLayout container = new LinearLayout(context);
					container.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							containerWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					container.setLayoutParams(lp);
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Weight 1 on both the image and the title lets them share any extra height in
					// the vertical container.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							w, h, 1);
					params.gravity = Gravity.CENTER;
					imageView.setLayoutParams(params);
					container.addView(imageView);
					final ImageView img1 = imageView;
					Glide.with(context).load(img.getNew_picurl())
							.error(R.drawable.image_default_error).centerCrop()
							.placeholder(R.drawable.image_default).fitCenter().override(w, h)
							.into(new GlideDrawableImageViewTarget(img1) {
								@Override
								public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
										com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
									img1.setImageDrawable(resource);
									super.onResourceReady(resource, animation);
								};
							});

					TextView textView = new TextView(context);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					params1.gravity = Gravity.CENTER;
					params1.topMargin = context.getResources()
							.getDimensionPixelOffset(R.dimen.space);
					params1.bottomMargin = context.getResources()
							.getDimensionPixelOffset(R.dimen.space);
					textView.setLayoutParams(params1);
					textView.setTextColor(context.getResources().getColor(
							R.color.color_text_l));
					textView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							context.getResources().getDimensionPixelSize(
									R.dimen.text_s));
					textView.setText(img.getName());
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					container.addView(textView);
					container.setOnClickListener(new SlideshowClickListener(img));
					layout.addView(container);
				}
			}
		}
	}

	/**
	 * Turns a slideshow into an Adver carrying its id, type, name and jump URL. It hands that to
	 * AppUtils.handleAdverClick with source 5, then reports a CLICK ad event with the slideshow id
	 * and the current user's uid.
	 */
	class SlideshowClickListener implements View.OnClickListener {

		RedPacketSlideShow slideshow;

		SlideshowClickListener(RedPacketSlideShow slideshow) {
			this.slideshow = slideshow;
		}

		@Override
		public void onClick(View v) {
			if (slideshow != null) {
				Adver adver = new Adver();
				adver.adverId = slideshow.getId();
				adver.type = slideshow.getType();
				adver.name = slideshow.getName();
				adver.adverJpumpUrl = slideshow.getJumpurl();
				AppUtils.handleAdverClick(context, adver, 5);
				RequestService.getInstance(BusOnlineApp.mApp).reportAdEvent(
						0,
						CachedBusOnlineAPIClient.AdType.CLICK,
						String.valueOf(slideshow.getId()),
						BusOnlineApp.getUser().getUid());
			}
		}
	}

	/**
	 * Set by setupViewPager and read by startAutoScroll; auto scrolling only runs while it is
	 * above 1.
	 */
	private int slideshowCount = 0;

	/**
	 * Builds one page per slideshow and attaches a new ImagePagerAdapter. It starts at the
	 * adapter's start position and starts the timer. Before replacing the page listener it removes
	 * the old one, so rebinding the header does not stack listeners. The pager is also saved in
	 * viewPager for the timer task.
	 */
	private void setupViewPager(View view, ViewPager pager,
			LoopCirclePageIndicator indicator) {
		if (pager == null || indicator == null) {
			view.setVisibility(View.GONE);
			return;
		}
		if (redPacketInfo.getSlideshows() != null
				&& redPacketInfo.getSlideshows().size() > 0) {
			viewPager = pager;
			view.setVisibility(View.VISIBLE);
			// Pages use the same width and 30% height as the banner area sized in getTopView.
			int height = (int) (0.3f * BusOnlineApp.sWidth);
			ArrayList<View> pageViews = new ArrayList<View>();
			RedPacketSlideShow redPacketSlideShow;
			slideshowCount = redPacketInfo.getSlideshows().size();
			for (int i = 0; i < slideshowCount; i++) {
				redPacketSlideShow = redPacketInfo.getSlideshows().get(i);
				addPageView(pageViews, redPacketInfo.getSlideshows().get(i),
						BusOnlineApp.sWidth, height, i);
			}

			ImagePagerAdapter adapter = new ImagePagerAdapter(pageViews);

			pager.setAdapter(adapter);
			// The indicator is shown and tied to the pager only for more than one slide; a single
			// slide hides it.
			if (slideshowCount > 1) {
				indicator.setVisibility(View.VISIBLE);
				indicator.setViewsCount(slideshowCount);
				indicator.setViewPager(pager);
			} else {
				indicator.setVisibility(View.GONE);
			}
			pager.setCurrentItem(adapter.getStartPosition());
			this.startAutoScroll();
			pager.removeOnPageChangeListener(pageChangeListener);
			// Restarting the timer on each selected page means a manual swipe also restarts the
			// five-second wait before the next automatic move.
			pageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					startAutoScroll();
				}
			};
			pager.addOnPageChangeListener(pageChangeListener);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared between setupViewPager, startAutoScroll and stopAutoScroll; they hold the state for a
	 * single pager and a single timer at a time.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	private Timer autoScrollTimer;
	private ViewPager viewPager = null;

	/**
	 * Cancels any running timer before creating a new one, so at most one timer from this adapter
	 * is active. Nothing is scheduled for one slide or none.
	 */
	public void startAutoScroll() {
		if (slideshowCount > 1) {
			stopAutoScroll();
			autoScrollTimer = new Timer();
			// The first move comes after 5000 ms and then one every 5000 ms.
			autoScrollTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so the page change is posted to
					// the pager's UI thread.
					if (viewPager != null && viewPager.getChildCount() > 0) {
						viewPager.post(new Runnable() {
							@Override
							public void run() {
								int currentItemPos = viewPager
										.getCurrentItem();
								// When the next index would pass the adapter's last index, the
								// pager jumps back to the start position without the animated
								// move. For example, with a count of 10 and the current item at 9,
								// it goes to getStartPosition() instead of 10.
								if (currentItemPos + 1 > viewPager.getAdapter()
										.getCount() - 1) {
									viewPager
											.setCurrentItem(((ImagePagerAdapter) viewPager
													.getAdapter()).getStartPosition());
								} else {
									viewPager.setCurrentItem(currentItemPos + 1,
											true);
								}
							}
						});
					}
				}
			}, 5000, 5000);
		}
	}

	/**
	 * Does nothing when no timer is running; otherwise it cancels the timer and clears the field
	 * so startAutoScroll can create a new one.
	 */
	public void stopAutoScroll() {
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}

	/**
	 * The inflated viewpager_item root is cast straight to ImageView. Each page loads picurl,
	 * unlike the strip, which loads new_picurl. The page is tagged with its slideshow and given
	 * the same click listener. It returns the list it was passed, after adding the page.
	 */
	private ArrayList<View> addPageView(ArrayList<View> pageViews,
			RedPacketSlideShow adImg, int w, int h, int i) {
		View view = null;
		view = LayoutInflater.from(context).inflate(R.layout.viewpager_item,
				null);
		ImageView imageView = (ImageView) view;

		Glide.with(context).load(adImg.getPicurl()).asBitmap().override(w, h)
				.placeholder(R.drawable.image_default)
				.error(R.drawable.image_default_error).centerCrop().into(imageView);

		imageView.setTag(adImg);
		pageViews.add(imageView);
		imageView.setOnClickListener(new SlideshowClickListener(adImg));
		return pageViews;
	}
}
