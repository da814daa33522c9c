/*
 * Runs a gift task end to end against the test server for a logged-in user. The gift is fetched
 * from the server first, so the task screen gets it in the same form the gift's page would pass.
 * Tapping the status button before a shop id is bound opens a bind screen that may not be skipped.
 * After binding, the same tap submits the order and the task moves on to its third step. The gift
 * tab's cash-back button then opens the cash-back screen, whose second row must be the submitted
 * order.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.activity.BindTBIdActivity;
import com.quavivio.app.bus.activity.CashBackActivity;
import com.quavivio.app.bus.activity.TaskDetailActivity;
import com.quavivio.app.bus.bean.GiftDetail;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A gift's task taken on the task screen as the gift's page opens it: the shop id is bound first,
 * then the order goes in; the gift's cash-back button on the gift tab, which a user with WeChat bound
 * may tap, then opens the cash-back screen with the order among those in progress.
 */
@RunWith(RobolectricTestRunner.class)
public class CashBackTest {

    @Test
    public void shopIdBoundBeforeTheOrderThenCashBackShowsIt() throws Exception {
        // Main is paused while the task and bind screens stand in front, and resumed later so the
        // gift tab loads again.
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000020"); // a user with WeChat bound
        main.pause();
        final TaskDetailActivity detail = AccountSteps.open(TaskDetailActivity.class,
                new Intent(main.get(), TaskDetailActivity.class).putExtra("gift_detail", giftDetail("501"))).get();
        AccountSteps.type(detail, R.id.editTextTBOrderId, "2026121600000502");
        // With no shop id bound yet, this tap opens the bind screen instead of submitting the
        // order.
        AccountSteps.tap(detail.findViewById(R.id.textViewStatus));
        Intent bind = shadowOf(detail).getNextStartedActivity();
        // The default passed is true, so the check also fails if the extra is missing altogether.
        assertEquals(false, bind.getBooleanExtra("can_skip", true));
        BindTBIdActivity bindScreen = AccountSteps.open(BindTBIdActivity.class, bind).get();
        AccountSteps.type(bindScreen, R.id.et_tb_id, "gm_tb_0020");
        AccountSteps.tapUntilToast(bindScreen.findViewById(R.id.tv_commit_tb_id));
        assertEquals(bindScreen.getString(R.string.bind_tb_id_success), ShadowToast.getTextOfLatestToast());
        // A successful bind finishes the bind screen by itself.
        assertEquals(true, bindScreen.isFinishing());

        Screens.back(detail);
        // The same tap now submits the typed order, and the task shows its third step.
        AccountSteps.tap(detail.findViewById(R.id.textViewStatus));
        AccountSteps.until(() -> detail.findViewById(R.id.layoutStep3).isShown());

        main.resume();
        final RecyclerView gifts = GiftTabTest.giftList(main.get());
        // More than three items must be loaded before the first gift row can be read.
        AccountSteps.until(() -> gifts.getAdapter().getItemCount() > 3);
        AccountSteps.tap(GiftTabTest.firstGift(gifts).getChildAt(3));
        // Child 3 of the first gift row is its cash-back button; the screen it starts is built
        // from main's next started intent.
        final CashBackActivity cashBack = AccountSteps.open(CashBackActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        final ListView orders = (ListView) cashBack.findViewById(R.id.listViewStatus);
        // Two laid-out rows; row 1 is checked as the order that was just submitted.
        AccountSteps.until(() -> orders.getAdapter() != null && orders.getChildCount() == 2);
        assertEquals("返现中", ((TextView) orders.getChildAt(1).findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(cashBack.getString(R.string.order_id, "2026121600000502"),
                ((TextView) orders.getChildAt(1).findViewById(R.id.textViewOrderId)).getText().toString());
    }

    /** The gift as its page gets it from the server. */
    private static GiftDetail giftDetail(String giftId) throws Exception {
        // Uses the app's shared request service, so responses for other callers may arrive on the
        // same callback.
        RequestService service = RequestService.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        final Response[] got = new Response[1];
        // A one-element array lets the anonymous callback hand the response out.
        RequestService.ResponseCallback page = new RequestService.ResponseCallback() {
            @Override
            public void callback(Response response) {
                got[0] = response;
            }
        };
        service.registerCallback(page);
        // The callback's hashCode serves as the key for the request; the returned id is matched
        // below, so unrelated responses are ignored.
        final int id = service.requestGiftDetail(page.hashCode(), giftId);
        AccountSteps.until(() -> got[0] != null && got[0].messageid == id);
        // Unregistered once answered, so the service does not keep this callback.
        service.unregisterCallback(page);
        return (GiftDetail) got[0].data;
    }
}
