/*
 * Shows recommended nearby topics with pull-down refresh and pull-up paging, starting from a
 * per-city, per-user cache loaded in onCreate. A pull-down clears the paging cursor and requests
 * the first page. A pull-up sends the cursor held in readPos, which comes from the last response
 * or the cache. callback applies only the latest request's reply: it caches first pages to disk,
 * then replaces or appends rows according to loadMode. The first automatic load and the
 * no-location prompt follow the same visibility gating as the people list, and a broadcast
 * receiver re-checks location state.
 */
package com.quavivio.app.bus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.BaseTopicAdapter;
import com.quavivio.app.bus.adapter.CommunityFeedAdapter;
import com.quavivio.app.bus.bean.Readpos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Topics;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NearbyPostFragment extends Fragment implements View.OnClickListener, RequestService.ResponseCallback {
    /**
     * Number of topics asked for per request.
     */
    private static final int PAGE_SIZE = 15;
    private View rootView;
    private PullToRefreshListView listView;
    private RequestService dataService;

    private int sortMode;

    private BaseTopicAdapter adapter;
    private int requestId;

    private ArrayList<Object> topics = new ArrayList<Object>();

    /**
     * Set when a pull starts and read when the reply arrives. It decides whether results replace
     * the list and are cached (0) or are appended (1).
     */
    private int loadMode = 0; // 0-down, 1-up
    /**
     * pointer, lastId and lastType form the paging cursor sent with each request. All three are
     * reset for a pull-down and copied from readPos for a pull-up.
     */
    private double pointer = 0;
    private String lastId = ""; // 上次请求服务器返回的 last_id
    private String lastType = ""; // 上次请求服务器返回的 last_type
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean pageActive = false;
    private boolean dataRequested = false;

    private LinearLayout noLocationLayout;
    private TextView openGpsText;

    private TopicHeaderView.HEADER_TYPE headerType = TopicHeaderView.HEADER_TYPE.SQU_LIST;

    /**
     * Null until a cache or a reply provides one; while it is null, a pull-up completes without
     * loading.
     */
    private Readpos readPos; // read position, from cache or server

    public static NearbyPostFragment newInstance() {
        NearbyPostFragment fragment = new NearbyPostFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view exists, so cached topics are already in the list when the adapter
        // is first bound. The file name depends on the current city and user, so a change of
        // either reads a different cache.
        loadCachedTopics(cacheFileName());
        // The selected city's community_title_type picks the header style the adapter uses: 0
        // gives SQU_LIST, any other value NEARBY_LIST.
        if (CityManager.getInstance().getUserSelectedCity().community_title_type == 0) {
            headerType = TopicHeaderView.HEADER_TYPE.SQU_LIST;
        } else {
            headerType = TopicHeaderView.HEADER_TYPE.NEARBY_LIST;
        }

        dataService = RequestService.getInstance(getContext());
        dataService.registerCallback(this);
        registerLocationReceiver();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView keeps the list, adapter and rows. It is detached from any old parent
        // first because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.community_list_layout, null);
            viewCreated = true;
            initViews();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-evaluates the one-time load and the location prompt, since location may have
        // changed while paused.
        refreshIfReady();
        updateEmptyState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataService != null) {
            dataService.unregisterCallback(this);
        }
        // Pairs with registerLocationReceiver in onCreate.
        getContext().unregisterReceiver(locationReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        refreshIfReady();
        updateEmptyState();
    }

    private void refreshIfReady() {
        // All four conditions must hold. dataRequested is set before setRefreshing, and never
        // cleared, so the automatic load runs once; later loads come from pulls or startRefresh.
        if (viewCreated && visibleToUser && pageActive && !dataRequested) {
            if (listView != null) {
                dataRequested = true;
                listView.setRefreshing();
            }
        }
    }

    public void setPageActive(boolean active) {
        pageActive = active;
        refreshIfReady();
        updateEmptyState();
    }

    /**
     * Appends cached topics and takes their read position. Any failure, such as a missing file or
     * a cached object that is not Topics, is printed and leaves the list as it was.
     */
    public void loadCachedTopics(String cacheFile) {
        try {
            Topics cached = (Topics) AppUtils.loadCacheFile(getContext(), cacheFile);
            if (cached != null) {
                readPos = cached.getReadpos();
                if (cached.getTopics() != null) {
                    topics.addAll(cached.getTopics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Both directions are enabled: pull-down refreshes and pull-up loads more. startRefresh
        // narrows this temporarily.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        UiHelper.setupLoadingLabels(listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMode = 0;
                refreshTopics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMode = 1;
                loadMoreTopics();
            }
        });
        listView.getRefreshableView().setDividerHeight(1);

        if (adapter == null) {
            // The adapter wraps topics directly, so applyTopics only mutates the list and
            // notifies.
            adapter = new CommunityFeedAdapter(getActivity(), topics, false);
            adapter.setHeaderType(headerType);
        }
        listView.setAdapter(adapter);

        noLocationLayout = (LinearLayout)rootView.findViewById(R.id.nearby_topic_no_location);
        openGpsText = (TextView)rootView.findViewById(R.id.nearby_topic_open_gps);
        openGpsText.setOnClickListener(this);
    }

    private void refreshTopics() {
        pointer = 0;
        lastId = "";
        lastType = "";
        requestTopics();
    }

    private void loadMoreTopics() {
        // Without a cursor there is nothing to page from, so the pull-up completes at once without
        // a request.
        if (readPos != null) {
            pointer = readPos.getPointer();
            lastId = readPos.getId();
            lastType = readPos.getType();
            requestTopics();
        } else {
            listView.onRefreshComplete();
        }
    }

    private void requestTopics() {
        if (dataService != null) {
            // The returned id is kept so callback can drop replies to earlier requests.
            requestId = dataService.getRecommendTopics(hashCode(), AppUtils.getTicket(),
                    CityManager.getInstance().getUserSelectedCityCode(), lastType, BusOnlineApp.getAppStartTime(),
                    pointer, lastId, 2, PAGE_SIZE, sortMode);
        }
    }

    @Override
    public void callback(Response response) {
        // errcode -551 is handled whatever the messageid. The spinner stops, mode returns to BOTH
        // in case startRefresh narrowed it, and a toast appears only when rows are already listed.
        if (response.errcode == -551) {
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            if (adapter.getCount() != 0) {
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (requestId == response.messageid) {
            // Only a matching reply of request type 1090 that carries Topics is applied. The cache
            // is written before the list changes.
            if (response.requestType == 1090) {
                listView.onRefreshComplete();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                if (response.data instanceof Topics) {
                    Topics newTopics = (Topics) response.data;
                    cacheTopics(newTopics);
                    applyTopics(newTopics);
                }
            }
        }
    }

    /**
     * Writes only pull-down results, so the cache holds a first page and never appended pages;
     * null input is skipped.
     */
    public void cacheTopics(final Object topics) {
        // just cache the recommended topics, not the loaded more
        if (loadMode != 0 || topics == null) {
            return;
        }

        AppUtils.saveCacheFile(getContext(), cacheFileName(), topics);
    }

    /**
     * For example, city code 110000 and uid 7 give 110000_7_recommend_topics.dat.
     */
    public String cacheFileName() {
        return CityManager.getInstance().getUserSelectedCityCode()
                + "_" + AppUtils.getUid2() +
                "_recommend_topics.dat";
    }

    private void applyTopics(Topics newTopics) {
        if (newTopics != null) {
            // readPos is replaced on every applied reply, so the next pull-up continues from the
            // end of this page.
            readPos = newTopics.getReadpos();
            final List newItems = newTopics.getTopics();
            if (loadMode == 0) {
                topics.clear();
                topics.addAll(newItems);
            } else { // load more
                // An empty page while loading more leaves the list unchanged and shows a short
                // toast instead.
                if (newItems.size() <= 0 ) {
                    Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                } else {
                    topics.addAll(newItems);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Narrowing the mode to PULL_FROM_START makes this programmatic refresh a pull-down (loadMode
     * 0). callback switches back to BOTH when the reply or error arrives.
     */
    public void startRefresh() {
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setRefreshing();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nearby_topic_open_gps:
                openLocationSettings();
                break;
        }
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getContext().startActivity(intent);
    }

    private void updateEmptyState() {
        // Skipped until the view exists and the page is shown and active, since the views are null
        // before inflation. The prompt replaces the list only when auto-nearby is on and location
        // is off.
        if (viewCreated && visibleToUser && pageActive) {
            if (AppUtils.isAutoNearbyEnabled() && !AppUtils.isLocationEnabled(getContext())) {
                listView.setVisibility(View.GONE);
                noLocationLayout.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                noLocationLayout.setVisibility(View.GONE);
            }
        }
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        // MODE_CHANGED_ACTION exists from API 19; older devices listen for
        // PROVIDERS_CHANGED_ACTION instead.
        if (Build.VERSION.SDK_INT >= 19) {
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        } else {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        getContext().registerReceiver(locationReceiver, filter);
    }

    /**
     * Initialized along with the instance, so it is non-null by the time onCreate registers it.
     * Both actions are accepted whichever one was registered.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())
                    || LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                updateEmptyState();
            }
        }
    };
}
