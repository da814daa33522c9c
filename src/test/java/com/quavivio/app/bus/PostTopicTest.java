/*
 * Posts two community topics end to end and checks where each lands: a text topic in a section
 * chosen on the add screen, and a two-photo topic whose image upload is refused once. The helpers
 * act for the system: openAddTopic and pickTwoPhotos capture intents started for a result and
 * build the next screens from them, and runTopicService delivers the queued service starts to one
 * TopicService. shownTopic and shownTopicList search the visible view tree for the feed. The
 * refusal is switched on through the bus.refuse property only around the first service run, so the
 * resend goes through. TopicUploadList is shared state, holding one queued topic after the refusal
 * and none after the resend.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.muzhi.camerasdk.PhotoPickActivity;
import com.muzhi.camerasdk.view.ThumbnailImageView;
import com.quavivio.app.bus.activity.CommunityAddTopicActivity;
import com.quavivio.app.bus.activity.CommunityTopicDetailActivity;
import com.quavivio.app.bus.activity.CommunitySectionActivityNew;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.TopicUploadList;
import com.quavivio.app.bus.service.TopicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Posting topics from the community tab: one of text in a section picked from the list, one of two photos
 * whose first upload the server refuses; it stays queued, is resent from its menu in the feed and then shown
 * there, and in the topic, with both photos (one larger than its cell).
 */
@RunWith(RobolectricTestRunner.class)
public class PostTopicTest {

    /** On a stand-in server of its own, so that the topics posted here stay out of the other tests' feeds. */
    @Test
    public void aTopicInASectionAndOneWithTwoPhotosResentAfterARefusedUpload() throws Exception {
        Screens.onOwnServer(PostTopicTest::postTwoTopics);
    }

    private static void postTwoTopics() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700001201");
        CommunitySteps.openCommunityTab(main.get());

        // The captured intent both builds the add screen and later routes its result back to main.
        ShadowActivity.IntentForResult asked = openAddTopic(main);
        ActivityController<CommunityAddTopicActivity> add = AccountSteps.open(CommunityAddTopicActivity.class, asked.intent);
        View send = add.get().findViewById(R.id.actionbar_right);
        // Three spaces are blank once trimmed, which exercises the empty-content guard.
        AccountSteps.type(add.get(), R.id.addtopic_edittext, "   ");
        AccountSteps.idle();
        // Blank text leaves the send button off; behind it the screen's own check answers.
        assertFalse(send.isEnabled());
        send.performClick();
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
        // The section is picked by its label before the text is typed, so the posted topic carries
        // that section.
        CommunitySteps.tapText(add.get(), "公交吐槽");
        AccountSteps.type(add.get(), R.id.addtopic_edittext, "今天的车很准时");
        AccountSteps.idle();
        AccountSteps.tap(send);
        // The section screen is built from the intent the add screen started after sending; the
        // add screen is then closed.
        ActivityController<CommunitySectionActivityNew> section = AccountSteps.open(CommunitySectionActivityNew.class,
                CommunitySteps.next(add.get()));
        CommunitySteps.close(add);
        // The send only queues service starts; the topic is looked for in the section after they
        // are run.
        runTopicService();
        Topic first = shownTopic(section.get(), "今天的车很准时");
        // isAddTopic is true while a topic sits unsent in the queue (as after the refused upload
        // below), so false here means it was posted.
        assertFalse(first.isAddTopic());
        assertEquals("公交吐槽", first.getSection().getName());
        CommunitySteps.close(section);
        // main was paused when the add screen opened; resuming it is the return to the feed.
        main.resume();

