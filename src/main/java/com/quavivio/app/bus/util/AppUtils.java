/*
 * Static helpers shared by the app's screens, built around a few flows. Login checks (isLoggedIn
 * and the checkLogin variants) guard follow and like actions, which update local state first and
 * then send a request through RequestService. Navigation helpers turn topics, users, attribute
 * types and ad URLs into started screens; handleAdverClick and handleAttribClick pass their work
 * to openTopicDetail, openChat, openClassicRoom and the list screens. The rest parse and format
 * values (money in cents, byte sizes, distances, countdowns, version strings) and test time
 * windows against the current clock. Shared state lives in BusOnlineApp's static user and config,
 * three lazily cached version strings and two log counters, and every synchronized static method
 * here locks the class, so the private-storage object caches and the external log files are never
 * touched by two of them at once.
 */
package com.quavivio.app.bus.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.BusAdverActivity;
import com.quavivio.app.bus.activity.ChatActivity;
import com.quavivio.app.bus.activity.ClockCheckInActivity;
import com.quavivio.app.bus.activity.ClockMyPageActivity;
import com.quavivio.app.bus.activity.ClockRankListActivity;
import com.quavivio.app.bus.activity.ClockRegisterInputActivity;
import com.quavivio.app.bus.activity.CommActDetailActivity;
import com.quavivio.app.bus.activity.CommActListActivity;
import com.quavivio.app.bus.activity.CommunityMyPageActivity;
import com.quavivio.app.bus.activity.CommunityPersonalPageActivity;
import com.quavivio.app.bus.activity.CommunitySectionActivityNew;
import com.quavivio.app.bus.activity.CommunityTopicDetailActivity;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.GiftListActivity;
import com.quavivio.app.bus.activity.LifeMapActivity;
import com.quavivio.app.bus.activity.LoginActivity;
import com.quavivio.app.bus.activity.LotteryActivity;
import com.quavivio.app.bus.activity.LotteryListActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.MallCenterActivity;
import com.quavivio.app.bus.adapter.CommunityFeedAdapter;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.Attrib;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.FavSettings;
import com.quavivio.app.bus.bean.GameJoinInfo;
import com.quavivio.app.bus.bean.Mark;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.PriceRule;
import com.quavivio.app.bus.bean.Reply;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.TopicState;
import com.quavivio.app.bus.bean.TopicUploadList;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.broadcast.BroadcastUtils;
import com.quavivio.app.bus.broadcast.BroadcastUtils.OpObj;
import com.quavivio.app.bus.broadcast.BroadcastUtils.OpType;
import com.quavivio.app.bus.db.HxDBUser;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.CachedBusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.service.TopicService;
import com.quavivio.app.bus.widget.ReplyView;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.zenvelia.util.ImUserCache;
import com.muzhi.camerasdk.PreviewActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;

/**
 * 各种杂项工具函数
 */
@SuppressWarnings("deprecation")
public class AppUtils {

    /**
     * Receives the first point of interest found by reverseGeocode. It is called at most once per
     * lookup, and not at all when the lookup fails or finds nothing, so it cannot serve as a
     * completion signal.
     */
    public static interface AddressCallback {
        public void onAddressBack(PoiItem poiItem);
    }

    /**
     * Threshold used by formatCountWan: counts above it collapse into a fixed label instead of the
     * exact number.
     */
    private static final int MAX_COUNT_LONG = 99999;

    /**
     * Threshold used by formatLargeCount, following the same scheme with a lower limit.
     */
    private static final int MAX_COUNT_SHORT = 9999;

    /**
     * MIME strings returned by getImageMimeType for the three supported image suffixes.
     */
    private static final String MIME_PNG = "image/png";

    private static final String MIME_JPEG = "image/jpeg";

    private static final String MIME_GIF = "image/gif";

    public static final int TYPE_0 = 0;

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_5 = 5;

    public static final int TYPE_6 = 6;

    public static final int MODE_NEG_1 = -1;

    public static final int MODE_0 = 0;

    public static final int MODE_1 = 1;

    public static final int MODE_2 = 2;

    public static final int MODE_3 = 3;

    public static final int MODE_4 = 4;

    private static final int FLAG_A = 2; // 2^1

    private static final int FLAG_B = 4; // 2^2

    private static final int DEFAULT_FLAG = 1;

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Lines written by logRequest in this process. While it is zero, the next call first writes a
     * timestamp header, so the header appears once per process run, or again after a failed write.
     */
    public static int requestLogCount = 0;

    /**
     * Plays the same role for logError and Error_Log.txt.
     */
    public static int errorLogCount = 0;

    /**
     * Filled lazily by getVersionName. A blank value means not yet computed, so an empty or failed
     * lookup is simply repeated on the next call.
     */
    private static String cachedVersionName = null;

    /**
     * Cache for getCleanVersionName, set only when a non-null name was read.
     */
    private static String cachedVersionClean = null;

    /**
     * Cache for getShortVersion. It holds "" after a failure, which isEmptyString treats as
     * uncached, so a failed computation is retried each time.
     */
    private static String cachedShortVersion = null;

    /**
     * One "HH:mm" parser reused by every compareTimeOfDay call. compareTimeOfDay recreates it if
     * the field has been set to null.
     */
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Two users match only when both are non-null and their uids are equal by TextUtils.equals.
     * Two users whose uids are both null therefore count as the same user.
     */
    public static boolean isSameUser(User u1, User u2) {
        if (u1 != null && u2 != null) {
            return TextUtils.equals(u1.getUid(), u2.getUid());
        }
        return false;
    }

