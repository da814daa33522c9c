package com.quavivio.app.bus.gpns;

import android.content.Context;
import android.content.Intent;

import com.quavivio.app.bus.activity.MainActivity;

/**
 * Builds the Intent a push notification opens: MainActivity with "dest" set to the intent type,
 * which MainActivity.handleIntent turns into the target screen (1 private message, 2 comment
 * list, 3 chat room, 4 community tab, 5 alarm URL, 7 gift tab).
 */
public class IntentFactory {

    /**
     * chatId, img and name are the sender's id, avatar and name, read back for a private message.
     */
    public Intent createIntent(Context context, int type, String chatId, String img, String name) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("dest", type);
        intent.putExtra("gm_message_chatid", chatId);
        intent.putExtra("gm_message_img", img);
        intent.putExtra("gm_message_name", name);
        // An already running MainActivity gets the intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
