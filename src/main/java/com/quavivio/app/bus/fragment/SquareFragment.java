/*
 * Square feed that displays a mixed list, extraItems, in this order: sections, activities, chat
 * rooms (nearby source only), then topics. handleTopics captures sections and activities on a
 * refresh and hands the topics to the base class, and bindTopics then rebuilds extraItems from
 * them. A per-city, per-user cache is loaded in onCreate and rewritten on refresh results. For the
 * nearby source, broadcast events about users and topics patch the lists in place. The city's
 * newfold flag chooses between the two adapters.
 */
package com.quavivio.app.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.adapter.CommunityFeedAdapter;
import com.quavivio.app.bus.adapter.TopicListAdapter2;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.SquareAct;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.TopicState;
import com.quavivio.app.bus.bean.Topics;
import com.quavivio.app.bus.broadcast.BroadcastUtils;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.TopicListHelper;
import com.quavivio.app.bus.widget.TopicHeaderView.HEADER_TYPE;

import java.io.Serializable;
import java.util.ArrayList;

public class SquareFragment extends TopicListFragment {
	/**
	 * Lets the first onResume after onCreate skip showEmptyHint; later resumes show it.
	 */
	private boolean firstResume = false;
	private BroadcastUtils broadcastUtils;
	/**
	 * 是否滑到顶部
	 */
	boolean scrollToTop = false;
	
	/** 头部样式 */
	private HEADER_TYPE headerType = HEADER_TYPE.SQU_LIST;

	/**
	 * 版块
	 */
	private ArrayList<Section> sections = new ArrayList<Section>();
	/**
	 * 活动
	 */
	private ArrayList<SquareAct> activities = new ArrayList<SquareAct>();

	
	public SquareFragment() {
		super();
	}
	
