/*
 * Loads bitmaps from URLs on a worker HandlerThread started on first use, keeps the latest result
 * and passes it to the listener on that worker thread, not the UI thread. release() stops the
 * worker, recycles the kept bitmap and drops the listener; a later loadImage starts a fresh
 * worker.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.quavivio.app.bus.bean.Share;

/**
 * 图片加载组件，通过setListener传入加载图片的回调接口
 */
public class BitmapLoader {

	public interface BitmapListener{
		void onBitmapLoaded(Bitmap bitmap);
	}
	
	private HandlerThread workerThread;
	private Handler workerHandler;
	private Bitmap bitmap = null;
	private BitmapListener listener; // 回调
	
	private void startWorker(){
		workerThread = new HandlerThread("work");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}
	
	public void loadShareImage(final Context context, Share pkg){
		if(pkg != null){
			loadImage(context, pkg.getPic());
		}
	}
	
	public void loadImage(final Context context, final String url){
		if(!AppUtils.isBlankOrNullString(url)){
			if(workerThread == null){
				startWorker();
			}
			// Captured so the task can tell, under the lock, whether release() has since cleared
			// or replaced workerHandler; if so the loaded bitmap is dropped and the listener is
			// not called.
			final Handler handler = workerHandler;
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bitmap loaded = BitmapUtils.loadBitmap(context, url);
					synchronized (BitmapLoader.this) {
						if (workerHandler != handler) {
							return;
						}
						bitmap = loaded;
						if (listener != null) {
							listener.onBitmapLoaded(bitmap);
						}
					}
				}
			});
		}
	}
	
	public synchronized void release(){
		if(workerHandler != null){
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
		}
		if(workerThread != null){
			workerThread.quit();
			workerThread = null;
		}
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
		if(listener != null){
			listener = null;
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setListener(BitmapListener listener) {
		this.listener = listener;
	}
}
