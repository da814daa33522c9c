/*
 * The test logs in, pauses the main screen and opens one CashBackActivity per gift, committing an
 * order number in each and waiting for the success toast. It then opens the task list from the
 * mine tab's action-bar button, waits for two rows, and opens the first row's detail. The detail
 * shows step 1 with the shop's reason, and a new order number moves it to step 3. A picked photo
 * plus a confirmed dialog then moves it to the layoutStep245 view. The pickPhoto helper writes a
 * picture for the picker and hands the picker's result back to the detail screen by hand.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavivio.app.bus.activity.CashBackActivity;
import com.quavivio.app.bus.activity.TaskDetailActivity;
import com.quavivio.app.bus.activity.TaskListActivity;
import com.quavivio.app.bus.widget.PullToRefreshRecyclerView;
import com.muzhi.camerasdk.PhotoPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cash-back tasks against the stand-in server: a logged-in user takes two, one with an order the shop
 * sold and one with an order it did not; the task list of the mine tab shows both with the states the
 * server gave them, and the second gets the right order and then a photo of the praise.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTaskTest {

    @Test
    public void twoTasksTakenOneOrderCorrectedThenItsPhotoSent() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13600000032");
        // The main screen stays paused while the cash-back screens are built over it, and it is
        // resumed only after both commits.
        main.pause();
        CashBackActivity cashBack = openCashBack(main.get(), "501");
        commit(cashBack, "2026121600000501");
        cashBack = openCashBack(main.get(), "502");
        commit(cashBack, "2026121699999999");
        main.resume();

        ((TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("mine");
        AccountSteps.idle();
        AccountSteps.tap(((FragmentActivity) main.get()).getSupportFragmentManager().findFragmentByTag("mine")
                .getView().findViewById(R.id.actionbar_right));
        TaskListActivity tasks = AccountSteps.open(TaskListActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        final RecyclerView rows = ((PullToRefreshRecyclerView) tasks.findViewById(R.id.task_list)).getRefreshableView();
        // The wait is on laid-out child views, not just the adapter count, because the row is
        // clicked through getChildAt.
        AccountSteps.until(() -> rows.getChildCount() == 2);
        assertEquals(2, rows.getAdapter().getItemCount());

        // Row 0 is expected to be the task with the order the shop did not sell, since step 1 and
        // its reason are checked next.
        rows.getChildAt(0).performClick();
        final TaskDetailActivity detail = AccountSteps.open(TaskDetailActivity.class, shadowOf(tasks).getNextStartedActivity()).get();
        AccountSteps.until(() -> detail.findViewById(R.id.layoutStep1).isShown());
        assertEquals("店铺没有这个订单号的公交卡套订单", text(detail, R.id.textViewResion1));
        AccountSteps.type(detail, R.id.editTextTBOrderId, "2026121600000601");
        AccountSteps.tapUntilToast(detail.findViewById(R.id.textViewStatus));
        assertEquals(detail.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        AccountSteps.until(() -> detail.findViewById(R.id.layoutStep3).isShown());

        pickPhoto(detail);
        AccountSteps.tap(detail.findViewById(R.id.textViewStatus));
        // Sending the photo first asks for confirmation, and the dialog's sure button is clicked
        // directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        AccountSteps.until(() -> detail.findViewById(R.id.layoutStep245).isShown());
        assertEquals(detail.getString(R.string.submited_pj), text(detail, R.id.textViewTips));
    }

    /** As the gift tab opens it for a gift. */
    private static CashBackActivity openCashBack(Activity main, String giftId) throws Exception {
        // The gift id travels as the "gift_id" string extra, so it is the only thing that picks
        // the gift.
        return AccountSteps.open(CashBackActivity.class,
                new Intent(main, CashBackActivity.class).putExtra("gift_id", giftId)).get();
    }

    private static void commit(CashBackActivity cashBack, String orderId) throws Exception {
        // The test polls until the order field is in the view tree, because typing into it needs
        // the view.
        AccountSteps.until(() -> cashBack.findViewById(R.id.editTextOrderId) != null);
        AccountSteps.type(cashBack, R.id.editTextOrderId, orderId);
        AccountSteps.tapUntilToast(cashBack.findViewById(R.id.textViewCommitData));
        assertEquals(cashBack.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
    }

    /** A picture on the device, picked in the photo picker and confirmed with its done button. */
    private static void pickPhoto(Activity screen) throws Exception {
        // The picker lists pictures on the device, so a small PNG goes into the public pictures
        // folder first. mkdirs creates the folder when the test file system lacks it.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with that one colour.
        picture.eraseColor(0xffcc6633);
        FileOutputStream out = new FileOutputStream(new File(pictures, "praise.png"));
        picture.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.close();

        AccountSteps.tap(screen.findViewById(R.id.textViewSelectImage));
        // The detail screen started the picker for a result, and its intent is kept so the result
        // can be delivered under the same request.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        PhotoPickActivity picker = AccountSteps.open(PhotoPickActivity.class, pick.intent).get();
        // No ids are read from the picker, so the test searches the first child of its content for
        // a GridView and clicks grid item 0 to select the picture.
        ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof GridView) {
                ((GridView) grid.getChildAt(i)).performItemClick(null, 0, 0);
            }
        }
        // Child 0 of that same container is tapped as the done button.
        AccountSteps.tap(grid.getChildAt(0));
        // Separately built activities do not pass results to each other under Robolectric, so the
        // picker's result code and intent are handed to the detail screen here.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AccountSteps.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
