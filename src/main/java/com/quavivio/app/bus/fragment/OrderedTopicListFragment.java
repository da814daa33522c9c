/*
 * Loads topics in two steps. An ids request returns an ordered id list and a read position, then
 * the topics for up to 15 of those ids are requested. callback tells the two replies apart by
 * comparing the response messageid with idsRequestId and topicsRequestId. handleTopics merges each
 * batch into the shared topics list, and loadState decides whether the batch replaces the list or
 * is appended to it. resetPaging sets loadState back to 0, so the next batch after a reset starts
 * the list over.
 */
package com.quavivio.app.bus.fragment;

import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Readpos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.TopicIds;
import com.quavivio.app.bus.bean.Topics;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ListViewUtil;

import java.util.ArrayList;

public abstract class OrderedTopicListFragment extends TopicListFragment {
	/**
	 * Ids not yet requested. joinIds removes the ids it uses from the head, so this list shrinks
	 * with each batch.
	 */
	public ArrayList<String> ids = null;
	public String idsParam = null;
	public int idsRequestId = -1;
	public int topicsRequestId = -1;
	/**
	 * 0 means the next topics batch replaces the list and appends local topics; 1 means later
	 * batches are appended. Only resetPaging sets it back to 0.
	 */
	public int loadState = 0;
	public final int pageSize2 = 200;

	@Override
	public void callback(Response response) {

		try {
			if(hintHelper!=null){
			    // The hint is hidden when it carries flag 10000, which the no-network hint below
			    // sets, or when topics are already shown.
			    if (10000 == hintHelper.getFlag() || topics.size() > 0)
					hintHelper.hide();
			}
			// network error
			if(response.errcode == -551){
				// With an empty adapter the no-network hint fills the screen; otherwise a toast
				// appears and the existing list stays visible.
				if (adapter.getCount() == 0)
					hintHelper.showEmpty(R.drawable.icon_hint_no_net, R.string.hint_no_net, new int[]{10000});
				else
					Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
				// Only the ids request ends the refresh here; topics responses end it in the
				// finally block.
				if( idsRequestId == response.messageid)
					pullListView.onRefreshComplete();
				
				return;
			}
			if (idsRequestId == response.messageid) {
				if (response.success && response.data != null) {
					if (response.data instanceof TopicIds) {
						TopicIds idHolder = (TopicIds) response.data;
						Readpos readpos;
						readpos = idHolder.getReadpos();
						// The read position in the ids reply moves the paging cursor (pointer,
						// lastId) that later requests send.
						pointer = readpos.getPointer();
						lastId = readpos.getId();
	
						if (idHolder.getIds() == null
								|| idHolder.getIds().size() <= 0) {
							pullListView.onRefreshComplete();
	
						}
						// On a refresh (loadMode 0) the footer is removed. On load-more (loadMode
						// 1) an empty id list means the end is reached, so pull-up is disabled and
						// a footer is added.
						if (loadMode == 0) {
							removeFooterView();
						} else if (loadMode == 1 && (idHolder.getIds() == null || idHolder.getIds().size() <= 0)) {
							
							ListViewUtil.disablePullUp(pullListView);
							innerListView.addFooterView(getFooterView());
						}
						if (idHolder.getIds() != null
								&& idHolder.getIds().size() > 0) {
							ids = idHolder.getIds();
							// joinIds consumes up to 15 ids. For example, 40 ids give a parameter
							// of 15 ids and leave 25 in ids.
							idsParam = joinIds(ids);
	
							topicsRequestId = responseCenter.getTopicsByIds(hashCode(),
									AppUtils.getTicket(), CityManager
											.getInstance()
											.getUserSelectedCityCode(),  idsParam);
						} else {
							// no ids: show an empty list
							if (loadMode == 0)
								handleTopics(new Topics());
						}
					} else {
						pullListView.onRefreshComplete();
					}
	
				} else {
					pullListView.onRefreshComplete();
				}
	
			} else if (topicsRequestId == response.messageid) {
				pullListView.onRefreshComplete();
	
				if (response.success && response.data != null) {
					if (response.data instanceof Topics) {
						Topics topics = (Topics) response.data;
						idsParam = null;
						// The subclass hook sees the raw response before it is merged, and
						// subclasses use it to write the cache.
						onDataReceived(topics);
						handleTopics(topics);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			// Runs even when handling threw, so the refresh indicator always stops for a topics
			// response.
			if (topicsRequestId == response.messageid)
				pullListView.onRefreshComplete();
		}

	}
	
	@Override
	public void handleTopics(Object topics) {
		if (topics == null)
			return;
		ArrayList<Topic> topicList = ((Topics) topics).getTopics();

		if (topicList == null)
			topicList = new ArrayList<Topic>();

		// The first batch after a reset replaces the list and gets local topics appended; after
		// that loadState 1 only appends.
		if (loadState == 0) {
			this.topics.clear();
			this.topics.addAll(topicList);

			appendLocalTopics();

			bindTopics(this.topics);
			showEmptyHint();
			loadState = 1;
		} else if(loadState == 1) {
			this.topics.addAll(topicList);
			bindTopics(this.topics);
		}

	}

	/**
	 * Takes up to 15 ids from the head of the list and joins them with commas.
	 */
	public String joinIds(ArrayList<String> ids) {
		// Mutates the argument: consumed ids are removed. Null or empty input returns null.
		// Example: ["a","b","c"] builds ",a,b,c", the leading comma is dropped to give "a,b,c",
		// and the list ends empty.
		if (ids != null && ids.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 15 && ids.size() > 0; i++) {
				builder.append(",").append(ids.get(0));
				ids.remove(0);
			}
			if (builder.length() > 0)
				builder.deleteCharAt(0);
			return builder.toString();
		}
		return null;
	}
	

	@Override
	public void loadCache(String filename) {
		try {
			Topics refreshTopics = (Topics) AppUtils.loadCacheFile(context,
					filename);
			// The cursor restarts at "0" and 0, so the next request begins at the head. Cached
			// topics are added to the current list without clearing it.
			lastId = "0";
			pointer = 0;
			if (refreshTopics != null) {
				if (refreshTopics.getTopics() != null) {
					topics.addAll(refreshTopics.getTopics());
				}
				appendLocalTopics();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void resetPaging() {
		super.resetPaging();
		loadState = 0;
	}


}
