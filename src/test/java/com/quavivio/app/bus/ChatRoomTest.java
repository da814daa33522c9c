/*
 * Three users on one phone take turns in the city's first chat room, logging out between them. The
 * first enters from the community square and sends two messages. The second enters from the room
 * list, sends one message plus an @-mention of the first, and must see both users among the
 * members. The first then returns and must see all four messages in order. A third user enters
 * only to read, while the server sends a message as the first user; it must show up after the
 * other four.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.activity.ChatroomListActivity;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.GMClassicSettingActivity;
import com.quavivio.app.bus.activity.GmSelectAtUserActivity;
import com.quavivio.app.bus.widget.PullToRefreshRecyclerView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The city's chat rooms: two users, one after the other on the phone, talk in a room and see its members; the first
 * enters it from the community square's row of rooms, the second from the list of rooms. A third who opens it from the
 * square and only reads gets what is said there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    @Test
    public void twoUsersTalkInARoomAndSeeEachOtherAmongItsMembers() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13800000031");
        // The name is read after login and matched later on the @ list, in the members and in the
        // mention text.
        String nameA = com.quavivio.app.bus.BusOnlineApp.user.getName();
        ActivityController<GMChatActivity> room = enterFromSquare(main);
        ChatSteps.send(room.get(), "a1");
        ChatSteps.send(room.get(), "a2");
        // Each room screen is destroyed before logging out, so the next user opens a new one.
        room.pause().stop().destroy();
        ChatSteps.logOut(main);

        AccountSteps.logIn(main, "13800000032");
        String nameB = com.quavivio.app.bus.BusOnlineApp.user.getName();
        room = enterFirstRoom(main.get());
        assertEquals("深圳公交聊天室", ((TextView) room.get().findViewById(R.id.actionbar_title)).getText().toString());
        ChatSteps.awaitShown(room.get(), "a1", "a2");
        ChatSteps.send(room.get(), "b1");
        // Typing "@" makes the room start the screen for picking a user.
        AccountSteps.type(room.get(), R.id.msgText, "@");
        ActivityController<GmSelectAtUserActivity> at = AccountSteps.open(GmSelectAtUserActivity.class,
                shadowOf(room.get()).getNextStartedActivity());
        ListView picks = ((StickyListHeadersListView) at.get().findViewById(R.id.listViewUsers)).getWrappedList();
        // Waits for more than one laid-out row; only rows on screen are searched for the name.
        AccountSteps.until(() -> picks.getChildCount() > 1);
        for (int i = 0; i < picks.getChildCount(); i++) {
            TextView name = (TextView) picks.getChildAt(i).findViewById(R.id.item_em_groupmember_name);
            if (name != null && name.getText().toString().equals(nameA)) {
                // The adapter position is the visible child's index plus the first visible
                // position.
                picks.performItemClick(picks.getChildAt(i), picks.getFirstVisiblePosition() + i, 0);
            }
        }
        // Picking a user finishes the pick screen, and its result is then handed to the room.
        assertTrue(at.get().isFinishing());
        shadowOf(room.get()).receiveResult(new Intent(room.get(), GmSelectAtUserActivity.class),
                shadowOf(at.get()).getResultCode(), shadowOf(at.get()).getResultIntent());
        // After the pick the field holds "@" and the name with a trailing space, so appending "b2"
        // gives the mention text checked later.
        ChatSteps.send(room.get(), ((TextView) room.get().findViewById(R.id.msgText)).getText() + "b2");
        AccountSteps.tap(room.get().findViewById(R.id.actionbar_right));
        ActivityController<GMClassicSettingActivity> settings = AccountSteps.open(GMClassicSettingActivity.class,
                shadowOf(room.get()).getNextStartedActivity());
        AccountSteps.idle();
        List<String> members = new ArrayList<String>();
        ListView list = (ListView) settings.get().findViewById(R.id.em_group_member_list);
        // Only laid-out rows are read, and rows without a name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_em_groupmember_name);
            if (name != null) {
                members.add(name.getText().toString());
            }
        }
        assertTrue(members.toString(), members.contains(nameA) && members.contains(nameB));
        settings.pause().stop().destroy();
        room.pause().stop().destroy();
        ChatSteps.logOut(main);

        AccountSteps.logIn(main, "13800000031");
        room = enterFromSquare(main);
        assertEquals("深圳公交聊天室", ((TextView) room.get().findViewById(R.id.actionbar_title)).getText().toString());
        // The first user must see all four messages, the mention included, in the order they were
        // sent.
        ChatSteps.awaitShown(room.get(), "a1", "a2", "b1", "@" + nameA + " b2");
        room.pause().stop().destroy();
        ChatSteps.logOut(main);

        // A third user opens the room from the square and only reads; the first, on another phone, speaks there.
        AccountSteps.logIn(main, "13800000033");
        room = enterFromSquare(main);
        // The first user's ticket is fetched so the server can send a message as her to the room.
        String ticketA = CommunitySteps.otherUser("13800000031").getTicket();
        FavouritesTest.server("im_send", "ticket=" + ticketA + "&to=90001&type=2&body=text&text=a3");
        // The message sent that way must reach the reading user's open room, after the earlier
        // four.
        ChatSteps.awaitShown(room.get(), "a1", "a2", "b1", "@" + nameA + " b2", "a3");
    }

    /** The community tab's square, its row of the city's rooms, and a tap on the first room there. */
    private static ActivityController<GMChatActivity> enterFromSquare(ActivityController<? extends Activity> main)
            throws Exception {
        // Scrolled first so the room's entry is laid out before its text is tapped.
        CommunitySteps.openCommunityTab(main.get());
        CommunitySteps.scrollToText(main.get().getWindow().getDecorView(), "深圳公交聊天室");
        CommunitySteps.tapText(main.get(), "深圳公交聊天室");
        Intent intent = CommunitySteps.next(main.get());
        // Entering from the square must not ask to join the room.
        assertFalse(intent.getBooleanExtra("need_join", false));
        return AccountSteps.open(GMChatActivity.class, intent);
    }

    /** The room list as the community feed opens it, then a tap on its first room. */
    private static ActivityController<GMChatActivity> enterFirstRoom(Activity main) throws Exception {
        ActivityController<ChatroomListActivity> list = Robolectric.buildActivity(ChatroomListActivity.class,
                new Intent(main, ChatroomListActivity.class)).setup();
        AccountSteps.idle();
        RecyclerView rooms = ((PullToRefreshRecyclerView) list.get().findViewById(R.id.rv_room_list))
                .getRefreshableView();
        // The first laid-out row of the room list is tapped, and the room opens from the intent it
        // starts.
        rooms.getChildAt(0).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop().destroy();
        return AccountSteps.open(GMChatActivity.class, intent);
    }
}
