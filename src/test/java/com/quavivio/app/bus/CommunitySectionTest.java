/*
 * Checks that a section opened from the community tab's section row lists only its own topics,
 * newest first. For 公交吐槽 that means 5003 then 5001, with 5002 of the other section left out.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quavivio.app.bus.activity.CommunitySectionActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** A section from the community tab's row of sections. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySectionTest {

    @Test
    public void aSectionListsItsOwnTopicsNewestFirst() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        CommunitySteps.openCommunityTab(main.get());
        CommunitySteps.tapText(main.get(), "公交吐槽");
        // The main screen is paused before the section screen is built from the intent it started.
        main.pause();
        ActivityController<CommunitySectionActivityNew> section = AccountSteps.open(CommunitySectionActivityNew.class,
                CommunitySteps.next(main.get()));
        // Waits for the section's topics to load before the list is read.
        AccountSteps.idle();

        assertEquals(Arrays.asList("5003", "5001"), CommunitySteps.shownTopicIds(section.get().getWindow().getDecorView()));
    }
}
