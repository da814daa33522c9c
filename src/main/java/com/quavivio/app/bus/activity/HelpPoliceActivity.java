/*
 * Shows a bus police-report screen with two actions. The camera button opens
 * HelpPoliceToSendActivity. The phone button opens a confirm dialog that shows the number and, on
 * confirm, places a direct call, closes the screen and records an analytics event. A
 * camera-capture helper and its result handler pass a captured photo's path to the same send
 * screen under "filePath".
 */
package com.quavivio.app.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 公交报警
 */
public class HelpPoliceActivity extends ExActivity implements View.OnClickListener {

    private TextView titleView, leftButton;
    /**
     * Set by openCamera before the capture starts and read back in onActivityResult for request
     * code 1.
     */
    private String photoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help_police);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText("公交报警平台");
        leftButton = (TextView) findViewById(R.id.actionbar_left);
        leftButton.setOnClickListener(this);
        leftButton.setVisibility(View.VISIBLE);
        findViewById(R.id.police_camera_out).setOnClickListener(this);
        findViewById(R.id.police_phone_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.police_camera_out:
                Intent mIntentHelpPoliceToSendActivity = new Intent(HelpPoliceActivity.this, HelpPoliceToSendActivity.class);
                startActivity(mIntentHelpPoliceToSendActivity);
                break;
            case R.id.police_phone_out:
                // The number is shown as the dialog title; cancelling only closes the dialog.
                new AlertDialog.Builder(this).setIcon(null).setTitle("                0755-11000")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("tel:0755-11000");
                                // ACTION_CALL dials straight away rather than opening the dialer,
                                // so it needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                                startActivity(intent);
                                dialog.dismiss();
                                HelpPoliceActivity.this.finish();
                                // finish() only schedules the close, so this analytics event is
                                // still recorded after it.
                                MobclickAgent.onEvent(HelpPoliceActivity.this, "ev_police_by_phone");

                            }
                        }).create().show();
                break;
            case R.id.actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * 打开照相机获取图片路径
     */
    private void openCamera() {
        // A millisecond timestamp names the file, so each capture gets a new name.
        String mSysCurrentTime = System.currentTimeMillis() + ".JPEG";
        photoPath = "sdcard/" + mSysCurrentTime;
        // 将图片地址传入到意图中, 调用系统相机
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        // Request code 1 is the code that onActivityResult checks before forwarding the photo
        // path.
        startActivityForResult(mIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(HelpPoliceActivity.this, HelpPoliceToSendActivity.class);
                    // Only a RESULT_OK capture is forwarded; a cancelled capture leaves the user
                    // on this screen.
                    intent.putExtra("filePath", photoPath);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
