/*
 * Uploads queued posts and their local images to the server on background threads, and reports
 * each outcome to the UI. onStartCommand starts a SendThread that walks either the whole persisted
 * TopicUploadList or the per-request pendingTopics list. For every post it calls uploadPicture for
 * each picture, then sendTopic, and calls markTopicFailed on any non-zero result. Workers post
 * results to TopicHandler, which runs on the thread that created the service and turns them into
 * broadcasts, toasts or a dialog. The lock object guards the lists, the two running flags and
 * lastStartId, and the last worker to finish stops the service.
 */
package com.quavivio.app.bus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.bean.AddTopic;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TopicState;
import com.quavivio.app.bus.bean.TopicUploadList;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.broadcast.BroadcastUtils;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.widget.DialogHelper;
import com.quavivio.app.bus.widget.MyFragmentTabHost;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class TopicService extends Service {
    public static  String EXTRA_STATE = "intent_state";
    public static  String EXTRA_TOPIC_ID = "intent_topicid";
    /**
     * These values are read from EXTRA_STATE. Only STATE_SEND_TOPIC has its own branch in
     * onStartCommand; any other value, including 0 for a missing extra, starts the send-all
     * thread.
     */
    public static final int STATE_SEND_TOPIC = 1;

    public static final int STATE_RESEND_TOPIC = 2;

    public static final int STATE_SEND_IMAGE = 3;

    public static final int STATE_SEND_ALL = 4;

    private static final String TAG = "TopicService";

    private static final int MAX_UPLOAD_TIMES = 10;

    private static final int RETRY_COUNT = 2; // 失败重试次数

    private CachedBusOnlineAPIClient apiClient;

    /**
     * The list the single-send thread reads. It is replaced by a fresh list only when no
     * single-send thread is running, and is appended to under lock otherwise.
     */
    private ArrayList<AddTopic> pendingTopics;

    /**
     * Codes 10000 to 10004 serve both as method results and as Message.what values, and differ
     * from the server errcodes 3003 and 3016 that go through the same handler. The upload and send
     * methods return 0 for success, 1 for network or unexpected failure, or one of these codes.
     */
    private static final int MSG_TOPIC_SENT = 10000;

    private static final int MSG_TOPIC_SENDING = 10001;

    private static final int MSG_TOPIC_SEND_FAILED = 10002;

    private static final int MSG_TOPIC_FREQUENCY = 10003;

    private static final int MSG_TOPIC_IMAGE_ERROR = 10004;

    private TopicHandler handler;

    private SendThread sendAllThread;

    private SendThread sendOneThread;

    /**
     * Set under lock by onStartCommand before start, and set again by run. Cleared by
     * hasMoreTopics or resetSendingState. When both flags are false at a worker's end, that worker
     * calls stopSelf.
     */
    private boolean sendAllRunning = false;

    private boolean sendOneRunning = false;

    /**
     * Most recent startId. stopSelf(lastStartId) stops the service only if no newer start request
     * has arrived since.
     */
    private int lastStartId;

    /**
     * Monitor for list access, the running flags and lastStartId. refreshNetworkState also calls
     * notifyAll on it.
     */
    private Object lock = new Object();

    private ConnectivityManager connectivityManager;

    private boolean wifiConnected;

    private boolean mobileConnected;

    /**
     * When true, refreshNetworkState notifies only on a Wi-Fi connection instead of on any
     * connection.
     */
    private boolean wifiOnly = false;

    private NetworkReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        apiClient = new CachedBusOnlineAPIClient(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Reads the current connection flags once, before the receiver starts delivering changes.
        refreshNetworkState();
        registerReceiver(networkReceiver, filter);
        // The no-argument Handler binds to the looper of the thread running onCreate, which for a
        // service is the main thread. That lets handleMessage show toasts and dialogs while
        // workers post from background threads.
        handler = new TopicHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, as when START_STICKY restarts the service, gives state 0 and so falls
            // to the send-all branch.
            int state = intent != null ? intent.getIntExtra(EXTRA_STATE, 0) : 0;

            synchronized (lock) {
                lastStartId = startId;
                switch (state) {
                    case STATE_SEND_TOPIC: {
                        String topicId = intent.getStringExtra(EXTRA_TOPIC_ID);
                        // While the single-send thread runs, a request is appended to the list it
                        // reads. Otherwise a new list is made; SendThread takes its reference to
                        // it in its constructor.
                        if (sendOneThread == null || !sendOneRunning) {
                            pendingTopics = new ArrayList<AddTopic>();
                            pendingTopics.add(TopicUploadList.getInstance().getTopicById(topicId));
                            sendOneRunning = true;
                            sendOneThread = new SendThread(handler, false);
                            sendOneThread.start();
                        } else {
                            pendingTopics.add(TopicUploadList.getInstance().getTopicById(topicId));
                        }
                    }
                    break;
                    default:
                        // A second send-all request while one is running is dropped; the running
                        // thread already walks the shared TopicUploadList.
                        if (sendAllThread == null || !sendAllRunning) {
                            sendAllRunning = true;
                            sendAllThread = new SendThread(handler, true);
                            sendAllThread.start();
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Persists the queue before stopping, so changes made by workers are kept.
            TopicUploadList.getInstance().saveTopics();
            if (sendAllThread != null) {
                sendAllThread.cancel();
            }
            if (handler != null) {
                // release drops the handler's reference to this service.
                handler.release();
            }
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Returns true when the image needs no upload or was uploaded. On any failure it has already
     * marked the topic failed, so the caller only skips to the next topic.
     */
    private boolean uploadPicture(AddTopic topic, ImageInfo image, Handler handler, boolean sendAll) {
        int result = 0;
        // A picture already flagged as on the network was uploaded in an earlier pass, so a
        // retried post does not upload it again.
        if (image == null || image.isNet()) {
            return true;
        }
        try {
            // A post is sent only under the account that created it; a different or missing login
            // marks it FAILED through type -1.
            if (!isCurrentUser(topic.getUser())) {
                // 发帖用户变更
                markTopicFailed(topic, handler, -1);
                return false;
            }
            result = doUploadImage(topic, image, BusOnlineApp.getUser().getTicket(), sendAll, RETRY_COUNT);
            if (result != 0) {
                markTopicFailed(topic, handler, result);
                return false;
            }
        } catch (Exception e) {
            markTopicFailed(topic, handler, -1);
            CrashReport.postCatchedException(e);
            return false;
        }
        return true;
    }

    /**
     * True only when both users exist, the logged-in uid is non-null and the uids are equal; any
     * null yields false.
     */
    private boolean isCurrentUser(User user) {
        if (BusOnlineApp.getUser() == null || user == null) {
            return false;
        }
        if (BusOnlineApp.getUser().getUid() == null) {
            return false;
        }
        if (BusOnlineApp.getUser().getUid().equals(user.getUid())) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 on success, 1 when the network is down or retries run out, or a MSG_TOPIC_* code
     * for a server error. With times = RETRY_COUNT = 2, a failing request is repeated at times 1
     * and 0, so at most three requests are made before 1 is returned.
     */
    private int doUploadImage(AddTopic topic, ImageInfo img, String ticket, boolean sendAll, int times) throws Exception {
        int result = 0;
        if (NetworkMonitor.getInstance() == null || !NetworkMonitor.getInstance().isNetworkAvailable()) {
            return 1;
        }
        Response resp = apiClient.uploadTopicImage(hashCode(), ticket, img.getSource_image(), AppUtils.getImageMimeType(img.getSource_image()));
        if (resp != null && resp.success) {
            ImageInfo image = (ImageInfo) resp.data;
            if (image != null) {
                // Records the mapping from local path to the full URL, built as domain plus image
                // path.
                String url = image.getDomain() + image.getImg_path();
                BusOnlineApp.topicLocNetUrlMap.put(img.getSource_image(), url);

                // Every picture entry with the same local source path is updated, so duplicates of
                // one file need only one upload.
                ArrayList<ImageInfo> images = topic.getPics();
                for (int i = 0; i < images.size(); i++) {
                    if (img.getSource_image().equals(images.get(i).getSource_image())) {
                        // Entries with no known size get a default of 540 by 540; positive sizes
                        // are kept.
                        if (images.get(i).getWidth() > 0 && images.get(i).getHeight() > 0) {
                        } else {
                            images.get(i).setWidth(540);
                            images.get(i).setHeight(540);
                        }
                        images.get(i).setImg_path(image.getImg_path());
                        images.get(i).setDomain(image.getDomain());
                        // Setting net to true is what makes uploadPicture skip this image on later
                        // passes.
                        images.get(i).setNet(true);
                    }
                }

                // 保存
                try {
                    // Send-all changes the shared list, so the whole list is saved; a single send
                    // writes back just this topic.
                    if (sendAll) {
                        TopicUploadList.getInstance().saveTopics();
                    } else {
                        TopicUploadList.getInstance().updateTopic(topic);
                    }
                    // The local file is deleted only after the result is saved. Errors here are
                    // ignored, and the upload still counts as success.
                    new File(img.getSource_image()).delete();
                } catch (Exception e) {
                }
                return result;
            }
        } else {
            try {
                // 3003 and 3016 first post a hint message to the service handler, then fall
                // through to default and return MSG_TOPIC_SEND_FAILED. A null resp throws on
                // errcode; the exception is swallowed and leads to the retry below.
                switch (resp.errcode) {
                    case 3003:
                    case 3016:
                        handler.sendEmptyMessage(resp.errcode);
                    default:
                        return MSG_TOPIC_SEND_FAILED;
                    case 3005:
                        return MSG_TOPIC_FREQUENCY;
                    case 3021:
                        return MSG_TOPIC_IMAGE_ERROR;
                }
            } catch (Exception e) {
            }
        }
        // Reached for a null response, for a success without image data, or after the swallowed
        // exception.
        if (times > 0) {
            return doUploadImage(topic, img, ticket, sendAll, times - 1);
        } else {
            return 1;
        }
    }

    /**
     * Posts the topic's text and picture string, returning 0 or a failure code as doUploadImage
     * does. On success it removes the topic from topics under lock, persists, and posts
     * MSG_TOPIC_SENT with "localId,serverId".
     */
    private int sendTopic(ArrayList<AddTopic> topics, AddTopic topic, Handler handler, boolean all, int times) {
        int result = 0;
        if (NetworkMonitor.getInstance() == null || !NetworkMonitor.getInstance().isNetworkAvailable()) {
            return 1;
        }
        Response resp = null;
        // A user mismatch or a missing uid leaves resp null, which then takes the exception path
        // below.
        if (BusOnlineApp.getUser() == null || topic.getUser() == null) {
            resp = null;
        } else if (BusOnlineApp.getUser().getUid() == null) {
            resp = null;
        } else if (BusOnlineApp.getUser().getUid().equals(topic.getUser().getUid())) {
            resp = apiClient.addTopic(hashCode(), BusOnlineApp.getUser().getTicket(), topic.getPid(),
                    null, topic.getSid(), topic.getToid(), topic.getCitycode(), topic.getContent(),
                    topic.getPicsStr(), topic.getRedpacket_id());
        }

        if (resp != null && resp.success) {
            String tid = resp.data.toString();
            // Maps the local topic id to the server id returned in resp.data.
            BusOnlineApp.topicLocNetIdMap.put(topic.getId() + "", tid);
            synchronized (lock) {
                // Removal shifts later entries down, which is why SendThread does not advance its
                // index after a success.
                topics.remove(topic);
            }

            // 保存
            if (all) {
                // Send-all works on TopicUploadList's own list, so saving persists the removal; a
                // single send removes by id instead.
                TopicUploadList.getInstance().saveTopics();
            } else {
                TopicUploadList.getInstance().removeTopicById(topic.getId());
            }

            // 发送广播
            Message msg = new Message();
            msg.obj = topic.getId() + "," + tid;
            msg.what = MSG_TOPIC_SENT;
            handler.sendMessage(msg);
        } else {
            try {
                // Server errors return without a retry. A null resp makes errcode throw; the catch
                // sets 1 and retries while times - 1 > 0. With times 2 that gives two attempts
                // before 1 is returned.
                switch (resp.errcode) {
                    case 3003:
                    case 3016:
                        this.handler.sendEmptyMessage(resp.errcode);
                    default:
                        result = MSG_TOPIC_SEND_FAILED;
                        break;
                    case 3005:
                        result = MSG_TOPIC_FREQUENCY;
                        break;
                    case 3021:
                        result = MSG_TOPIC_IMAGE_ERROR;
                        break;
                }
            } catch (Exception e) {
                result = 1;
                if (times - 1 > 0) {
                    return sendTopic(topics, topic, handler, all, times - 1);
                }
            }
        }
        return result;
    }

    /**
     * Maps a result code to a TopicState (FREQUENCY, IMAGE_ERROR, otherwise FAILED), increments
     * the upload count, and updates the topic and its list entry. It then posts a message whose
     * what is the code. Codes 1 and -1 match no TopicHandler case, so they produce no broadcast.
     */
    private void markTopicFailed(AddTopic topic, Handler handler, int type) {
        TopicState state = TopicState.FAILED;
        switch (type) {
            case MSG_TOPIC_FREQUENCY:
                state = TopicState.FREQUENCY;
                break;
            case MSG_TOPIC_IMAGE_ERROR:
                state = TopicState.IMAGE_ERROR;
                break;
            default:
                state = TopicState.FAILED;
                break;
        }
        // A non-zero upload count makes the send-all thread skip this topic on later runs; only a
        // single-send request retries it.
        topic.setUploadTimes(topic.getUploadTimes() + 1);
        topic.setState(state);
        TopicUploadList.getInstance().setTopicStateById(topic.getId(), state);

        // 发广播：发送失败
        Message msg = new Message();
        // The topic id becomes the broadcast payload in TopicHandler.
        msg.obj = topic.getId();
        msg.what = type;
        handler.sendMessage(msg);
    }

    /**
     * Static, so it holds no implicit reference to the service; the explicit reference is cleared
     * by release.
     */
    private static class TopicHandler extends Handler {
        private TopicService service;

        public TopicHandler(TopicService service) {
            super();
            this.service = service;
        }

        public void release() {
            this.service = null;
        }

        @Override
        public void handleMessage(Message msg) {
            // Server errcodes 3003 and 3016 show the hint string mapped to each. MSG_TOPIC_* codes
            // become app broadcasts carrying msg.obj, and MSG_TOPIC_SENDING is ignored.
            switch (msg.what) {
                case 3003: {
                    showErrorHint(msg.what, R.string.errhint_login_ticket_error);
                    break;
                }
                case 3016: {
                    showErrorHint(msg.what, R.string.errhint_longin_two_devices);
                    break;
                }
                case MSG_TOPIC_SEND_FAILED: {
                    try {
                        BroadcastUtils.sendOperation(BusOnlineApp.mApp, BroadcastUtils.OpType.TOPIC_SEND_FAILED, BroadcastUtils.OpObj.TOPIC, msg.obj.toString());
                    } catch (Throwable e) {
                        AppLogger.getInstance().log(TAG, "HANDLER " + msg.what + " sendBroadCast error " + AppUtils.stackTraceToString(e), 10201);
                    }
                    break;
                }
                case MSG_TOPIC_SENDING: {
                    break;
                }
                case MSG_TOPIC_SENT: {
                    try {
                        // 发广播：发送完成
                        BroadcastUtils.sendOperation(BusOnlineApp.mApp, BroadcastUtils.OpType.TOPIC_SENDED, BroadcastUtils.OpObj.TOPIC, msg.obj.toString());
                    } catch (Throwable e) {
                        AppLogger.getInstance().log(TAG, "HANDLER sendBroadCast error " + AppUtils.stackTraceToString(e), 10201);
                    }
                    break;
                }

                case MSG_TOPIC_IMAGE_ERROR: {
                    try {
                        AppLogger.getInstance().log(TAG, "TopicService Send picture failed ", 10100);
                        BroadcastUtils.sendOperation(BusOnlineApp.mApp, BroadcastUtils.OpType.TOPIC_SEND_IMAGE_ERROR, BroadcastUtils.OpObj.TOPIC, msg.obj.toString());
                    } catch (Throwable e) {
                        AppLogger.getInstance().log(TAG, "HANDLER " + msg.what + " sendBroadCast error " + AppUtils.stackTraceToString(e), 10201);
                    }
                    break;
                }

                case MSG_TOPIC_FREQUENCY: {
                    try {
                        BroadcastUtils.sendOperation(BusOnlineApp.mApp, BroadcastUtils.OpType.TOPIC_SEND_FREQUENCY, BroadcastUtils.OpObj.TOPIC, msg.obj.toString());
                    } catch (Throwable e) {
                        AppLogger.getInstance().log(TAG, "HANDLER " + msg.what + " sendBroadCast error " + AppUtils.stackTraceToString(e), 10201);
                    }
                    break;
                }

                // Any other what value, such as -1 or 1 from markTopicFailed, goes to the default
                // Handler behaviour.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Shared across handler instances, so at most one hint dialog exists. It is built with the
         * text of the first code that needs it and reused for later codes.
         */
        private static DialogHelper ticketDialog = null;

        private void showErrorHint(int errCode, int stringRes) {
            try {
                // On MIUI a toast is shown instead of the dialog, and MainActivity is relaunched
                // if the community or mine tab is current.
                if (AppUtils.isMiui()) {
                    MyFragmentTabHost tabHost = MainActivity.getTabHost();
                    if (tabHost != null && ("community".equals(tabHost.getCurrentTabTag()) || "mine".equals(tabHost.getCurrentTabTag()))) {
                        Intent intent = new Intent(BusOnlineApp.mApp, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BusOnlineApp.mApp.startActivity(intent);
                    }
                    Toast.makeText(BusOnlineApp.mApp, stringRes, Toast.LENGTH_SHORT).show();
                } else {
                    if (ticketDialog == null) {
                        ticketDialog = new DialogHelper(BusOnlineApp.mApp, BusOnlineApp.mApp.getString(stringRes));
                        ticketDialog.setButton1Text(BusOnlineApp.mApp.getString(R.string.ok));
                        ticketDialog.setButtonListeners(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MyFragmentTabHost tabHost = MainActivity.getTabHost();
                                // Unlike the MIUI branch, a null tab host also relaunches
                                // MainActivity here.
                                if (tabHost == null || "community".equals(tabHost.getCurrentTabTag()) || "mine".equals(tabHost.getCurrentTabTag())) {
                                    Intent intent = new Intent(BusOnlineApp.mApp, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    BusOnlineApp.mApp.startActivity(intent);
                                }
                                if (ticketDialog != null && ticketDialog.isShowing()) {
                                    ticketDialog.dismiss();
                                }
                            }
                        }, null);
                        ticketDialog.setSystemAlertWindow();
                    }
                    // Showing the dialog only when it is hidden keeps repeated errors from
                    // stacking dialogs.
                    if (!ticketDialog.isShowing()) {
                        ticketDialog.show();
                    }
                }
            } catch (Exception e) {
                AppLogger.getInstance().logError(TAG, "HANDLER " + errCode + " showTicketError error " + AppUtils.stackTraceToString(e));
            }
        };
    }

    /**
     * An inner, non-static class, so it uses the service's lock, running flags and helper methods.
     */
    private class SendThread extends Thread {

        private boolean cancelled = false;

        private ArrayList<AddTopic> topics;

        private Handler handler;

        private boolean isSendAll;

        /**
         * The list reference is fixed here. Send-all uses TopicUploadList's list; single-send uses
         * the current pendingTopics, which onStartCommand replaced just before this call.
         */
        public SendThread(Handler handler, boolean all) {
            setPriority(NORM_PRIORITY);

            this.handler = handler;
            this.isSendAll = all;
            if (isSendAll) {
                topics = TopicUploadList.getInstance().getTopics();
            } else {
                topics = pendingTopics;
            }
        }

        /**
         * Sets the flag that is checked between images and before each send, and interrupts the
         * thread.
         */
        public void cancel() {
            cancelled = true;
            this.interrupt();
        }

        @Override
        public void run() {
            try {
                if (isSendAll) {
                    sendAllRunning = true;
                } else {
                    sendOneRunning = true;
                }

                // A cancel that arrives before run starts still clears the running flag and resets
                // stale states.
                if (cancelled) {
                    resetSendingState();
                    return;
                }

                // index advances only on a skip or a failure. A successful send removes the topic,
                // so the next one slides into the same index.
                int index = 0;
                while (hasMoreTopics(index)) {
                    AddTopic topic;
                    synchronized (lock) {
                        topic = topics.get(index);
                    }
                    if (topic == null) {
                        index++;
                        continue;
                    }
                    try {
                        // In send-all mode, a topic that failed before is left for a single-send
                        // retry.
                        if (isSendAll && topic.getUploadTimes() > 0) {
                            index++;
                            continue;
                        }

                        // 上传照片
                        boolean uploadSuccess = true;
                        if (topic.getPics() != null) {
                            Iterator<ImageInfo> ite = topic.getPics().iterator();
                            while (ite.hasNext() && !cancelled) {
                                ImageInfo image = ite.next();
                                uploadSuccess = uploadPicture(topic, image, handler, isSendAll);
                                if (!uploadSuccess) {
                                    break;
                                }
                            }
                            // An image failure has already marked the topic, so the loop moves on
                            // without sending the text.
                            if (!uploadSuccess) {
                                index++;
                                continue;
                            }
                        }

                        // A cancel during image upload stops the loop before the text is posted.
                        if (cancelled) {
                            break;
                        }

                        // 发送主题
                        int result = sendTopic(topics, topic, handler, isSendAll, RETRY_COUNT);
                        if (result != 0) {
                            markTopicFailed(topic, handler, result);

                            index++;
                            continue;
                        }
                    } catch (Exception e) {
                        // An unexpected error on one topic marks it FAILED and continues with the
                        // next, rather than ending the thread.
                        markTopicFailed(topic, handler, -1);

                        index++;
                        CrashReport.postCatchedException(e);
                    }
                }
                // Runs after the loop ends normally or after a cancel break.
                resetSendingState();
            } catch (Exception e) {
                resetSendingState();
                CrashReport.postCatchedException(e);

                // 上传意外异常：
                AppLogger.getInstance().log(TAG, "TopicService WorkThread unKnow error " + AppUtils.stackTraceToString(e), 10200);
            } finally {
                // 如果两个负责发送的线程都没有在运行，就停掉Service
                synchronized (lock) {
                    // Checked under lock. onStartCommand sets a running flag under the same lock
                    // before starting a thread, so a finishing worker cannot stop a service that
                    // has just been given new work.
                    if (!sendAllRunning && !sendOneRunning) {
                        TopicService.this.stopSelf(lastStartId);
                    }
                }
            }
        }

        /**
         * Checked under lock so that onStartCommand's append and this size check cannot
         * interleave. When the single-send list is exhausted, it clears sendOneRunning in the same
         * step, so a later request starts a new thread instead of appending to a list nobody
         * reads.
         */
        private boolean hasMoreTopics(int index) {
            synchronized (lock) {
                if (topics.size() > index) {
                    return true;
                }
                if (!isSendAll) {
                    sendOneRunning = false;
                }
                return false;
            }
        }

        /**
         * Topics still marked SENDING (send-all) or RESENDING (single) when the thread ends are
         * set back to FAILED in the list.
         */
        private void resetSendingState() {
            if (isSendAll) {
                sendAllRunning = false;
                TopicUploadList.getInstance().changeTopicState(TopicState.SENDING, TopicState.FAILED);
            } else {
                sendOneRunning = false;
                TopicUploadList.getInstance().changeTopicState(TopicState.RESENDING, TopicState.FAILED);
            }
        }
    }

    /**
     * Updates the connection flags and wakes threads waiting on lock once a usable network
     * appears. With wifiOnly set only Wi-Fi counts; otherwise either network does.
     */
    private void refreshNetworkState() {
        Log.d(TAG, "check network connection state");
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo leaves the previous flag value unchanged; both flags start false.
        if (mobileInfo != null) {
            mobileConnected = mobileInfo.isConnected();
        }
        if (wifiInfo != null) {
            wifiConnected = wifiInfo.isConnected();
        }
        synchronized (lock) {
            if (wifiOnly) {
                if (wifiConnected) {
                    Log.d(TAG, "isWifiOnly && isWifiAvailable, notify!");
                    lock.notifyAll();
                }
            } else if (wifiConnected || mobileConnected) {
                Log.d(TAG, "network available, notify!");
                lock.notifyAll();
            }
        }
    }

    /**
     * Registered in onCreate for CONNECTIVITY_ACTION and unregistered in onDestroy; each change
     * re-reads the network state.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                refreshNetworkState();
            }
        }
    }
}
