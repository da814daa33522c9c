/*
 * Developer settings screen. Two toggles switch the bus API host, and the community and
 * picture-upload hosts, between test and production values. Buttons reset stored preference values
 * for the daily red-packet popup, the gift guide and the gift notice. Another button copies app
 * and IM log files to a folder on external storage on a background thread. onCreate finds the
 * views, attaches listeners, then sets the toggles from the current host settings.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.BusConstants;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.zenvelia.callback.ChatListenerRegistry;
import com.muzhi.camerasdk.utils.FileUtils;

import java.io.File;

public class TestSettingActivity extends ExActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{
    private ToggleButton busTestToggle;
    private ToggleButton communityTestToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_setting);

        initViews();
        bindListeners();
        // Listeners are already attached at this point. A toggle that becomes checked here fires
        // onCheckedChanged, which writes the test values again; for the community toggle that also
        // sets the upload host to its test value.
        syncToggleStates();
    }

    public void initViews() {
        ((TextView) findViewById(R.id.actionbar_title)).setText("开发环境部署");
        busTestToggle = (ToggleButton) findViewById(R.id.tb_bus_to_test);
        communityTestToggle = (ToggleButton) findViewById(R.id.tb_community_to_test);

        findViewById(R.id.daily_redpacket_pop_reset).setOnClickListener(this);
        findViewById(R.id.textViewCopyIMLog).setOnClickListener(this);
        findViewById(R.id.cleanGiftGuide).setOnClickListener(this);
        findViewById(R.id.cleanGiftNotice).setOnClickListener(this);
    }

    private void bindListeners() {
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        busTestToggle.setOnCheckedChangeListener(this);
        communityTestToggle.setOnCheckedChangeListener(this);
    }

    private void syncToggleStates() {
        String testDomain = "api-test.example";
        // The bus toggle starts checked only when CityManager's current API domain equals the test
        // domain.
        busTestToggle.setChecked(testDomain.equals(CityManager.getInstance().getApiDomain()));
        String testCommunityDomain = "social-test.example";
        // The community toggle reflects only communityHostOverride; the upload host is not
        // consulted.
        communityTestToggle.setChecked(testCommunityDomain.equals(BusConstants.communityHostOverride));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_bus_to_test:
                if (isChecked) {
                    CityManager.getInstance().setTestDomain("api-test.example");
                } else {
                    CityManager.getInstance().setTestDomain(null);
                }
                break;
            case R.id.tb_community_to_test:
                // The upload and community hosts always switch together, so both use test hosts or
                // both use production hosts.
                BusConstants.picUploadHostOverride =
                        isChecked ? "upload-test.example": "upload.example";
                BusConstants.communityHostOverride =
                        isChecked ? "social-test.example": "social.example";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left: {
                finish();
                break;
            }
            case R.id.daily_redpacket_pop_reset: {
                // Setting both the show count and the last-opened time to 0 lets the daily
                // red-packet popup be shown again.
                PrefUtils.putInt("daily_rp_show_count", 0);
                PrefUtils.putLong("daily_rp_opened_time", 0L);
                Toast.makeText(this, "已经重置成功", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.textViewCopyIMLog: {
                copyImLogs();
                break;
            }
            case R.id.cleanGiftGuide: {
                // Setting the flag back to true lets the gift guide be shown again.
                PrefUtils.putBoolean("gift_show_guide",true);
                Toast.makeText(this, "重置新手引导成功", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.cleanGiftNotice: {
                // The key is removed and then stored as 0, so afterwards it holds an explicit 0
                // rather than being absent.
                PrefUtils.remove("gift_show_notice");
                PrefUtils.putInt("gift_show_notice",0);
                Toast.makeText(this, "重置公告成功", Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }

    private void copyImLogs() {
        // File copying runs on RequestService's executor, off the UI thread; each toast is posted
        // back with runOnUiThread because toasts are shown from the UI thread.
        RequestService.getInstance(this).execute(new Runnable() {
            @Override
            public void run() {
                // The target folder is buslink/CopyLog under the external storage root; it is
                // created on first use.
                String CopyLogFilePath = Environment.getExternalStorageDirectory()
                        + File.separator + "buslink" + File.separator + "CopyLog";
                File logCopyFile = new File(CopyLogFilePath);
                if(!logCopyFile.exists()){
                    try {
                        logCopyFile.mkdirs();
                    } catch (Exception e){}
                }
                // 应用日志
                String[] appLogPaths = AppLogger.getInstance().getLogFilePaths();
                if(appLogPaths != null && appLogPaths.length > 0){
                    for(String logPath : appLogPaths){
                        final File file = new File(logPath);
                        // Each existing regular file is copied into the folder under its own name.
                        // A missing path or a directory only produces a toast naming that path.
                        if(file.exists() && file.isFile()) {
                            FileUtils.copyFile(logPath, logCopyFile.getAbsolutePath() + File.separator+ file.getName());
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TestSettingActivity.this, "Buslink文件不存在，或者是个文件夹：" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }

                //im log
                String[] imPath = ChatListenerRegistry.getInstance().getLogFilePaths(TestSettingActivity.this,new boolean[]{true});
                if(imPath != null && imPath.length > 0){
                    for(String logPath : imPath){
                        final File file = new File(logPath);
                        if(file.exists() && file.isFile()){
                            FileUtils.copyFile(logPath, logCopyFile.getAbsolutePath() + File.separator+ file.getName());
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TestSettingActivity.this, "IM日志文件不存在，或者是个文件夹："+ file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    // The success toast is posted only inside the IM branch, so it appears only
                    // when the IM log path list is non-empty, even if app logs were copied.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TestSettingActivity.this, "成功拷贝到：" + logCopyFile.getAbsolutePath() + File.separator, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
