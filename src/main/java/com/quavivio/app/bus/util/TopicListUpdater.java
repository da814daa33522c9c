/*
 * Static pending changes queued from elsewhere are applied to a topic list's data: one topic's
 * counts and praise flag, one user's listen state, a topic id to delete, a user id whose topics
 * are removed, and a list of uids to mark as listened. Each apply method updates matching items,
 * calls notifyDataSetChanged, then nulls or clears the value it applied. Because the state is
 * shared and static, the first list that applies a change consumes it. Any exception is printed,
 * and the values not yet reached stay pending.
 */
package com.quavivio.app.bus.util;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.quavivio.app.bus.bean.ChatRoomItem;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.fragment.PersonalFragment;
import com.quavivio.app.bus.fragment.TopicListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 更新甩贴列表的点赞计数、回复计数、点赞状态
 */
public class TopicListUpdater {

	/**
	 * Matched to a list item by id. Its praise count, reply count and praise flag are copied onto
	 * the first match.
	 */
	public static Topic pendingTopic;
	/**
	 * Its listen value is copied onto every topic author with the same uid.
	 */
	public static User pendingListenUser;

	/**
	 * Only the first topic with this id is removed.
	 */
	public static String pendingDeleteTopicId;
	// 需移除其甩贴的用户ID
	public static String pendingRemoveUserId;
	
	/**
	 * Each uid here sets listen to 1 on every matching author; the list is cleared after it is
	 * applied.
	 */
	public static ArrayList<String> pendingListenUids = new ArrayList<String>();
	
