/*
 * Shows transit plans between a start and an end location as four swipeable tabs. onCreate reads
 * both LocationInfo extras from the launching intent. PlanPagerAdapter then builds one
 * TransitSchemeFragment per tab and passes it the tab position as the policy, together with the
 * two points. A TabPageIndicator draws TAB_TITLES above the ViewPager, and the action-bar back
 * button finishes the activity.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.fragment.TransitSchemeFragment;
import com.viewpagerindicator.TabPageIndicator;

public class TransitPlanActivity extends ExFragmentActivity implements View.OnClickListener {

    /**
     * The order matters, because each label's index is sent to its fragment as the policy value.
     */
    private static final String[] TAB_TITLES = new String[]{"较快捷", "少换乘", "少步行", "不坐地铁"};

    private LocationInfo startPoint;
    private LocationInfo endPoint;

    private TextView backButton;
    private TextView titleView3;
    private TabPageIndicator indicator;
    private ViewPager pager;

    private final String className = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_plan);
        Intent intent = getIntent();
        if (intent != null) {
            startPoint = (LocationInfo) intent.getSerializableExtra("quavivio.transit.poi.start");
            endPoint = (LocationInfo) intent.getSerializableExtra("quavivio.transit.poi.end");
        } else {
            // With no intent, this opens MainActivity, or TransitMainActivity when the home tab
            // host is on its "traffic" tab, and then finishes.
            Class target = MainActivity.class;
            if(MainActivity.getTabHost()!=null && "traffic".equals(MainActivity.getTabHost().getCurrentTabTag())){//判断是否在首页公交tab
                target = TransitMainActivity.class;
            }
            startActivity(new Intent(this, target));
            finish();
        }

        findViews();
        setupPager();
        bindListeners();
    }

    private void findViews() {
        backButton = (TextView) findViewById(R.id.actionbar_left);
        titleView3 = (TextView) findViewById(R.id.actionbar_title);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void setupPager() {
        titleView3.setText("换乘方案");
        PlanPagerAdapter adapter = new PlanPagerAdapter(getSupportFragmentManager());
        // A limit of 4 covers all four tabs, so each plan fragment stays alive while the user
        // swipes.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
        }
    }

    class PlanPagerAdapter extends FragmentPagerAdapter {
        public PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            Fragment res = new TransitSchemeFragment();
            Bundle args = new Bundle();
            // Positions 0 to 3 become the policy, in the same order as TAB_TITLES.
            args.putInt("quavivio.transit.poi.policy", position);
            args.putSerializable("quavivio.transit.poi.start", startPoint);
            args.putSerializable("quavivio.transit.poi.end", endPoint);
            res.setArguments(args);
            return res;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TAB_TITLES. Since getCount returns its length,
            // positions are already 0 to 3.
            return TAB_TITLES[position % TAB_TITLES.length];
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }
}
