/*
 * Handles push broadcasts. It parses the JSON payload into a NotificationMessage, updates unread
 * counters, hands every message that has extras to NotificationDispatcher, and may post a system
 * notification. Nothing happens unless the intent has extras, carries the push action, and the app
 * config's push flag is 1. Comment, like and red-packet-given pushes store the badge count and
 * signal MainActivity's handler. A notification is built only when the app is in the foreground or
 * the push is an alarm URL, and only for types that isPushTypeEnabled and the per-type switches in
 * NotificationHelper let through.
 */
package com.quavivio.app.bus.gpns;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.AppUtils;
import com.google.gson.Gson;
import com.dalrafen.badger.BadgeNotifier;

import net.goome.im.util.GMLog;

public class GPNSReceiver extends BroadcastReceiver {

    private final String tag = GPNSReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String rawMsg;
        GMLog.e(tag, "intent=" + intent.toString());
        Bundle bd = intent.getExtras();
        // Without extras there is no payload to read.
        if (bd == null) {
            //wrong intent
            return;
        }
        if (intent.getAction().equals("com.quavivio.app.ON_PUSH_NOTIFICATION")) {
            Log.i(tag, "push_open=" + BusOnlineApp.getAppConfig().getPush_onoff());
            // Only a push flag of 1 in the app config lets processing go on.
            if (BusOnlineApp.getAppConfig().getPush_onoff() == 1) {
                rawMsg = bd.getString("im_push_msg");
                GMLog.i(tag, "rawMsg=" + rawMsg);
                Log.i("pushdev", "rawMsg=" + rawMsg);
                // The empty message is the fallback: if the raw text is blank or Gson throws, its
                // extras stay null and everything below is skipped.
                NotificationMessage message = new NotificationMessage();
                if (!AppUtils.isBlankString(rawMsg)) {
                    try {
                        Gson gson = new Gson();
                        message = gson.fromJson(rawMsg, NotificationMessage.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PushNotifyExtras extr = message.getExtras();
                // The push type in the extras decides every step below.
                if (extr != null) {
                    int type_push = extr.getType();

                    if (type_push == NotificationMessage.TYPE_COMMENT || type_push == NotificationMessage.TYPE_LIKE
                            || type_push == NotificationMessage.TYPE_GET_REDPACKET) {
                        if (extr.getAps() != null) {
                            // The aps badge overwrites the stored comment unread count rather than
                            // adding to it.
                            PrefUtils.saveInt("unread_num_comment", extr.getAps().getBadge());
                        }
                        // The handler is null-checked because MainActivity.getHandler() may return
                        // none; message 1000 is the only signal sent.
                        Handler handler = MainActivity.getHandler();
                        if (handler != null) {
                            handler.sendEmptyMessage(1000);
                        }
                    }
                    //按类型分发处理
                    NotificationDispatcher.getInstance().dispatch(type_push, message);
                    // Outside the foreground, only alarm URL pushes reach the notification code.
                    if (AppUtils.isAppInForeground(context) || type_push == NotificationMessage.TYPE_ALARM_URL) {
                        String content = message.getContent();
                        // Types outside the enabled set return here, before any icon is decoded.
                        boolean switchEnable = isPushTypeEnabled(type_push);
                        if (!switchEnable) {
                            Log.i(tag, "push message type：type=" + type_push);
                            return;
                        }
                        int smallRes;
                        // API 21 and later get a separate small icon resource.
                        if (Build.VERSION.SDK_INT >= 21) {
                            smallRes = R.drawable.ic_notify_sdk21;
                        } else {
                            smallRes = R.drawable.ic_notify;
                        }
                        Bitmap largeIcon = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ic_launcher);
                        String appName = AppUtils.getAppLabel(context);
                        if (appName == null) {
                            appName = "";
                        }
                        int notiId = 0;
                        // type_intent is the mode passed to IntentFactory.createIntent; for types
                        // the switch below does not list, it stays 2 and notiId stays 0.
                        int type_intent = 2;
                        int unreadComment = 0;
                        int unreadchat = PrefUtils.getInt("unread_num_chat", 0);
                        // extr is always non-null here, so the fallback of 1 applies only when aps
                        // is missing.
                        if (extr != null && extr.getAps() != null) {
                            unreadComment = extr.getAps().getBadge();
                        } else {
                            unreadComment = 1;
                        }
                        int unreadredpacket = PrefUtils.getInt("unread_num_redpacket", 0);
                        switch (type_push) {
                            case NotificationMessage.TYPE_COMMENT:
                            case NotificationMessage.TYPE_LIKE:
                            case NotificationMessage.TYPE_GET_REDPACKET:
                                // Comment, like and red-packet-given notices need both the comment
                                // switch and the master switch; otherwise nothing is posted.
                                if (NotificationHelper.isCommentEnabled()) {
                                    type_intent = 2;
                                    notiId = NotificationMessage.NOTI_ID_COMMENT;
                                    if (unreadComment > 0) {
                                        // With a badge of 3, the text becomes the bracketed count
                                        // [3条] followed by the original content.
                                        content = "[" + unreadComment + "条]" + content;
                                    }
                                } else {
                                    return;
                                }
                                break;
                            case NotificationMessage.TYPE_CHAT:
                                // Chat pushes never post a notification from this receiver.
                                return;
                            case NotificationMessage.TYPE_NEARBY_REDPACKET:
                                if (NotificationHelper.isRedPacketEnabled()) {
                                    type_intent = 4;
                                    notiId = NotificationMessage.NOTI_ID_REDPACKET;
                                    unreadredpacket++;
                                    PrefUtils.saveInt("unread_num_redpacket", unreadredpacket);
                                    if (unreadredpacket > 0) {
                                        content = "[" + unreadredpacket + "条]" + content;
                                    }
                                } else {
                                    return;
                                }
                                break;
                            case NotificationMessage.TYPE_ALARM_URL:
                                // Alarm and task-status types skip any preference switch and are
                                // later posted with a per-type count of 1.
                                type_intent = 5;
                                notiId = NotificationMessage.NOTI_ID_ALARM;
                                break;
                            case NotificationMessage.TYPE_TB_TASK_STATUS:
                                type_intent = 6;
                                notiId = NotificationMessage.NOTI_ID_TB_STATUS;
                                break;
                            case NotificationMessage.TYPE_MDD_TASK_STATUS:
                                type_intent = 7;
                                notiId = NotificationMessage.NOTI_ID_MDD_STATUS;
                                break;
                            default:
                                break;
                        }
                        Intent notificationIntent = new IntentFactory().createIntent(context, type_intent, "", "", "");
                        if (type_push == NotificationMessage.TYPE_ALARM_URL) {
                            // Only alarm pushes carry the alarm link, under the alarm_url extra.
                            notificationIntent.putExtra("alarm_url", message.getAlarm());
                        }
                        // The request code comes from the current time in milliseconds truncated
                        // to int and usually differs between calls, so each notification keeps its
                        // own PendingIntent instead of FLAG_UPDATE_CURRENT replacing the previous
                        // one's extras.
                        PendingIntent pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // The total adds the chat, comment and red-packet counts; 2 chat, 3
                        // comment and 0 red packet give 5.
                        int unreadcount = unreadchat + unreadComment + unreadredpacket;
                        Log.i(tag, "unreadchat=" + unreadchat + "\n" + "unreadcomment=" + unreadComment + "\n" + "unreadredpacket=" + unreadredpacket);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setContentTitle(appName);
                        builder.setContentText(content);
                        builder.setContentIntent(pi);
                        builder.setTicker(content);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setAutoCancel(true);
                        // DEFAULT_ALL turns on the default sound, vibration and lights.
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        builder.setLargeIcon(largeIcon);
                        builder.setSmallIcon(smallRes);
                        Notification noti = builder.build();
                        // Each branch passes BadgeNotifier the notification, the id chosen above,
                        // the count for that type and the total.
                        switch (type_push) {
                            case NotificationMessage.TYPE_COMMENT:
                            case NotificationMessage.TYPE_LIKE:
                            case NotificationMessage.TYPE_GET_REDPACKET:
                                BadgeNotifier.showNotification(noti, notiId, context, unreadComment, unreadcount);
                                break;
                            case NotificationMessage.TYPE_CHAT:
                                BadgeNotifier.showNotification(noti, notiId, context, unreadchat, unreadcount);
                                break;
                            case NotificationMessage.TYPE_NEARBY_REDPACKET:
                                BadgeNotifier.showNotification(noti, notiId, context, unreadredpacket, unreadcount);
                                break;
                            case NotificationMessage.TYPE_ALARM_URL:
                            case NotificationMessage.TYPE_TB_TASK_STATUS:
                                BadgeNotifier.showNotification(noti, notiId, context, 1, unreadcount);
                                break;
                            case NotificationMessage.TYPE_MDD_TASK_STATUS:
                                BadgeNotifier.showNotification(noti, notiId, context, 1, unreadcount);
                                break;
                            default:
                                return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Because && binds tighter than ||, only the nearby red-packet type also requires auto-nearby
     * to be on. The other listed types pass on type alone, and unlisted types such as attention or
     * follow post are rejected.
     */
    private boolean isPushTypeEnabled(int type) {

        return (type == NotificationMessage.TYPE_CHAT || type == NotificationMessage.TYPE_COMMENT || type == NotificationMessage.TYPE_LIKE
                || type == NotificationMessage.TYPE_GET_REDPACKET || type == NotificationMessage.TYPE_NEARBY_REDPACKET && AppUtils.isAutoNearbyEnabled()
                || (type == NotificationMessage.TYPE_ALARM_URL) || (type == NotificationMessage.TYPE_TB_TASK_STATUS) || (type == NotificationMessage.TYPE_MDD_TASK_STATUS))
                ;
    }

}
