/*
 * Shows one reply row: the replier's avatar and name, an owner tag when the replier wrote the
 * topic, a ReplyContentView with the reply body, and a relative creation time. setData fills these
 * from a Reply and its Topic and passes the topic's author on to the content view for its own
 * owner labels. An avatar tap opens the replier's profile through the OnClickListener this view
 * implements.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;

public class ReplyView extends RelativeLayout implements View.OnClickListener {
	private VRoundImageView replyerIcon;
	private TextView replyerName;
	private ReplyContentView replyContentView;
	private TextView replyTime;
	private Reply reply;
	private Context context;
	private RequestService dataService;
	private Topic topic;
	/**
	 * Inflating with this as root returns this view, so rootView is the row itself.
	 */
	View rootView;
	private User replyUser;
	private TextView masterTag;

	public ReplyView(Context context) {
		super(context);
		init(context);
	}

	public ReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReplyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The same listener serves taps on the reply text and on the whole row.
	 */
	public void setOnContentListener(OnClickListener listener) {
		replyContentView.setOnContentListener(listener);
		rootView.setOnClickListener(listener);
	}

	private void init(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.custom_reply_view, this);
		replyerIcon = (VRoundImageView) rootView.findViewById(R.id.replyer_icon);
		replyerName = (TextView) rootView.findViewById(R.id.replyer_name);
		masterTag = (TextView) rootView.findViewById(R.id.replyMaster);
		replyContentView = (ReplyContentView) rootView.findViewById(R.id.replyContentView);
		replyTime = (TextView) rootView.findViewById(R.id.reply_time);
		replyerIcon.setOnClickListener(this);
	}

	/**
	 * reply must not be null, since its replier is read before any check; topic and its author may
	 * be null, which hides the owner tag.
	 */
	public void setData(Reply reply, RequestService dataService, Topic topic) {
		this.dataService = dataService;
		this.topic = topic;
		this.reply = reply;
		replyUser = this.reply.getReply_user();
		if(replyUser != null) {
			replyerName.setText(replyUser.getName());
			replyerIcon.setUserData(replyUser.getImg(),
					getContext().getResources().getDimensionPixelSize(R.dimen.space_7x),replyUser.getVtype(),
					getContext().getResources().getDimensionPixelSize(R.dimen.v_small_size));

			if(topic != null && topic.getUser() != null) {
				// The tag shows only when both uids are present and equal.
				if(replyUser.getUid() != null && replyUser.getUid().equals(topic.getUser().getUid())) {
					masterTag.setVisibility(View.VISIBLE);
				} else {
					masterTag.setVisibility(View.GONE);
				}
			} else {
				masterTag.setVisibility(View.GONE);
			}
		} else {
			// Without a replier the row shows an empty name and the login icon, and setVVisibility
			// hides the V view.
			replyerName.setText("");
			replyerIcon.setImageResource(R.drawable.login_icon);
			replyerIcon.setVVisibility(View.GONE);
			masterTag.setVisibility(View.GONE);
		}

		replyContentView.setData(this.reply, topic != null ? topic.getUser() : null);
		replyTime.setText(DateUtil.relativeTime(this.reply.getCreate_time()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.replyer_icon:
			// Uses the replyUser stored by the last setData call.
			AppUtils.openUserPage(context, replyUser);
			break;
		}
	}

	public void setRelyContentLongClickListener(
			OnLongClickListener listener) {
		if (replyContentView != null) {
			replyContentView.setOnContentLongClickListener(listener);
		}
	}

}
