/*
 * Robolectric tests that walk the wallet screens the way a user would, through the AccountSteps
 * helpers. Each test launches the main screen, logs in with a phone number of its own, opens the
 * wallet by an explicit intent, then follows each screen's next started intent into the following
 * screen. Balances are checked two ways: as the wallet's text (money unit plus two decimals), and
 * as the server's own figure in hundredths. The server figure is fetched by sending a request
 * through RequestService and waiting in reply() for the response carrying that request's id.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.activity.LoginActivity;
import com.quavivio.app.bus.activity.MyWalletActivity;
import com.quavivio.app.bus.activity.RechargeBalanceActivity;
import com.quavivio.app.bus.activity.TransactionRecordsActivity;
import com.quavivio.app.bus.activity.WithdrawDepositActivity;
import com.quavivio.app.bus.activity.WithdrawDepositSuccessActivity;
import com.quavivio.app.bus.bean.BalanceInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TransactionRecord;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.widget.PullToRefreshStickyHeaderList;
import com.quavivio.app.bus.adapter.ConversationListAdapter;
import com.quavivio.app.pay.OrderStatusRsp;
import com.quavivio.app.pay.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * The wallet against the stand-in server. Its rows in the gift and mine tabs ask for a WeChat-bound
 * login, which can't happen here; the wallet is opened as the task and red packet screens open it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void walletRowSendsToLoginUnlessWeChatBound() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        // Logged out, the wallet row opens login instead of the wallet.
        assertLogin(tapWalletRow(main.get()));
        AccountSteps.logIn(main, "13600000013");
        // A phone login is not a WeChat binding, so the row still goes to login.
        assertLogin(tapWalletRow(main.get()));
    }

    @Test
    public void rechargeMakesAnOrderThatStaysUnpaid() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000014");
        MyWalletActivity wallet = openWallet(main);
        // The account starts at 80.00, which balance() below reports as 8000, so the server counts
        // hundredths.
        assertEquals(wallet.getString(R.string.money_unit) + "80.00", text(wallet, R.id.wallet_balance));

        AccountSteps.tap(wallet.findViewById(R.id.wallet_recharge));
        // The recharge button only starts an intent, and the test builds the recharge screen from
        // that intent itself.
        RechargeBalanceActivity recharge = AccountSteps.open(RechargeBalanceActivity.class,
                shadowOf(wallet).getNextStartedActivity()).get();
        AccountSteps.type(recharge, R.id.recharge_amount, "20");
        AccountSteps.tapUntilToast(recharge.findViewById(R.id.textViewRecharge));
        // With no WeChat app under Robolectric the payment cannot go on, so the screen shows this
        // toast and stays open rather than finishing.
        assertEquals(recharge.getString(R.string.toast_wx_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(false, recharge.isFinishing());

        // PayManager still holds the order number made by the recharge tap, so the server can be
        // asked about that order directly.
        Response status = reply(RequestService.getInstance(recharge),
                RequestService.getInstance(recharge).queryOrderStatus(1, PayManager.getInstance().getOrderNo(), 0));
        assertEquals(2, ((OrderStatusRsp) status.data).getOrder_status());
        // The order exists with status 2 while the balance is still 8000, so making the order
        // added no money.
        assertEquals(8000, balance(recharge));
    }

    @Test
    public void withdrawalOverTheBalanceIsRefusedAndAnAllowedOneIsRecorded() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000015");
        MyWalletActivity wallet = openWallet(main);
        AccountSteps.tap(wallet.findViewById(R.id.wallet_withdraw));
        WithdrawDepositActivity withdraw = AccountSteps.open(WithdrawDepositActivity.class,
                shadowOf(wallet).getNextStartedActivity()).get();
        AccountSteps.type(withdraw, R.id.editTextName, "王小明");
        AccountSteps.type(withdraw, R.id.editTextPhoneNumber, "13600000015");
        AccountSteps.type(withdraw, R.id.editTextCardNumber, "6222021000000013");
        AccountSteps.tap(withdraw.findViewById(R.id.textViewBankName));
        // The bank name appears some time after the tap rather than at once, so the test waits for
        // it before going on.
        AccountSteps.until(() -> "工商银行".equals(text(withdraw, R.id.textViewBankName)));
        // The 20 withdrawal below leaves 3000, so this account holds 50.00, and 60 is over it and
        // gets only the refusal toast.
        AccountSteps.type(withdraw, R.id.editTextAmount, "60");
        AccountSteps.tapUntilToast(withdraw.findViewById(R.id.withdraw));
        assertEquals(withdraw.getString(R.string.withdraw_deposit_more_than_total_amount), ShadowToast.getTextOfLatestToast());

        AccountSteps.type(withdraw, R.id.editTextAmount, "20");
        // A plain tap this time, because an accepted withdrawal leads to the success screen, which
        // is waited for instead of a toast.
        AccountSteps.tap(withdraw.findViewById(R.id.withdraw));
        AccountSteps.until(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
        WithdrawDepositSuccessActivity success = AccountSteps.open(WithdrawDepositSuccessActivity.class,
                shadowOf(withdraw).getNextStartedActivity()).get();
        assertEquals(3000, balance(success));

        // The success screen goes on to the wallet by itself, with no tap, so the test waits until
        // it has started that intent.
        AccountSteps.until(() -> shadowOf(success).peekNextStartedActivity() != null);
        wallet = AccountSteps.open(MyWalletActivity.class, shadowOf(success).getNextStartedActivity()).get();
        assertEquals(wallet.getString(R.string.money_unit) + "30.00", text(wallet, R.id.wallet_balance));
        // The action bar's right button opens the transaction records.
        AccountSteps.tap(wallet.findViewById(R.id.actionbar_right));
        TransactionRecordsActivity records = AccountSteps.open(TransactionRecordsActivity.class,
                shadowOf(wallet).getNextStartedActivity()).get();
        android.widget.ListAdapter list = ((PullToRefreshStickyHeaderList) records.findViewById(R.id.transaction_records_list))
                .getRefreshableView().getAdapter();
        assertEquals(2, list.getCount());
        // Item 0 is this withdrawal, and its text is the bank name followed by the card number's
        // last four digits: 6222021000000013 gives (0013).
        assertEquals("提现-工商银行(0013)", ((TransactionRecord) list.getItem(0)).getDesc());
    }

    /**
     * Opens the mine tab, clicks its wallet row, and returns the intent that click started, which
     * is null if nothing started.
     */
    private static Intent tapWalletRow(Activity main) throws InterruptedException {
        ((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("mine");
        // Lets the tab switch settle so the list has laid out its rows before one is looked up.
        AccountSteps.idle();
        ListView list = (ListView) main.findViewById(R.id.more_list);
        int row = ConversationListAdapter.ITEM_WALLET;
        // getChildAt counts from the first visible row, so using the adapter position as the child
        // index holds only while the list sits at its top. The same number serves as position and
        // id.
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login is marked as coming from gift even though the row was tapped in the mine tab.
        assertEquals("gift", intent.getStringExtra("from"));
    }

    /** As TaskDetailActivity and the red packet detail open it. */
    private static MyWalletActivity openWallet(ActivityController<? extends Activity> main) throws Exception {
        // Main is paused first, as when a new screen comes in front of it, and the wallet intent
        // carries no extras.
        main.pause();
        return AccountSteps.open(MyWalletActivity.class, new Intent(main.get(), MyWalletActivity.class)).get();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // the layout has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long balance(Activity activity) throws Exception {
        RequestService service = RequestService.getInstance(activity);
        // Needs a logged-in user, since the ticket is read from BusOnlineApp.user. The result is
        // the server's figure in hundredths.
        return ((BalanceInfo) reply(service, service.requestBalance(1, BusOnlineApp.user.getTicket())).data).getBalance();
    }

    /** The reply to the request with that id, as the service hands it to its callbacks. */
    private static Response reply(RequestService service, final int id) throws Exception {
        // A one-slot array lets the anonymous callback hand the response back to this method.
        final Response[] got = new Response[1];
        RequestService.ResponseCallback callback = new RequestService.ResponseCallback() {
            @Override
            public void callback(Response response) {
                // Other responses can reach this callback too, so only the one carrying this
                // request's id is kept.
                if (response.messageid == id) {
                    got[0] = response;
                }
            }
        };
        // The callback is registered only after the request was sent, so this relies on the reply
        // not being handed out before this line runs.
        service.registerCallback(callback);
        AccountSteps.until(() -> got[0] != null);
        // Unregistered once the reply is in, so later responses no longer reach this holder.
        service.unregisterCallback(callback);
        // Fails both when no matching reply was kept and when the server reported failure, so
        // callers can cast data without checking.
        assertTrue(got[0] != null && got[0].success);
        return got[0];
    }
}
