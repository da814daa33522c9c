/*
 * Bridges a web page shown in a WebView to native app features. The page calls call() with a JSON
 * command; the command is parsed, posted to the UI thread and dispatched by name in
 * methodByFuncName to a handler that opens a screen, reads app state or starts a request. Handlers
 * answer through callbackH5, which runs a JavaScript function named by the page with an
 * errcode/msg/success/data object. Recharge is asynchronous: it registers this object with the
 * request service, keeps the callback name and message id in fields, and finishes in
 * callback(Response). The page can also register callback names that appActiveStatus,
 * listenNetStatusCallback and loginSuccess later fire.
 */
package com.quavivio.app.bus.webview;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.CommActDetailActivity;
import com.quavivio.app.bus.activity.CommActListActivity;
import com.quavivio.app.bus.activity.CommentListActivity;
import com.quavivio.app.bus.activity.LifeMapActivity;
import com.quavivio.app.bus.activity.LoginActivity;
import com.quavivio.app.bus.activity.LotteryActivity;
import com.quavivio.app.bus.activity.LotteryListActivity;
import com.quavivio.app.bus.activity.MyMessageActivity;
import com.quavivio.app.bus.activity.MyMessageActivityNew;
import com.quavivio.app.bus.activity.MyWalletActivity;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.MessageDialog;
import com.quavivio.app.pay.QuavivioPayRsp;
import com.quavivio.app.pay.IQuavivioPay;
import com.quavivio.app.pay.PayManager;
import com.quavivio.app.pay.PayProcessor;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

/**
 * Implements the request service callback so recharge replies come back to callback(Response); it
 * only receives them between registerCallback in recharge and release.
 */
public class JSInterface implements RequestService.ResponseCallback{

    /**
     * Network status codes; listenNetStatusCallback passes its int unchanged into the "status"
     * field sent to the page.
     */
    public static final int JS_NO_NET = 0;
    public static final int JS_NET_MOBILE = 1;
    public static final int JS_NET_WIFI = 2;
    public static final int JS_NET_UNKNOW = -1;

    /**
     * Top-level keys of the JSON message the page sends, e.g.
     * {"cmd":"recharge","callback":"onPay","param":{"amount":100,"platform":1}}.
     */
    private final String KEY_FUNC = "cmd";
    private final String KEY_CALLBACK = "callback";
    private final String KEY_PARAM = "param";
    /**
     * Optional text in a getlocation param that replaces the default prompt when location services
     * are off.
     */
    private final String KEY_PARAM_GPS_TIP = "turn_on_gps_tip";

    /**
     * Command names; methodByFuncName compares them case-insensitively, so "GetLocation" and
     * "getlocation" reach the same handler.
     */
    private final String FUNC_GET_LOCATION = "getlocation";
    private final String FUNC_RECHARGE = "recharge";
    private final String FUNC_PERSONHOME = "personhome";
    private final String FUNC_POSTDETAIL = "postdetail";
    private final String FUNC_PLATE = "plate";
    private final String FUNC_GMLOGIN = "gmlogin";
    private final String FUNC_GMHTTP = "gmhttp";
    private final String FUNC_ACTIVITYLIST = "activitylist";
    private final String FUNC_ACTIVITYDETAIL = "activitydetail";
    private final String FUNC_LOTTERY = "lottery";
    private final String FUNC_LOTTERYLIST = "lotterylist";   //我的抽奖
    private final String FUNC_MY_MESSAGE = "my_message";     //我的消息
    private final String FUNC_COMMENT_LIST = "comment_list"; //评论列表画面
    private final String FUNC_GET_CUR_USER_INFO = "getCurUserInfo"; //获取用户信息
    private final String FUNC_PRIVATE_CHAT = "messagedetail"; //与用户聊天
    private final String FUNC_LIFEMAP = "lifemap"; //生活地图详情
    //用于退出web页面
    private final String FUNC_GOOUT = "goOut";
    //加入聊天室
    private final String FUNC_JOINCHATROOM = "joinChatRoom";
    //用于通知h5当前进入前后台的状态
    private final String FUNC_APP_ACTIVE = "listenAppActive";
    //监听网络状态
    private final String FUNC_LISTEN_NET = "listenNetStatus";
    //写log到coomix
    private final String FUNC_WRITELOG = "writeLog";
    //进入经典聊天室
    private final String FUNC_TO_CLASSICROOM = "classicRoomMsg";
    //直接拉起分享
    private final String FUNC_SHARE_DIRECT = "shareDirect";

