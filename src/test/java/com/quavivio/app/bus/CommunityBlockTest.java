/*
 * Two tests of blocking in the community. In the first, a user opens another user's page from a
 * topic and checks the intents of chat and report. They then block the author, see the author's
 * topic gone from the feed, and unblock through the blacklist screen, which is also checked
 * against the server's blacklist. In the second, one user replies to the author's topic through
 * the API and the author blocks that user from the reply's avatar. That user then logs in and sees
 * a new reply refused with a no-authority toast, with its text not shown.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quavivio.app.bus.activity.BlackListActivity;
import com.quavivio.app.bus.activity.BusAdverActivity;
import com.quavivio.app.bus.activity.CommunityPersonalPageActivity;
import com.quavivio.app.bus.activity.CommunityTopicDetailActivity;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.UserInfoActivity;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.bean.Users;
import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.widget.ReplyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Another user's page: chat, report and block; a blocked user leaves one's feed and may not reply to one's topics; the blacklist takes them off. */
@RunWith(RobolectricTestRunner.class)
public class CommunityBlockTest {

    @Test
    public void aBlockedAuthorLeavesTheFeedAndTheBlacklistScreenTakesThemOff() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000401");
        ActivityController<CommunityTopicDetailActivity> topic = CommunitySteps.openTopic(main, "华侨城站");
        // The author's avatar opens their personal page. The topic is paused because that page
        // comes to the front.
        AccountSteps.tap(topic.get().findViewById(R.id.poster_icon));
        topic.pause();
        CommunityPersonalPageActivity page = AccountSteps.open(CommunityPersonalPageActivity.class,
                CommunitySteps.next(topic.get())).get();
        assertEquals("华侨城阿May", CommunitySteps.text(page.findViewById(R.id.head_user_name)));

        AccountSteps.tap(page.findViewById(R.id.layoutChat));
        // The chat intent carries the author as a User whose uid, 20003, is also the complained id
        // in the report link below.
        Intent chat = CommunitySteps.next(page);
        assertEquals(GMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20003", ((User) chat.getSerializableExtra("userData")).getUid());
        AccountSteps.tap(page.findViewById(R.id.moreView));
        CommunitySteps.tapMenu(page.getString(R.string.report));
        Intent report = CommunitySteps.next(page);
        assertEquals(BusAdverActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(((Adver) report.getSerializableExtra("adver")).adverJpumpUrl.endsWith("/pages/complain-user?complainId=20003"));
        AccountSteps.tap(page.findViewById(R.id.moreView));
        // The same menu text is tapped twice, and the success toast is checked only after both
        // taps and an idle.
        CommunitySteps.tapMenu(page.getString(R.string.put_in_blacklist));
        CommunitySteps.tapMenu(page.getString(R.string.put_in_blacklist));
        AccountSteps.idle();
        assertEquals(page.getString(R.string.put_in_blacklist_success), ShadowToast.getTextOfLatestToast());
        page.finish();
        // The page and topic are closed and main is resumed, so the community tab's feed is read
        // again after the block.
        CommunitySteps.close(topic);
        main.resume();
        CommunitySteps.openCommunityTab(main.get());
        // Topic 5003, opened above from the station name and posted by the blocked author, is no
        // longer among the topic ids shown in the feed.
        assertFalse(CommunitySteps.shownTopicIds(main.get().getWindow().getDecorView()).contains("5003"));

        ActivityController<UserInfoActivity> profile = AccountSteps.openProfile(main);
        AccountSteps.tap(profile.get().findViewById(R.id.userinfo_blacklist_llayout));
        BlackListActivity blacklist = AccountSteps.open(BlackListActivity.class, CommunitySteps.next(profile.get())).get();
        assertEquals("华侨城阿May", CommunitySteps.text(blacklist.findViewById(R.id.poster_name)));
        // Tapping the flag removes the user. The row goes from the screen, and the server's first
        // page of up to 15 blacklist entries is empty.
        AccountSteps.tap(blacklist.findViewById(R.id.poster_flag));
        AccountSteps.idle();
        assertEquals(blacklist.getString(R.string.remove_blacklist_success), ShadowToast.getTextOfLatestToast());
        assertTrue(CommunitySteps.find(blacklist.getWindow().getDecorView(), "华侨城阿May") == null);
        Users left = (Users) new BusOnlineAPIClient(RuntimeEnvironment.getApplication())
                .getBlacklist(0, BusOnlineApp.user.getTicket(), 0, 15).data;
        assertEquals(0, left.getUsers().size());
    }

    @Test
    public void aUserTheAuthorBlockedCannotReplyToTheAuthorsTopic() throws Exception {
        // No screen is up yet, so the server is started directly before the API call needs it.
        StartApp.startServer();
        User other = CommunitySteps.otherUser("13700000411");
        // The other user replies to topic 5001 before the author logs in, so the reply is already
        // there when the author opens the topic.
        new BusOnlineAPIClient(RuntimeEnvironment.getApplication()).request1042(0, other.getTicket(), "5001", "", "301", "0",
                "860515", "七点半那班我也坐", null, null);

        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000020");
        ActivityController<CommunityTopicDetailActivity> topic = openFirstTopic(main);
        View reply = CommunitySteps.findIn(topic.get(), "七点半那班我也坐");
        // The view found holds the reply's text. Its parents are climbed up to the enclosing
        // ReplyView to reach that reply's avatar.
        while (!(reply instanceof ReplyView)) {
            reply = (View) reply.getParent();
        }
        AccountSteps.tap(reply.findViewById(R.id.replyer_icon));
        topic.pause();
        CommunityPersonalPageActivity page = AccountSteps.open(CommunityPersonalPageActivity.class,
                CommunitySteps.next(topic.get())).get();
        AccountSteps.tap(page.findViewById(R.id.moreView));
        CommunitySteps.tapMenu(page.getString(R.string.put_in_blacklist));
        CommunitySteps.tapMenu(page.getString(R.string.put_in_blacklist));
        AccountSteps.idle();
        page.finish();
        CommunitySteps.close(topic);
        // The author logs out so that the blocked user can log in on the same main screen.
        CommunitySteps.logOut(main);

        AccountSteps.logIn(main, "13700000411");
        topic = openFirstTopic(main);
        CommunitySteps.reply(topic.get(), "再说一句");
        AccountSteps.idle();
        // The refusal shows as the no-authority toast, and the reply's text appears nowhere on the
        // topic screen.
        assertEquals(topic.get().getString(R.string.no_authority), ShadowToast.getTextOfLatestToast());
        assertTrue(CommunitySteps.find(topic.get().getWindow().getDecorView(), "再说一句") == null);
    }

    /** The data file's first topic, M3's, from the community tab's feed: scrolled to and tapped. */
    private static ActivityController<CommunityTopicDetailActivity> openFirstTopic(ActivityController<? extends Activity> main)
            throws Exception {
        // Topic 5001 lies further down the feed, so the feed is scrolled until that topic is shown
        // before it is tapped by its title text.
        CommunitySteps.openCommunityTab(main.get());
        CommunitySteps.scrollToTopic(main.get().getWindow().getDecorView(), "5001");
        return CommunitySteps.openTopic(main, "M3早上七点半");
    }
}
