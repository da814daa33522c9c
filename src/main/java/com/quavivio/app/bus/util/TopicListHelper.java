package com.quavivio.app.bus.util;

import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.TopicState;
import com.quavivio.app.bus.bean.User;

import java.util.Iterator;
import java.util.List;

/**
 * Applies topic and user broadcasts to lists in place. The lists may mix topics with other
 * items; only the Topic (or User) entries are looked at. The caller redraws afterwards.
 */
public class TopicListHelper {

	public static String getSectionCitycode(Section section) {
		return TopicUtil.getSectionCitycode(section);
	}

	private static Topic findTopic(List<?> items, String topicId) {
		for (Object item : items) {
			if (item instanceof Topic && topicId != null && topicId.equals(((Topic) item).getId())) {
				return (Topic) item;
			}
		}
		return null;
	}

	public static void setTopicState(List<?> items, String topicId, TopicState state) {
		Topic topic = findTopic(items, topicId);
		if (topic != null) {
			topic.setTopicState(state);
		}
	}

	/**
	 * A topic sent from this device: the local id is replaced by the server's, it is no longer a
	 * local topic, the state becomes SUCCESS and the creation time (unix seconds) is set.
	 */
	public static void markTopicSent(List<?> items, String localId, String serverId, long timeSeconds) {
		Topic topic = findTopic(items, localId);
		if (topic != null) {
			topic.setId(serverId);
			topic.setAddTopic(false);
			topic.setTopicState(TopicState.SUCCESS);
			topic.setCreate_time(String.valueOf(timeSeconds));
		}
	}

	public static void updateTopicAfterUpload(List<?> items, String localId, String serverId, long timeSeconds) {
		markTopicSent(items, localId, serverId, timeSeconds);
	}

	/** Removes the topics with this id. */
	public static void removeTopic(List<?> items, String topicId) {
		for (Iterator<?> it = items.iterator(); it.hasNext();) {
			Object item = it.next();
			if (item instanceof Topic && topicId != null && topicId.equals(((Topic) item).getId())) {
				it.remove();
			}
		}
	}

	public static void removeTopicByIdFromMixedList(List<?> items, String topicId) {
		removeTopic(items, topicId);
	}

	/** Sets the marker of the author of every topic by this user. */
	public static void setTopicUserMarker(List<?> items, String uid, int marker) {
		for (Object item : items) {
			if (item instanceof Topic) {
				User user = ((Topic) item).getUser();
				if (user != null && uid != null && uid.equals(user.getUid())) {
					user.setMarker(marker);
				}
			}
		}
	}

	public static void updateUserMark(List<?> items, String uid, int marker) {
		setTopicUserMarker(items, uid, marker);
	}

	public static void setUserMarker(List<User> users, String uid, int marker) {
		for (User user : users) {
			if (user != null && uid != null && uid.equals(user.getUid())) {
				user.setMarker(marker);
			}
		}
	}
}
