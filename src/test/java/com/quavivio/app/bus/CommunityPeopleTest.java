/*
 * Checks that following another user from their page makes one their fan. A second account, logged
 * in through the API client, replies to topic 5002. The app then logs in a different account,
 * opens that topic from the feed by its text, and taps the replier's icon to open their personal
 * page. It taps follow until a toast appears. That user's fans list, fetched with their own
 * ticket, must hold exactly one new fan with the app user's uid.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavivio.app.bus.activity.CommunityPersonalPageActivity;
import com.quavivio.app.bus.activity.CommunityTopicDetailActivity;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.bean.Users;
import com.quavivio.app.bus.service.BusOnlineAPIClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Another user's page, opened from their reply: following them makes one their fan. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPeopleTest {

    @Test
    public void followingARepliersPageMakesOneTheirFan() throws Exception {
        BusOnlineAPIClient client = new BusOnlineAPIClient(RuntimeEnvironment.getApplication());
        StartApp.startServer();
        User other = CommunitySteps.otherUser("13700000301");
        // The reply is posted first, so the topic shows this user as a replier.
        assertTrue(client.request1042(0, other.getTicket(), "5002", "", "302", "0", "860515", "推荐南山的粥店", null, null).success);

        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000302");
        ActivityController<CommunityTopicDetailActivity> topic = CommunitySteps.openTopic(main, "午饭推荐");
        // The replier icon starts the personal page; the topic screen is paused before that page
        // is built.
        AccountSteps.tap(topic.get().findViewById(R.id.replyer_icon));
        topic.pause();
        ActivityController<CommunityPersonalPageActivity> page = AccountSteps.open(CommunityPersonalPageActivity.class,
                CommunitySteps.next(topic.get()));
        assertEquals(other.getName(), CommunitySteps.text(page.get().findViewById(R.id.head_user_name)));
        // Tapping repeats until a toast appears, since the request finishes off the main thread.
        AccountSteps.tapUntilToast(page.get().findViewById(R.id.layoutAttention));

        assertEquals(page.get().getString(R.string.attention_success), ShadowToast.getTextOfLatestToast());
        // The fans list is read with the followed user's ticket, so it is the server's view and
        // not the app's.
        Users fans = (Users) client.getFansList(0, "0", other.getTicket(), 0, 0, "0", 1, 15).data;
        assertEquals(1, fans.getNew_fans_count());
        // The first fan must be the account logged into the app.
        assertEquals(BusOnlineApp.user.getUid(), fans.getUsers().get(0).getUid());
    }
}
