/*
 * Lets the user turn push notifications on or off as a whole, and separately for chat and
 * community. Each toggle change is sent to the server through GMClient. The choice is stored in
 * the "setting" preferences only after the server reports success. onResume sets the toggles from
 * those preferences, defaulting to on. While the main switch is off, the other two are disabled
 * and drawn at half opacity. Nothing is sent or saved if GMClient is not initialised.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quavivio.app.bus.R;

import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;

/**
 *  消息通知设置
 */
public class NotificationSettingActivity extends ExActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
        {

    private static final String TAG = NotificationSettingActivity.class.getSimpleName();
    /**
     * Private "setting" preferences that hold switch_main, switch_im and switch_comment.
     */
    private SharedPreferences preferences;


    private ToggleButton mainSwitch;
    private ToggleButton imSwitch;
    private ToggleButton commentSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        preferences = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.notification_setting);

        // Each toggle gets a change listener, which does the work, and a click listener, which
        // onClick ignores for the toggles and uses only for the back button.
        mainSwitch=(ToggleButton)findViewById(R.id.tb_notification_setting_main);
        mainSwitch.setOnCheckedChangeListener(this);
        mainSwitch.setOnClickListener(this);

        imSwitch=(ToggleButton)findViewById(R.id.tb_notification_setting_im);
        imSwitch.setOnCheckedChangeListener(this);
        imSwitch.setOnClickListener(this);

        commentSwitch=(ToggleButton)findViewById(R.id.tb_notification_setting_comment);
        commentSwitch.setOnCheckedChangeListener(this);
        commentSwitch.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restored on every resume so the toggles match the last values the server accepted.
        restoreSwitches();
    }

    private void restoreSwitches() {
        if (preferences != null) {
            // The change listeners are already set, so any setChecked call that changes a toggle's
            // state also runs onCheckedChanged and sends that value to the server again.
            mainSwitch.setChecked(preferences.getBoolean("switch_main",true));
            imSwitch.setChecked(preferences.getBoolean("switch_im",true));
            commentSwitch.setChecked(preferences.getBoolean("switch_comment",true));
            boolean mainOn = preferences.getBoolean("switch_main",true);
            // The sub switches follow the saved main value: enabled at alpha 255 when it is on,
            // and disabled at 127 when it is off.
            imSwitch.setEnabled(mainOn);
            imSwitch.getBackground().setAlpha(mainOn ? 255 : 127);
            commentSwitch.setEnabled(mainOn);
            commentSwitch.getBackground().setAlpha(mainOn ? 255 : 127);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.actionbar_left:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (preferences != null) {
            switch (buttonView.getId())
            {
                case R.id.tb_notification_setting_main: {
                    Log.i(TAG, "on checked changed main=" + isChecked);
                    // Every branch checks isInited first. If it fails, the change is neither sent
                    // nor saved, and the toggle keeps its new state until the next resume restores
                    // it.
                    if (GMClient.getInstance().isInited()) {
                        GMClient.getInstance().setPushNotificationSwitchToServer(GMConstant.PushSwitch.ALL, isChecked, new GMValueCallBack() {
                            @Override
                            public void onSuccess(Object value) {
                                 // The value passed to onSuccess is cast to GMError.
                                 // onSuccessResult ignores it and only records isChecked.
                                 onSuccessResult((GMError)value);
                            }

                            public void onSuccessResult(GMError aValue) {
                                // Saving before the UI update means a later onResume restores the
                                // same enabled state shown here.
                                preferences.edit().putBoolean("switch_main", isChecked).apply();
                                // View changes are posted to the UI thread, since views may only
                                // be changed there.
                                NotificationSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isChecked){
                                            imSwitch.setEnabled(true);
                                            imSwitch.getBackground().setAlpha(255);

                                            commentSwitch.setEnabled(true);
                                            commentSwitch.getBackground().setAlpha(255);
                                        }else{
                                            imSwitch.setEnabled(false);
                                            imSwitch.getBackground().setAlpha(127);

                                            commentSwitch.setEnabled(false);
                                            commentSwitch.getBackground().setAlpha(127);
                                        }


                                    }
                                });

                            }

                            @Override
                            public void onError(GMError aError) {
                                // On failure nothing is saved, so the toggle shows the new state
                                // while the preferences keep the old one until restoreSwitches
                                // runs again.
                                NotificationSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(NotificationSettingActivity.this,"设置开关失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
                    break;
                case R.id.tb_notification_setting_im: {
                    Log.i(TAG, "on checked changed im=" + isChecked);
                    if (GMClient.getInstance().isInited()) {
                        GMClient.getInstance().setPushNotificationSwitchToServer(GMConstant.PushSwitch.IM, isChecked, new GMValueCallBack() {
                            @Override
                            public void onSuccess(Object value) {
                                onSuccessResult((GMError)value);
                            }

                            public void onSuccessResult(GMError aValue) {
                                // The chat switch controls no other views, so success only saves
                                // its value.
                                preferences.edit().putBoolean("switch_im", isChecked).apply();
                            }

                            @Override
                            public void onError(GMError aError) {
                                NotificationSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(NotificationSettingActivity.this,"设置开关失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
                    break;
                case R.id.tb_notification_setting_comment: {
                    Log.i(TAG, "on checked changed comment=" + isChecked);
                    if (GMClient.getInstance().isInited()) {
                        // Works the same way as the chat switch, but uses the COMMUNITY push type
                        // and the switch_comment key.
                        GMClient.getInstance().setPushNotificationSwitchToServer(GMConstant.PushSwitch.COMMUNITY, isChecked, new GMValueCallBack() {
                            @Override
                            public void onSuccess(Object value) {
                                onSuccessResult((GMError)value);
                            }

                            public void onSuccessResult(GMError aValue) {
                                preferences.edit().putBoolean("switch_comment", isChecked).apply();
                            }

                            @Override
                            public void onError(GMError aError) {
                                NotificationSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(NotificationSettingActivity.this,"设置开关失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }

                }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
