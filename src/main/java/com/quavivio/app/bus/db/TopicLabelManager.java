/*
 * Keeps two integers per topic, a floor and a reverse value, in a local ORMLite table matched by
 * topic id and, when given, user id. A single instance is shared across the process and holds the
 * application context. Each update method looks up matching rows, changes the first match or
 * builds a new row, and saves it with createOrUpdate. Each getter returns the first match's value,
 * or a default when there is no match. Exceptions are printed and swallowed, so a failed read
 * returns its default and a failed write leaves the table as it was.
 */
package com.quavivio.app.bus.db;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子标签、方向
 * 
 */
public class TopicLabelManager {
	private static TopicLabelManager instance = null;
	private Context mContext;

	private TopicLabelManager(Context context) {
		// Keeps the application context, so the shared instance holds no reference to the caller's
		// Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the context passed on
	 * later calls is ignored.
	 */
	public synchronized static TopicLabelManager getInstance(Context context) {
		if (instance == null) {
			instance = new TopicLabelManager(context);
		}

		return instance;
	}

	/**
	 * Records the floor for a topic; same lookup and save steps as updateTopicReverse, but it sets
	 * the floor field.
	 */
	public void updateTopicLabel(String userId, String topicId, int floor) {
		DBHelper dbh = DBHelper.getHelper(mContext);

		try {
			Map<String, Object> where = new HashMap<String, Object>();
			// An empty userId drops the user condition, so the first row for this topic from any
			// user is matched and overwritten.
			if (!TextUtils.isEmpty(userId)) {
				where.put("userId", userId);
			}

			where.put("topicId", topicId);

			Dao<TopicLabelDB, String> dao = dbh.getDao(TopicLabelDB.class);
			@SuppressWarnings("unchecked")
			List<TopicLabelDB> results = dao.queryForFieldValues(where);
			dao.queryForFieldValuesArgs(where);
			TopicLabelDB label = null;
			// Only the first match is used; with no match, a new row is filled with userId,
			// topicId and floor.
			if (results != null && results.size() > 0) {
				label = results.get(0);
				label.setFloor(floor);
			} else {
				label = new TopicLabelDB();
				label.setUserId(userId);
				label.setTopicId(topicId);
				label.setFloor(floor);
			}
			// ORMLite's createOrUpdate inserts or updates depending on whether a row with the
			// entity's id already exists.
			dao.createOrUpdate(label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地存储的帖子标签
	 */
	public int getTopicLabelFloor(String userId, String topicId) {
		// Empty topicId returns -1 without touching the database; callers get the same -1 for "not
		// found" and for errors.
		if (TextUtils.isEmpty(topicId)) {
			return -1;
		}
		DBHelper dbh = DBHelper.getHelper(mContext);
		try {
			Map<String, Object> where = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(userId)) {
				where.put("userId", userId);
			}

			where.put("topicId", topicId);

			Dao<TopicLabelDB, String> dao = dbh.getDao(TopicLabelDB.class);
			@SuppressWarnings("unchecked")
			List<TopicLabelDB> results = dao.queryForFieldValues(where);
			dao.queryForFieldValuesArgs(where);
			if (results != null && results.size() > 0) {
				TopicLabelDB label = results.get(0);
				return label.getFloor();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Records the reverse value for a topic, with the same empty-userId matching rule as the floor
	 * update.
	 */
	public void updateTopicReverse(String userId, String topicId, int reverse) {
		DBHelper dbh = DBHelper.getHelper(mContext);

		try {
			Map<String, Object> where = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(userId)) {
				where.put("userId", userId);
			}
			where.put("topicId", topicId);

			Dao<TopicLabelDB, String> dao = dbh.getDao(TopicLabelDB.class);
			@SuppressWarnings("unchecked")
			List<TopicLabelDB> results = dao.queryForFieldValues(where);
			dao.queryForFieldValuesArgs(where);
			TopicLabelDB label = null;
			if (results != null && results.size() > 0) {
				label = results.get(0);
				label.setReverse(reverse);
			} else {
				label = new TopicLabelDB();
				label.setUserId(userId);
				label.setTopicId(topicId);
				label.setReverse(reverse);
			}
			dao.createOrUpdate(label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地存储的帖子方向
	 */
	public int getTopicLabelReverse(String userId, String topicId) {
		// The default here is 0, unlike the floor getter's -1; it is returned for an empty
		// topicId, no match, or an exception.
		if (TextUtils.isEmpty(topicId)) {
			return 0;
		}

		DBHelper dbh = DBHelper.getHelper(mContext);
		try {
			Map<String, Object> where = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(userId)) {
				where.put("userId", userId);
			}
			where.put("topicId", topicId);

			Dao<TopicLabelDB, String> dao = dbh.getDao(TopicLabelDB.class);
			@SuppressWarnings("unchecked")
			List<TopicLabelDB> results = dao.queryForFieldValues(where);
			dao.queryForFieldValuesArgs(where);
			if (results != null && results.size() > 0) {
				TopicLabelDB label = results.get(0);
				return label.getReverse();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
