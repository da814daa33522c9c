package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.quavivio.app.bus.adapter.TopicListAdapter2;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.fragment.RecommendFragment;
import com.quavivio.app.bus.util.CityManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The community tab of a community city other than 深圳 with community_title_type 0 and newfold 1
 * (珠海 of the data file): its own page is the recommend feed, in TopicListAdapter2's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityRecommendTest {

    /** The chosen city outlives the test in CityManager: 深圳 again, as the other tests expect. */
    @After
    public void backToShenzhen() {
        for (City city : CityManager.getInstance().getCityList()) {
            if ("860515".equals(city.code)) {
                CityManager.getInstance().setUserSelectedCity(city);
            }
        }
    }

    @Test
    public void theCitysPageListsItsTopicsInFoldedRows() throws Exception {
        StartApp.startServer();
        Activity main = StartApp.startFromLauncher(10);
        Activity settings = MineTab.settings(main);
        settings.findViewById(R.id.ll_city).performClick();
        Activity cities = Screens.next(settings, 3);
        // After 东莞 and 深圳 by pinyin.
        Screens.tapRow(((StickyListHeadersListView) cities.findViewById(R.id.lv_city_list)).getWrappedList(), 5);
        assertEquals("860756", CityManager.getInstance().getUserSelectedCityCode());
        Screens.back(settings);
        Screens.back(main);

        CommunitySteps.openCommunityTab(main);
        CommunitySteps.tapText(main, "珠海");
        StartApp.run(2);
        // The city's title shows its own page: RecommendFragment's feed, not the square.
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_stickynavlayout_viewpager);
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(shown instanceof RecommendFragment);
        View page = shown.getView();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.id_stickynavlayout_innerscrollview)).getRefreshableView();
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof TopicListAdapter2);
        // The city's two topics, newest first (no position reported), each a text row under its poster.
        assertEquals(Arrays.asList("5005", "5004"), CommunitySteps.shownTopicIds(page));
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertTrue(CommunitySteps.find(row, "情侣路上的观光巴士周末加班次").isShown());
        assertEquals("拱北阿强", CommunitySteps.text(row.findViewById(R.id.poster_name)));
        assertEquals(View.GONE, row.findViewById(R.id.layoutSP).getVisibility());
        assertEquals(null, CommunitySteps.find(row, "topicTopType"));
    }
}
