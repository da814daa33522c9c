/*
 * Runs a background thread that, every ten seconds while tracking is running, asks the API client
 * for vehicle tracking data for the current line and station and relays the results to registered
 * listeners through a Handler. The tracking state moves between running, paused and stopped.
 * Control broadcasts for line or station changes, resume, pause and stop write it, and so do
 * screen and connectivity changes. While paused, the thread waits on a shared lock until a resume
 * path notifies it, and interrupting the thread cuts its sleep or wait short so it reads the state
 * again. Bound clients reach the service through LocalBinder and register TrackListeners for
 * start, result, error, pause and stop callbacks.
 */
package com.quavivio.app.bus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.bean.CarTrackData;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.NetworkMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bus tracking alarm Service.
 */
public class AlarmService extends Service {

	/**
	 * The string resource id doubles as the notification id, so each arrival notification replaces
	 * one still shown.
	 */
	public final static int ARRIVING_MESSAGE_RES_ID = R.string.imcoming_message;
	
	public static final String CHANGE_LINE_ACTION = "ACTION_CHANGE_LINE";
	public static final String CHANGE_STATION_ACTION = "ACTION_CHANGE_STATION";
	public static final String STOP_TRACK_ACTION = "ACTION_STOP_TRACK";
	public static final String RESUME_TRACK_ACTION = "ACTION_RESUME_TRACK";
	public static final String PAUSE_TRACK_ACTION = "ACTION_PAUSE_TRACK";
	
	public static final String EXTRA_LINE_ID = "lineId";                                                              
	public static final String EXTRA_STATION_ID = "stationId";
	
	public static final String EXTRA_BUS_IDS = "busIds";
	public static final String EXTRA_CURRENT_TRACKING_BUS_ID = "currentTrackingBusID";
	public static final String EXTRA_PREVIOUS_STATION_ID = "previousStationId";
	
	/**
	 * Codes posted to ServiceHandler, which turns each into TrackListener callbacks; MSG_ARRIVED
	 * instead shows a notification.
	 */
	private static final int MSG_TRACK_STOP = 0;
	private static final int MSG_TRACK_RESULT = 1;
	private static final int MSG_ARRIVED = 2;
	private static final int MSG_TRACK_ERROR = 3;
	private static final int MSG_TRACK_PAUSE = 4;
	private static final int MSG_TRACK_START = 5;
	
	public static final String EXTRA_STATE = "state";

	public static final int STATE_STOP = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSE = 2;

	/**
	 * Starts paused, so the new thread waits on LOCK at once until a resume, line change,
	 * screen-on or network-connected event sets STATE_RUNNING and notifies.
	 */
	private int state = STATE_PAUSE;
	
	private int retryCount;

	private TrackingThread trackingThread;
	private ServiceHandler messageHandler;

	private NotificationManager notificationManager;

	private ConnectivityChangedReceiver connectivityReceiver;	// network status monitor
	private ScreenOnOffReceiver screenReceiver;		// screen status monitor

	/**
	 * Latest vehicle list from a successful response, replaced on each one.
	 */
	private ArrayList<Car> busCars;

	/**
	 * Tracking listeners registered by bound clients.<br>
	 * The Handler notifies them so they can update the UI.
	 */
	List<TrackListener> listeners;
	/**
	 * Joined vehicle ids from the last successful fetch; emptied when the line or station changes.
	 */
	private String lastBusIds = "";
	private String currentStationId = "";
	private String currentLineId = "";
	
	/**
	 * Static, so shared by every instance; both are reset to false on each line or station change.
	 */
	private static boolean arrivalNotified = false;
	private static boolean nearNotified = false;
	
