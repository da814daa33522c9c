/*
 * Shows the step-by-step detail of one transit plan: a pager of plan fragments above a list of
 * route segments, framed by a start header row and an end footer row. onCreate reads the START and
 * END LocationInfo extras and a starting page index from the intent, builds the pager, then fills
 * the list from the first route cached in the app singleton. Selecting another page in the
 * indicator rebuilds the list from the cached route at that index. Tapping a segment row of view
 * type 0 opens a walking map for that segment's two endpoints. When the extras or the cached
 * routes are missing, it opens the main screen, or the transit screen if the main tab host is on
 * the "traffic" tab, and finishes.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.TransitDetailAdapter;
import com.quavivio.app.bus.bean.BusPathInfo;
import com.quavivio.app.bus.bean.BusSegment;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.fragment.TransitSchemeItemFragment;
import com.quavivio.app.bus.util.RouteStepUtil;
import com.quavivio.app.bus.widget.MyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * 换乘方案细节
 */
public class TransitPlanDetailActivity extends ExFragmentActivity implements View.OnClickListener {

    private TextView actionbarLeft;
    private TextView actionbarTitle;
    private ListView routeListView;
    private TransitDetailAdapter stepAdapter = null;
    /**
     * Cached route list read once in setupViews; it only sets the pager's page count, while the
     * list contents are read again from the singleton on every page change.
     */
    private List<BusPathInfo> routeLines = null;
    /* viewpager部分 */
    private MyViewPager viewPager;

    private CirclePageIndicator pageIndicator;
    /**
     * Page to show first, taken from the "position" extra with a default of 0.
     */
    private int position = 0;

    private BusPath busPath;

    private LocationInfo startLocation;

