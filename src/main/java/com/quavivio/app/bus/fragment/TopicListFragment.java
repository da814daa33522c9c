/*
 * Shows a pull-to-refresh list of topics whose pages are requested by subclasses through
 * RequestService and delivered back to callback. loadPage implementations are the natural place to
 * set pendingMessageId and pendingRequestType, because callback drops any reply that does not
 * match them. A matching reply carrying Topics goes to onDataReceived and then handleTopics.
 * handleTopics copies the read-position cursors and then replaces or extends topics according to
 * loadMode, which the pull listeners set before each request. The resulting list goes to
 * bindTopics, and showEmptyHint and the "no more" footer reflect whether it is empty or fully
 * loaded.
 */
package com.quavivio.app.bus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.CommunityMyPageActivity;
import com.quavivio.app.bus.activity.CommunityPersonalPageActivity;
import com.quavivio.app.bus.adapter.BaseTopicAdapter;
import com.quavivio.app.bus.bean.AddTopic;
import com.quavivio.app.bus.bean.ChatRoomItem;
import com.quavivio.app.bus.bean.Readpos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.Topics;
import com.quavivio.app.bus.bean.TopicUploadList;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 话题列表抽象Fragment
 */
public abstract class TopicListFragment extends Fragment implements RequestService.ResponseCallback {
    protected static final int TAB_SQUARE = 0;
    protected static final int TAB_RECOMMEND = 1;
    protected static final int TAB_ATTENTION = 2;

    public Context context;
    /**
     * Static, so a single flag is shared by every instance of this class and its subclasses;
     * callback clears it on a network error or on a reply meant for this fragment.
     */
    public static boolean refreshing = false;
    public RequestService responseCenter;
    public View rootView;
    public PullToRefreshListView pullListView;
    protected ListView innerListView;
    public BaseTopicAdapter adapter;
    /**
     * Both stay -1 until set; callback ignores replies whose messageid or requestType differ from
     * them, so they must describe the request last sent.
     */
    public int pendingRequestType = -1;
    public int pendingMessageId = -1;
    public ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * Only startLoad touches this list, and it just clears it.
     */
    public ArrayList<Object> extraItems = new ArrayList<Object>();
    public ArrayList<ChatRoomItem> chatRooms = new ArrayList<ChatRoomItem>();
    protected EmptyListFooter hintHelper;
    
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;
    /**
     * Chosen by the pull listeners before loadPage runs, so handleTopics knows on arrival whether
     * to replace the list (MODE_REFRESH) or append to it (MODE_LOAD_MORE).
     */
    public int loadMode = MODE_REFRESH;
    
    /**
     * Cursor for the next page, copied from the Readpos of each reply or cached list; resetPaging
     * sets it back to 0 and "0".
     */
    public double pointer = 0;
    public String lastId = "0";
    
    /**
     * Filled only when a reply or cache has custom_readpos; resetPaging leaves these two
     * unchanged.
     */
    public double customPointer = 0;
    public String customLastId = "0";
    
    public final int pageSize = 15;
    public String readType = "";
    
    /**
     * Value 1 enables the immediate first load for the square, recommend and attention tabs and
     * the insertion of locally uploaded topics.
     */
    public int sourceType = 1;
    private AbsListView.OnScrollListener scrollListener = null;
    
    public boolean canLoadMore = true;
    /**
     * Set by startLoad; onViewCreated consumes it once and calls prepareData.
     */
    protected boolean pendingLoad = false;
    private View footerView;
    /**
     * Applied to pullListView only in initView and again by showEmptyHint when the list is
     * non-empty, so setting it later takes effect at one of those points.
     */
    private PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.BOTH;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        responseCenter = RequestService.getInstance(getActivity());
        // Paired with unregisterCallback in onDestroy, which stops replies reaching a destroyed
        // fragment.
        responseCenter.registerCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreation; it is detached from its old parent first,
        // because Android throws IllegalStateException when a view that still has a parent is
        // added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.community_list_layout, null);
            initView(rootView);
            
