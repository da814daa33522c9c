/*
 * Runs a login screen that signs the user in by phone number plus SMS code or through WeChat
 * authorisation, and picks one of two layouts from the launch extra and an app config flag. Every
 * server call goes through RequestService, whose responses come back to callback() and are matched
 * by request type and stored message id. Sending a code is a two-step chain (token request, then
 * SMS send) followed by a 60-step countdown driven by countdownHandler. A successful login saves
 * the user to preferences and the global user field, restarts the IM session, syncs favorites,
 * then broadcasts success and finishes with RESULT_LOGIN_OK.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.FavoriteSyncManager;
import com.quavivio.app.bus.bean.LoginInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.util.PrefUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.goome.im.GMCallBack;
import net.goome.im.GMError;
import net.goome.im.chat.GMClient;

import java.security.SecureRandom;

/**
 * Registers itself as RequestService callback in onCreate and unregisters in onDestroy; onCreate
 * must call parseIntent before isNewLoginStyle, since the layout choice reads fields that
 * parseIntent fills.
 */
public class LoginActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
    public static final String EXTRA_FROM        = "from";
    public static final String VALUE_DAILY_REDPACKET = "daily_redpacket";
    public static final String VALUE_GIFT = "gift";
    public static final int RESULT_LOGIN_OK      = 1001;
    public static final int REQUEST_CODE_LOGIN   = 1555;

    IWXAPI                    wxApi;

    /**
     * Random state sent with the last WeChat auth request; rewritten on each startWeixinLogin
     * call.
     */
    public static String                   wxState               = "";
 
    private static final int MSG_COUNTDOWN       = 1;
 
    private View                              topBar;
    private EditText                          phoneEdit;
    private EditText                          codeEdit;
    private TextView                          sendCodeButton;
    private TextView                          confirmButton;
    private ImageView                         weixinLoginIcon;
    private LinearLayout                      phoneLayout;
    private LinearLayout                      phoneHintLayout;

    private LinearLayout                      weixinHintLayout;
    private ImageView                         phoneHintImage;
    private ImageView                         agreementCheck;
    private TextView                          weixinLoginText;
    private TextView                          phoneLoginTip;
    private TextView liabilityText;
    private TextView giftLoginHint;
    private boolean                           isDailyRedpacket      = false;

    /**
     * 60 means no countdown is running; updatePhoneButton only enables the send button at exactly
     * 60, so any lower value keeps it disabled until resetCountdown.
     */
    private int                               countdownSeconds      = 60;

    private RequestService                    service;

    /**
     * Each request id below holds the message id of the latest request of its kind, so callback()
     * ignores responses whose messageid does not match.
     */
    private int                               lastRequestId;
    private int                               sendCodeRequestId;
    private int                               fetchTokenRequestId;
    private int                               loginRequestId;
    private int                               weixinLoginRequestId;
    private String loginPhone                       = null;
    private String smsPhone;
    /**
     * Cleared when a code is requested and set once the SMS send answers or fails on the network;
     * the countdown end checks it to decide on the failure toast.
     */
    private boolean                           codeRequestDone       = false;
    private ScrollView                        scrollView            = null;
    /**
     * Turned off by a long press so the ACTION_UP ending that press skips the delayed scroll and
     * focus, then turned back on by that ACTION_UP.
     */
    private boolean                           touchFocusEnabled     = true;
    private String fromSource = "";
    

    // pending value for the WeChat login request, consumed in onResume
    public static String                      pendingTicket         = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        if(isNewLoginStyle()){
            setContentView(R.layout.activity_login_new);
        } else{
            setContentView(R.layout.activity_login);
        }
        this.service = RequestService.getInstance(this);
        service.registerCallback(this);
        registerWeixin();
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog left by the WeChat click when the user returns from WeChat.
        dismissProgressDialog();
        if (getIntent() != null) {
            if (!AppUtils.isBlankString(pendingTicket)) {
                // The ticket is cleared right after use so a later resume does not send the same
                // WeChat login again.
                loginWithTicket(pendingTicket);
                pendingTicket = "";
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the service from delivering further responses to this finished activity.
        if (service != null) {
            service.unregisterCallback(this);
        }
        if (countdownHandler != null) {
            // Null token clears both pending countdown messages and delayed scroll runnables
            // posted by touchListener.
            countdownHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void parseIntent(){
        Intent intent = getIntent();
        if(intent!=null) {
            // getStringExtra returns null when the extra is absent; the constant-first equals
            // calls below then give false.
            fromSource = intent.getStringExtra(EXTRA_FROM);
            isDailyRedpacket = VALUE_DAILY_REDPACKET.equals(fromSource);
        }
    }

    private boolean isNewLoginStyle(){
        // New style applies to the daily red packet and gift sources, or to every source when the
        // config flag equals 1.
        return isDailyRedpacket || BusOnlineApp.getAppConfig().getLogin_page_new_style()==1 || VALUE_GIFT.equals(fromSource);
    }

    private void registerWeixin() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    
    public void initViews() {
        topBar = findViewById(R.id.topBar);
        TextView leftTv = ((TextView) findViewById(R.id.actionbar_left));
        leftTv.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.actionbar_title);

        // New style turns the bar transparent and swaps the back arrow for a close icon with no
        // title.
        if(isNewLoginStyle()){
            topBar.setBackgroundResource(R.color.transparent);
            leftTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_close,0,0,0);
            titleTv.setText("");
        }else {
            titleTv.setText(R.string.login_title_text);
        }
        phoneEdit = (EditText) findViewById(R.id.login_et_phone);
        codeEdit = (EditText) findViewById(R.id.login_et_code);
        sendCodeButton = (TextView) findViewById(R.id.login_tv_sendcode);
        confirmButton = (TextView) findViewById(R.id.login_confirm);
        scrollView = (ScrollView) findViewById(R.id.scroll_viewmain);

        phoneEdit.addTextChangedListener(new InputWatcher(R.id.login_et_phone));
        codeEdit.addTextChangedListener(new InputWatcher(R.id.login_et_code));

        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        TextView rp_tip;
        phoneLayout = (LinearLayout) findViewById(R.id.login_phone_layout);
        if(isNewLoginStyle()){
            weixinLoginText = (TextView) findViewById(R.id.text_login_weixin);
            phoneLoginTip = (TextView) findViewById(R.id.login_by_phone_tip);
            weixinLoginText.setOnClickListener(this);
            phoneLoginTip.setOnClickListener(this);
            agreementCheck = (ImageView) findViewById(R.id.checkImageAgreement);
            agreementCheck.setOnClickListener(this);
            // The agreement starts accepted, so the confirm button depends only on the inputs
            // until the user unticks it.
            agreementCheck.setSelected(true);
            liabilityText = (TextView)findViewById(R.id.textViewLiability);
            liabilityText.setOnClickListener(this);
            if (wxApi == null) {
                registerWeixin();
            }
            boolean isWeixinInstalled = wxApi.isWXAppInstalled();
            // Without WeChat installed, phone entry is the only option, so the WeChat entry is
            // hidden and the phone form shown at once.
            if(!isWeixinInstalled) {
                weixinLoginText.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                if (! VALUE_GIFT.equals(fromSource)) {
                    rp_tip = (TextView) findViewById(R.id.textViewRP);
                    rp_tip.setVisibility(View.VISIBLE);
                } else {
                    rp_tip = (TextView) findViewById(R.id.textViewRP);
                    // INVISIBLE rather than GONE keeps the tip's space in the layout for the gift
                    // source.
                    rp_tip.setVisibility(View.INVISIBLE);
                }
            } else {
                // With WeChat installed the phone form stays hidden until the phone tip is tapped.
                phoneLayout.setVisibility(View.GONE);

                if (VALUE_GIFT.equals(fromSource)) {
                    phoneLoginTip.setVisibility(View.GONE);
                    rp_tip = (TextView) findViewById(R.id.textViewRP);
                    String wx_login_tip = BusOnlineApp.getAppConfig().getGift_wx_login_tip();
                    // Falls back to the bundled gift tip when the config text is null or empty.
                    rp_tip.setText(TextUtils.isEmpty(wx_login_tip) ? getString(R.string.gift_login_tips) : wx_login_tip);
                }
            }
        } else {
            weixinHintLayout = (LinearLayout) findViewById(R.id.login_weixin_hint_layout);
            // Old style hides the phone form behind a hint image; tapping the image swaps the two.
            phoneLayout.setVisibility(View.GONE);
            phoneHintLayout = (LinearLayout) findViewById(R.id.login_phone_hint_layout);
            phoneHintLayout.setVisibility(View.VISIBLE);

            weixinLoginIcon = (ImageView) findViewById(R.id.login_weixin);
            weixinLoginIcon.setOnClickListener(this);
            phoneHintImage = (ImageView) findViewById(R.id.login_phone_hint_image);
            phoneHintImage.setOnClickListener(this);
            giftLoginHint = (TextView) findViewById(R.id.gift_login_hint);
            giftLoginHint.setVisibility(View.GONE);
        }
        phoneEdit.setOnTouchListener(touchListener);
        codeEdit.setOnTouchListener(touchListener);
        phoneEdit.setOnLongClickListener(longClickListener);
        codeEdit.setOnLongClickListener(longClickListener);
        // Sets the send button text and enabled state for the starting input before any typing.
        resetCountdown();
        updateConfirmButton();
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning false lets the normal long-press behaviour such as text selection still
            // happen.
            touchFocusEnabled = false;
            return false;
        }
    };
    private android.view.View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // Only the finger lift is handled; the 300 ms delay gives the keyboard time to appear
            // before scrolling to the bottom.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!touchFocusEnabled) {
                    touchFocusEnabled = true;
                } else {
                    // scroll down and focus the touched input once the keyboard is up
                    countdownHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            if (view.getId() == R.id.login_et_phone) {
                                phoneEdit.setFocusable(true);
                                phoneEdit.requestFocus();
                            } else {
                                codeEdit.setFocusable(true);
                                codeEdit.requestFocus();
                            }
                        }
                    }, 300L);
                }
            }
            // Returning false keeps the EditText's own touch handling, such as cursor placement
            // and showing the keyboard.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_left: // 点击back键的事件响应
            finish();
            break;
        case R.id.checkImageAgreement: // 点击同意协议的事件响应
            // Toggles the tick and rechecks the confirm button, which needs the tick to be
            // selected.
            if (agreementCheck.isSelected()){
                agreementCheck.setSelected(false);
            }else {
                agreementCheck.setSelected(true);
            }
            updateConfirmButton();
            break;
        case R.id.textViewLiability: // 点击免责声明的事件响应
            AppUtils.openAdver(this, BusOnlineApp.getAppConfig().getLogin_duty_statement_url(), null);
            break;

        case R.id.login_confirm: // 点击完成的事件响应
            if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                String phoneNo = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // Kept so the phone number can be saved to preferences once the 1022 response
                // succeeds.
                loginPhone = phoneNo;

                loginWithPhone(phoneNo, code);

            }
            break;

        case R.id.login_weixin: // 点击微信登录的事件响应
        case R.id.text_login_weixin: // 点击微信登录的事件响应
            // The dialog is dismissed by startWeixinLogin on failure, by onResume on return, or by
            // the 1029 response.
            showProgressDialog(R.string.login_ongoing_text);
            startWeixinLogin();
            break;
        case R.id.login_tv_sendcode: // 点击发送验证码的事件响应
            if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                // The button is disabled at once so the token request cannot be sent twice while
                // in flight.
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(Color.rgb(205, 205, 205));
                codeEdit.requestFocus();
                codeRequestDone = false;
                // The number is captured now, so the SMS goes to what was entered at click time
                // even if the field changes before the token arrives.
                smsPhone = phoneEdit.getText().toString().trim();
                // First step of the code chain; the 1091 response supplies the token used for
                // sendSmsCode.
                fetchTokenRequestId = service.requestSmsToken(hashCode());
            }
            break;

        case R.id.login_phone_hint_image: // 点击使用手机登录图片的响应事件
            phoneHintLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.login_by_phone_tip: // 点击使用手机登录提示的响应事件
            phoneLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    
    /**
     * Keeps the id of the field it watches so each edit updates only the buttons that depend on
     * that field.
     */
    class InputWatcher implements TextWatcher {

        int viewId = 0;

        public InputWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (viewId) {
            case R.id.login_et_phone:
                // Phone edits affect both buttons; code edits only affect confirm.
                updatePhoneButton();
                updateConfirmButton();
                break;
            case R.id.login_et_code:
                updateConfirmButton();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Also serves as the target for the delayed scroll runnables from touchListener.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理UI
         try {
             switch (msg.what) {
             case MSG_COUNTDOWN:
                 // The first tick comes right after a successful send: 60 becomes 59 and shows 59,
                 // then one tick per second until the value reaches 0 after 59 more seconds.
                 countdownSeconds -= 1;
                 if (countdownSeconds > 0) {
                     String text = getString(R.string.sms_code_countdown_text, countdownSeconds);
                     sendCodeButton.setText(text);
                     countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                 } else {
                     // Back at 60, updatePhoneButton can enable sending again if the phone field
                     // is valid.
                     resetCountdown();

                     if (!codeRequestDone) {
                         Toast.makeText(LoginActivity.this, R.string.toast_get_sms_code_fail, Toast.LENGTH_SHORT).show();
                         // Dropping the stored id makes a late send response with the old message
                         // id no longer match.
                         sendCodeRequestId = -1;
                     }

                 }
                 break;
             }

            } catch (Exception e) {
            }
        }
    };

    @Override
    public void callback(Response response) {
        // Responses can arrive after finish(); touching views then is skipped.
        if (isFinishing()) {
            return;
        }
        try {
            // Errcode -551 shows the network error toast, then releases whichever pending step it
            // belongs to: code steps reset the countdown, login steps close the dialog.
            if (response.errcode == -551) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                if (response.requestType == 1021) {
                    if (sendCodeRequestId == response.messageid) {
                        codeRequestDone = true;
                        resetCountdown();
                    }
                } else if (response.requestType == 1091) {
                    if (fetchTokenRequestId == response.messageid) {
                        codeRequestDone = true;
                        resetCountdown();
                    }
                } else if ((response.requestType == 1022 && loginRequestId == response.messageid)
                        || (response.requestType == 1029 && weixinLoginRequestId == response.messageid)) {
                    dismissProgressDialog();
                }
            } else if (response.requestType == 1021) {
                if (sendCodeRequestId == response.messageid) {
                    if (response.success) {
                        // Starts the countdown; failure instead resets it, which re-enables the
                        // send button for another try.
                        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
                    } else {
                        resetCountdown();
                        Toast.makeText(this, R.string.toast_get_sms_code_fail, Toast.LENGTH_SHORT).show();
                    }
                    codeRequestDone = true;
                }
            } else if (response.requestType == 1091) {
                if (fetchTokenRequestId == response.messageid) {
                    if (response.success) {
                        // Second step of the code chain: the token from response.data is passed
                        // with the captured number, and the new id replaces sendCodeRequestId.
                        sendCodeRequestId = service.sendSmsCode(hashCode(), smsPhone, (String) response.data);
                    } else {
                        resetCountdown();
                        Toast.makeText(this, R.string.toast_get_sms_code_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (response.requestType == 1022) {
                if (loginRequestId == response.messageid) {
                    boolean result = false;
                    if (response.success && response.data != null) {
                        LoginInfo info = (LoginInfo) response.data;
                        User user = info.getUserinfo();
                        // The Taobao part of LoginInfo is attached to the user so it is serialised
                        // with it into "user_info".
                        user.setTaobaoInfo(info.getTaobao());
                        String jsonUser = new Gson().toJson(user, User.class);
                        PrefUtils.putString("user_info", jsonUser);
                        PrefUtils.putString("user_phone", loginPhone);
                        // Replaces the shared logged-in user with the new one.
                        synchronized (BusOnlineApp.user) {
                            BusOnlineApp.user = user;
                        }
                        // Restarts the IM session for the new user before favorites are synced
                        // from the server.
                        logoutIm();
                        FavoriteSyncManager.getInstance().syncFavorites(true);
                        result = true;
                        onLoginFinished(result);

                    } else {
                        switch (response.errcode) {
                        // Errcode 3006 gets its own tip; every other failure code shows the
                        // generic login failure.
                        case 3006:
                            Toast.makeText(LoginActivity.this, R.string.toast_pwd_error_tip_text, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(LoginActivity.this, R.string.toast_login_fail, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    dismissProgressDialog();
                }
            } else if (response.requestType == 1029) {// 微信登陆
                if (weixinLoginRequestId == response.messageid) {
                    boolean result = false;
                    if (response.success && response.data != null) {
                        LoginInfo info = (LoginInfo) response.data;
                        User user = info.getUserinfo();
                        user.setTaobaoInfo(info.getTaobao());
                        String jsonUser = new Gson().toJson(user, User.class);
                        PrefUtils.putString("user_info", jsonUser);
                        PrefUtils.putString("user_phone", loginPhone);
                        synchronized (BusOnlineApp.user) {
                            BusOnlineApp.user = user;
                        }
                        logoutIm();
                        FavoriteSyncManager.getInstance().syncFavorites(true);
                        result = true;
                        onLoginFinished(result);
                    } else {
                        int tt = response.errcode;
                        // The WeChat failure toast appends the numeric errcode to the generic
                        // text, e.g. the failure text followed by 3006.
                        Toast.makeText(LoginActivity.this, getString(R.string.toast_login_fail) + response.errcode, Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                }
            }
        } catch (Exception e) {
            // Any exception while handling a login response still closes the dialog and reports
            // failure; exceptions on the SMS steps are dropped.
            if (response != null && (response.requestType == 1022 || response.requestType == 1029)) {
                dismissProgressDialog();
                Toast.makeText(LoginActivity.this, R.string.toast_login_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void logoutIm() {
        // If the IM client is neither anonymous nor logged in, the IM login runs directly;
        // otherwise the current session is logged out first.
        if (!GMClient.getInstance().isAnoymous() && !GMClient.getInstance().hasLogin()) {
            if (MainActivity.mainInstance != null) {
                MainActivity.mainInstance.loginIm();
            }
        } else {// 退出登陆
            // loginIm runs after the logout whether it succeeds or fails, so an IM error does not
            // block the new login.
            GMClient.getInstance().logout(false, new GMCallBack() {
                @Override
                public void onSuccess() {
                    if (MainActivity.mainInstance != null) {
                        MainActivity.mainInstance.loginIm();
                    }
                }

                @Override
                public void onError(GMError error) {
                    if (MainActivity.mainInstance != null) {
                        MainActivity.mainInstance.loginIm();
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    /**
     * Restores the idle state: value 60, default button text, and button enabled only if the phone
     * field passes the check.
     */
    private void resetCountdown() {
        countdownSeconds = 60;
        sendCodeButton.setText(R.string.get_sms_code_text);
        updatePhoneButton();
    }

    private void loginWithPhone(String phoneNo, String code) {
        showProgressDialog(R.string.login_ongoing_text);
        // The caller's hashCode is passed with each request; the returned message id is what
        // callback() matches against.
        loginRequestId = service.loginByPhone(hashCode(), phoneNo, code);
        lastRequestId = loginRequestId;
    }

    private void updatePhoneButton() {
        if (phoneEdit == null || sendCodeButton == null) {
            return;
        }
        String phoneText = phoneEdit.getText().toString().trim();
        // The send button needs exactly 11 characters starting with "1", for example "1" followed
        // by ten digits, and no running countdown.
        if (phoneText.length() == 11 && phoneText.startsWith("1") && countdownSeconds == 60)
        {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(Color.rgb(255, 255, 255));
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.rgb(205, 205, 205));
        }
    }

    private void updateConfirmButton() {
        if (codeEdit == null || confirmButton == null || phoneEdit == null) {
            return;
        }
        String codeText = codeEdit.getText().toString().trim();
        String phoneText = phoneEdit.getText().toString().trim();
        if (phoneText.length() == 11 && phoneText.startsWith("1") && codeText.length() == 6
                && (agreementCheck==null||agreementCheck.isSelected())) // 六位验证码
        {

            confirmButton.setEnabled(true);
            confirmButton.setTextColor(Color.rgb(255, 255, 255));
        } else {
            confirmButton.setEnabled(false);
            // The disabled state keeps white text at alpha 178 of 255, about 70% opacity.
            confirmButton.setTextColor(Color.argb(178, 255, 255, 255));
        }
    }

    private void startWeixinLogin() {

        // Re-creates the API object if it is missing, so the install check below can run.
        if(wxApi==null){
            registerWeixin();
        }
        boolean isWXAppInstalled = wxApi.isWXAppInstalled();


        if (isWXAppInstalled) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";

            // A fresh random state per request, with its 64-bit value written in hex after the
            // fixed prefix, stored in the static wxState.
            wxState = "quavivio"+Long.toHexString(new SecureRandom().nextLong());
            req.state = wxState;
            // If WeChat cannot be launched, the dialog opened in onClick is closed here, since no
            // response will come.
            if (!wxApi.sendReq(req)) {
                dismissProgressDialog();
                Toast.makeText(this, R.string.toast_launch_wx_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            dismissProgressDialog();
            Toast.makeText(this, R.string.toast_wx_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    private void loginWithTicket(String ticket) {
        showProgressDialog(R.string.login_ongoing_text);
        // Sends the ticket from the WeChat flow; its 1029 response is matched against this id.
        weixinLoginRequestId = service.loginByWeixin(hashCode(), ticket);
        lastRequestId = weixinLoginRequestId;
    }

    public void onLoginFinished(boolean result) {
        if (result) {
            // Success is announced to other components by this broadcast action and to the caller
            // by RESULT_LOGIN_OK.
            Intent intent = new Intent("com.quavivio.app.LOGIN_SUCCESSED");
            sendBroadcast(intent);
            setResult(RESULT_LOGIN_OK);
            if(MainActivity.mainInstance!=null){
                MainActivity.mainInstance.stopRedpacket();
            }
        }
        // The screen closes whether or not result is true.
        finish();

    }
}