	public SquareFragment(int source, HEADER_TYPE type){
		super();
		this.sourceType = source;
		this.headerType = type;
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstResume = true;
		// The override ignores its argument and calls getCacheFileName(), so a subclass's file
		// name wins.
		loadCache(getCacheFileName());
		// Cached topics go into extraItems so the adapter has rows before the first network reply.
		extraItems.addAll(topics);
		broadcastUtils = new BroadcastUtils(getActivity()) {
			@Override
			public void onOperation(OpType type, OpObj obj,
					String id, Serializable data) {
				// Only the nearby source reacts. Exceptions in any branch, such as a non-Integer
				// marker, are swallowed.
				if (getSourceType() == RecommendFragment.TYPE_NEARBY) {
				    try {
				        if (obj == OpObj.USER && type == OpType.MODIFY_USER_MARKER) {
							// 修改用户标记
				            int marker = (Integer) data;
							TopicListHelper.setTopicUserMarker(topics, id,
									marker);
							adapter.notifyDataSetChanged();
						} else if (obj == OpObj.TOPIC
								&& type == OpType.DELETE_TOPIC) {
							// 删除topic
						    
						    TopicListHelper.removeTopicByIdFromMixedList(extraItems, id);
						    TopicListHelper.removeTopic(topics, id);
							adapter.notifyDataSetChanged();
						} else if (obj == OpObj.TOPIC
								&& type == OpType.TOPIC_SENDED) {
							// topic成功发送
							String[] tmpArrays = id.split(",");
							if (tmpArrays.length >= 2) {
                                TopicListHelper.updateTopicAfterUpload(extraItems, tmpArrays[0], tmpArrays[1], System.currentTimeMillis() / 1000);
							}
							adapter.notifyDataSetChanged();
						} else if (obj == OpObj.TOPIC
								&& type == OpType.TOPIC_SEND_FAILED) {
							// topic 发送失败
							if (!AppUtils.isBlankOrNullString(id)) {
                                // The send-state updates change items in extraItems only.
                                TopicListHelper.setTopicState(extraItems, id, TopicState.FAILED);
							}
							adapter.notifyDataSetChanged();
						} else if (obj == OpObj.TOPIC
								&& type == OpType.TOPIC_RESEND) {
							// resend事件
							if (!AppUtils.isBlankOrNullString(id)) {
                                TopicListHelper.setTopicState(extraItems, id, TopicState.RESENDING);
							}
							adapter.notifyDataSetChanged();
						} else if (obj == OpObj.TOPIC
								&& type == OpType.TOPIC_SEND_FREQUENCY) {
							// 发送过于频繁
							if (!AppUtils.isBlankOrNullString(id)) {
                                TopicListHelper.setTopicState(extraItems, id, TopicState.FREQUENCY);
							}
							adapter.notifyDataSetChanged();
						} else if (obj == OpObj.TOPIC
								&& type == OpType.TOPIC_SEND_IMAGE_ERROR) {
							// 发送图片错误
							if (!AppUtils.isBlankOrNullString(id)) {
                                TopicListHelper.setTopicState(extraItems, id, TopicState.IMAGE_ERROR);
							}
							adapter.notifyDataSetChanged();
						}
                    } catch (Exception e) {
                    }
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pullListView.getRefreshableView().setDividerHeight(1);

  		if (adapter == null) {
  			// newfold 1 selects TopicListAdapter2; any other value selects CommunityFeedAdapter
  			// with the nearby flag. Both read extraItems, and bindTopics and prepareData make the
  			// same choice.
  			if (CityManager.getInstance().getUserSelectedCity().newfold == 1) {
  				adapter = new TopicListAdapter2(getActivity(), extraItems);
  			} else {
				adapter = new CommunityFeedAdapter(getActivity(), extraItems, getSourceType() == RecommendFragment.TYPE_NEARBY);
  			}
  		}
		setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
		firstResume = false;
	    }  else {
	    	showEmptyHint();
	    }
		// An adapter marked busy is refreshed on resume and the mark is cleared.
		if (adapter.isBusy()) {
			refreshAdapter();
			adapter.setBusy(false);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			// A failure here is only logged, so super.onDestroy still runs.
			broadcastUtils.unregisterReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void loadCache(String filename) {
		super.loadCache(getCacheFileName());
	};

	public String getCacheFileName() {
		return CityManager.getInstance().getUserSelectedCityCode() + "_" + AppUtils.getUid2() + "_square_topics.dat";
	}

	@Override
	public void onDataReceived(Object data) {
		if (loadMode == 0 && data != null)
			AppUtils.saveCacheFile(context, getCacheFileName(), data);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void handleTopics(Object topics) {
		if (topics == null)
			return;

		Topics ts = (Topics)topics;
		
	    // Sections and activities are replaced only on a refresh; load-more keeps the previous
	    // ones.
	    if(loadMode == 0){
			sections.clear();
			// 解析版块
			ArrayList<Section> newSections = ts.getSections();
			if(newSections!=null&&newSections.size()>0){
				sections.addAll(newSections);
			}
			
			activities.clear();
			// 解析活动
			ArrayList<SquareAct> newAct = ts.getActivities();
			if(newAct!=null&&newAct.size()>0){
				activities.addAll(newAct);
			}
			
		}
		super.handleTopics(topics);
		
	}
	
	@Override
	public void bindTopics(Object data) {
	    // Replaces the topics reference and rebuilds extraItems. For example, 2 sections, no
	    // activities and 10 topics give 11 entries: the sections list as one item, then the 10
	    // topics.
	    if (data == null || !(data instanceof ArrayList)) return;
	    // Skipped once the activity is gone or finishing.
	    if (getActivity() == null || getActivity().isFinishing())return;
	    this.topics = (ArrayList<Topic>) data;
        if (extraItems.size() > 0) extraItems.clear();
	    if(sections.size()>0) extraItems.add(sections);    // 版块
	    
		if (activities.size() > 0) {
			extraItems.add(activities);  // 活动
		}
		
		if (getSourceType() == RecommendFragment.TYPE_NEARBY && chatRooms.size() > 0) {	// 热聊
            extraItems.add(chatRooms);
        }
		
		
		
        extraItems.addAll(this.topics);	
  		if (data instanceof ArrayList) {
  			if (adapter == null) {

  				if (CityManager.getInstance().getUserSelectedCity().newfold == 1) {
  					adapter = new TopicListAdapter2(getActivity(), extraItems);
  				} else {
					adapter = new CommunityFeedAdapter(getActivity(), extraItems, getSourceType() == RecommendFragment.TYPE_NEARBY);
  				}
  				setAdapter(adapter);
  			} else {
  				adapter.notifyDataSetChanged();
  				// 如果是滑到顶部, 则滑动到顶部
  				if (scrollToTop) {
  					scrollToTop = false;
  					pullListView.getRefreshableView().setSelection(0);
  				}
  			}
  		}
	}
	
	@Override
	public void loadPage(int page) {

		if (responseCenter != null) {
			canLoadMore = false;
			if (page == 0) {
				resetPaging();
			}
			pendingRequestType = 1046;
			// Sends the main cursor (pointer, lastId) and the custom cursor together, with a page
			// size of 15.
			pendingMessageId = responseCenter.getSquareTopics(hashCode(), AppUtils.getTicket(), CityManager.getInstance().getUserSelectedCityCode(), "1", pointer, lastId, customPointer, customLastId, 0, 15L, new String[0]);
		} else {
			this.pullListView.onRefreshComplete();
			LogUtil.log("mServiceAdapter.isServiceReady()=false");
		}
	}

	
	/**
	 * 增加本地发送的话题
	 */
	public void addLocalTopic(Topic bean) {
	    if (bean == null) return;
	    if (getSourceType() != RecommendFragment.TYPE_NEARBY) return;
	    
	    if (bean == null || topics == null) return;
        // If the map links the bean's id to a non-blank value, the bean takes that id, is marked
        // SUCCESS, and gets create and display times of now in seconds.
        if (BusOnlineApp.topicLocNetIdMap != null && BusOnlineApp.topicLocNetIdMap.containsKey(bean.getId())) {
            String netid = BusOnlineApp.topicLocNetIdMap.get(bean.getId());
            if (!AppUtils.isBlankString(netid)) {
                bean.setId(netid);
                bean.setAddTopic(false);
                bean.setTopicState(TopicState.SUCCESS);
                bean.setCreate_time("" + System.currentTimeMillis() / 1000);
                bean.setDisplay_time("" + System.currentTimeMillis() / 1000);
            }
        }
        // Inserted into topics at the first unmarked position, so marked topics stay ahead of it.
        int firstNotSetIndex = AppUtils.findFirstUnmarkedTopic(topics);
        topics.add(firstNotSetIndex, bean);
		if (extraItems != null) {
			int size = extraItems.size();
			int counter = 0;
			// 跳过列表开头的非话题项(版块、活动、热聊)
			if (getSourceType() == RecommendFragment.TYPE_NEARBY && size > 0 && !(extraItems.get(0) instanceof Topic)) {
				for (int i = 0; i < size; i++) {
					if ((extraItems.get(i) instanceof Topic)) break;
					counter++;
				}
			}
			// Keeps the insert index within the list size; if it falls outside, the topic is added
			// to topics only.
			if (size >= firstNotSetIndex + counter) {
			    extraItems.add(counter + firstNotSetIndex, bean);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// Jumps to the top so the new topic is in view.
			pullListView.getRefreshableView().setSelection(0);
		}
	}

	public void setScrollToTop(boolean scrollToTop) {
		this.scrollToTop = scrollToTop;
	}


	@Override
	protected void prepareData() {
		if (CityManager.getInstance().getUserSelectedCity().newfold == 1) {
			adapter = new TopicListAdapter2(getActivity(), extraItems);
		} else {
			adapter = new CommunityFeedAdapter(getActivity(), extraItems, getSourceType() == RecommendFragment.TYPE_NEARBY);
		}
		setAdapter(adapter);
	}
	
	public void setHeaderType(HEADER_TYPE headerType) {
		this.headerType = headerType;
	}
	
	/* (non-Javadoc)
	 * @see com.quavivio.app.bus.fragment.TopicListFragment#setAdapter(android.widget.BaseAdapter)
	 */
	@Override
	public void setAdapter(BaseAdapter adapter) {
		// The header type is passed only to CommunityFeedAdapter; TopicListAdapter2 does not
		// receive it.
		if(adapter != null && adapter instanceof CommunityFeedAdapter) {
			((CommunityFeedAdapter)adapter).setHeaderType(headerType);
		}
		super.setAdapter(adapter);
	}
}
