/*
 * One user renames himself in a chat room's member list, then records and sends a voice message. A
 * second user on the same phone then sees that voice message and the new name among the members.
 * Both reach the room through the room list's third entry, and the settings screen is opened from
 * the room's action bar. Member names are read from adapter views rather than from laid-out
 * children. The voice is made by writing bytes into the recorder's output file between two taps.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.activity.ChatroomListActivity;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.GMClassicSettingActivity;
import com.quavivio.app.bus.widget.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A room's settings and voice: one user names himself in the room and speaks; the next hears him under that name. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomSettingsTest {

    @Test
    public void aNicknameSetInTheRoomIsWhatTheOthersSeeAndHisVoiceReachesThem() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13800000053");
        // The room stays open while its settings screen is used, and the voice is sent from it
        // afterwards.
        ActivityController<GMChatActivity> room = enterThirdRoom(main.get());
        final ActivityController<GMClassicSettingActivity> settings = openSettings(room.get());
        final ListView list = (ListView) settings.get().findViewById(R.id.em_group_member_list);
        // Row 1's nickname field must be filled in before the click, so the wait polls a fresh
        // view of that row.
        AccountSteps.until(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.nickname))
                .getText().length() > 0);
        // The click opens the rename dialog, taken as the latest dialog next.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.et_group_modify_name_detail)).setText("蛇口小A");
        AccountSteps.tap(rename.findViewById(R.id.tv_group_modify_name_confirm));
        // Waits until the server accepts the name and the member rows show it; the assert repeats
        // the check with all names in its message.
        AccountSteps.until(() -> members(list).contains("蛇口小A"));
        assertTrue(members(list).toString(), members(list).contains("蛇口小A"));
        // The settings screen is torn down before the voice goes out in the room beneath it.
        settings.pause().stop().destroy();
        sendVoice(room.get());
        room.pause().stop().destroy();
        ChatSteps.logOut(main);

        AccountSteps.logIn(main, "13800000054");
        room = enterThirdRoom(main.get());
        // Exactly one message, the voice, must be in the room for the second user.
        ChatSteps.awaitShown(room.get(), "(voice)");
        ActivityController<GMClassicSettingActivity> other = openSettings(room.get());
        final ListView others = (ListView) other.get().findViewById(R.id.em_group_member_list);
        // The second user's member list must show the name the first one set.
        AccountSteps.until(() -> members(others).contains("蛇口小A"));
        assertTrue(members(others).toString(), members(others).contains("蛇口小A"));
    }

    /** The room list as the community feed opens it, then a tap on the city's third room (the room test talks in the first). */
    private static ActivityController<GMChatActivity> enterThirdRoom(Activity main) throws Exception {
        // The list's refresh runs during idle, so its rows exist before the scroll.
        ActivityController<ChatroomListActivity> list = Robolectric.buildActivity(ChatroomListActivity.class,
                new Intent(main, ChatroomListActivity.class)).setup();
        AccountSteps.idle();
        RecyclerView rooms = ((PullToRefreshRecyclerView) list.get().findViewById(R.id.rv_room_list))
                .getRefreshableView();
        // Scrolling to position 2 makes the third room's row get created, so its text can be
        // tapped.
        rooms.scrollToPosition(2);
        AccountSteps.idle();
        CommunitySteps.tapText(list.get(), "深圳同城聊天室");
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The intent is taken before the list screen is destroyed.
        list.pause().stop().destroy();
        return AccountSteps.open(GMChatActivity.class, intent);
    }

    private static ActivityController<GMClassicSettingActivity> openSettings(GMChatActivity room) throws Exception {
        AccountSteps.tap(room.findViewById(R.id.actionbar_right));
        return AccountSteps.open(GMClassicSettingActivity.class, shadowOf(room).getNextStartedActivity());
    }

    /** The names of the member rows, as the list's adapter makes them. */
    private static List<String> members(ListView list) {
        List<String> names = new ArrayList<String>();
        // The first three adapter positions are left out; names are read from position 3 on, from
        // freshly made views.
        for (int i = 3; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_em_groupmember_name))
                    .getText().toString());
        }
        return names;
    }

    /** Taps the voice button twice; what the microphone gave is put where the recorder writes it. */
    private static void sendVoice(GMChatActivity chat) throws Exception {
        AccountSteps.tap(chat.findViewById(R.id.voice));
        // The recorder is a private field, read by reflection to get the path its shadow was
        // given.
        java.lang.reflect.Field field = GMChatActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        String path = shadowOf((MediaRecorder) field.get(chat)).getOutputPath();
        // Puts six bytes into that file before the second tap, so a file is there when the
        // recording ends and is sent.
        Files.write(new File(path).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        AccountSteps.tap(chat.findViewById(R.id.voice));
        // Waits until the chat shows a voice entry, then idles so pending work ends before the
        // room is torn down.
        AccountSteps.until(() -> ChatSteps.shown(chat).contains("(voice)"));
        AccountSteps.idle();
    }
}