	private IntentFilter connectivityFilter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);
	private IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	private IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

	private boolean screenOn = true;

	private final IBinder binder = new LocalBinder();

	/**
	 * Monitor the tracking thread waits on while paused; the resume paths set STATE_RUNNING and
	 * notify while holding it.
	 */
	private static Object LOCK = new Object();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// remember must use synchronized list.
		listeners = Collections.synchronizedList(new ArrayList<TrackListener>());
		// Built here in onCreate on the main thread, so its callbacks run there; it must exist
		// before the thread starts because the thread posts a pause message right away.
		messageHandler = new ServiceHandler(this);
		trackingThread = new TrackingThread();
		trackingThread.start();
		connectivityReceiver = new ConnectivityChangedReceiver();
		screenReceiver = new ScreenOnOffReceiver();
		registerReceiver(connectivityReceiver, connectivityFilter);
		// One receiver instance is registered under two filters so it gets both screen actions;
		// the single unregister in onDestroy removes both.
		registerReceiver(screenReceiver, screenOffFilter);
		registerReceiver(screenReceiver, screenOnFilter);
		registerActionReceiver();
	}

	/**
	 * Builds a high-priority, auto-cancelling notification whose ticker is the arrival string
	 * formatted with desc and whose text is desc; the small icon differs from API 21 on.
	 */
	void showArrivalNotification(String desc) {
		int notificationLargeIconId = R.drawable.ic_launcher;
		int notificationSmallIconId = Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notify_sdk21 : R.drawable.ic_notify;
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), notificationLargeIconId);
		String notificationTitle = getString(R.string.imcoming_message, desc);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(AlarmService.this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(notificationSmallIconId)
				.setLargeIcon(largeIcon)
				.setTicker(notificationTitle)
				.setContentTitle("\u4e0a\u8f66\u63d0\u9192")
				.setContentText(desc)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH)
				.setAutoCancel(true)
				.build();
		// The manager is fetched on first use and cached.
		if (notificationManager == null)
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null)
			notificationManager.notify(ARRIVING_MESSAGE_RES_ID, notification);
	}

	public void addListener(TrackListener listener) {
		// contains uses equals, so an already registered listener is not added twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TrackListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
		public AlarmService getService() {
			return AlarmService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TRACK_STOP));
		listeners.clear();
		// State is set to STATE_STOP before the interrupt so the woken thread sees it, reports
		// stop and leaves its loop.
		state = STATE_STOP;
		trackingThread.interrupt();
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(screenReceiver);
		unregisterReceiver(actionReceiver);
	}

	private class TrackingThread extends Thread {
		@SuppressWarnings("unused")
		@Override
		public void run() {
			// Each pass waits while paused, sleeps ten seconds, skips when no line is chosen,
			// reports an error when offline, and otherwise announces start and fetches.
			while (true) {
				try {					
					if (state != STATE_STOP) {
						synchronized (LOCK) {
							// The pause message goes out before waiting; wait returns on a notify
							// from a resume path or throws on interrupt, and the catch below
							// restarts the loop so the state is read again.
							if (state == STATE_PAUSE) {
								System.out.println("state == REQUEST_PAUSE_TRACK");
								Message pause = messageHandler.obtainMessage(MSG_TRACK_PAUSE);
								messageHandler.sendMessage(pause);
								LOCK.wait();
							}
						}						
						// An interrupt during this ten-second sleep ends it early through the
						// catch.
						sleep(10 * 1000);
						// Until CHANGE_LINE_ACTION supplies a line id, or while the app has no
						// current line, the thread keeps sleeping in ten-second steps.
						if (BusOnlineApp.sCurrentBusLine == null
								 || TextUtils.isEmpty(currentLineId)) {
							continue;
						}
						
						// Offline passes send listeners an error carrying the network_error text
						// and skip the query.
						if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
							Message errorMsg = messageHandler.obtainMessage(MSG_TRACK_ERROR);
							Response resp = new Response();
							resp.success = false;
							resp.msg = getApplicationContext().getString(R.string.network_error);
							errorMsg.obj = resp;
							messageHandler.sendMessage(errorMsg);
							continue;
						}
						Message msg = messageHandler.obtainMessage(MSG_TRACK_START);
						messageHandler.sendMessage(msg);
						// In debug mode listeners get onTrackStart but no query runs, so no result
						// follows.
						if (!BusOnlineAPIClient.debugMode) {
							Response response;
							// Line type 10 queries around the device location; a fix such as (0,
							// 31.2) has a zero coordinate, so both values come from the current
							// station when there is one. Other types use the station coordinates.
							if (BusOnlineApp.sCurrentBusLine.line_type == 10) {
								double currentLatitude = BusOnlineApp.getCurrentLocation().getLatitude();
								double currentLongitude = BusOnlineApp.getCurrentLocation().getLongitude();
								if (currentLatitude == 0 || currentLongitude == 0) {
									if (BusOnlineApp.sCurrentStationRef != null) {
										currentLatitude = BusOnlineApp.sCurrentStationRef.lat;
										currentLongitude = BusOnlineApp.sCurrentStationRef.lng;
									}
								}
								response = BusOnlineApp.mApiClient.getCarTrackData(hashCode(),
										BusOnlineApp.sCurrentBusLine.line_id,
										BusOnlineApp.sCurrentStationRef.id,
										currentLatitude,
										currentLongitude);
							} else {
								response = BusOnlineApp.mApiClient.getCarTrackData(hashCode(),
										BusOnlineApp.sCurrentBusLine.line_id,
										BusOnlineApp.sCurrentStationRef.id,
										BusOnlineApp.sCurrentStationRef.lat,
										BusOnlineApp.sCurrentStationRef.lng);
							}

							handleTrackResponse(response, msg);
						}
					} else {
						// Stop ends the thread: it tells listeners and breaks, and only onCreate
						// starts a tracking thread.
						System.out.println("state == REQUEST_STOP_TRACK");
						Message stopMsg = messageHandler
								.obtainMessage(MSG_TRACK_STOP);
						messageHandler.sendMessage(stopMsg);
						break;
					}
				} catch (Exception ex) {
					// Every exception, InterruptedException included, is swallowed and the loop
					// goes on; this is how interrupts from the pause and stop paths take effect.
					continue;
				}
			}
		}

		/**
		 * Failed responses send nothing, so listeners see only that pass's onTrackStart. On
		 * success busCars takes the list as received, possibly null, while listeners get the data
		 * with a null list replaced by an empty one.
		 */
		private void handleTrackResponse(Response response, Message trackStartMessage) {
			if (response.success) {
				if (busCars != null) {
					busCars = null;
				}
				CarTrackData data = (CarTrackData) response.data;
				busCars = data.busCarList;
				if (data.busCarList == null)
					data.busCarList = new ArrayList<>();
				Message msg = messageHandler.obtainMessage(MSG_TRACK_RESULT);
				msg.obj = data;
				messageHandler.sendMessage(msg);
				lastBusIds = AppUtils.joinCarIds(busCars);
			}
		}
	}

	static class ServiceHandler extends Handler {
		
		/**
		 * Weak reference so queued messages don't keep the service alive; once it is collected,
		 * messages are dropped.
		 */
		private final WeakReference<AlarmService> serviceRef;
		
		ServiceHandler(AlarmService alarmService) {
			this.serviceRef = new WeakReference<AlarmService>(alarmService);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AlarmService service = serviceRef.get();
			// A listener exception is printed and ends dispatch of that message, so later
			// listeners miss it.
			try {
				if (service != null) {
					switch (msg.what) {
					case MSG_TRACK_STOP:
						for (TrackListener listener : service.listeners) {
							listener.onTrackStop();
						}
						break;
					case MSG_TRACK_RESULT:
						for (TrackListener listener : service.listeners) {
							listener.onTrackResult((CarTrackData)msg.obj);
						}
						break;							
					case MSG_TRACK_ERROR:
						for (TrackListener listener : service.listeners) {
							listener.onTrackError(((Response) msg.obj).msg);
						}
						break;
					case MSG_TRACK_PAUSE:
						for (TrackListener listener : service.listeners) {
							listener.onTrackPause();
						}
						break;
					case MSG_TRACK_START:
						for (TrackListener listener : service.listeners) {
							listener.onTrackStart();
						}
						break;
					case MSG_ARRIVED:
						// Shows a notification built from msg.obj's text; a null obj is ignored.
						if(msg.obj != null) {
							System.out.println("arrived notify");
							service.showArrivalNotification(msg.obj.toString());
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Callbacks run on the main thread, where the handler was built.
	 */
	public interface TrackListener {
		void onTrackStart();

		void onTrackResult(CarTrackData ctd);

		void onTrackError(String msg);

		void onTrackStop();

		void onTrackPause();
	}

	public class ConnectivityChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while the tracking thread is alive; after a stop ends it, connectivity
			// changes are ignored.
			if (trackingThread != null && trackingThread.isAlive()) {
				ConnectivityManager connectMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
				if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
					System.out.println("network is connected");
					// When connected, only a paused thread is resumed; a running one is left as
					// is.
					if (state == STATE_PAUSE) {
						synchronized (LOCK) {
							state = STATE_RUNNING;
							LOCK.notify();	
						}
					}
				} else {
					System.out.println("network is not connected");
					// Listeners can get onTrackPause twice: once from here and once from the
					// thread when the interrupt sends it back to the pause check.
					state = STATE_PAUSE;
					trackingThread.interrupt();
					messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TRACK_PAUSE));
				}
			}
		}
	}

	public class ScreenOnOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (trackingThread != null && trackingThread.isAlive()) {
				String action = intent.getAction();
				// Screen off pauses like a lost network; screen on resumes only a paused thread.
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					System.out.println("screen off, pause track");
					screenOn = false;
					state = STATE_PAUSE;
					trackingThread.interrupt();
					messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TRACK_PAUSE));
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					if(state == STATE_PAUSE) {
						System.out.println("screen on, resume track");
						screenOn = true;
						synchronized (LOCK) {
							state = STATE_RUNNING;
							LOCK.notify();	
						}
					}
				}
			}
		}

	}
	
	/**
	 * Of the five control actions, only CHANGE_LINE_ACTION and RESUME_TRACK_ACTION wake a paused
	 * thread; CHANGE_STATION_ACTION resets the per-station fields and leaves the state unchanged.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (CHANGE_LINE_ACTION.equals(intent.getAction())) {
					// Both change actions clear the last ids, retry count and notified flags so
					// the new line or station starts fresh.
					lastBusIds = "";
					currentStationId = intent.getStringExtra(EXTRA_STATION_ID);
					currentLineId = intent.getStringExtra(EXTRA_LINE_ID);
					retryCount = 0;
					arrivalNotified = false;
					nearNotified = false;
					synchronized (LOCK) {
						state = STATE_RUNNING;
						LOCK.notify();
					}
				} else if (CHANGE_STATION_ACTION.equals(intent.getAction())) {
					lastBusIds = "";
					currentStationId = intent.getStringExtra(EXTRA_STATION_ID);
					retryCount = 0;
					arrivalNotified = false;
					nearNotified = false;
				} else if (STOP_TRACK_ACTION.equals(intent.getAction())) {
					// Stop and pause only set the state and interrupt; the thread then reports
					// stop or pause itself.
					state = STATE_STOP;
					if (trackingThread != null) {
						trackingThread.interrupt();
					}
				} else if (RESUME_TRACK_ACTION.equals(intent.getAction())) {
					synchronized (LOCK) {
						state = STATE_RUNNING;
						LOCK.notify();
					}
				} else if (PAUSE_TRACK_ACTION.equals(intent.getAction())) {
					state = STATE_PAUSE;
					if (trackingThread != null) {
						trackingThread.interrupt();
					}
				}
			}
		}
	};
	
	/**
	 * Called from onCreate; the filter covers all five control actions.
	 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter(CHANGE_LINE_ACTION);
		filter.addAction(CHANGE_STATION_ACTION);
		filter.addAction(STOP_TRACK_ACTION);
		filter.addAction(RESUME_TRACK_ACTION);
		filter.addAction(PAUSE_TRACK_ACTION);
		registerReceiver(actionReceiver, filter);		
	}
}
