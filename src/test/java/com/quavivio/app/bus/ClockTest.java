/*
 * Drives the clock-in game end to end through the helper steps. Each test sets the shared app and
 * server clock, logs in, joins from the traffic tab's shortcut and checks in, then reads the texts
 * of list rows to check work times, ranks, minutes early or late and spurs. Location is reported
 * by a property plus a broadcast once BusOnlineService is created, and that is how the second test
 * reaches the automatic check-in pop-up. Before each test the default time zone is switched to
 * Shanghai. After each test it is restored, and the clock and location properties are cleared, so
 * no test leaks time or place into the next.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quavivio.app.bus.activity.ClockCheckInActivity;
import com.quavivio.app.bus.activity.ClockMyPageActivity;
import com.quavivio.app.bus.activity.ClockPraiseListActivity;
import com.quavivio.app.bus.activity.ClockRankListActivity;
import com.quavivio.app.bus.service.BusOnlineService;
import com.quavivio.app.bus.service.RequestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

/** The "on time to work" clock-in game against the stand-in server, at clocks the tests set. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavivio.app.bus")
public class ClockTest {

    /**
     * Kept so tearDown can restore the JVM-wide default zone, which every test in the run shares.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<? extends Activity> main;

    /** The phone is in Shenzhen: the app formats its clock in the default time zone. */
    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /** The main screen goes, and with it its location listener, which the app keeps in a static map. */
    @After
    public void tearDown() {
        // main is still null when a test fails before launching, and then there is no screen to
        // tear down.
        if (main != null) {
            main.pause().stop().destroy();
        }
        TimeZone.setDefault(zone);
        ClockSteps.resetClockAndPlace();
    }

    @Test
    public void joiningFromTheShortcutKeepsTheWorkTimeRefusesAnEarlyCheckInAndNextTimeOpensThePlayersPage() throws Exception {
        // At 05:50, two hours and ten minutes before the 08:00 work time that join sets, the
        // check-in below is refused as too early.
        ClockSteps.setClock("2027-01-04T05:50");
        main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000001");

        ActivityController<ClockMyPageActivity> page = ClockSteps.join(main);
        assertEquals(Arrays.asList(page.get().getString(R.string.work_time, "08:00")), ClockSteps.texts(page.get(), R.id.clockListView, R.id.textViewWorkTime));
        // No one has checked in yet, so the champion row shows the first-check text.
        assertEquals(Arrays.asList(page.get().getString(R.string.first_check_info)), ClockSteps.texts(page.get(), R.id.clockListView, R.id.textViewChampion));
        ActivityController<ClockCheckInActivity> early = ClockSteps.openCheckIn(page);
        AccountSteps.tap(early.get().findViewById(R.id.textViewCheckin));
        assertEquals(early.get().getString(R.string.clock_checkin_too_early), ShadowToast.getTextOfLatestToast());
        early.pause().stop().destroy();
        page.pause().stop().destroy();
        main.resume();

        // Once the user has joined, the same shortcut starts the player's page for the logged-in
        // user instead of the landing screen.
        Intent again = ClockSteps.shortcut(main);
        assertEquals(ClockMyPageActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(BusOnlineApp.user.getUid(), again.getStringExtra(ClockMyPageActivity.EXTRA_USER_ID));
    }

    @Test
    public void checkInPopsUpNearTheWorkPlaceInTheGameHoursOnly() throws Exception {
        ClockSteps.setClock("2027-02-01T05:30");
        main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000002");
        ActivityController<ClockMyPageActivity> page = ClockSteps.join(main);
        AccountSteps.tap(page.get().findViewById(R.id.actionbar_right));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(0).performClick();
        page.pause().stop().destroy();
        // The location broadcasts below are sent only after this service is created, and the
        // pop-up is read from the starts the application records.
        Robolectric.buildService(BusOnlineService.class).create();
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        // Starts recorded so far are dropped, so a null below means that no pop-up was started,
        // not that an older intent is left over.
        started.clearNextStartedActivities();

        // At 05:30, being near the work place starts nothing.
        ClockSteps.locateAt(ClockSteps.NEAR_WORK);
        assertNull(started.getNextStartedActivity());
        // At 06:10 the far point starts nothing. Only the near point reported right after it
        // brings the pop-up, marked as shown automatically.
        ClockSteps.setClock("2027-02-01T06:10");
        ClockSteps.locateAt(ClockSteps.FAR_FROM_WORK);
        assertNull(started.getNextStartedActivity());
        ClockSteps.locateAt(ClockSteps.NEAR_WORK);
        Intent popUp = started.getNextStartedActivity();
        assertTrue(popUp.getBooleanExtra(ClockCheckInActivity.EXTRA_IS_AUTO_SHOW, false));

        ActivityController<ClockRankListActivity> ranks = ClockSteps.checkIn(
                AccountSteps.open(ClockCheckInActivity.class, popUp));
        assertEquals(Arrays.asList(BusOnlineApp.user.getName(), BusOnlineApp.user.getName()),
                ClockSteps.texts(ranks.get(), R.id.clockListView, R.id.textViewName));
        assertEquals(Arrays.asList("2027-02-01"), ClockSteps.texts(ranks.get(), R.id.clockListView, R.id.textViewDate));
        String early = ranks.get().getString(R.string.advance_min, 110);
        // From 06:10 to 08:00 is 110 minutes, and that is the number of minutes early shown in
        // both time rows.
        assertEquals(Arrays.asList(early, early), ClockSteps.texts(ranks.get(), R.id.clockListView, R.id.textViewTime));

        // Back from the background, the list still closes when the user confirms a login elsewhere.
        ranks.pause().stop().start().resume();
        // The broadcast comes after the list has gone to the background and back, so its closing
        // shows the receiver still works after the restart.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RequestService.TWO_DEVICES_CONFIRM_ACTION));
        AccountSteps.idle();
        assertTrue(ranks.get().isFinishing());
    }

    @Test
    public void twoPlayersOnTimeAndLateOnTwoDaysSeeTheirRanksHistoriesAndSpurs() throws Exception {
        // Player A checks in at 07:40, 20 minutes before 08:00, and logs out. Player B then joins
        // and checks in late at 08:10 on the same day.
        ClockSteps.setClock("2027-03-01T07:40");
        main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000003");
        String a = BusOnlineApp.user.getName();
        ActivityController<ClockMyPageActivity> page = ClockSteps.join(main);
        Robolectric.buildService(BusOnlineService.class).create();
        // The near point is reported once. The location property stays set for every later
        // check-in until tearDown clears it.
        ClockSteps.locateAt(ClockSteps.NEAR_WORK);
        ClockSteps.checkIn(ClockSteps.openCheckIn(page)).pause().stop().destroy();
        main.resume();
        ClockSteps.logOut(main);

        AccountSteps.logIn(main, "13600000004");
        String b = BusOnlineApp.user.getName();
        page = ClockSteps.join(main);
        ClockSteps.setClock("2027-03-01T08:10");
        ActivityController<ClockRankListActivity> ranks = ClockSteps.checkIn(ClockSteps.openCheckIn(page));
        // B's own name leads, then the day's ranks list A, on time, ahead of B, who was late.
        assertEquals(Arrays.asList(b, a, b), ClockSteps.texts(ranks.get(), R.id.clockListView, R.id.textViewName));
        // Tapping the praise count of the second row, A's, gives A the spur that the page and the
        // spur list show at the end.
        ClockSteps.views(ranks.get(), R.id.clockListView, R.id.textViewPraiseCount).get(1).performClick();
        AccountSteps.idle();
        ranks.pause().stop().destroy();

        // On the next day the roles swap: B checks in early at 07:50 and A late at 08:05, so A
        // ranks second.
        ClockSteps.setClock("2027-03-02T07:50");
        page = AccountSteps.open(ClockMyPageActivity.class, ClockSteps.shortcut(main));
        ClockSteps.checkIn(ClockSteps.openCheckIn(page)).pause().stop().destroy();
        ClockSteps.logOut(main);

        AccountSteps.logIn(main, "13600000003");
        ClockSteps.setClock("2027-03-02T08:05");
        page = AccountSteps.open(ClockMyPageActivity.class, ClockSteps.shortcut(main));
        ranks = ClockSteps.checkIn(ClockSteps.openCheckIn(page));
        assertEquals(Arrays.asList(a, b, a), ClockSteps.texts(ranks.get(), R.id.clockListView, R.id.textViewName));
        // Only the first rank text is checked: A's place that day, second.
        assertEquals(Arrays.asList(ranks.get().getString(R.string.sort_at, "2")), ClockSteps.texts(ranks.get(), R.id.clockListView, R.id.textViewRankOrDistance).subList(0, 1));
        ranks.pause().stop().destroy();

        page = AccountSteps.open(ClockMyPageActivity.class, ClockSteps.shortcut(main));
        // Punch times come newest first. The second day shows late, and the first day shows 20
        // minutes early, from 07:40 against 08:00.
        assertEquals(Arrays.asList(page.get().getString(R.string.lated), page.get().getString(R.string.advance_min, 20)), ClockSteps.texts(page.get(), R.id.clockListView, R.id.textViewPunchTime));
        assertEquals(Arrays.asList(page.get().getString(R.string.rank_at_s, "2")), ClockSteps.texts(page.get(), R.id.clockListView, R.id.textViewRank));
        // Only the first praise text is checked. It counts the one spur B gave on the first day.
        assertEquals(Arrays.asList(page.get().getString(R.string.got_spur_s, "1")), ClockSteps.texts(page.get(), R.id.clockListView, R.id.textViewPraiseCount).subList(0, 1));
        AccountSteps.tap(page.get().findViewById(R.id.textViewPraiseCount));
        ActivityController<ClockPraiseListActivity> spurs = AccountSteps.open(ClockPraiseListActivity.class,
                shadowOf(page.get()).getNextStartedActivity());
        // The spur list loads only on a pull-down, which pullDown triggers through the list's
        // refresh listener.
        ClockSteps.pullDown(spurs.get(), R.id.clockListView);
        assertEquals(Arrays.asList(b), ClockSteps.texts(spurs.get(), R.id.clockListView, R.id.senderName));
    }
}
