/*
 * Shows one user's topics with pull-up loading only (PULL_FROM_END). Pages come from getUserTopics
 * using the shared pointer/lastId cursor, 15 at a time. A per-user cache file is read in onCreate
 * when userId matches getUid2(), and it is rewritten on refresh results only for the current user.
 * PersonalTopicAdapter displays the shared topics list.
 */
package com.quavivio.app.bus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavivio.app.bus.adapter.PersonalTopicAdapter;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zhy.view.StickyNavLayout;

public class PersonalFragment extends TopicListFragment {


	/**
	 * Per instance; set by the constructor when given a non-null user.
	 */
	private String cacheFileName;
    /**
     * External listener; clearRefreshFlag tells it that a refresh has completed.
     */
    private StickyNavLayout.OnRefreshListener refreshListener;
	private User user;
	/**
	 * Stays "" when the constructor gets a null user; cacheFileName then stays null.
	 */
	String userId = "";

	public PersonalFragment(User u) {
		super();
		setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.user = u;
		if (user != null) {
			userId = user.getUid();
			cacheFileName = userId + "_mypage_topics.dat";
		}
	}

	public void setRefreshListener(StickyNavLayout.OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void clearRefreshFlag() {
		if (refreshListener != null) {
			refreshListener.onRefreshCompleted();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the signed-in user's own page starts from the cache.
		if (userId.equals(AppUtils.getUid2())) {
			loadCache(cacheFileName);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new PersonalTopicAdapter(getActivity(), topics);
		setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void loadPage(int page) {

		if (responseCenter != null) {
			pendingRequestType = 1035;
			// Page 0 resets the cursor before pointer and lastId are read for the request.
			if (page == 0)
				resetPaging();
			pendingMessageId = responseCenter.getUserTopics(hashCode(),userId, pointer, lastId,
					15, AppUtils.getTicket());
		}
	}
	

	@Override
	public void bindTopics(Object data) {

		if(adapter==null){
			adapter = new PersonalTopicAdapter(getActivity(), topics);
			setAdapter(adapter);
		}
		else
			adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onDataReceived(Object data) {
		// Written only for a refresh (loadMode 0) of the current user's page, so load-more batches
		// never overwrite the cache.
		if (AppUtils.isCurrentUser(user) && loadMode == 0 && data != null)
			AppUtils.saveCacheFile(context, cacheFileName, data);
	}

	@Override
	public void prepareData() {
	
	}	
}
