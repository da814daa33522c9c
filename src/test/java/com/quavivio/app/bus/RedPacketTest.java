/*
 * Two flows through the community's red packets run against the data file's packets. In the first,
 * a logged-in restart shows the daily packet dialog, which opens the community tab. There the test
 * checks a card's place and map overlays, opens a packet to see its takers, and finds the other
 * packet already emptied. In the second, a red-packet post gets as far as sending and then stops
 * at a toast while the create screen stays open. The helpers type and box find a text box by its
 * hint, shownCards collects the visible packet cards in view-tree order, and the @After method
 * clears the position and services these tests set up.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.activity.CommunityAddTopicActivity;
import com.quavivio.app.bus.activity.CommunitySectionActivityNew;
import com.quavivio.app.redpacket.activity.CreateRedPacketActivity;
import com.quavivio.app.redpacket.activity.DetailRedPacketActivity;
import com.quavivio.app.redpacket.activity.RedPacketMapActivity;
import com.quavivio.app.redpacket.util.AllocInfo;
import com.quavivio.app.redpacket.widget.RedPacketTopicView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Red packets of the community, as the data file has them: 8001 on topic 5003 (3 shares within 3 km of
 * 华侨城站, one taken) and 8002 on topic 5001 (both shares taken). The daily red packet of the city leads
 * a logged-in user to the community.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen: the feed shows its three topics at once
public class RedPacketTest {

    /**
     * Runs after each test, whether it passed or failed, so the position from placeAt and the
     * services started here don't carry into later tests.
     */
    @After
    public void forgetThePosition() {
        Screens.forgetPosition();
    }

    @Test
    public void dailyPacketLeadsToTheCommunityWhereOneIsOpenedAndOneIsAlreadyTaken() throws Exception {
        // placeAt also empties the app's static map of location listeners, so only this test's
        // screens receive the position.
        Screens.placeAt("22.5400,113.9800"); // 720 m from 华侨城站
        ActivityController<? extends Activity> first = AccountSteps.launch();
        AccountSteps.logIn(first, "13600000062");
        // The first launch only logs in; destroying it makes the next launch start as a user who
        // is already logged in.
        first.pause().stop().destroy();

        // Started again, logged in: the day's red packet shows; opening it goes to the community tab.
        final ActivityController<? extends Activity> main = AccountSteps.launch();
        // Robolectric runs no services on its own, so the ones the app asked for during launch are
        // created and started here, before the wait for the dialog.
        Screens.startServices();
        // Polls until a dialog exists and is showing; getLatestDialog alone could return an
        // earlier dialog that has already been dismissed.
        AccountSteps.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog daily = ShadowDialog.getLatestDialog();
        assertEquals("公交小助手", ((TextView) daily.findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals("每日红包，天天好运", ((TextView) daily.findViewById(R.id.textViewRPTitle)).getText().toString());
        // The tap goes to the dialog's root view, the first child of android.R.id.content, not to
        // a particular button.
        AccountSteps.tap(((ViewGroup) daily.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(!daily.isShowing());
        assertEquals("community", ((TabHost) main.get().findViewById(R.id.tabhost)).getCurrentTabTag());
        StartApp.run(3);

        // The card of 8001, on the newest topic, tells where it can be opened; its place on the map, with the user's position.
        RedPacketTopicView card = shownCards(main.get().getWindow().getDecorView(), new ArrayList<RedPacketTopicView>()).get(0);
        TextView place = (TextView) card.findViewById(R.id.location);
        assertEquals("华侨城站", place.getText().toString());
        AccountSteps.tap(place);
        // getNextStartedActivity consumes the intent started by the tap on the place, and the map
        // screen is built from it.
        RedPacketMapActivity map = AccountSteps.open(RedPacketMapActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        List<Object> overlays = Screens.overlays(((MapView) map.findViewById(R.id.bmapView)).getMap());
        // Overlays are listed in the order they were added: the first marker is at the latitude
        // given to placeAt, 22.5400, and the second is at 22.539.
        assertEquals(22.54, ((Marker) overlays.get(0)).getPosition().latitude, 1e-6);
        assertEquals(22.539, ((Marker) overlays.get(1)).getPosition().latitude, 1e-6);
        // Keeps the last Circle among the overlays; its radius field, read by reflection, must be
        // 3000 m, the 3 km range of 8001.
        Object circle = null;
        for (Object overlay : overlays) {
            circle = overlay instanceof Circle ? overlay : circle;
        }
        assertEquals(3000.0, (double) ReflectionHelpers.getField(circle, "radius"), 0);
        map.finish();

        AccountSteps.tap(card);
        Dialog open = ShadowDialog.getLatestDialog();
        assertEquals("等车辛苦啦", ((TextView) open.findViewById(R.id.textViewRPTitle)).getText().toString());
        AccountSteps.tap(open.findViewById(R.id.imageViewOpen));
        // The packet opens asynchronously, so the test waits until the main screen has started
        // something; peeking leaves the intent in place for getNextStartedActivity.
        AccountSteps.until(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        DetailRedPacketActivity detail = AccountSteps.open(DetailRedPacketActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).get();
        ListView allocs = ((PullToRefreshListView) detail.findViewById(R.id.listViewContentAlloc)).getRefreshableView();
        List<String> who = new ArrayList<String>();
        // The adapter can hold rows that are not AllocInfo, so only those rows are collected, by
        // name.
        for (int i = 0; i < allocs.getAdapter().getCount(); i++) {
            Object item = allocs.getAdapter().getItem(i);
            if (item instanceof AllocInfo) {
                who.add(((AllocInfo) item).getName());
            }
        }
        // Two takers, in list order: the share taken earlier in the data file, then the current
        // user, whose name comes from BusOnlineApp.user.
        assertEquals(2, who.size());
        assertEquals("科技园小林", who.get(0));
        assertEquals(BusOnlineApp.user.getName(), who.get(1));
        detail.finish();

        // 8002, on the oldest topic: both shares were taken before.
        List<RedPacketTopicView> cards = shownCards(main.get().getWindow().getDecorView(), new ArrayList<RedPacketTopicView>());
        assertEquals(2, cards.size());
        AccountSteps.tap(cards.get(cards.size() - 1));
        Dialog taken = ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.redpacket_clear), ((TextView) taken.findViewById(R.id.textViewRPTitle)).getText().toString());
        // isShown is false if the open button or any of its ancestors is hidden, so the check
        // passes however the dialog hides it.
        assertTrue(!taken.findViewById(R.id.imageViewOpen).isShown());
    }

    @Test
    public void aRedPacketPostIsMadeButItsPaymentNeverGoesThrough() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000063");
        CommunitySteps.openCommunityTab(main.get());
        CommunitySteps.tapText(main.get(), "公交吐槽");
        // The main screen is paused, as it would be under the section screen, before the intent it
        // started is opened.
        main.pause();
        Activity section = AccountSteps.open(CommunitySectionActivityNew.class, CommunitySteps.next(main.get())).get();
        AccountSteps.tap(section.findViewById(R.id.actionbar_right));
        Activity post = AccountSteps.open(CommunityAddTopicActivity.class, CommunitySteps.next(section)).get();
        // Switches the post's type so that the right action button leads to
        // CreateRedPacketActivity.
        AccountSteps.tap(post.findViewById(R.id.change_topic_type));
        AccountSteps.tap(post.findViewById(R.id.actionbar_right));
        CreateRedPacketActivity create = AccountSteps.open(CreateRedPacketActivity.class, CommunitySteps.next(post)).get();
        // Amount 2 and count 2 go into boxes found by their hint text, not by id.
        type(create, R.string.redpacket_create_amount_hint, "2");
        type(create, R.string.redpacket_create_num_hint, "2");
        AccountSteps.tapUntilToast(CommunitySteps.findIn(create, create.getString(R.string.send)));
        // The send ends at the not-installed toast and the create screen stays open, so no payment
        // starts.
        assertEquals(create.getString(R.string.toast_wx_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());
    }

    /** Types into the box with that hint. */
    private static void type(Activity activity, int hint, String text) {
        // box returns null when no view has that hint, so setText then throws NullPointerException
        // and the test fails at the missing box.
        box(activity.getWindow().getDecorView(), activity.getString(hint)).setText(text);
    }

    /**
     * Depth-first search: a view matches when it is a TextView whose hint, as a String, equals the
     * one wanted; children are tried in order and the first match wins.
     */
    private static TextView box(View view, String hint) {
        // String.valueOf turns a missing hint into "null", so equals never throws.
        if (view instanceof TextView && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = box(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds each shown RedPacketTopicView to found in tree order without searching inside it; a
     * card that isn't shown is searched like any other ViewGroup.
     */
    private static List<RedPacketTopicView> shownCards(View view, List<RedPacketTopicView> found) {
        if (view instanceof RedPacketTopicView && view.isShown()) {
            found.add((RedPacketTopicView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownCards(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
