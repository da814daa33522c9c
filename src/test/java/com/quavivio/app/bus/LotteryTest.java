/*
 * Tests the lottery screens against a wallet balance, and the mall entry of the traffic tab. After
 * logging in, the first test opens the lottery list through an ad link and then draws twice in the
 * first lottery. Each draw takes 5 yuan from the balance and raises the count of draws. It then
 * opens the second lottery, where the 0.00 balance is too low, and follows the recharge prompt.
 * Each screen is opened from the previous screen's next started intent, and each wait uses
 * AccountSteps.until on what the screen shows. The second test checks that the mall opened from
 * the traffic tab lists two products.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quavivio.app.bus.activity.LotteryActivity;
import com.quavivio.app.bus.activity.LotteryListActivity;
import com.quavivio.app.bus.activity.MallCenterActivity;
import com.quavivio.app.bus.activity.RechargeBalanceActivity;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.LotteryItemInfo;
import com.quavivio.app.bus.bean.ProductInfo;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.LotteryLoseDialog;
import com.quavivio.app.bus.widget.LotteryWinDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lotteries paid from the wallet balance (the data file gives 13600000061 10 yuan): the first draw
 * of 乘车抽好礼 (5 yuan) wins by the server's seeded draw and the second loses, then 智能手环抽奖 (20 yuan)
 * asks for a recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    @Test
    public void drawPaysFromTheBalanceAndTooLowABalanceSendsToRecharge() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000061");
        Adver link = new Adver();
        // lotterylist is the jump target that leads handleAdverClick to start the lottery list.
        link.adverJpumpUrl = "lotterylist"; // as an ad, a banner or a configured link opens the list
        AppUtils.handleAdverClick(main.get(), link, 1);
        // The main screen is paused before the list opens, as it would be when another activity
        // comes to the front.
        main.pause();
        LotteryListActivity list = AccountSteps.open(LotteryListActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        final GridView grid = (GridView) list.findViewById(R.id.lotteryListView);
        // Waits until both lotteries have loaded from the server.
        AccountSteps.until(() -> grid.getCount() == 2);
        assertEquals("乘车抽好礼", ((LotteryItemInfo) grid.getItemAtPosition(0)).getName());

        Screens.tapRow(grid, 0);
        final LotteryActivity first = AccountSteps.open(LotteryActivity.class, shadowOf(list).getNextStartedActivity()).get();
        // The wallet's 10.00 must be on screen before the first draw.
        AccountSteps.until(() -> "10.00".equals(text(first, R.id.textViewMoneyBalance)));
        AccountSteps.tap(first.findViewById(R.id.text_lottery_grab));
        AccountSteps.until(() -> ShadowDialog.getLatestDialog() instanceof LotteryWinDialog);
        Dialog win = ShadowDialog.getLatestDialog();
        assertEquals("公交纪念徽章", ((TextView) win.findViewById(R.id.main_content_prize_name)).getText().toString());
        // 10.00 less the 5 yuan price leaves 5.00, after one draw.
        assertEquals("5.00", text(first, R.id.textViewMoneyBalance));
        assertEquals("1", text(first, R.id.text_lottery_participate_num));
        AccountSteps.tap(win.findViewById(R.id.lottery_win_close));
        // The second draw loses, and says so.
        AccountSteps.tap(first.findViewById(R.id.text_lottery_grab));
        AccountSteps.until(() -> ShadowDialog.getLatestDialog() instanceof LotteryLoseDialog);
        // The lose dialog shows its message as the first child of the shared content layout.
        TextView lost = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lottery_win_main_content)).getChildAt(0);
        assertTrue(lost.isShown() && lost.getText().length() > 0);
        // 5.00 less a second 5 yuan leaves 0.00.
        assertEquals("0.00", text(first, R.id.textViewMoneyBalance));
        first.finish();

        Screens.tapRow(grid, 1);
        final LotteryActivity second = AccountSteps.open(LotteryActivity.class, shadowOf(list).getNextStartedActivity()).get();
        // Waits for the title as well as the balance, so the check runs on the second lottery's
        // own data.
        AccountSteps.until(() -> "智能手环抽奖".equals(text(second, R.id.actionbar_title)) && "0.00".equals(text(second, R.id.textViewMoneyBalance)));
        AccountSteps.tap(second.findViewById(R.id.text_lottery_grab));
        // With 0.00 against a 20 yuan price, the tap shows the not-enough dialog.
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertEquals(second.getString(R.string.lottery_balance_not_enough),
                ((TextView) recharge.findViewById(R.id.dialog_text)).getText().toString());
        AccountSteps.tap(recharge.findViewById(R.id.dialog_sure));
        // Confirming the dialog leads on to the recharge screen.
        assertEquals(RechargeBalanceActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // The failed attempt is not counted as a draw.
        assertEquals("0", text(second, R.id.text_lottery_participate_num));
    }

    @Test
    public void mallEntryOfTheTrafficTabShowsTheCitysProducts() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        // The traffic tab's sign-in item opens the mall center.
        AccountSteps.tap(main.get().findViewById(R.id.ll_item_main_top_signin));
        main.pause();
        MallCenterActivity mall = AccountSteps.open(MallCenterActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        final GridView grid = (GridView) mall.findViewById(R.id.gridViewShopping);
        AccountSteps.until(() -> grid.getCount() == 2);
        assertEquals("深圳通卡套", ((ProductInfo) grid.getItemAtPosition(0)).getTitle());
        // Once the products have loaded, the no-data text is hidden.
        assertTrue(!mall.findViewById(R.id.textViewNoData).isShown());
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
