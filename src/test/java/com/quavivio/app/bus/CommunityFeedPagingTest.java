/*
 * Checks that the community tab's feed refreshes when pulled down and ends cleanly when pulled up.
 * A second account, logged in through the API client, replies to topic 5002. A downward pull must
 * then raise that topic's reply count by exactly one, read from the adapter's Topic items by the
 * topic helper. An upward pull must ask the server for the page after the last topic, found in the
 * server log written after a saved offset. That pull must leave the three topics as they were and
 * show the no-more-data text at the list's end.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.BusOnlineAPIClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The community tab's feed pulled down to refresh and up for more. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedPagingTest {

    @Test
    public void pullDownShowsAnotherUsersReplyPullUpEndsAfterTheLastTopic() throws Exception {
        Activity main = AccountSteps.launch().get();
        CommunitySteps.openCommunityTab(main);
        ViewPager pages = (ViewPager) main.findViewById(R.id.id_stickynavlayout_viewpager);
        // The feed is the pull-to-refresh list inside the page the pager shows, which shownPage
        // finds as the child whose left edge equals the pager's scroll offset.
        PullToRefreshListView feed = (PullToRefreshListView) CommunitySteps.shownPage(pages).findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The count is read before the reply, so the refresh can be checked as exactly one more.
        int replies = topic(feed, "5002").getReplycount();

        // Meanwhile another user replies to 5002 on another phone.
        User other = CommunitySteps.otherUser("13900000411");
        assertTrue(new BusOnlineAPIClient(RuntimeEnvironment.getApplication()).request1042(0, other.getTicket(), "5002", "",
                "302", "0", "860515", "楼下的粥店不错", null, null).success);
        // false drags downward, the refresh gesture.
        CommunitySteps.pull(feed, false);
        assertEquals(replies + 1, topic(feed, "5002").getReplycount());

        // The first page held all three topics of the city; the next, after 5001, holds none.
        int from = AccountSteps.serverLog().length();
        CommunitySteps.pull(feed, true);
        // pointer=3.0 matches the three topics already loaded, and lastid=5001 is the last of
        // them.
        assertTrue(AccountSteps.serverLog().substring(from).contains("square_topics {citycode=860515, kind=1, pointer=3.0, lastid=5001"));
        assertEquals(Arrays.asList("5003", "5002", "5001"), CommunitySteps.shownTopicIds(feed));
        // The list is scrolled to its end so the no-more-data row is laid out and can report
        // isShown.
        CommunitySteps.scrollToEnd(feed);
        assertTrue(CommunitySteps.findIn(main, main.getString(R.string.no_more_data)).isShown());
    }

    /**
     * Walks every adapter position; header entries that are not Topic objects are skipped by the
     * instanceof test.
     */
    private static Topic topic(PullToRefreshListView feed, String id) {
        ListView list = feed.getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Topic && ((Topic) item).getId().equals(id)) {
                return (Topic) item;
            }
        }
        // It fails with the missing id rather than returning null, so the caller never gets a null
        // Topic.
        throw new AssertionError("no topic " + id);
    }
}
