/*
 * Checks one's own community page and changing its pictures. The test logs in, opens the page from
 * the mine tab's community row, and checks the name, the one topic and the topic count. It then
 * writes a picture into the public Pictures folder and uses it as the new cover and the new
 * avatar. The cover goes through the album menu and the pick helper only. The avatar also goes
 * through a crop activity, whose output file the test writes itself. Last, a fresh user request to
 * the server must show both uploaded images.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.muzhi.camerasdk.PhotoPickActivity;
import com.quavivio.app.bus.activity.CommunityMyPageActivity;
import com.quavivio.app.bus.adapter.ConversationListAdapter;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.BusOnlineAPIClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** One's own community page from the mine tab: one's topics, and a new cover and avatar from the device's pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityMyPageTest {

    @Test
    public void myPageListsMyTopicsAndTakesANewCoverAndAvatar() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000020");
        // A click on the mine list at ITEM_COMMUNITY is what starts the community page.
        shadowOf(MineTab.mineList(main.get())).performItemClick(ConversationListAdapter.ITEM_COMMUNITY);
        // The main screen is paused before the next activity is built, as it would be when the
        // user leaves it.
        main.pause();
        CommunityMyPageActivity page = AccountSteps.open(CommunityMyPageActivity.class, CommunitySteps.next(main.get())).get();
        assertEquals("蛇口老司机", CommunitySteps.text(page.findViewById(R.id.head_user_name)));
        assertEquals(Arrays.asList("5001"), CommunitySteps.shownTopicIds(page.getWindow().getDecorView()));
        // The indicator's first child must read the formatted topic count of 1, matching the
        // single topic 5001.
        assertEquals(page.getString(R.string.personal_info_topic_indicator, 1),
                CommunitySteps.text(((ViewGroup) page.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(0)));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 60 by 40 solid picture; its width of 60 is checked against the server's cover record
        // at the end.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"));
        // PNG is lossless, so the quality of 90 has no effect on this file.
        picture.compress(Bitmap.CompressFormat.PNG, 90, out);
        // The stream is closed before the picker lists the folder, so the file is complete.
        out.close();
        // Tapping the top view raises the cover menu; the head icon below raises the avatar menu.
        AccountSteps.tap(page.findViewById(R.id.id_stickynavlayout_topview));
        CommunitySteps.tapMenu(page.getString(R.string.change_from_album));
        pick(page);
        AccountSteps.tap(page.findViewById(R.id.head_user_icon));
        CommunitySteps.tapMenu(page.getString(R.string.change_from_album));
        pick(page);
        // After the avatar pick, the page starts a crop activity for a result: its data is the
        // source picture and EXTRA_OUTPUT the file it expects back.
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        FileOutputStream cropped = new FileOutputStream(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The test does the crop's work, decoding the source and writing it as JPEG to the output
        // path.
        BitmapFactory.decodeFile(crop.intent.getData().getPath()).compress(Bitmap.CompressFormat.JPEG, 90, cropped);
        cropped.close();
        // RESULT_OK with an empty intent is enough, since the page reads the file it named itself.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waits until the upload has finished and the app's user image holds an uploaded path.
        AccountSteps.until(() -> BusOnlineApp.user.getImg().contains("/upload/"));

        // The record is fetched anew from the server, so the checks compare stored values with the
        // app's in-memory user.
        User seen = (User) new BusOnlineAPIClient(RuntimeEnvironment.getApplication()).request1032(0, "20001", null).data;
        assertEquals(BusOnlineApp.user.getImg(), seen.getImg());
        assertEquals(BusOnlineApp.user.getBackground().get(0).getPicture(), seen.getBackground().get(0).getPicture());
        assertTrue(seen.getBackground().get(0).getPicture().contains("/upload/"));
        // The cover keeps the picture's full width of 60, since it was not cropped.
        assertEquals(60, seen.getBackground().get(0).getWidth());
    }

    /** Chooses the device's picture in the photo picker the page opened. */
    private static void pick(Activity page) throws Exception {
        // The intent the page started for the picker is used to build the picker activity.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        PhotoPickActivity picker = AccountSteps.open(PhotoPickActivity.class, pick.intent).get();
        // The content view's first child is the picker's layout; the grid is found among its
        // children.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof GridView) {
                ((GridView) screen.getChildAt(i)).performItemClick(null, 0, 0);
            }
        }
        // The picker's result code and intent are handed back to the page, as if the picker had
        // finished.
        shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets the page process the result before the next step taps anything.
        AccountSteps.idle();
    }
}
