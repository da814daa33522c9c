/*
 * Turns each API call into an asynchronous request that answers through a callback. Most request
 * methods take a fresh message id from nextMessageId. When NetworkMonitor reports no connection,
 * they dispatch a local error Response at once. Otherwise they queue a Runnable on a five-thread
 * pool; it calls the shared CachedBusOnlineAPIClient, stamps messageid and a request-type code on
 * the Response, and hands it to dispatchResponse. dispatchResponse posts to the main looper, where
 * handleErrorResponse may consume ticket errors and -10004 before registered ResponseCallbacks see
 * the Response. The RequestServiceApi overrides just forward to these methods and return the
 * Integer id as Object, which callers match against Response.messageid.
 */
package com.quavivio.app.bus.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.ActRegisterExtendActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.bean.LineFeedbackInfo;
import com.quavivio.app.bus.bean.LogUploadInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.UpSensorData;
import com.quavivio.app.bus.bean.WithdrawInfo;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.util.CommonUtil;
import com.quavivio.app.bus.util.LocationThread;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.widget.MyFragmentTabHost;
import com.quavivio.app.bus.widget.TipDialog;
import com.quavivio.app.redpacket.util.CreateRedPacketInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestService implements RequestServiceApi {

    /**
     * Broadcast by requestLocation on the application context; this class only sends it and never
     * listens for it.
     */
    public static final String REQUEST_LOCATION_ACTION = "com.quavivio.app.REQUEST_LOCATION_ACTION";
    /**
     * Sent by showTicketError: at once on MIUI, or when the user confirms the ticket-error dialog
     * on other systems.
     */
    public static final String TWO_DEVICES_CONFIRM_ACTION = "com.quavivio.bus.app.TWO_DEVICES_CONFIRM_ACTION";

    /**
     * At most five API calls run at the same time; further Runnables wait in the fixed pool's
     * queue until a worker is free.
     */
    private static final int THREAD_POOL_SIZE = 5;
    private static final int REQUEST_ID_BASE = 74566;
    /**
     * Created lazily by getInstance. destroy shuts the pool down but leaves this reference set, so
     * later getInstance calls return the same shut-down instance.
     */
    private static RequestService INSTANCE = null;
    /**
     * Static counter behind nextMessageId. Starting at 1000 means the first id handed out is 1001,
     * because the increment happens before the return.
     */
    private static int sequenceId = 1000;
    private final String logTag = RequestService.class.getSimpleName();
    /**
     * Always the application context, taken in the constructor, so the singleton does not keep an
     * Activity alive; used for broadcasts, string resources and starting MainActivity.
     */
    private Context appContext = null;
    private ExecutorService executor;
    /**
     * Listeners keyed by their own hashCode. dispatchResponse looks a listener up by request type
     * and falls back to every listener when that lookup finds nothing.
     */
    private Map<Integer, ResponseCallback> callbacks;
    private LocationThread locationThread = null;
    /**
     * Copied from BusOnlineApp.mApiClient once in the constructor; every worker Runnable calls
     * through it on a pool thread, so its methods are expected to block until the server answers.
     */
    private CachedBusOnlineAPIClient apiClient;
    /**
     * Created on the first non-MIUI ticket error and reused afterwards, so at most one such dialog
     * exists and repeated errors do not stack dialogs.
     */
    private TipDialog errorDialog;
    /**
     * Bound to the main looper; used both to post responses and to receive ticket error codes as
     * messages.
     */
    private ErrorHandler handler = null;

    /**
     * callback interface.
     */
    public interface ResponseCallback {
        /**
         * Runs on the main thread because dispatchResponse posts through the main-looper handler;
         * the Response carries messageid and requestType so one listener can tell concurrent
         * requests apart.
         */
        void callback(Response result);
    }

    /**
     * Turns error codes, delivered as Message.what, into user-visible ticket errors. It runs on
     * the main thread, where Toasts and dialogs must be created.
     */
    private class ErrorHandler extends Handler {
        protected ErrorHandler() {
            // The main looper is used whatever thread constructs the handler, so showTicketError
            // never runs on a pool thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Each known code selects the string resource shown; any other code falls to default
            // and shows nothing.
            switch (msg.what) {
                case 3003:
                    showTicketError(msg.what, R.string.errhint_login_ticket_error);
                    break;
                case 3016:
                    showTicketError(msg.what, R.string.errhint_longin_two_devices);
                    break;
                case 3036:
                    showTicketError(msg.what, R.string.version_too_lower);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Returns the id from requestGiftDetail, whose responses leave requestType as the client set
     * it; offline errors carry requestType 0.
     */
    @Override
    public Object queryTextRequest(int type, String key) {
        return requestGiftDetail(type, key);
    }

    /**
     * Returns the id from submit1121; the matching Response arrives tagged requestType 1121.
     */
    @Override
    public Object query1121(int type, String key) {
        return submit1121(type, key);
    }

    /**
     * Returns the id from submit1113; the matching Response is tagged 1113.
     */
    @Override
    public Object query1113(int type, String key) {
        return submit1113(type, key);
    }

    /**
     * Forwards to requestBalance, whose responses are tagged 1107.
     */
    @Override
    public Object query1107(int type, String key) {
        return requestBalance(type, key);
    }

    /**
     * Forwards to submit1094; its responses are tagged 1094.
     */
    @Override
    public Object query1094(int type, String key) {
        return submit1094(type, key);
    }

    /**
     * Forwards to submit1089; its responses are tagged 1089.
     */
    @Override
    public Object query1089(int type, String key) {
        return submit1089(type, key);
    }

    /**
     * Forwards to submitGroupKey, which calls requestGroupKey and tags the Response 1078.
     */
    @Override
    public Object getGroup(int type, String userId) {
        return submitGroupKey(type, userId);
    }

    /**
     * Forwards to requestCategories, tagged 1075.
     */
    @Override
    public Object query1075(int type, String key) {
        return requestCategories(type, key);
    }

    /**
     * Forwards to submitCountKeyOnly, tagged 1066; the overloads of getCount are told apart only
     * by their parameter lists.
     */
    @Override
    public Object getCount(int type, String userId) {
        return submitCountKeyOnly(type, userId);
    }

    /**
     * Forwards to queryTransCardBalance, tagged 1061.
     */
    @Override
    public Object query1061(int type, String key) {
        return queryTransCardBalance(type, key);
    }

    /**
     * Forwards to submit1039, tagged 1039.
     */
    @Override
    public Object query1039(int type, String key) {
        return submit1039(type, key);
    }

    /**
     * Forwards to loginByWeixin, tagged 1029; a ticket error in its reply goes through
     * handleErrorResponse before any listener sees it.
     */
    @Override
    public Object query1029(int type, String key) {
        return loginByWeixin(type, key);
    }

    /**
     * Forwards to submit1014, tagged 1014.
     */
    @Override
    public Object query1014(int type, String key) {
        return submit1014(type, key);
    }

    /**
     * Forwards to requestLinePath, tagged 1010.
     */
    @Override
    public Object query1010(int type, String key) {
        return requestLinePath(type, key);
    }

    /**
     * Forwards to requestStationBuses, tagged 1006.
     */
    @Override
    public Object query1006(int type, String key) {
        return requestStationBuses(type, key);
    }

    /**
     * Forwards to requestSearch, tagged 1016.
     */
    @Override
    public Object query1016(int type, String key) {
        return requestSearch(type, key);
    }

    /**
     * Forwards to queryNearbyStations, whose responses are tagged 1007 rather than a code derived
     * from the method name.
     */
    @Override
    public Object getNearbyStations(int type, double lng, double lat, int busCountInStation, boolean needlog) {
        return queryNearbyStations(type, lng, lat, busCountInStation, needlog);
    }

    /**
     * reportLocation returns 0 and never dispatches a response.
     */
    @Override
    public Object query(int type, double lng, double lat, long cacheTime) {
        return reportLocation(type, lng, lat, cacheTime);
    }

    /**
     * Forwards to submitWinners, tagged 1116; offline it returns -1 and dispatches nothing.
     */
    @Override
    public Object query(int type, double amount, int count) {
        return submitWinners(type, amount, count);
    }

    /**
     * Forwards to getTaskList, tagged 1128; the arguments keep their order.
     */
    @Override
    public Object query1128(int type, double amount, String key, int count, int index) {
        return getTaskList(type, amount, key, count, index);
    }

    /**
     * Forwards to requestAdvers, which calls requestAllAd and tags 1062.
     */
    @Override
    public Object query(int type, int page, int pageSize, double lng, double lat, String sn) {
        return requestAdvers(type, page, pageSize, lng, lat, sn);
    }

    /**
     * Forwards to submitAd, tagged 1027; submitAd reorders active when calling the client.
     */
    @Override
    public Object query(int type, int active, int page, int pageSize) {
        return submitAd(type, active, page, pageSize);
    }

    /**
     * Forwards to submitPaged, tagged 1097.
     */
    @Override
    public Object query(int type, int page, long uid) {
        return submitPaged(type, page, uid);
    }

    /**
     * Forwards to submitTimed, tagged 1096.
     */
    @Override
    public Object query(int type, int page, long time, int active, int pageSize) {
        return submitTimed(type, page, time, active, pageSize);
    }

    /**
     * Forwards to requestGiftList, tagged 1127.
     */
    @Override
    public Object query(int type, int page, String sn, double lat, String uid, int cacheTime) {
        return requestGiftList(type, page, sn, lat, uid, cacheTime);
    }

    /**
     * Forwards to fetchCommunityActs, tagged 1070.
     */
    @Override
    public Object query1070(int type, int index, String key, int count, double amount, String value, long time) {
        return fetchCommunityActs(type, index, key, count, amount, value, time);
    }

    /**
     * Forwards to requestNotices, tagged 1001.
     */
    @Override
    public Object query1001(int type, long time, int page, int pageSize) {
        return requestNotices(type, time, page, pageSize);
    }

    /**
     * Forwards to submitFeedback, tagged 1065; the info object is passed by reference to the
     * worker.
     */
    @Override
    public Object query(int type, LineFeedbackInfo info) {
        return submitFeedback(type, info);
    }

    /**
     * Forwards to requestWithdraw, tagged 1124.
     */
    @Override
    public Object query(int type, WithdrawInfo info, long time) {
        return requestWithdraw(type, info, time);
    }

    /**
     * Forwards to reportAdEvent, tagged 1019.
     */
    @Override
    public Object query(int type, CachedBusOnlineAPIClient.AdType adType, String uid, String sn) {
        return reportAdEvent(type, adType, uid, sn);
    }

    /**
     * Forwards to requestCommentList, tagged 1040.
     */
    @Override
    public Object query(int type, String userId, double lng, double lat, long time, int number) {
        return requestCommentList(type, userId, lng, lat, time, number);
    }

    /**
     * Forwards to getBlacklist, tagged 1060.
     */
    @Override
    public Object query(int type, String userId, double lng, long uid) {
        return getBlacklist(type, userId, lng, uid);
    }

    /**
     * Forwards to getChatroomList, tagged 1130.
     */
    @Override
    public Object query(int type, String uid, double lat, String sn, int cacheTime) {
        return getChatroomList(type, uid, lat, sn, cacheTime);
    }

    /**
     * Forwards to getUserTopics, tagged 1035; here lat is a String while lng is a double.
     */
    @Override
    public Object query(int type, String userId, double lng, String lat, int keep, String sn) {
        return getUserTopics(type, userId, lng, lat, keep, sn);
    }

    /**
     * Forwards to submitCountLat, tagged 1105.
     */
    @Override
    public Object query(int type, String userId, int rank, double flag, int submit) {
        return submitCountLat(type, userId, rank, flag, submit);
    }

    /**
     * Forwards to requestTradeRecords, tagged 1110.
     */
    @Override
    public Object query(int type, String userId, int rank, double flag, long lng, int submit) {
        return requestTradeRecords(type, userId, rank, flag, lng, submit);
    }

    /**
     * Forwards to submitApply, tagged 1072.
     */
    @Override
    public Object query(int type, String userId, int offset, int limit, long uid, String sn, String timestamp, String uid1, String lng) {
        return submitApply(type, userId, offset, limit, uid, sn, timestamp, uid1, lng);
    }

    /**
     * Forwards to submitCountTime, tagged 1099.
     */
    @Override
    public Object query(int type, String userId, int limit, long sn, String offset) {
        return submitCountTime(type, userId, limit, sn, offset);
    }

    /**
     * Forwards to updateTask, which leaves requestType to the client on success and uses 0 for
     * offline errors.
     */
    @Override
    public Object query(int type, String userId, int keep, String sn) {
        return updateTask(type, userId, keep, sn);
    }

    /**
     * Forwards to submitHelpReport, tagged 1015.
     */
    @Override
    public Object query(int type, String userId, int what, String password, String uid1, String sn, String lng, double lat, double v, String[] timestamp, String alatitude) {
        return submitHelpReport(type, userId, what, password, uid1, sn, lng, lat, v, timestamp, alatitude);
    }

    /**
     * Forwards to queryOrderStatus, tagged 1112.
     */
    @Override
    public Object query(int type, String uid, long sn) {
        return queryOrderStatus(type, uid, sn);
    }

    /**
     * Forwards to requestRecharge, tagged 1111.
     */
    @Override
    public Object query(int type, String uid, long sn, int address, int id, int pageSize) {
        return requestRecharge(type, uid, sn, address, id, pageSize);
    }

    /**
     * Forwards to submitTwoLong, tagged 1054.
     */
    @Override
    public Object query(int type, String uid, long sn, long lng) {
        return submitTwoLong(type, uid, sn, lng);
    }

    /**
     * Forwards to praise, tagged 1034.
     */
    @Override
    public Object query(int type, String uid, long sn, String number, String timestamp) {
        return praise(type, uid, sn, number, timestamp);
    }

    /**
     * Forwards to submitRedPacket, tagged 1100.
     */
    @Override
    public Object query(int type, String userId, CreateRedPacketInfo info) {
        return submitRedPacket(type, userId, info);
    }

    /**
     * Forwards to requestBusLinesById, tagged 1017.
     */
    @Override
    public Object query(int type, String userId, String page, double lng, double lat) {
        return requestBusLinesById(type, userId, page, lng, lat);
    }

    /**
     * Forwards to submitLineReport, tagged 1002.
     */
    @Override
    public Object query(int type, String userId, String page, double lng, double lat, int rank, String offset) {
        return submitLineReport(type, userId, page, lng, lat, rank, offset);
    }

    /**
     * Forwards to getFansList, tagged 1037, the same tag getSectionFollowers uses, so only
     * messageid tells their replies apart.
     */
    @Override
    public Object query(int type, String userId, String page, double lng, double lat, String offset, int rank, long time) {
        return getFansList(type, userId, page, lng, lat, offset, rank, time);
    }

    /**
     * Forwards to requestAllocList, tagged 1104.
     */
    @Override
    public Object query(int type, String userId, String page, double lng, int rank, String offset, String uid, String lng1, int v) {
        return requestAllocList(type, userId, page, lng, rank, offset, uid, lng1, v);
    }

    /**
     * Forwards to getPopularTopics, tagged 1126.
     */
    @Override
    public Object query(int type, String userId, String page, double lng, String offset, int rank) {
        return getPopularTopics(type, userId, page, lng, offset, rank);
    }

    /**
     * Forwards to requestHistory, tagged 1084.
     */
    @Override
    public Object query(int type, String userId, String page, int keep, int active) {
        return requestHistory(type, userId, page, keep, active);
    }

    /**
     * Forwards to submitNameTime, tagged 1108.
     */
    @Override
    public Object query(int type, String userId, String page, long uid) {
        return submitNameTime(type, userId, page, uid);
    }

    /**
     * Forwards to getPrivateMessages, tagged 1055.
     */
    @Override
    public Object query(int type, String userId, String page, long uid, int address, int active, long activity) {
        return getPrivateMessages(type, userId, page, uid, address, active, activity);
    }

    /**
     * Forwards to getSquareTopics; the String[] fills its varargs parameter directly, and the
     * Response is tagged 1046.
     */
    @Override
    public Object query(int type, String userId, String timestamp, String sn, double lng, String uid, double lng1, String uid1, int active, long activity, String[] uid2) {
        return getSquareTopics(type, userId, timestamp, sn, lng, uid, lng1, uid1, active, activity, uid2);
    }

    /**
     * Forwards to requestClockRank, tagged 1085.
     */
    @Override
    public Object query(int type, String userId, String timestamp, String page, int active, int what) {
        return requestClockRank(type, userId, timestamp, page, active, what);
    }

    /**
     * Forwards to getRecommendTopics, tagged 1090.
     */
    @Override
    public Object query1090(int type, String key, String value, String extra, long time, double amount, String detail, int count, int index, int mode) {
        return getRecommendTopics(type, key, value, extra, time, amount, detail, count, index, mode);
    }

    /**
     * Forwards to requestReplies, tagged 1045.
     */
    @Override
    public Object query(int type, String userId, String sn, String timestamp, String uid, double lng, String uid1, int number, int active, long version, int password) {
        return requestReplies(type, userId, sn, timestamp, uid, lng, uid1, number, active, version, password);
    }

    /**
     * Forwards to submitSignIn, tagged 1081.
     */
    @Override
    public Object query1081(int type, String key, String value, String extra, String detail, String note, String label, int count) {
        return submitSignIn(type, key, value, extra, detail, note, label, count);
    }

    /**
     * Forwards to deleteContent, tagged 1043.
     */
    @Override
    public Object query1043(int type, String key, String value, String extra, String detail, String note, String label, String tag) {
        return deleteContent(type, key, value, extra, detail, note, label, tag);
    }

    /**
     * Forwards to addComment, tagged 1042.
     */
    @Override
    public Object query1042(int type, String key, String value, String extra, String detail, String note, String label, String tag, String code, String remark) {
        return addComment(type, key, value, extra, detail, note, label, tag, code, remark);
    }

    /**
     * Forwards to getStationCodeByStationId, tagged 1080.
     */
    @Override
    public Object query(int type, String userId, boolean flag) {
        return getStationCodeByStationId(type, userId, flag);
    }

    /**
     * The raw ArrayList goes to submitSensorData as ArrayList<UpSensorData> through an unchecked
     * conversion, so element types are not checked here; tagged 1123.
     */
    @Override
    public Object query(int type, ArrayList list) {
        return submitSensorData(type, list);
    }

    /**
     * The raw HashMap goes to updateUserInfo through an unchecked conversion; tagged 1031.
     */
    @Override
    public Object query(int type, HashMap params) {
        return updateUserInfo(type, params);
    }

    /**
     * Forwards to requestLifeMap, tagged 1122.
     */
    @Override
    public Object getAdvers(int type, double lng, double lat, int page, int pageSize) {
        return requestLifeMap(type, lng, lat, page, pageSize);
    }

    /**
     * Forwards to requestNearbyUsers, tagged 1131.
     */
    @Override
    public Object getComments(int type, int pageSize) {
        return requestNearbyUsers(type, pageSize);
    }

    /**
     * Forwards to requestMyActivities, tagged 1098.
     */
    @Override
    public Object query1098(int type, String key, double amount, String value, long time) {
        return requestMyActivities(type, key, amount, value, time);
    }

    /**
     * Forwards to requestGrabLottery, tagged 1118.
     */
    @Override
    public Object query1118(int type, String key, int count, int index) {
        return requestGrabLottery(type, key, count, index);
    }

    /**
     * Forwards to searchUsers, tagged 1041.
     */
    @Override
    public Object query1041(int type, String key, long time, String value) {
        return searchUsers(type, key, time, value);
    }

    /**
     * Forwards to getSectionList, tagged 1051.
     */
    @Override
    public Object query1051(int type, String key, String value, double amount, String extra, long time) {
        return getSectionList(type, key, value, amount, extra, time);
    }

    /**
     * Forwards to loginUser, tagged 1067.
     */
    @Override
    public Object query1067(int type, String key, String value, int count) {
        return loginUser(type, key, value, count);
    }

    /**
     * Forwards to submitOrder, which leaves requestType to the client and reports offline with
     * requestType 0.
     */
    @Override
    public Object queryStrings(int type, String key, String value, String extra, String detail, String note) {
        return submitOrder(type, key, value, extra, detail, note);
    }

    /**
     * Forwards to requestCities, tagged 1012.
     */
    @Override
    public Object query1012(int type, double lng, double lat, int page, int pageSize) {
        return requestCities(type, lng, lat, page, pageSize);
    }

    /**
     * Forwards to requestLotteryDetail, tagged 1117.
     */
    @Override
    public Object query1117(int type, int count) {
        return requestLotteryDetail(type, count);
    }

    /**
     * Forwards to submit1120, tagged 1120.
     */
    @Override
    public Object query1120(int type, LogUploadInfo info) {
        return submit1120(type, info);
    }

    /**
     * Forwards to getAttentionTopics, tagged 1048.
     */
    @Override
    public Object query1048(int type, String key, double amount, String value, long time) {
        return getAttentionTopics(type, key, amount, value, time);
    }

    /**
     * Forwards to requestSpurs, tagged 1087.
     */
    @Override
    public Object query1087(int type, String key, int count, int index) {
        return requestSpurs(type, key, count, index);
    }

    /**
     * Forwards to setAttention, tagged 1033.
     */
    @Override
    public Object query1033(int type, String key, long time, String value) {
        return setAttention(type, key, time, value);
    }

    /**
     * Forwards to getUserList, tagged 1036.
     */
    @Override
    public Object query1036(int type, String key, String value, double amount, String extra, long time) {
        return getUserList(type, key, value, amount, extra, time);
    }

    /**
     * Forwards to setBlacklist, tagged 1059.
     */
    @Override
    public Object query1059(int type, String key, String value, int count) {
        return setBlacklist(type, key, value, count);
    }

    /**
     * Forwards to requestRedPacketOpen, tagged 1102.
     */
    @Override
    public Object query1102(int type, String key, String value, String extra, String detail, String note) {
        return requestRedPacketOpen(type, key, value, extra, detail, note);
    }

    /**
     * Returns null, not an id, because requestLocation only sends a broadcast and no Response
     * follows.
     */
    @Override
    public Object locate() {
        return requestLocation();
    }

    /**
     * Forwards to requestAppConfig, tagged 1079.
     */
    @Override
    public Object getGroup(int type, LogUploadInfo info) {
        return requestAppConfig(type, info);
    }

    /**
     * Forwards to uploadLogs, tagged 1077.
     */
    @Override
    public Object getCount(int type, LogUploadInfo info) {
        return uploadLogs(type, info);
    }

    /**
     * Forwards to bindTaobaoId, tagged 1129.
     */
    @Override
    public Object getNotices(int type, String uid, int keep) {
        return bindTaobaoId(type, uid, keep);
    }

    /**
     * Forwards to getTopicFollowers, tagged 1058.
     */
    @Override
    public Object getTicketPrice(int type, String uid, String sn, String timestamp, double lng, String alatitude, long cacheTime) {
        return getTopicFollowers(type, uid, sn, timestamp, lng, alatitude, cacheTime);
    }

    /**
     * Forwards to submit1103, tagged 1103.
     */
    @Override
    public Object query1103(int type, String key, int count) {
        return submit1103(type, key, count);
    }

    /**
     * Forwards to getEssenceTopics, tagged 1057.
     */
    @Override
    public Object getTopics(int type, String userId, String sn, String uid, double lng, String sn1, long activity) {
        return getEssenceTopics(type, userId, sn, uid, lng, sn1, activity);
    }

    /**
     * Forwards to submit1109, tagged 1109.
     */
    @Override
    public Object query1109(int type, String key, int count) {
        return submit1109(type, key, count);
    }

    /**
     * Forwards to fetchTimetable, tagged 1092.
     */
    @Override
    public Object query1092(int type, String key, String value, String extra) {
        return fetchTimetable(type, key, value, extra);
    }

    /**
     * Forwards to getSectionTopics, tagged 1047.
     */
    @Override
    public Object getTicket(int type, String userId, String sn, String timestamp, double lng, String alatitude, long cacheTime) {
        return getSectionTopics(type, userId, sn, timestamp, lng, alatitude, cacheTime);
    }

    /**
     * Forwards to submit1115, tagged 1115; offline it returns -1 and dispatches nothing.
     */
    @Override
    public Object query1115(int type, String key, String value, String extra, String detail) {
        return submit1115(type, key, value, extra, detail);
    }

    /**
     * Forwards to submitKeyCount, tagged 1073.
     */
    @Override
    public Object getTicket(int type, String uid, int keep) {
        return submitKeyCount(type, uid, keep);
    }

    /**
     * Forwards to requestPraise, tagged 1086.
     */
    @Override
    public Object query1086(int type, String key, String value, String extra) {
        return requestPraise(type, key, value, extra);
    }

    /**
     * Forwards to getHotTopics, tagged 1068.
     */
    @Override
    public Object query1068(int type, String key, String value, String extra, double amount, String detail, long time) {
        return getHotTopics(type, key, value, extra, amount, detail, time);
    }

    /**
     * Forwards to uploadUserLocation, tagged 1114; offline it returns -1 and dispatches nothing.
     */
    @Override
    public Object query1114(int type, String key, String value, String extra, String detail) {
        return uploadUserLocation(type, key, value, extra, detail);
    }

    /**
     * Forwards to requestBalanceWithdrawInfo, which leaves requestType to the client.
     */
    @Override
    public Object queryPlain(int type) {
        return requestBalanceWithdrawInfo(type);
    }

    /**
     * Forwards to getCommunityActDetail, tagged 1071.
     */
    @Override
    public Object query1071(int type, String key, int count) {
        return getCommunityActDetail(type, key, count);
    }

    /**
     * Forwards to uploadImage, tagged 1056.
     */
    @Override
    public Object query1056(int type, String key, String value, String extra) {
        return uploadImage(type, key, value, extra);
    }

    /**
     * Forwards to getSectionFollowers, tagged 1037 like getFansList.
     */
    @Override
    public Object query1037(int type, String key, String value, String extra, double amount, String detail, long time) {
        return getSectionFollowers(type, key, value, extra, amount, detail, time);
    }

    /**
     * Forwards to submit1106, tagged 1106.
     */
    @Override
    public Object query1106(int type, String key, String value, String extra, String detail) {
        return submit1106(type, key, value, extra, detail);
    }

    /**
     * Forwards to requestWithdrawInfo, tagged 1125.
     */
    @Override
    public Object query1125(int type) {
        return requestWithdrawInfo(type);
    }

    /**
     * Forwards to sendPrivateMessage, tagged 1053.
     */
    @Override
    public Object query1053(int type, String key, String value, String extra) {
        return sendPrivateMessage(type, key, value, extra);
    }

    /**
     * Forwards to requestCheckin, tagged 1083.
     */
    @Override
    public Object query1083(int type, String key, String value, String extra, String detail) {
        return requestCheckin(type, key, value, extra, detail);
    }

    /**
     * Forwards to requestLotteryList, tagged 1119.
     */
    @Override
    public Object query1119(int type) {
        return requestLotteryList(type);
    }

    /**
     * Forwards to getSection, tagged 1052.
     */
    @Override
    public Object query1052(int type, String key, String value, String extra) {
        return getSection(type, key, value, extra);
    }

    /**
     * Forwards to requestGameJoinInfo, tagged 1082.
     */
    @Override
    public Object query1082(int type, String key, String value, String extra, String detail) {
        return requestGameJoinInfo(type, key, value, extra, detail);
    }

    /**
     * Forwards to submitActive, tagged 1095, the same request handleErrorResponse sends for
     * errcode -10004.
     */
    @Override
    public Object getActive(int type) {
        return submitActive(type);
    }

    /**
     * Forwards to submitKeyName, tagged 1101.
     */
    @Override
    public Object getCount(int type, String userId, String sn) {
        return submitKeyName(type, userId, sn);
    }

    /**
     * Forwards to getTopicsByIds, tagged 1069.
     */
    @Override
    public Object query1069(int type, String key, String value, String extra) {
        return getTopicsByIds(type, key, value, extra);
    }

    /**
     * Forwards to submit1050, tagged 1050.
     */
    @Override
    public Object query1050(int type, String key, String value, String extra, String detail) {
        return submit1050(type, key, value, extra, detail);
    }

    /**
     * Forwards to requestParticipants, tagged 1088.
     */
    @Override
    public Object getFee(int type) {
        return requestParticipants(type);
    }

    /**
     * Forwards to submit1093, tagged 1093.
     */
    @Override
    public Object query1093(int type, String key, String value) {
        return submit1093(type, key, value);
    }

    /**
     * Forwards to requestTopicDetail, tagged 1044; hashCode here is a String argument, not
     * Object.hashCode.
     */
    @Override
    public Object getCount(int type, String userId, String sn, String hashCode) {
        return requestTopicDetail(type, userId, sn, hashCode);
    }

    /**
     * Forwards to submit1049, tagged 1049.
     */
    @Override
    public Object query1049(int type, String key, String value, String extra, String detail) {
        return submit1049(type, key, value, extra, detail);
    }

    /**
     * Forwards to requestAppUpdate, tagged 1064.
     */
    @Override
    public Object getCount(int type) {
        return requestAppUpdate(type);
    }

    /**
     * Forwards to submit1076, tagged 1076.
     */
    @Override
    public Object query1076(int type, String key, String value) {
        return submit1076(type, key, value);
    }

    /**
     * Forwards to submit1063, tagged 1063.
     */
    @Override
    public Object query1063(int type) {
        return submit1063(type);
    }

    /**
     * Forwards to submit1074, tagged 1074.
     */
    @Override
    public Object query1074(int type, String key, String value) {
        return submit1074(type, key, value);
    }

    /**
     * Forwards to requestSmsToken, tagged 1091.
     */
    @Override
    public Object query1091(int type) {
        return requestSmsToken(type);
    }

    /**
     * Forwards to getUserInfo, tagged 1032.
     */
    @Override
    public Object query1032(int type, String key, String value) {
        return getUserInfo(type, key, value);
    }

    /**
     * Forwards to requestAllLines, tagged 1018.
     */
    @Override
    public Object query1018(int type) {
        return requestAllLines(type);
    }

    /**
     * Forwards to submit1030, tagged 1030.
     */
    @Override
    public Object query1030(int type, String key, String value) {
        return submit1030(type, key, value);
    }

    /**
     * Forwards to syncFavoriteOperation, tagged 1025.
     */
    @Override
    public Object query1025(int type, String key, String value) {
        return syncFavoriteOperation(type, key, value);
    }

    /**
     * Forwards to syncAllFavorites, tagged 1024.
     */
    @Override
    public Object query1024(int type, String key, String value) {
        return syncAllFavorites(type, key, value);
    }

    /**
     * Forwards to logout, tagged 1023.
     */
    @Override
    public Object query1023(int type, String key, String value) {
        return logout(type, key, value);
    }

    /**
     * Forwards to requestBankName, which leaves requestType to the client.
     */
    @Override
    public Object queryTextCheck(int type, String key) {
        return requestBankName(type, key);
    }

    /**
     * Forwards to loginByPhone, tagged 1022.
     */
    @Override
    public Object query1022(int type, String key, String value) {
        return loginByPhone(type, key, value);
    }

    /**
     * Forwards to requestProductList, which leaves requestType to the client.
     */
    @Override
    public Object queryTextLoad(int type, String key) {
        return requestProductList(type, key);
    }

    /**
     * Forwards to sendSmsCode, tagged 1021.
     */
    @Override
    public Object query1021(int type, String key, String value) {
        return sendSmsCode(type, key, value);
    }

    /**
     * Forwards to requestCashBack, which leaves requestType to the client.
     */
    @Override
    public Object queryTextFetch(int type, String key) {
        return requestCashBack(type, key);
    }

    /**
     * Forwards to getRealTimeLineInfo, tagged 1020.
     */
    @Override
    public Object query1020(int type, String key, String value) {
        return getRealTimeLineInfo(type, key, value);
    }

    /**
     * Forwards to requestGiftBuy, which tags both success and offline responses with 0.
     */
    @Override
    public Object queryTypeZero(int type, String key) {
        return requestGiftBuy(type, key);
    }

    /**
     * Forwards to getTaskDetail, which leaves requestType to the client.
     */
    @Override
    public Object queryTextLookup(int type, String key) {
        return getTaskDetail(type, key);
    }

    /**
     * Private, so getInstance is the only way in; the pool, listener map and handler therefore
     * exist once per process.
     */
    private RequestService(Context appContext) {
        // Whatever context the caller passes, only its application context is kept, so an Activity
        // passed here is not retained.
        this.appContext = appContext.getApplicationContext();
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        callbacks = Collections.synchronizedMap(new ConcurrentHashMap<Integer, ResponseCallback>());

        // Read once here; a later reassignment of BusOnlineApp.mApiClient does not reach this
        // field.
        apiClient = BusOnlineApp.mApiClient;

        // Constructed on the calling thread but bound to the main looper by ErrorHandler's
        // constructor.
        handler = new ErrorHandler();
    }

    /**
     * synchronized so two threads racing on the first call share one instance; only the first
     * call's context is used and later arguments are ignored.
     */
    public static synchronized RequestService getInstance(Context appContext) {
        if (INSTANCE == null) {
            INSTANCE = new RequestService(appContext);
        }

        return INSTANCE;
    }

    /**
     * After shutdown, execute skips new Runnables, so requests made later still return an id but
     * never produce a Response.
     */
    public void destroy() {
        if ((executor != null) && !executor.isShutdown()) {
            executor.shutdown();
        }

        if (callbacks != null) {
            // The map is cleared and nulled; registerCallback builds a fresh map if a listener
            // registers afterwards.
            callbacks.clear();
            callbacks = null;
        }
    }

    /**
     * Because the key is cb.hashCode(), registering the same object twice keeps one entry, and
     * another listener with an equal hashCode replaces it. A null cb is ignored.
     */
    public void registerCallback(ResponseCallback cb) {
        // Recreates the map after destroy so registration still works on the reused singleton.
        if (callbacks == null) {
            callbacks = Collections.synchronizedMap(new ConcurrentHashMap<Integer, ResponseCallback>());
        }

        if (cb != null) {
            callbacks.put(cb.hashCode(), cb);
        }
    }

    /**
     * Removes by hashCode, so it removes whichever listener holds that key, even if it is a
     * different object with the same hashCode.
     */
    public void unregisterCallback(ResponseCallback cb) {
        if (callbacks != null && cb != null) {
            if (callbacks.containsKey(cb.hashCode())) {
                callbacks.remove(cb.hashCode());
            }
        }
    }

    /**
     * Example: on the first call sequenceId is 1000 and 1001 is returned. Once sequenceId reaches
     * Integer.MAX_VALUE - 1, it resets to 1000 and 1001 is returned again, so the increment never
     * overflows. The lock is on the instance, which works for the static field only because a
     * single instance exists.
     */
    private synchronized int nextMessageId() {
        if (sequenceId >= Integer.MAX_VALUE - 1) {
            sequenceId = 1000;
        }

        return ++sequenceId;
    }

    /**
     * Builds a failed Response with no data for the offline case. It dispatches through the same
     * main-thread path as real replies, so listeners handle both the same way. It returns the id
     * it was given, so the caller's id matches the error's messageid.
     */
    private int sendLocalError(int requestId, int type, int requestType) {
        final Response errResult = new Response();
        errResult.messageid = requestId;
        errResult.requestType = requestType;
        errResult.data = null;
        // Example: offline with the app visible gives errcode -552; offline while in the
        // background gives -551.
        if (CommonUtil.isAppInForeground(appContext)) {
            errResult.errcode = -552;
        } else {
            errResult.errcode = -551;
        }

        dispatchResponse(type, errResult);

        return requestId;
    }

    /**
     * Posts to the main looper so listeners run on the UI thread whether the caller is a pool
     * worker or the requesting thread. synchronized serialises posting across the five workers.
     */
    private synchronized void dispatchResponse(final int type, final Response response) {
        try {
            // Recreates the handler if it is null; it is still bound to the main looper.
            if (handler == null) {
                handler = new ErrorHandler();
            }
            handler.post(new Runnable() {

                @Override
                public void run() {

                    // Responses consumed by the global error handling never reach any listener.
                    if (!handleErrorResponse(response)) {
                        // The lookup key is the request type, while keys are listener hashCodes. A
                        // single listener is chosen only when its hashCode equals type; otherwise
                        // every listener gets the Response and must filter by messageid or
                        // requestType.
                        final ResponseCallback cb = callbacks.get(type);

                        if (cb != null) {
                            cb.callback(response);
                        } else {
                            for (ResponseCallback r : callbacks.values()) {
                                if (r != null)
                                    r.callback(response);
                            }
                        }
                    }
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the response was consumed by the global error handling.
     */
    private boolean handleErrorResponse(Response result) {
        // Null and successful responses pass straight through to the listeners.
        if (result == null || result.success) {
            return false;
        }

        // Only 3003, 3016 and -10004 get special handling; every other error reaches the listeners
        // unchanged.
        switch (result.errcode) {
            case 3003:
            case 3016:
                if (null == handler) {
                    handler = new ErrorHandler();
                }

                // Sends the code to ErrorHandler, which shows the matching ticket error on the
                // main thread after this Runnable finishes.
                handler.sendEmptyMessage(result.errcode);
                // The Response is consumed unless ActRegisterExtendActivity.isActive, in which
                // case listeners also receive the ticket error.
                if (!ActRegisterExtendActivity.isActive) {
                    return true;
                } else {
                    return false;
                }
            case -10004:
                // Sends the request tagged 1095 with type 0. Its reply comes back through
                // dispatchResponse and this method, and the -10004 Response itself is consumed.
                submitActive(0);
                return true;
        }

        return false;
    }

    /**
     * type is used only in the log message. MIUI gets an immediate broadcast and a Toast; other
     * systems get one reusable dialog that acts only when confirmed.
     */
    private void showTicketError(final int type, int messageId) {
        try {
            if (CommonUtil.isMiui()) {
                // On MIUI the confirm broadcast goes out at once, without waiting for any user
                // action.
                BusOnlineApp.mApp.sendBroadcast(new Intent(TWO_DEVICES_CONFIRM_ACTION));
                MyFragmentTabHost tabHost = MainActivity.getTabHost();
                // This branch needs a non-null tab host and the community or mine tab; the
                // dialog's click handler below also relaunches when the tab host is null.
                if (tabHost != null
                        && ("community".equals(tabHost.getCurrentTabTag())
                        || "mine".equals(tabHost.getCurrentTabTag()))) {
                    Intent it = new Intent(BusOnlineApp.mApp, MainActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an Activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(it);
                }

                // The Toast uses the resource id directly, so each error shows its own text.
                Toast.makeText(BusOnlineApp.mApp, messageId, Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is built once with the message of the first call. Later ticket errors
                // with another messageId reuse the first text.
                if (errorDialog == null) {
                    errorDialog = new TipDialog(BusOnlineApp.mApp,
                            appContext.getResources().getString(messageId));
                    errorDialog.setButtonText(appContext.getResources().getString(R.string.ok));

                    errorDialog.setOnClickListeners(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The broadcast is sent when the user presses the button, not
                                    // when the dialog appears.
                                    BusOnlineApp.mApp.sendBroadcast(new Intent(TWO_DEVICES_CONFIRM_ACTION));
                                    MyFragmentTabHost mTabHost = MainActivity.getTabHost();
                                    if (mTabHost == null
                                            || "community".equals(mTabHost.getCurrentTabTag())
                                            || "mine".equals(mTabHost.getCurrentTabTag())) {
                                        Intent it = new Intent(BusOnlineApp.mApp, MainActivity.class);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        appContext.startActivity(it);
                                    }

                                    // Dismisses the dialog after the broadcast and any relaunch,
                                    // keeping the instance for the next error.
                                    if (errorDialog != null && errorDialog.isShowing()) {
                                        errorDialog.dismiss();
                                    }
                                }
                            },
                            null);

                    errorDialog.build();
                }
                // Avoids calling show again on a dialog that is already visible when errors
                // repeat.
                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }
            }
        } catch (Exception e) {
            // Any exception from resources, dialog or activity start is logged with the error code
            // instead of reaching the handler's looper.
            AppLogger.getInstance().logError(logTag, "HANDLER " + type + " showTicketError error " + CommonUtil.getExceptionMessage(e));
        }
    }

    /**
     * Returns a boxed Integer 0, the same value reportLocation returns, for callers that need a
     * placeholder result.
     */
    public Object getEmptyResult() {
        return 0;
    }

    /**
     * If the executor is null or shut down, the Runnable is dropped silently and no Response is
     * dispatched for that request.
     */
    public void execute(Runnable runnable) {
        if ((executor != null) && !executor.isShutdown()) {
            executor.execute(runnable);
        }
    }

    /**
     * Only a broadcast: it takes no message id and dispatches no Response, so callers get null.
     */
    public Integer requestLocation() {
        appContext.sendBroadcast(new Intent(REQUEST_LOCATION_ACTION));

        return null;
    }

    /**
     * Reference shape for the request methods below: take an id, report offline through
     * sendLocalError, or queue a worker that calls the client and dispatches the stamped Response.
     * Here the client call is request1016 and the tag is 1016.
     */
    public Integer requestSearch(final int type, final String key) {
        // The id is taken before the network check, so offline attempts also use up a sequence
        // number and carry a unique messageid.
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            // Offline path: the error is tagged 1016 and dispatched, and the same id is returned
            // so the caller can still match it.
            return sendLocalError(requestId, type, 1016);
        }

        // Copy captured by the anonymous Runnable, which can only use final or effectively final
        // locals.
        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                // Blocking network call on a pool thread; the caller has already returned by then.
                Response result = apiClient.request1016(type, key);
                // Stamps are written after the client returns, overwriting any messageid or
                // requestType the client set, so listeners see this method's id and tag.
                result.messageid = id;
                result.requestType = 1016;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        // Returned before the request completes; the Response with this messageid arrives later on
        // the main thread.
        return id;
    }

    /**
     * Calls requestNearby and tags the Response 1007; busCountInStation and needlog are forwarded
     * unchanged, and offline errors also use 1007.
     */
    public Integer queryNearbyStations(final int type, final double lng, final double lat, final int busCountInStation, final boolean needlog) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1007);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestNearby(type, lng, lat, busCountInStation, needlog);
                result.messageid = id;
                result.requestType = 1007;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Same flow as requestSearch with request1006; both the offline error and the reply carry tag
     * 1006.
     */
    public Integer requestStationBuses(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1006);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1006(type, key);
                result.messageid = id;
                result.requestType = 1006;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Paged fetch through request1001, tagged 1001; time, page and pageSize reach the client in
     * the order received.
     */
    public Integer requestNotices(final int type, final long time, final int page, final int pageSize) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1001);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1001(type, time, page, pageSize);
                result.messageid = id;
                result.requestType = 1001;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls reportLineError and tags 1002; all seven arguments are forwarded in the same order.
     */
    public Integer submitLineReport(final int type, final String userId, final String page, final double lng, final double lat, final int rank, final String offset) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1002);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.reportLineError(type, userId, page, lng, lat, rank, offset);
                result.messageid = id;
                result.requestType = 1002;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1010 with the single key and tags 1010, both offline and on success.
     */
    public Integer requestLinePath(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1010);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1010(type, key);
                result.messageid = id;
                result.requestType = 1010;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1012 and tags 1012; lng goes before lat, as received.
     */
    public Integer requestCities(final int type, final double lng, final double lat, final int page, final int pageSize) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1012);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1012(type, lng, lat, page, pageSize);
                result.messageid = id;
                result.requestType = 1012;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1014 with the key and tags 1014.
     */
    public Integer submit1014(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1014);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1014(type, key);
                result.messageid = id;
                result.requestType = 1014;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestAlarm and tags 1015; the timestamp array is handed over as the same reference,
     * so changes the caller makes before the worker runs are visible to it.
     */
    public Integer submitHelpReport(final int type, final String userId, final int what, final String password, final String uid1, final String sn, final String lng, final double lat, final double v, final String[] timestamp, final String alatitude) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1015);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestAlarm(type, userId, what, password, uid1, sn, lng, lat, v, timestamp, alatitude);
                result.messageid = id;
                result.requestType = 1015;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1020 with key and value and tags 1020.
     */
    public Integer getRealTimeLineInfo(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1020);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1020(type, key, value);
                result.messageid = id;
                result.requestType = 1020;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestAdClick with the AdType enum value and tags 1019.
     */
    public Integer reportAdEvent(final int type, final CachedBusOnlineAPIClient.AdType adType, final String uid, final String sn) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1019);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestAdClick(type, adType, uid, sn);
                result.messageid = id;
                result.requestType = 1019;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Tagged 1027. Example: submitAd(t, 1, 2, 20) calls requestAd(t, 2, 20, 1).
     */
    public Integer submitAd(final int type, final int active, final int page, final int pageSize) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1027);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                // the second argument is passed to the client last
                Response result = apiClient.requestAd(type, page, pageSize, active);
                result.messageid = id;
                result.requestType = 1027;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestAllAd and tags 1062; page, pageSize, lng, lat and sn are forwarded in order.
     */
    public Integer requestAdvers(final int type, final int page, final int pageSize, final double lng, final double lat, final String sn) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1062);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestAllAd(type, page, pageSize, lng, lat, sn);
                result.messageid = id;
                result.requestType = 1062;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getLineAtStation and tags 1017.
     */
    public Integer requestBusLinesById(final int type, final String userId, final String page, final double lng, final double lat) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1017);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getLineAtStation(type, userId, page, lng, lat);
                result.messageid = id;
                result.requestType = 1017;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Takes only the type; calls request1018 and tags 1018.
     */
    public Integer requestAllLines(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1018);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1018(type);
                result.messageid = id;
                result.requestType = 1018;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1021 and tags 1021; the reply reaches listeners unless it is one of the codes
     * handleErrorResponse consumes.
     */
    public Integer sendSmsCode(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1021);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1021(type, key, value);
                result.messageid = id;
                result.requestType = 1021;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Takes only the type; calls request1091 and tags 1091.
     */
    public Integer requestSmsToken(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1091);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1091(type);
                result.messageid = id;
                result.requestType = 1091;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1022 and tags 1022.
     */
    public Integer loginByPhone(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1022);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1022(type, key, value);
                result.messageid = id;
                result.requestType = 1022;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1023 and tags 1023.
     */
    public Integer logout(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1023);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1023(type, key, value);
                result.messageid = id;
                result.requestType = 1023;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1024 and tags 1024.
     */
    public Integer syncAllFavorites(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1024);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1024(type, key, value);
                result.messageid = id;
                result.requestType = 1024;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1025 and tags 1025.
     */
    public Integer syncFavoriteOperation(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1025);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1025(type, key, value);
                result.messageid = id;
                result.requestType = 1025;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Unlike the other request methods it takes no message id, sends no offline error and never
     * dispatches a Response; the result of uploadLocation is discarded.
     */
    public Integer reportLocation(final int type, final double lng, final double lat, final long cacheTime) {

        // Also checks that NetworkMonitor.getInstance() is non-null before asking about the
        // connection; offline, nothing is queued and 0 is still returned.
        if ((NetworkMonitor.getInstance() != null) && NetworkMonitor.getInstance().isConnected()) {
            Runnable runnable = new Runnable() {
                public void run() {
                    apiClient.uploadLocation(type, lng, lat, cacheTime);
                }
            };

            execute(runnable);
        }

        return 0;
    }

    /**
     * Calls request1029 with the key and tags 1029.
     */
    public Integer loginByWeixin(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1029);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1029(type, key);
                result.messageid = id;
                result.requestType = 1029;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1030 and tags 1030.
     */
    public Integer submit1030(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1030);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1030(type, key, value);
                result.messageid = id;
                result.requestType = 1030;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestModifyUser with the same params map the caller passed; edits to that map before
     * the worker runs reach the client. Tagged 1031.
     */
    public Integer updateUserInfo(final int type, final HashMap<String, Object> params) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1031);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestModifyUser(type, params);
                result.messageid = id;
                result.requestType = 1031;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1032 and tags 1032.
     */
    public Integer getUserInfo(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1032);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1032(type, key, value);
                result.messageid = id;
                result.requestType = 1032;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1033 with time between key and value, and tags 1033.
     */
    public Integer setAttention(final int type, final String key, final long time, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1033);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1033(type, key, time, value);
                result.messageid = id;
                result.requestType = 1033;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls the client's praise and tags 1034.
     */
    public Integer praise(final int type, final String uid, final long sn, final String number, final String timestamp) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1034);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.praise(type, uid, sn, number, timestamp);
                result.messageid = id;
                result.requestType = 1034;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getUserTopics and tags 1035.
     */
    public Integer getUserTopics(final int type, final String userId, final double lng, final String lat, final int keep, final String sn) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1035);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getUserTopics(type, userId, lng, lat, keep, sn);
                result.messageid = id;
                result.requestType = 1035;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1036 and tags 1036.
     */
    public Integer getUserList(final int type, final String key, final String value, final double amount, final String extra, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1036);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1036(type, key, value, amount, extra, time);
                result.messageid = id;
                result.requestType = 1036;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getFansList and tags 1037, the same tag getSectionFollowers uses; listeners must tell
     * the two apart by messageid.
     */
    public Integer getFansList(final int type, final String userId, final String page, final double lng, final double lat, final String offset, final int rank, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1037);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getFansList(type, userId, page, lng, lat, offset, rank, time);
                result.messageid = id;
                result.requestType = 1037;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1037 and tags 1037, shared with getFansList; offline errors from both also
     * carry 1037.
     */
    public Integer getSectionFollowers(final int type, final String key, final String value, final String extra, final double amount, final String detail, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1037);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1037(type, key, value, extra, amount, detail, time);
                result.messageid = id;
                result.requestType = 1037;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1039 with the key and tags 1039.
     */
    public Integer submit1039(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1039);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1039(type, key);
                result.messageid = id;
                result.requestType = 1039;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getCommentList and tags 1040.
     */
    public Integer requestCommentList(final int type, final String userId, final double lng, final double lat, final long time, final int number) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1040);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getCommentList(type, userId, lng, lat, time, number);
                result.messageid = id;
                result.requestType = 1040;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1041 with time between key and value, and tags 1041.
     */
    public Integer searchUsers(final int type, final String key, final long time, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1041);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1041(type, key, time, value);
                result.messageid = id;
                result.requestType = 1041;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Forwards nine Strings to request1042 in order and tags 1042.
     */
    public Integer addComment(final int type, final String key, final String value, final String extra, final String detail, final String note, final String label, final String tag, final String code, final String remark) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1042);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1042(type, key, value, extra, detail, note, label, tag, code, remark);
                result.messageid = id;
                result.requestType = 1042;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Forwards seven Strings to request1043 in order and tags 1043.
     */
    public Integer deleteContent(final int type, final String key, final String value, final String extra, final String detail, final String note, final String label, final String tag) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1043);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1043(type, key, value, extra, detail, note, label, tag);
                result.messageid = id;
                result.requestType = 1043;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getTopicDetail and tags 1044; the hashCode parameter is a caller-supplied String.
     */
    public Integer requestTopicDetail(final int type, final String userId, final String sn, final String hashCode) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1044);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getTopicDetail(type, userId, sn, hashCode);
                result.messageid = id;
                result.requestType = 1044;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getReplies with all eleven arguments in order and tags 1045.
     */
    public Integer requestReplies(final int type, final String userId, final String sn, final String timestamp, final String uid, final double lng, final String uid1, final int number, final int active, final long version, final int password) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1045);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getReplies(type, userId, sn, timestamp, uid, lng, uid1, number, active, version, password);
                result.messageid = id;
                result.requestType = 1045;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getSquareTopics and tags 1046; uid2 is varargs, so a call with no trailing Strings
     * forwards an empty array.
     */
    public Integer getSquareTopics(final int type, final String userId, final String timestamp, final String sn, final double lng, final String uid, final double lng1, final String uid1, final int active, final long activity, final String... uid2) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1046);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getSquareTopics(type, userId, timestamp, sn, lng, uid, lng1, uid1, active, activity, uid2);
                result.messageid = id;
                result.requestType = 1046;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1068 and tags 1068.
     */
    public Integer getHotTopics(final int type, final String key, final String value, final String extra, final double amount, final String detail, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1068);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1068(type, key, value, extra, amount, detail, time);
                result.messageid = id;
                result.requestType = 1068;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1069 and tags 1069.
     */
    public Integer getTopicsByIds(final int type, final String key, final String value, final String extra) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1069);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1069(type, key, value, extra);
                result.messageid = id;
                result.requestType = 1069;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getSectionTopics and tags 1047.
     */
    public Integer getSectionTopics(final int type, final String userId, final String sn, final String timestamp, final double lng, final String alatitude, final long cacheTime) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1047);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getSectionTopics(type, userId, sn, timestamp, lng, alatitude, cacheTime);
                result.messageid = id;
                result.requestType = 1047;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1048 and tags 1048.
     */
    public Integer getAttentionTopics(final int type, final String key, final double amount, final String value, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1048);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1048(type, key, amount, value, time);
                result.messageid = id;
                result.requestType = 1048;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1049 and tags 1049.
     */
    public Integer submit1049(final int type, final String key, final String value, final String extra, final String detail) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1049);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1049(type, key, value, extra, detail);
                result.messageid = id;
                result.requestType = 1049;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1050 and tags 1050.
     */
    public Integer submit1050(final int type, final String key, final String value, final String extra, final String detail) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1050);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1050(type, key, value, extra, detail);
                result.messageid = id;
                result.requestType = 1050;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1051 and tags 1051.
     */
    public Integer getSectionList(final int type, final String key, final String value, final double amount, final String extra, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1051);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1051(type, key, value, amount, extra, time);
                result.messageid = id;
                result.requestType = 1051;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1052 and tags 1052.
     */
    public Integer getSection(final int type, final String key, final String value, final String extra) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1052);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1052(type, key, value, extra);
                result.messageid = id;
                result.requestType = 1052;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1053 and tags 1053.
     */
    public Integer sendPrivateMessage(final int type, final String key, final String value, final String extra) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1053);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1053(type, key, value, extra);
                result.messageid = id;
                result.requestType = 1053;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestTwoLong with both long values and tags 1054.
     */
    public Integer submitTwoLong(final int type, final String uid, final long sn, final long lng) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1054);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestTwoLong(type, uid, sn, lng);
                result.messageid = id;
                result.requestType = 1054;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getPrivateMessages and tags 1055.
     */
    public Integer getPrivateMessages(final int type, final String userId, final String page, final long uid, final int address, final int active, final long activity) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1055);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getPrivateMessages(type, userId, page, uid, address, active, activity);
                result.messageid = id;
                result.requestType = 1055;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1056 on a pool thread, so the upload does not block the caller; tagged 1056.
     */
    public Integer uploadImage(final int type, final String key, final String value, final String extra) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1056);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1056(type, key, value, extra);
                result.messageid = id;
                result.requestType = 1056;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getEssenceTopics and tags 1057.
     */
    public Integer getEssenceTopics(final int type, final String userId, final String sn, final String uid, final double lng, final String sn1, final long activity) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1057);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getEssenceTopics(type, userId, sn, uid, lng, sn1, activity);
                result.messageid = id;
                result.requestType = 1057;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getTopicFollowers and tags 1058.
     */
    public Integer getTopicFollowers(final int type, final String uid, final String sn, final String timestamp, final double lng, final String alatitude, final long cacheTime) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1058);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getTopicFollowers(type, uid, sn, timestamp, lng, alatitude, cacheTime);
                result.messageid = id;
                result.requestType = 1058;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1059 and tags 1059.
     */
    public Integer setBlacklist(final int type, final String key, final String value, final int count) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1059);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1059(type, key, value, count);
                result.messageid = id;
                result.requestType = 1059;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getBlacklist and tags 1060.
     */
    public Integer getBlacklist(final int type, final String userId, final double lng, final long uid) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1060);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getBlacklist(type, userId, lng, uid);
                result.messageid = id;
                result.requestType = 1060;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1061 with the key and tags 1061.
     */
    public Integer queryTransCardBalance(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1061);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1061(type, key);
                result.messageid = id;
                result.requestType = 1061;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Takes only the type; calls request1063 and tags 1063.
     */
    public Integer submit1063(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1063);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1063(type);
                result.messageid = id;
                result.requestType = 1063;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls checkAppUpdate with only the type and tags 1064.
     */
    public Integer requestAppUpdate(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1064);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.checkAppUpdate(type);
                result.messageid = id;
                result.requestType = 1064;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestFeedback with the info object by reference and tags 1065.
     */
    public Integer submitFeedback(final int type, final LineFeedbackInfo info) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1065);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestFeedback(type, info);
                result.messageid = id;
                result.requestType = 1065;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestCountKeyOnly and tags 1066.
     */
    public Integer submitCountKeyOnly(final int type, final String userId) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1066);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestCountKeyOnly(type, userId);
                result.messageid = id;
                result.requestType = 1066;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1067 and tags 1067.
     */
    public Integer loginUser(final int type, final String key, final String value, final int count) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1067);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1067(type, key, value, count);
                result.messageid = id;
                result.requestType = 1067;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1070 with index before key and tags 1070.
     */
    public Integer fetchCommunityActs(final int type, final int index, final String key, final int count, final double amount, final String value, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1070);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1070(type, index, key, count, amount, value, time);
                result.messageid = id;
                result.requestType = 1070;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1071 and tags 1071.
     */
    public Integer getCommunityActDetail(final int type, final String key, final int count) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1071);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1071(type, key, count);
                result.messageid = id;
                result.requestType = 1071;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestApply and tags 1072.
     */
    public Integer submitApply(final int type, final String userId, final int offset, final int limit, final long uid, final String sn, final String timestamp, final String uid1, final String lng) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1072);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestApply(type, userId, offset, limit, uid, sn, timestamp, uid1, lng);
                result.messageid = id;
                result.requestType = 1072;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestKeyCount and tags 1073.
     */
    public Integer submitKeyCount(final int type, final String uid, final int keep) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1073);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestKeyCount(type, uid, keep);
                result.messageid = id;
                result.requestType = 1073;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1074 and tags 1074.
     */
    public Integer submit1074(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1074);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1074(type, key, value);
                result.messageid = id;
                result.requestType = 1074;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1075 and tags 1075.
     */
    public Integer requestCategories(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1075);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1075(type, key);
                result.messageid = id;
                result.requestType = 1075;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1076 and tags 1076.
     */
    public Integer submit1076(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1076);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1076(type, key, value);
                result.messageid = id;
                result.requestType = 1076;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls the client's uploadLogs with the info object and tags 1077.
     */
    public Integer uploadLogs(final int type, final LogUploadInfo info) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1077);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.uploadLogs(type, info);
                result.messageid = id;
                result.requestType = 1077;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestGroupKey and tags 1078.
     */
    public Integer submitGroupKey(final int type, final String userId) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1078);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestGroupKey(type, userId);
                result.messageid = id;
                result.requestType = 1078;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getAppConfig with a LogUploadInfo and tags 1079.
     */
    public Integer requestAppConfig(final int type, final LogUploadInfo info) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1079);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getAppConfig(type, info);
                result.messageid = id;
                result.requestType = 1079;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getStationCodes with the boolean flag and tags 1080.
     */
    public Integer getStationCodeByStationId(final int type, final String userId, final boolean flag) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1080);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getStationCodes(type, userId, flag);
                result.messageid = id;
                result.requestType = 1080;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1081 and tags 1081.
     */
    public Integer submitSignIn(final int type, final String key, final String value, final String extra, final String detail, final String note, final String label, final int count) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1081);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1081(type, key, value, extra, detail, note, label, count);
                result.messageid = id;
                result.requestType = 1081;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1082 and tags 1082.
     */
    public Integer requestGameJoinInfo(final int type, final String key, final String value, final String extra, final String detail) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1082);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1082(type, key, value, extra, detail);
                result.messageid = id;
                result.requestType = 1082;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1083 and tags 1083.
     */
    public Integer requestCheckin(final int type, final String key, final String value, final String extra, final String detail) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1083);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1083(type, key, value, extra, detail);
                result.messageid = id;
                result.requestType = 1083;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getClockHistory and tags 1084.
     */
    public Integer requestHistory(final int type, final String userId, final String page, final int keep, final int active) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1084);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getClockHistory(type, userId, page, keep, active);
                result.messageid = id;
                result.requestType = 1084;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getClockRank and tags 1085.
     */
    public Integer requestClockRank(final int type, final String userId, final String timestamp, final String page, final int active, final int what) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1085);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getClockRank(type, userId, timestamp, page, active, what);
                result.messageid = id;
                result.requestType = 1085;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1086 and tags 1086.
     */
    public Integer requestPraise(final int type, final String key, final String value, final String extra) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1086);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1086(type, key, value, extra);
                result.messageid = id;
                result.requestType = 1086;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1087 and tags 1087.
     */
    public Integer requestSpurs(final int type, final String key, final int count, final int index) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1087);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1087(type, key, count, index);
                result.messageid = id;
                result.requestType = 1087;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getParticipants with only the type and tags 1088.
     */
    public Integer requestParticipants(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1088);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getParticipants(type);
                result.messageid = id;
                result.requestType = 1088;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1089 and tags 1089.
     */
    public Integer submit1089(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1089);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1089(type, key);
                result.messageid = id;
                result.requestType = 1089;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1090 with time before amount, the same order the caller uses; tagged 1090.
     */
    public Integer getRecommendTopics(final int type, final String key, final String value, final String extra, final long time, final double amount, final String detail, final int count, final int index, final int mode) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1090);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1090(type, key, value, extra, time, amount, detail, count, index, mode);
                result.messageid = id;
                result.requestType = 1090;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getPopularTopics and tags 1126, outside the numbering of its neighbours.
     */
    public Integer getPopularTopics(final int type, final String userId, final String page, final double lng, final String offset, final int rank) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1126);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getPopularTopics(type, userId, page, lng, offset, rank);
                result.messageid = id;
                result.requestType = 1126;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1092 and tags 1092.
     */
    public Integer fetchTimetable(final int type, final String key, final String value, final String extra) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1092);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1092(type, key, value, extra);
                result.messageid = id;
                result.requestType = 1092;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1093 and tags 1093.
     */
    public Integer submit1093(final int type, final String key, final String value) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1093);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1093(type, key, value);
                result.messageid = id;
                result.requestType = 1093;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1094 and tags 1094.
     */
    public Integer submit1094(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1094);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1094(type, key);
                result.messageid = id;
                result.requestType = 1094;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestActive and tags 1095. handleErrorResponse also calls this with type 0 for
     * errcode -10004.
     */
    public Integer submitActive(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1095);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestActive(type);
                result.messageid = id;
                result.requestType = 1095;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestTimed and tags 1096.
     */
    public Integer submitTimed(final int type, final int page, final long time, final int active, final int pageSize) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1096);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestTimed(type, page, time, active, pageSize);
                result.messageid = id;
                result.requestType = 1096;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestPaged and tags 1097.
     */
    public Integer submitPaged(final int type, final int page, final long uid) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1097);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestPaged(type, page, uid);
                result.messageid = id;
                result.requestType = 1097;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1098 and tags 1098.
     */
    public Integer requestMyActivities(final int type, final String key, final double amount, final String value, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1098);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1098(type, key, amount, value, time);
                result.messageid = id;
                result.requestType = 1098;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestCountTime and tags 1099.
     */
    public Integer submitCountTime(final int type, final String userId, final int limit, final long sn, final String offset) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1099);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestCountTime(type, userId, limit, sn, offset);
                result.messageid = id;
                result.requestType = 1099;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1109 and tags 1109.
     */
    public Integer submit1109(final int type, final String key, final int count) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1109);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1109(type, key, count);
                result.messageid = id;
                result.requestType = 1109;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestRedPacket with the CreateRedPacketInfo by reference and tags 1100.
     */
    public Integer submitRedPacket(final int type, final String userId, final CreateRedPacketInfo entity) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1100);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestRedPacket(type, userId, entity);
                result.messageid = id;
                result.requestType = 1100;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestKeyName and tags 1101.
     */
    public Integer submitKeyName(final int type, final String userId, final String sn) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1101);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestKeyName(type, userId, sn);
                result.messageid = id;
                result.requestType = 1101;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1102 and tags 1102.
     */
    public Integer requestRedPacketOpen(final int type, final String key, final String value, final String extra, final String detail, final String note) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1102);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1102(type, key, value, extra, detail, note);
                result.messageid = id;
                result.requestType = 1102;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1103 and tags 1103.
     */
    public Integer submit1103(final int type, final String key, final int count) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1103);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1103(type, key, count);
                result.messageid = id;
                result.requestType = 1103;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getAllocList and tags 1104.
     */
    public Integer requestAllocList(final int type, final String userId, final String page, final double lng, final int rank, final String offset, final String uid, final String lng1, final int v) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1104);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getAllocList(type, userId, page, lng, rank, offset, uid, lng1, v);
                result.messageid = id;
                result.requestType = 1104;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestCountLat and tags 1105.
     */
    public Integer submitCountLat(final int type, final String userId, final int rank, final double flag, final int submit) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1105);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestCountLat(type, userId, rank, flag, submit);
                result.messageid = id;
                result.requestType = 1105;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1106 and tags 1106.
     */
    public Integer submit1106(final int type, final String key, final String value, final String extra, final String detail) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1106);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1106(type, key, value, extra, detail);
                result.messageid = id;
                result.requestType = 1106;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1107 and tags 1107.
     */
    public Integer requestBalance(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1107);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1107(type, key);
                result.messageid = id;
                result.requestType = 1107;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestNameTime and tags 1108.
     */
    public Integer submitNameTime(final int type, final String userId, final String page, final long uid) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1108);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestNameTime(type, userId, page, uid);
                result.messageid = id;
                result.requestType = 1108;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getTradeRecords and tags 1110.
     */
    public Integer requestTradeRecords(final int type, final String userId, final int rank, final double flag, final long lng, final int submit) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1110);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getTradeRecords(type, userId, rank, flag, lng, submit);
                result.messageid = id;
                result.requestType = 1110;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls recharge and tags 1111.
     */
    public Integer requestRecharge(final int type, final String uid, final long sn, final int address, final int id, final int pageSize) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1111);
        }

        // Named finalId because the parameter id is also captured and passed to recharge as one of
        // its arguments.
        final int finalId = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.recharge(type, uid, sn, address, id, pageSize);
                result.messageid = finalId;
                result.requestType = 1111;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return finalId;
    }

    /**
     * Calls the client's queryOrderStatus and tags 1112.
     */
    public Integer queryOrderStatus(final int type, final String uid, final long sn) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1112);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.queryOrderStatus(type, uid, sn);
                result.messageid = id;
                result.requestType = 1112;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1113 and tags 1113.
     */
    public Integer submit1113(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1113);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1113(type, key);
                result.messageid = id;
                result.requestType = 1113;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1114 and tags 1114.
     */
    public Integer uploadUserLocation(final int type, final String key, final String value, final String extra, final String detail) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            // Offline, the caller gets -1 and no Response is dispatched, although a sequence
            // number was already used above.
            return -1;
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1114(type, key, value, extra, detail);
                result.messageid = id;
                result.requestType = 1114;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1115 and tags 1115; offline it returns -1 like uploadUserLocation.
     */
    public Integer submit1115(final int type, final String key, final String value, final String extra, final String detail) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return -1;
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1115(type, key, value, extra, detail);
                result.messageid = id;
                result.requestType = 1115;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestWinners and tags 1116.
     */
    public Integer submitWinners(final int type, final double amount, final int count) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            // Offline, the caller gets -1 and no Response is dispatched.
            return -1;
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestWinners(type, amount, count);
                result.messageid = id;
                result.requestType = 1116;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1117 and tags 1117.
     */
    public Integer requestLotteryDetail(final int type, final int count) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1117);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1117(type, count);
                result.messageid = id;
                result.requestType = 1117;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1118 and tags 1118.
     */
    public Integer requestGrabLottery(final int type, final String key, final int count, final int index) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1118);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1118(type, key, count, index);
                result.messageid = id;
                result.requestType = 1118;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1119 and tags 1119.
     */
    public Integer requestLotteryList(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1119);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1119(type);
                result.messageid = id;
                result.requestType = 1119;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1120 and tags 1120.
     */
    public Integer submit1120(final int type, final LogUploadInfo info) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1120);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1120(type, info);
                result.messageid = id;
                result.requestType = 1120;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1121 and tags 1121.
     */
    public Integer submit1121(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1121);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1121(type, key);
                result.messageid = id;
                result.requestType = 1121;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getLifeMap and tags 1122.
     */
    public Integer requestLifeMap(final int type, final double lng, final double lat, final int page, final int pageSize) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1122);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                // The client receives lat first and lng second, the reverse of this method's
                // parameter order.
                Response result = apiClient.getLifeMap(type, lat, lng, page, pageSize);
                result.messageid = id;
                result.requestType = 1122;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls requestSensorData with the same list reference the caller passed; tagged 1123.
     */
    public Integer submitSensorData(final int type, final ArrayList<UpSensorData> list) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1123);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestSensorData(type, list);
                result.messageid = id;
                result.requestType = 1123;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls the client's requestWithdraw with the WithdrawInfo and time, and tags 1124.
     */
    public Integer requestWithdraw(final int type, final WithdrawInfo info, final long time) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1124);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.requestWithdraw(type, info, time);
                result.messageid = id;
                result.requestType = 1124;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1125 and tags 1125.
     */
    public Integer requestWithdrawInfo(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1125);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1125(type);
                result.messageid = id;
                result.requestType = 1125;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getGiftList and tags 1127.
     */
    public Integer requestGiftList(final int type, final int page, final String sn, final double lat, final String uid, final int cacheTime) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1127);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getGiftList(type, page, sn, lat, uid, cacheTime);
                result.messageid = id;
                result.requestType = 1127;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Offline errors are tagged 0. On success only messageid is stamped, so requestType stays
     * whatever getGiftDetail returned.
     */
    public Integer requestGiftDetail(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getGiftDetail(type, key);
                result.messageid = id;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls submitGiftOrder; as in requestGiftDetail, offline errors carry requestType 0 and
     * successful replies keep the client's requestType.
     */
    public Integer submitOrder(final int type, final String key, final String value, final String extra, final String detail, final String note) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.submitGiftOrder(type, key, value, extra, detail, note);
                result.messageid = id;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls updateTask; offline errors carry requestType 0 and successful replies keep the
     * client's requestType.
     */
    public Integer updateTask(final int type, final String userId, final int keep, final String sn) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.updateTask(type, userId, keep, sn);
                result.messageid = id;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getTaskDetail; offline errors carry requestType 0 and successful replies keep the
     * client's requestType.
     */
    public Integer getTaskDetail(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getTaskDetail(type, key);
                result.messageid = id;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls request1128 and tags 1128.
     */
    public Integer getTaskList(final int type, final double amount, final String key, final int count, final int index) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1128);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.request1128(type, amount, key, count, index);
                result.messageid = id;
                result.requestType = 1128;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls buyGift. Unlike the other gift methods, it sets requestType to 0 on success too, so
     * success and offline replies share tag 0.
     */
    public Integer requestGiftBuy(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.buyGift(type, key);
                result.messageid = id;
                result.requestType = 0;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls the client's bindTaobaoId and tags 1129.
     */
    public Integer bindTaobaoId(final int type, final String uid, final int keep) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1129);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.bindTaobaoId(type, uid, keep);
                result.messageid = id;
                result.requestType = 1129;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getChatroomList and tags 1130.
     */
    public Integer getChatroomList(final int type, final String uid, final double lat, final String sn, final int cacheTime) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1130);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getChatroomList(type, uid, lat, sn, cacheTime);
                result.messageid = id;
                result.requestType = 1130;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getNearbyUsers with only the page size and tags 1131.
     */
    public Integer requestNearbyUsers(final int type, final int pageSize) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 1131);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getNearbyUsers(type, pageSize);
                result.messageid = id;
                result.requestType = 1131;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getCashBack; offline errors carry requestType 0 and successful replies keep the
     * client's requestType.
     */
    public Integer requestCashBack(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getCashBack(type, key);
                result.messageid = id;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getWithdrawSettings with only the type; requestType is handled like the other
     * gift-style methods.
     */
    public Integer requestBalanceWithdrawInfo(final int type) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getWithdrawSettings(type);
                result.messageid = id;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getProductList; offline errors carry requestType 0 and successful replies keep the
     * client's requestType.
     */
    public Integer requestProductList(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getProductList(type, key);
                result.messageid = id;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Calls getBankName; offline errors carry requestType 0 and successful replies keep the
     * client's requestType.
     */
    public Integer requestBankName(final int type, final String key) {
        int requestId = nextMessageId();

        if (!NetworkMonitor.getInstance().isConnected()) {
            return sendLocalError(requestId, type, 0);
        }

        final int id = requestId;

        Runnable runnable = new Runnable() {
            public void run() {
                Response result = apiClient.getBankName(type, key);
                result.messageid = id;

                dispatchResponse(type, result);
            }
        };

        execute(runnable);

        return id;
    }

    /**
     * Creates the LocationThread lazily with the application context and the shared client, and
     * starts it only while isAlive reports false.
     */
    private void startLocationThread() {
        if (locationThread == null) {
            locationThread = new LocationThread(appContext, apiClient);
        }

        if (!locationThread.isAlive()) {
            locationThread.start();
        }
    }

}
