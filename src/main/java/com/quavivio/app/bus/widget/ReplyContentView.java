/*
 * Renders one reply's body: a styled text line that names the replied-to user and can mark the
 * topic owner with a boxed label, an optional red-packet card, and a grid of picture thumbnails.
 * setData builds the text according to mode, shows the red-packet card according to the reply's
 * mark, sizes the grid by picture count and binds a PictureAdapter. That adapter's getView loads
 * each image with Glide, either from a local file or from a network URL with a size suffix. Grid
 * width and cell size are computed lazily and cached in fields where zero means not yet computed,
 * and setGridViewWidth or setImageSize can override them before setData. Call setMode before
 * setData, because mode is only read when the text is built.
 */
package com.quavivio.app.bus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Mark;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DensityUtil;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.util.TopicUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.quavivio.app.redpacket.widget.RedPacketTopicView;
import com.muzhi.camerasdk.view.ThumbnailImageView;

import java.io.File;
import java.util.ArrayList;

public class ReplyContentView extends LinearLayout {
	public TextView contentText;
	private RedPacketTopicView redPacketView;
	private MyGridView picturesGrid;
	/**
	 * Cached cell edge, grid gap, total gap across three columns and usable grid width, in pixels;
	 * zero in each means not yet computed, so the getters fill them on first use.
	 */
	private int imageSize;
	private int spaceSize;
	private int totalSpace;
	private int imagesWidth;
	private Context context;
	private Reply reply;
	private LinearLayout contentRoot;
	private View contentLayout;

	/**
	 * Chooses how setData lays out the text and which background updateBackground applies; any
	 * value other than LEVEL_ONE is treated as the second level.
	 */
	private int mode = LEVEL_ONE;
	private static final int LEVEL_ONE = 0;// 一级
	private static final int LEVEL_TWO = 1;// 二级

	public ReplyContentView(Context context) {
		super(context);
		init(context);
	}

