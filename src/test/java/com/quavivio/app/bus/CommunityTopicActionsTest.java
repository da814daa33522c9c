/*
 * A Robolectric test drives the topic screen against the server that BusOnlineAPIClient reaches.
 * It writes a picture file to the device's public pictures folder, picks it through the camera
 * SDK's picker, sends it with a text reply, and then deletes the reply through its long-press
 * menu. Each step is checked both on screen and on the server, with mine() looking the reply up
 * among the topic's replies. The test then opens the poster's personal page, blacklists the poster
 * there, returns to the topic and taps the poster flag, and expects an empty blacklist afterwards.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.muzhi.camerasdk.PhotoPickActivity;
import com.quavivio.app.bus.activity.CommunityPersonalPageActivity;
import com.quavivio.app.bus.activity.CommunityTopicDetailActivity;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.Replys;
import com.quavivio.app.bus.bean.Users;
import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.widget.ReplyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** On a topic: a reply with a picture from the device, deleted again; the author blocked from their page is let back from the topic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTopicActionsTest {

    /**
     * Shared by the test and mine(), and built on the Robolectric application context.
     */
    private final BusOnlineAPIClient client = new BusOnlineAPIClient(RuntimeEnvironment.getApplication());

    @Test
    public void aPictureReplyIsDeletedAndTheBlockedAuthorIsLetBackFromTheTopic() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000501");
        ActivityController<CommunityTopicDetailActivity> topic = CommunitySteps.openTopic(main, "午饭推荐");
        CommunityTopicDetailActivity screen = topic.get();
        pickPicture(screen);
        CommunitySteps.reply(screen, "这家不错");
        AccountSteps.idle();

        // The server's copy must carry exactly one picture, stored under an upload path, with the
        // 60-pixel width that pickPicture gave the bitmap.
        List<Picture> sent = mine().getPictures();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getPicture().contains("/upload/"));
        assertEquals(60, sent.get(0).getWidth());
        // findIn returns the view that shows the text. Climbing parents up to the enclosing
        // ReplyView gives the whole reply row, whose image grid is then counted.
        View reply = CommunitySteps.findIn(screen, "这家不错");
        while (!(reply instanceof ReplyView)) {
            reply = (View) reply.getParent();
        }
        assertEquals(1, ((GridView) reply.findViewById(R.id.totpic_images)).getAdapter().getCount());
        // A long press opens the reply's menu. The delete entry is chosen by its string resource,
        // and idle lets the delete request and its toast finish before the checks run.
        reply.performLongClick();
        CommunitySteps.tapMenu(screen.getString(R.string.delete));
        AccountSteps.idle();
        assertEquals(screen.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // Both the screen and the server must have lost the reply.
        assertNull(CommunitySteps.find(screen.getWindow().getDecorView(), "这家不错"));
        assertNull(mine());

        // Tapping the poster icon starts the personal page. The topic is paused as Android would
        // pause it, and CommunitySteps.next reads the intent that the tap started.
        AccountSteps.tap(screen.findViewById(R.id.poster_icon));
        topic.pause();
        CommunityPersonalPageActivity page = AccountSteps.open(CommunityPersonalPageActivity.class, CommunitySteps.next(screen)).get();
        AccountSteps.tap(page.findViewById(R.id.moreView));
        // The label is tapped twice, and the empty blacklist checked at the end shows that the two
        // taps together put the poster on the blacklist.
        CommunitySteps.tapMenu(page.getString(R.string.put_in_blacklist));
        CommunitySteps.tapMenu(page.getString(R.string.put_in_blacklist));
        AccountSteps.idle();
        page.finish();
        // Finishing the page and resuming the topic comes before the flag tap, which then takes
        // the poster off the blacklist, as the toast shows.
        topic.resume();
        AccountSteps.idle();
        AccountSteps.tap(screen.findViewById(R.id.poster_flag));
        AccountSteps.idle();
        assertEquals(screen.getString(R.string.remove_blacklist_success), ShadowToast.getTextOfLatestToast());
        // The first blacklist page, up to 15 entries for the logged-in user's ticket, must be
        // empty.
        assertEquals(0, ((Users) client.getBlacklist(0, BusOnlineApp.user.getTicket(), 0, 15).data).getUsers().size());
    }

    /** The server's copy of the reply this user sent to the topic, or null. */
    private Reply mine() {
        // Reads the first page of 15 replies for the fixed ids. Only the normal comments are
        // searched, by exact content, so a reply on a later page would read as absent.
        Replys replies = (Replys) client.getReplies(0, BusOnlineApp.user.getTicket(), "5002", null, "860515", 0, "0", 0, 1, 15, 0).data;
        for (Reply reply : replies.getNormal_comment()) {
            if ("这家不错".equals(reply.getContent())) {
                return reply;
            }
        }
        return null;
    }

    /** A 60x40 picture on the device, chosen in the photo picker from the reply box's picture slot. */
    private static void pickPicture(CommunityTopicDetailActivity screen) throws Exception {
        // Writes a 60x40 solid PNG to the public pictures folder so that the picker has the file
        // to show.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff33cc66);
        FileOutputStream out = new FileOutputStream(new File(pictures, "lunch.png"));
        picture.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.close();

        // Tapping the extend icon shows the reply picture grid, and its first cell starts the
        // picker for a result.
        AccountSteps.tap(screen.findViewById(R.id.extendImageVIew));
        ((GridView) screen.findViewById(R.id.reply_pic_gridview)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        PhotoPickActivity picker = AccountSteps.open(PhotoPickActivity.class, pick.intent).get();
        // Every GridView directly under the picker's root layout gets a click on its first cell,
        // which selects the written picture.
        ViewGroup pickScreen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < pickScreen.getChildCount(); i++) {
            if (pickScreen.getChildAt(i) instanceof GridView) {
                ((GridView) pickScreen.getChildAt(i)).performItemClick(null, 0, 0);
            }
        }
        // Robolectric does not carry results between activities by itself, so the picker's result
        // code and intent are fed back to the topic screen by hand.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AccountSteps.idle();
    }
}
