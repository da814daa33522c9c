/*
 * Shows a reply thread as one list: row 0 is a header for the parent reply and rows 1 to n are the
 * child replies, so each reply sits at list position index plus one. Topic, parent reply and the
 * go-to-parent flag are set through setters and read only when rows are bound, so they must be set
 * before the list draws or be followed by a data change notice. Header and reply rows share one
 * layout and one holder class, kept under a tag keyed by the layout id; rows without data are
 * blank Views with no such tag and so are never reused.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.ReplyView;

import java.util.ArrayList;

/**
 * @类功能说明 展示父回复 和 reply List
 * 
 */
public class ReplyAdapter extends BaseAdapter {

	private Context context;
	private Topic topic;
	private Reply parentReply;
	private ArrayList<Reply> replies = new ArrayList<Reply>();

	private boolean showGotoParent = false;
	private OnReplyContentClickListener replyListener;

	public ReplyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @return the topic
	 */
	public Topic getTopic() {
		return topic;
	}

	/**
	 * @param topic
	 *            the topic to set
	 */
	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/**
	 * @return the parentReply
	 */
	public Reply getParentReply() {
		return parentReply;
	}

	/**
	 * @param parentReply
	 *            the parentReply to set
	 */
	public void setParentReply(Reply parentReply) {
		this.parentReply = parentReply;
	}

	/**
	 * @param replyListener
	 *            the replyListener to set
	 */
	public void setReplyListener(OnReplyContentClickListener replyListener) {
		this.replyListener = replyListener;
	}

	/**
	 * @return the showGotoParent
	 */
	public boolean isShowGotoParent() {
		return showGotoParent;
	}

	/**
	 * @param showGotoParent
	 *            the showGotoParent to set
	 */
	public void setShowGotoParent(boolean showGotoParent) {
		this.showGotoParent = showGotoParent;
	}

	/**
	 * Copies the given elements into the adapter's own list, so later edits to the argument are
	 * not seen; the argument must not be null, as addAll would throw.
	 */
	public void setReplies(ArrayList<Reply> replies) {
		this.replies.clear();
		this.replies.addAll(replies);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra row is the header, present even with no parent reply or no replies, so an
		// empty thread still has a count of 1.
		return replies.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getReply(position);
	}

	public Reply getReply(int position) {
		// Shifts past the header; position 0 and positions after the last reply yield null, e.g.
		// with 3 replies positions 1 to 3 map to indexes 0 to 2 and position 4 gives null.
		int p = position - 1;
		if (p < 0 || p >= replies.size()) {
			return null;
		}
		return replies.get(p);
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		// The header's id is the parent reply's id, or 0 when no parent is set; a reply row with
		// no reply also gets 0.
		if (position == 0) {
			id = parentReply == null ? position : Long.valueOf(parentReply
					.getId());
		} else {
			Reply reply = getReply(position);
			id = reply != null ? Long.valueOf(reply.getId()) : 0;
		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return getHeaderView(position, convertView, parent);
		}
		return getReplyView(position, convertView, parent);
	}

	private View getHeaderView(int position, View convertView, ViewGroup parent) {
		// With no parent reply the header is an empty placeholder View, which keeps every reply at
		// the same position.
		if (parentReply == null) {
			// 返回无数据的空第一行
			convertView = new View(context);
		} else {
			ViewHolder holder = null;
			if (convertView != null
					&& convertView.getTag(R.layout.item_reply_detail) != null) {
				holder = (ViewHolder) convertView
						.getTag(R.layout.item_reply_detail);
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_reply_detail, null);

				holder.spanView = convertView.findViewById(R.id.top_span);
				holder.replyView = (ReplyView) convertView
						.findViewById(R.id.main_reply);
				holder.gotoParentView = (TextView) convertView
						.findViewById(R.id.goto_parent);

				convertView.setTag(R.layout.item_reply_detail, holder);
			}
			// The top spacer is hidden on the header and shown only above the first reply, at
			// position 1.
			holder.spanView.setVisibility(View.GONE);
			holder.replyView.setData(parentReply, null, topic);

			if (showGotoParent) {
				holder.gotoParentView.setVisibility(View.VISIBLE);
				holder.gotoParentView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtils.openTopicSimple(context, topic, false);
							}
						});
			} else {
				holder.gotoParentView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private View getReplyView(int position, View convertView, ViewGroup parent) {
		int pos = position - 1;
		View rootView = null;
		// Positions out of range and null entries become untagged blank Views instead of throwing,
		// so they are never picked up as reusable rows.
		if (pos < 0 || pos > replies.size() - 1) {
			rootView = new View(context);
		} else {
			final Reply reply = replies.get(pos);
			if (reply == null) {
				return new View(context);
			} else {
				ViewHolder holder = null;
				if (convertView != null
						&& convertView.getTag(R.layout.item_reply_detail) != null) {
					holder = (ViewHolder) convertView
							.getTag(R.layout.item_reply_detail);
					rootView = convertView;
				} else {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_reply_detail, null);

					holder.spanView = convertView.findViewById(R.id.top_span);
					holder.replyView = (ReplyView) convertView
							.findViewById(R.id.main_reply);
					holder.gotoParentView = (TextView) convertView
							.findViewById(R.id.goto_parent);

					convertView.setTag(R.layout.item_reply_detail, holder);
				}
				if (position == 1) {
					holder.spanView.setVisibility(View.VISIBLE);
				} else {
					holder.spanView.setVisibility(View.GONE);
				}
				holder.replyView.setData(reply, null, topic);
				holder.replyView
						.setOnContentListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (replyListener != null) {
									replyListener.onReplyContentClick(reply);
								}
							}
						});
				// Reply rows always hide the go-to-parent link, because a recycled header row may
				// have left it visible.
				holder.gotoParentView.setVisibility(View.GONE);
				rootView = convertView;
			}
		}
		return rootView;
	}

	class ViewHolder {
		View spanView;
		ReplyView replyView;
		TextView gotoParentView;
	}

	public interface OnReplyContentClickListener {
		void onReplyContentClick(Reply reply);
	}

}
