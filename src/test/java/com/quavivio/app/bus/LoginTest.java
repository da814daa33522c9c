/*
 * Tests login from the mine tab. The first test opens the login screen from the mine header,
 * checks how the send and confirm buttons are enabled, asks for an SMS code and toggles the
 * agreement box. It then fails with a wrong code and succeeds with the right one. After that it
 * checks the app's user, the user saved in preferences, the IM client's user id and the name shown
 * on the mine list. The second test checks that only the phone form is shown and that pausing and
 * resuming the login screen leaves nobody logged in.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavivio.app.bus.activity.LoginActivity;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.PrefUtils;

import net.goome.im.chat.GMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the mine tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void phoneAndSmsCodeLogInSaveTheUserAndSignTheImIn() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        LoginActivity login = AccountSteps.open(LoginActivity.class, AccountSteps.tapMineHeader(main.get())).get();
        View send = login.findViewById(R.id.login_tv_sendcode);
        View confirm = login.findViewById(R.id.login_confirm);
        AccountSteps.type(login, R.id.login_et_code, "123456");
        // With a code but no phone number, neither button can be used yet.
        assertFalse(send.isEnabled());
        assertFalse(confirm.isEnabled());

        String code = AccountSteps.askCode(login, "13800000001");
        // Unticking the agreement disables confirm even when number and code are filled; the
        // second tap ticks it again.
        AccountSteps.tap(login.findViewById(R.id.checkImageAgreement));
        assertFalse(confirm.isEnabled());
        AccountSteps.tap(login.findViewById(R.id.checkImageAgreement));
        // Picks a six-digit code that is sure to differ from the real one, so this attempt fails.
        AccountSteps.confirm(login, "000000".equals(code) ? "111111" : "000000");
        assertEquals(login.getString(R.string.toast_pwd_error_tip_text), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        AccountSteps.confirm(login, code);
        assertTrue(login.isFinishing());
        User user = BusOnlineApp.user;
        assertEquals("13800000001", user.getTel());
        // The ticket saved as JSON under user_info must match the user held in memory.
        assertEquals(user.getTicket(), new Gson().fromJson(PrefUtils.getString("user_info", ""), User.class).getTicket());
        // The IM client is signed in under the same user, with the uid string parsed to a long.
        assertEquals(Long.parseLong(user.getUid()), GMClient.getInstance().getCurrentUserId());
        // Resuming the main screen makes the mine list show the logged-in user's name.
        main.resume();
        AccountSteps.idle();
        ListView mine = (ListView) main.get().findViewById(R.id.more_list);
        assertEquals(user.getName(), ((TextView) mine.getChildAt(0).findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void weChatIsNotInstalledSoOnlyThePhoneFormIsOfferedAndNobodySignsIn() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        ActivityController<LoginActivity> login = AccountSteps.open(LoginActivity.class,
                AccountSteps.tapMineHeader(main.get()));

        assertFalse(login.get().findViewById(R.id.text_login_weixin).isShown());
        assertTrue(login.get().findViewById(R.id.login_phone_layout).isShown());
        // A pause and resume cycle on its own must not log anyone in.
        login.pause().resume();
        AccountSteps.idle();
        assertFalse(AppUtils.isLoggedIn());
    }
}
