/*
 * The test logs in through AccountSteps, opens the gift tab, waits for the list to fill and taps
 * the first gift, then waits for a BuyMoreNoticeDialog. It ticks the don't-show-again box and
 * checks the change by the pixel at the tick's centre, closes the notice and checks the stored
 * preference. It then clears the dialog record, taps again, and waits on the server log for a new
 * gift_buy before checking that no notice came.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.BuyMoreNoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A WeChat-bound user taking a gift on the gift tab first gets the server's notice; with 下次不再提示
 * ticked (and seen ticked) the notice, once closed, does not come again for the next gift taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftBuyNoticeTest {

    @Test
    public void noticeTickedAndClosedIsNotShownAgain() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000020");
        final RecyclerView list = GiftTabTest.giftList(main.get());
        // More than three items are needed because firstGift reads adapter position 3, which sits
        // after the menu row, the group and the video.
        AccountSteps.until(() -> list.getAdapter().getItemCount() > 3);
        AccountSteps.tap(GiftTabTest.firstGift(list));
        AccountSteps.until(() -> ShadowDialog.getLatestDialog() instanceof BuyMoreNoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        View tick = notice.findViewById(R.id.img_pop_next);
        // The tick's state is read only from how it is drawn, which the NATIVE graphics mode on
        // the class makes visible.
        int unticked = Screens.centrePixel(tick);
        AccountSteps.tap(notice.findViewById(R.id.close_next));
        assertNotEquals("the tick looks ticked", unticked, Screens.centrePixel(tick));

        // A tap before the listener is set would do nothing, so the test polls for the listener
        // instead of waiting a fixed time.
        AccountSteps.until(() -> notice.findViewById(R.id.close).hasOnClickListeners()); // after the countdown
        AccountSteps.tap(notice.findViewById(R.id.close));
        AccountSteps.idle();
        assertEquals(false, notice.isShowing());
        assertEquals(1, PrefUtils.getInt("gift_show_notice", 0)); // the notice's version

        // Without the reset, the closed notice would still be the latest dialog and the final
        // check could not tell an old notice from a new one.
        ShadowDialog.reset();
        // This counts the pieces of the log split on gift_buy. A higher count after the tap shows
        // the second take reached the server, so the last check is not made before the app has
        // acted.
        final int buys = AccountSteps.serverLog().split("gift_buy").length;
        AccountSteps.tap(GiftTabTest.firstGift(list));
        AccountSteps.until(() -> AccountSteps.serverLog().split("gift_buy").length > buys);
        AccountSteps.idle();
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof BuyMoreNoticeDialog));
    }
}
