package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TabHost;

import com.quavivio.app.bus.activity.GiftListActivity;
import com.quavivio.app.bus.activity.LoginActivity;
import com.quavivio.app.bus.widget.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The gift tab, and the gift list screen that hosts the same list, show the stand-in server's gifts; a
 * gift's cash-back asks for a WeChat-bound login.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTabTest {

    @Test
    public void giftTabListsTheGiftsAndTheirCashBackAsksForAWeChatLogin() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000031");
        final RecyclerView list = giftList(main.get());
        // The menu row, the gift group, the video, then the data file's two gifts.
        AccountSteps.until(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(Screens.data().getAsJsonObject("gifts").getAsJsonArray("items").size() + 3,
                list.getAdapter().getItemCount());
        ViewGroup gift = firstGift(list);
        // Its picture, name, price and cash-back, then the cash-back button.
        AccountSteps.until(() -> AccountSteps.serverLog().contains("/img/gift-501.png"));
        assertTrue(AccountSteps.serverLog().contains("/img/gift-501.png"));
        assertEquals("乘车保温杯", ((TextView) gift.getChildAt(1)).getText().toString());
        String unit = main.get().getString(R.string.money_unit);
        assertEquals(main.get().getString(R.string.gift_price, unit + "39.0") + "  "
                + main.get().getString(R.string.refund_price, unit + "10.0"), ((TextView) gift.getChildAt(2)).getText().toString());
        AccountSteps.tap(gift.getChildAt(3));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gift", intent.getStringExtra("from"));
    }

    @Test
    public void giftListScreenListsTheGiftsAndItsBackActionClosesIt() throws Exception {
        Activity main = AccountSteps.launch().get();
        // As the main screen opens it for a city without the gift tab.
        Activity screen = AccountSteps.open(GiftListActivity.class, new Intent(main, GiftListActivity.class)).get();
        final RecyclerView list = ((PullToRefreshRecyclerView) screen.findViewById(R.id.gift_list)).getRefreshableView();
        AccountSteps.until(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(Screens.data().getAsJsonObject("gifts").getAsJsonArray("items").size() + 3,
                list.getAdapter().getItemCount());
        AccountSteps.tap(screen.findViewById(R.id.actionbar_left));
        assertEquals(true, screen.isFinishing());
    }

    /** The row of the first gift, after the menu row, the group and the video; its last child is the cash-back button. */
    static ViewGroup firstGift(RecyclerView list) throws Exception {
        list.scrollToPosition(3);
        AccountSteps.until(() -> list.findViewHolderForAdapterPosition(3) != null);
        return (ViewGroup) list.findViewHolderForAdapterPosition(3).itemView;
    }

    static RecyclerView giftList(Activity main) throws InterruptedException {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("gift");
        Screens.run(2);
        return ((PullToRefreshRecyclerView) main.findViewById(R.id.gift_list)).getRefreshableView();
    }
}
