/*
 * Two users take turns on one topic through the AccountSteps and CommunitySteps helpers. The first
 * user tries a blank reply, which a toast rejects, then replies, praises the topic and logs out.
 * The second user sees one praise, finds the first user among the praisers, opens the first user's
 * reply and answers it, after which the thread title counts one reply. The topic is paused before
 * each screen it starts and resumed after, as Android would do.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.quavivio.app.bus.activity.CommunityTopicDetailActivity;
import com.quavivio.app.bus.activity.PraiseUsersActivity;
import com.quavivio.app.bus.activity.ReplyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A topic read and answered by two users in turn, each logged in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTopicTest {

    @Test
    public void oneUsersReplyAndPraiseShowToTheOtherWhoAnswersTheReply() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000101");
        // Kept so the first user can be found in the praisers' list after BusOnlineApp.user has
        // changed to the second account.
        String first = BusOnlineApp.user.getName();
        ActivityController<CommunityTopicDetailActivity> topic = CommunitySteps.openTopic(main, "华侨城站");
        // Spaces alone count as empty, so the reply is refused with the toast checked below.
        CommunitySteps.reply(topic.get(), "   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        CommunitySteps.reply(topic.get(), "我也遇到过");
        AccountSteps.tap(topic.get().findViewById(R.id.praise_right));
        AccountSteps.idle();
        CommunitySteps.close(topic);
        CommunitySteps.logOut(main);

        AccountSteps.logIn(main, "13700000102");
        topic = CommunitySteps.openTopic(main, "华侨城站");
        // The second user sees the first user's praise, and the count text is compared whole.
        assertEquals("1人赞过", CommunitySteps.text(topic.get().findViewById(R.id.praiseCount)));
        topic.pause();
        AccountSteps.tap(topic.get().findViewById(R.id.praiseLayout));
        ActivityController<PraiseUsersActivity> praisers = AccountSteps.open(PraiseUsersActivity.class, CommunitySteps.next(topic.get()));
        assertNotNull(CommunitySteps.findIn(praisers.get(), first));
        CommunitySteps.close(praisers);
        topic.resume();
        AccountSteps.tap(CommunitySteps.findIn(topic.get(), "我也遇到过"));
        topic.pause();
        // Tapping the reply text opened its thread, and replying there must raise the title to one
        // reply.
        ActivityController<ReplyDetailActivity> thread = AccountSteps.open(ReplyDetailActivity.class, CommunitySteps.next(topic.get()));
        CommunitySteps.reply(thread.get(), "同感");
        AccountSteps.idle();
        assertEquals("1条回复", CommunitySteps.text(thread.get().findViewById(R.id.actionbar_title)));
        assertNotNull(CommunitySteps.findIn(thread.get(), "同感"));
    }
}
