/*
 * Shows the topics a logged-in user follows, and shows a login prompt instead of the list when
 * nobody is logged in. On creation it fills extraItems from a cached file whose name is built from
 * the city code and user id. loadPage requests pages of 15 topics and tracks paging through
 * pointer and lastId. bindTopics replaces the shared item list and refreshes the adapter, and
 * first-load data is written back to the cache file in onDataReceived. The inner adapter draws
 * each Topic row, and a tap opens either the topic or, for marked entries, an attribute action
 * plus a click report.
 */
package com.quavivio.app.bus.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.BaseTopicAdapter;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.service.CachedBusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.widget.MTextView;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;

import java.util.ArrayList;

public class AttentionFragment extends TopicListFragment {
	private LinearLayout notLoginView;
	private TextView loginView;
	/**
	 * Default header style, passed to every row's TopicHeaderView.
	 */
	private TopicHeaderView.HEADER_TYPE headerType = TopicHeaderView.HEADER_TYPE.SQU_LIST;
	/**
	 * Set when the login prompt is tapped; cleared the next time handleTopics runs.
	 */
	private boolean loginClicked = false;

	public AttentionFragment() {
		super();
	}

	public AttentionFragment(int posType,
			TopicHeaderView.HEADER_TYPE headerType) {
		this.sourceType = posType;
		this.headerType = headerType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores cached topics before the view exists, so the list has content before the first
		// network page arrives.
		this.loadCache(this.loadInitialData());
		this.extraItems.addAll(this.topics);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.initViews();
		this.pullListView.getRefreshableView().setDividerHeight(1);
		// The adapter holds the same extraItems list that bindTopics clears and refills, so
		// notifyDataSetChanged is enough to show new data.
		this.adapter = new TopicAdapter(getActivity(), extraItems);
		setAdapter(this.adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks login on resume, so returning from a login screen swaps the prompt for the
		// list.
		this.refreshLoginState();
	}

	public boolean clearRefreshFlag() {
		return loginClicked;
	}

	public void setLoginClicked(boolean clicked) {
		loginClicked = clicked;
	}

	private void initViews() {
		notLoginView = (LinearLayout) rootView
				.findViewById(R.id.attention_not_login);
		loginView = (TextView) rootView.findViewById(R.id.attention_login);
		loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginClicked = true;
				if (AppUtils.checkLoginWithFrom(getContext(), false)) {
				}
			}
		});

		this.refreshLoginState();
	}

	public void refreshLoginState() {
		// Both views are null until onViewCreated runs; calls made before then do nothing.
		if (notLoginView == null || pullListView == null) {
			return;
		}

		if (!AppUtils.isLoggedIn()) {
			// Visibility is changed only when the current state differs; INVISIBLE keeps the
			// hidden view's layout space.
			if (notLoginView.getVisibility() != View.VISIBLE) {
				notLoginView.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (pullListView.getVisibility() != View.VISIBLE) {
				notLoginView.setVisibility(View.INVISIBLE);
				pullListView.setVisibility(View.VISIBLE);
				pullListView.invalidate();
			}
		}
	}

	@Override
	protected void prepareData() {
		adapter = new TopicAdapter(getActivity(),extraItems);
		setAdapter(adapter);
	}

	@Override
	public void loadPage(int pageIndex) {
		if (responseCenter == null) {
			// Without a response center no request can be sent, so the pull-to-refresh indicator
			// is stopped here rather than left spinning.
			this.pullListView.onRefreshComplete();
			return;
		}
		canLoadMore = false;
		// Page 0 resets pointer and lastId first, so a refresh starts from the newest topics.
		if (pageIndex == 0) {// 第一页加载时恢复分页参数
			resetPaging();
		}
		// 关注帖子列表请求，每页15条
		pendingRequestType = 1048;
		pendingMessageId = responseCenter.getAttentionTopics(hashCode(), AppUtils.getTicket(),
				pointer, lastId, 15L);
	}

	@Override
	public void handleTopics(Object data) {
		super.handleTopics(data);
		// The first-load mode expects the parent to be a CommunityMainFragment; the cast throws
		// ClassCastException for any other parent.
		if (loadMode == 0) {
			((CommunityMainFragment) this.getParentFragment())
					.updateRedPacketTitle();
		}

		if (loginClicked) {
			loginClicked = false;
		}
	}

	@Override
	public void bindTopics(Object dataList) {
		// Data that is not an ArrayList, or data that arrives after the activity is gone or
		// finishing, is ignored.
		if (dataList != null && dataList instanceof ArrayList
				&& getActivity() != null && !getActivity().isFinishing()) {
			this.topics = (ArrayList) dataList;
			extraItems.clear();
			extraItems.addAll(this.topics);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDataReceived(Object data) {
		if (loadMode == 0 && data != null) {
			// Only first-load data is cached, under the same name onCreate reads, so the next
			// launch shows the latest first page.
			AppUtils.saveCacheFile(context, this.loadInitialData(), data);
		}
	}

	class TopicAdapter extends BaseTopicAdapter {
		private ArrayList<Object> items = new ArrayList<Object>();

		public TopicAdapter(Activity context, ArrayList<Object> items) {
			super(context);
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items != null && position >= 0 && position < items.size() ? items
					.get(position) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= 0 && position <= items.size()) {
				Object item = getItem(position);
				if (item instanceof Topic) {
					return bindView(convertView, (Topic) item, position);
				}
			}

			return null;
		}

		private View bindView(View convertView, final Topic topic,
				final int position) {
			ViewHolder viewHolder = null;
			// Rows are keyed by the layout id tag; a recycled view without a holder under that key
			// is inflated again.
			if (convertView == null
					|| convertView.getTag(R.layout.topic_content_list_item) == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.topic_content_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.topLine = convertView.findViewById(R.id.topLine);
				viewHolder.header = (TopicHeaderView) convertView
						.findViewById(R.id.topic_header);
				viewHolder.content = (TopicContentView) convertView
						.findViewById(R.id.topic_content);
				viewHolder.content.setInListStatus(true);
				viewHolder.specialLayout = (LinearLayout) convertView
						.findViewById(R.id.layoutSP);
				viewHolder.topType = (TextView) convertView
						.findViewById(R.id.topicTopType);
				viewHolder.topContent = (MTextView) convertView
						.findViewById(R.id.textViewTopContent);

				convertView.setTag(R.layout.topic_content_list_item,
						viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView
						.getTag(R.layout.topic_content_list_item);
			}

			// Visibility is reset on every bind because recycled rows may carry state from an
			// earlier item.
			viewHolder.specialLayout.setVisibility(View.GONE);
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.header.setData(topic, AttentionFragment.this.headerType);
			viewHolder.content.setData(topic, true);

			final ViewHolder holder = viewHolder;
			viewHolder.content
					.setOnPraiseClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.praiseTopic(0, context, messageService,
									topic, holder.content);
						}
					});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (topic != null) {
						// A non-zero sp mark runs the attribute action and reports an ad click
						// with the topic id and the user's uid; other topics open their detail
						// screen.
						if (topic.getMark() != null
								&& topic.getMark().getSp() != 0) {
							AppUtils.handleAttribClick(context,
									topic.getAttrib());
							RequestService
									.getInstance(BusOnlineApp.mApp)
									.reportAdEvent(0,
											CachedBusOnlineAPIClient.AdType.CLICK,
											topic.getId(), BusOnlineApp
													.getUser().getUid());
						} else {
							// 跳转到帖子内容详情
							AppUtils.openTopic(context, topic, null,false);
						}
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			private View topLine;
			private TopicHeaderView header;
			private TopicContentView content;
			private LinearLayout specialLayout;// 特殊置顶的
			private TextView topType;
			private MTextView topContent;
		}
	}

	/**
	 * For example, city code 010 and uid 42 give "010_42_attention_topics.dat", so each city and
	 * user pair has its own cache.
	 */
	public String loadInitialData() {
		return CityManager.getInstance().getUserSelectedCityCode() + "_"
				+ AppUtils.getUid2() + "_attention" + "_topics" + ".dat";
	}
}
