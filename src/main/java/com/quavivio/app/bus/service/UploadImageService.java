/*
 * Uploads queued images to the server in chunks, resuming from whatever offset the server reports.
 * onCreate loads the queue from the upload database and, if it is not empty, starts an
 * UploadWorker thread and a connectivity receiver. The worker reads each file chunk by chunk and
 * posts each chunk with uploadChunk. Between chunks it waits on lock while no usable network is
 * up, and checkNetworkState wakes it. Progress and results go through UploadHandler to the
 * listener set by a bound client. Only images the server reports as finished are deleted from the
 * database, so the others are retried the next time the service is created.
 */
package com.quavivio.app.bus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Image;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadImageService extends Service {

	private static final String TAG = "UploadImageService";
	private static final String UPLOAD_URL = "http://" + BusOnlineAPIClient.effectiveHost("alarm.example") + "/postAlarmPic";

	/**
	 * Chunk sizes are 5120 bytes for mobile and 20480 for wifi; checkNetworkState picks one of
	 * them.
	 */
	private static final long MOBILE_CHUNK_SIZE = 1024 * 5;
	private static final long WIFI_CHUNK_SIZE = 1024 * 20;

	private static final int MSG_PROGRESS = 1001;
	private static final int MSG_DONE = 1002;

	/**
	 * Counts consecutive failed chunk attempts for one image; a successful chunk resets the count.
	 */
	private static final int MAX_RETRIES = 50;

	private static int NOTIFICATION_ID = R.layout.actionbar_layout;

	private NotificationManager notificationManager;
	private ConnectivityManager connectivityManager;
	private ConnectivityReceiver connectionReceiver;

	private HttpClient httpClient;
	private UploadWorker workThread;

	private UploadImageDatabase database;

	private RandomAccessFile currentFile;
	/**
	 * Filled from the database in onCreate and walked by the worker's iterator; enqueue appends to
	 * it while holding the list's own monitor.
	 */
	private List<Image> imageQueue;
	private UploadListener listener;
	private UploadHandler uiHandler;

	/**
	 * Read by the worker before each chunk, so a network change takes effect on the next chunk.
	 */
	private long chunkSize = MOBILE_CHUNK_SIZE;
	private boolean wifiOnly = false;
	private boolean wifiConnected;
	private boolean mobileConnected;
	
	/**
	 * Monitor shared by the worker, which waits on it, and checkNetworkState, which calls
	 * notifyAll once a suitable network is connected.
	 */
	private Object lock = new Object();

	public UploadImageService() {
	}

	public List<Image> getImageQueue() {
		return imageQueue;
	}

	public void setListener(UploadListener l) {
		listener = l;
	}

	public void clearListener() {
		listener = null;
	}

	/**
	 * Connect timeout 5 s, read timeout 30 s; the thread-safe connection manager lets onDestroy
	 * shut it down from another thread.
	 */
	private void initHttpClient() {
		HttpParams httpParams = new BasicHttpParams();

		httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		httpParams.setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpParams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
	}

	@SuppressWarnings("deprecation")
	private void showProgressNotification(int progress) {
		Log.d(TAG, progress + " percent");
		Notification n = (new NotificationCompat.Builder(this))
				.setWhen(System.currentTimeMillis())
				.setContentTitle(String.format("正在上传图片[1/%d]", imageQueue.size()))
				.setProgress(100, progress, false)
				.setSmallIcon(R.drawable.upload)
				.setContentText("已上传"+progress+"%")
				.build();
		notificationManager.notify(NOTIFICATION_ID, n);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		uiHandler = new UploadHandler(this);

		database = new UploadImageDatabase(this);
		imageQueue = database.getAllImages();

		// With nothing to upload no worker or receiver is created, which is why onDestroy checks
		// each field for null.
		if (imageQueue.size() == 0) {
			Log.d(TAG, "上传队列为空，stop self");
			stopSelf();
		} else {
			workThread = new UploadWorker(uiHandler);
			workThread.start();

			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			connectionReceiver = new ConnectivityReceiver();
			// Sets the connection flags and the chunk size before the worker's first check, rather
			// than waiting for the first broadcast.
			checkNetworkState();
			registerReceiver(connectionReceiver, filter);
			Log.d(TAG, "register connection receiver");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (workThread != null) {
			// Sets the stop flag and interrupts, which wakes the worker from lock.wait or its
			// sleep between files.
			workThread.requestStop();
		}

		if (uiHandler != null) {
			// Messages still queued after this reach no listener, because handleMessage checks the
			// service reference.
			uiHandler.detach();
		}

		if (database != null) {
			Log.d(TAG, "close db");
			database.close();
		}

		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}

		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
		
		if (connectionReceiver != null) {
			Log.d(TAG, "unregister connection receiver");
			unregisterReceiver(connectionReceiver);
		}
	}

	/**
	 * Reads up to chunkSize bytes at offset, posts them with the image's size, offset and
	 * checksum, and returns the offset the server reports. For example, with totalSize 12000,
	 * offset 10240 and chunk 5120, size is 1760. On a non-200 status or a reply without success,
	 * the offset passed in is returned unchanged, so the worker sends the same range again.
	 */
	private long uploadChunk(Image image, long offset, long chunkSize) throws Exception {

		int size = (int) Math.min(chunkSize, currentFile.length() - offset);
		Log.d(TAG, "ready to upload " + size + " bytes from offset:" + offset);

		HttpPost post = new HttpPost(UPLOAD_URL);

		currentFile.seek(offset);
		byte[] buffer = new byte[size];
		currentFile.read(buffer);
		long xor = calculateXor(buffer);

		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// Only the part of the md5 field before its last underscore is sent.
		multipartEntity.addPart("md5", new StringBody(image.md5.substring(0, image.md5.lastIndexOf('_'))));
		multipartEntity.addPart("total_size", new StringBody(String.valueOf(image.totalSize)));
		multipartEntity.addPart("offset", new StringBody(String.valueOf(offset)));
		multipartEntity.addPart("xor", new StringBody(String.valueOf(xor)));
		multipartEntity.addPart("size", new StringBody(String.valueOf(buffer.length)));
		multipartEntity.addPart("content", new ByteArrayBody(buffer, "image/jpeg", image.path.substring(image.path.lastIndexOf("/") + 1)));
		
        post.setEntity(multipartEntity);

		HttpResponse response = null;
		if (httpClient != null) {
			response = httpClient.execute(post);
		}

		if (response != null && response.getStatusLine() != null) {
			final int code = response.getStatusLine().getStatusCode();

			if (code == HttpURLConnection.HTTP_OK) {
				final String responseText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

				Log.d(TAG, responseText);

				JSONObject jo = new JSONObject(responseText);

				if (jo != null && jo.optBoolean("success")) {
					JSONObject joo = jo.optJSONObject("data");

					if (joo != null) {
						boolean finish = joo.optBoolean("finish");
						// The server's offset replaces the local one, so the server decides where
						// the next chunk starts.
						offset = joo.optLong("offset");
						String md5 = joo.optString("photo-md5");
						
						if (finish) {
							// Returning exactly totalSize is what ends the worker's chunk loop.
							offset = image.totalSize;
						}
					}
				}
			} else {
				Log.d(TAG, "Http status code:" + response.getStatusLine().getStatusCode());
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			}
		}

		return offset;
	}

	/**
	 * Joins every line with a trailing newline; if an IOException occurs, it returns what was read
	 * up to that point.
	 */
	private String readStream(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * XORs each complete 4-byte group, read little-endian. Trailing bytes are left out: 1760 bytes
	 * give 440 groups, and a 6-byte buffer uses only its first 4 bytes.
	 */
	private long calculateXor(byte[] data) throws Exception {
		long xor = 0;
		int sn = data.length / 4;
		int index = 0;
		
		for (int i = 0; i < sn; i++) {
			byte[] buf = new byte[4];
			System.arraycopy(data, index, buf, 0, buf.length);
			xor = xor ^ bytesToLong(buf);
			index += 4;
		}
		
		return xor;
	}
	
	/**
	 * b[0] is the lowest byte, so {0x01,0x02,0x03,0x04} gives 0x04030201; the masking keeps the
	 * result in 0 to 2^32-1.
	 */
	private long bytesToLong(byte[] b) throws Exception {
        long s = 0;
        long s0 = b[3] & 0xff;
        long s1 = b[2] & 0xff;
        long s2 = b[1] & 0xff;
        long s3 = b[0] & 0xff;
        s0 <<= 24;
        s1 <<= 16;
        s2 <<= 8;
        s |= s0;
        s |= s1;
        s |= s2;
        s |= s3;
        return s;
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the system kills the service it recreates it, and onCreate reloads the queue from the
		// database.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public UploadImageService getService() {
			return UploadImageService.this;
		}
	}

	private class UploadWorker extends Thread {

		private Handler handler;
		private boolean stopRequested;
		private long lastProgressTime;

		/**
		 * The flag alone would not end a thread blocked in wait or sleep, so the thread is
		 * interrupted as well.
		 */
		public void requestStop() {
			stopRequested = true;
			interrupt();
		}

		public UploadWorker(Handler h) {
			this.setPriority(Thread.NORM_PRIORITY);
			this.handler = h;
		}

		public void run() {
			Log.d(TAG, "work thread start...");

			if (httpClient == null) {
				initHttpClient();
			}

			if (stopRequested) {
				stopSelf();
				Log.d(TAG, "work thread stop...");
				return;
			}

			// The iterator is also used to remove images, so the queue shrinks as images finish or
			// are dropped.
			Iterator<Image> iterator = imageQueue.iterator();

			fileLoop:
			while (iterator.hasNext() && !stopRequested) {
				Image image = iterator.next();
				// Every image starts at offset 0, and the server's first reply moves it to the
				// resume point.
				long offset = 0;
				int retryCount = MAX_RETRIES;

				try {
					currentFile = new RandomAccessFile(image.path, "r");
					image.totalSize = currentFile.length();

					// 显示通知
					showProgressNotification(0);
					lastProgressTime = SystemClock.elapsedRealtime();

					Log.d(TAG, "start to upload image:" + image.md5 + " size:" + image.totalSize);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Dropped from the queue and reported, but the database row is left in place.
					iterator.remove();
					Message m = handler.obtainMessage();
					m.what = MSG_DONE;
					m.arg1 = UploadListener.FILE_NOT_FOUND;
					m.obj = image;
					handler.sendMessage(m);
					Log.d(TAG, image.path + " not found! remove it");
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG, "can't get file length,continue");
					Message m = handler.obtainMessage();
					m.what = MSG_DONE;
					m.arg1 = UploadListener.READ_ERROR;
					m.obj = image;
					handler.sendMessage(m);
					closeCurrentFile();
					iterator.remove();
					continue;
				}

				while (offset != image.totalSize && !stopRequested) {

					// 在这进行网络是否可用的判断，没有的话就wait()
					synchronized (lock) {
						if (wifiOnly) {
							if (!wifiConnected) {
								// wait for wifi
								try {
									Log.d(TAG, "wifi not available, wait");
									lock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
									if (stopRequested) {
										Log.d(TAG, "work thread stop...");
										closeCurrentFile();
										return;
									}
								}
							}
						} else {
							if (!mobileConnected && !wifiConnected) {
								// wait for any network connection
								try {
									Log.d(TAG, "network not available, wait");
									lock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
									if (stopRequested) {
										Log.d(TAG, "work thread stop...");
										closeCurrentFile();
										return;
									}
								}
							}
						}
					}

					try {
						offset = uploadChunk(image, offset, chunkSize);

						Message m = handler.obtainMessage();
						m.what = MSG_PROGRESS;
						m.obj = image;
						// Integer percent, for example offset 10240 of 40960 gives 25.
						m.arg1 = (int) ((double) offset / image.totalSize * 100);

						// The notification is updated at most once a second, but the listener gets
						// a message for every chunk.
						if (SystemClock.elapsedRealtime() - lastProgressTime > 1000) {
							// 显示通知栏
							showProgressNotification(m.arg1);
							lastProgressTime = SystemClock.elapsedRealtime();
						}

						handler.sendMessage(m);

						retryCount = MAX_RETRIES;
					} catch (Exception e) {
						e.printStackTrace();

						retryCount--;

						// After 50 consecutive exceptions the image is dropped from the queue,
						// closed and reported, and the outer loop moves on to the next image.
						if (retryCount <= 0) {
							Log.d(TAG, "failed too much,remove it, try next");
							closeCurrentFile();
							iterator.remove();
							Message m = handler.obtainMessage();
							m.what = MSG_DONE;
							m.arg1 = UploadListener.TOO_MANY_FAILURES;
							m.obj = image;
							handler.sendMessage(m);
							continue fileLoop;
						}
					}
				}

				closeCurrentFile();

				// upload complete, remove from queue and database
				if (offset == image.totalSize) {
					iterator.remove();
					Message m = handler.obtainMessage();
					m.what = MSG_DONE;
					m.arg1 = UploadListener.COMPLETED;
					m.obj = image;
					handler.sendMessage(m);
					database.deleteByMd5(image.md5);
					Log.d(TAG, image.md5 + " 上传完成,移除");
				}

				try {
					// Pauses 30 ms between images; an interrupt here ends the thread only if a
					// stop was requested.
					sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
					if (stopRequested) {
						Log.d(TAG, "work thread stop...");
						return;
					}
				}

			} // while end

			Log.d(TAG, "上传队列为空，stop service,exit work thread");
			// Reached once the queue is exhausted or a stop was requested.
			stopSelf();

		}
	}

	/**
	 * Created on the main thread in onCreate, so listener callbacks run there; it holds the
	 * service only until detach.
	 */
	private static class UploadHandler extends Handler {
		private UploadImageService service;

		public UploadHandler(UploadImageService s) {
			this.service = s;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				if (service != null && service.listener != null) {
					service.listener.onProgress((Image) msg.obj, msg.arg1);
				}
				break;
			case MSG_DONE:
				if (service != null && service.listener != null) {
					service.listener.onFinished((Image) msg.obj, msg.arg1);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

		public void detach() {
			service = null;
		}

	}

	/**
	 * The codes are passed to onFinished as arg1 of MSG_DONE messages.
	 */
	public interface UploadListener {

		int COMPLETED = 1;
		int FILE_NOT_FOUND = 2;
		int READ_ERROR = 3;
		int TOO_MANY_FAILURES = 4;

		void onProgress(Image image, int percent);

		void onFinished(Image image, int code);
	}

	/**
	 * Recomputes the network state on every connectivity change.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				checkNetworkState();
			}
		}
	}

	/**
	 * A null NetworkInfo leaves that flag at its previous value. Wifi takes precedence for the
	 * chunk size, and with neither network connected the size stays as it was.
	 */
	private void checkNetworkState() {
		
		Log.d(TAG, "check network connection state");
		
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mobileInfo != null) {
			mobileConnected = mobileInfo.isConnected();
		}

		if (wifiInfo != null) {
			wifiConnected = wifiInfo.isConnected();
		}

		if (wifiConnected) {
			chunkSize = WIFI_CHUNK_SIZE;
		} else if (mobileConnected) {
			chunkSize = MOBILE_CHUNK_SIZE;
		}

		synchronized (lock) {

			if (wifiOnly) {
				if (wifiConnected) {
					Log.d(TAG, "isWifiOnly && isWifiAvailable, notify!");
					lock.notifyAll();
				}
			} else {
				if (wifiConnected || mobileConnected) {
					Log.d(TAG, "network available, notify!");
					lock.notifyAll();
				}
			}

		}
	}

	/**
	 * Rejects an image with an empty md5 or path, or with an md5 already queued; it adds to the
	 * in-memory queue only and writes nothing to the database.
	 */
	public boolean enqueue(Image image) {
		if (!TextUtils.isEmpty(image.md5) && !TextUtils.isEmpty(image.path)) {
			synchronized (imageQueue) {
				// 已经存在的md5的不添加
				for (int i = 0; i < imageQueue.size(); i++) {
					if(imageQueue.get(i).md5.equals(image.md5))
						return false;
				}
				return imageQueue.add(image);
			}
		}
		return false;
	}

	/**
	 * Setting the field to null makes repeated calls harmless.
	 */
	private void closeCurrentFile() {
		if (currentFile != null) {
			try {
				currentFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			currentFile = null;
		}
	}

}