	/**
	 * Nothing is consumed unless the adapter exists and the list is non-empty; otherwise the
	 * values wait for a later call. pendingTopic is cleared even when no id matches.
	 */
	public static void applyPendingChanges(TopicListFragment fragment) {
		if (fragment == null) {
			return;
		}
		try {
			BaseAdapter adapter = fragment.adapter;
			// Elements are cast to Topic. A ClassCastException is caught below and leaves the
			// remaining pending values in place.
			List topics = fragment.topics;
			if (adapter != null && topics != null && topics.size() != 0) {
				if (pendingTopic != null) {
					for (int i = 0; i < topics.size(); i++) {
						if (pendingTopic.getId().equals(((Topic) topics.get(i)).getId())) {
							Topic topic = (Topic) topics.get(i);
							topic.setPraiseCount(pendingTopic.getPraisecount());
							topic.setReplycount(pendingTopic.getReplycount());
							topic.setPraise_flag(pendingTopic.getPraise_flag());
							break;
						}
					}
					adapter.notifyDataSetChanged();
					pendingTopic = null;
				}
				// On a PersonalFragment the listen and remove-user changes are skipped and stay
				// pending for another list.
				if (pendingListenUser != null && (!(fragment instanceof PersonalFragment))) {
					for (int i = 0; i < topics.size(); i++) {
						User user = ((Topic) topics.get(i)).getUser();
						if (user != null && pendingListenUser.getUid().equals(user.getUid())) {
							user.setListen(pendingListenUser.getListen());
						}
					}
					adapter.notifyDataSetChanged();
					pendingListenUser = null;
				}
				if (!TextUtils.isEmpty(pendingDeleteTopicId)) {
					for (int i = 0; i < topics.size(); i++) {
						if (pendingDeleteTopicId.equals(((Topic) topics.get(i)).getId())) {
							topics.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					pendingDeleteTopicId = null;
				}
				if (!TextUtils.isEmpty(pendingRemoveUserId) && (!(fragment instanceof PersonalFragment))) {
					// Removing through the iterator allows deletion while the list is being
					// traversed.
					for(Iterator iterator = topics.iterator(); iterator.hasNext();) {
						Topic topic = (Topic) iterator.next();
						User user = topic.getUser();
						String userId = user == null ? null : user.getUid();
						if (pendingRemoveUserId.equals(userId)) {
							iterator.remove();
						}
					}
					adapter.notifyDataSetChanged();
					pendingRemoveUserId = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only with a non-empty list and at least one queued uid; otherwise the uids stay queued.
	 */
	public static void applyPendingListenStates(TopicListFragment fragment) {
		if (fragment == null) {
			return;
		}
		try {
			BaseAdapter adapter = fragment.adapter;
			List topics = fragment.topics;
			if (adapter != null && topics != null && topics.size() != 0 && pendingListenUids != null && pendingListenUids.size() > 0) {
				for (int i = 0; i < pendingListenUids.size(); i++) {
					String id =  pendingListenUids.get(i);
					for (int j = 0; j < topics.size(); j++) {
						User user = ((Topic) topics.get(j)).getUser();
						if (user != null && id.equals(user.getUid())) {
							user.setListen(1);
						}
					}
				}
				adapter.notifyDataSetChanged();
				pendingListenUids.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike applyPendingChanges, this needs only non-null arguments, so it consumes pending
	 * values even on an empty list. It also applies the listen and remove-user changes with no
	 * fragment-type exemption.
	 */
	public static void updateTopicsInList(BaseAdapter adapter, List<Topic> topics, List<ChatRoomItem> chatRoomTopics, List<Object> otherTopics) {
		try {
			long startTime = System.currentTimeMillis();
			if (adapter != null && topics != null) {
				if (pendingTopic != null) {
					for (int i = 0; i < topics.size(); i++) {
						if (pendingTopic.getId().equals(topics.get(i).getId())) {
							Topic topic = topics.get(i);
							topic.setPraiseCount(pendingTopic.getPraisecount());
							topic.setReplycount(pendingTopic.getReplycount());
							topic.setPraise_flag(pendingTopic.getPraise_flag());
							break;
						}
					}
					adapter.notifyDataSetChanged();
					pendingTopic = null;
				}
				if (pendingListenUser != null) {
					for (int i = 0; i < topics.size(); i++) {
						User user = topics.get(i).getUser();
						if (user != null && pendingListenUser.getUid().equals(user.getUid())) {
							user.setListen(pendingListenUser.getListen());
						}
					}
					adapter.notifyDataSetChanged();
					pendingListenUser = null;
				}
				if (!TextUtils.isEmpty(pendingDeleteTopicId)) {
					for (int i = 0; i < topics.size(); i++) {
						if (pendingDeleteTopicId.equals(topics.get(i).getId())) {
							topics.remove(i);
							// otherTopics holds mixed objects. Only Topic entries are checked, and
							// the first one with the same id is removed, and only when the id was
							// also found in topics.
							if (otherTopics != null) {
								for(Iterator<Object> iterator = otherTopics.iterator(); iterator.hasNext();) {
									Object topic = iterator.next();
									if (topic instanceof Topic) {
										if (pendingDeleteTopicId.equals(((Topic)topic).getId())) {
											iterator.remove();
											break;
										}
									}
								}
							}
							break;
						}
					}
					adapter.notifyDataSetChanged();
					pendingDeleteTopicId = null;
				}
				if (!TextUtils.isEmpty(pendingRemoveUserId)) {
					for(Iterator<Topic> iterator = topics.iterator(); iterator.hasNext();) {
						Topic topic = iterator.next();
						User user = topic.getUser();
						String userId = user == null ? null : user.getUid();
						if (pendingRemoveUserId.equals(userId)) {
							iterator.remove();
						}
					}
					// Runs whether or not topics held any match, removing every Topic entry whose
					// author uid equals the pending id.
					if (otherTopics != null) {
						for(Iterator<Object> iterator = otherTopics.iterator(); iterator.hasNext();) {
							Object topic = iterator.next();
							if (topic instanceof Topic) {
								if (((Topic)topic).getUser() != null && pendingRemoveUserId.equals(((Topic)topic).getUser().getUid())) {
									iterator.remove();
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
					pendingRemoveUserId = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as applyPendingListenStates, applied to an explicit adapter and list.
	 */
	public static void applyPendingListenStatesToList(BaseAdapter adapter, List<Topic> topics) {
		try {
			if (adapter != null && topics != null && topics.size() != 0 && pendingListenUids != null && pendingListenUids.size() > 0) {
				for (int i = 0; i < pendingListenUids.size(); i++) {
					String id =  pendingListenUids.get(i);
					for (int j = 0; j < topics.size(); j++) {
						User user = topics.get(j).getUser();
						if (user != null && id.equals(user.getUid())) {
							user.setListen(1);
						}
					}
				}
				adapter.notifyDataSetChanged();
				pendingListenUids.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
