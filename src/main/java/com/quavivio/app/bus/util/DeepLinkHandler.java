/*
 * Turns a link of the form gmapp:func=<name>, with optional id=, citycode= and url= parameters,
 * into navigation from the given Activity and reports whether it was recognised. Parameters are
 * pulled out by plain substring search, then function names are tested with contains in a fixed
 * order, so the first matching branch wins. Only a blank url, a postdetail link lacking id or city
 * code, or an unknown function outside the welcome flow returns false; other branches return true
 * even when they open nothing.
 */
package com.quavivio.app.bus.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.CommActDetailActivity;
import com.quavivio.app.bus.activity.CommActListActivity;
import com.quavivio.app.bus.activity.CommentListActivity;
import com.quavivio.app.bus.activity.LifeMapActivity;
import com.quavivio.app.bus.activity.LoginActivity;
import com.quavivio.app.bus.activity.LotteryActivity;
import com.quavivio.app.bus.activity.LotteryListActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.MyMessageActivity;
import com.quavivio.app.bus.activity.MyMessageActivityNew;
import com.quavivio.app.bus.activity.WelcomeActivity;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;

/**
 * 根据指定的协议url，执行对应功能
 */
public class DeepLinkHandler {
    private final String FUNC_PREFIX = "gmapp:func=";
    private final String PARAM_ID = "id=";
    private final String PARAM_CITYCODE = "citycode=";
    private final String PARAM_URL = "url=";
    
    private final String FUNC_PERSON_HOME = FUNC_PREFIX+"personhome";
    private final String FUNC_POST_DETAIL = FUNC_PREFIX+"postdetail";
    private final String FUNC_PLATE = FUNC_PREFIX+"plate";
    private final String FUNC_ACTIVITY_LIST = FUNC_PREFIX+"activitylist";
    private final String FUNC_ACTIVITY_DETAIL = FUNC_PREFIX+"activitydetail";
    private final String FUNC_GM_LOGIN = FUNC_PREFIX+"gmlogin";
    private final String FUNC_MY_MESSAGE = FUNC_PREFIX+"my_message";
    private final String FUNC_COMMENT_LIST = FUNC_PREFIX+"comment_list";
    private final String FUNC_LOTTERY = FUNC_PREFIX+"lottery";
    private final String FUNC_LOTTERY_LIST = FUNC_PREFIX+"lotterylist";
    private final String FUNC_LIFE_MAP = FUNC_PREFIX+"lifemap";
    private final String FUNC_GM_HTTP = FUNC_PREFIX+"gmhttp";
    private final String FUNC_GIFT_LIST = FUNC_PREFIX+"giftlist";
    
    public DeepLinkHandler() {
    }
    
    /**
     * 在欢迎页和主页时就不需要进入欢迎页了
     */
    public boolean handleLink(Activity activity, String url) {
        return handleLink(activity, url, false);
    }
    
