/*
 * Lists one section's essence topics in a TopicAdapter with mode 2, asking responseCenter for 15
 * at a time using the base class's pointer and lastId. A BroadcastUtils receiver created in
 * onCreate and unregistered in onDestroy edits the loaded topics in place when a user marker
 * changes or a topic is deleted, then redraws the adapter.
 */
package com.quavivio.app.bus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavivio.app.bus.adapter.TopicAdapter;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.broadcast.BroadcastUtils;
import com.quavivio.app.bus.util.TopicUtil;
import com.quavivio.app.bus.util.TopicListHelper;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.LogUtil;

import java.io.Serializable;

public class EssenceFragment extends TopicListFragment {
	private String sectionId;
	private Section section;

	private BroadcastUtils broadcastUtils;

	/**
	 * If reading the id throws, including when section is null, the id falls back to "0".
	 */
	public EssenceFragment(Section section) {
		this.section = section;
		try {
			sectionId = section.getId();
		} catch (Exception e) {
			sectionId = "0";
		}
	}

	@Override
	public void onDestroy() {
		try {
			broadcastUtils.unregisterReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastUtils = new BroadcastUtils(getActivity()) {

			@Override
			public void onOperation(OpType type, OpObj obj, String topicId, Serializable data) {
				if (obj == OpObj.USER && type == OpType.MODIFY_USER_MARKER) {
					// For a marker change, data must hold an Integer, which is unboxed here.
					int marker = (int) data;
					TopicListHelper.setTopicUserMarker(topics, topicId, marker);
					adapter.notifyDataSetChanged();
				} else if (obj == OpObj.TOPIC && type == OpType.DELETE_TOPIC) {
					TopicListHelper.removeTopic(topics, topicId);
					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new TopicAdapter(getActivity(), topics, 2);
		setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDataReceived(Object data) {
	}

	@Override
	public void bindTopics(Object data) {
		// Creates the adapter if topics arrive before onViewCreated set one; otherwise the
		// existing adapter is redrawn.
		if (adapter == null) {
			adapter = new TopicAdapter(getActivity(), topics, 2);
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void loadPage(int index) {
		if (responseCenter != null) {
			// The request type and the id returned by getEssenceTopics are kept in the base class
			// fields; without responseCenter nothing is requested and only a log line is written.
			pendingRequestType = 1057;
			pendingMessageId = responseCenter.getEssenceTopics(hashCode(), AppUtils.getTicket(), sectionId, TopicListHelper.getSectionCitycode(section), pointer, lastId, 15L);
		} else {
			LogUtil.log("mServiceAdapter.isServiceReady()=false");
		}
	}

	@Override
	public void prepareData() {
		adapter = new TopicAdapter(getActivity(), topics, 2);
		setAdapter(adapter);
	}
}