            //判断碎片类型,在合适初始化时机刷新列表
            if(!(this instanceof SquareFragment) && !(this instanceof RecommendFragment) && !(this instanceof AttentionFragment)){  
            	loadInitialData();
            }else{
            	if(sourceType==1){
            		loadInitialData();
            	}
            	
            }
            
             
        }
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	if(pendingLoad){  
    		pendingLoad=false;
    		prepareData();
    	}
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // innerListView is assigned in initView, so this relies on onCreateView having run before
        // the first resume.
        innerListView.setHeaderDividersEnabled(false);
        innerListView.setFooterDividersEnabled(false);
    }
 
    
	@Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        if (responseCenter != null) {
        	responseCenter.unregisterCallback(this);
        }
        if (adapter != null) {
        	adapter.unregister();
        }
    }

    public void setSourceType(int type) {
        sourceType = type;
    }
    
    public int getSourceType() {
        return sourceType;
    }

    /**
     * 重置分页参数
     */
    public void resetPaging() {
        loadMode = MODE_REFRESH;
        pointer = 0;
        lastId = "0";
        readType = "";
    }
    
    /**
     * 设置下拉刷新模式，可以在pullListView创建前设置
     * @param mode
     */
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
    	refreshMode = mode;
    }
    
	private void initView(View view) {
	    pullListView = (PullToRefreshListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
	    pullListView.setMode(refreshMode);
	    UiHelper.setupLoadingLabels(pullListView);
	    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	// loadMode must be set before the request goes out, since the reply is interpreted
	        	// by it.
	        	loadMode = MODE_REFRESH;
	            reloadFirstPage();
	        }
	
	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	loadMode = MODE_LOAD_MORE;
	            loadPage(TopicListFragment.MODE_LOAD_MORE);
	        }
	    });
	    pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
	            try {
	                // The click position counts one row ahead of the adapter's first item, so it
	                // is shifted back by one; any exception here, such as from position 0, is
	                // logged.
	                Object item = adapter.getItem(pos - 1);
	                if (item == null) {
	                    return;
	                }
	                if (item instanceof Topic) {
	                    Topic info = (Topic) item;
	                    if (info != null) {
	                        // Topics whose mark has a nonzero sp open their attrib target; all
	                        // others open the topic itself.
	                        if (info.getMark() != null && info.getMark().getSp() != 0) {
	                            AppUtils.handleAttribClick(context, info.getAttrib());
	                        } else {
	                            AppUtils.openTopicSimple(context, info, false);
	                        }
	                    }
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    });
	    
	    // A scroll listener given before the view existed was only stored, so it is attached now.
	    innerListView = pullListView.getRefreshableView();
	    hintHelper = new EmptyListFooter(getActivity(), innerListView);
	    if (scrollListener != null) {
	    	setScrollListener(scrollListener);
	    }
	}
	
	public void setAdapter(BaseAdapter adapter) {
	    pullListView.setAdapter(adapter);
	}
	
	public void setScrollListener(AbsListView.OnScrollListener listener) {
	    this.scrollListener = listener;
	    if (pullListView != null) {
	        pullListView.setOnScrollListener(listener);
	    }
	}
	
	@Override
	public void callback(Response response) {
	    try {
	        // Flag 10000 is the one passed with the no-network hint below, so that hint, or any
	        // hint once topics exist, is hidden before the reply is processed.
	        if (hintHelper != null && (10000 == hintHelper.getFlag() || (topics.size() > 0)) ) {
	            hintHelper.hide();
	        }
	        // Network error -551 is handled before the message-id check, so it stops the refresh
	        // even for replies this fragment did not send. It shows the no-network hint on an
	        // empty list and a toast otherwise.
	        if (response.errcode == -551) {
	        	clearRefreshFlag();
	            pullListView.onRefreshComplete();
	            if (adapter.getCount() == 0) {
	            	hintHelper.showEmpty(R.drawable.icon_hint_no_net, R.string.hint_no_net, new int[] {10000});
	            } else {
	            	Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
	            }
	            return;
	        }
	        if (pendingMessageId != response.messageid) {
	            return;
	        }
	        if (response.requestType != pendingRequestType) {
	        	return;
	        }
	        clearRefreshFlag();
	        pullListView.onRefreshComplete();
	        // Only Topics payloads are used. On failure the empty hint appears only in refresh
	        // mode, so a failed load-more keeps the rows already shown.
	        if (response.success && response.data != null) {
	            if (response.data instanceof Topics) {
	                Topics data = (Topics) response.data;
	                onDataReceived(data);
	                handleTopics(data);
	            }
	        } else {
	        	if (loadMode == MODE_REFRESH) {
	        		showEmptyHint();
	        	}
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // Runs even after an exception, so the pull indicator never stays spinning for this
	        // fragment's own request; PersonalFragment instances also run their own
	        // clearRefreshFlag.
	        if (pendingMessageId == response.messageid) {
	        	if (this instanceof PersonalFragment) {
	        		((PersonalFragment) this).clearRefreshFlag();
	        	}
	            pullListView.onRefreshComplete();
	        }
	    }
	}
	
	private void clearRefreshFlag() {
	    if (refreshing) {
	        refreshing = false;
	    }
	}
	
	private void loadInitialData() {
		// PersonalFragment requests the first page directly; other lists start it through
		// UiHelper.startRefresh on the pull list.
		if (this instanceof PersonalFragment) {
			loadPage(MODE_REFRESH);
		} else {
			UiHelper.startRefresh(pullListView);
		}
	}
	
	/**
	 * 刷新列表,会重置分页并重新从第一页加载
	 */
	public void refreshList() {
		// Unlike reloadFirstPage, this does not call loadPage itself but puts the pull list into
		// its refreshing state after resetting the cursors.
		if (pullListView != null) {
			resetPaging();
			pullListView.setRefreshing();
		} else {
			LogUtil.d("mListView is null");
		}
	}

    /**
     * 重新加载第一页
     */
	public void reloadFirstPage() {
        resetPaging();
        loadPage(MODE_REFRESH);
    }
	
	public void handleTopics(Object data) {
	    if(data==null){
	    	return;
	    }
	    
		if (data instanceof Topics) {
    		Topics topicList = (Topics) data;
    		Readpos mReadpos = topicList.getReadpos();
    		// Readpos is read unconditionally while custom_readpos is optional; a null topic list
    		// is treated as an empty page.
    		pointer = mReadpos.getPointer();
    		lastId = mReadpos.getId();
    		readType = mReadpos.getType();
    		
    		Readpos customReadpos = topicList.getCustom_readpos();
    		if (customReadpos != null) {
    			customPointer = customReadpos.getPointer();
    			customLastId = customReadpos.getId();
    		}
    		
    		ArrayList<Topic> list = topicList.getTopics();
    		if (list == null) {
    			list = new ArrayList<Topic>();
    		}
    		// Refresh replaces chat rooms and topics, re-adds local uploads, drops the "no more"
    		// footer and updates the hint. Load-more appends, and an empty page marks the list
    		// finished. For example, 15 topics followed by an empty load-more keeps the 15 rows
    		// and shows the footer until the next refresh.
    		if(loadMode == MODE_REFRESH) {
    			
    			chatRooms.clear();
    		    if (topicList.getChatrooms() != null && topicList.getChatrooms().size() > 0) {
    		        chatRooms.addAll(topicList.getChatrooms());
    		    }
    		    
				this.topics.clear();
				this.topics.addAll(list);
    			//默认添加本地更新话题
    		    appendLocalTopics();
				bindTopics(this.topics);
				removeFooterView();
				showEmptyHint();
			} else if(loadMode == MODE_LOAD_MORE) {
				this.topics.addAll(list);
    			bindTopics(this.topics);
				if(list.size() <= 0) {
					//数据全部加载完，显示没有更多了footer
					ListViewUtil.setLoadFinished(pullListView);
					innerListView.addFooterView(getFooterView());
				}
			}
    	}
	}
	/**
	 * 当整个列表加载或刷新完时，显示提示，列表为空时显示一种，不为空时为另一种
	 */
	public void showEmptyHint() {
	    try {
	        if (hintHelper != null) {
	            if (topics.size() <= 0) {
	            	// Personal lists get a text depending on the hosting activity. Other empty
	            	// lists get a retry hint and lose pull-up, going from BOTH to PULL_FROM_START,
	            	// since there is nothing to load more of.
	            	if (this instanceof PersonalFragment && (getActivity() instanceof CommunityMyPageActivity)) {
	            		hintHelper.showEmpty(R.drawable.icon_hint_no_topic, R.string.hint_no_mytopic);
	            	} else if (this instanceof PersonalFragment && (getActivity() instanceof CommunityPersonalPageActivity)) {
	            		hintHelper.showEmpty(R.drawable.icon_hint_no_topic, R.string.hint_no_usertopic);
	            	} else {
	            		hintHelper.showEmptyWithListener(R.drawable.hint_noconetent, R.string.hint_no_content, retryListener, new int[0]);
	            		if (pullListView.getMode() == PullToRefreshBase.Mode.BOTH) {
	            			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	            		}
	            	}
	            } else {
	                hintHelper.hide();
	                // While the "no more" footer is attached, the mode is left as it is instead of
	                // being restored to refreshMode.
	                if (footerView == null) {
	                	pullListView.setMode(refreshMode);
	                }
	            }
	        }
	    } catch (Exception e) {
	        LogUtil.d(":" + e.getMessage());
	    }
	}
	
	protected View getFooterView() {
	    // Built once and reused; removeFooterView nulls it, so the next call builds a fresh
	    // footer.
	    if (footerView == null) {
	        footerView = EmptyListFooter.createNoMoreFooter(context);
	    }
	    return footerView;
	}
	
	protected void removeFooterView() {
	    if (footerView != null) {
	    	innerListView.removeFooterView(footerView);
	        footerView = null;
	    }
	}

    /**
     * 从离线缓存加载
     */
	public void loadCache(String name) {
        try {
            // Appends to topics rather than replacing them, which is why startLoad clears first. A
            // cached object that is not a Topics fails the cast, and the exception is logged. Chat
            // rooms are not restored from the cache.
            Topics mTopics = (Topics) AppUtils.loadCacheFile(context, name);
            if (mTopics != null) {
                Readpos mReadpos = mTopics.getReadpos();
                lastId = mReadpos.getId();
                pointer = mReadpos.getPointer();
                
                Readpos customReadpos = mTopics.getCustom_readpos();
                if (customReadpos != null) {
                	customPointer = customReadpos.getPointer();
                	customLastId = customReadpos.getId();
                }
                
                if (mTopics.getTopics() != null) {
                    topics.addAll(mTopics.getTopics());
                }
               //默认添加本地更新话题
        		appendLocalTopics();
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	protected void appendLocalTopics() {
		// Only for sourceType 1. Each uploaded topic whose user matches the signed-in user and
		// whose city matches the selected city is inserted at one fixed index. Later entries
		// therefore land ahead of earlier ones: with uploads [A, B] and firstIndex 2, A goes to
		// index 2, then B takes index 2 and pushes A to 3.
		if(getSourceType() == 1) {
		    ArrayList<AddTopic> addTopics = TopicUploadList.getInstance().getTopics();
		    if(addTopics != null && addTopics.size() > 0) {
		    	int firstIndex=AppUtils.findFirstUnmarkedTopic(topics);
		        String cityCode = CityManager.getInstance().getUserSelectedCityCode();
		        for (int i = 0; i < addTopics.size(); i++)
		        {
		        	AddTopic topic=addTopics.get(i);
		        	if(BusOnlineApp.user.getUid().equals(topic.getUser().getUid())) {
			        	if (cityCode.equals(topic.getCitycode()))
			                topics.add(firstIndex, topic.getTopic());
		        	}
		        }
		    }
		}
	}
	/**
	 * Attached to the generic empty hint; tapping it reloads the first page.
	 */
	View.OnClickListener retryListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        reloadFirstPage();
	    }
	};
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Clears both lists, refills topics from cache, and binds the given data rather than topics.
	 * pendingLoad defers prepareData until the next onViewCreated.
	 */
	public void startLoad(Object data){
		
		//重置数据
		extraItems.clear();
		topics.clear();
		
		loadCache(null);
		bindTopics(data);
		
		//改变状态
		pendingLoad=true;
			
	}
	
	public void refreshAdapter(){
		if(adapter!=null){
			adapter.onTopicLoaded();
		}
	}

	 /**
     * 按加载模式加载数据
     * @param offset
     */
    public abstract void loadPage(int offset);
    
    /**
     * 绑定数据
     * 
     * @param data
     */
    public abstract void bindTopics(Object data);
	
	
	/**
	 * Invoked from onViewCreated only when startLoad has set pendingLoad.
	 */
	protected abstract void prepareData();
	
	/**************************分类列表子类实现******************************************************/
    /**
     * 作为一个数据获取后回调接口，子类需要对一些特殊的处理或者记录需要在这里实现
     */
    public abstract void onDataReceived(Object data);
	
    /***********************************************************************************************/
}
