package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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

/** The comments and likes inbox, opened from the main screen as its notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class CommentInboxTest {

    @Test
    public void anAnswerToOnesReplyIsInOnesInbox() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000201");
        CommunitySteps.reply(CommunitySteps.openTopic(main, "华侨城站").get(), "车一直不来");
        User me = BusOnlineApp.user;
        BusOnlineAPIClient client = new BusOnlineAPIClient(RuntimeEnvironment.getApplication());
        String myReply = ((Replys) client.requestNameLatExtra(0, me.getTicket(), "5003", null,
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
}