    private LocationInfo endLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transfer_plan_detail);
        // findViews must run first because setupViews, setListeners and the extras block below all
        // use the views it looks up.
        findViews();
        setupViews();
        setListeners();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Object obj = getIntent().getExtras().getSerializable("START");
            if (obj instanceof LocationInfo) {
                startLocation = (LocationInfo) obj;
            } else {
                startLocation = null;
            }
            obj = getIntent().getExtras().getSerializable("END");
            if (obj instanceof LocationInfo) {
                endLocation = (LocationInfo) obj;
            } else {
                endLocation = null;
            }
            position = getIntent().getExtras().getInt("position", 0);
            // Header and footer are added before any adapter is set, which older ListView versions
            // require; they take list positions 0 and getCount()+1, which the item click listener
            // skips.
            View headerView = getLayoutInflater().inflate(R.layout.apt_transit_scheme_header,
                    routeListView, false);
            if (startLocation != null)
                ((TextView) headerView.findViewById(R.id.apt_content)).setText(startLocation.getName());
            routeListView.addHeaderView(headerView);
            View footerView = getLayoutInflater().inflate(R.layout.apt_transit_scheme_footer,
                    routeListView, false);
            if (endLocation != null)
                ((TextView) footerView.findViewById(R.id.apt_content)).setText(endLocation.getName());
            routeListView.addFooterView(footerView);
            PlanPagerAdapter adapter = new PlanPagerAdapter(getSupportFragmentManager());
            // Keeps up to five pages on each side of the current one alive, so plan fragments are
            // not rebuilt while swiping.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setAdapter(adapter);
            pageIndicator.setViewPager(viewPager);
            // The list always starts with route 0 whatever the requested page is; for a nonzero
            // position, setCurrentItem below fires the page listener, which swaps in the matching
            // route.
            if (BusOnlineApp.mBusOnlineApp.getListTransitRouteLine() != null && BusOnlineApp.mBusOnlineApp.getListTransitRouteLine().size() > 0)
            busPath = BusOnlineApp.mBusOnlineApp.getListTransitRouteLine().get(0).getBusPath();
            else {
                busPath = null;
            }
            if (busPath != null) {
                List<BusSegment> segments = RouteStepUtil.buildRouteSegments(busPath.getSteps(), startLocation, endLocation);
                stepAdapter = new TransitDetailAdapter(this, segments);
                routeListView.setAdapter(stepAdapter);
            }else {
                // Falls back to the transit screen only when the main tab host exists and its
                // current tab tag is "traffic", otherwise to MainActivity.
                Class<?> mainClass = MainActivity.class;
                if (MainActivity.getTabHost()!=null &&"traffic".equals(MainActivity.getTabHost().getCurrentTabTag())) {//现在处于换乘tab
                    mainClass = TransitMainActivity.class;
                }
                Intent it =new Intent(TransitPlanDetailActivity.this,mainClass);
                startActivity(it);
                finish();
            }
            // For position 0 no page change happens, so route 0 loaded above is the one shown.
            pageIndicator.setCurrentItem(position);
        }else {
            Class<?> mainClass = MainActivity.class;
            if (MainActivity.getTabHost()!=null &&"traffic".equals(MainActivity.getTabHost().getCurrentTabTag())) {//现在处于换乘tab
                mainClass = TransitMainActivity.class;
            }
            Intent it =new Intent(TransitPlanDetailActivity.this,mainClass);
            startActivity(it);
            finish();
        }
    }

    private void findViews() {
        actionbarLeft = (TextView) findViewById(R.id.actionbar_left);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        routeListView = (ListView) findViewById(R.id.busRouteListView);
        viewPager = (MyViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    private void setupViews() {
        actionbarTitle.setText("方案详情");
        routeListView.setDivider(null);
        // Only sizes PlanPagerAdapter; a null list gives the pager zero pages.
        routeLines = BusOnlineApp.mBusOnlineApp.getListTransitRouteLine();
    }

    private void setListeners() {
        actionbarLeft.setOnClickListener(this);
        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is position 0 and the footer getCount()+1, so only positions 1 to
                // getCount() are segments. With 3 segments the list has positions 0 to 4, and
                // tapping position 2 reads adapter index 1.
                if (position == 0 || position == stepAdapter.getCount() + 1) {
                    return;
                }
                // Only rows of view type 0 open the walking map; taps on rows of any other type
                // are ignored.
                if (stepAdapter.getItemViewType(position - 1) == 0) {
                    Intent intent = new Intent(TransitPlanDetailActivity.this, TransitWalkingMapActivity.class);
                    BusSegment segment = stepAdapter.getStep(position - 1);
                    if (segment != null) {
                        LocationInfo startLocationInfo = new LocationInfo();
                        startLocationInfo.setName(segment.getStartName());
                        startLocationInfo.setLatitude(segment.getStartPoint().getLatitude());
                        startLocationInfo.setLongitude(segment.getStartPoint().getLongitude());
                        LocationInfo enLocationInfo = new LocationInfo();
                        enLocationInfo.setName(segment.getEndName());
                        enLocationInfo.setLatitude(segment.getEndPoint().getLatitude());
                        enLocationInfo.setLongitude(segment.getEndPoint().getLongitude());
                        intent.putExtra("START", startLocationInfo);
                        intent.putExtra("END", enLocationInfo);
                        // Passes the adapter index of the tapped segment, not the list position.
                        intent.putExtra("POSITION", position-1);
                        startActivity(intent);
                        // The analytics event is recorded only when a segment was found and the
                        // map was started.
                        MobclickAgent.onEvent(TransitPlanDetailActivity.this, "ev_transfer_walk_map");
                    }
                }
            }
        });
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The size check keeps get(position) in range; when it fails, busPath is null and
                // the current list is left unchanged.
                if (BusOnlineApp.mBusOnlineApp.getListTransitRouteLine() != null &&  BusOnlineApp.mBusOnlineApp.getListTransitRouteLine().size() > position) 
                busPath = BusOnlineApp.mBusOnlineApp.getListTransitRouteLine().get(position).getBusPath();
                else {
                    busPath = null;
                }
                if (busPath != null) {
                    List<BusSegment> segments = RouteStepUtil.buildRouteSegments(busPath.getSteps(),startLocation, endLocation);
                    // A new adapter replaces the old one, so the click listener's stepAdapter
                    // always matches the page shown.
                    stepAdapter = new TransitDetailAdapter(TransitPlanDetailActivity.this, segments);
                    routeListView.setAdapter(stepAdapter);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back control is handled; it closes this screen.
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one fragment per cached route, passing the page index as the policy, the map flag as
     * false, and the start and end locations read in onCreate.
     */
    class PlanPagerAdapter extends FragmentPagerAdapter {
        public PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            TransitSchemeItemFragment fragment = new TransitSchemeItemFragment();
            Bundle b = new Bundle();
            b.putBoolean("quavivio.transit.poi.map", false);
            b.putInt("quavivio.transit.poi.policy", pos);
            b.putSerializable("quavivio.transit.poi.start", startLocation);
            b.putSerializable("quavivio.transit.poi.end", endLocation);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with the cached route list, because the page listener uses the page index
            // to look up a route in that list.
            return routeLines == null ? 0 : routeLines.size();
        }

    }
}
