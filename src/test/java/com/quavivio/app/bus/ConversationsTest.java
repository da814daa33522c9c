/*
 * Two accounts exchange private IM messages through GMChatActivity, logging in and out in turn on
 * the same main screen. The first account sends two texts. The second account waits until two
 * unread messages arrive, then sees one conversation with the last text, a badge of 2 and the
 * sender's name. It answers with two texts and a voice message, after which the conversation
 * summary shows the voice digest. The first account then reopens the chat and must see all five
 * messages.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.MyMessageActivityNew;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Private IM chat and the message list: the conversation with its last message, unread count and badge. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    @Test
    public void privateMessagesArriveInTheConversationListWithTheirUnreadCount() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13800000042");
        // Only the uid and name are needed to open a chat, so each user is captured while logged
        // in, and the third field is left empty.
        User b = new User(BusOnlineApp.user.getUid(), BusOnlineApp.user.getName(), "");
        ChatSteps.logOut(main);
        AccountSteps.logIn(main, "13800000041");
        User a = new User(BusOnlineApp.user.getUid(), BusOnlineApp.user.getName(), "");
        ActivityController<GMChatActivity> chat = openChat(main.get(), b);
        ChatSteps.send(chat.get(), "p1");
        ChatSteps.send(chat.get(), "p2");
        chat.pause().stop().destroy();
        ChatSteps.logOut(main);

        AccountSteps.logIn(main, "13800000042");
        // Messages arrive asynchronously, so until polls for an unread private-message count of 2
        // before the count is asserted.
        AccountSteps.until(() -> MainActivity.getCommentCount().getPmShow() == 2);
        assertEquals(2, MainActivity.getCommentCount().getPmShow());
        ActivityController<MyMessageActivityNew> messages = AccountSteps.open(MyMessageActivityNew.class,
                new Intent(main.get(), MyMessageActivityNew.class));
        ListView list = (ListView) messages.get().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("p2", text(list, R.id.msgSummary));
        assertEquals("2", text(list, R.id.badgeView));
        assertEquals(a.getName(), text(list, R.id.senderName));
        // Tapping the only row opens the chat with its sender, and the started intent is read from
        // the list screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        chat = AccountSteps.open(GMChatActivity.class, shadowOf(messages.get()).getNextStartedActivity());
        ChatSteps.awaitShown(chat.get(), "p1", "p2");
        ChatSteps.send(chat.get(), "q1");
        ChatSteps.send(chat.get(), "q2");
        sendVoice(chat.get());
        chat.pause().stop().destroy();
        // Resuming the list brings its summary up to date, so it shows the voice digest of the
        // last message sent.
        messages.resume();
        AccountSteps.idle();
        assertEquals(messages.get().getString(R.string.msg_digest_voice), text(list, R.id.msgSummary));
        ChatSteps.logOut(main);

        AccountSteps.logIn(main, "13800000041");
        chat = openChat(main.get(), b);
        ChatSteps.awaitShown(chat.get(), "p1", "p2", "q1", "q2", "(voice)");
        assertEquals(a.getUid(), BusOnlineApp.user.getUid());
    }

    /** Taps the voice button twice; what the microphone gave is put where the recorder writes it. */
    private static void sendVoice(GMChatActivity chat) throws Exception {
        AccountSteps.tap(chat.findViewById(R.id.voice));
        // recorder is a private field, so reflection hands over the MediaRecorder, whose shadow
        // gives the output path.
        java.lang.reflect.Field field = GMChatActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        String path = shadowOf((MediaRecorder) field.get(chat)).getOutputPath();
        // Robolectric's recorder writes no audio, so a file starting with the AMR header is put at
        // that path before the second tap stops recording and sends it.
        Files.write(new File(path).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        AccountSteps.tap(chat.findViewById(R.id.voice));
        AccountSteps.until(() -> ChatSteps.shown(chat).contains("(voice)"));
        AccountSteps.idle();
    }

    /** The chat as a user's page opens it. */
    private static ActivityController<GMChatActivity> openChat(Activity main, User user) throws Exception {
        // AppUtils.openChat starts the chat, and the intent it started is then built into a live
        // activity.
        AppUtils.openChat(main, user);
        return AccountSteps.open(GMChatActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static String text(ListView list, int id) {
        // Reads the first visible row only, since the list is expected to hold one conversation.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }
}
