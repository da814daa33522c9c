/*
 * Shows a pull-down-only list of nearby users, optionally filtered by gender. When location is off
 * it swaps in a prompt to open location settings. The list loads itself once, the first time the
 * view exists, the fragment is visible and the parent page is active. After that, pulls,
 * refreshList and setGenderFilter start a refresh through the list's refresh listener. Each
 * refresh sends a request to the shared RequestService and remembers its id, and callback applies
 * only the matching response. A broadcast receiver registered in onCreate and removed in onDestroy
 * re-checks location whenever its state changes.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.NearbyPeopleAdapter;
import com.quavivio.app.bus.bean.NearbyUsers;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class NearbyPeopleFragment extends Fragment implements View.OnClickListener, RequestService.ResponseCallback {
    /**
     * Gender filter values sent with the request; NearbyFragment's updateTitleText maps the same
     * numbers to titles.
     */
    public static final int GENDER_ALL = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private View rootView;
    private PullToRefreshListView listView;

    private int page = 0;
    private int genderFilter = GENDER_ALL;
    private RequestService dataService;
    private BaseAdapter adapter;
    private EmptyListFooter hintHelper;

    private ArrayList<User> users = new ArrayList<User>();

    /**
     * Id returned by the latest request. Replies with any other messageid are ignored, so a stale
     * reply cannot overwrite a newer list.
     */
    private int requestId;

    /**
     * Gates for the first automatic load: view inflated, visible in its own pager, parent page
     * active, and not yet requested. dataRequested is only ever set to true, so the automatic load
     * happens once per instance.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean pageActive = false;
    private boolean dataRequested = false;

    private LinearLayout noLocationLayout;
    private TextView openGpsText;

    public static NearbyPeopleFragment newInstance() {
        NearbyPeopleFragment fragment = new NearbyPeopleFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataService = RequestService.getInstance(getContext());
        dataService.registerCallback(this);
        registerLocationReceiver();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView keeps the list and its adapter. It is detached from any old parent
        // first because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.community_list_layout, null);
            // rootView is kept for the fragment's life, so viewCreated stays true once set.
            viewCreated = true;
            initViews();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-evaluates both the one-time load and the location prompt, since location may
        // have changed while paused.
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

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Pull-down only; the pull-up handler below just completes at once without a request.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        UiHelper.setupLoadingLabels(listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always asks for the list with the current genderFilter, which
                // setGenderFilter may have just changed.
                page = 0;
                requestUsers(genderFilter);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.onRefreshComplete();
            }
        });
        listView.getRefreshableView().setDividerHeight(1);

        if (adapter == null) {
            // The adapter wraps the users list directly, so applyUsers only has to mutate that
            // list and notify.
            adapter = new NearbyPeopleAdapter(getContext(), users);
        }
        listView.setAdapter(adapter);
        hintHelper = new EmptyListFooter(getContext(), listView.getRefreshableView());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one for the row the pull-to-refresh list places ahead of
                // the data, so position 1 is the first user. A null user is skipped.
                User user = ((NearbyPeopleAdapter)adapter).getUser(position - 1);
                if (user != null) {
                    AppUtils.openUserPage(getContext(), user);
                }
            }
        });

        noLocationLayout = (LinearLayout)rootView.findViewById(R.id.nearby_topic_no_location);
        openGpsText = (TextView)rootView.findViewById(R.id.nearby_topic_open_gps);
        openGpsText.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        refreshIfReady();
        updateEmptyState();
    }

    public void setPageActive(boolean active) {
        pageActive = active;
        refreshIfReady();
        updateEmptyState();
    }

    private void refreshIfReady() {
        // All four conditions must hold. dataRequested is set before setRefreshing so a re-entrant
        // call cannot start a second load; setRefreshing drives onPullDownToRefresh, which sends
        // the request.
        if (viewCreated && visibleToUser && pageActive && !dataRequested) {
            if (listView != null) {
                dataRequested = true;
                listView.setRefreshing();
            }
        }
    }

    private void requestUsers(int sex) {
        if (dataService != null) {
            // Stores the id the service assigns to this request, for matching in callback.
            requestId = dataService.requestNearbyUsers(hashCode(), sex);
        }
    }

    /**
     * Requires the view to exist, since listView is used without a null check. The refresh it
     * starts requests users with the new filter.
     */
    public void setGenderFilter(int gender) {
        genderFilter = gender;
        listView.setRefreshing();
    }

    @Override
    public void callback(Response response) {
        // errcode -551 is handled whatever the messageid. The spinner stops, and the no-network
        // hint appears only when the list is empty, so users already shown stay visible.
        if (response.errcode == -551) {
            listView.onRefreshComplete();
            if (adapter.getCount() == 0) {
                hintHelper.showEmpty(R.drawable.icon_hint_no_net, R.string.hint_no_net, new int[]{10000});
            }
        } else if (requestId == response.messageid) {
            // Only a matching reply of request type 1131 ends the refresh. A failed reply shows
            // the hint even when users are listed.
            if (response.requestType == 1131) {
                listView.onRefreshComplete();
                if (response.success) {
                    NearbyUsers newUsers = (NearbyUsers)response.data;
                    applyUsers(newUsers);
                } else {
                    hintHelper.showEmpty(R.drawable.icon_hint_no_net, R.string.hint_no_net, new int[]{10000});
                }
            }
        }
    }

    /**
     * Replaces the whole list. A null result leaves the old users in place, while a null user list
     * inside it empties the list.
     */
    private void applyUsers(NearbyUsers newUsers) {
        if (newUsers != null) {
            users.clear();
            if (newUsers.getUsers() != null) {
                users.addAll(newUsers.getUsers());
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void refreshList() {
        if (listView != null) {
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

    /**
     * Skipped until the view exists and the page is shown and active, since the views are null
     * before inflation. The prompt replaces the list only when auto-nearby is on and location is
     * off.
     */
    private void updateEmptyState() {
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
