/*
 * Drives the topic detail list: row 0 shows the topic itself and row n (n ≥ 1) shows the reply at
 * index n - 1, so three replies give four rows. Before replies arrive, the count falls back to a
 * single row or to emptyItemCount rows, and rows without a reply show a loading spinner. Reply
 * rows are drawn flat in MODE_NORMAL or, in MODE_STRUCT, with hot and all-comments section titles
 * chosen by hotCount and sortOrder plus recent child replies. Follow, praise, comment, sort and
 * reply taps go to a TopicDetailListener; copying text, sharing and opening the praise list are
 * handled here.
 */
package com.quavivio.app.bus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.PraiseUsersActivity;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.Reply2Level;
import com.quavivio.app.bus.bean.Share;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BitmapUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ImageCacheUtil;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.widget.ReplyContentView;
import com.quavivio.app.bus.widget.ReplyView;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TopicDetailAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Every copy popup is anchored to this view, whichever row was long-pressed.
	 */
	private View anchorView;
	private RequestService replyService;
	private Topic topic;
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	private boolean hideReplies;
	/**
	 * Only setReplies sets this; until then an empty reply list is not taken as proof that the
	 * topic has no replies.
	 */
	private boolean hasLoaded = false;
	private int viewMode = MODE_NORMAL;
	/**
	 * Number of leading replies that form the hot section in MODE_STRUCT; it decides which row
	 * carries the all-comments title.
	 */
	private int hotCount = 0;
	/**
	 * Only picks the label beside the all-comments title; the adapter never reorders replies by
	 * it.
	 */
	private int sortOrder = 0;
	private TopicDetailListener listener;
	/**
	 * Rows reported while replies are still pending; the default 2 gives the header plus one
	 * spinner row.
	 */
	private int emptyItemCount = 2;

	// 平铺模式
	public static final int MODE_NORMAL = 0;
	// 分组展示模式
	public static final int MODE_STRUCT = 1;

	/**
	 * Receives the actions the adapter does not handle itself; every call site here checks for
	 * null, so the listener may be null.
	 */
	public interface TopicDetailListener {

		public void onReplyClick(Reply reply);

		public void onReplyLongClick(Reply reply);

		public void onSubReplyClick(Reply reply, Reply subReply);

		public void onPraiseClick(TopicContentView contentView);

		public void onFollowClick(TopicHeaderView headerView, int listen);

		public void onCommentClick();

		public void onSortChanged();
	}

	@Override
	public Object getItem(int position) {
		return getReply(position);
	}

	/**
	 * None of the setters except setReplies calls notifyDataSetChanged, so the owner must refresh
	 * the list after using them.
	 */
	public void setEmptyItemCount(int count) {
		emptyItemCount = count;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int mode) {
		viewMode = mode;
	}

	public int getHotCount() {
		return hotCount;
	}

	public void setHotCount(int hotCount) {
		this.hotCount = hotCount;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Keeps the given list itself and leaves hasLoaded false, so an empty list passed here counts
	 * as no replies only when the topic's own reply count is zero or less.
	 */
	public TopicDetailAdapter(Activity activity, View anchorView, RequestService replyService, Topic topic,
			ArrayList<Reply> replies, boolean hideReplies, TopicDetailListener listener) {
		super();
		this.activity = activity;
		this.anchorView = anchorView;
		this.replyService = replyService;
		this.topic = topic;
		this.replies = replies;
		this.hideReplies = hideReplies;
		this.listener = listener;
	}

	public void setHideReplies(boolean hide) {
		hideReplies = hide;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/**
	 * Marks replies as loaded so hasNoReplies can treat an empty list as final, then refreshes the
	 * rows at once.
	 */
	public void setReplies(ArrayList<Reply> replies) {
		this.hasLoaded = true;
		this.replies = replies;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (replies != null && replies.size() > 0) {
			count = 1 + replies.size();
		} else {
			if (hasNoReplies()) {
				count = 1;
			} else {
				count = emptyItemCount;
			}
		}
		return count;
	}

	/**
	 * The index is into replies, not a row position, so callers pass position - 1; an out-of-range
	 * index or a null list gives null instead of throwing.
	 */
	public Reply getReply(int position) {
		Reply reply = null;
		if (replies != null && position >= 0 && position < replies.size()) {
			reply = replies.get(position);
		}
		return reply;
	}

	@Override
	public long getItemId(int position) {
		long id;
		// When the position indexes an existing reply, that reply's id string is parsed into the
		// id; otherwise the position itself is the id.
		if (position >= 0 && replies != null && replies.size() > position) {
			id = AppUtils.parseLongSafe(replies.get(position).getId());
		} else {
			id = position;
		}
		return id;
	}

	/**
	 * True when the topic reports zero or fewer replies, or when setReplies delivered an empty
	 * list although the topic reports some; a null topic always gives false, so loading rows show
	 * instead.
	 */
	private boolean hasNoReplies() {
		return (topic != null && (topic.getReplycount() <= 0 || ((replies != null && hasLoaded
				&& topic.getReplycount() > 0 && replies.size() <= 0))));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
		// The checks run in this order, so row 0 is always the header and the empty hint is only
		// considered at row 1.
		if (position == 0) {
			// header
			if (hideReplies) {
				// hide header
				itemView = new View(activity);
				// A blank row one pixel high stands in for the header when hideReplies is set,
				// keeping row 0 occupied so reply rows still map to position - 1.
				itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
			} else {
				itemView = bindHeaderView(position, convertView, parent);
			}
		} else if (position == 1 && hasNoReplies()) {
			// empty hint
			TextView textView = new TextView(activity);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(activity.getResources().getColor(R.color.color_text_l));
			textView.setText(activity.getString(R.string.no_reply));
			textView.setVisibility(View.VISIBLE);
			itemView = textView;
		} else if (replies == null || replies.size() <= 0 || (position - 1) >= replies.size()) {
			// load more
			itemView = LayoutInflater.from(activity).inflate(R.layout.topic_detail_progressbar, null);
		} else {
			if (viewMode == MODE_NORMAL) {
				itemView = bindReplyView(position, convertView, parent);
			} else {
				itemView = bindReplyWithChildrenView(position, convertView, parent);
			}
		}
		return itemView;
	}

	// 没有2级回复
	private View bindReplyView(final int position, View convertView, ViewGroup parent) {
		// Converts the list row to a reply index, e.g. row 1 is reply 0.
		final int replyPosition = position - 1;

		// reply view
		ReplyHolder rh;
		// The holder is stored under the R.layout.reply_item tag key, so a recycled header view,
		// which uses another key, causes a fresh inflation instead of being bound as a reply.
		if (convertView == null || convertView.getTag(R.layout.reply_item) == null) {
			rh = new ReplyHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.reply_item, null);
			rh.rlItemTitle = convertView.findViewById(R.id.rl_item_title);
			rh.typeText = (TextView) convertView.findViewById(R.id.tv_item_type);
			rh.reverseText = (TextView) convertView.findViewById(R.id.tv_item_reverse);
			rh.reply2LevelContainer = (LinearLayout) convertView.findViewById(R.id.reply_2_level_container);
			rh.totalReplyText = (TextView) convertView.findViewById(R.id.total_reply);
			rh.replyView = (ReplyView) convertView.findViewById(R.id.main_reply);
			rh.reply2LevelLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply_2_level);
			convertView.setTag(R.layout.reply_item, rh);
		} else {
			rh = (ReplyHolder) convertView.getTag(R.layout.reply_item);
		}

		// Flat and structured rows share the layout and holder, so the section title, the child
		// block and the long-click handler a recycled structured row may carry are cleared here.
		rh.rlItemTitle.setVisibility(View.GONE);
		rh.reply2LevelLayout.setVisibility(View.GONE);
		rh.replyView.setOnLongClickListener(null);
		rh.replyView.setData(replies.get(replyPosition), replyService, topic);
		rh.replyView.setOnContentListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onReplyClick(getReply(replyPosition));
				}
			}
		});
		// Long-pressing the text offers a copy action in a popup. It returns true only when the
		// menu was shown, which consumes the press, and the copy step itself also needs a non-null
		// topic.
		rh.replyView.setRelyContentLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean result = false;
				if (position - 1 >= 0) {
					final Reply reply = replies.get(position - 1);
					if (reply != null && reply.getContent() != null) {
						ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
						actionItems.add(new ActionItem(android.R.string.copy, true, new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (topic != null) {
									ClipboardManager copy = (ClipboardManager) activity
											.getSystemService(Context.CLIPBOARD_SERVICE);
									copy.setText(reply.getContent());
									Toast.makeText(activity, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
								}
							}
						}));
						PopupMenuHelper.showPopupMenu(activity, anchorView, 0, actionItems, true);
						result = true;
					}
				}
				return result;
			}
		});
		return convertView;
	}

	// 有2级回复
	private View bindReplyWithChildrenView(final int position, View convertView, ViewGroup parent) {
		// Uses the same row-to-index mapping and keyed holder reuse as bindReplyView.
		final int replyPosition = position - 1;

		// reply view
		ReplyHolder rh;
		if (convertView == null || convertView.getTag(R.layout.reply_item) == null) {
			rh = new ReplyHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.reply_item, null);
			rh.rlItemTitle = convertView.findViewById(R.id.rl_item_title);
			rh.typeText = (TextView) convertView.findViewById(R.id.tv_item_type);
			rh.reverseText = (TextView) convertView.findViewById(R.id.tv_item_reverse);
			rh.replyView = (ReplyView) convertView.findViewById(R.id.main_reply);
			rh.reply2LevelLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply_2_level);
			rh.reply2LevelContainer = (LinearLayout) convertView.findViewById(R.id.reply_2_level_container);
			rh.totalReplyText = (TextView) convertView.findViewById(R.id.total_reply);
			convertView.setTag(R.layout.reply_item, rh);
		} else {
			rh = (ReplyHolder) convertView.getTag(R.layout.reply_item);
		}

		final Reply reply = replies.get(replyPosition);
		if (reply == null) {
			convertView = null;
		} else {
			// With hotCount 2, row 1 gets the hot title, row 3 (hotCount + 1) gets the
			// all-comments title with the sort label, and row 2 gets no title; with hotCount 0,
			// row 1 gets the all-comments title through the second branch.
			if (hotCount > 0 && position == 1) {
				rh.rlItemTitle.setVisibility(View.VISIBLE);
				rh.typeText.setText(activity.getString(R.string.topic_hot_comment));
				rh.reverseText.setVisibility(View.GONE);
			} else if (position == hotCount + 1) {
				rh.rlItemTitle.setVisibility(View.VISIBLE);
				rh.typeText.setText(activity.getString(R.string.topic_all_comments));
				// sortOrder 0 shows the new-to-old label and any other value shows old-to-new;
				// both branches set it visible, undoing the GONE set by the hot branch on a
				// recycled row.
				if (sortOrder == 0) {
					rh.reverseText.setText(activity.getString(R.string.topic_new_to_old));
					rh.reverseText.setVisibility(View.VISIBLE);
				} else {
					rh.reverseText.setText(activity.getString(R.string.topic_old_to_new));
					rh.reverseText.setVisibility(View.VISIBLE);
				}
			} else {
				rh.rlItemTitle.setVisibility(View.GONE);
			}
			rh.rlItemTitle.setOnClickListener(null);
			// Tapping the sort label only calls onSortChanged; nothing here changes sortOrder or
			// the order of replies.
			rh.reverseText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onSortChanged();
					}
				}
			});
			rh.replyView.setData(reply, replyService, topic);

			// Every reply shown in MODE_STRUCT must be a Reply2Level, or this cast throws
			// ClassCastException.
			final Reply2Level reply2Level = (Reply2Level) reply;
			int childReplyCount = reply2Level.getReply_count();
			if (childReplyCount > 0) {
				rh.reply2LevelLayout.setVisibility(View.VISIBLE);
				ArrayList<Reply> childReplies = reply2Level.getRecent_reply();
				// Child views are rebuilt on every bind, so the container is emptied first to drop
				// children left by a recycled row; a positive count with no recent replies still
				// hides the block.
				rh.reply2LevelContainer.removeAllViews();
				if (childReplies != null && childReplies.size() > 0) {
					for (final Reply childReply : childReplies) {
						ReplyContentView child = new ReplyContentView(activity);
						child.setClickable(true);
						child.setMode(1);
						// topic must be non-null here because its user is passed to each child
						// view.
						child.setData(childReply, topic.getUser());
						child.setOnContentLLListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onSubReplyClick(reply2Level, childReply);
								}
							}
						});
						rh.reply2LevelContainer.addView(child);
					}
				} else {
					rh.reply2LevelLayout.setVisibility(View.GONE);
				}
				// The total label appears only above two child replies: a count of 5 is formatted
				// into the label, while a count of 2 hides it.
				if (childReplyCount > 2) {
					String totalText = String.format(activity.getString(R.string.reply_2_level_total_count),
							childReplyCount);
					rh.totalReplyText.setText(totalText);
					rh.totalReplyText.setVisibility(View.VISIBLE);
				} else {
					rh.totalReplyText.setVisibility(View.GONE);
				}
			} else {
				rh.reply2LevelLayout.setVisibility(View.GONE);
			}

			rh.replyView.setOnContentListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onReplyClick(getReply(replyPosition));
					}
				}
			});
			// Unlike flat mode, a long press on the whole reply goes to the listener; without a
			// listener it returns false, so the press is not consumed.
			rh.replyView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					boolean result = false;
					if (listener != null) {
						listener.onReplyLongClick(getReply(replyPosition));
						result = true;
					}
					return result;
				}
			});

			// Long-pressing the text itself shows the same copy popup as in flat mode.
			rh.replyView.setRelyContentLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					boolean result = false;
					if (position - 1 >= 0) {
						final Reply reply = replies.get(position - 1);
						if (reply != null && reply.getContent() != null) {
							ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
							actionItems.add(new ActionItem(android.R.string.copy, true, new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (topic != null) {
										ClipboardManager copy = (ClipboardManager) activity
												.getSystemService(Context.CLIPBOARD_SERVICE);
										copy.setText(reply.getContent());
										Toast.makeText(activity, R.string.copy_to_clipboard, Toast.LENGTH_SHORT)
												.show();
									}
								}
							}));
							PopupMenuHelper.showPopupMenu(activity, anchorView, 0, actionItems, true);
							result = true;
						}
					}
					return result;
				}
			});
		}
		return convertView;
	}

	private View bindHeaderView(final int position, View convertView, ViewGroup parent) {
		HeaderHolder hh;
		// Setup that does not depend on the topic runs only when the header is first inflated, and
		// the holder uses the R.layout.topic_detail_info tag key so reply views are never bound as
		// the header.
		if (convertView == null || convertView.getTag(R.layout.topic_detail_info) == null) {
			hh = new HeaderHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.topic_detail_info, null);
			hh.headerView = (TopicHeaderView) convertView.findViewById(R.id.topicHeader);
			hh.contentView = (TopicContentView) convertView.findViewById(R.id.topicContent);
			hh.praiseLayout = convertView.findViewById(R.id.praiseLayout);
			hh.commentCountText = (TextView) convertView.findViewById(R.id.comment_count);
			hh.praiseCountText = (TextView) convertView.findViewById(R.id.praiseCount);
			hh.contentView.setSectionLayout(true);
			hh.contentView.setPageType(2);
			hh.contentView.contentText.setMaxLines(Integer.MAX_VALUE);
			hh.contentView.setBottomLayoutFlag(View.INVISIBLE);
			hh.contentView.contentText.setClickable(true);
			hh.contentView.contentText.setBackgroundResource(R.drawable.topic_text_background);
			convertView.setTag(R.layout.topic_detail_info, hh);
		} else {
			hh = (HeaderHolder) convertView.getTag(R.layout.topic_detail_info);
		}

		// With a null topic, the header is returned with no data or listeners bound.
		if (topic != null) {
			// header info
			hh.headerView.setData(topic, TopicHeaderView.HEADER_TYPE.TOPIC_DETAIL);
			// content info
			hh.contentView.setOnContentListener(null);
			hh.contentView.setGridViewWidth(hh.contentView.getWidth());
			hh.contentView.setData(topic, Integer.MAX_VALUE, false);

			int replycount = topic.getReplycount();
			String comment = String.format(activity.getString(R.string.topic_detail_comment_count), replycount);
			hh.commentCountText.setText(comment);

			int praisecount = topic.getPraisecount();
			String praisecountText = String.format(activity.getString(R.string.praise_count), praisecount);
			// Only the first N characters are colored, N being the digit count, e.g. 128 praises
			// color three characters, so just the number is highlighted only if the format string
			// puts it first.
			int praisecountStringLength = String.valueOf(praisecount).length();
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources()
					.getColor(R.color.title_bar_blue));
			SpannableString spanString = new SpannableString(praisecountText);
			spanString.setSpan(colorSpan, 0, praisecountStringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hh.praiseCountText.setText(spanString);

			// The follow listener is attached only when the topic has a user, and it reads that
			// user's listen value at tap time.
			final User user = topic.getUser();
			if (user != null) {
				final HeaderHolder header = hh;
				hh.headerView.setRightButtonClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onFollowClick(header.headerView, user.getListen());
						}
					}
				});
			}

			// These handlers read the topic field when tapped, not when bound, so after setTopic
			// they act on the new topic.
			hh.praiseLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PraiseUsersActivity.class);
					intent.putExtra("topicData", topic);
					activity.startActivity(intent);
				}
			});

			hh.contentView.setOnCommentClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCommentClick();
					}
				}
			});
			final HeaderHolder header = hh;
			hh.contentView.setOnPraiseClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPraiseClick(header.contentView);
					}
				}
			});

			// Long-pressing the topic body offers to copy its full content, and the press is
			// always consumed.
			hh.contentView.setOnContentLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
					actionItems.add(new ActionItem(android.R.string.copy, true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (topic != null) {
								ClipboardManager copy = (ClipboardManager) activity
										.getSystemService(Context.CLIPBOARD_SERVICE);
								copy.setText(topic.getContent());
								Toast.makeText(activity, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
							}
						}
					}));
					PopupMenuHelper.showPopupMenu(activity, anchorView, 0, actionItems, true);
					return true;
				}
			});

			hh.contentView.setShareClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareTopic();
				}
			});

		}
		return convertView;
	}

	/**
	 * Chooses the first picture's cached full image, then its cached thumbnail, then the bundled
	 * share icon, moving to the next source whenever decoding gives null.
	 */
	private void shareTopic() {
		if (topic != null) {
			Bitmap shareBitmap = null;
			ArrayList<Picture> pictures = topic.getPictures();
			if (pictures != null && pictures.size() > 0) {
				shareBitmap = ImageCacheUtil.decodeCachedBitmap(pictures.get(0).getPicture());
				if (shareBitmap == null) {
					shareBitmap = ImageCacheUtil.decodeCachedBitmap(pictures.get(0).getThumbnailUrl());
				}
			}
			if (shareBitmap == null) {
				shareBitmap = BitmapUtils.drawableToBitmap(this.activity.getResources().getDrawable(R.drawable.ic_share));
			}
			Share share = topic.getShare();
			String shareContent = "";
			String shareText = "";
			String shareTitle = activity.getString(R.string.quavivio_community);
			String shareLink = "";
			// The share text falls back from the topic content to the share description and then
			// to a slogan string.
			if (!TextUtils.isEmpty(topic.getContent())) {
				shareText = topic.getContent();
			} else if (share != null) {
				shareText = share.getDescription();
			}
			if (TextUtils.isEmpty(shareText)) {
				shareText = activity.getString(R.string.quavivio_topic_slogan);
			}
			// A share object's title replaces the default title and may itself be empty, so the
			// default is applied again below.
			if (share != null) {
				shareContent = share.getUrl();
				shareTitle = share.getTitle();
			}
			if (TextUtils.isEmpty(shareTitle)) {
				shareTitle = activity.getString(R.string.quavivio_community);
			}
			// Without a share URL, the link is built from the user's selected city code and the
			// topic id.
			if (TextUtils.isEmpty(shareContent)) {
				shareLink = "http://share.example/post/#/?citycode=" + CityManager.getInstance().getUserSelectedCity().code
						+ "&postid=" + topic.getId();
			} else {
				shareLink = shareContent;
			}
			// An analytics event is recorded before sharing starts.
			MobclickAgent.onEvent(activity, "v3_6_0_topic_share_click");
			ShareHelper.shareWebLinkFull(activity, shareTitle, shareText, shareBitmap, shareLink, activity
					.getString(R.string.quavivio_community));
		} else {
			// A null topic ends with a failure toast, and nothing is shared.
			Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Views of the header row, cached under the topic_detail_info tag key.
	 */
	private class HeaderHolder {
		TopicHeaderView headerView;
		TopicContentView contentView;
		View praiseLayout;
		TextView commentCountText;
		TextView praiseCountText;
	}

	/**
	 * Holders built by either bindReplyView or bindReplyWithChildrenView fill every field.
	 */
	private class ReplyHolder {
		View rlItemTitle;
		TextView typeText;
		TextView reverseText;
		ReplyView replyView;
		LinearLayout reply2LevelLayout;
		LinearLayout reply2LevelContainer;
		TextView totalReplyText;
	}
}