        // The public Pictures directory is where the photo picker finds device pictures.
        savePicture("bus1.png", 0xff3366cc, 60, 40);
        savePicture("bus2.png", 0xffcc6633, 90, 60); // larger than its cell: asked for at the cell's size
        asked = openAddTopic(main);
        add = AccountSteps.open(CommunityAddTopicActivity.class, asked.intent);
        pickTwoPhotos(add.get());
        AccountSteps.type(add.get(), R.id.addtopic_edittext, "车窗外的风景");
        AccountSteps.idle();
        AccountSteps.tap(add.get().findViewById(R.id.actionbar_right));
        // The add screen's result code and intent are passed to main through its shadow, as on a
        // real return.
        shadowOf(main.get()).receiveResult(asked.intent, shadowOf(add.get()).getResultCode(), shadowOf(add.get()).getResultIntent());
        CommunitySteps.close(add);
        main.resume();
        // Only this run sees the refusal; the finally clears the property even if the run throws,
        // so the resend and later tests upload normally.
        System.setProperty("bus.refuse", "upload_image");
        try {
            runTopicService();
        } finally {
            System.clearProperty("bus.refuse");
        }
        // The refused topic stays in the shared upload queue and shows in the feed as still being
        // added.
        assertEquals(1, TopicUploadList.getInstance().getTopics().size());
        assertTrue(shownTopic(main.get(), "车窗外的风景").isAddTopic());
        CommunitySteps.scrollToText(main.get().getWindow().getDecorView(), "车窗外的风景"); // below the square's rooms
        CommunitySteps.findIn(main.get(), main.get().getString(R.string.topic_send_failed));