    /**
     * 根据url类型做相应行为
     */
    public boolean handleLink(Activity activity, String url, boolean comeAtWelcome){
        boolean handled = false;
        if(AppUtils.isBlankOrNullString(url)){
            return handled;
        }
        
        /*GM系统附加参数：*/
        String id = "";
        String citycode = "";
        
        // Takes the text after the first "id=" up to the next "&" or the end:
        // "gmapp:func=postdetail&id=42&citycode=c1" gives id "42" and, below, citycode "c1". An
        // earlier "id=" inside another parameter name or value wins.
        if(url.contains(PARAM_ID)){
            int parameterPosition = url.indexOf(PARAM_ID);
            id = url.substring(parameterPosition + PARAM_ID.length());
            if(id.contains("&")){
                id = id.substring(0,id.indexOf("&"));
            }
        }
        if(url.contains(PARAM_CITYCODE)){
            int parameterPosition = url.indexOf(PARAM_CITYCODE);
            citycode = url.substring(parameterPosition + PARAM_CITYCODE.length());
            if(citycode.contains("&")){
                citycode = citycode.substring(0,citycode.indexOf("&"));
            }
        }
        
        
        // Filled before the branches, so postdetail fails on city code only when neither the link
        // nor the user's selection supplies one.
        if(TextUtils.isEmpty(citycode)) {
        	// 网址中无citycode时使用当前选择的城市
        	citycode = CityManager.getInstance().getUserSelectedCityCode();
        }
        
        // Tests run on the whole string, url= target included, so a gmhttp link whose target
        // contains an earlier name such as postdetail takes that earlier branch.
        if(url.contains(FUNC_PERSON_HOME)){
            // An empty id or "0" means the user's own page, opened only when
            // AppUtils.checkLoginOrGoLogin returns true; the link counts as handled either way.
            if(AppUtils.isBlankOrNullString(id) || id.equals("0")){
                boolean checkLoginOrGoLogin = AppUtils.checkLoginOrGoLogin(activity);
                if(checkLoginOrGoLogin){// 已经登录
                    AppUtils.openMyPage(activity);
                }
            }else{
               // An id equal to the signed-in user's uid also opens the own page; any other id
               // opens that user's page.
               if(AppUtils.isLoggedIn() && !AppUtils.isBlankOrNullString(id) && id.equals(BusOnlineApp.user.getUid()))// 本人
                {
                    AppUtils.openMyPage(activity);
                }else{// 不是本人
                    User mUser = new User();
                    mUser.setUid(id);
                    AppUtils.openPersonalPage(activity, mUser);
                }
            }
            handled = true;
        }
        else if(url.contains(FUNC_POST_DETAIL)){
            if(TextUtils.isEmpty(id) || TextUtils.isEmpty(citycode)) {
                return false;
            }
            Topic mTopic = new Topic();
            mTopic.setCitycode(citycode);
            mTopic.setId(id);
            AppUtils.openTopicSimple(activity, mTopic, false);
            handled = true;
        }
        else if(url.contains(FUNC_PLATE)){ // 打开板块
            AppUtils.openSection(activity, new Section(id, "", citycode));
            handled = true;
        }
        else if(url.contains(FUNC_ACTIVITY_LIST)){
            activity.startActivity(new Intent(activity, CommActListActivity.class));
            handled = true;
        }
        else if(url.contains(FUNC_ACTIVITY_DETAIL)){
            // Integer.parseInt throws for an empty or non-numeric id; the trace is printed,
            // nothing opens, and the link still counts as handled.
            try {
                Intent intent = new Intent(activity, CommActDetailActivity.class);
                intent.putExtra("activityId", Integer.parseInt(id));
                activity.startActivity(intent);// 打开专题活动
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = true;
        }
        else if(url.contains(FUNC_GM_LOGIN)){
            if(!AppUtils.isLoggedIn()) {
                activity.startActivityForResult(new Intent(activity, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
            }else{
                Toast.makeText(activity, R.string.has_login, Toast.LENGTH_SHORT).show();
            }
            handled = true;
        }
        else if(url.contains(FUNC_MY_MESSAGE)){
            // Config value 1 selects the IM-based message screen, any other value the older one.
            activity.startActivity(BusOnlineApp.getAppConfig().getPrivate_msg_using_im()==1? new Intent(activity, MyMessageActivityNew.class): new Intent(activity, MyMessageActivity.class));
            handled = true;
        }
        else if(url.contains(FUNC_COMMENT_LIST)){
            Intent intent = new Intent(activity, CommentListActivity.class);
            intent.putExtra("intent_isnewcomment",
                    false);
            activity.startActivity(intent);
            handled = true;
        }
        else if(url.contains(FUNC_LOTTERY) && !url.contains(FUNC_LOTTERY_LIST)){
            // 打开有奖专题
            try {
                Intent intent = new Intent(activity, LotteryActivity.class);
                // Only NumberFormatException is caught, with the same outcome as for activity
                // details.
                intent.putExtra("lottery_id", Integer.parseInt(id));
                activity.startActivity(intent);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            handled = true;
        }
        else if(url.contains(FUNC_LOTTERY_LIST)){
            activity.startActivity(new Intent(activity, LotteryListActivity.class));
            handled = true;
        }
        else if(url.contains(FUNC_LIFE_MAP)){ // 进入生活地图
            Intent intent = new Intent(activity, LifeMapActivity.class);
            // A missing or non-digit id is sent as 0.
            if(!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)){
                intent.putExtra("id",Integer.parseInt(id));
            }else{
                intent.putExtra("id",0);
            }
            activity.startActivity(intent);
            handled = true;
        }
        else if(url.contains(FUNC_GM_HTTP)){ // 打开Http的url地址
            // Everything after the first url= is taken, ampersands included, so a target with its
            // own query string stays whole; a missing or empty target opens nothing but still
            // counts as handled.
            if (url.contains(PARAM_URL)){
                int parameterPosition = url.indexOf(PARAM_URL);
                String mUrl = url.substring(parameterPosition+PARAM_URL.length());
                if(!TextUtils.isEmpty(mUrl)) {
                    AppUtils.openAdver(activity, mUrl,"");
                }
            }
            handled = true;
        }
        else if(url.contains(FUNC_GIFT_LIST)){ // 转入领好货
            // Only a MainActivity can switch to the gift tab; elsewhere the link is handled
            // without action.
            if(activity instanceof MainActivity)
                ((MainActivity)activity).openGiftTab();
            handled = true;
        }
        else{ // 找不到指定func
            // With comeAtWelcome set, an unknown function opens WelcomeActivity and counts as
            // handled; otherwise false leaves it to the caller.
            if(comeAtWelcome){ // 欢迎页无需再转入欢迎页首页
                activity.startActivity(new Intent(activity, WelcomeActivity.class)); // 转入欢迎页
                handled = true;
            }else{
                handled = false;
            }
        }
        return handled;
    }
}
