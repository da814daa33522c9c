/*
 * Static helpers for list screens and widgets. They start pull-to-refresh after a delay, color or
 * resize spans of text, and build rows of clickable avatars. They also measure list heights,
 * enable a send button from typed text or picked photos, hit-test touches, and size and load
 * thumbnails through Glide. Shared state is limited to the lazily computed avatar size and margin
 * here, plus the screen size and the local-to-network URL map read from BusOnlineApp. All sizes
 * are in pixels, derived from DensityUtil or the screen dimensions.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.PhotoPickAdapter;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.muzhi.camerasdk.view.ThumbnailImageView;

import java.io.File;
import java.util.ArrayList;

public class UiHelper {
	
	public static final int ZERO = 0, ONE = 1, TWO = 2, THREE = 3, TWO_HUNDRED = 200, THREE_HUNDRED = 300;
	
	/**
	 * Avatar edge and margin in pixels: 19dp and 1.5dp from the density, computed on the first
	 * addUserAvatar call and reused after that.
	 */
	private static int iconSize, iconMargin;
	
	/** 开启列表的刷新功能 */
	public static void startRefresh(final PullToRefreshBase base){
		if(base != null){
			startRefreshWithMode(base, false);
		}
	}
	
	/** 开启列表的刷新功能，等待300ms后再显示刷新
	 * @param refresh 是否同时将列表设置为上拉和下拉模式
	 * */
	public static void startRefreshWithMode(final PullToRefreshBase base, final boolean refresh){
		if(base != null){
			// Waits 300 ms off the UI thread, then posts to the view so that setRefreshing and
			// setMode run on the UI thread; an interrupt only cuts the wait short and the refresh
			// still happens.
			new Thread(){
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(base != null){
						base.post(new Runnable() {
							@Override
							public void run() {
								if(base != null){
									base.setRefreshing();
									// Only when refresh is true is the mode widened to both pull
									// directions; otherwise the widget keeps its current mode.
									if(refresh)
										base.setMode(PullToRefreshBase.Mode.BOTH);
								}
							}
						});
					}
				};
			}.start();
		}
	}
	
	/**
	 * 设置指定文本段颜色
	 * @param content,要操作的文本
	 * @param color,设置的颜色
	 * @param start 起始点
	 * @param end 终点
	 */
	public static SpannableStringBuilder applyForegroundColor(CharSequence content, int color, int start, int end){
		SpannableStringBuilder ssb = new SpannableStringBuilder(
				content);
		// start and end must satisfy 0 <= start <= end <= content length, or setSpan throws; with
		// EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not colored.
		ssb.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	
	public static void setReplyText(Context ctx, Reply reply, TextView content, float emojiSize){
		User ru = reply.getReply_user();
		String replyText = reply.getContent();
		// A reply with blank text but at least one picture shows a picture placeholder instead of
		// an empty body.
		if(AppUtils.isEmptyString(replyText) && reply.getPictures() != null && reply.getPictures().size() > 0)
			replyText = "[图片回复]";
		replyText = ru.getName() + ":" + replyText;
		// The first colon ends the name, so everything after it is colored: for "Ann:hi" the span
		// runs from 4 to 6.
		int nameEndIndex = replyText.indexOf(":"); 
		CharSequence cs = UiHelper.applyForegroundColor(replyText, 
				ctx.getResources().getColor(R.color.color_text_l), nameEndIndex + 1, replyText.length());
		final CharSequence ec = TextFormatter.formatReplyText(ctx, content, cs);
		setEllipsizedText(ec, content, emojiSize);
	}
	
	public static void setEllipsizedText(CharSequence text, TextView tv, float emojiSize){
		// ellipsize takes emojiSize as the available width in pixels, so text wider than that is
		// cut at the end with an ellipsis.
		tv.setText(TextUtils.ellipsize(text, tv.getPaint(), emojiSize, TextUtils.TruncateAt.END));
	}
	
	private static void addUserAvatar(final Context ctx, ViewGroup container, final User user){
		if(iconSize <= 0 || iconMargin <= 0){
			iconSize = (int) (19 * DensityUtil.getDensity());
			iconMargin = (int) (1.5 * DensityUtil.getDensity());
		}
		
		final VRoundImageView icon = new VRoundImageView(ctx);
		final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.setMargins(iconMargin,iconMargin,iconMargin,iconMargin);
		icon.setLayoutParams(iconParams);
		icon.getIconView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		icon.setUserData(user.getImg(), iconSize, user.getVtype(), ctx.getResources().getDimensionPixelSize(R.dimen.space_8dp));
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openUserPage(ctx, user);
			}
		});
		container.addView(icon);
	}
	
	public static void addUserAvatars(Context ctx, ViewGroup container, ArrayList<User> users, int maxUser){
		container.removeAllViews();
		// Shows at most maxUser avatars in list order; clearing the container first makes a
		// repeated call replace the row rather than append to it.
		for(int i = 0; i < users.size() && i < maxUser; i++){
			addUserAvatar(ctx, container, users.get(i));
		}
	}
	
	/**
	 * @param parentHeight 容器称高度
	 * @param listview 被测量的list
	 */
	public static boolean isListShorterThanParent(int parentHeight, ListView listview){
		boolean shorter = true;
		// A parent with no height yet, for example before layout, counts as not taller than the
		// list.
		if(parentHeight <= 0){
			LogUtil.d("parentHeight=" + parentHeight);
			return !shorter;
		}
		ListAdapter ladapter = listview.getAdapter();
		if(ladapter == null){
			return shorter;
		}
		// The adapter's count includes header and footer rows, so i starts after the headers and
		// end stops before the footers; dividerCount is the number of item rows.
		int i = listview.getHeaderViewsCount(), j = listview.getFooterViewsCount(),
				total = ladapter.getCount(), end = total - j;
		int dividerCount = total - i - j;
		int totalHeight = 0;
		LogUtil.log("i=" + i + ",j=" + j + ",total=" + total);
		for (; i < end; i++) {
			View item = ladapter.getView(i, null, listview);
			// Stops at the first null or GONE row, and later rows are not measured; dividers are
			// still added for all item rows.
			if(item == null || item.getVisibility() == View.GONE){
				break;
			}
			// Both measure specs are 0 (UNSPECIFIED), so each row reports its natural height
			// regardless of the list width.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
			// Returns as soon as the running sum passes the parent, so long lists are not fully
			// measured.
			if(totalHeight > parentHeight){
				LogUtil.log("parentHeight=" + parentHeight +",itemsHeight=" + totalHeight);
				return !shorter;
			}
		}
		totalHeight += listview.getDividerHeight() * dividerCount;
		LogUtil.log("parentHeight=" + parentHeight +",totalHeight=" + totalHeight);
		// The parent must exceed the content by 30dp. For example, at density 2 a parent of 800
		// and content of 750 gives 800 > 810, which is false, so the list is not shorter.
		return parentHeight > totalHeight + (int) (30 * DensityUtil.getDensity()) ?  shorter 
				: !shorter;
	}
	
	/**
	 * 计算listview所有子项的默认高度总和
	 * @param listview
	 */
	public static int measureListHeight(ListView listview){
		int totalHeight = 0;
		ListAdapter ladapter = listview.getAdapter();
		if(ladapter == null){
			return totalHeight;
		}
		int i = listview.getHeaderViewsCount(), j = listview.getFooterViewsCount(),
				total = ladapter.getCount(), end = total - j;
		int dividerCount = total - i - j;
		for (; i < end; i++) {
			View item = ladapter.getView(i, null, listview);
			if(item == null || item.getVisibility() == View.GONE){
				break;
			}
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// Adds one divider per item row, the same count as in isListShorterThanParent.
		totalHeight += listview.getDividerHeight() * dividerCount;
		return totalHeight;
	}
	
	/**
	 * 将listview的高度设置为其所有子项高度之和
	 * @param listview
	 */
	public static void setListHeightToContent(ListView listview){
		// The list must already have layout params, since their height is assigned directly.
		ViewGroup.LayoutParams lp = listview.getLayoutParams();
		int height = measureListHeight(listview);
		lp.height = height;
		listview.setLayoutParams(lp);
	}
	
	public static void enableButtonOnInput(EditText input, final TextView button, final PhotoPickAdapter... photoPool){
		input.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Enabled when the text has non-blank content or the first adapter has selected
				// images; only photoPool[0] is checked, and the check runs only on text changes.
				if((!TextUtils.isEmpty(editable) && !AppUtils.isBlankString(editable.toString()))
						|| (photoPool != null && photoPool.length > 0 && photoPool[0].getSelectedImages().size() > 0)){
					setButtonEnabledStyle(button, true);
				}else{
					setButtonEnabledStyle(button, false);
				}
			}
			
		});
	}
	
	public static void setButtonEnabledStyle(TextView button, boolean enabled){
		// Nothing changes when the button is already in the wanted state, so repeated calls do not
		// reset its background or text color.
		if(button.isEnabled() != enabled){
			if(enabled){
				button.setEnabled(true);
				button.setBackgroundResource(R.drawable.rounded_corners_bg_blue);
				button.setTextColor(AppUtils.getColorSafe(R.color.white));
			}else{
				button.setEnabled(false);
				button.setBackgroundResource(R.drawable.rounded_corners_tag_grey);
				button.setTextColor(AppUtils.getColorSafe(R.color.color_text_l));
			}
		}
	}
	
	/**
	 * 判断触摸位置是否在指定视图之内
	 * @param va 指定视图
	 * @param event 触摸事件
	 * @return true在其外<br/> false在其内或视图为空
	 */
	public static boolean isTouchOutside(View va, MotionEvent event){
		if(va != null){
			int[] pos = {0, 0};
			// The view's window position is compared directly with event.getX and getY, so the
			// event must be in window coordinates; the bounds are strict, so a touch exactly on an
			// edge counts as outside.
			va.getLocationInWindow(pos);
			int startX = pos[0];
			int startY = pos[1];
			int endY = va.getHeight() + startY;
			int endX = va.getWidth() + startX;
			return !(event.getX() > startX && event.getX() < endX && 
					event.getY() > startY && event.getY() < endY);
		}
		return false;
	}
	
	/**
	 * 加载图聊图片的缩略图
	 * @param ctx
	 * @param tiv
	 * @param pic
	 * @param versionImgSize 指定的宽和高
	 */
	public static void loadPictureThumbnail(Context ctx, ThumbnailImageView tiv, final Picture pic, int... versionImgSize){
		final String url = pic.getPicture();
		ImageView imageView = tiv.getImageView();
		tiv.setImageType(url);
		int width = 0, height = 0;
		// An explicit size is used only when both width and height are passed; otherwise the
		// ImageView's current size is taken, which is 0 before layout.
		if(versionImgSize != null && versionImgSize.length > 1){
			width = versionImgSize[0];
			height = versionImgSize[1];
		}else{
			int[] targetSize = {imageView.getWidth(), imageView.getHeight()};
			width = targetSize[0];
			height = targetSize[1];
		}
		// An empty URL loads nothing and leaves the ImageView as it is.
		if(!TextUtils.isEmpty(url)){
			File uf = new File(url);
			// A zero dimension falls back to a third of the screen width and height.
			if(width == 0 || height == 0){
				width = BusOnlineApp.sWidth / 3;
				height = BusOnlineApp.sHeight / 3;
			}
			if(uf.exists() && uf.isFile()){
				com.bumptech.glide.Glide.with(ctx).load(uf).asBitmap().override(width, height)
		    	.centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default_error)
		    	.into(imageView);
			}else{
				String suitUrl = url;
				// A non-http path that is not an existing file is looked up in topicLocNetUrlMap;
				// a hit rewrites the picture to the network URL and removes the entry, so each
				// mapping is used once.
				if(!url.startsWith("http")){
					if(BusOnlineApp.topicLocNetUrlMap.get(url) != null){
						String netUrl = BusOnlineApp.topicLocNetUrlMap.get(url);
						pic.setPicture(netUrl);
						BusOnlineApp.topicLocNetUrlMap.remove(url);
						suitUrl = netUrl;
					}
				}
				// When the target is smaller than the picture's recorded size, the URL passes
				// through appendSizeSuffix with the target width and height.
				if(width < pic.getWidth() || height < pic.getHeight()){
					suitUrl = AppUtils.appendSizeSuffix(suitUrl, width, height);
				}
				com.bumptech.glide.Glide.with(ctx).load(suitUrl).asBitmap().override(width, height)
		    	.centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default_error)
		    	.into(imageView);
				// Records the URL actually loaded for this picture.
				pic.setThumbnailUrl(suitUrl);
			}
		}
	}
	
	/**
	 * 计算圈子动态配图即位于发布界面的缩略图的理想加载size
	 * @param pic
	 * @param maxSizeLimit
	 */
	public static int[] calcThumbnailSize(Picture pic, int maxSizeLimit){
		// Pictures that are null or lack positive dimensions get 300x300.
		int[] realSize = new int[]{THREE_HUNDRED, THREE_HUNDRED};
		if(pic != null && pic.getWidth() > 0 && pic.getHeight() > 0){
			float ratio = (float) pic.getWidth() / pic.getHeight();
			final float dog = 0.5f, cat = 2.0f;
			// The aspect ratio is clamped to between 0.5 and 2, and the longer side is set to
			// maxSizeLimit.
			ratio = ratio > cat ? cat : (ratio < dog ? dog : ratio);
			float w, h;
			if(ratio >= ONE){
				w = maxSizeLimit;
				h = w / ratio;
			}else{
				h = maxSizeLimit;
				w = h * ratio;
			}
			// The size is never scaled beyond the picture's real size. For 200x100 with a limit of
			// 600: the ratio is 2, giving 600x300; w > 200 so h = 300*200/600 = 100 and w = 200,
			// giving 200x100.
			if(w > pic.getWidth()){
				h = h * pic.getWidth() / w;
				w = pic.getWidth();
			}
			if(h > pic.getHeight()){
				w = w * pic.getHeight() / h;
				h = pic.getHeight();
			}
			// Falls back to a third of the screen only when a side is not positive, for example
			// when maxSizeLimit is 0.
			realSize[0] = (int) (w > 0 ? w : BusOnlineApp.sWidth / THREE);
			realSize[1] = (int) (h > 0 ? h : BusOnlineApp.sHeight / THREE);
		}
		return realSize;
	}
	
	/** 判断文本内容是否超出给定范围 */
	public static boolean isTextOverflowing(TextView textView){
		// Measures the whole text as one line against the content width; before layout the width
		// is 0, so any non-empty text counts as overflowing.
		final int lineWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		final String text = textView.getText().toString();
		final Paint paint = textView.getPaint();
		final boolean overflowing = paint.measureText(text) > lineWidth;
		return overflowing;
	}
	
	/**
	 * 缩放图片的参考方法
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 */
	public static final int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 when either requested side is 0 or the image already fits.
        if (reqWidth == 0 || reqHeight == 0 || (height <= reqHeight && width <= reqWidth)) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
	
	public static void applyTwoSizeSpans(TextView tv, int separator, float size1, float size2){
		String txt = tv.getText().toString();
        SpannableString spannable = new SpannableString(txt);
        // separator must lie between 0 and the text length; both sizes are truncated to whole
        // pixels.
        spannable.setSpan(new AbsoluteSizeSpan((int) size1), 0, separator, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan((int) size2), separator, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
	}
	
	public static void setupLoadingLabels(PullToRefreshListView mPullRefreshListView){
		// (true, false) selects the pull-down header layouts and (false, true) the pull-up footer
		// layouts; both overloads set identical labels and drawable.
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(AppUtils.getStringSafe(R.string.pull_to_refresh));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));// 刷新时
		startLabels.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));// 下来达到一定距离时，显示的提示
		startLabels.setLoadingDrawable(mPullRefreshListView.getResources().getDrawable(R.drawable.loading));
		
		ILoadingLayout endLabels = mPullRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(AppUtils.getStringSafe(R.string.load_more));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));// 刷新时
		endLabels.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));// 上拉达到一定距离时，显示的提示
		endLabels.setLoadingDrawable(mPullRefreshListView.getResources().getDrawable(R.drawable.loading));
	}
	
	/*
	 * set loading labels
	 */
	@SuppressWarnings("deprecation")
	public static void setupLoadingLabels(PullToRefreshBase mPullRefreshListView){
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(AppUtils.getStringSafe(R.string.pull_to_refresh));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));// 刷新时
		startLabels.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));// 下来达到一定距离时，显示的提示
		startLabels.setLoadingDrawable(mPullRefreshListView.getResources().getDrawable(R.drawable.loading));
		
		ILoadingLayout endLabels = mPullRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(AppUtils.getStringSafe(R.string.load_more));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));// 刷新时
		endLabels.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));// 上拉达到一定距离时，显示的提示
		endLabels.setLoadingDrawable(mPullRefreshListView.getResources().getDrawable(R.drawable.loading));
	}
	
	/** orientation为0时按列表配图计算，否则按宽高上限计算 */
	public static int[] calcPhotoSize(Context context, int w, int h, int limitSize, int orientation){
		int standaloneMaxWidth = 0;
		int standaloneMaxHeight = 0;
		// In list mode the maximum width is two thirds of limitSize, or of 6/7 of the screen
		// width, and no height bound is set; otherwise the width bound is limitSize or 4/5 of the
		// screen, and the height bound is that width scaled by sWidth/sHeight.
		if(orientation == 0){
			int limitPhotoSize = (limitSize > 0 ? limitSize : BusOnlineApp.sWidth * 6 / 7) / 3;
			standaloneMaxWidth = limitPhotoSize * 2;
		}else{
			standaloneMaxWidth = limitSize > 0 ? limitSize : BusOnlineApp.sWidth * 4 / 5;
			standaloneMaxHeight = BusOnlineApp.sWidth * standaloneMaxWidth / BusOnlineApp.sHeight;
		}
		int[] imageSize = {BusOnlineApp.sWidth / 2, BusOnlineApp.sHeight / 3}; //default image size
		
		if(orientation == 0){
			if(w > 0 && h > 0){
				// Images more than three times longer on one side get a fixed strip shape. For
				// example, with limitSize 900 the maximum width is 600, so 1000x200 becomes
				// 900x300.
				if(h > w * 3 || w > h * 3){
					if(h > w){
						imageSize[0] = standaloneMaxWidth / 4;
						imageSize[1] = standaloneMaxWidth;
					}else{
						imageSize[0] = standaloneMaxWidth * 3 / 2;
						imageSize[1] = standaloneMaxWidth / 2;
					}
				}else{
					if(h > w){//竖形图
						// A portrait image takes the full maximum as its height: 300x400 with a
						// maximum of 600 gives 450x600.
						imageSize[0] = standaloneMaxWidth * w / h;
						imageSize[1] = standaloneMaxWidth;
					}else{//横形图
						imageSize[0] = standaloneMaxWidth;
						imageSize[1] = standaloneMaxWidth * h / w;
					}
				}
			}else{
				imageSize[0] = standaloneMaxWidth;
				imageSize[1] = standaloneMaxWidth;
			}
		}else{
			if(w > 0 && h > 0){
				if(h > w * 3 || w > h * 3){
					if(h > w){
						imageSize[0] = standaloneMaxHeight / 5;
						imageSize[1] = standaloneMaxHeight;
					}else{
						imageSize[0] = standaloneMaxWidth;
						imageSize[1] = standaloneMaxHeight / 2;
					}
				}else{
					if(h > w){//竖形图
						imageSize[0] = standaloneMaxHeight * w / h;
						imageSize[1] = standaloneMaxHeight;
					}else{//横形图
						imageSize[0] = standaloneMaxWidth;
						imageSize[1] = standaloneMaxWidth * h / w;
					}
				}
			}else{
				imageSize[0] = standaloneMaxWidth / 2;
				imageSize[1] = standaloneMaxHeight * 2 / 3;
			}	
			// Final clamp in bounded mode. With a 1080x1920 screen and limitSize 0 the bounds are
			// 864x486, so 800x600 first becomes 864x648 and is then refit to 648x486.
			if(imageSize[1] > standaloneMaxHeight){
				imageSize[0] = standaloneMaxHeight * w / h;
				imageSize[1] = standaloneMaxHeight;
			}else if(imageSize[0] > standaloneMaxWidth){
				imageSize[0] = standaloneMaxWidth;
				imageSize[1] = standaloneMaxWidth * h / w;
			}
		}
		return imageSize;
	}
}