    /**
     * Follows u after checking the network, then the login. The update is optimistic: listen is
     * set to 1 and the header button switches before the request goes out. The id returned by
     * setAttention lets the caller match the response; -1 means nothing was sent, either offline
     * (a toast is shown) or logged out (a toast is shown and the login screen opens).
     */
    public static int followUser(Context context, RequestService service,
            User u, TopicHeaderView v) {
        int id = -1;
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            if (isLoggedIn()) {
                u.setListen(1);
                if (v != null) {
                    v.setRightButtonType(1);
                }
                // The listen value sent is the 1 set just above, so this call only ever follows.
                // The request code passed is service.hashCode().
                id = service.setAttention(service.hashCode(), u.getUid(), u.getListen(), AppUtils.getTicket());
            } else {
                showNotLoginToast();
                startLogin(context);
            }
        } else {
            showToast(context.getString(R.string.network_error));
        }
        return id;
    }

    /**
     * 点赞或取消点赞一条帖子
     * 
     * @param request
     * @param context
     * @param service
     * @param item
     * @param v
     * @return
     */
    public static int praiseTopic(int request, Context context, RequestService service,
            final Topic item, TopicContentView v) {
        // Returns the request id, or -1 when nothing was sent. The local toggle runs before the
        // request, so the flag sent is the new state: a topic with praise_flag 0 becomes 1, and 1
        // is what the server receives. When logged out, checkLogin has already shown its toast and
        // only the login screen is opened here.
        int id = -1;
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            if (checkLogin()) {
                toggleTopicPraise(item, v);
                id = service.praise(request, item.getId(), item.getPraise_flag(),
                        TopicUtil.getTopicCitycode(item), AppUtils.getTicket());
            } else {
                startLogin(context);
            }
        } else {
            showToast(context.getString(R.string.network_error));
        }
        return id;
    }

    /**
     * 切换帖子的点赞状态
     * 
     * @param item
     * @param v
     */
    public static void toggleTopicPraise(final Topic item, TopicContentView v) {
        // (flag + 1) % 2 maps 0 to 1 and 1 to 0. The count check below keeps an unlike from
        // driving praisecount under zero: a count of 0 stays 0.
        int flag = (item.getPraise_flag() + 1) % 2;
        item.setPraise_flag(flag);
        if (item.getPraise_flag() == 0) {
            if (item.getPraisecount() > 0) {
                item.setPraiseCount(item.getPraisecount() - 1);
            }
        } else {
            item.setPraiseCount(item.getPraisecount() + 1);
        }
        // The view receives the same new flag, so the icon matches the model without a reload.
        v.setPraiseFlag(flag);
    }

    /**
     * Same flow as praiseTopic for a reply. The reply's new flag is sent, and the city code is
     * taken from the parent topic through TopicUtil.
     */
    public static int praiseReply(int request, Context context, RequestService service, Topic topic,
            Reply reply, ReplyView v) {
        int id = -1;
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            if (checkLogin()) {
                toggleReplyPraise(reply, v);
                id = service.praise(request, reply.getId(), reply.getPraiseFlag(),
                        TopicUtil.getTopicCitycode(topic), AppUtils.getTicket());
            } else {
                startLogin(context);
            }
        } else {
            showToast(context.getString(R.string.network_error));
        }
        return id;
    }

    public static void toggleReplyPraise(Reply reply, ReplyView v) {
        // Math.abs(1 - flag) maps 0 to 1 and 1 to 0. The count then moves exactly as in
        // toggleTopicPraise, never below zero.
        reply.setPraiseFlag(Math.abs(1 - reply.getPraiseFlag()));
        if (reply.getPraiseFlag() == 0) {
            if (reply.getPraiseCount() > 0) {
                reply.setPraiseCount(reply.getPraiseCount() - 1);
            }
        } else {
            reply.setPraiseCount(reply.getPraiseCount() + 1);
        }
    }

    /**
     * Status 2011 shows the no_authority string as a toast. Any other status is only logged, with
     * flag 0 logging a failed praise and any other flag a failed cancel. The optimistic toggle
     * made earlier is not undone here.
     */
    public static void handlePraiseError(int status, int flag) {
        if (2011 == status) {
            showToastRes(R.string.no_authority);
        } else {
            if (flag == 0) {
                Log.i(TAG, "praise failed.");
            } else {
                Log.i(TAG, "cancel praise failed.");
            }
        }
    }

    /**
     * Shows the not-logged-in toast but does not open the login screen, unlike
     * checkLoginOrGoLogin.
     */
    public static boolean checkLogin() {
        if (isLoggedIn()) {
            return true;
        }
        showNotLoginToast();
        return false;
    }

    public static boolean checkLoginOrGoLogin(Context context) {
        if (isLoggedIn()) {
            return true;
        }
        showNotLoginToast();
        startLogin(context);
        return false;
    }

    /**
     * Shows no toast. The login screen is tagged with the daily_redpacket origin only when
     * fromWelcome is true; otherwise it opens untagged.
     */
    public static boolean checkLoginWithFrom(Context context, boolean fromWelcome) {
        if (isLoggedIn()) {
            return true;
        }
        startLoginFromRedPacket(context, fromWelcome);
        return false;
    }

    // 检验是否绑定了微信
    public static boolean checkWxBound(Context context) {
        // All three conditions must hold: logged in, a user object present, and a non-empty
        // wx_unionid. If any is missing, the login screen opens tagged "gift" and false is
        // returned.
        if (isLoggedIn() && BusOnlineApp.getUser() != null
                && !TextUtils.isEmpty(BusOnlineApp.getUser().getWx_unionid())) {
            return true;
        }
        startGiftLogin(context);
        return false;
    }

    public static void startGiftLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "gift");
        context.startActivity(intent);
    }

    public static void showNotLoginToast() {
        showToast(getStringSafe(R.string.no_login));
    }

    /**
     * A user object alone is not enough; the ticket must also be non-blank. getTicket applies the
     * same test, so the two always agree.
     */
    public static boolean isLoggedIn() {
        return BusOnlineApp.user != null && !isBlankString(BusOnlineApp.user.getTicket());
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startLoginFromRedPacket(Context context, boolean fromWelcome) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (fromWelcome) {
            intent.putExtra("from", "daily_redpacket");
        }
        context.startActivity(intent);
    }

    /**
     * Returns null rather than a blank string, so request code receives no ticket for a logged-out
     * user.
     */
    public static String getTicket() {
        if (BusOnlineApp.user != null && !isBlankString(BusOnlineApp.user.getTicket())) {
            return BusOnlineApp.user.getTicket();
        }
        return null;
    }

    /**
     * Unlike getTicket, this returns the uid even when the ticket is blank, so a non-null result
     * does not mean the user is logged in.
     */
    public static String getUid2() {
        if (BusOnlineApp.user != null) {
            return BusOnlineApp.user.getUid();
        }
        return null;
    }

    public static void previewPictures(Context context, ArrayList<Picture> array, int position) {
        // A null context or array does nothing. Inside the list, entries that are null or have a
        // blank picture URL are skipped.
        if (context == null || array == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, PreviewActivity.class);
        Bundle b = new Bundle();

        CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
        cameraSdkParameterInfo.setPosition(position);
        ArrayList<String> picturesUrl = new ArrayList<String>();
        // The thumbnail map is keyed by the full picture URL, so a URL that appears twice is
        // listed twice but stored in the map only once.
        HashMap<String, String> thumbnails = new HashMap<String, String>();
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) != null) {
                if (!AppUtils.isBlankString(array.get(i).getPicture())) {
                    picturesUrl.add(array.get(i).getPicture());
                    thumbnails.put(array.get(i).getPicture(), array.get(i).getThumbnailUrl());
                }
            }
        }
        cameraSdkParameterInfo.setImage_list(picturesUrl);
        b.putSerializable("extra_camerasdk_parameter", cameraSdkParameterInfo);
        intent.putExtras(b);
        intent.putExtra("HintTopType", 0);
        intent.putExtra("intent_thumbnail_map", thumbnails);
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity. With any other context the cast
        // throws ClassCastException, which is caught, so the preview still opens, only without the
        // zoom animation.
        try {
            ((Activity) context).overridePendingTransition(R.anim.zoom_enter, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUserPage(Context context, User user) {
        // Chooses the own profile page or another user's page by comparing uids through
        // isCurrentUser.
        if (isCurrentUser(user)) {
            openMyPage(context);
        } else {
            openPersonalPage(context, user);
        }
    }

    public static boolean isCurrentUser(User user) {
        // Returns false when there is no logged-in user or the given user is null; otherwise the
        // uids are compared with equals.
        return BusOnlineApp.user != null && user != null
                && user.getUid().equals(BusOnlineApp.user.getUid());
    }

    /**
     * @param context
     * @param topic
     * @param showKeyboard 是否显示键盘
     */
    public static void openTopic(Context context, Topic topic, User user, boolean showKeyboard) {
        openTopicDetail(context, topic, user, showKeyboard, false, false);
    }

    /**
     * Same as openTopic but passes no user data to the detail screen.
     */
    public static void openTopicSimple(Context context, Topic topic, boolean showKeyboard) {
        openTopicDetail(context, topic, null, showKeyboard, false, false);
    }

    public static void openTopicDetail(final Context context, final Topic topic, User user,
            boolean showKeyboard, boolean isFromAd, boolean isFromSplash) {
        // A topic created locally and still in the upload queue (isAddTopic) never opens a detail
        // page: its upload state decides whether a resend/delete popup appears. Every other topic
        // opens CommunityTopicDetailActivity. The popup is anchored on the activity's decor view,
        // so on that path context must be an Activity.
        if (topic.isAddTopic()) {
            // SUCCESS is reported to the crash reporter as a caught exception and then falls
            // through to the popup, like the failure states. SENDING and RESENDING only show a
            // toast and return, and any other state returns silently.
            switch (topic.getTopicState()) {
                case SUCCESS:
                    CrashReport.postCatchedException(new Exception("send success topic"));
                    break;
                case FAILED:
                case FREQUENCY:
                case IMAGE_ERROR:
                    break;
                case SENDING:
                case RESENDING:
                    Toast.makeText(context, "帖子正在发送", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;
            }
            // Resend marks RESENDING on both this object and the shared upload list before
            // starting the service, so views holding either see the same state. EXTRA_STATE 1 plus
            // the topic id tells TopicService what to send, and the TOPIC_RESEND broadcast lets
            // other screens refresh. When offline, only a toast appears and the state is left
            // unchanged.
            ActionItem resendItem = new ActionItem(R.string.resend, false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkMonitor.getInstance() != null
                            && NetworkMonitor.getInstance().isNetworkAvailable()) {// 有网络
                        String id = topic.getId();
                        topic.setTopicState(TopicState.RESENDING);
                        TopicUploadList.getInstance().setTopicStateById(topic.getId(), TopicState.RESENDING);
                        Intent i = new Intent(context, TopicService.class);
                        i.putExtra(TopicService.EXTRA_STATE, 1);
                        i.putExtra(TopicService.EXTRA_TOPIC_ID, id);
                        context.startService(i);
                        BroadcastUtils.sendOperation(context, OpType.TOPIC_RESEND,
                                OpObj.TOPIC, id);
                    } else {// 无网络
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            // Delete removes the queued topic from the upload list by id and broadcasts
            // DELETE_TOPIC. No server request is made here.
            ActionItem deleteItem = new ActionItem(R.string.delete, false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = topic.getId();
                    TopicUploadList.getInstance().removeTopicById(id);
                    BroadcastUtils.sendOperation(context, OpType.DELETE_TOPIC, OpObj.TOPIC,
                            id);
                }
            });
            PopupMenuHelper.showPopupMenu(context, ((Activity) context).getWindow().getDecorView(), 0,
                    resendItem, deleteItem, true);
        } else {
            Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
            if (showKeyboard) {
                intent.putExtra("showKeyboard", showKeyboard);
            }
            intent.putExtra("isFromAd", isFromAd);
            intent.putExtra("topicData", topic);
            intent.putExtra("userData", user);
            intent.putExtra("activityFromWelCome", isFromSplash);
            // From an Activity the detail screen starts for a result under request code 424, so
            // its result arrives in the caller's onActivityResult. Other contexts start it without
            // a result.
            if (context instanceof Activity) {
                ((Activity) context)
                        .startActivityForResult(intent, 424);
            } else {
                startActivitySafe(context, intent);
            }
        }
    }

    public static void openPersonalPage(Context context, User user) {
        Intent intent = new Intent(context, CommunityPersonalPageActivity.class);
        intent.putExtra("userData", user);
        startActivitySafe(context, intent);
    }

    public static void openMyPage(Context context) {
        Intent intent = new Intent(context, CommunityMyPageActivity.class);
        startActivitySafe(context, intent);
    }

    public static void openSection(Context context, Section section) {
        if (section != null) {
            Intent intent = new Intent(context, CommunitySectionActivityNew.class);
            intent.putExtra("sectionData", section);
            startActivitySafe(context, intent);
        }
    }

    public static void startActivityOf(Context context, Class<?> clazz) {
        context.startActivity(new Intent(context, clazz));
    }

    /**
     * Calls startActivity directly with no added handling, so any exception from the launch
     * reaches the caller.
     */
    public static void startActivitySafe(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void switchToCommunityByUid(Context context, String uid, boolean... isFromChat) {
        // Does nothing unless the user's selected city has a community; the check result is logged
        // either way. The own uid opens My page with the current user. Any other uid is looked up
        // first in the in-memory IM cache, then in the database, and finally wrapped in a new User
        // holding only the uid, so the personal page always receives a non-null user.
        boolean hasCommunity = CityManager.getInstance().getUserSelectedCity().hasCommunity();
        AppLogger.getInstance().writeLog(
                TAG,
                CityManager.getInstance().getUserSelectedCityCode()
                        + " switch2CommunityPageActivity(Context context, String uid) ：hasCommunity() == "
                        + hasCommunity);
        if (hasCommunity) {
            Intent intent = null;
            if (uid.equals(BusOnlineApp.getUser().getUid())) {
                intent = new Intent(context, CommunityMyPageActivity.class);
                intent.putExtra("userData", BusOnlineApp.getUser());
            } else {
                User userInfo = null;
                if (ImUserCache.getCachedUser(uid) != null) {
                    userInfo = ImUserCache.getCachedUser(uid);
                }
                if (userInfo == null) {
                    HxDBUser hxDBUser = ImUserCache.getInstance().getDbUser(uid);
                    if (hxDBUser != null) {
                        userInfo = hxDBUser.getUser();
                    }
                    if (userInfo == null) {
                        User user = new User();
                        user.setUid(uid);
                        userInfo = user;
                    }
                }
                intent = new Intent(context, CommunityPersonalPageActivity.class);
                intent.putExtra("userData", userInfo);
                // Only the first varargs value is used. Calling without it leaves from_chat unset.
                if (isFromChat != null && isFromChat.length > 0) {
                    intent.putExtra("from_chat", isFromChat[0]);
                }
            }
            startActivitySafe(context, intent);
        }
    }

    public static void switchToCommunityByUser(Context context, User userInfo) {
        // Same city-community gate and logging as switchToCommunityByUid, but the given user
        // object is passed on as is. isCurrentUser decides between My page and the personal page.
        boolean hasCommunity = CityManager.getInstance().getUserSelectedCity().hasCommunity();
        AppLogger.getInstance().writeLog(
                TAG,
                CityManager.getInstance().getUserSelectedCityCode()
                        + " switch2CommunityPageActivity(Context context, User user) ：hasCommunity() == "
                        + hasCommunity);
        if (hasCommunity) {
            Intent intent = null;
            if (AppUtils.isCurrentUser(userInfo)) {
                intent = new Intent(context, CommunityMyPageActivity.class);
                intent.putExtra("userData", userInfo);
            } else {
                intent = new Intent(context, CommunityPersonalPageActivity.class);
                intent.putExtra("userData", userInfo);
            }
            startActivitySafe(context, intent);
        }
    }

    public static void openChat(Context context, final User user, boolean... isFromCommunityTag) {
        // A logged-out caller gets no toast and no login screen. Config value 1 selects
        // GMChatActivity; any other value selects ChatActivity.
        if (AppUtils.isLoggedIn()) {
            Intent intent = null;
            if (BusOnlineApp.getAppConfig().getPrivate_msg_using_im() == 1) {
                // 使用IM聊天
                intent = new Intent(context, GMChatActivity.class);
            } else {
                intent = new Intent(context, ChatActivity.class);
            }
            intent.putExtra("userData", user);
            // Only the first varargs value is read. When present, it is passed as the to_appha
            // extra.
            if (isFromCommunityTag != null && isFromCommunityTag.length > 0) {
                intent.putExtra("to_appha", isFromCommunityTag[0]);
            }
            AppUtils.startActivitySafe(context, intent);
        }
    }

    public static void showToastRes(int resId) {
        // Resolves through getStringSafe, so a missing resource id shows an empty toast instead of
        // throwing.
        AppUtils.showToast(AppUtils.getStringSafe(resId));
    }

    public static void showToast(final String word) {
        // Posts to the main looper, so this may be called from background threads. The toast
        // appears asynchronously and uses the application context, so no Activity has to be alive.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BusOnlineApp.mApp, word, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static double parseDoubleSafe(String strVal) {
        // The sentinel NEGATIVE_INFINITY is returned, after logging, for null or unparsable text,
        // so callers must test for it. For example "3.5" gives 3.5 and "abc" gives
        // NEGATIVE_INFINITY.
        double value = Double.NEGATIVE_INFINITY;
        try {
            value = Double.valueOf(strVal).doubleValue();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return value;
    }

    public static long parseLongSafe(String strVal) {
        // Long.MIN_VALUE is the failure sentinel, returned for null, "12a", or values outside the
        // long range.
        long value = Long.MIN_VALUE;
        try {
            value = Long.valueOf(strVal).longValue();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return value;
    }

    public static int parseIntSafe(String strVal) {
        // Integer.MIN_VALUE is the failure sentinel: "1.5" and "3000000000" both return it, the
        // second because it exceeds the int range.
        int value = Integer.MIN_VALUE;
        try {
            value = Integer.valueOf(strVal).intValue();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return value;
    }

    public static int getColorSafe(int cId) {
        // Falls back to opaque black (alpha ff) when the color lookup throws, for example on an
        // unknown id.
        int result = 0xff000000;
        try {
            result = BusOnlineApp.mApp.getResources().getColor(cId);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getStringSafe(int sId) {
        // Returns "" when the resource lookup throws.
        String result = "";
        try {
            result = BusOnlineApp.mApp.getResources().getString(sId);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getStringFormat(int sId, Object... formatArgs) {
        // Returns "" both for an unknown id and when the format arguments do not fit the
        // resource's pattern, since both throw inside the try.
        String result = "";
        try {
            result = BusOnlineApp.mApp.getResources().getString(sId, formatArgs);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 在候选站点中找出距离点{lat, lng}最近的站点
     * 
     * @param lat 点{lat, lng}，纬度
     * @param lng 点{lat, lng}，经度
     * @param stations 候选站点列表
     * @return 站点列表Station中距离给定点最小的项
     */
    public static BusStation nearestStation(double lat, double lng, ArrayList<BusStation> stations) {
        // Precondition: stations must be non-empty. For an empty list nearestStationIndex returns
        // 0 and get(0) throws IndexOutOfBoundsException.
        return stations.get(nearestStationIndex(lat, lng, stations));
    }

    public static BusStation nearestStationTo(AMapLocation point, ArrayList<BusStation> stations) {
        // Same precondition as nearestStation; the coordinates come from the location fix.
        return stations.get(nearestStationIndex(point.getLatitude(), point.getLongitude(), stations));
    }

    public static int nearestStationIndex(double lat, double lng, ArrayList<BusStation> stations) {
        // A linear scan over every station. Each distance is truncated to int before comparing, so
        // stations less than one unit apart tie, and a tie keeps the earlier index. An empty list
        // returns 0.
        int minDist = Integer.MAX_VALUE;
        int result = 0;
        System.out.println(String.format("Lat:%1$f Lng:%2$f", lat, lng));
        int totalCount = stations.size();
        for (int i = 0; i < totalCount; i++) {
            // CoordinateConverter2.distance takes longitude before latitude for both points, the
            // reverse of this method's parameter order.
            int dist2 = (int) CoordinateConverter2.distance(lng, lat, stations.get(i).lng,
                    stations.get(i).lat);
            if (dist2 < minDist) {
                minDist = dist2;
                result = i;
            }
        }
        return result;
    }

    /**
     * 获取app名称
     * 
     * @param context
     * @return
     */
    public static String getAppLabel(Context context) {
        String label = null;
        // The label is cast to String. A non-String CharSequence throws ClassCastException inside
        // the try, and the method then returns null.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getApplicationInfo();
            label = (String) pm.getApplicationLabel(ai);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * 获取当前的版本信息
     * 
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // An empty versionName returns "" without caching. A NameNotFoundException caches "",
        // which isBlankString still treats as missing, so the lookup is repeated until a real name
        // is found.
        if (AppUtils.isBlankString(cachedVersionName)) {
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionName;
                if (TextUtils.isEmpty(versionName)) {
                    return "";
                }
            } catch (NameNotFoundException e) {
                Log.e("VersionInfo", "Exception", e);
            }
            AppUtils.cachedVersionName = versionName;
        }
        return AppUtils.cachedVersionName;
    }

    /**
     * 获取当前正式版本信息
     * 
     * @param context
     * @return 1.2 DEV_ES => 1.2
     */
    public static String getCleanVersionName(Context context) {
        // Everything from the first "(" onward is dropped: "3.6.0(beta)" becomes "3.6.0". If the
        // package lookup throws, versionName stays null, nothing is cached, and the method can
        // return null when no earlier value was cached.
        if (isBlankString(cachedVersionClean)) {
            String versionName = null;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        0).versionName;
                if (versionName == null || versionName.length() <= 0) {
                    versionName = "";
                } else if (versionName.contains("(")) {
                    versionName = versionName.substring(0, versionName.indexOf("("));
                }
            } catch (Exception e) {
                Log.e("VersionInfo", "Exception", e);
            }
            if (versionName != null) {
                cachedVersionClean = versionName;
            }
        }
        return cachedVersionClean;
    }

    /**
     * 获取当前的版本信息
     * 
     * @param context
     * @return
     */
    public static String getShortVersion(Context context) {
        // Strips the markers DEBUG, DEV, V and _A to _E from the clean version; replace removes
        // every uppercase V anywhere in the string. A null clean version throws inside the try and
        // yields "".
        if (isEmptyString(cachedShortVersion)) {
            try {
                cachedShortVersion = getCleanVersionName(context).replace("DEBUG", "")
                        .replace("DEV", "").replace("V", "").replace("_A", "").replace("_B", "")
                        .replace("_C", "").replace("_D", "").replace("_E", "");
                if (TextUtils.isEmpty(cachedShortVersion)) {
                    return "";
                }
                int position = cachedShortVersion.lastIndexOf(".");
                if (position >= 5) {
                    cachedShortVersion = cachedShortVersion.substring(0, position);
                }
            } catch (Exception e) {
                cachedShortVersion = "";
            }
        }
        if (cachedShortVersion == null) {
            cachedShortVersion = "";
        }
        return cachedShortVersion;
    }

    /** 是否为空字符串 */
    public static boolean isEmptyString(String s) {
        // Whitespace counts as content here, so "  " is not empty; isBlankString below treats it
        // as blank.
        return s == null || s.length() == 0;
    }

    /** 是否为空字符串 */
    public static boolean isBlankString(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isBlankOrNullString(String s) {
        // Also treats the literal text "null" in any letter case as blank, so "NULL" returns true;
        // this catches values that were serialized from a missing field.
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s);
    }

    /**
     * 根据文件名返回相应的MIME类型
     * 
     * @param filename
     * @return
     */
    public static String getImageMimeType(String filename) {
        // The suffix check is case-insensitive, so "a.JPEG" gives image/jpeg. Any other suffix
        // throws IllegalArgumentException and a null name throws NullPointerException, so callers
        // must pass an image file name.
        if (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".jpeg")) {
            return MIME_JPEG;
        } else if (filename.toLowerCase().endsWith(".png")) {
            return MIME_PNG;
        } else if (filename.toLowerCase().endsWith(".gif")) {
            return MIME_GIF;
        } else {
            throw new IllegalArgumentException("not a image file");
        }
    }

    /**
     * The key's UTF-8 bytes feed DESKeySpec, which uses the first 8 bytes and rejects shorter
     * keys. The plain "DES" transformation uses the provider's default mode and padding. The
     * ciphertext is Base64-encoded with flags 0. Any failure, including a short key, is printed
     * and returns null instead of throwing.
     */
    public static String desEncrypt(String text, String key) {
        String str = null;
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory sf = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = sf.generateSecret(dks);

            byte[] data = text.getBytes("UTF-8");
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptData = c.doFinal(data);
            str = Base64Util.encodeToString(encryptData, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Reverses desEncrypt: Base64-decode, decrypt with the same key handling, then decode as
     * UTF-8. A failure in decoding or decryption is printed and returns null.
     */
    public static String desDecrypt(String text, String key) {
        String str = null;
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory sf = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = sf.generateSecret(dks);

            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] data2 = Base64Util.decode(text, 0);
            byte[] decryptData = c.doFinal(data2);
            str = new String(decryptData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * A null-safe close that swallows IOException. It runs in finally blocks after the streams may
     * already have been closed explicitly; closing a file stream a second time does nothing.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes obj to app-private internal storage with Java serialization, replacing any existing
     * file. Being synchronized static, it shares the AppUtils.class lock with every other
     * synchronized method here. filePath must be a bare name, because openFileOutput rejects names
     * that contain a path separator with IllegalArgumentException, which is not caught here. IO
     * failures are only printed.
     */
    public static synchronized void saveObjectToFile(Serializable obj, Context ctx, String filePath) {
        FileOutputStream fos = null;
        try {
            fos = ctx.openFileOutput(filePath, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * Returns null when the file is missing or on any failure, including ClassNotFoundException
     * when the stored class no longer exists. Callers cast the result and must handle null.
     */
    public static synchronized Object readObjectFromFile(Context ctx, String filePath) {
        Object data = null;
        FileInputStream fis = null;
        try {
            File f = ctx.getFileStreamPath(filePath);
            if (f.exists()) {
                fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                data = ois.readObject();
                ois.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return data;
    }

    public static final String formatFileSize(long size) {
        String text;
        // Uses binary units with strict thresholds: exactly 1024 bytes prints "1024 B", 1536
        // prints "1.50 KB", and 3221225472 prints "3.00 GB". String.format uses the default
        // locale, so the decimal separator can be a comma.
        if (size > 1024L * 1024 * 1024) {
            text = String.format("%.2f", (double) size / (1024L * 1024 * 1024)) + " GB";
        } else if (size > 1024L * 1024) {
            text = String.format("%.2f", (double) size / (1024L * 1024)) + " MB";
        } else if (size > 1024L) {
            text = String.format("%.2f", (double) size / 1024) + " KB";
        } else {
            text = size + " B";
        }
        return text;
    }

    /**
     * 主内容和灰色的后缀
     * 
     * @param content 比如：37.9元
     * @param gray 灰色的内容,比如：34.5起
     * @return
     */
    public static SpannableString appendGraySuffix(String content, String gray) {
        // gray is wrapped in parentheses, and the span runs from content.length() for
        // gray.length()+2 characters, covering both brackets. With content "37.9元" and gray
        // "34.5起", the gray span starts at index 5 and covers "(34.5起)". INCLUSIVE_EXCLUSIVE means
        // text inserted at the span's start also turns gray.
        SpannableString spannableString = new SpannableString(content + "(" + gray + ")");
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), content.length(),
                content.length() + gray.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Gzip解压缩的代码
     * 
     * @param input
     * @return
     */
    public static byte[] gunzip(byte[] input) {
        // Reads in 1 KB chunks until read returns -1. Non-gzip or truncated input throws inside
        // the try, any partial output is discarded, and null is returned, so callers must check
        // for null.
        byte[] result = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(input);
            GZIPInputStream gin = new GZIPInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = gin.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, offset);
            }
            gin.close();
            result = out.toByteArray();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isInstalledOnSdcard(Context context) {
        // Above SDK 7 the FLAG_EXTERNAL_STORAGE bit of the app's own package info decides. Only a
        // NameNotFoundException falls through to the path heuristic below.
        if (Build.VERSION.SDK_INT > 7) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    return true;
                } else {
                    return false;
                }
            } catch (NameNotFoundException e) {
                // do nothing
            }
        }

        // The heuristic reads the app's files directory: a path under /data/ counts as internal,
        // and a path containing /mnt/ or /sdcard/ as external. Any other path, or an error,
        // reports false.
        try {
            String filePath = context.getFilesDir().getAbsolutePath();
            if (filePath.startsWith("/data/")) {
                return false;
            } else if (filePath.contains("/mnt/")) {
                return true;
            } else if (filePath.contains("/sdcard/")) {
                return true;
            }
        } catch (Throwable e) {
            // should not happen
        }

        return false;
    }

    /**
     * 获取屏幕尺寸
     * 
     * @param context
     * @return
     */
    public static Point getScreenSize(Activity context) {
        // Reads the default display's width and height in pixels through the deprecated Display
        // getters; the class-level SuppressWarnings covers them.
        WindowManager windowManager = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        String s = "width=" + String.valueOf(size.x) + ", height=" + String.valueOf(size.y);

        return size;
    }

    public static int dpToPx(Context mContext, int dp) {
        try {
            // The 0.5 is added with the sign of dp, so the result is rounded half away from zero
            // before the cast truncates toward zero. For example 7dp at density 1.5 gives 10.5+0.5
            // = 11, and -3dp gives -4.5-0.5 = -5. If the resources throw, dp is returned unscaled.
            int sign = 1;
            if (dp < 0) {
                sign = -1;
            }
            float density = mContext.getResources().getDisplayMetrics().density;
            float finalValue = 0.0f;
            // add 0.5f for round up to integer
            finalValue = dp * density + sign * 0.5f;
            return (int) finalValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dp;
    }

    public static String joinCharsWithNewline(String text) {
        // Each char is followed by a newline, including the last: "ab" becomes "a\nb\n", and an
        // empty string gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i)).append("\n");
        }
        return builder.toString();
    }

    /**
     * 返回startId与stopId所在index的差值
     * 
     * @param startId
     * @param stopId
     * @param stations
     * @return
     */
    public static int stationIndexDiff(String startId, String stopId,
            ArrayList<BusStation> stations) {
        // Returns the stop index minus the start index, using the first occurrence of each id:
        // with stations A,B,C, start A and stop C give 2, and the reverse gives -2. An id that is
        // not found keeps index 0, so it is indistinguishable from the first station. A null list
        // returns -1, the same value as a one-step reverse.
        if (stations == null) {
            return -1;
        } else if (startId.equals(stopId)) {
            return 0;
        } else {
            boolean hasS = false, hasT = false;
            int cntBus = stations.size();
            int index1 = 0, index2 = 0;
            for (int i = 0; i < cntBus; i++) {
                if (!hasS && stations.get(i).id.equals(startId)) {
                    index1 = i;
                    hasS = true;
                }
                if (!hasT && stations.get(i).id.equals(stopId)) {
                    index2 = i;
                    hasT = true;
                }
            }
            return index2 - index1;
        }
    }

    /**
     * 判断当前时间是否在给定的时间窗内
     * 
     * @param timeBegin 开始时间
     * @param timeEnd 结束时间
     * @param timeAppendSeconds 结束时间追加的秒数
     * @param curTime 待判断时间
     * @return 0-在时间窗内 -1-小于开始时间 +1-大于结束时间
     */
    private static int compareTimeOfDay(String timeBegin, String timeEnd, int timeAppendSeconds,
            long curTime) {
        // curTime is in seconds; it is multiplied by 1000 below. Only the hour and minute of each
        // value are compared, in the default time zone, and timeAppendSeconds extends the end. Any
        // exception, such as an unparsable time, leaves seconds at 0, which means inside the
        // window.
        int seconds = 0;
        try {
            if (TIME_FORMAT == null) {
                TIME_FORMAT = new SimpleDateFormat("HH:mm");
            }
            Date date1 = TIME_FORMAT.parse(timeBegin);
            Date date2 = TIME_FORMAT.parse(timeEnd);
            Date date3 = new Date(curTime * 1000);
            Calendar cTimeBegin = Calendar.getInstance();
            Calendar cTimeEnd = Calendar.getInstance();
            Calendar cCurTime = Calendar.getInstance();
            cTimeBegin.setTime(date1);
            cTimeEnd.setTime(date2);
            cCurTime.setTime(date3);
            boolean isNextDay = false;
            // Example with begin "22:00" and end "06:00": secBegin 79200 is not below secEnd
            // 21600, so the window wraps midnight. At 03:00 (10800) the time is before the end,
            // giving 0. At 23:00 (82800) the end moves to 108000 and the time is inside, giving 0.
            // At 12:00 (43200) the time is below the begin, giving -1.
            long secBegin = cTimeBegin.get(Calendar.HOUR_OF_DAY) * 3600
                    + cTimeBegin.get(Calendar.MINUTE) * 60;
            long secEnd = cTimeEnd.get(Calendar.HOUR_OF_DAY) * 3600
                    + cTimeEnd.get(Calendar.MINUTE) * 60 + timeAppendSeconds;
            long secCur = cCurTime.get(Calendar.HOUR_OF_DAY) * 3600
                    + cCurTime.get(Calendar.MINUTE) * 60;
            // 第二天（每天的结束时间早于开始时间）
            if (secBegin >= secEnd) {
                isNextDay = true;
            }
            if (isNextDay) {
                if (secCur < secEnd) { // 当前时间在结束时间左边，说明其上一天的开始时间早于当前时间
                    return 0; // 0-在时间窗内
                } else {
                    secEnd += 24 * 3600;
                }
            }
            if (secCur >= secBegin && secCur <= secEnd) {
                seconds = 0;
            } else if (secCur < secBegin) {
                seconds = -1;
            } else {
                seconds = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return seconds;
    }

    /**
     * 判断当前时间是否在给定的多个时间窗内
     * 
     * @param timeRange 多个时间窗"hh:mm-hh:mm,hh:mm-hh:mm,hh:mm-hh:mm"
     * @param timeAppendSeconds 结束时间追加的秒数
     * @param curTime 待判断时间
     * @return 0-在时间窗内 -1-小于开始时间 +1-大于结束时间
     */
    public static int checkTimeRanges(String timeRange, int timeAppendSeconds, long curTime) {
        // Only the first comma-separated segment that contains a "-" is evaluated. For
        // "07:00-09:00,17:00-19:00" at 18:00 the result is 1, because the second segment is never
        // checked. A null or empty range returns 0, meaning inside.
        int seconds = 0;
        if (!TextUtils.isEmpty(timeRange)) {
            String[] times = timeRange.split(",");
            for (String time : times) {
                String[] strings = time.split("-");
                if (strings.length >= 2) {
                    seconds = compareTimeOfDay(strings[0], strings[1], timeAppendSeconds, curTime);
                    // 只判断第一段有效的时间窗
                    break;
                }
            }
        }
        return seconds;
    }

    public static int getStationDuration(BusLine busLine, BusStation targetStation) {
        // Returns targetStation's own duration, but only when a station with the same id exists on
        // busLine. The duration text is trimmed and parsed; a station not on the line, a null line
        // or a non-numeric duration returns 0.
        try {
            for (int i = 0, len = busLine.station.size(); i < len; i++) {
                if (targetStation.id.equals(busLine.station.get(i).id)) {
                    return Integer.parseInt(targetStation.duration.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isInTimeWindow(boolean weekSwitchState, boolean timeSwitchState,
            String weekData, int beginMinutes, int endMinutes) {
        // weekData is a comma list of Calendar.DAY_OF_WEEK numbers (1 is Sunday), and beginMinutes
        // and endMinutes are minutes since midnight with inclusive bounds. With both switches off
        // the result is true. Week only: today must be in the list. Time only: the current minute
        // must fall inside the range. Both on: both conditions must hold. A range with begin
        // greater than end matches no minute.
        boolean inWindow = false;
        // 周、时间开关都关闭
        if (!weekSwitchState && !timeSwitchState) {
            if (AppUtils.formatDate(System.currentTimeMillis()).equals(
                    PrefUtils.getString("current_day", AppUtils.formatDate(System.currentTimeMillis())))) {
                // today
                inWindow = true;
            } else {
                inWindow = true;
            }
            // 周开关打开，时间开关关闭(只根据今天周几是否被选择判断是否在线)
        } else if (weekSwitchState && !timeSwitchState) {
            String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
            List<String> weekList = new ArrayList<String>();
            final String[] values = weekData.split(",");
            for (int i = 0; i < values.length; i++) {
                weekList.add(values[i]);
            }
            if (weekList.contains(today)) {
                inWindow = true;
            }
            // 周开关关闭，时间开关打开(只根据今天的时间段是否符合判断在线状态)
        } else if (!weekSwitchState && timeSwitchState) {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            // The time-only check also requires the stored current_day preference to equal today's
            // formatDate string; a missing preference defaults to today and therefore passes. For
            // example, with begin 420 and end 540, 08:15 gives 495 and the result is true.
            if (AppUtils.formatDate(System.currentTimeMillis()).equals(
                    PrefUtils.getString("current_day", AppUtils.formatDate(System.currentTimeMillis())))) {
                // 存的是当前时间（带几分）
                int currentTime = hour * 60 + minute;
                // 当前时间是否在指定的时间段内
                if (beginMinutes <= currentTime && currentTime <= endMinutes) {
                    inWindow = true;
                }
            }
            // 周、时间开关都打开
        } else {
            Calendar cal = Calendar.getInstance();
            String today = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            List<String> weekList = new ArrayList<String>();
            final String[] values = weekData.split(",");
            for (int i = 0; i < values.length; i++) {
                weekList.add(values[i]);
            }
            int currentTime = hour * 60 + minute;

            if (weekList.contains(today) && beginMinutes <= currentTime
                    && currentTime <= endMinutes) {
                inWindow = true;
            }
        }
        return inWindow;
    }

    public static int getFavState(FavSettings favSettings) {
        // Returns 1, 0 or -1. weekData maps DAY_OF_WEEK strings to "1" for selected days, hourData
        // is "hh:mm,hh:mm", and timeState "1" turns on the hour check. With the hour check on and
        // the current minute outside the window, the state is 0. A null or empty weekData skips
        // every check and returns 1.
        boolean timeSwitchState = "1".equals(favSettings.timeState);

        int currentState = 1;
        boolean todayUnselected = false;
        // 时间开关关闭(只根据今天周几是否被选择判断是否在线)
        if (!timeSwitchState && favSettings.weekData != null && favSettings.weekData.size() > 0) {
            String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
            if (!"1".equals(favSettings.weekData.get(today))) { // 选中的为1
                todayUnselected = true;
            }
            // 时间开关打开
        } else if (timeSwitchState && favSettings.weekData != null
                && favSettings.weekData.size() > 0) {
            Calendar cal = Calendar.getInstance();
            String today = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int currentTime = hour * 60 + minute;
            int hourBegin = 0;
            int hourEnd = 24 * 60;
            // format:"hh:mm,hh:mm"
            try {
                String values[] = favSettings.hourData.split(",");
                String timeBegin[] = values[0].split(":");
                String timeEnd[] = values[1].split(":");
                // For "22:00,06:00" the begin is 1320 and the end 360. Because begin exceeds end,
                // begin becomes -120, so the window -120..360 covers 00:00 to 06:00, and 05:00
                // (300) is inside. A parse failure keeps the defaults 0..1440, which cover the
                // whole day.
                hourBegin = Integer.valueOf(timeBegin[0]) * 60 + Integer.valueOf(timeBegin[1]);
                hourEnd = Integer.valueOf(timeEnd[0]) * 60 + Integer.valueOf(timeEnd[1]);
                if (hourBegin > hourEnd) {// 每天的结束时间早于开始时间
                    hourBegin -= 24 * 60;
                }
            } catch (Exception e) {
                // ignore
            }
            // 当前时间是否在指定的时间段内，则符合要求和可用
            if (hourBegin <= currentTime && currentTime <= hourEnd) {
                // In time mode, the today-selected check runs only when the current minute is
                // inside the window; outside it, the state is already 0.
                if (!"1".equals(favSettings.weekData.get(today))) {
                    todayUnselected = true;
                }
            } else {
                currentState = 0;
            }
        }
        // 今天未选中时，只要有一天选中就返回0，否则返回-1
        if (todayUnselected) {
            // Runs when today is not selected. The loop stops with 0 at the first selected day of
            // the week and ends at -1 only if all seven days are unselected.
            for (int i = 1; i <= 7; i++) {
                if ("1".equals(favSettings.weekData.get(String.valueOf(i)))) {
                    currentState = 0;
                    break;
                } else {
                    currentState = -1;
                }
            }
        }
        return currentState;
    }

    public static String joinCarIds(ArrayList<Car> cars) {
        // Ids 12 and 34 give "12,34": the trailing comma is cut after the loop. A null or empty
        // list gives "".
        String str = "";
        if (cars != null && cars.size() > 0) {
            String text = "";
            for (Car car : cars) {
                text = text + car.carid + ",";
            }
            str = text.substring(0, text.length() - 1);
        }
        return str;
    }

    public static boolean isNetworkDisconnected(Context context) {
        // No active network counts as disconnected, and so does a network that is still
        // connecting, since isConnected is false until the connection is up.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni == null || !ni.isConnected();
    }

    /** PollingThread's task, run every 10 s while online: asks BusOnlineService for a location fix. */
    public static void runPeriodicTask(Context context) {
        RequestService.getInstance(context).requestLocation();
    }

    public static synchronized void logRequest(String text) {
        // Appends to Request_Log.txt in a Quavivio folder at the root of external storage,
        // creating the folder when needed. If the write throws an IOException, for example because
        // storage is not writable, the error is printed and the counter is not incremented, so the
        // next call writes the timestamp header again.
        File sdCardDir = Environment.getExternalStorageDirectory();
        String sdCardDirName = sdCardDir.getAbsolutePath();
        FileWriter fw = null;
        try {
            File parentDir = new File(sdCardDirName + "/Quavivio");
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            File targetFile = new File(parentDir, "Request_Log.txt");
            fw = new FileWriter(targetFile, true);
            if (requestLogCount == 0) {
                String str = AppUtils.currentTimeString();
                fw.append("\n" + str + "\n");
                Log.e("FDEBUG", str);
            }
            fw.append(text + "\n");
            fw.flush();
            fw.close();
            ++requestLogCount;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fw);
        }
    }

    public static synchronized void logError(String text) {
        // Same scheme as logRequest, but for Error_Log.txt: each entry is also echoed to logcat
        // and followed by a blank line.
        File sdCardDir = Environment.getExternalStorageDirectory();
        String sdCardDirName = sdCardDir.getAbsolutePath();
        FileWriter fw = null;
        try {
            File parentDir = new File(sdCardDirName + "/Quavivio");
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            File targetFile = new File(parentDir, "Error_Log.txt");
            fw = new FileWriter(targetFile, true);
            if (errorLogCount == 0) {
                String str = AppUtils.currentTimeString();
                fw.append("\n" + str + "\n");
                Log.e("FDEBUG", str);
            }
            Log.e("FDEBUG", "error: " + text);
            fw.append(text + "\n\n");
            fw.flush();
            fw.close();
            ++errorLogCount;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fw);
        }
    }

    public static String currentTimeString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; output
        // uses the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String formatDateTime(long time) {
        Date date = new Date(time);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(date);
    }

    public static String formatDate(long time) {
        // The "yyyy/MM/dd" output is compared against the stored current_day preference in
        // isInTimeWindow, so both sides must keep exactly this format.
        Date date = new Date(time);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dateFormat.format(date);
    }

    public static boolean isAllDigits(String s) {
        // Character.isDigit also accepts non-ASCII digits such as full-width ones. An empty string
        // returns false, and null throws.
        boolean result = false;
        int size = s.length();

        for (int i = 0; i < size; i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        if (size > 0) {
            result = true;
        }
        return result;
    }

    public static boolean isAlphaNumeric(String s) {
        // Accepts ASCII letters and digits only, with at least one character; matches requires the
        // whole string to fit.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]+");
        Matcher m = pattern.matcher(s);
        return m.matches();
    }

    public static String formatByteSize(long byteSize) {
        // The unit is chosen by the whole part of the size's log to base 1024: 1536 gives about
        // 1.06, so index 1 and "1.5KB", while 500 gives index 0 and "500B". No space is inserted,
        // and zero or negative sizes print "0".
        if (byteSize <= 0) {
            return "0";
        }
        final String[] units = new String[] {
                "B",
                "KB",
                "MB",
                "GB",
                "TB"
        };
        int digitGroups = (int) (Math.log10(byteSize) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(byteSize / Math.pow(1024, digitGroups))
                + units[digitGroups];
    }

    public synchronized static boolean deleteCacheFile(Context ctx, String filename) {
        // Returns false when the file is missing, when the delete fails, or when any exception
        // occurs.
        try {
            File f = ctx.getFileStreamPath(filename);
            if (f.exists()) {
                return f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public synchronized static void saveCacheFile(Context ctx, String filename, Object data) {
        // For prefered_city.dat the city code is mirrored into preferences before writing; a null
        // city falls back to the currently selected code. This happens even if the write below
        // fails.
        if (filename.equals("prefered_city.dat")) {
            City city = (City) data;
            if (city != null) {
                PrefUtils.putString("city_code", city.code);
            } else {
                PrefUtils.putString("city_code", CityManager.getInstance().getUserSelectedCityCode());
            }
        }
        if (ctx == null) {
            ctx = BusOnlineApp.mApp;
        }
        FileOutputStream fos = null;
        try {
            // The old file is deleted first, so a failed write does not leave the previous content
            // behind. A null ctx falls back to the application context.
            File f = ctx.getFileStreamPath(filename);
            if (f.exists()) {
                f.delete();
            }
            fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    public synchronized static Object loadCacheFile(Context ctx, String filename) {
        Object data = null;
        // Returns null for an empty name, a null ctx, a missing file or any read failure. Callers
        // cast the result.
        if (TextUtils.isEmpty(filename) || ctx == null) {
            return data;
        }
        FileInputStream fis = null;
        try {
            File f = ctx.getFileStreamPath(filename);
            if (f.exists()) {
                fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                data = ois.readObject();
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return data;
    }

    /**
     * copy asset to local file if not exists or different from local
     * 
     * @param ctx context
     * @param filename filename without path
     * @return true if local file is the same as the asset or copy successed, false if copy failed
     */
    public synchronized static boolean copyAssetIfChanged(Context ctx, String filename,
            String... localFileNames) {
        FileOutputStream fos = null;
        InputStream raw = null;
        boolean isAssetSame = false;
        try {
            // A non-blank localFileNames[0] replaces the internal file only for the MD5
            // comparison; the copy below is always written to the internal file named filename.
            File f = null;
            if (localFileNames != null && localFileNames.length > 0
                    && !AppUtils.isBlankOrNullString(localFileNames[0])) {
                f = new File(localFileNames[0]);
            } else {
                f = ctx.getFileStreamPath(filename);
            }
            // compare the md5 of local file and asset
            try {
                // Equal MD5 values of the local file and the asset return true with no write. An
                // error while hashing leaves isAssetSame false, so the asset is copied.
                if (f.exists()) {
                    String filemd5 = Md5Utils.fileMd5(f.getPath());
                    String assetmd5 = Md5Utils.streamMd5(ctx.getAssets().open(filename));
                    isAssetSame = (filemd5 != null && filemd5.equals(assetmd5));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isAssetSame) {
                return isAssetSame;
            }
            // save current asset file
            fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            // If opening or copying throws, both streams are closed and false is returned. Errors
            // during the final flush and close after a successful copy are printed and still
            // return true.
            raw = ctx.getAssets().open(filename);
            byte[] buffer = new byte[1024];
            int byteCount = raw.read(buffer);
            while (byteCount > 0) {
                fos.write(buffer, 0, byteCount);
                byteCount = raw.read(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(raw);
            closeQuietly(fos);
            return false;
        }
        try {
            fos.flush();
            raw.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The loop stops at the first process whose name equals the package name. If no such
        // process is found, or the manager or the process list is null, false is returned.
        boolean isAppOnForeground = false;
        if (am != null) {
            List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null) {
                for (RunningAppProcessInfo tapInfo : procInfos) {
                    if (tapInfo != null && tapInfo.processName.equals(context.getPackageName())) {
                        Log.i(context.getPackageName(), "此appimportace =" + tapInfo.importance
                                + ",context.getClass().getName()=" + context.getClass().getName());
                        // 处于后台时返回true
                        if (tapInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            isAppOnForeground = true;
                            Log.i(context.getPackageName(), "处于后台" + tapInfo.processName);
                        } else {
                            isAppOnForeground = false;
                            Log.i(context.getPackageName(), "处于前台" + tapInfo.processName);
                        }
                        break;
                    }
                }
            }
        }
        return isAppOnForeground;
    }

    public static String stackTraceToString(Throwable tr) {
        // Captures the full printed trace, including causes, as a string for writing to logs.
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * 生成缩略图URL
     * 
     * @param url
     * @param width
     * @param height
     * @return
     */
    public static String appendSizeSuffix(String url, int width, int height) {
        try {
            // Inserts "_WxH" before the last dot: "a/b.jpg" with 200 and 100 becomes
            // "a/b_200x100.jpg". With no dot, lastIndexOf gives -1, substring throws, and the URL
            // is returned unchanged; a null URL is returned as null.
            int index = url.lastIndexOf(".");
            String tmp = url.substring(0, index);
            tmp = tmp + "_" + width + "x" + height;
            tmp = tmp + url.substring(index);
            return tmp;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * @param num 
     * @param numDecimalValue 要保留的小数点位数
     * @return
     */
    public static String formatDecimal(double num, int numDecimalValue) {
        // The pattern has at least one integer digit plus one zero per decimal place: 2 gives
        // "#0.00", and zero or negative gives "#0". BigDecimal(double) keeps the exact binary
        // value and DecimalFormat rounds HALF_EVEN, so 1.005 at two places prints "1.00", because
        // 1.005 is stored slightly below that value.
        StringBuilder patternBuilder = new StringBuilder("#0");
        if (numDecimalValue > 0) {
            patternBuilder.append(".");
            for (int i = 0; i < numDecimalValue; i++) {
                patternBuilder.append("0");
            }
        }
        BigDecimal bigDecimal = new BigDecimal(num);
        DecimalFormat df = new DecimalFormat(patternBuilder.toString());
        return df.format(bigDecimal);
    }

    public static boolean isMiui() {
        // Tests only whether the named build property has a non-blank value; an unknown key makes
        // getprop print an empty line.
        return !isBlankString(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static String getSystemProperty(String key) {
        String result = null;
        BufferedReader reader = null;
        try {
            // Runs the shell command "getprop <key>" and reads its first output line. Any failure
            // is logged and returns null.
            java.lang.Process process = Runtime.getRuntime().exec("getprop" + " " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            result = reader.readLine();
        } catch (Exception e) {
            AppLogger.getInstance().writeError(TAG, "getSystemProperty Exception " + e.getMessage());
            result = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public static String insertSpaces(String text, CharSequence delimiter) {
        // All spaces are removed first, then one space is put on each side of the first delimiter
        // only: "a - b" with "-" becomes "a-b", then "a -b", then "a - b". Text without the
        // delimiter is returned unchanged, spaces included.
        if (!TextUtils.isEmpty(text) && text.contains(delimiter)) {
            if (text.contains(" ")) {
                text = text.replaceAll(" ", "");
            }
            // 在分隔符两侧各插入一个空格
            StringBuilder builder = new StringBuilder(text);
            builder.insert(builder.indexOf(String.valueOf(delimiter)), " ");
            builder.insert(builder.indexOf(String.valueOf(delimiter)) + 1, " ");
            return builder.toString();
        }
        return text;
    }

    public static void startCommActList(Context context, boolean fromWelcome, int cat_id) {
        Intent intent = new Intent(context, CommActListActivity.class);
        intent.putExtra("from_wel", fromWelcome);
        intent.putExtra("cat_id", cat_id);
        context.startActivity(intent);
    }

    public static boolean isPhoneNumber(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // The whole string must be 11 characters: a "1", one character from the bracket class,
        // then nine digits. Null or empty input returns false before matching.
        Pattern pattern = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    public static boolean isValidUsername(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Allows 5 to 19 ASCII letters, digits, underscores or hyphens: "ab_12" passes and "abcd"
        // fails for being four characters.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]{5,19}$");
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    public static boolean isChineseOrAlpha(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // matches requires every character to be in U+4E00 to U+9FA5, an ASCII letter or
        // whitespace, so "a b" passes and any digit fails.
        Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5a-zA-Z\\s]+");
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    public static boolean isWithinByteLength(String content, int maxByteSize) {
        boolean result = false;
        if (content != null) {
            // 首先检查小于等于字符个数
            if (!TextUtils.isEmpty(content.trim()) && content.length() <= maxByteSize) {
                int charByteSize = 0;
                final int tempLength = content.length();
                for (int i = 0; i < tempLength; i++) {
                    char c = content.charAt(i);
                    // Chars in this range count 2 and all others count 1. "公交ab" totals 2+2+1+1 =
                    // 6, so it fails with limit 5 and passes with limit 6. The loop returns as
                    // soon as the limit is exceeded.
                    if (c >= '\u4e00' && c <= '\u9fbb') {// 中文
                        charByteSize += 2;
                    } else {
                        charByteSize++;
                    }
                    // 如果字节数比maxByteSize多，就现在返回，不在统计剩余的
                    if (charByteSize > maxByteSize) {
                        return false;
                    }
                }
                // 判断最终的字节数/长度是否合适
                if (charByteSize <= maxByteSize) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void handleAttribClick(Context context, Attrib attrib) {
        // Routes by the numeric attrib.type; unknown types do nothing. isNumericString accepts "",
        // so every case tests emptiness first. A non-numeric id skips cases 5, 6 and 10 and
        // defaults to 0 in cases 4 and 8.
        if (attrib == null) {
            return;
        }
        switch (attrib.type) {
            case 1:// 帖子
                Topic topic = new Topic();
                topic.setId(attrib.id);
                openTopicSimple(context, topic, false);
                break;
            case 2:// 名区的id
                openSection(context,
                        new Section(attrib.id, "", attrib.citycode == null ? "" : attrib.citycode));
                break;
            case 3:// h5页面
                String url = attrib.url;
                if (!TextUtils.isEmpty(url)) {
                    // A URL without "?" gets one, and each parameter is then appended with "&", so
                    // the result reads "...?&ticket=...&ver=...&os=android&apptype=bus". The
                    // ticket is added only when logged in; the version comes from getShortVersion.
                    if (!url.contains("?")) {
                        url = url + "?";
                    }
                    if (isLoggedIn() && BusOnlineApp.user != null) {
                        url = url + "&" + "ticket=" + BusOnlineApp.user.getTicket();
                    }
                    url = url + "&" + "ver=" + AppUtils.getShortVersion(context);
                    url = url + "&" + "os=android";
                    url = url + "&" + "apptype=bus";
                    openAdver(context, url, "");
                }
                break;
            case 4:// 活动列表，id是对应的内容分类的cat_id
                int cat_id = 0;
                if (!TextUtils.isEmpty(attrib.id) && isNumericString(attrib.id)) {
                    try {
                        cat_id = Integer.parseInt(attrib.id);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                startCommActList(context, false, cat_id);
                break;
            case 5:// 活动详情页，由id传入
                if (TextUtils.isEmpty(attrib.id) || !isNumericString(attrib.id)) {
                    return;
                }
                Intent i = new Intent(context, CommActDetailActivity.class);
                i.putExtra("activityId", Integer.parseInt(attrib.id));
                context.startActivity(i);
                break;
            case 6:// 某一个抽奖活动
                if (!TextUtils.isEmpty(attrib.id) && isNumericString(attrib.id)) {
                    Intent i1 = new Intent(context, LotteryActivity.class);
                    i1.putExtra("lottery_id", Integer.parseInt(attrib.id));
                    context.startActivity(i1);
                }
                break;
            case 7:// 抽奖列表
                context.startActivity(new Intent(context, LotteryListActivity.class));
                break;
            case 8:// 跳转到lifemap，id是lifemap的id
                int id2 = 0;
                if (!TextUtils.isEmpty(attrib.id) && isNumericString(attrib.id)) {
                    id2 = Integer.parseInt(attrib.id);
                }
                Intent intent2 = new Intent(context, LifeMapActivity.class);
                intent2.putExtra("id", id2);
                context.startActivity(intent2);
                break;
            case 9:// 具体的单聊对象
                // checkLoginOrGoLogin shows the toast and opens the login screen when logged out.
                // Passing true as the varargs flag makes openChat add the to_appha extra.
                if (AppUtils.checkLoginOrGoLogin(context)) {
                    if (!TextUtils.isEmpty(attrib.id)) {
                        User user = new User();
                        user.setUid(attrib.id);
                        openChat(context, user, true);
                    }
                }
                break;
            case 10:// 多聊房间，这里的id是字符类型的数字
                // The room id must be all digits and non-empty before parseLong; openClassicRoom
                // repeats the login check itself.
                if (AppUtils.checkLoginOrGoLogin(context)) {
                    if (!TextUtils.isEmpty(attrib.id) && isNumericString(attrib.id)) {
                        long room_id = Long.parseLong(attrib.id);
                        openClassicRoom(context, room_id, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    public static String formatMinutes(long seconds) {
        // Anything under 60 shows "1分"; otherwise minutes are rounded, so 90 gives 1.5 and "2分",
        // and 149 gives 2.48 and "2分".
        return seconds < 60 ? "1分" : String.valueOf(Math.round(seconds / 60f)) + "分";
    }

    public static String formatDistance(long seconds) {
        // Values above 999 are divided by 1000 with one optional decimal: 1500 gives "1.5km" and
        // 2000 gives "2km", since "#" drops the trailing zero. 999 and below print as "999m". The
        // decimal separator follows the default locale.
        return seconds > 999 ? new DecimalFormat("#.#").format(seconds / 1000f) + "km" : seconds
                + "m";
    }

    public static void openClockMyPage(Activity activity, String userName, String userId,
            GameJoinInfo gameJoinInfo) {
        Intent intent = new Intent(activity, ClockMyPageActivity.class);
        intent.putExtra("clock_user_name", userName);
        intent.putExtra("clock_user_id", userId);
        intent.putExtra("clocked_join_info", gameJoinInfo);
        activity.startActivity(intent);
    }

    /**
     * @param context
     * @param textview
     * @param drawableResId
     * @param pos 0:左 1:上 2:右 3:下
     */
    public static void setTextDrawable(Context context, TextView textview, int drawableResId,
            int pos) {
        // Changes only the compound drawable and leaves the existing text untouched, because
        // setTextString is false.
        applyTextDrawable(context, textview, drawableResId, "", pos, false);
    }

    public static void setTextWithResDrawable(Context context, TextView textview,
            int drawableResId, int textResId, int pos) {
        // A textResId of 0 or less makes the whole call a no-op, so the drawable is not applied
        // either.
        if (textResId > 0) {
            String textString = context.getString(textResId);
            applyTextDrawable(context, textview, drawableResId, textString, pos, true);
        }
    }

    /**
     * @param context
     * @param textview
     * @param drawableResId
     * @param textString
     * @param pos 0:左 1:上 2:右 3:下
     */
    public static void setTextDrawableString(Context context, TextView textview, int drawableResId,
            String textString, int pos) {
        applyTextDrawable(context, textview, drawableResId, textString, pos, true);
    }

    /**
     * @param context
     * @param textview
     * @param drawableResId
     * @param textString
     * @param pos
     * @param setTextString 是否设置TextView的text文本内容
     */
    private static void applyTextDrawable(Context context, TextView textview, int drawableResId,
            String textString, int pos, boolean setTextString) {
        // A null textview does nothing. A drawableResId of 0 or less leaves drawable null, so
        // positions 0 to 3 then clear every compound drawable. A pos outside 0 to 4 leaves the
        // drawables as they are, though the text may still change.
        if (textview != null) {
            if (setTextString) {
                textview.setText(textString);
            }
            Drawable drawable = null;
            if (drawableResId > 0) {
                drawable = context.getResources().getDrawable(drawableResId);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set here
                // to the minimum size; without this the bounds would be empty and nothing would
                // show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            switch (pos) {
                case 0:
                    // 从左边开始
                    textview.setCompoundDrawables(drawable, null, null, null);
                    break;
                case 1:
                    // 从上边开始
                    textview.setCompoundDrawables(null, drawable, null, null);
                    break;
                case 2:
                    // 从右边开始
                    textview.setCompoundDrawables(null, null, drawable, null);
                    break;
                case 3:
                    // 从下边开始
                    textview.setCompoundDrawables(null, null, null, drawable);
                    break;
                case 4:
                    // 清除图标
                    textview.setCompoundDrawables(null, null, null, null);
                    break;
                default:
                    break;
            }
        }
    }

    public static void openClockCheckIn(Activity activity, int request, GameJoinInfo gameJoinInfo) {
        Intent intent = new Intent(activity, ClockCheckInActivity.class);
        intent.putExtra("game_join_info", gameJoinInfo);
        // The result returns to the caller's onActivityResult under the request code the caller
        // chose.
        activity.startActivityForResult(intent, request);
    }

    public static void saveGameJoinInfo(Context context, String uid, GameJoinInfo gameJoinInfo) {
        // A null context, an empty uid or "0" is rejected. The info is saved only when it belongs
        // to this uid, into one file per user named game_join_info_<uid>.dat through
        // saveCacheFile, so the class-wide lock applies. Errors go to the crash reporter.
        if (context == null || TextUtils.isEmpty(uid) || uid.equals("0")) {
            return;
        }
        if (gameJoinInfo != null && uid.equals(gameJoinInfo.getUid())) {
            try {
                // cache gamejoininfo using uid parameter to make it unique
                String filename = String.format("game_join_info_%s.dat", uid);
                AppUtils.saveCacheFile(context, filename, gameJoinInfo);
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    public static GameJoinInfo loadGameJoinInfo(Context context, String uid) {
        // Returns null for a rejected uid, a missing file, an object of another type (the
        // ClassCastException is caught), or a stored uid that is blank or "null".
        if (context == null || TextUtils.isEmpty(uid) || uid.equals("0")) {
            return null;
        }
        GameJoinInfo gameJoinInfo = null;
        try {
            String filename = String.format("game_join_info_%s.dat", uid);
            gameJoinInfo = (GameJoinInfo) AppUtils.loadCacheFile(context, filename);
            if (gameJoinInfo != null && !isBlankOrNullString(gameJoinInfo.getUid())) {
                return gameJoinInfo;
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return null;
    }

    public static boolean isWithinGameRange(LatLng centerPoint, LatLng aimPoint) {
        // A null point on either side returns false. Otherwise the straight-line distance in
        // meters from the AMap utility is compared, inclusively, against the configured
        // game_ontime_range.
        if (aimPoint == null || centerPoint == null) {
            return false;
        }
        float distance = AMapUtils.calculateLineDistance(aimPoint, centerPoint);
        return distance <= BusOnlineApp.getAppConfig().getGame_ontime_range();
    }

    /**
     * 检测定位服务(GPS或网络)是否打开
     */
    public final static boolean isLocationEnabled(Context ctx) {
        // Either the GPS or the network provider being enabled is enough; no other provider is
        // checked.
        LocationManager locationManager = (LocationManager) ctx
                .getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPSEnabled || isNetworkEnabled;
    }

    public static void openClockRankList(Activity activity, String uid, long selectedDate, boolean my_rank) {
        Intent intent = new Intent(activity, ClockRankListActivity.class);
        intent.putExtra("ask_rank_date", selectedDate);
        intent.putExtra("rank_mine", my_rank);
        intent.putExtra("rank_uid", uid);
        // FLAG_ACTIVITY_FORWARD_RESULT hands the calling activity's pending result request to the
        // rank list, which then replies to the original caller. setFlags replaces any flags set
        // earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
    }

    public static void openGameReadme(Activity activity) {
        // The readme address comes from the app config. When the config is missing, or the value
        // is blank or "null", the built-in fallback below is used. The address is wrapped in an
        // Adver because BusAdverActivity reads its target from that object.
        String url = null;
        if (BusOnlineApp.getAppConfig() != null) {
            url = BusOnlineApp.getAppConfig().getGame_ontime_readme_url();
        }
        if (AppUtils.isBlankOrNullString(url)) {
            url = "https://readme.example/clockin/index.html";
        }
        Adver readmeAdver = new Adver();
        readmeAdver.adverJpumpUrl = url;

        Intent intent = new Intent(activity, BusAdverActivity.class);
        intent.putExtra("from", "from_notice");
        intent.putExtra("adver", readmeAdver);
        activity.startActivity(intent);
    }

    /**
     * @param context
     * @param linkUrl
     * @param from_flag 广告来源
     */
    public static void openAdver(Context context, String linkUrl, String from_flag) {
        // Builds an Adver holding only the jump URL; from_flag tells BusAdverActivity where the ad
        // came from.
        Adver readmeAdver = new Adver();
        readmeAdver.adverJpumpUrl = linkUrl;
        Intent intent = new Intent(context, BusAdverActivity.class);
        intent.putExtra("adver", readmeAdver);
        intent.putExtra("from", from_flag);
        context.startActivity(intent);
    }

    public static String formatLargeCount(long count) {
        // 9999 prints as "9999" and 10000 as "10k+".
        return count > MAX_COUNT_SHORT ? "10k+" : String.valueOf(count);
    }

    public static String formatCountWan(int count) {
        // 99999 prints as "99999" and 100000 as "10w+".
        return count > MAX_COUNT_LONG ? "10w+" : String.valueOf(count);
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * 找到第一个没有置顶标记的条目
     * 
     * @param full_topics 帖子列表
     * @return 没有标记置顶帖子的第一个位置
     */
    public static int findFirstUnmarkedTopic(ArrayList<Topic> full_topics) {
        // Returns the first index whose mark has sp, squareTop and top all at 0, or the first item
        // with no mark but a topic state, meaning a local upload. A null item reached first
        // returns 0, and so does a list with no match, so 0 means both "first position" and "not
        // found". Items with neither mark nor state are skipped.
        int feedback = 0;
        if (full_topics != null) {
            for (int i = 0, size = full_topics.size(); i < size; i++) {
                /*
                 * 如果这个条目是个错误请求或者附近页面的错误广告，即topic为空
                 * ，直接返回0代表第一条置顶
                 */
                if (full_topics.get(i) == null) {
                    return 0;
                } else {
                    Mark mark = full_topics.get(i).getMark();
                    // 如果这个条目不为空，但是mark为空，可能是新发的帖子没有mark
                    if (mark == null && full_topics.get(i).getTopicState() != null) {
                        feedback = i;// 暂时返回mark 为空的newtopic的index
                        break;
                    } else if (mark != null) {
                        // 如果mark不为空，标记的置顶状态都为0，就是没有置顶
                        if (mark.getSp() == 0 && mark.getSquareTop() == 0 && mark.getTop() == 0) {
                            feedback = i;
                            break;
                        }
                    }
                }
            }
        }
        return feedback;
    }

    /**
     * 跳转到报名界面
     * 
     * @param context
     * @param clockInfo
     * @param isedit 是否可以进行修改
     */
    public static void openClockRegister(Context context, GameJoinInfo clockInfo, boolean isedit) {
        Intent intent = new Intent(context, ClockRegisterInputActivity.class);
        intent.putExtra("edit_register_status", isedit);
        intent.putExtra("game_join_info", clockInfo);
        // isedit is passed as edit_register_status, and the join info travels with the intent for
        // the form to fill from.
        context.startActivity(intent);
    }

    public static boolean isValidToken(String token) {
        // Accepts one or more ASCII letters, digits or underscores; null or empty returns false.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[a-zA-Z0-9_]+");
        Matcher matcher = pattern.matcher(token);
        return matcher.matches();
    }

    /**
     * 校验正则表达式
     * 
     * @param regular
     * @param content
     * @return
     */
    public static boolean matchesRegex(String regular, String content) {
        // Empty content fails before any regex is applied, and an empty regex accepts any
        // non-empty content. An invalid regex throws PatternSyntaxException to the caller. matches
        // requires the whole content to fit.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (TextUtils.isEmpty(regular)) {
            return true;
        }
        Pattern pattern = Pattern.compile(regular);
        return pattern.matcher(content).matches();
    }

    /**
     * 将分(int)转为以"."连接的字符串,如2345-->23.45,例：6[cents]-->0.06
     * 
     * @param cents
     * @param decimals 保留的小数位数
     * @return
     */
    public static String formatCentsInt(int cents, int decimals) {
        String ret = "";
        // Values below 10 return "0.0N" and ignore decimals: 6 gives "0.06". For larger values a
        // dot goes two digits from the right, then trailing characters are cut without rounding:
        // 2345 with 2 gives "23.45", with 1 gives "23.4", and with 0 gives "23." with the dot
        // kept. 50 with 1 goes from "0.50" to "0.5".
        if (cents < 10) {
            ret = "0.0" + cents;
        } else {
            if (cents < 100) {
                ret = "0." + cents;
            } else {
                StringBuffer buffer = new StringBuffer("" + cents);
                buffer.insert(buffer.length() - 2, ".");
                ret = buffer.toString();
            }
            ret = ret.substring(0, ret.length() - (2 - decimals));
        }
        return ret;
    }

    /**
     * 将分(long)转为以"."连接的字符串,如2345-->23.45,例：6[cents]-->0.06
     * 
     * @param cents -分
     * @param decimals 保留的小数位数
     * @return
     */
    public static String formatCents(long cents, int decimals) {
        String ret = "";
        // The long variant of formatCentsInt, with the same cutting rules and examples.
        if (cents < 10) {
            ret = "0.0" + cents;
        } else {
            if (cents < 100) {
                ret = "0." + cents;
            } else {
                StringBuffer buffer = new StringBuffer("" + cents);
                buffer.insert(buffer.length() - 2, ".");
                ret = buffer.toString();
            }
            ret = ret.substring(0, ret.length() - (2 - decimals));
        }
        return ret;
    }

    /**
     * 将分(long)转为以"."连接的字符串,如2345-->23.45,例：6[cents]-->0.06
     *
     * @param cents -分
     * @param decimals 保留的小数位数，大于2时不截取
     * @return
     */
    public static String formatCentsLong(long cents, int decimals) {
        String ret = "";
        if (cents < 10) {
            ret = "0.0" + cents;
        } else {
            if (cents < 100) {
                ret = "0." + cents;
            } else {
                StringBuffer buffer = new StringBuffer("" + cents);
                buffer.insert(buffer.length() - 2, ".");
                ret = buffer.toString();
            }
            // Decimals above 2 skip the cut, so 2345 with 3 returns "23.45"; 2 or fewer cut
            // exactly as in formatCents.
            if (decimals <= 2) {
                ret = ret.substring(0, ret.length() - (2 - decimals));
            }
        }
        return ret;
    }

    // xx.xx元
    public static String formatMoneyInt(Context context, int cents, int decimals) {
        // The money unit string comes first, then the number: 3790 with 2 decimals gives the unit
        // followed by "37.90".
        String moneryUnit = context.getResources().getString(R.string.money_unit);
        return moneryUnit + formatCentsInt(cents, decimals);
    }

    public static String formatMoneyLong(Context context, long cents, int b) {
        // Same as formatMoneyInt for long cents, with b passed as the decimals to formatCentsLong.
        String moneryUnit = context.getResources().getString(R.string.money_unit);
        return moneryUnit + formatCentsLong(cents, b);
    }

    /**
     * 是否与城市相关
     * @return
     */
    public static boolean isCommunityCityRestricted() {
        // True when no city is selected, when the city has no code, when the code is one of the
        // two listed codes, or when community_title_type is 1.
        City city = CityManager.getInstance().getUserSelectedCity();
        return city == null || city.code == null || city.code.equals("860515") || city.code.equals("860201") || city.community_title_type == 1;
    }

    public static boolean isRestrictedCityTopic(Topic topic) {
        // A null topic or a topic with no section returns true. Otherwise the result is true only
        // when the section's city code is one of the same two codes; an empty code returns false.
        boolean ret = true;
        if (topic != null) {
            Section section = topic.getSection();
            if (section != null) {
                String citycode = section.getCitycode();
                ret = !TextUtils.isEmpty(citycode)
                        && (citycode.equals("860515") || citycode.equals("860201"));
            }
        }
        return ret;
    }

    public static String formatTimeHm(long timeMills) {
        // Formats epoch milliseconds in the default time zone; a new formatter is made on each
        // call.
        Date date = new Date(timeMills);
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    public static String formatTimeMd(long timeMills) {
        Date date = new Date(timeMills);
        DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return dateFormat.format(date);
    }

    public static String formatCountdown(Context context, int remain) {
        String text;
        // remain is in seconds. Under 60, only the countdown string is shown. 125 gives "2" plus
        // the minute unit plus the countdown text for 5. 3725 gives m = 62, then h = 1 and m = 2,
        // with s = 3725 - 3600 - 120 = 5. Zero and negative values take the first branch.
        if (remain < 60) {
            text = context.getString(R.string.sms_code_countdown_text, remain);
        } else {
            int m = remain / 60;
            if (m < 60) {
                int s = remain % 60;
                text = m + context.getString(R.string.unit_minute)
                        + context.getString(R.string.sms_code_countdown_text, s);
            } else {
                int h = m / 60;
                m = m % 60;
                int s = (remain - h * 3600 - m * 60);
                text = h + context.getString(R.string.hour) + m
                        + context.getString(R.string.unit_minute)
                        + context.getString(R.string.sms_code_countdown_text, s);
            }
        }
        return text;
    }

    /**
     * 如果没有车站，以用户选择的城市中心的经纬度为终点
     * 
     * @param destPoint 经纬度结果数组
     * @return 错误提示
     */
    public static String fillLocationFallback(double[] destPoint) {
        // destPoint needs room for two values: latitude goes to index 0 and longitude to index 1.
        // A null return means the user's own position was used; otherwise the returned tip
        // explains the fallback. BusOnlineApp.getCurrentLocation must be non-null.
        String tips = null;
        double destLat, destLng;
        AMapLocation currentLocation = BusOnlineApp.getCurrentLocation();
        double userCurrentLat = currentLocation.getLatitude();
        double userCurrentLng = currentLocation.getLongitude();
        City city = CityManager.getInstance().getUserSelectedCity();
        // A zero latitude or longitude is treated as no fix, so the selected city's center is
        // used. The second branch also falls back to the center when the pending city changed and
        // that city has non-zero coordinates.
        if (userCurrentLat == 0 || userCurrentLng == 0) {
            tips = "定位失败，已为您选择市中心的站点";
            destLat = city.latitude;
            destLng = city.longitude;
        } else if (!CityManager.getInstance().isPendingCityUnchanged() && city.latitude != 0
                && city.longitude != 0) {
            tips = "未找到附近站点，已为您选择市中心的站点";
            destLat = city.latitude;
            destLng = city.longitude;
        } else {
            destLat = userCurrentLat;
            destLng = userCurrentLng;
        }
        destPoint[0] = destLat;
        destPoint[1] = destLng;
        return tips;
    }

    /**
     * 处理广告的点击动作，分类统计数据，分类处理跳转目标
     * 
     * @param context
     * @param adver
     * @param fromWhich 0-从启动页进入，1-从首页Banner进入，2-从首页弹窗进入，4-从发现页广告banner进入
     * @return true-广告已被处理，false-广告未被处理
     */
    public static boolean handleAdverClick(Context context, Adver adver, int fromWhich) {
        // Null or empty jump URLs return false. Otherwise an analytics event is sent for fromWhich
        // 0, 1, 2 or 4 (3 sends none), and only 0 sets fromWelcome. The method returns true
        // whenever a prefix matched, even if its handler threw, and false for an unknown prefix or
        // a failed login check.
        if (adver != null && adver.adverJpumpUrl != null && adver.adverJpumpUrl.length() != 0) {
            boolean fromWelcome = false;

            switch (fromWhich) {
                case 0:
                    MobclickAgent.onEvent(context, "v3_6_0_ad_launcher");
                    fromWelcome = true;
                    break;

                case 1:
                    MobclickAgent.onEvent(context, "v3_6_0_ad_main_banner");
                    break;

                case 2:
                    MobclickAgent.onEvent(context, "ev_ad_main_window_clicked");
                    break;

                case 4:
                    MobclickAgent.onEvent(context, "v3_2_1_community_ad");
                    break;
            }

            try {
                // Full-width colons become ASCII colons, and ideographic and ASCII spaces are
                // removed, so "topic：123" becomes "topic:123". Matching uses a lowercased copy;
                // ids for topic, section and singlemessage are cut from rawUrl to keep their case,
                // while the other branches cut from the lowercased text.
                String rawUrl = adver.adverJpumpUrl.trim().replace("：", ":")
                        .replace("：", ":").replace("　", "").replace(" ", "");
                String url = rawUrl.toLowerCase();
                if (url.startsWith("topic:")) {
                    String detailId = rawUrl.substring("topic:".length());
                    Topic topic = new Topic();
                    topic.setId(detailId);
                    openTopicDetail(context, topic, null, false, true, fromWelcome);

                } else if (url.startsWith("section:")) {// 名区的id
                    // The section id comes from the URL, but the city code is the currently
                    // selected city's, not one carried by the ad.
                    String sectionId = rawUrl.substring("section:".length());
                    Section section = new Section(sectionId, "",
                            CityManager.getInstance().getUserSelectedCityCode());
                    Intent intent = new Intent(context, CommunitySectionActivityNew.class);
                    intent.putExtra("sectionData", section);
                    intent.putExtra("from_welcome", fromWelcome);
                    startActivitySafe(context, intent);

                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // A click event with the ad id and current uid is reported before anything
                    // opens. The short-link check reads the original adverJpumpUrl; with config
                    // value 1 such links open outside the app, in the installed package named
                    // below if present, otherwise in a browser, and true is returned at once.
                    String uid = "";
                    if (BusOnlineApp.getUser() != null) {
                        uid = BusOnlineApp.getUser().getUid();
                    }

                    RequestService service = RequestService.getInstance(context
                            .getApplicationContext());
                    service.reportAdEvent(-1, CachedBusOnlineAPIClient.AdType.CLICK,
                            String.valueOf(adver.adverId), uid);

                    // 如果包含m.tb.cn，且用淘宝打开
                    if (adver.adverJpumpUrl.contains("m.tb.cn")
                            && BusOnlineApp.getAppConfig().getM_tb_cn_host_open_outside() == 1) {
                        if (isPackageInstalled(context, "com.taobao.taobao")) {
                            openTaobaoDetail(context, rawUrl, rawUrl);
                        } else {
                            // 用浏览器打开
                            openUrlInBrowser(context, rawUrl);
                        }
                        return true;
                    }
                    Intent intent = new Intent(context, BusAdverActivity.class);
                    intent.putExtra("adver", adver);

                    // fromWhich 3 and 4 both map to from_square; any other value adds no from
                    // extra.
                    if (fromWhich == 0) {
                        intent.putExtra("from", "from_welcome");
                    } else if (fromWhich == 1 || fromWhich == 2) {
                        intent.putExtra("from", "from_home");
                    } else if (fromWhich == 4 || fromWhich == 3) {
                        intent.putExtra("from", "from_square");
                    }
                    context.startActivity(intent);

                } else if (url.startsWith("activitydetail:")) {// 活动详情页，由id传入
                    // This branch must come before "activity:" and the bare "activity" test,
                    // because those prefixes also match "activitydetail:". Ids that are empty or
                    // non-numeric are only logged.
                    String detailId = url.substring("activitydetail:".length());
                    if (!TextUtils.isEmpty(detailId) && isNumericString(detailId)) {
                        Intent intent = new Intent(context, CommActDetailActivity.class);
                        intent.putExtra("activityId", Integer.parseInt(detailId));
                        intent.putExtra("activityFromWelCome", fromWelcome);
                        context.startActivity(intent);
                    } else {
                        AppLogger.getInstance().writeLog(CommunityFeedAdapter.class.getSimpleName(),
                                "retun activity detail id null !!!", 0);
                    }

                } else if (url.startsWith("activity:")) {// 活动列表，id是对应的内容分类的cat_id
                    String text = url.substring("activity:".length());
                    int cat_id = -1;
                    if (!TextUtils.isEmpty(text) && isNumericString(text.trim())) {
                        cat_id = Integer.parseInt(text.trim());
                    }
                    startCommActList(context, fromWelcome, cat_id);

                } else if (url.startsWith("activity")) {
                    // Any other text starting with "activity" opens the activity list with cat_id
                    // -1.
                    int cat_id = -1;
                    startCommActList(context, fromWelcome, cat_id);

                } else if (url.startsWith("lottery:")) {// 某一个抽奖活动
                    String text = url.substring("lottery:".length());
                    if (!TextUtils.isEmpty(text) && isNumericString(text)) {
                        Intent intent = new Intent(context, LotteryActivity.class);
                        intent.putExtra("lottery_id", Integer.parseInt(text));
                        intent.putExtra("from", fromWelcome);
                        context.startActivity(intent);
                    }

                } else if (url.startsWith("community:")) {// 跳转到指定的频道
                    String text = url.substring("community:".length());
                    int community_page = 0;
                    if (!TextUtils.isEmpty(text) && isNumericString(text)) {
                        community_page = Integer.parseInt(text);
                    }
                    // With fromWhich 4 and a live MainActivity instance, the community tab is
                    // switched in place. Otherwise the tab index is stored in
                    // MainActivity.pendingCommunityTab and MainActivity is started.
                    if (4 == fromWhich && null != MainActivity.mainInstance) {
                        MainActivity.mainInstance.showCommunityPage(community_page);
                    } else {
                        MainActivity.pendingCommunityTab = community_page;
                        context.startActivity(new Intent(context, MainActivity.class));
                    }

                } else if (url.startsWith("lotterylist")) {// 抽奖列表
                    Intent intent = new Intent(context, LotteryListActivity.class);
                    intent.putExtra("intent_from", fromWelcome);
                    context.startActivity(intent);

                } else if (url.startsWith("lifemap")) {// 跳转到lifemap，id是lifemap的id
                    String text = url.substring("lottery:".length());
                    int id = 0;
                    if (!TextUtils.isEmpty(text) && isNumericString(text)) {
                        id = Integer.parseInt(text);
                    }
                    Intent intent = new Intent(new Intent(context, LifeMapActivity.class));
                    intent.putExtra("id", id);
                    intent.putExtra("activityFromWelCome", fromWelcome);
                    context.startActivity(intent);

                } else if (!fromWelcome && url.startsWith("singlemessage:")) {// 具体的单聊对象
                    // This branch applies only when not coming from the welcome screen. From there
                    // a singlemessage URL matches no later prefix and the method returns false.
                    if (!AppUtils.checkLoginOrGoLogin(context)) {
                        return false;
                    }

                    String text = rawUrl.substring("singlemessage:".length());
                    if (!TextUtils.isEmpty(text)) {
                        User user = new User();
                        user.setUid(text);
                        openChat(context, user, true);
                    } else {
                        AppLogger.getInstance().writeLog(CommunityFeedAdapter.class.getSimpleName(),
                                "retun uid null !!!", 0);
                    }

                } else if (url.startsWith("classicroom:")) {// 多聊房间，这里的id是字符类型的数字
                    if (!AppUtils.checkLoginOrGoLogin(context)) {
                        return false;
                    }

                    // The room text is not checked for digits, so non-numeric text makes parseLong
                    // throw; the catch below absorbs it and the method still returns true.
                    String text = url.substring("classicroom:".length());
                    if (!TextUtils.isEmpty(text)) {
                        long room_id = Long.parseLong(text);
                        openClassicRoom(context, room_id, fromWelcome);
                    }

                } else if (url.startsWith("malllist")) {// 打开积分商城
                    Intent intent = new Intent(context, MallCenterActivity.class);
                    intent.putExtra("activityFromWelCome", fromWelcome);
                    context.startActivity(intent);

                } else if (url.startsWith("giftlist")) {
                    // Inside MainActivity the gift tab is opened directly. From the welcome screen
                    // a static pending flag is set and MainActivity is started; otherwise
                    // GiftListActivity opens.
                    if (context == null) {
                        return false;
                    }
                    // 如果已经在mainactivity则跳转tab
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).openGiftTab();
                    } else
                    // 来自启动页 ==> 跳到首页，跳转tab
                    if (fromWelcome) {
                        MainActivity.pendingGiftTab = true;
                        context.startActivity(new Intent(context, MainActivity.class));
                    } else {
                        Intent intent = new Intent(context, GiftListActivity.class);
                        intent.putExtra("activityFromWelCome", fromWelcome);
                        context.startActivity(intent);
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                // Exceptions from any branch are only printed, and control falls through to return
                // true.
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    public static void openClassicRoom(Context context, long id, boolean isFromWelcome) {
        // When the IM client is initialized, the GM chat screen opens in CLASSICROOM mode with the
        // room id as a string. Otherwise MainActivity is started with to_activity and to_roomid
        // extras instead. Logged-out callers are sent to login.
        if (AppUtils.checkLoginOrGoLogin(context)) {
            if (GMClient.getInstance().isInited()) {
                Intent intent = new Intent(context, GMChatActivity.class);
                intent.putExtra("userId", String.valueOf(id));
                intent.putExtra("activityFromWelCome", isFromWelcome);
                intent.putExtra("chatType", GMConstant.ConversationType.CLASSICROOM);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("to_activity", "classicroom");
                intent.putExtra("to_roomid", id);
                context.startActivity(intent);
            }
        }
    }

    public static boolean isNumericString(String text) {
        // "[0-9]*" also matches "", so callers test emptiness first. Only ASCII digits match, and
        // null throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * 使用高德SDK，地址逆向转义
     * 
     * @param context
     * @param point
     * @param addressCallback
     */
    public static void reverseGeocode(Context context, LatLng point,
            final AddressCallback addressCallback) {
        if (point == null) {
            return;
        }
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        LatLonPoint latLonPoint = new LatLonPoint(point.latitude, point.longitude);
        // The query uses a 200 m radius and the SDK's "autonavi" coordinate type. The search is
        // asynchronous; this method returns before any result arrives, and a null point returns
        // without any callback.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        OnGeocodeSearchListener listener = new OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The callback runs only when rCode is 1000, the result has a formatted address,
                // and at least one point of interest exists; it receives the first one. Any other
                // outcome is dropped silently.
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        List<PoiItem> pois = result.getRegeocodeAddress().getPois();
                        if (pois != null && pois.size() > 0) {
                            PoiItem poiItem = null;
                            poiItem = pois.get(0);
                            if (addressCallback != null) {
                                addressCallback.onAddressBack(poiItem);
                            }
                        }
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        };
        geocoderSearch.setOnGeocodeSearchListener(listener);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * @param context
     * @param priceItemRules 包含多个价格规则，取最小的那一个
     * @return
     */
    public static String formatPriceFrom(Context context, ArrayList<PriceRule> priceItemRules) {
        // Takes the smallest getPrice value in cents and formats it with two decimals plus the
        // "up" string: prices 3790 and 3450 give the unit, "34.50" and the suffix. An empty list
        // leaves Integer.MAX_VALUE, which is formatted as is.
        int basePrice = Integer.MAX_VALUE;
        for (PriceRule item : priceItemRules) {
            basePrice = item.getPrice() < basePrice ? item.getPrice() : basePrice;
        }
        String price = AppUtils.formatMoneyInt(context, basePrice, 2);
        String freeloadText = context.getString(R.string.up);
        return price + freeloadText;
    }

    /**
     * 是否满足自动定位查找附近的条件，
     * @return
     */
    public static boolean isAutoNearbyEnabled() {
        // Both conditions must hold: the selected city counts as restricted and the config flag
        // community_get_auto_nearby is 1.
        return AppUtils.isCommunityCityRestricted()
                && BusOnlineApp.getAppConfig().getCommunity_get_auto_nearby() == 1;
    }

    /**
     * @return 距离上次开红包是否有一天
     */
    public static boolean isDailyRedPacketDue() {
        // The stored time of the last opening defaults to 0 when the preference is absent.
        long lastTime = PrefUtils.getLong("daily_rp_opened_time", 0L);
        // 是否一天
        return !DateUtil.isSameDay(lastTime, System.currentTimeMillis());
    }

    public static boolean isDeviceRooted() {
        // Checks only whether an su binary exists at either of the two paths.
        File file = new File("system/bin/su");
        File file1 = new File("system/xbin/su");
        return file.exists() || file1.exists();
    }

    public static String getVersionCodeString(Context ctx) {
        // Returns the integer versionCode as text, or null if the package lookup fails.
        String vcode = null;
        try {
            ctx = ctx.getApplicationContext();
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            vcode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vcode;
    }

    public static boolean hasAlipaySupport() {
        boolean ret = false;
        // Each pay method reads one bit of the same config value: 5 (binary 101) sets 0x1 and 0x4
        // but not 0x2.
        ret = (BusOnlineApp.getAppConfig().getPay_platform_support() & 0x1) != 0;
        return ret;
    }

    public static boolean hasWechatPaySupport() {
        boolean ret = false;
        ret = (BusOnlineApp.getAppConfig().getPay_platform_support() & 0x2) != 0;
        return ret;
    }

    public static boolean hasUnionPaySupport() {
        boolean ret = false;
        ret = (BusOnlineApp.getAppConfig().getPay_platform_support() & 0x4) != 0;
        return ret;
    }

    /**
     * 传入的bankCard是否为真实的银行卡号
     * 
     * @param bankCard
     * @return
     */
    public static boolean isValidBankCard(String bankCard) {
        boolean ret = false;
        if (bankCard != null) {
            // Only strings of 16 to 19 digits are checked. The Luhn check then runs on them.
            if (bankCard.length() <= 19 && bankCard.length() >= 16 && isAllDigits(bankCard)) {
                int[] cardNumArray = new int[bankCard.length()];
                for (int i = 0; i < bankCard.length(); i++) {
                    cardNumArray[i] = Integer.valueOf(String.valueOf(bankCard.charAt(i)));
                }
                // Starting from the second-to-last digit and moving left, every other digit is
                // doubled and a two-digit result is reduced to its digit sum: 8 becomes 16, then
                // 7. The card is valid when the total of all digits is a multiple of 10.
                for (int i = cardNumArray.length - 2; i >= 0; i -= 2) {
                    cardNumArray[i] <<= 1;
                    cardNumArray[i] = cardNumArray[i] / 10 + cardNumArray[i] % 10;
                }
                int sum = 0;
                for (int i = 0; i < cardNumArray.length; i++) {
                    sum += cardNumArray[i];
                }
                if (sum % 10 == 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static List<RunningTaskInfo> getRunningTasks2(Context context, int maxNum) {
        // A null context returns null. Only one task is requested, and on recent platform versions
        // getRunningTasks lists only the caller's own tasks.
        if (null != context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am.getRunningTasks(1);
        } else {
            return null;
        }
    }

    /**
     * 判断某Activity是否为最顶层的activity
     */
    public static boolean isTopActivity(Context context, String cmdName) {
        // Compares the fully qualified class name of the top activity in the first returned task
        // with cmdName; no tasks means false.
        boolean isTopActivity = false;
        List<RunningTaskInfo> runingTask = getRunningTasks2(context, 1);
        if (runingTask != null && runingTask.size() > 0) {
            RunningTaskInfo cinfo = runingTask.get(0);
            Log.d("Test",
                    "isTopActivity:" + cinfo.topActivity.getClassName() + "|" + cmdName);
            if (cinfo.topActivity.getClassName().equals(cmdName)) {// 如果相同，说明在topactivity页面里面
                isTopActivity = true;
            }
        }
        return isTopActivity;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        // GET_UNINSTALLED_PACKAGES also finds a package removed with its data kept. Empty names
        // return false, and a NameNotFoundException means not installed.
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                context.getPackageManager().getApplicationInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    public static int scaleValue(int max, int maxScale, int current) {
        // The value is truncated, not rounded: 3 of 7 scaled to 100 gives 42.857, then 42. With
        // max 0 the float division gives infinity or NaN, which the cast turns into
        // Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        final float precise = (float) maxScale * current / max;
        return (int) precise;
    }

    /**
     * 根据分来格式化，12分，34分
     **/
    public static String formatPrice(Context context, long price) {
        final String result;
        // price is in cents. A non-zero last digit keeps two decimals and a zero one keeps one:
        // 1234 gives "12.34", 1230 gives "12.3", and 1200 gives "12.0".
        if (price % 10 > 0) {
            result = formatMoneyLong(context, price, 2);
        } else {
            result = formatMoneyLong(context, price, 1);
        }
        return result;
    }

    public static void openTaobaoDetail(Context context, String url, String currentWebPage) {
        // Targets an explicit detail component inside the named package. resolveActivity is
        // checked first, so a missing component falls back to opening currentWebPage in a browser,
        // as does any exception. NEW_TASK lets non-Activity contexts start it.
        if (!TextUtils.isEmpty(url) && context != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    // start taobao and jump to target item
                    context.startActivity(intent);
                } else {
                    openUrlInBrowser(context, currentWebPage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openUrlInBrowser(context, currentWebPage);
            }
        }
    }

    public static void openUrlInBrowser(Context context, String url) {
        // Nothing happens when no activity can handle the URL or when an exception occurs;
        // NEW_TASK lets service or application contexts use it.
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将以元为单位的金额转为分
     * 
     * @param desc 金额描述
     * @return 将“45.55”元转为4555分
     */
    public static long yuanToFen(String desc) {
        // Exact decimal multiplication, then longValue drops any fraction: "45.55" gives 4555,
        // "45.555" gives 4555, and "-1.5" gives -150. Invalid text throws NumberFormatException to
        // the caller.
        long fen = new BigDecimal(desc).multiply(new BigDecimal("100")).longValue();
        return fen;
    }

    public static boolean isWifiConnected(Context context) {
        boolean ret = false;
        // Only the type of the active network is checked, not whether it is connected; any
        // exception returns false.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 sp
     */
    public static int pxToSp(Context context, float spValue) {
        // Divides by scaledDensity and adds 0.5 before truncating: 31 px at 2.0 gives 15.5+0.5, so
        // 16.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue / scale + 0.5f);
    }

    public static int dpToPxFloat(Context context, float dpValue) {
        // Has no sign handling, unlike dpToPx: -3dp at 1.5 gives -4.5+0.5 = -4, where dpToPx
        // returns -5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**根据手机的分辨率从 sp 的单位 转成为 px
     *
     * @param context
     * @param spValue
     * @return
     */
    public static int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // 14sp at a scaled density of 1.5 gives 21+0.5 = 21.5, which truncates to 21.
        return (int) (spValue * scale + 0.5f);
    }
}