    private final String FUNC_TO_WALLET = "mywallet";


    /**
     * Replaced by a new dialog on each showWaitInfoDialog call, so only the most recent one can be
     * dismissed.
     */
    private LoadingDialog progressDialogEx;

    private WebView webView;

    private Activity curActivity;

    private RequestService serverController;
    /**
     * Message id returned by requestRecharge; -1 until a recharge is sent, then used to pick the
     * matching response in callback(Response).
     */
    private int iRechageForH5 = -1;
    /**
     * Payment platform of the pending recharge; callback(Response) reads it to choose between an
     * immediate reply and the payment processor.
     */
    private int iPayPlatform = -1;

    /**
     * Only one recharge reply target is kept; a new recharge overwrites it.
     */
    private String rechargeCallbackName;
    /**
     * Set only when login is actually started; it is not cleared, so each later loginSuccess call
     * replies to it again.
     */
    private String loginCallbackName;
    //监听前后台的callback
    private String appActiveCallbackName;
    /**
     * Empty until the page sends listenNetStatus; until then listenNetStatusCallback sends
     * nothing.
     */
    private String listenNetStatusCallbackName;

    public JSInterface(Activity activity,WebView webView) {
        this.webView = webView;
        curActivity = activity;
    }

    /**
     * Creates the dialog as not cancelable by the back key or an outside touch, so the user cannot
     * leave it while a recharge request is pending; a failure to load the message text is ignored.
     */
    private void showWaitInfoDialog() {
        progressDialogEx = new LoadingDialog(curActivity);
        progressDialogEx.setBackCancelable(false);
        progressDialogEx.setTouchOutsideCancelable(false);
        try {
            progressDialogEx.setMessage(curActivity.getString(R.string.loading));
        }catch (Exception e){

        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it before any dialog was
     * created does nothing.
     */
    private void dismissWaitDialog(){
        if (progressDialogEx!=null && progressDialogEx.isDialogShowing()){
            progressDialogEx.dismiss();
        }
    }


    /**
     * Entry point exposed to the page's JavaScript. A message that is not valid JSON, or whose cmd
     * is empty or missing, is dropped with no reply; a param that is not a JSON object becomes
     * null, which every handler tolerates.
     */
    @JavascriptInterface
    public void call(String msg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
            final String call_cmd = jsonObject.optString(KEY_FUNC,"");
            final String call_callback = jsonObject.optString(KEY_CALLBACK,"");
            JSONObject param = null;
            //暂时提前JS传递的参数
            if (jsonObject.has(KEY_PARAM)){
                param = jsonObject.optJSONObject(KEY_PARAM);
            }
            if (!TextUtils.isEmpty(call_cmd)){
                // Copied into a final local so the Runnable below can capture it.
                final JSONObject call_param = param;
                // The page calls on the bridge's own thread; the commands touch views, so they run on the UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions thrown by a handler are caught here, so a failing command
                        // sends no reply unless the handler replied before it failed.
                        try {
                            methodByFuncName(call_cmd,call_callback,call_param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the command against each name in turn; an unknown command does nothing and sends no
     * reply.
     */
    private void methodByFuncName(String funcName,String callbackName,JSONObject param){
        if (funcName.equalsIgnoreCase(FUNC_GET_LOCATION)){
            getLocation(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_RECHARGE)){
            recharge(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_PERSONHOME)){
            goToPersonHome(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_POSTDETAIL)){
            goToTopicDetail(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_PLATE)){
            goToPlate(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_GMLOGIN)){
            goToLogin(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_GMHTTP)){
            goToWebView(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_ACTIVITYLIST)){
            goToActivityList(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_ACTIVITYDETAIL)){
            goToActivityDetail(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_LOTTERY)){
            goToLottery(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_LOTTERYLIST)){
            goToLotteryList(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_MY_MESSAGE)){
            goToMyMessage(callbackName,param);
        }  else if (funcName.equalsIgnoreCase(FUNC_COMMENT_LIST)){
            goToCommentList(callbackName,param);
        }else if (funcName.equalsIgnoreCase(FUNC_GET_CUR_USER_INFO)){
            getCurUserInfo(callbackName,param);
        }else if (funcName.equalsIgnoreCase(FUNC_PRIVATE_CHAT)){
            goToGmChat(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_LIFEMAP)){
            goToLifeMap(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_GOOUT)){
            // goOut closes the hosting activity without replying to the page.
            if (curActivity!=null){
                curActivity.finish();
            }
        } else if (funcName.equalsIgnoreCase(FUNC_JOINCHATROOM)){
            joinChatRoom(callbackName,param);
        } else if (funcName.equalsIgnoreCase(FUNC_APP_ACTIVE)){
            //记录回调名，用于后续前后台切换状态的返回调用
            appActiveCallbackName = callbackName;
        } else if (funcName.equalsIgnoreCase(FUNC_LISTEN_NET)){
            //监听网络状态
            listenNetStatusCallbackName = callbackName;
        } else if (funcName.equalsIgnoreCase(FUNC_WRITELOG)){
            writeLogToQuavivio(param);
        } else if (funcName.equalsIgnoreCase(FUNC_TO_CLASSICROOM)){
            goToClassicRoom(callbackName,param);
        }else if (funcName.equalsIgnoreCase(FUNC_SHARE_DIRECT)){
            shareDirectTo(callbackName,param);
        }else if (funcName.equalsIgnoreCase(FUNC_TO_WALLET)){
            goToMyWallet(callbackName,param);
        }
    }

    /**
     * Builds the reply object and, if the page gave a callback name, runs it with the reply as a
     * single-quoted string argument; with an empty name the reply is built and dropped.
     */
    private void callbackH5(String callbackName,JSONObject data,int ret_code,String ret_msg,boolean isSuccess){
        JSONObject rsp = new JSONObject();
        try {
            rsp.put("errcode",ret_code);
            rsp.put("msg",ret_msg);
            rsp.put("success",isSuccess);
            rsp.put("data",data);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(callbackName)){
            //转义后作为单引号JS字符串传入，避免内容中的引号或反斜杠破坏脚本
            String escaped = rsp.toString().replace("\\", "\\\\").replace("'", "\\'");
            // The callback name is placed into the script as given, e.g.
            // javascript:onPay('{"errcode":0,...}').
            String request = "javascript:" + callbackName + "('" + escaped + "')";
            webView.loadUrl(request);
        }
    }

    /**
     * Replies asynchronously when location services are on, because the place name comes from a
     * reverse-geocode callback.
     */
    private void getLocation(final String callbackName,JSONObject msg){
        final JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("lng", BusOnlineApp.getCurrentLocation().getLongitude());
            jsonParams.put("lat", BusOnlineApp.getCurrentLocation().getLatitude());
            jsonParams.put("maptype", "GOOGLE");
            // With location services off, the page still gets the last known coordinates but with
            // errcode -1 and success false, and the user is then asked to enable location.
            if(!AppUtils.isLocationEnabled(curActivity)) {
                callbackH5(callbackName, jsonParams, -1, "", false);
                String tip = null;
                if (msg!=null && msg.has(KEY_PARAM_GPS_TIP)){
                    tip = msg.optString(KEY_PARAM_GPS_TIP,"");
                }
                // Uses the page's tip text if it is non-empty, otherwise the default string
                // resource.
                showAskGpsDialog(TextUtils.isEmpty(tip)? curActivity.getString(R.string.h5_get_location_gps_off):tip);
            }else {
                LatLng latLng = new LatLng(BusOnlineApp.getCurrentLocation().getLatitude(),BusOnlineApp.getCurrentLocation().getLongitude());
                AppUtils.reverseGeocode(curActivity,latLng, new AppUtils.AddressCallback() {
                    @Override
                    public void onAddressBack(PoiItem data) {
                        // A failure while adding the name, such as a null result, is reported to
                        // the page as errcode -2 with the exception message.
                        try {
                            jsonParams.put("name", data.getTitle());
                            callbackH5(callbackName, jsonParams, 0, "OK", true);
                        }catch (Exception e){
                            e.printStackTrace();
                            callbackH5(callbackName, jsonParams, -2, e.getMessage(), false);
                        }
                    }
                });
            }
        }catch (Exception e){
            // Errors before the location-services check, such as no current location, are
            // swallowed and no reply is sent.
            e.printStackTrace();
        }
    }

    private void showAskGpsDialog(String content) {
        final MessageDialog askGps = new MessageDialog(curActivity);
        askGps.setContent(content);
        askGps.setCancelText(R.string.redpacket_range_gps_no);
        askGps.setSureText(R.string.redpacket_range_gps_yes);
        // The confirm button closes the dialog and opens the system location settings screen.
        askGps.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askGps.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                curActivity.startActivity(intent);
            }
        });
        askGps.show();
    }

    /**
     * Starts a recharge only for a logged-in user; otherwise checkLoginOrGoLogin handles the
     * redirect and the page gets no reply.
     */
    private void recharge(String callbackName,JSONObject param){
        if (!AppUtils.checkLoginOrGoLogin(curActivity)) {
            return;
        }
        if (param == null) {

        } else {
            rechargeCallbackName = callbackName;
            int amount = param.optInt("amount",0);
            iPayPlatform = param.optInt("platform",0);
            int type = param.optInt("type",0);
            serverController = RequestService.getInstance(curActivity);
            // Registering here is what routes the server's answer to callback(Response); release
            // undoes it.
            serverController.registerCallback(JSInterface.this);
            showWaitInfoDialog();
            // The platform value picks the fifth argument sent with the request: 1 sends 1, 2
            // sends 6 and 3 sends 5.
            if (iPayPlatform==1){
                iRechageForH5 = serverController.requestRecharge(hashCode(), AppUtils.getTicket(), amount ,iPayPlatform, 1, type);
            } else if (iPayPlatform==2){
                iRechageForH5 = serverController.requestRecharge(hashCode(), AppUtils.getTicket(), amount ,iPayPlatform, 6, type);
            } else if (iPayPlatform==3){
                iRechageForH5 = serverController.requestRecharge(hashCode(), AppUtils.getTicket(), amount ,iPayPlatform, 5, type);
            }
        }
    }

    /**
     * Always replies to the most recently stored recharge callback name.
     */
    private void callbackRecharge(int code,String msg,boolean isSuccess,JSONObject data){
        callbackH5(rechargeCallbackName,data,code,msg,isSuccess);
    }

    //充值回调
    @Override
    public void callback(Response response) {
        // This errcode is handled for any response, whatever its message id: the wait dialog
        // closes and a network error toast is shown, with no reply to the page.
        if (response.errcode == -551) {
            dismissWaitDialog();
            Toast.makeText(curActivity, R.string.network_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Only the response whose id matches the pending recharge is handled; other responses
            // are ignored.
            if (iRechageForH5 == response.messageid) {
                dismissWaitDialog();
                if (response.success) {
                    if (response.data!=null && response.data instanceof QuavivioPayRsp) {
                        final QuavivioPayRsp rsp = (QuavivioPayRsp) response.data;
                        final JSONObject orderJson = new JSONObject();
                        try {
                            // The order id is sent back to the page on success so it can identify
                            // the order.
                            orderJson.put("order_id", rsp.getOrder_id());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // An error with code 10002 in the payment data is passed to the page as
                        // errcode -2 with the server's message.
                        if (rsp.getError() != null && rsp.getError().getCode() == 10002) {
                            callbackRecharge(-2,rsp.getError().getMsg(),false,null);
                        } else {
                            // Platform 3 is treated as completed when the server answers, so the
                            // page gets success right away with the order id.
                            if (iPayPlatform == 3) {
                                Toast.makeText(curActivity, curActivity.getString(R.string.recharge_success), Toast.LENGTH_SHORT).show();
                                callbackRecharge(0,response.msg,true,orderJson);
                            } else { //其他支付方式
                                PayProcessor payProcessor = new PayProcessor(curActivity, iPayPlatform);
                                PayManager.getInstance().setOrderFrom(IQuavivioPay.ORDER_FROM.FROM_GAME_H5);
                                PayManager.getInstance().setResultListener(new PayManager.PayResultListener() {
                                    @Override
                                    public void onPayResult(boolean isSuccess, String msg, int resultCode) {
                                        // The listener is removed on its first result so later
                                        // payments from other screens do not reply to this page;
                                        // the page gets the processor's result code as errcode.
                                        PayManager.getInstance().setResultListener(null);
                                        callbackRecharge(resultCode,msg,isSuccess,orderJson);
                                    }
                                });
                                payProcessor.start(rsp);
                            }
                        }
                    } else {
                        // A successful response without payment data is reported as a failure with
                        // errcode -1.
                        callbackRecharge(-1,"Error:预支付信息返回为空",false,null);
                    }
                } else {
                    callbackRecharge(-1,response.msg,false,null);
                    Toast.makeText(curActivity, curActivity.getString(R.string.withdraw_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 跳转到个人主页
     */
    private void goToPersonHome(String callbackName,JSONObject param){

        // An empty id or "0" means the user's own page; for example id "0" while logged out goes
        // to login, while an id equal to the logged-in uid opens the user's own page rather than a
        // public profile.
        String uid = null;
        if(param!=null) {
            uid = param.optString("id","");
        }
        if (!TextUtils.isEmpty(uid) && !uid.equals("0")) {
            if (AppUtils.isLoggedIn() && !TextUtils.isEmpty(uid) && uid.equals(BusOnlineApp.user.getUid())) {
                AppUtils.openMyPage(curActivity);
            } else {
                User user = new User();
                user.setUid(uid);
                AppUtils.openPersonalPage(curActivity, user);
            }
        } else {
            if (AppUtils.checkLoginOrGoLogin(curActivity))
                AppUtils.openMyPage(curActivity);
        }
        // Replies OK in every case, including when the user was sent to login instead.
        callbackH5(callbackName,null,0,"OK",true);
    }

    /**
     * 跳转到话题详情
     */
    private void goToTopicDetail(String callbackName,JSONObject param){
        // With a missing param both values stay null, so the id check below reports an error.
        String id = null,citycode = null;
        if(param!=null){
            id = param.optString("id", "");
            citycode = param.optString("citycode", "");
            // An empty city code falls back to the city the user selected in the app.
            if (TextUtils.isEmpty(citycode))
                citycode = CityManager.getInstance().getUserSelectedCityCode();
        }

        if (TextUtils.isEmpty(id)){
            callbackH5(callbackName,null,-1,"ERROR:id null",false);
        } else {
            Topic topic = new Topic();
            topic.setCitycode(citycode);
            topic.setId(id);
            AppUtils.openTopicSimple(curActivity,topic,false);
            callbackH5(callbackName,null,0,"OK",true);
        }
    }

    /**
     * 跳转到板块详情
     */
    private void goToPlate(String callbackName,JSONObject param){
        String id = null,citycode = null;
        if(param!=null){
            id = param.optString("id", "");
            citycode = param.optString("citycode", "");
        }

        // The city-code fallback is applied only after the id check, so an error reply is sent
        // before any city lookup.
        if (TextUtils.isEmpty(id)){
            callbackH5(callbackName,null,-1,"ERROR:id null",false);
        } else {
            if (TextUtils.isEmpty(citycode))
                citycode = CityManager.getInstance().getUserSelectedCityCode();
            Section section = new Section(id, "", citycode);
            AppUtils.openSection(curActivity, section);
            callbackH5(callbackName,null,0,"OK",true);
        }
    }

    /**
     * 跳转到登录页面
     * @param callbackName 用于方法回调
     */
    private void goToLogin(String callbackName,JSONObject param){
        // When not logged in, the reply is deferred: the callback name is stored and answered by
        // loginSuccess.
        if (!AppUtils.isLoggedIn()) {
            loginCallbackName = callbackName;
            curActivity.startActivity(new Intent(curActivity, LoginActivity.class));
        }else {
            callbackH5(callbackName,null,0,"OK",true);
            Toast.makeText(curActivity,R.string.has_login,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转到WebView页面
     * @param callbackName 用于方法回调
     * @param param 传递的字段，暂时规定以url为key的String类型
     */
    private void goToWebView(String callbackName,JSONObject param){
        // Sends no reply to the page, whether or not a url is given; an empty or missing url does
        // nothing.
        String dataUrl = null;
        if (param!=null){
            dataUrl = param.optString("url","");
        }
        if (!TextUtils.isEmpty(dataUrl)) {
            AppUtils.openAdver(curActivity,dataUrl,"");
        }
    }

    /**
     * 打开活动列表页面
     */
    private void goToActivityList(String callbackName,JSONObject param){
        curActivity.startActivity(new Intent(curActivity, CommActListActivity.class));
        callbackH5(callbackName,null,0,"OK",true);
    }

    /**
     * 跳转到活动详情，必须传递id
     * @param callbackName 用于方法回调
     * @param param 根据该参数中的id的作为跳转参数
     */
    private void goToActivityDetail(String callbackName,JSONObject param){
        // Only a positive id opens the screen; a missing param or key gives 0 and an error reply.
        int id = 0;
        if (param!=null){
            id = param.optInt("id",0);
        }
        if (id>0) {
            Intent intent = new Intent(curActivity, CommActDetailActivity.class);
            intent.putExtra("activityId", id);
            curActivity.startActivity(intent);
            callbackH5(callbackName,null,0,"OK",true);
        }else{
            callbackH5(callbackName,null,-1,"ERROR: id error",false);
        }
    }

    /**
     * 抽奖
     */
    private void goToLottery(String callbackName,JSONObject param){
        // Same rule as activity detail: the id must be positive, and it is passed as the
        // lottery_id extra.
        int id = 0;
        if (param!=null){
            id = param.optInt("id",0);
        }
        if (id>0) {
            Intent intent = new Intent(curActivity, LotteryActivity.class);
            intent.putExtra("lottery_id", id);
            curActivity.startActivity(intent);
            callbackH5(callbackName,null,0,"OK",true);
        }else{
            callbackH5(callbackName,null,-1,"ERROR: id error",false);
        }
    }

    /**
     * 我的抽奖
     */
    private void goToLotteryList(String callbackName,JSONObject param){
        Intent intent = new Intent(curActivity, LotteryListActivity.class);
        curActivity.startActivity(intent);
        callbackH5(callbackName,null,0,"OK",true);
    }


    /**
     * 跳到我的消息
     */
    private void goToMyMessage(String callbackName,JSONObject param){

        Intent intent;
        // The app configuration decides which message screen opens; the value 1 selects the newer
        // screen.
        if (BusOnlineApp.getAppConfig().getPrivate_msg_using_im() == 1) {
            intent = new Intent(curActivity, MyMessageActivityNew.class);
        } else {
            intent = new Intent(curActivity, MyMessageActivity.class);
        }
        curActivity.startActivity(intent);
        callbackH5(callbackName,null,0,"OK",true);
    }

    //评论列表
    private void goToCommentList(String callbackName,JSONObject param){
        Intent intent = new Intent(curActivity, CommentListActivity.class);
        intent.putExtra("intent_isnewcomment", false);
        curActivity.startActivity(intent);
        callbackH5(callbackName,null,0,"OK",true);
    }

    //获取用户信息
    private void getCurUserInfo(String callbackName, JSONObject param) {
        // Replies with the current user's uid, name, avatar, ticket, vtype and label; an exception
        // while building the object is reported with errcode -1 and the partial object.
        User user = BusOnlineApp.getUser();
        JSONObject rsp_json = new JSONObject();
        try {
            rsp_json.put("uid", user.getUid());
            rsp_json.put("name", user.getName());
            rsp_json.put("avator", user.getImg());
            rsp_json.put("ticket", user.getTicket());
            rsp_json.put("vtype", user.getVtype());
            rsp_json.put("label", user.getLabel());
        }catch (Exception e){
            e.printStackTrace();
            callbackH5(callbackName,rsp_json,-1,e.getMessage(),false);
            return;
        }

        callbackH5(callbackName,rsp_json,0,"OK",true);

    }

    /**
     * Any non-empty id opens a chat with that user; no numeric check is made.
     */
    private void goToGmChat(String callbackName,JSONObject param){
        String id = "";
        if(param!=null)
            id = param.optString("id", "");

        if (!TextUtils.isEmpty(id)) {
            User user = new User();
            user.setUid(id);
            AppUtils.openChat(curActivity, user);
            callbackH5(callbackName, null, 0, "OK", true);
        }else {
            callbackH5(callbackName, null, -1, "ERROR:id error", false);
        }
    }

    /**
     * A param without an id key yields -1 and an error reply such as "ERROR:id error-1"; an id of
     * 0 is accepted.
     */
    private void goToLifeMap(String callbackName,JSONObject param){
        int id = 0;
        if(param!=null)
            id = param.optInt("id",-1);
        if (id>=0){
            Intent intent = new Intent(curActivity, LifeMapActivity.class);
            intent.putExtra("id",id);
            curActivity.startActivity(intent);
            callbackH5(callbackName, null, 0, "OK", true);
        }else {
            callbackH5(callbackName, null, -1, "ERROR:id error" + id, false);
        }
    }

    /**
     * Accepts only positive ids; a missing key gives -1, reported as "ERROR:chatRoomID error-1".
     */
    private void joinChatRoom(String callbackName,JSONObject param){
        int chatId = 0;
        if (param!=null)
        chatId = param.optInt("id",-1);
        if (chatId>0){

            callbackH5(callbackName, null, 0, "OK", true);

        }else {
            callbackH5(callbackName, null, -1, "ERROR:chatRoomID error" + chatId, false);
        }
    }

    //用于告知h5前后台切换
    public void appActiveStatus(int status){
        // Sends nothing until the page has registered a callback with listenAppActive; the status
        // value is forwarded as "active".
        if (!TextUtils.isEmpty(appActiveCallbackName)) {
            JSONObject rsp_json = new JSONObject();
            try {
                rsp_json.put("active", status);
            }catch (Exception e){
                e.printStackTrace();
                callbackH5(appActiveCallbackName,rsp_json,-1,e.getMessage(),false);
                return;
            }
            callbackH5(appActiveCallbackName,rsp_json,0,"OK",true);
        }
    }

    //网络切换的监听返回
    public void listenNetStatusCallback(int status){
        // Sends nothing until the page has sent listenNetStatus; the status is forwarded as given.
        if (!TextUtils.isEmpty(listenNetStatusCallbackName)) {
            JSONObject rsp_json = new JSONObject();
            try {
                rsp_json.put("status", status);
            }catch (Exception e){
                e.printStackTrace();
                callbackH5(listenNetStatusCallbackName,rsp_json,-1,e.getMessage(),false);
                return;
            }
            callbackH5(listenNetStatusCallbackName,rsp_json,0,"OK",true);
        }
    }

    /**
     * Completes a deferred gmlogin request; without a stored callback name it does nothing.
     */
    public void loginSuccess(){
        if (!TextUtils.isEmpty(loginCallbackName)) {
            callbackH5(loginCallbackName,null,0,"OK",true);
        }
    }

    /**
     * 写日志到coomix
     */
    private void writeLogToQuavivio(JSONObject data){
        // The whole param object is written as one log entry tagged "FromH5"; a missing param
        // writes nothing.
        if (data!=null) {
            AppLogger.getInstance().write("FromH5", data.toString(), 0);
        }
    }

    //跳转到经典聊天室
    private void goToClassicRoom(String callbackName,JSONObject param){
        // The id is read as an int and widened to long; a missing key gives -1 and an error reply.
        long roomId = 0;
        if (param!=null)
            roomId = param.optInt("id",-1);
        if (roomId>0){
            AppUtils.openClassicRoom(curActivity,roomId,false);
            callbackH5(callbackName, null, 0, "OK", true);
        }else {
            callbackH5(callbackName, null, -1, "ERROR:id error" + roomId, false);
        }
    }

    /**
     * Stops recharge responses from reaching this object; clearing the field makes a second call
     * do nothing, and a later recharge registers again.
     */
    public void release(){
        if (serverController!=null) {
            serverController.unregisterCallback(JSInterface.this);
            serverController = null;
        }
    }

    //直接拉起分享界面
    private void shareDirectTo(final String callbackName,JSONObject param){
        // Without a param the text fields stay empty, the share url stays null and the type is 0.
        String share_title = "",share_content = "",share_thumb = "",share_url = null;
        int share_type = 0;
        if (param!=null) {
            share_title = param.optString("title", "");
            share_content = param.optString("content", "");
            share_thumb = param.optString("image_url", "");
            share_url =  param.optString("share_url", "");
            share_type = param.optInt("type", 0);
        }
        // Each outcome shows a toast and replies once: success with errcode 0, error with -1 and
        // the exception message, cancel with -1 and "ERROR: cancel"; onStart sends nothing.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(curActivity,"分享成功",Toast.LENGTH_SHORT).show();
                callbackH5(callbackName, null, 0, "OK", true);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(curActivity,"分享失败"+throwable.getMessage(),Toast.LENGTH_SHORT).show();
                callbackH5(callbackName, null, -1, "ERROR: 分享失败"+throwable.getMessage(), false);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(curActivity,"取消分享",Toast.LENGTH_SHORT).show();
                callbackH5(callbackName, null, -1, "ERROR: cancel", false);
            }
        };

        ShareHelper.shareByType(curActivity,share_title,share_content,share_thumb,share_url,share_type,umShareListener);

    }


    private void goToMyWallet(String callbackName,JSONObject param){
        // Opens the wallet only when checkWxBound passes; otherwise the page gets errcode -1.
        if (!AppUtils.checkWxBound(curActivity)) {
            callbackH5(callbackName, null, -1, "ERROR:not login, to login", false);
        }else {
            curActivity.startActivity(new Intent(curActivity, MyWalletActivity.class));
            callbackH5(callbackName, null, 0, "OK", true);
        }
    }

}