	public ReplyContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public ReplyContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Only the backgrounds are refreshed here; text already built by setData keeps its old
		// layout until setData runs again.
		updateBackground();
	}

	private void updateBackground() {
		if (mode == LEVEL_ONE) {
			contentLayout.setBackgroundResource(R.color.color_content_main);
			redPacketView.set2LevelBackground(R.color.color_content_main);
		} else {
			contentLayout.setBackgroundResource(R.drawable.topic_detail_2_level_reply_bg);
			redPacketView.set2LevelBackground(R.drawable.topic_detail_2_level_reply_bg);
		}
	}

	private int getSpace() {
		if (spaceSize == 0) {
			// Two density-independent pixels rounded to the nearest pixel, e.g. density 2 gives
			// (int) 4.5 = 4.
			spaceSize = (int) (2 * DensityUtil.getDensity() + 0.5f);
		}
		return spaceSize;
	}

	private int getTotalSpace() {
		if (totalSpace == 0) {
			totalSpace = getSpace() * 2;//gridView一共是两个缝隙
		}
		return totalSpace;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	private int getImageSize() {
		if (imageSize == 0) {
			// Three equal cells share the width left after the two gaps; with imagesWidth 600 and
			// a 4-pixel gap, (600 - 8) / 3 = 197 by integer division.
			imageSize = (getImagesWidth() - getTotalSpace()) / 3;
		}

		return imageSize;
	}

	private int getImagesWidth() {
		if (imagesWidth == 0) {
			// The default width is sWidth minus TopicUtil.getSmallSize(); the grid spacing is set
			// only on this first computation, so it is applied once per view unless
			// setGridViewWidth sets it again.
			imagesWidth = BusOnlineApp.sWidth - TopicUtil.getSmallSize();
			picturesGrid.setHorizontalSpacing(getSpace());
			picturesGrid.setVerticalSpacing(getSpace());
		}
		return imagesWidth;
	}

	public void setGridViewWidth(int gridWidth) {
		// Non-positive widths are ignored, leaving the cached or lazily computed sizes in place.
		if (gridWidth > 0){
			imagesWidth = gridWidth - getHorizontalPadding();
			// Rounds to the nearest pixel, unlike getImageSize: gridWidth 621 with 20 pixels of
			// padding gives imagesWidth 601, and (593 / 3f + 0.5) truncates to 198 where integer
			// division would give 197.
			imageSize = (int) (((float) (imagesWidth - getTotalSpace())) / 3f + .5f);
			picturesGrid.setHorizontalSpacing(getSpace());
			picturesGrid.setVerticalSpacing(getSpace());
		}
	}

    private int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

	private void init(Context context) {
		this.context = context;
		// Inflating with this as root attaches the layout and returns this view itself, so
		// contentRoot is this LinearLayout.
		contentRoot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_reply_content, this);
		contentLayout = contentRoot.findViewById(R.id.content_ll);
		contentText = (TextView) contentRoot.findViewById(R.id.content);
		redPacketView = (RedPacketTopicView) contentRoot.findViewById(R.id.reply_redpacket);
		picturesGrid = (MyGridView) contentRoot.findViewById(R.id.totpic_images);
	}

	public void setOnContentListener(OnClickListener listener) {
		contentText.setOnClickListener(listener);
		// Both this and setOnContentLLListener replace the grid's blank-position listener, so
		// whichever is called last decides what a tap on empty grid space does.
		picturesGrid.setOnClickBlankPositionListener(listener);
	}

	public void setOnContentLLListener(OnClickListener listener) {
		contentLayout.setOnClickListener(listener);
		picturesGrid.setOnClickBlankPositionListener(listener);
	}

	public void setOnContentLongClickListener(OnLongClickListener listener) {
		contentText.setOnLongClickListener(listener);
	}

	/**
	 * A null reply leaves every child as it was. topicUser may be null, in which case the owner
	 * uid is the empty string.
	 */
	public void setData(Reply reply, User topicUser) {
		if (null == reply) {
			return;
		}

		this.reply = reply;
		User toUser = reply.getTo_user();
		CharSequence contentStr = "";
		String topicUserUid = "";
		if (null != topicUser) {
			topicUserUid = topicUser.getUid();
		}

		String masterStr = getContext().getString(R.string.topic_master);
		String replyStr = context.getString(R.string.reply);

		// First level: reply label, space, replied-to name, optional owner label, colon, then the
		// content; without a to-user only the raw content is shown.
		if (mode == LEVEL_ONE) {
			if (toUser != null) {
				String tempName = replyStr + " " + toUser.getName();
				boolean isOwner = false;//回复的用户是否是话题的主人
				int highlightEnd;
				String prefixStr;
				if (toUser.getUid() != null && toUser.getUid().equals(topicUserUid)) {//如果toUser是话题的主人呢
					isOwner = true;
					tempName = tempName + "  " + masterStr;

					// With a two-character label such as XX and the name Ann, tempName is "XX Ann
					// " plus the master label; lastIndexOf(" ") finds the second space after the
					// name at index 7 (if the master label holds no space), so the name highlight
					// ends there and the owner box starts on that space.
					highlightEnd = tempName.lastIndexOf(" ");
					prefixStr = tempName + " :";
				} else {
					prefixStr = tempName + ":";
					// Here the highlight also covers the colon: "XX Ann:" gives highlightEnd 7
					// and, with replyNameStart 2, colours " Ann:".
					highlightEnd = prefixStr.indexOf(":") + 1;
				}

				tempName = prefixStr + reply.getContent();
				// The first space follows the reply label, so highlighting starts on that space
				// and the label itself keeps the default colour.
				int replyNameStart = prefixStr.indexOf(" ");
				if (isOwner) {
					SpannableStringBuilder ssb = new SpannableStringBuilder(tempName);
					contentStr = ssb;
					ssb.setSpan(new ForegroundColorSpan(AppUtils.getColorSafe(R.color.color_text_l)), replyNameStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					final int textSize = getResources().getDimensionPixelSize(R.dimen.text_master);
					// This span covers the space before the master label plus the label itself
					// (masterStr.length() + 1 characters) and supplies a hollow rounded box whose
					// width is the label plus two spaces measured at the smaller text_master size.
					ssb.setSpan(new PlaceholderSpan(1) {
						@Override
						public Drawable getDrawable() {
							TextPaint paint = new TextPaint();
							paint.setTextSize(textSize);
							float textWidth = paint.measureText(masterStr + "  ");
							Drawable d = getResources().getDrawable(R.drawable.rounded_corners_hollow_bg_blue);
							d.setBounds(0, 0, (int) textWidth, getResources().getDimensionPixelSize(R.dimen.master_bound_height));
							return d;
						}
					}, highlightEnd, highlightEnd + masterStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The same range is drawn at text_master size so the label text fits inside
					// the box.
					ssb.setSpan(new CustomeAbsoluteSizeSpan(textSize), highlightEnd, highlightEnd + masterStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Colours only the final colon of the " :" suffix.
					ssb.setSpan(new ForegroundColorSpan(AppUtils.getColorSafe(R.color.color_text_l)), prefixStr.length() - 1, prefixStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					contentStr = UiHelper.applyForegroundColor(tempName, AppUtils.getColorSafe(R.color.color_text_l), replyNameStart, highlightEnd);
				}
			} else {
				contentStr = reply.getContent();
			}
		} else {
			// Second level: replier name, optional owner label, reply label joined to the
			// replied-to name, optional owner label, then ": " and the content; either name part
			// is skipped when its user or name is missing.
			String tempName = "";
			User replyUser = reply.getReply_user();

			/** 回复者名字起始位置 */
			final int fromStart = 0;
			/** 第一个回复者名字终止位置 */
			int fromEnd = 0;
			/** 第二个回复者名字起始位置 */
			int toStart = 0;
			/** 第二个回复者名字终止位置 */
			int toEnd = 0;
			boolean isOwnerFrom = false;//回复者是否是话题的主人
			boolean isOwnerTo = false;//被回复者是否是话题的主人

			if (replyUser != null && !TextUtils.isEmpty(replyUser.getName())) {
				// fromEnd stays 0 when there is no replier name, which later turns off every
				// replier span.
				fromEnd = replyUser.getName().length();
				tempName += replyUser.getName();

				// topicUserUid is never null here, so equals is called on it rather than on the
				// possibly null replier uid.
				if (topicUserUid.equals(replyUser.getUid())) {//回复者是否是话题的主人
					isOwnerFrom = true;
					tempName += " " + masterStr + " ";
				}
			}

			if (toUser != null && !TextUtils.isEmpty(toUser.getName())) {
				// Example: replier Bo as owner with a one-letter master label M gives "Bo M ", so
				// toStart is 5; adding a two-character label and Cy makes toEnd 9.
				toStart = tempName.length();
				tempName += replyStr + toUser.getName();
				// The reply label is taken to be two characters: toStart to toStart + 2 gets the
				// label colour and the rest up to toEnd the nickname colour.
				toEnd = toStart + 2 + toUser.getName().length();
				if (topicUserUid.equals(toUser.getUid())) {//被回复者是否是话题的主人
					isOwnerTo = true;
					tempName += " " + masterStr + " ";
				}
			}

			tempName += ": " + reply.getContent();
			SpannableStringBuilder ssb = new SpannableStringBuilder(tempName);
			contentStr = ssb;
			if (fromEnd > 0) {
				ssb.setSpan(new ForegroundColorSpan(AppUtils.getColorSafe(R.color.reply_2_level_nick)), fromStart, fromEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The box starts at fromEnd, on the space before the master label, and spans the
				// label; the trailing space stays plain text.
				if (isOwnerFrom) {
					final int textSize = getResources().getDimensionPixelSize(R.dimen.text_master);
					ssb.setSpan(new PlaceholderSpan(1) {
						@Override
						public Drawable getDrawable() {
							TextPaint paint = new TextPaint();
							paint.setTextSize(textSize);
							float textWidth = paint.measureText(masterStr + "  ");
							Drawable d = getResources().getDrawable(R.drawable.rounded_corners_hollow_bg_blue);
							d.setBounds(0, 0, (int) textWidth, getResources().getDimensionPixelSize(R.dimen.master_bound_height));
							return d;
						}
					}, fromEnd, fromEnd + masterStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new CustomeAbsoluteSizeSpan(textSize), fromEnd, fromEnd + masterStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			if (toEnd > 0) {
				ssb.setSpan(new ForegroundColorSpan(AppUtils.getColorSafe(R.color.color_text_m)), toStart, toStart + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(AppUtils.getColorSafe(R.color.reply_2_level_nick)), toStart + 2, toEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (isOwnerTo) {
					// lastPadding equals toEnd, the space right after the replied-to name, so this
					// box sits like the replier's.
					final int lastPadding = toStart + 2 + toUser.getName().length();
					final int textSize = getResources().getDimensionPixelSize(R.dimen.text_master);
					ssb.setSpan(new PlaceholderSpan(1) {
						@Override
						public Drawable getDrawable() {
							TextPaint paint = new TextPaint();
							paint.setTextSize(textSize);
							float textWidth = paint.measureText(masterStr + "  ");
							Drawable d = getResources().getDrawable(R.drawable.rounded_corners_hollow_bg_blue);
							d.setBounds(0, 0, (int) textWidth, getResources().getDimensionPixelSize(R.dimen.master_bound_height));
							return d;
						}
					}, lastPadding, lastPadding + masterStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new CustomeAbsoluteSizeSpan(textSize), lastPadding, lastPadding + masterStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		// Empty text clears and hides the text view.
		if (!TextUtils.isEmpty(contentStr)) {
			contentText.setVisibility(View.VISIBLE);
			// The formatted text goes through MTextView.setMText, so the layout's content view
			// must be an MTextView or the cast throws ClassCastException.
			SpannableString charSeq = TextFormatter.format(context, contentText, contentStr);
			((MTextView) contentText).setMText(charSeq, Integer.MAX_VALUE);
		} else {
			contentText.setText("");
			contentText.setVisibility(View.GONE);
		}

		Mark mark = reply.getMark();
		RedPacketInfo redPacketInfo = reply.getRedPacketInfo();
		// The red-packet card shows only when the mark's redpacket flag equals 1; the info object
		// is handed over as is.
		if (mark != null && mark.getRedpacket() == 1) {
			redPacketView.setVisibility(View.VISIBLE);
			redPacketView.setData(redPacketInfo);
		} else {
			redPacketView.setVisibility(View.GONE);
		}

		ArrayList<Picture> pictures = this.reply.getPictures();
		if (pictures == null || pictures.size() == 0) {
			LogUtil.debug("没有图片");
			picturesGrid.setVisibility(View.GONE);
		} else {
			picturesGrid.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = picturesGrid.getLayoutParams();
			// One picture uses a single wrap-content column whose cell size comes from the picture
			// itself in getView; two or four use two columns; every other count uses three.
			if (pictures.size() == 1) {
				picturesGrid.setNumColumns(1);
				layoutParams.height = -2;
				layoutParams.width = -2;
			} else if (pictures.size() == 2 || pictures.size() == 4) {
				picturesGrid.setNumColumns(2);
				layoutParams.height = -2;
				// With a 197-pixel cell and a 4-pixel gap, two columns are 197 * 2 + 4 = 398
				// pixels wide and three columns 197 * 3 + 8 = 599.
				layoutParams.width = (int) (getImageSize() * 2 + getSpace() * 1);
			} else {
				if (pictures.size() > 0) {
					picturesGrid.setNumColumns(3);
					layoutParams.height = -2;
					layoutParams.width = (int) (getImageSize() * 3 + getSpace() * 2);
				}
			}
			picturesGrid.setLayoutParams(layoutParams);

			PictureAdapter adapter = new PictureAdapter(pictures);
			picturesGrid.setAdapter(adapter);
			picturesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps within 500 ms of the last accepted tap are dropped; lastClickTime is a
					// field of this view, so the window is shared by every adapter it binds.
					long clickTime = System.currentTimeMillis();
					// 快速点击监测时间
					long detaTime = 500;
					if (clickTime - lastClickTime > detaTime) {
						lastClickTime = clickTime;
						AppUtils.previewPictures(context, pictures, position);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	long lastClickTime = 0;

	/**
	 * The recycled cell is the ThumbnailImageView itself; the holder rides on it as a tag keyed by
	 * the layout id.
	 */
	class ViewHolder {
		private ThumbnailImageView thumbnail;
	}

	/**
	 * Binds thumbnails for the reply's picture list; item ids are the list positions.
	 */
	public class PictureAdapter extends BaseAdapter {
		private ArrayList<Picture> pictures;

		public PictureAdapter(ArrayList<Picture> list) {
			pictures = list;
		}

		@Override
		public int getCount() {
			return pictures != null ? pictures.size() : -1;
		}

		@Override
		public Object getItem(int position) {
			return getPicture(position);
		}

		public Picture getPicture(int position) {
			Picture p = null;
			// Positions past the end yield null instead of throwing.
			if (pictures != null && pictures.size() > position) {
				p = pictures.get(position);
			}
			return p;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (pictures != null && pictures.size() > position) {
				final Picture picture = pictures.get(position);
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					holder.thumbnail = new ThumbnailImageView(context);
					holder.thumbnail.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
					convertView = holder.thumbnail;
					convertView.setTag(R.layout.view_reply_content, holder);
				} else {
					holder = (ViewHolder) convertView.getTag(R.layout.view_reply_content);
				}
				
				int width = 0;
				int height = 0;
				// Multi-picture grids use square cells of getImageSize; a single picture is sized
				// by UiHelper.calcPhotoSize within the width left after topic padding on both
				// sides. These values are also the decode size passed to Glide.
				if (pictures.size() > 1) {
					width = getImageSize();
					height = getImageSize();
					holder.thumbnail.setLayoutParams(new AbsListView.LayoutParams(getImageSize(), getImageSize()));
				} else if (pictures.size() == 1) {
					int max_width = BusOnlineApp.sWidth - getContext().getResources().getDimensionPixelSize(R.dimen.topic_horizon_padding) * 2;
					int head_portrait = getContext().getResources().getDimensionPixelSize(R.dimen.head_portrait);
					int[] sizes = UiHelper.calcPhotoSize(context, pictures.get(0).getWidth(), pictures.get(0).getHeight(), max_width, 2);
					width = sizes[0];
					height = sizes[1];
					holder.thumbnail.setLayoutParams(new AbsListView.LayoutParams(width, height));
				}
				
				String data = picture.getPicture();
				holder.thumbnail.setImageType(data);
				
				if (!TextUtils.isEmpty(data)) {
					File image = new File(data);

					// A string naming an existing local file is loaded from disk; anything else is
					// treated as a URL.
					if (image.exists() && image.isFile()) {
						// A zero size falls back to a third of sWidth by a third of sHeight.
						if (width == 0 || height == 0) {
							LogUtil.info("width|height=0");
							width = BusOnlineApp.sWidth/3;
							height = BusOnlineApp.sHeight/3;
						}
						Glide.with(context).load(image).asBitmap().override(width, height).fitCenter()
								.placeholder(R.drawable.image_default)
								.error(R.drawable.image_default_error).into(holder.thumbnail.getImageView());
					}else {
						// A non-http string is looked up in topicLocNetUrlMap; a hit rewrites the
						// picture to the network URL and removes the entry, so later binds read
						// that URL from the picture.
						if (!data.startsWith("http")) {
							String netUrl = BusOnlineApp.topicLocNetUrlMap.get(data);
							if(netUrl != null) {
								picture.setPicture(netUrl);
								BusOnlineApp.topicLocNetUrlMap.remove(data);
								data = netUrl;
							}
						}

						if (width == 0 || height == 0) {
							LogUtil.info("width|height=0");
							width = BusOnlineApp.sWidth/3;
							height = BusOnlineApp.sHeight/3;
						}

						// Thumbnails are requested at a square third of sWidth for grids, or via
						// UiHelper.calcThumbnailSize capped at three quarters of sWidth for a
						// single picture.
						int thumbW = 0;
						int thumbH = 0;
						if (pictures.size() > 1) {
							thumbW = BusOnlineApp.sWidth/3;
							thumbH = thumbW;
						} else {
							int max = BusOnlineApp.sWidth * 3 / 4;
							int[] sizes = UiHelper.calcThumbnailSize(picture, max);
							thumbW = sizes[0];
							thumbH = sizes[1];
						}

						// A size suffix is added only when the thumbnail is smaller than the
						// source in either dimension; otherwise the source size becomes the decode
						// size. With sWidth 1080, a 360 grid thumb for a 1200x900 picture gets a
						// suffix, while a 300x200 picture decodes at 300x200.
						if (thumbW < picture.getWidth() || thumbH < picture.getHeight()) {
							data = AppUtils.appendSizeSuffix(data, thumbW, thumbH);
						} else {
							width = picture.getWidth();
							height = picture.getHeight();
						}

						// Rechecked with <= 0 because the picture's own width or height may be
						// zero or negative.
						if (width <= 0 || height <= 0) {
							LogUtil.info("width|height=0");
							width = BusOnlineApp.sWidth/3;
							height = BusOnlineApp.sHeight/3;
						}

						Glide.with(context).load(data).asBitmap().override(width, height).fitCenter()
								.placeholder(R.drawable.image_default)
								.error(R.drawable.image_default_error).into(holder.thumbnail.getImageView());
						// Records the URL actually loaded, suffix included, while the picture
						// field keeps the unsuffixed address.
						picture.setThumbnailUrl(data);
					}
				}
			}
			return convertView;
		}
	}
}
