package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavivio.app.bus.activity.GMChatActivity;

import com.quavivio.app.bus.activity.UserInfoActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMMessage;
import net.goome.im.chat.GMTextMessageBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps of the chat jobs: changing the user of the app, as a second user on the same phone does. */
class ChatSteps {

    /** From the mine tab: the profile, log out, confirm. */
    static void logOut(ActivityController<? extends Activity> main) throws Exception {
        ActivityController<UserInfoActivity> profile = AccountSteps.openProfile(main);
        AccountSteps.tap(profile.get().findViewById(R.id.userinfo_logout_tv));
        AccountSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_delete));
        AccountSteps.idle();
        assertTrue(profile.get().isFinishing());
        profile.pause().stop().destroy();
        main.resume();
        AccountSteps.idle();
        assertFalse(com.quavivio.app.bus.util.AppUtils.isLoggedIn());
    }

    /** The texts of the IM chat screen's messages, oldest first. */
    static List<String> shown(GMChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.msgList)).getAdapter();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object body = ((GMMessage) adapter.getItem(i)).getMsgBody();
            list.add(body instanceof GMTextMessageBody ? ((GMTextMessageBody) body).getMessage() : "(voice)");
        }
        return list;
    }

    /** Types the text, taps send and waits until the server took it. */
    static void send(final GMChatActivity chat, final String text) throws Exception {
        AccountSteps.type(chat, R.id.msgText, text);
        AccountSteps.tap(chat.findViewById(R.id.send));
        AccountSteps.until(() -> {
            ListAdapter adapter = ((ListView) chat.findViewById(R.id.msgList)).getAdapter();
            GMMessage last = (GMMessage) adapter.getItem(adapter.getCount() - 1);
            return last.getStatus() == GMConstant.MsgStatus.SUCCESSED;
        });
    }

    /** Waits until the chat screen shows these messages. */
    static void awaitShown(final GMChatActivity chat, final String... texts) throws Exception {
        AccountSteps.until(() -> shown(chat).equals(Arrays.asList(texts)));
        assertEquals(Arrays.asList(texts), shown(chat));
    }
}
