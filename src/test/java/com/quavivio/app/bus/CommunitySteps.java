package com.quavivio.app.bus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavivio.app.bus.activity.CommunityTopicDetailActivity;
import com.quavivio.app.bus.activity.UserInfoActivity;
import com.quavivio.app.bus.bean.LoginInfo;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.widget.MTextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps of the community jobs as a user takes them: the community tab, a topic from its feed, logging out. */
class CommunitySteps {

    /** The text a view shows; MTextView keeps its own. */
    static String text(View view) {
        return String.valueOf(view instanceof MTextView ? ((MTextView) view).getTextString() : ((TextView) view).getText());
    }

    /** The first shown view under root that shows the text. */
    static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text(root).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findIn(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("shows " + text, view);
        return view;
    }

    /** Taps the words where a user would: the innermost tap target that holds them. */
    static void tapText(Activity activity, String words) {
        View view = findIn(activity, words);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AccountSteps.tap(view);
    }

    /** The topics of the shown list of topics, in its order. */
    static List<String> shownTopicIds(View root) {
        List<String> ids = new ArrayList<String>();
        if (root instanceof ListView && root.isShown()) {
            for (int i = 0; i < ((ListView) root).getAdapter().getCount(); i++) {
                Object item = ((ListView) root).getAdapter().getItem(i);
                if (item instanceof Topic) {
                    ids.add(((Topic) item).getId());
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ids.addAll(shownTopicIds(((ViewGroup) root).getChildAt(i)));
            }
        }
        return ids;
    }

    static void openCommunityTab(Activity main) throws InterruptedException {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("community");
        StartApp.run(3);
    }

    /** From the community tab of the main screen, which is paused meanwhile: the topic whose text holds the words. */
    static ActivityController<CommunityTopicDetailActivity> openTopic(ActivityController<? extends Activity> main, String words)
            throws Exception {
        openCommunityTab(main.get());
        scrollToText(main.get().getWindow().getDecorView(), words);
        tapText(main.get(), words);
        main.pause();
        return AccountSteps.open(CommunityTopicDetailActivity.class, shadowOf(main.get()).getNextStartedActivity());
    }

    /** Scrolls the shown lists under root row by row until the words show, as a user's swipe brings them into view. */
    static void scrollToText(View root, String words) throws InterruptedException {
        if (root instanceof ListView && root.isShown()) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount() && find(root, words) == null; i++) {
                list.setSelection(i);
                StartApp.run(1);
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount() && find(root, words) == null; i++) {
                scrollToText(((ViewGroup) root).getChildAt(i), words);
            }
        }
    }

    /** Types into the reply box and taps send, as a user does (taps closer than half a second count once). */
    static void reply(Activity screen, String text) throws Exception {
        ((TextView) screen.findViewById(R.id.msgText)).setText(text);
        StartApp.run(1);
        AccountSteps.tap(screen.findViewById(R.id.send));
        StartApp.run(1);
    }

    /** From the main screen: the profile from the mine tab, log out, back on the traffic tab. */
    static void logOut(ActivityController<? extends Activity> main) throws Exception {
        ((TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("traffic");
        main.resume();
        ActivityController<UserInfoActivity> profile = AccountSteps.openProfile(main);
        AccountSteps.tap(profile.get().findViewById(R.id.userinfo_logout_tv));
        AccountSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_delete));
        AccountSteps.idle();
        profile.pause().stop().destroy();
        main.resume();
        AccountSteps.idle();
    }

    /** Closes a screen the user leaves. */
    static void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
    }

    /** Another user, in on another phone: logged in through the app's client; its user with its ticket. */
    static User otherUser(String phone) throws Exception {
        BusOnlineAPIClient client = new BusOnlineAPIClient(RuntimeEnvironment.getApplication());
        String token = (String) client.request1091(0).data;
        int from = AccountSteps.serverLog().length();
        client.request1021(0, phone, token);
        String code = AccountSteps.codeFor(phone, AccountSteps.serverLog().substring(from));
        return ((LoginInfo) client.request1022(0, phone, code).data).getUserinfo();
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Drags the list with a finger and lets go, as a user pulls it: up at its end (for more) or down (to refresh). */
    static void pull(PullToRefreshListView list, boolean up) throws InterruptedException {
        if (up) {
            scrollToEnd(list);
        }
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f, step = up ? -30 : 30;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, x, y + step * 12, 0));
        StartApp.run(2);
    }

    /** Scrolls the list down to its last row, as a user's finger does. */
    static void scrollToEnd(PullToRefreshListView list) throws InterruptedException {
        for (int i = 0; i < 50 && list.getRefreshableView().canScrollList(1); i++) {
            list.getRefreshableView().scrollListBy(100);
        }
        StartApp.run(1);
    }

    /** The page the pager shows. */
    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
	}

    /** Taps the row of the menu last popped up that reads the words. */
    static void tapMenu(String words) {
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a menu", menu);
        ViewGroup panel = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (text(panel.getChildAt(i)).equals(words)) {
                AccountSteps.tap(panel.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("menu shows " + words);
    }

    /** Scrolls the shown list of topics under root to the topic, as a user's swipe would bring it into view. */
    static void scrollToTopic(View root, String id) throws InterruptedException {
        if (root instanceof ListView && root.isShown()) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Topic && ((Topic) item).getId().equals(id)) {
                    list.setSelection(i);
                    StartApp.run(1);
                    return;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scrollToTopic(((ViewGroup) root).getChildAt(i), id);
            }
        }
    }
}
