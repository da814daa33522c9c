/*
 * Shows a user's profile header over a blurred, darkened background image. It holds the avatar,
 * the name with a sex icon, the display id, an optional uid, the label and, on the viewer's own
 * profile, the score. setData binds the user and starts setBackground, which preloads the first
 * background picture with Glide and passes it through setBackgroundBmp to updateBlur.
 * headerHeight, taken from the first layout, is the floor for a pull-down stretch. Vertical drags
 * grow the layout height and lower the blur and darkening; releasing restores full blur and
 * darkening.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BitmapBlurHelper;
import com.quavivio.app.bus.util.BitmapUtils;

public class UserHeadView extends RelativeLayout {
	public static final int STATE_FIRST = 0;
	public static final int STATE_SECOND = 1;
	public static final int STATE_THIRD = 2;
	private static final int MODE_ONE = 1;
	private static final int MODE_TWO = 2;
	private Context context;

	private VRoundImageView iconView;
	private TextView nameText;
	private TextView labelText;
	private TextView scoreText;
	private TextView scoreHintText;
	private TextView scoreExchangeText;
	private TextView idText;
	private TextView uidText;
	private Bitmap backgroundBitmap;
	private User user;
	/**
	 * The touchDown fields hold the previous point of the drag, and a touchDownY of 0 means there
	 * is no start point yet. The dragStart fields hold the gesture's first point for the release
	 * test.
	 */
	private float touchDownX, touchDownY, deltaX, deltaY;
	private float dragStartX, dragStartY;
	private int headerHeight;
	private int blurLevel;
	private int lastBlurLevel = 0;
	private Bitmap blurredBitmap = null;
	/**
	 * Base value added to each RGB channel by applyDarkenFilter; stretching moves it toward 0.
	 */
	private int scrollOffset = -50;
	public ImageView backgroundImage;

	public UserHeadView(Context context) {
		super(context);
		initView(context);
	}

	public UserHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.head_user, this);
		backgroundImage = (ImageView) rootView.findViewById(R.id.background);
		iconView = (VRoundImageView) rootView.findViewById(R.id.head_user_icon);
		nameText = (TextView) rootView.findViewById(R.id.head_user_name);
		labelText = (TextView) rootView.findViewById(R.id.head_user_label);
		scoreText = (TextView) rootView.findViewById(R.id.head_user_score);
		scoreHintText = (TextView) rootView.findViewById(R.id.head_user_score_hint);
		scoreExchangeText = (TextView) rootView.findViewById(R.id.head_user_score_exchange);
		scoreExchangeText.setVisibility(View.GONE);
		idText = (TextView) rootView.findViewById(R.id.head_user_id);
		uidText = (TextView) rootView.findViewById(R.id.head_user_uid);

		setBackgroundBmp(BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_top_default_bg));

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Height is recorded on the first layout that yields a positive value, and the
				// next layout removes the listener, so later stretches never change headerHeight.
				if (headerHeight > 0) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					headerHeight = getMeasuredHeight();
				}
			}
		});
	}

	public void setIconAction(OnClickListener listener) {
		iconView.setOnClickListener(listener);
	}

	public void setScroeClickListener(OnClickListener listener) {
		scoreExchangeText.setOnClickListener(listener);
	}

	public void setData(User data) {
		// A null user clears only the name, label and id; the stored user and every other view
		// keep their previous values.
		if (data == null) {
			nameText.setText("");
			labelText.setText("");
			idText.setText("");
		} else {
			user = data;

			nameText.setText(user.getName());

			int dp_7 = getResources().getDimensionPixelOffset(R.dimen.space_7dp);
			nameText.setCompoundDrawablePadding(dp_7);

			if (user.getSex() == 1) {
				// male
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_male, 0);
			} else if (user.getSex() == 2) {
				// female
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_female, 0);
			}
			if (!TextUtils.isEmpty(user.getDisplay_uid())) {
				idText.setText(context.getString(R.string.id, user.getDisplay_uid()));
			} else {
				idText.setText("");
			}

			if (BusOnlineApp.getAppConfig().getUser_uid_display_onoff() == 1) {
				uidText.setText(user.getUid());
				uidText.setVisibility(View.VISIBLE);
			} else {
				uidText.setVisibility(View.GONE);
			}

			labelText.setText(!AppUtils.isBlankString(user.getLabel()) ? user.getLabel() : context.getString(R.string.default_label));

			String customProtraitUrl = user.getImg();
			int sizePx = getResources().getDimensionPixelSize(R.dimen.user_header_size);
			iconView.setUserData(customProtraitUrl, sizePx, user.getVtype(), getContext().getResources().getDimensionPixelSize(R.dimen.v_big_size));

			// Score and its hint show only on the viewer's own profile, and only when the exchange
			// switch is 1.
			if (AppUtils.isCurrentUser(user)) {
				if (BusOnlineApp.getAppConfig().getPersonal_exchange_onoff() == 1) {
					scoreText.setVisibility(View.VISIBLE);
					scoreHintText.setVisibility(View.VISIBLE);
					scoreText.setText(String.valueOf(user.getScore()));
				} else {
					scoreText.setVisibility(View.GONE);
					scoreHintText.setVisibility(View.GONE);
				}
			} else {
				scoreText.setVisibility(View.GONE);
				scoreHintText.setVisibility(View.GONE);
			}
			setBackground(new BackgroundLoadListener() {
				@Override
				public void onBackgroundLoaded() {
				}

				@Override
				public void onBackgroundFailed() {
				}
			});
		}
	}

	public void setBackground(final BackgroundLoadListener listener) {
		// Needs a user with at least one background picture and uses the first one; otherwise the
		// current background stays.
		if (this.user != null && this.user.getBackground() != null && this.user.getBackground().size() != 0) {
			Picture picture = this.user.getBackground().get(0);
			// preload() fetches without a target, so the image reaches the view only through this
			// listener; returning false leaves Glide's own handling in place.
			Glide.with(context).load(picture.getPicture()).listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
					if (listener != null) {
						listener.onBackgroundFailed();
					}
					return false;
				}

				@Override
				public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {
					// A conversion that throws, such as when memory runs out, gets one retry after
					// a GC. If the retry also fails the old bitmap stays, yet onBackgroundLoaded
					// is still called.
					try {
						setBackgroundBmp(BitmapUtils.toBitmap(resource));
					} catch (Throwable e) {
						System.gc();
						try{
							setBackgroundBmp(BitmapUtils.toBitmap(resource));
						}catch(Throwable tt){
							System.gc();
						}
					}
					if (listener != null) {
						listener.onBackgroundLoaded();
					}
					return false;
				}
			}).preload();
		}
	}

	/**
	 * Stores the bitmap and re-renders at zero stretch, which is full blur; a null bitmap makes
	 * updateBlur fall back to the default image.
	 */
	private void setBackgroundBmp(Bitmap bmp) {
		try {
			this.backgroundBitmap = bmp;
			updateBlur(0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
			System.gc();
		}
	}

	/**
	 * Later blur and filter updates draw into the given view instead of the inflated one.
	 */
	public void setBackgroundImage(ImageView backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Release forces the next blur to be recomputed, clears the start point and restores full
		// blur and darkening. The event is consumed only when the whole gesture went more than 5
		// px down and was more vertical than sideways.
		case MotionEvent.ACTION_UP:
			lastBlurLevel = -1;
			deltaX = ev.getX() - dragStartX;
			deltaY = ev.getY() - dragStartY;

			touchDownY = 0;

			applyDarkenFilter(backgroundImage, 0);
			updateBlur(0);
			if (deltaY > 5 && Math.abs(deltaY) > Math.abs(deltaX)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			dragStartX = touchDownX;
			dragStartY = touchDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			// With no start point yet, as after a release or when the down event went elsewhere,
			// this point becomes the start and the event is consumed.
			if (touchDownY <= 0) {
				touchDownY = ev.getY();
				touchDownX = ev.getX();
				dragStartX = touchDownX;
				dragStartY = touchDownY;
				return true;
			}
			deltaX = ev.getX() - touchDownX;
			deltaY = ev.getY() - touchDownY;

			touchDownX = ev.getX();
			touchDownY = ev.getY();

			// Mostly vertical moves change the height by half the finger movement, so a 40 px drag
			// down adds 20 px. The parent must supply LinearLayout params, and a negative height
			// such as MATCH_PARENT is replaced by the current height.
			if (Math.abs(deltaY) > Math.abs(deltaX)) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
				int newHeight = (int) ((layoutParams.height >= 0 ? layoutParams.height : getHeight()) + deltaY / 2);

				// Height never drops below headerHeight; such a move is not consumed. The stretch
				// beyond headerHeight drives the blur.
				if (newHeight >= headerHeight) {
					layoutParams.height = newHeight;
					setLayoutParams(layoutParams);
					updateBlur(layoutParams.height - headerHeight);
					return true;
				} else {
					return false;
				}
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Negative deltas are ignored. Blur level is 5 minus one per 20 px of stretch, floored at 1: 0
	 * px gives 5, 45 px gives 3, and 80 px or more gives 1, which shows the unblurred bitmap. The
	 * blur is recomputed when the level changes, and always at level 5.
	 */
	private void updateBlur(int heightDelta) {
		if (heightDelta >= 0) {
			if (backgroundBitmap == null) {
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_top_default_bg);
			}
			blurLevel = 5 - heightDelta / 20;
			if (blurLevel < 1) {
				blurLevel = 1;
			}
			if (blurLevel > 1) {
				if (lastBlurLevel != blurLevel || blurLevel == 5) {
					blurredBitmap = BitmapBlurHelper.blur(backgroundBitmap, 1f, blurLevel);
				}
			} else {
				blurredBitmap = backgroundBitmap;
			}
			lastBlurLevel = blurLevel;

			backgroundImage.setImageBitmap(blurredBitmap);
			applyDarkenFilter(backgroundImage, heightDelta);
		}
	}

	/**
	 * The matrix adds offset to red, green and blue and leaves alpha alone. Offset is -50 plus the
	 * stretch, capped at 0: a 20 px stretch darkens each channel by 30, and 50 px or more not at
	 * all.
	 */
	private void applyDarkenFilter(ImageView image, int heightDelta) {
		int offset = scrollOffset + heightDelta;
		if (offset > 0)
			offset = 0;
		ColorMatrix cm = new ColorMatrix();

		cm.set(new float[] { 1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0, 0, 1, 0 });

		image.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	/**
	 * Callbacks from setBackground reporting how a background load ended.
	 */
	public interface BackgroundLoadListener {
		public void onBackgroundLoaded();

		public void onBackgroundFailed();
	}
}
