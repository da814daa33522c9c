/*
 * The test opens the gift tab, taps the row at adapter position 2, opens the GiftMobilePopActivity
 * it starts and taps play, then opens the GiftVideoActivity started from there. It checks the
 * player's video URI against the server address plus the video url in the shared data file. It
 * then fires the prepared listener to see playback start.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.quavivio.app.bus.activity.GiftMobilePopActivity;
import com.quavivio.app.bus.activity.GiftVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The gift tab's video: off Wi-Fi the mobile-data prompt first, then the video of the server's gift list plays. */
@RunWith(RobolectricTestRunner.class)
public class GiftVideoTest {

    @Test
    public void videoRowPlaysTheGiftVideoAfterTheMobileDataPrompt() throws Exception {
        Activity main = AccountSteps.launch().get();
        final RecyclerView list = GiftTabTest.giftList(main);
        // Position 2 follows the menu row and the gift group, and the test waits until that row is
        // bound before tapping it.
        AccountSteps.until(() -> list.findViewHolderForAdapterPosition(2) != null);
        AccountSteps.tap(list.findViewHolderForAdapterPosition(2).itemView);

        GiftMobilePopActivity prompt = AccountSteps.open(GiftMobilePopActivity.class,
                shadowOf(main).getNextStartedActivity()).get();
        AccountSteps.tap(prompt.findViewById(R.id.imageViewPlay));
        GiftVideoActivity player = AccountSteps.open(GiftVideoActivity.class,
                shadowOf(prompt).getNextStartedActivity()).get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        String url = Screens.data().getAsJsonObject("gifts").getAsJsonObject("video").get("url").getAsString();
        assertEquals("http://" + System.getProperty("bus.server") + url, video.getVideoURIString());
        // ShadowVideoView never prepares media itself, so the test calls the listener the player
        // registered to reach the started state.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
