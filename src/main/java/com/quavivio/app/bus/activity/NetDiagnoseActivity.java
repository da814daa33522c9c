/*
 * Runs a network diagnosis against a fixed list of three hosts, one after another, and shows live
 * progress on screen. Each host's final report is appended to a log file, and after the last host
 * that file is uploaded. A tap on the diagnose area calls startNextHost for the first host. Each
 * onDiagnoseFinished then either starts the next host or resets the run state and calls uploadLog.
 * The upload result comes back through callback, which matches request type 1077 and the message
 * id returned by uploadLogs.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LogUploadInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.UrlUtils;
import com.quavivio.netdiagnose.service.NetDiagnoseListener;
import com.quavivio.netdiagnose.service.NetDiagnoseService;
import com.quavivio.netdiagnose.util.NetDiagnoseUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

public class NetDiagnoseActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback, NetDiagnoseListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView resultText;
    private TextView statusText;
    private View diagnoseLayout;
    private ProgressBar progressBar;

    private String logFileName = "net_diagnose_log.txt";
    /**
     * Both logPath and logFile are set on the background thread started by createLogFile. Until
     * that thread has set logFile, writeLogLine skips the write.
     */
    private String logPath;
    private File logFile;

    /**
     * Flipped by toggleDiagnose, and cleared by onDiagnoseFinished once the last host has been
     * handled.
     */
    private boolean diagnosing = false;

    private NetDiagnoseService diagnoseService;
    /**
     * Collects incremental output from every host in a run; it is cleared only when a run starts
     * in toggleDiagnose.
     */
    private String resultBuffer = "";
    private ArrayList<String> hostList = new ArrayList<String>();
    /**
     * Index of the next host to diagnose. After the last host is launched it equals
     * hostList.size(), which is how onDiagnoseFinished detects the end of the run.
     */
    private int hostIndex = 0;

    /**
     * Holds the finished reports of the current run and is emptied after the last host.
     */
    private StringBuilder outputBuilder = new StringBuilder();

    private RequestService logUploader;
    /**
     * Id returned by uploadLogs, so callback can show a toast only for this screen's upload.
     */
    private int uploadMessageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_diagnose);

        logUploader = RequestService.getInstance(this);
        // Registration routes upload responses to callback; onDestroy undoes it.
        logUploader.registerCallback(this);

        initViews();
        initHosts();
        // The file is created asynchronously, so it may not exist yet when onCreate returns.
        createLogFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (diagnoseService != null) {
            // Stops any diagnosis still in progress when the screen closes.
            diagnoseService.stopDiagnose();
        }
        if (logUploader != null) {
            logUploader.unregisterCallback(this);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.actionbar_left);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.setting_net_diagnose));

        statusText = (TextView) findViewById(R.id.diagnose);
        resultText = (TextView) findViewById(R.id.diag_result);
        diagnoseLayout = findViewById(R.id.rl_diagnose);
        diagnoseLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.diag_progress);
    }

    private void initHosts() {
        // The order of insertion is the order of diagnosis: index 0 runs first.
        hostList.add(BusOnlineAPIClient.effectiveHost("busapi.example"));
        hostList.add(BusOnlineAPIClient.effectiveHost("community.example"));
        hostList.add(BusOnlineAPIClient.effectiveHost("www.baidu.com"));
    }

    /**
     * On a new thread, makes sure the log directory exists, deletes any earlier log and creates an
     * empty file, so each visit to this screen starts a fresh log. Each failed step throws an
     * Exception that is only printed. For example, a log directory of "/x/logs" gives the path
     * "/x/logs/net_diagnose_log.txt".
     */
    private void createLogFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dir = AppLogger.getInstance().getLogDir();
                    Log.i("diag", "dir=" + dir);
                    logPath = dir + File.separator + logFileName;
                    Log.i("diag", "path=" + logPath);

                    logFile = new File(logPath);
                    File father = logFile.getParentFile();
                    boolean success = true;
                    // success stays true when the directory already exists; mkdirs is tried only
                    // if it is missing.
                    if (!father.exists()) {
                        success = father.mkdirs();
                    }
                    if (!success) {
                        throw new Exception("创建目录失败 " + father.getAbsolutePath());
                    }
                    // Deleting first matters because createNewFile returns false for an existing
                    // file, which would raise the last exception.
                    if (logFile.exists()) {
                        success = logFile.delete();
                    }
                    if (!success) {
                        throw new Exception("删除文件失败 " + logFile.getAbsolutePath());
                    }
                    success = logFile.createNewFile();
                    if (!success) {
                        throw new Exception("创建文件失败 " + logFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.rl_diagnose:
                toggleDiagnose();
                break;
        }
    }

    /**
     * When idle, clears the live buffer, starts the host at hostIndex and disables the layout
     * while the run lasts. Otherwise, cancels the running service and drops the reference to it.
     * The flag is flipped after either branch.
     */
    private void toggleDiagnose() {
        if (!diagnosing) {
            resultBuffer = "";
            startNextHost();
            progressBar.setVisibility(View.VISIBLE);
            resultText.setText("Traceroute with max 30 hops...");
            statusText.setText(R.string.net_diagnose_ongoing);
            diagnoseLayout.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            statusText.setText(R.string.setting_net_diagnose);
            diagnoseService.cancel(true);
            diagnoseService = null;
            diagnoseLayout.setEnabled(true);
        }
        diagnosing = !diagnosing;
    }

    private void startNextHost() {
        String versionCode = AppUtils.getVersionCodeString(NetDiagnoseActivity.this);
        String cmdPath = AppUtils.getAppLabel(NetDiagnoseActivity.this);
        String versionName = AppUtils.getVersionName(NetDiagnoseActivity.this);
        String uid = BusOnlineApp.getUser().getUid();
        String host = UrlUtils.getHost(NetDiagnoseActivity.this);
        // The post-increment moves the index on. The first call reads index 0 and leaves 1; the
        // third call reads index 2 and leaves 3, which equals the list size.
        String ip = hostList.get(hostIndex++);
        String netType = NetDiagnoseUtil.getNetType(NetDiagnoseActivity.this);
        String country = Locale.getDefault().getCountry();
        diagnoseService = new NetDiagnoseService(getApplicationContext(), versionCode, cmdPath, versionName, uid, host, ip, netType, country,
                null, null, this);
        // Enables tracing, which matches the traceroute text shown when a run starts.
        diagnoseService.setTraceEnabled(true);
        diagnoseService.execute(new String[0]);
    }

    @Override
    public void onDiagnoseFinished(String msg) {
        // With three hosts, the first two calls see hostIndex 1 and 2, both below 3, and start the
        // next host. The third call sees 3 and moves on to the upload.
        outputBuilder.append(msg);
        resultText.setText(outputBuilder.toString());
        writeLogLine(msg);

        // Diagnose the next host; after the last one, upload the log
        if (hostIndex < hostList.size()) {
            startNextHost();
        } else {
            // Clearing the builder and resetting the index lets the next tap start again from the
            // first host with empty output.
            outputBuilder.delete(0, outputBuilder.length());
            hostIndex = 0;
            uploadLog();
            progressBar.setVisibility(View.GONE);
            // This status stays on screen until callback calls resetViews.
            statusText.setText(getString(R.string.logupload_ongoing));
            diagnoseLayout.setEnabled(true);
            diagnosing = false;
        }
    }

    @Override
    public void onDiagnoseUpdated(String msg) {
        resultBuffer += msg;
        resultText.setText(resultBuffer);
    }

    /**
     * Each message is written on its own new thread, in append mode, so the reports follow one
     * another in the file. The synchronized lock is held only while that thread is started.
     */
    private synchronized void writeLogLine(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileWriter writer = null;
                try {
                    if (logFile != null) {
                        writer = new FileWriter(logFile, true);
                        writer.write(msg);
                        writer.flush();
                        writer.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }).start();
    }

    private void uploadLog() {
        if (logUploader != null) {
            // Wraps the single log path in an array and passes this activity's hashCode along with
            // it.
            LogUploadInfo info = new LogUploadInfo(this);
            String[] logFilePaths = {
                    logPath
            };
            info.setLocal_path(logFilePaths);
            uploadMessageId = logUploader.uploadLogs(hashCode(), info);
        }
    }

    @Override
    public void callback(Response response) {
        if (response == null) {
            return;
        }
        // Responses of other request types are ignored. resetViews runs for any response of this
        // type, but a toast appears only when the message id matches this screen's upload.
        if (response.requestType == 1077) {
            resetViews();
            if (response.messageid == uploadMessageId) {
                if (response.success) {
                    Toast.makeText(this, getString(R.string.logupload_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.logupload_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void resetViews() {
        statusText.setText(R.string.setting_net_diagnose);
        progressBar.setVisibility(View.GONE);
    }
}
