package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.activity.CommentListActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.bean.Replys;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.BusOnlineAPIClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The comments and likes inbox, opened from the main screen as its notification opens it, or from the push's banner. */
@RunWith(RobolectricTestRunner.class)
public class CommentInboxTest {

    @Test
    public void anAnswerToOnesReplyIsInOnesInbox() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000201");
        CommunitySteps.reply(CommunitySteps.openTopic(main, "华侨城站").get(), "车一直不来");
        User me = BusOnlineApp.user;
        BusOnlineAPIClient client = new BusOnlineAPIClient(RuntimeEnvironment.getApplication());
        String myReply = ((Replys) client.getReplies(0, me.getTicket(), "5003", null,
                "860515", 0, "0", -1, 1, 100, 1).data).getNormal_comment().get(0).getId();
        User other = CommunitySteps.otherUser("13700000202");
        assertTrue(client.request1042(0, other.getTicket(), "5003", myReply, "301", me.getUid(), "860515", "我也在等", null, null).success);

        main.resume();
        main.newIntent(new Intent(main.get(), MainActivity.class).putExtra("dest", 2));
        ActivityController<CommentListActivity> inbox = AccountSteps.open(CommentListActivity.class, CommunitySteps.next(main.get()));
        AccountSteps.idle();

        assertEquals(other.getName() + " " + inbox.get().getString(R.string.reply_to_you),
                CommunitySteps.text(inbox.get().findViewById(R.id.item_commentlist_user_name)));
        assertEquals("我也在等", CommunitySteps.text(inbox.get().findViewById(R.id.item_commentlist_comment_content_mtextview)));
    }

    /**
     * Pushes: with the comment pushes switched off in the settings, another user's reply to one's topic brings nothing;
     * switched on, the next brings the community tab's banner with the count of both, and its tap opens the inbox. On a
     * stand-in server of its own, so that the author's inbox holds only these replies.
     */
    @Test
    public void aReplyToOnesTopicBringsTheBannerThatOpensTheInbox() throws Exception {
        Screens.onOwnServer(() -> {
            ActivityController<? extends Activity> main = AccountSteps.launch();
            AccountSteps.logIn(main, "13700000020"); // the author of topic 5001
            switchCommentPushes(main.get(), false);
            CommunitySteps.openCommunityTab(main.get());
            User other = CommunitySteps.otherUser("13700000202");
            BusOnlineAPIClient client = new BusOnlineAPIClient(RuntimeEnvironment.getApplication());
            assertTrue(client.request1042(0, other.getTicket(), "5001", "", "301", "0", "860515", "七点半那班我也坐", null, null).success);
            StartApp.run(2);
            View banner = main.get().findViewById(R.id.new_msg);
            assertFalse(banner.isShown());

            switchCommentPushes(main.get(), true);
            CommunitySteps.openCommunityTab(main.get());
            assertTrue(client.request1042(0, other.getTicket(), "5001", "", "301", "0", "860515", "明天见", null, null).success);
            AccountSteps.until(banner::isShown);
            CharSequence count = ((TextView) banner).getText(); // the number large and the words small
            assertEquals(main.get().getString(R.string.new_msg, 2), count.toString());
            assertEquals(2, ((Spanned) count).getSpans(0, count.length(), AbsoluteSizeSpan.class).length);
            AccountSteps.tap(banner);
            ActivityController<CommentListActivity> inbox = AccountSteps.open(CommentListActivity.class, CommunitySteps.next(main.get()));
            assertEquals(other.getName() + " " + inbox.get().getString(R.string.comment_to_you),
                    CommunitySteps.text(inbox.get().findViewById(R.id.item_commentlist_user_name)));
            assertEquals("明天见", CommunitySteps.text(inbox.get().findViewById(R.id.item_commentlist_comment_content_mtextview)));
        });
    }

    /** Settings, push notices, the switch of comment pushes tapped until the IM server took it. */
    private static void switchCommentPushes(Activity main, boolean on) throws Exception {
        Activity pushes = MineTab.open(MineTab.settings(main), R.id.notification_setting_llayout);
        AccountSteps.tap(pushes.findViewById(R.id.tb_notification_setting_comment));
        SharedPreferences setting = pushes.getSharedPreferences("setting", Context.MODE_PRIVATE);
        AccountSteps.until(() -> setting.getBoolean("switch_comment", true) == on);
        assertEquals(on, setting.getBoolean("switch_comment", true));
        pushes.finish();
    }
}