        CommunitySteps.tapText(main.get(), "车窗外的风景");
        // Tapping the failed topic opens a popup menu, which is the application's latest popup
        // window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AccountSteps.tap(CommunitySteps.find(menu.getContentView(), main.get().getString(R.string.resend)));
        // The resend queues another TopicService start; with the refusal cleared, running it
        // empties the queue.
        runTopicService();
        assertEquals(0, TopicUploadList.getInstance().getTopics().size());
        // Refreshing replaces the list's items with the server's copy of the topic, including the
        // picture addresses.
        refreshFeed(main.get());
        Topic second = shownTopic(main.get(), "车窗外的风景");
        assertFalse(second.isAddTopic());
        assertEquals(2, second.getPictures().size());
        for (Picture picture : second.getPictures()) {
            // The picture address itself is the failure message.
            assertTrue(picture.getPicture(), picture.getPicture().contains("/upload/"));
        }
        // shownTopic throws if missing, so this checks the first topic is still in the refreshed
        // feed.
        shownTopic(main.get(), "今天的车很准时");
        CommunitySteps.scrollToText(main.get().getWindow().getDecorView(), "车窗外的风景");
        assertPhotosShown(main.get().getWindow().getDecorView());
        CommunitySteps.tapText(main.get(), "车窗外的风景");
        // main is paused before the details screen is built, as when another activity covers it.
        main.pause();
        assertPhotosShown(AccountSteps.open(CommunityTopicDetailActivity.class, CommunitySteps.next(main.get()))
                .get().getWindow().getDecorView());
    }

    /** The two photos under root, once loaded, show the pictures, not the error tile. */
    private static void assertPhotosShown(View root) throws Exception {
        List<ImageView> photos = new ArrayList<ImageView>();
        collectPhotos(root, photos);
        assertEquals(2, photos.size());
        // Waits until neither photo is empty or still the image_default placeholder; a failed load
        // also ends the wait, showing the error tile, and is caught by the check below.
        AccountSteps.until(() -> {
            for (ImageView photo : photos) {
                if (photo.getDrawable() == null || shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.image_default) {
                    return false;
                }
            }
            return true;
        });
        for (ImageView photo : photos) {
            assertNotEquals(R.drawable.image_default_error, shadowOf(photo.getDrawable()).getCreatedFromResId());
        }
    }

    private static void collectPhotos(View root, List<ImageView> photos) {
        // Only visible ThumbnailImageViews count, so hidden cells do not change the expected 2; a
        // match's children are not searched.
        if (root instanceof ThumbnailImageView && root.isShown()) {
            photos.add(((ThumbnailImageView) root).getImageView());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectPhotos(((ViewGroup) root).getChildAt(i), photos);
            }
        }
    }

    /** The community tab's publish button; the add screen it asks for. */
    private static ShadowActivity.IntentForResult openAddTopic(ActivityController<? extends Activity> main) throws Exception {
        // Several views with actionbar_right can exist across the tabs, and findViewById would
        // return the first visible or not, so shown takes the visible one.
        AccountSteps.tap(shown(main.get().getWindow().getDecorView(), R.id.actionbar_right));
        // main is paused as when the add screen covers it; the caller resumes it later.
        main.pause();
        return shadowOf(main.get()).getNextStartedActivityForResult();
    }

    /** The "+" of the photo grid, two pictures of the device picked in the photo picker, compressed. */
    private static void pickTwoPhotos(CommunityAddTopicActivity add) throws Exception {
        // The add icon of the photo grid starts the picker for a result.
        AccountSteps.tap(add.findViewById(R.id.item_gridview_addtopic_iv));
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        PhotoPickActivity picker = AccountSteps.open(PhotoPickActivity.class, pick.intent).get();
        // The picker's layout root is the first child of the content frame; its GridView holds the
        // device pictures, where positions 0 and 1 are clicked.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof GridView) {
                ((GridView) screen.getChildAt(i)).performItemClick(null, 0, 0);
                ((GridView) screen.getChildAt(i)).performItemClick(null, 1, 1);
            }
        }
        AccountSteps.tap(screen.getChildAt(0));
        // The picker's result is handed to the add screen as the system would on its return.
        shadowOf(add).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final GridView grid = (GridView) add.findViewById(R.id.addtopic_pic_gridview);
        // The grid holds the two photos plus the add cell, so a count of 3 means both photos were
        // compressed and added.
        AccountSteps.until(() -> grid.getAdapter().getCount() == 3);
    }

    private static void savePicture(String name, int color, int width, int height) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the directory, which may not exist yet in a fresh test environment.
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(pictures, name));
        // PNG is lossless, so the quality 90 has no effect on it.
        picture.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.close();
    }

    /** What the system does with the services the app started: TopicService's commands go to one instance. */
    private static void runTopicService() throws Exception {
        ServiceController<TopicService> service = null;
        Intent intent;
        // Drains every service start the application recorded; starts of other services are
        // dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(TopicService.class.getName())) {
                // The first TopicService intent creates the instance; each intent, that one
                // included, is then delivered to it as a command.
                service = service == null ? Robolectric.buildService(TopicService.class, intent).create() : service;
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        final ServiceController<TopicService> started = service;
        // Waits until the service stops itself after its work; with no TopicService start the wait
        // ends at once.
        AccountSteps.until(() -> started == null || shadowOf(started.get()).isStoppedBySelf());
        AccountSteps.idle();
    }

    /** The user's pull on the shown list of topics. */
    private static void refreshFeed(Activity main) throws Exception {
        View list = shownTopicList(main.getWindow().getDecorView());
        // Climbs from the inner ListView to the PullToRefreshBase that wraps it, where a refresh
        // is started.
        while (!(list instanceof PullToRefreshBase)) {
            list = (View) list.getParent();
        }
        ((PullToRefreshBase<?>) list).setRefreshing();
        // Two seconds of the app's work let the refresh fetch and rebind the list.
        StartApp.run(2);
    }

    /** The topic of the shown list whose text holds the words. */
    private static Topic shownTopic(Activity screen, String words) {
        android.widget.ListView list = (android.widget.ListView) shownTopicList(screen.getWindow().getDecorView());
        // Searches the adapter's items, not the laid-out rows, so a topic scrolled out of view is
        // still found; the first topic containing the words wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Topic && ((Topic) item).getContent().contains(words)) {
                return (Topic) item;
            }
        }
        throw new AssertionError("no topic " + words);
    }

    private static View shownTopicList(View root) {
        // A list counts only if it is visible and shows at least one topic, which skips the lists
        // of hidden tabs and other visible lists.
        if (root instanceof android.widget.ListView && root.isShown()
                && !CommunitySteps.shownTopicIds(root).isEmpty()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownTopicList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shown(View root, int id) {
        // Depth-first: the first visible view with the id is returned, and null if there is none.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
