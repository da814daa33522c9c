package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The community tab's nearby page, posts and people, by the position the location stand-in reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedPhoneStateListener.class)
public class CommunityNearbyTest {

    @After
    public void forgetThePosition() {
        Screens.forgetPosition();
    }

    @Test
    public void postsAndPeopleNearestFirst() throws Exception {
        StartApp.startServer();
        // In 蛇口, 200 m from 蛇口老司机 of the data file; 科技园 is 7.1 km away, 华侨城 9.4 km.
        Screens.placeAt("22.4870,113.9150");
        final int from = AccountSteps.serverLog().length();
        final Activity main = AccountSteps.launch().get();
        Screens.startServices();
        // The location service reports the position (the app config's upload_location_onoff).
        AccountSteps.until(() -> AccountSteps.serverLog().substring(from).contains("upload_user_location"));
        CommunitySteps.openCommunityTab(main);
        CommunitySteps.tapText(main, "附近");
        StartApp.run(2);

        View nearby = main.findViewById(R.id.viewPager);
        // Newest first the feed is 5003, 5002, 5001; by distance from here the other way round.
        assertEquals(Arrays.asList("5001", "5002", "5003"), CommunitySteps.shownTopicIds(nearby));
        // Pulled up for more: the page after the third, farthest topic is empty.
        int asked = AccountSteps.serverLog().length();
        CommunitySteps.pull((PullToRefreshListView) CommunitySteps.shownPage((ViewPager) nearby)
                .findViewById(R.id.id_stickynavlayout_innerscrollview), true);
        assertTrue(AccountSteps.serverLog().substring(asked).contains("pointer=3.0, lastid=5003, source=2"));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        CommunitySteps.tapText(main, main.getString(R.string.fragment_title_nearby_people));
        StartApp.run(2);
        // Metres under 1 km show in whole 100 m, rounded up; 7.1 and 9.4 km as the next km up.
        assertEquals(Arrays.asList("蛇口老司机 " + main.getString(R.string.nearby_topic_distance1, 200),
                "科技园小林 " + main.getString(R.string.nearby_topic_distance2, 8),
                "华侨城阿May " + main.getString(R.string.nearby_topic_distance2, 10)), people(nearby));

        // The people title tapped again offers the filter: women only.
        CommunitySteps.tapText(main, main.getString(R.string.fragment_title_nearby_people));
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AccountSteps.tap(CommunitySteps.find(filter.getContentView(), main.getString(R.string.nearby_female)));
        StartApp.run(2);
        assertEquals(Arrays.asList("科技园小林 " + main.getString(R.string.nearby_topic_distance2, 8),
                "华侨城阿May " + main.getString(R.string.nearby_topic_distance2, 10)), people(nearby));
        assertTrue(CommunitySteps.findIn(main, main.getString(R.string.fragment_title_nearby_female)).isShown());
    }

    /** The rows of the shown list of users: name and distance. */
    private static List<String> people(View root) {
        List<String> rows = new ArrayList<String>();
        if (root instanceof PullToRefreshListView && root.isShown()) {
            ListView list = ((PullToRefreshListView) root).getRefreshableView();
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getFirstVisiblePosition() + i;
                if (list.getItemAtPosition(position) instanceof User) {
                    View row = list.getChildAt(i);
                    rows.add(((TextView) row.findViewById(R.id.name)).getText() + " "
                            + ((TextView) row.findViewById(R.id.distance)).getText());
                }
            }
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                rows.addAll(people(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return rows;
    }
}
