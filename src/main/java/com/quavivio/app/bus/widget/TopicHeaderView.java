/*
 * Renders the header row of a topic item: poster avatar, name, a famous-person tag, a status line,
 * an optional city label and a right-hand flag button. The status line holds time, distance, a
 * recommendation or the send state. Callers pick a HEADER_TYPE in setData, which decides where the
 * time comes from and whether distance, the famous tag, the city and the flag show;
 * setUserListData binds a bare user instead. Both binders store the user in a field before calling
 * setRightButtonType, which reads it. onClick later uses the stored topic, user and
 * rightButtonType to open a section, a profile, login or chat.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.DateUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class TopicHeaderView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Values of rightButtonType. setRightButtonType maps each to a flag icon, and TYPE_HIDDEN or
	 * unknown values hide it; onClick acts only on TYPE_MESSAGE and TYPE_MORE.
	 */
	public static final int TYPE_ATTENTION = 0;
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_BLACKLIST = 2;
	public static final int TYPE_MORE = 20;
	public static final int TYPE_HIDDEN = 30;

	/**
	 * Last type applied while logged in and not on the viewer's own user; onClick reads it to
	 * choose the flag's action.
	 */
	private int rightButtonType = TYPE_ATTENTION;
	private boolean pendingRefresh = false;

	private Context context;
	private VRoundImageView posterIcon;
	private TextView posterName;
	private ImageView timeIcon;
	private TextView postTime;
	private ImageView posterFlag;
	private TextView sectionView;
	private TextView fromCity;
	private TextView famousTag;

	private Topic topic;
	private User user;

	/**
	 * List context passed to setData; each value switches parts of the header on or off, as traced
	 * there.
	 */
	public static enum HEADER_TYPE {
		SQU_LIST, ALLCITY_LIST, SECTION_LIST, TOPIC_DETAIL, ATENTTION_LIST, NEARBY_LIST
	}

	public TopicHeaderView(Context context) {
		super(context);
		initView(context);
	}

	public TopicHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TopicHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.custom_topic_header, this);
		posterIcon = (VRoundImageView) rootView.findViewById(R.id.poster_icon);
		posterName = (TextView) rootView.findViewById(R.id.poster_name);
		famousTag = (TextView) rootView.findViewById(R.id.tv_famous);
		timeIcon = (ImageView) rootView.findViewById(R.id.time_icon);
		postTime = (TextView) rootView.findViewById(R.id.post_time);
		fromCity = (TextView) rootView.findViewById(R.id.from_city);
		postTime.setSingleLine(false);
		sectionView = (TextView) rootView.findViewById(R.id.section);
		sectionView.setOnClickListener(this);

		posterFlag = (ImageView) rootView.findViewById(R.id.poster_flag);
		posterIcon.setOnClickListener(this);
		posterFlag.setOnClickListener(this);

		setRightButtonType(rightButtonType);
	}

	/**
	 * Resets only the avatar, name and status line; the famous tag, flag and city keep whatever a
	 * previous bind set.
	 */
	public void clearData() {
		posterIcon.setImageResource(R.drawable.login_icon);
		posterName.setText("");
		timeIcon.setVisibility(View.GONE);
		postTime.setText("");
	}

	/**
	 * A null topic leaves every view as last bound, and views not touched for the given type keep
	 * their previous state.
	 */
	public void setData(Topic topicIn, final HEADER_TYPE header_type) {
		if (topicIn != null) {
			topic = topicIn;
			user = topic.getUser();
			if (null != user) {
				bindPosterIcon(user);
				if(TextUtils.isEmpty(user.getName())){
					posterName.setText("");
				}else{
					posterName.setText(user.getName());
				}
				// The bit with value 4 in vtype marks a famous poster, and the tag is shown only
				// in SQU_LIST; e.g. vtype 5 (binary 101) qualifies, vtype 3 (011) does not.
				if ((user.getVtype() & 4) != 0 && header_type == HEADER_TYPE.SQU_LIST) {
					// 知名人物
					posterName.setTextColor(getResources().getColor(R.color.vtype_famous));
					famousTag.setVisibility(View.VISIBLE);
					final String href = BusOnlineApp.getAppConfig().getCommunity_popular_people_statement_url();
					famousTag.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(href)) {
								AppUtils.openAdver(context, href, "from_square");
							}
						}
					});
				} else {
					posterName.setTextColor(getResources().getColor(R.color.topic_name_color));
					famousTag.setVisibility(View.GONE);
				}
			} else {
				clearData();
			}
			// Published topics show a time or a recommendation; topics still being added locally
			// show their send state instead.
			if (!topic.isAddTopic()) {
				// A recommendation mark replaces the time entirely, using the configured text or
				// the built-in string when the config value is empty.
				if (topic.getMark() != null && topic.getMark().getAlphaRec() == 1) {
					postTime.setTextColor(getResources().getColor(R.color.color_main));
					timeIcon.setVisibility(View.GONE);
					String alpha_recommend = BusOnlineApp.getAppConfig().getPost_alpha_recommend();
					if (TextUtils.isEmpty(alpha_recommend)) { // default
						alpha_recommend = getResources().getString(R.string.alpha_quavivio_rec);
					}
					postTime.setText(alpha_recommend);
				} else {
					postTime.setTextColor(getResources().getColor(R.color.color_text_l));
					String timeString = "";
					// Only square and all-city lists use the server's preformatted time string.
					// Other types, or an empty string, fall back to a relative time from
					// display_time, which is skipped when it is empty or "0".
					if (header_type == HEADER_TYPE.SQU_LIST || header_type == HEADER_TYPE.ALLCITY_LIST) {
						timeString = topic.getDisplay_time_string();
					}
					if (TextUtils.isEmpty(timeString)) {
						if (!TextUtils.isEmpty(topic.getDisplay_time()) && !topic.getDisplay_time().equals("0")) {
							timeString = DateUtil.relativeTime(topic.getDisplay_time());
							if (TextUtils.isEmpty(timeString)) {
								timeString = "";
							} else if (header_type == HEADER_TYPE.TOPIC_DETAIL) {
								timeString += context.getString(R.string.release);
							}
						}
					}
					timeIcon.setVisibility(View.GONE);
					// Nearby lists put the formatted distance and two spaces before the time when
					// the distance is positive; zero or negative shows the time alone.
					if (header_type == HEADER_TYPE.NEARBY_LIST) {
						long distance = topic.getDistance();
						if (distance > 0) {
							timeIcon.setVisibility(View.GONE);
							String distanceStr = formatDistance(distance);
							postTime.setText(distanceStr + "  " + timeString);
						} else {
							postTime.setText(timeString);
						}
					} else {
						postTime.setText(timeString);
					}
				}
			} else {
				// Any state not listed falls to default and shows the sending text; the three
				// failure states show red text with the error icon.
				switch (topic.getTopicState()) {
				default:
					postTime.setTextColor(getResources().getColor(R.color.color_text_l));
					postTime.setText(R.string.topic_sending);
					timeIcon.setVisibility(View.GONE);
					break;
				case FAILED:
					postTime.setTextColor(Color.RED);
					postTime.setText(R.string.topic_send_failed);
					timeIcon.setImageResource(R.drawable.icon_post_error);
					timeIcon.setVisibility(View.VISIBLE);
					break;
				case FREQUENCY:
					postTime.setTextColor(Color.RED);
					postTime.setText(R.string.topic_send_frequency);
					timeIcon.setImageResource(R.drawable.icon_post_error);
					timeIcon.setVisibility(View.VISIBLE);
					break;
				case IMAGE_ERROR:
					postTime.setTextColor(Color.RED);
					postTime.setText(R.string.topic_send_image_error);
					timeIcon.setImageResource(R.drawable.icon_post_error);
					timeIcon.setVisibility(View.VISIBLE);
					break;
				case SUCCESS:
					postTime.setText("");
					timeIcon.setVisibility(View.GONE);
					// On success the status line is cleared and the success is reported to the
					// crash reporter as a caught exception.
					CrashReport.postCatchedException(new Exception("topic is send success!"));
					break;
				}
			}

			// The flag follows the user's listen value only in TOPIC_DETAIL and ATENTTION_LIST,
			// and only when there is a user; every other case hides it.
			if (header_type != HEADER_TYPE.SQU_LIST && header_type != HEADER_TYPE.NEARBY_LIST) {
				if (user != null && (header_type == HEADER_TYPE.TOPIC_DETAIL || HEADER_TYPE.ATENTTION_LIST == header_type)) {
					setRightButtonType(user.getListen());
				} else {
					posterFlag.setVisibility(View.GONE);
				}
			} else {
				posterFlag.setVisibility(View.GONE);
			}

			// The city label shows for all-city lists, and for details unless AppUtils counts the
			// topic as restricted-city. A city code with no known name hides it; a null section
			// leaves it unchanged.
			if (header_type == HEADER_TYPE.ALLCITY_LIST || (!AppUtils.isRestrictedCityTopic(topic) && header_type == HEADER_TYPE.TOPIC_DETAIL)) {
				Section section = topic.getSection();
				if (section != null) {
					String cityName = CityManager.getInstance().getCityNameByCode(section.getCitycode());
					if (!TextUtils.isEmpty(cityName)) {
						fromCity.setVisibility(View.VISIBLE);
						fromCity.setText(cityName);
					} else {
						fromCity.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Rounds up, using float division, and appends the within suffix. Under 1000 m it rounds to a
	 * multiple of 100: 250 gives ceil(2.5)*100 = 300 m, while 950 rounds to 1000 and shows as 1
	 * km. From 1000 m it rounds to whole km: 1200 gives ceil(1.2) = 2 km.
	 */
	private String formatDistance(long distance) {
		String result = "";
		// 小于1000米，向上按100的倍数取整
		if (distance < 1000) {
			int a = (int) Math.ceil((float) distance / 100) * 100;
			if (a >= 1000) {
				result = getResources().getString(R.string.nearby_topic_distance2, a / 1000);
				result += getResources().getString(R.string.distance_within);
			} else {
				result = getResources().getString(R.string.nearby_topic_distance1, a);
				result += getResources().getString(R.string.distance_within);
			}
		} else {
			// 大于等于1000米，向上取整
			int a = (int) Math.ceil((float) distance / 1000);
			result = getResources().getString(R.string.nearby_topic_distance2, a);
			result += getResources().getString(R.string.distance_within);
		}
		return result;
	}

	/**
	 * Passes the avatar URL, the header size in pixels, vtype and the v_small_size dimension to
	 * the round image view. With no user it shows the large default icon and calls
	 * setVVisibility(GONE).
	 */
	private void bindPosterIcon(User user) {
		if (user != null) {
			String customProtraitUrl = user.getImg();
			int sizePx = getResources().getDimensionPixelSize(R.dimen.user_header_size_new);
			posterIcon.setUserData(customProtraitUrl, sizePx, user.getVtype(), getContext().getResources().getDimensionPixelSize(R.dimen.v_small_size));
		} else {
			posterIcon.setImageResource(R.drawable.login_icon_large);
			posterIcon.setVVisibility(View.GONE);
		}
	}

	/**
	 * Puts the user's label in the status line and switches that line to single-line, which
	 * setData never reverts.
	 */
	public void setUserListData(User user, boolean showJip) {
		this.user = user;
		if (user != null) {
			bindPosterIcon(this.user);
			posterName.setText(this.user.getName());
			timeIcon.setVisibility(View.GONE);
			postTime.setText(user.getLabel());
			postTime.setSingleLine(true);
			setRightButtonType(user.getListen());
		} else {
			posterIcon.setImageResource(R.drawable.login_icon);
			posterName.setText("");
			timeIcon.setVisibility(View.GONE);
			postTime.setText("");
		}
	}

	/**
	 * Logged-out viewers always get the attention icon and type, whatever is passed. For the
	 * viewer's own user the flag hides and rightButtonType keeps its old value. The user field
	 * must be set before this is called.
	 */
	public void setRightButtonType(int type) {
		if (!AppUtils.isLoggedIn()) {
			rightButtonType = TYPE_ATTENTION;
			posterFlag.setImageResource(R.drawable.icon_head_attention);
			posterFlag.setVisibility(View.VISIBLE);
			return;
		}
		if (AppUtils.isCurrentUser(user)) {
			posterFlag.setVisibility(View.GONE);
			return;
		}
		rightButtonType = type;
		if (rightButtonType == TYPE_ATTENTION) {
			posterFlag.setImageResource(R.drawable.icon_head_attention);
			posterFlag.setVisibility(View.VISIBLE);
		} else if (TYPE_MESSAGE == rightButtonType) {
			posterFlag.setImageResource(R.drawable.icon_head_msg);
			posterFlag.setVisibility(View.VISIBLE);
		} else if (TYPE_BLACKLIST == rightButtonType) {
			posterFlag.setImageResource(R.drawable.icon_remove_blacklist);
			posterFlag.setVisibility(View.VISIBLE);
		} else if (TYPE_MORE == rightButtonType) {
			posterFlag.setImageResource(R.drawable.arrow_more_gray);
			posterFlag.setVisibility(View.VISIBLE);
		} else if (TYPE_HIDDEN == rightButtonType) {
			posterFlag.setVisibility(View.GONE);
		} else {
			posterFlag.setVisibility(View.GONE);
		}
	}

	/**
	 * A listener set here replaces this view as the flag's click handler, so the poster_flag
	 * branch of onClick stops running.
	 */
	public void setRightButton(int resId, OnClickListener listener) {
		setRightButtonImg(resId);
		setRightButtonClickListener(listener);
	}

	public void setRightButtonImg(int resId) {
		posterFlag.setVisibility(View.VISIBLE);
		posterFlag.setImageResource(resId);
	}

	public void setRightButtonClickListener(OnClickListener listener) {
		posterFlag.setOnClickListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.section:
			if (topic != null) {
				AppUtils.openSection(context, topic.getSection());
			}
			break;
		case R.id.poster_icon:
			AppUtils.openUserPage(context, user);
			break;
		// When logged out a tap starts login; TYPE_MESSAGE and TYPE_MORE both open chat, and other
		// types do nothing here.
		case R.id.poster_flag:
			if (!AppUtils.isLoggedIn()) {
				AppUtils.startLogin(context);
			} else if (TYPE_MESSAGE == rightButtonType) {
				AppUtils.openChat(context, user);
			} else if (TYPE_MORE == rightButtonType) {
				AppUtils.openChat(context, user);
			}
			break;
		default:
			break;
		}
	}
}
