/*
 * Robolectric tests of FormatUtils' distance and duration text, at the points where the units
 * change.
 */
package com.quavivio.app.bus.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The walk distance and trip time that the transit plan lists show. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void distanceTurnsToKilometresFromOneThousandMetres() {
        // Below 1000 stays in metres; from 1000 on it is kilometres, with no decimal for 2000 and
        // one decimal for 1500.
        assertEquals("999米", FormatUtils.formatDistance(999));
        assertEquals("2公里", FormatUtils.formatDistance(2000));
        assertEquals("1.5公里", FormatUtils.formatDistance(1500));
    }

    @Test
    public void durationShowsHoursAndMinutes() {
        // Input is seconds and minutes round down: 59 gives 0, and 3720 is 1 hour plus 120 s, so 2
        // minutes. An exact hour leaves the minutes out.
        assertEquals("0分钟", FormatUtils.formatDuration(59));
        assertEquals("1小时", FormatUtils.formatDuration(3600));
        assertEquals("1小时 2分钟", FormatUtils.formatDuration(3720));
    }
}
