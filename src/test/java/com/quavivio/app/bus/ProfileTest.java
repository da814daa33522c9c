/*
 * Exercises the profile screen end to end. Nickname, sex, area and avatar are changed through the
 * screen's dialogs and picker, then read back from the server with request1032 under the login
 * ticket. Logout is checked to end the app session and the IM login and to make the server reject
 * the old ticket. The second test calls RequestService directly with a ticket the server never
 * issued and expects the login-ticket error dialog while the registered callback gets nothing. The
 * helpers act for user and system steps: scrollTo sets a NumberPicker as a finished scroll would,
 * and changeAvatar plays the picker and crop screens by writing the files they would produce.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.muzhi.camerasdk.PhotoPickActivity;
import com.quavivio.app.bus.activity.UserInfoActivity;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;

import net.goome.im.chat.GMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/** The profile screen from the mine tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * client asks the server directly, outside any screen, to see what was stored.
     */
    private final BusOnlineAPIClient client = new BusOnlineAPIClient(RuntimeEnvironment.getApplication());

    @Test
    public void profileChangesAreSavedAndLogoutEndsTheSession() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000003");
        // The ticket is kept so the server can be asked after logout whether it still accepts it.
        String ticket = BusOnlineApp.user.getTicket();
        UserInfoActivity profile = AccountSteps.openProfile(main).get();
        assertEquals(BusOnlineApp.user.getName(), text(profile, R.id.userinfo_nickname_tv));

        AccountSteps.tap(profile.findViewById(R.id.userinfo_nickname_llayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_group_modify_name_detail)).setText("小明");
        AccountSteps.tapUntilToast(dialog.findViewById(R.id.tv_group_modify_name_confirm));
        AccountSteps.tap(profile.findViewById(R.id.userinfo_sex_llayout));
        AccountSteps.tapUntilToast(ShadowDialog.getLatestDialog().findViewById(R.id.item_sex_2));
        AccountSteps.tap(profile.findViewById(R.id.userinfo_area_llayout));
        dialog = ShadowDialog.getLatestDialog();
        // In the area dialog the wheels np_hour and np_minute hold the province and the city.
        scrollTo((NumberPicker) dialog.findViewById(R.id.np_hour), "广东");
        scrollTo((NumberPicker) dialog.findViewById(R.id.np_minute), "深圳");
        AccountSteps.tapUntilToast(dialog.findViewById(R.id.dialog_sure));
        changeAvatar(profile);
        assertEquals(profile.getString(R.string.toast_set_success), ShadowToast.getTextOfLatestToast());

        // Reads the saved profile back from the server with the original ticket.
        User saved = (User) client.request1032(0, "0", ticket).data;
        assertEquals("小明", saved.getName());
        // 2 matches the second sex option, item_sex_2, picked above.
        assertEquals(2, saved.getSex());
        assertEquals("864403", saved.getLocal_code());
        assertEquals("广东深圳", saved.getLocation());
        // The avatar address the app holds must equal the server's, so the upload's result reached
        // both.
        assertEquals(BusOnlineApp.user.getImg(), saved.getImg());
        assertEquals("广东深圳", text(profile, R.id.userinfo_area_tv));

        AccountSteps.tap(profile.findViewById(R.id.userinfo_logout_tv));
        AccountSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_delete));
        AccountSteps.idle();
        assertTrue(profile.isFinishing());
        assertFalse(AppUtils.isLoggedIn());
        assertFalse(GMClient.getInstance().hasLogin());
        // After logout the same request with the old ticket gets errcode 3003 instead of the
        // profile.
        assertEquals(3003, client.request1032(0, "0", ticket).errcode);
    }

    @Test
    public void aTicketTheServerDidNotGiveIsTheTicketErrorAndReachesNoScreen() throws Exception {
        StartApp.startServer();
        // A one-element array lets the anonymous callback record a reply that the test can read.
        final Response[] reply = new Response[1];
        RequestService.ResponseCallback screen = new RequestService.ResponseCallback() {
            @Override
            public void callback(Response result) {
                reply[0] = result;
            }
        };
        RequestService service = RequestService.getInstance(RuntimeEnvironment.getApplication());
        service.registerCallback(screen);
        service.getUserInfo(screen.hashCode(), "0", "a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0");
        // Waits for the error dialog; the callback is unregistered after that so it does not
        // outlive the test.
        AccountSteps.until(() -> ShadowDialog.getLatestDialog() != null);
        service.unregisterCallback(screen);

        // The ticket error goes to the dialog, not to the registered callback, so no reply was
        // recorded.
        assertNull(reply[0]);
        ArrayList<View> tip = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(tip,
                RuntimeEnvironment.getApplication().getString(R.string.errhint_login_ticket_error), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, tip.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Where a user's scroll of the wheel stops: the value is set and the wheel's listener told. */
    private static void scrollTo(NumberPicker picker, String shown) throws Exception {
        // setValueInternal is reached by reflection because it is not public; setValue alone would
        // not notify the wheel's listener, while the true argument does.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        // The index comes from the displayed labels; a label not among them would give -1.
        set.invoke(picker, Arrays.asList(picker.getDisplayedValues()).indexOf(shown), true);
    }

    /** A picture on the device, picked in the photo picker, cropped by the device's crop screen and uploaded. */
    private static void changeAvatar(UserInfoActivity profile) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        save(picture, Bitmap.CompressFormat.PNG, new File(pictures, "me.png"));

        AccountSteps.tap(profile.findViewById(R.id.userinfo_icon_llayout));
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        PhotoPickActivity picker = AccountSteps.open(PhotoPickActivity.class, pick.intent).get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Grid position 0 is clicked to pick a picture, and the picker's result is then passed
        // back to the profile screen.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof GridView) {
                ((GridView) screen.getChildAt(i)).performItemClick(null, 0, 0);
            }
        }
        shadowOf(profile).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The profile then asks for the crop screen; its intent carries the source file in its
        // data and the target file in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen's work is done here: the source is decoded and written as JPEG to the
        // output path, which the profile uses once it gets RESULT_OK.
        save(BitmapFactory.decodeFile(crop.intent.getData().getPath()), Bitmap.CompressFormat.JPEG, new File(output.getPath()));
        // The toast count is taken before the result, so a new toast marks the profile's reply to
        // the upload.
        final int toasts = ShadowToast.shownToastCount();
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AccountSteps.until(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static void save(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Quality 90 applies to JPEG; PNG is lossless and ignores it.
        bitmap.compress(format, 90, out);
        out.close();
    }
}
