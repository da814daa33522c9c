/*
 * One user opens the community events list from the community tab, opens the first event and signs
 * up. On return the event shows as signed up, and a second tap on the same button opens the user's
 * events, which include it. The last part checks paging in that list. Pulling from the end adds a
 * footer, and a refresh on resume with needRefresh set removes it again and leaves the list
 * pullable from the end.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.activity.ActRegisterActivity;
import com.quavivio.app.bus.activity.CommActDetailActivity;
import com.quavivio.app.bus.activity.CommActListActivity;
import com.quavivio.app.bus.activity.MyActivityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Community events from the community tab's row of activities: the list, an event, signing up, and again. */
@RunWith(RobolectricTestRunner.class)
public class EventSignUpTest {

    @Test
    public void signedUpEventOpensMyEventsOnTheSecondTap() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13800000071");
        CommunitySteps.openCommunityTab(main.get());
        CommunitySteps.tapText(main.get(), main.get().getString(R.string.square_activity_title));
        main.pause();
        ActivityController<CommActListActivity> list = AccountSteps.open(CommActListActivity.class,
                CommunitySteps.next(main.get()));

        // The first category's one event; the list's own header row comes first.
        final ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.actListListView)).getRefreshableView();
        // Waits until the adapter, which also counts header and footer rows, holds more than two
        // rows.
        AccountSteps.until(() -> rows.getAdapter().getCount() > 2);
        // Position 1 is the first event because position 0 is the list's header row, and the same
        // position goes to performItemClick.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("小小公交司机体验日", CommunitySteps.text(row.findViewById(R.id.textViewTitle)));
        rows.performItemClick(row, 1, 1);
        list.pause();
        ActivityController<CommActDetailActivity> detail = AccountSteps.open(CommActDetailActivity.class,
                CommunitySteps.next(list.get()));
        TextView sign = (TextView) detail.get().findViewById(R.id.textViewSign);
        assertEquals(detail.get().getString(R.string.register_now), sign.getText().toString());

        AccountSteps.tap(sign);
        detail.pause();
        ActivityController<ActRegisterActivity> register = AccountSteps.open(ActRegisterActivity.class,
                CommunitySteps.next(detail.get()));
        // tapUntilToast must leave a toast, and that toast must carry the success text.
        AccountSteps.tapUntilToast(register.get().findViewById(R.id.act_submit));
        assertEquals(register.get().getString(R.string.act_register_success), ShadowToast.getTextOfLatestToast());
        // A successful sign-up closes the form.
        assertTrue(register.get().isFinishing());
        CommunitySteps.close(register);

        // Back on the event, which the server now counts as signed up: a second tap opens one's events.
        detail.resume();
        AccountSteps.idle();
        // The same button view is read after resume, and its label now shows the signed-up text.
        assertEquals(detail.get().getString(R.string.registered_signed), sign.getText().toString());
        AccountSteps.tap(sign);
        detail.pause();
        ActivityController<MyActivityActivity> mine = AccountSteps.open(MyActivityActivity.class,
                CommunitySteps.next(detail.get()));
        CommunitySteps.findIn(mine.get(), "小小公交司机体验日");

        // Paged to the end, then refreshed on return (as after another sign-up): the list pages again.
        final PullToRefreshListView events = (PullToRefreshListView) mine.get().findViewById(R.id.my_activity_list);
        // The footer count before paging is the baseline for the checks below.
        final int footers = events.getRefreshableView().getFooterViewsCount();
        CommunitySteps.pull(events, true);
        // Pulling to the end adds one footer row.
        assertEquals(footers + 1, events.getRefreshableView().getFooterViewsCount());
        // needRefresh is static. Setting it before the pause and resume makes the screen reload on
        // resume, which takes the added footer away.
        MyActivityActivity.needRefresh = true;
        mine.pause().resume();
        StartApp.run(2);
        assertEquals(footers, events.getRefreshableView().getFooterViewsCount());
        // The list is left able to page from the end again.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, events.getMode());
    }
}
