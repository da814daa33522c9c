/*
 * One user enters the classic room from the room list, sends a message and logs out. A second user
 * then enters the same room, waits for that message, opens the room settings and waits until the
 * member list holds both users' names. Each entry builds the room list screen anew, taps the room
 * by its title and opens the chat screen from the intent that tap started, so both users reach the
 * room the same way.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.activity.ChatroomListActivity;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.GMClassicSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A classic room, which one is in without joining: one user speaks in it, the next reads him and sees both as members. */
@RunWith(RobolectricTestRunner.class)
public class ClassicRoomTest {

    @Test
    public void twoUsersTalkInAClassicRoomAndItsSettingsListThemBoth() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13800000061");
        String nameA = BusOnlineApp.user.getName();
        ActivityController<GMChatActivity> room = enterClassicRoom(main.get());
        assertEquals("深圳经典聊天室", ((TextView) room.get().findViewById(R.id.actionbar_title)).getText().toString());
        ChatSteps.send(room.get(), "c1");
        // The first user's chat screen is torn down before the log-out, and enterClassicRoom
        // builds a new one for the second user.
        room.pause().stop().destroy();
        ChatSteps.logOut(main);

        AccountSteps.logIn(main, "13800000062");
        String nameB = BusOnlineApp.user.getName();
        room = enterClassicRoom(main.get());
        // The second user can see the first user's message only if the room kept it across the
        // log-out and the new login.
        ChatSteps.awaitShown(room.get(), "c1");
        AccountSteps.tap(room.get().findViewById(R.id.actionbar_right));
        ActivityController<GMClassicSettingActivity> settings = AccountSteps.open(GMClassicSettingActivity.class,
                shadowOf(room.get()).getNextStartedActivity());
        final ListView list = (ListView) settings.get().findViewById(R.id.em_group_member_list);
        // Member rows can fill in after the settings screen shows, so the list is polled. While
        // the adapter is null, members returns an empty list and the condition stays false.
        AccountSteps.until(() -> members(list).contains(nameA) && members(list).contains(nameB));
        assertFalse(settings.get().isFinishing());
        assertEquals("深圳经典聊天室", ((TextView) settings.get().findViewById(R.id.em_group_name)).getText().toString());
        // The failing assert's message prints the names actually found, so a missing member is
        // visible in the report.
        assertTrue(members(list).toString(), members(list).contains(nameA) && members(list).contains(nameB));
    }

    /** The room list as the community feed opens it, then a tap on the city's classic room. */
    private static ActivityController<GMChatActivity> enterClassicRoom(Activity main) throws Exception {
        ActivityController<ChatroomListActivity> list = Robolectric.buildActivity(ChatroomListActivity.class,
                new Intent(main, ChatroomListActivity.class)).setup();
        // Idling first lets the room list load before its row is searched for and tapped.
        AccountSteps.idle();
        CommunitySteps.tapText(list.get(), "深圳经典聊天室");
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The list screen is torn down only after the intent its tap started has been taken from
        // it.
        list.pause().stop().destroy();
        return AccountSteps.open(GMChatActivity.class, intent);
    }

    /** The names of the member rows, as the list's adapter makes them. */
    private static List<String> members(ListView list) {
        List<String> names = new ArrayList<String>();
        // Counting starts at adapter position 3, so the first three positions never count as
        // members. When no adapter is set yet, the null check ends the loop with no names.
        for (int i = 3; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_em_groupmember_name))
                    .getText().toString());
        }
        return names;
    }
}
