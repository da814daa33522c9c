package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The community tab's feed, from the launcher, logged out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityFeedTest {

    @Test
    public void feedListsTheCitysTopicsNewestFirstWithItsSections() throws Exception {
        Activity main = AccountSteps.launch().get();
        CommunitySteps.openCommunityTab(main);

        // The data file's three topics of the city were posted 40, 120 and 300 minutes before the start.
        assertEquals(Arrays.asList("5003", "5002", "5001"), CommunitySteps.shownTopicIds(main.getWindow().getDecorView()));
        assertTrue(CommunitySteps.findIn(main, "公交吐槽").isShown());
        assertTrue(CommunitySteps.findIn(main, "深圳生活").isShown());

        // The square's row of the city's chat rooms, each with its picture.
        CommunitySteps.scrollToText(main.getWindow().getDecorView(), "深圳公交聊天室");
        StartApp.run(1);
        View room = (View) CommunitySteps.findIn(main, "深圳公交聊天室").getParent();
        assertEquals(255, Color.alpha(Screens.centrePixel(room.findViewById(R.id.chatroom_img))));
    }
}
