/*
 * Wraps the bus alarm service so that a screen can start it, bind to it and drive it.
 * bindAlarmService starts and binds the service, and once the connection arrives the caller's
 * track listener is registered on it. The track commands do not go through the binding; each is
 * sent as a broadcast limited to this app's package. Callers pair bindAlarmService with
 * unbindAlarmService, which removes the listener again, and call stopAlarmService to end the
 * started service.
 */
package com.quavivio.app.bus.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 对AlarmService的封装 使用者必须实现跟踪监听TrackListener
 */
public class AlarmServiceConnector {
    private Context context;
    /**
     * Non-null only between onServiceConnected and a disconnect or unbind, so getAlarmService can
     * return null right after bindAlarmService.
     */
    private AlarmService alarmService;
    private AlarmService.TrackListener listener;
    /**
     * Holds what bindService returned; unbindAlarmService does nothing while it is false.
     */
    private boolean bound;

    public AlarmService getAlarmService() {
        return alarmService;
    }

    /**
     * @param context
     * @param listener
     *            接收跟踪数据的监听
     */
    public AlarmServiceConnector(Context context, AlarmService.TrackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 启动并绑定AlarmService
     */
    public void bindAlarmService() {
        Intent i = new Intent(context, AlarmService.class);
        // Starting the service before binding keeps it running after unbind, until
        // stopAlarmService is called.
        context.startService(i);
        // BIND_AUTO_CREATE creates the service if it is not running; the listener is attached
        // later, in onServiceConnected.
        bound = context.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    public void changeLine(String lineId, String stationId) {
        Intent intent = new Intent(AlarmService.CHANGE_LINE_ACTION);
        // Restricting the broadcast to this package means only this app's receivers get the line
        // and station ids.
        intent.setPackage(context.getPackageName());
        intent.putExtra(AlarmService.EXTRA_LINE_ID, lineId);
        intent.putExtra(AlarmService.EXTRA_STATION_ID, stationId);
        context.sendBroadcast(intent);
    }

    public void stopTrack() {
        Intent intent = new Intent(AlarmService.STOP_TRACK_ACTION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void pauseTrack() {
        Intent intent = new Intent(AlarmService.PAUSE_TRACK_ACTION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void resumeTrack() {
        Intent intent = new Intent(AlarmService.RESUME_TRACK_ACTION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void changeStation(String stationId) {
        Intent intent = new Intent(AlarmService.CHANGE_STATION_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AlarmService.EXTRA_STATION_ID, stationId);
        context.sendBroadcast(intent);
    }

    /**
     * 解除绑定
     */
    public void unbindAlarmService() {
        // Unbinds whenever a bind is outstanding. The listener is removed only if a connection
        // was made, since it is never added before that.
        if (bound) {
            if (alarmService != null) {
                alarmService.removeListener(listener);
            }
            context.unbindService(connection);
            bound = false;
            alarmService = null;
        }
    }

    /**
     * 退出AlarmService
     */
    public boolean stopAlarmService() {
        Intent stopIntent = new Intent(context, AlarmService.class);
        // Returns true only if a running service matched the intent.
        return context.stopService(stopIntent);
    }

    /**
     * Callbacks arrive asynchronously after bindService; they are the only place alarmService is
     * set from the binder.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            alarmService = ((AlarmService.LocalBinder) service).getService();
            // 接收服务返回的数据
            alarmService.addListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // 停止接收服务返回的数据
            alarmService.removeListener(listener);
            alarmService = null;
        }
    };

}
