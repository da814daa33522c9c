/*
 * Runs a three-round chat between two accounts on one launched app, logging out and in between
 * rounds, so each user sees the other's messages only through the server. Each message is read as
 * content:direction, so the same text reads 1 on the sender's screen and 0 on the receiver's. The
 * last round checks that the first sender sees the whole conversation, in order, after the reply.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.activity.ChatActivity;
import com.quavivio.app.bus.bean.PrivateMsg;
import com.quavivio.app.bus.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Private messages over HTTP (the chat screen used when the IM option is off): sent with 1053, polled with 1055. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

    @Test
    public void twoUsersExchangeMessagesThroughTheServerAndABlankOneIsNotSent() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13800000052");
        // Only the uid and name are kept, captured before logging out, as the peer the other
        // account will chat with.
        User b = new User(BusOnlineApp.user.getUid(), BusOnlineApp.user.getName(), "");
        ChatSteps.logOut(main);
        AccountSteps.logIn(main, "13800000051");
        User a = new User(BusOnlineApp.user.getUid(), BusOnlineApp.user.getName(), "");
        ActivityController<ChatActivity> chat = open(main.get(), b);
        AccountSteps.type(chat.get(), R.id.msgText, "  ");
        // Blank text leaves send disabled, so a blank message never goes out.
        assertFalse(chat.get().findViewById(R.id.send).isEnabled());
        send(chat.get(), "m1");
        send(chat.get(), "m2");
        // Sent messages show as direction 1 in the order sent.
        awaitShown(chat.get(), "m1:1", "m2:1");
        // The chat screen is destroyed before logging out, so each round builds a new one for the
        // logged-in user.
        chat.pause().stop().destroy();
        ChatSteps.logOut(main);

        AccountSteps.logIn(main, "13800000052");
        chat = open(main.get(), a);
        // The other account's messages arrive by polling and show as direction 0.
        awaitShown(chat.get(), "m1:0", "m2:0");
        send(chat.get(), "n1");
        send(chat.get(), "n2");
        awaitShown(chat.get(), "m1:0", "m2:0", "n1:1", "n2:1");
        chat.pause().stop().destroy();
        ChatSteps.logOut(main);

        AccountSteps.logIn(main, "13800000051");
        chat = open(main.get(), b);
        // a sees its own two messages first and b's replies after them, each with its direction
        // from a's side.
        awaitShown(chat.get(), "m1:1", "m2:1", "n1:0", "n2:0");
    }

    /** The screen as AppUtils.openChat opens it when private_msg_using_im is 0. */
    private static ActivityController<ChatActivity> open(Activity main, User user) throws Exception {
        return AccountSteps.open(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("userData", user));
    }

    private static void send(ChatActivity chat, String text) throws Exception {
        AccountSteps.type(chat, R.id.msgText, text);
        AccountSteps.tap(chat.findViewById(R.id.send));
        // An emptied input field marks that the screen accepted the send.
        AccountSteps.until(() -> ((android.widget.TextView) chat.findViewById(R.id.msgText)).getText().length() == 0);
        Thread.sleep(1000); // the screen takes one send a second
    }

    /** The messages shown, as text:direction (1 sent, 0 received). */
    private static List<String> shown(ChatActivity chat) {
        ListAdapter adapter = ((PullToRefreshListView) chat.findViewById(R.id.msgList)).getRefreshableView().getAdapter();
        List<String> list = new ArrayList<String>();
        // The adapter can be null before the list is set up; then no messages are reported.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PrivateMsg) {
                PrivateMsg msg = (PrivateMsg) adapter.getItem(i);
                list.add(msg.getContent() + ":" + msg.getDirec());
            }
        }
        return list;
    }

    private static void awaitShown(ChatActivity chat, String... texts) throws Exception {
        // The list must match exactly, order and directions included, so a missing, extra or
        // duplicated message fails.
        AccountSteps.until(() -> shown(chat).equals(Arrays.asList(texts)));
        assertEquals(Arrays.asList(texts), shown(chat));
    }
}
