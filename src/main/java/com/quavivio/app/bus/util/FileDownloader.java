/*
 * Downloads a URL into a file with parallel HTTP Range requests. download() picks a thread count
 * from the active network type and calls downloadAsync, which runs downloadFile on a new thread;
 * that reads the Content-Length, preallocates a .tmp file, splits it into ranges and starts one
 * ChunkThread per range. Each chunk writes its own region and reports through a ChunkListener
 * whose methods lock the downloader to sum progress, count finished chunks and rename the temp
 * file once all finish, or report the first error. URL, temp file and counters live on the
 * instance and are never reset, so one instance serves one download.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * <b>项目名：</b>文件下载<br/>
 * <br/>
 * <b>内容摘要：</b>可加入自定义的线程数
 * 
 */
public class FileDownloader {
	/**
	 * Set by downloadFile before any chunk thread starts; each chunk opens its own connection from
	 * it.
	 */
	private URL url = null; // 下载地址
	private File tempFile; // 下载中的临时文件
	int finishedCount = 0;
	/**
	 * Limits chunk failures to one onError; a failure in downloadFile itself reports onError
	 * separately through downloadAsync.
	 */
	boolean failed = false;
	private int chunkSize; // 根据线程数计算每个线程下载的大小
	long downloadedBytes = 0;
	
	/**
	 * 根据当前网络状态启动线程异步下载文件
	 * 
	 * @param fileUrl 文件的网址
	 * @param dirPath 文件所在的文件夹
	 * @param fileName 文件的名称
	 * @param callback 下载的回调
	 * @param fileExt 文件的扩展名（默认使用URL的扩展名，此值可以提供也可以不提供）
	 * @throws Exception
	 */
	public void download(Context ctx, final String fileUrl, final String dirPath, 
			final String fileName, DownloadCallback callback, final String ... fileExt) throws Exception {
        // Stays 3 if the network type cannot be read. Below: GPRS and EDGE get 1, the listed 3G
        // types 2, other mobile types 3, Wi-Fi, WiMAX and Ethernet 4.
        int threadCount = 3;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();// 获取网络的连接情况
            // With no active or connecting network the method returns without calling the
            // callback.
            if (activeNetInfo == null
                    || !activeNetInfo.isConnectedOrConnecting()) {
                return;
            }
            int type = activeNetInfo.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE://类型为手机网络
                    int subType = activeNetInfo.getSubtype();//获取手机的网络类型
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:   //移动2G
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            threadCount = 1;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:  //联通3G WCDMA
                        case TelephonyManager.NETWORK_TYPE_CDMA:  //电信2G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            threadCount = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: //LTE 4G
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            threadCount = 3;
                            break;
                        default:
                            threadCount = 3;
                            break;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI://类型为无线WIFI网络
                case ConnectivityManager.TYPE_WIMAX://WiMax
                case ConnectivityManager.TYPE_ETHERNET: //以太网
                    threadCount = 4;
                    break;
                default:
                    threadCount = 3;
                    break;
            }

        } catch (Exception e) {

        }
		downloadAsync(fileUrl, dirPath, fileName, threadCount, callback, fileExt);
	}

	/**
	 * 启动线程异步下载文件
	 * 
	 * @param fileUrl 文件的网址
	 * @param dirPath 文件所在的文件夹
	 * @param fileName 文件的名称
	 * @param chunks 下载文件所需线程数
	 * @param callback 下载的回调
	 * @param fileExt 文件的扩展名（默认使用URL的扩展名，此值可以提供也可以不提供）
	 */
	public void downloadAsync(final String fileUrl, final String dirPath,
			final String fileName, final int chunks, final DownloadCallback callback, final String ... fileExt) {
		System.out.println("线程主线程开始=" + fileUrl);
		new Thread() {
			@Override
			public void run() {
				try {
					// All callbacks thus run on background threads; a bad URL, failed connection
					// or file error here reaches onError.
					downloadFile(fileUrl, dirPath, fileName, chunks, callback, fileExt);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("线程子线程开始=" + e);
					callback.onError();
				}
			}
		}.start();
	}

	/**
	 * 下载文件
	 * 
	 * @param fileUrl 文件的网址
	 * @param dirPath 文件所在的文件夹
	 * @param fileName 文件的名称
	 * @param chunks 下载文件所需线程数
	 * @param callback 下载的回调
	 * @param fileExt 文件的扩展名（默认使用URL的扩展名，此值可以提供也可以不提供）
	 */
	private void downloadFile(final String fileUrl, final String dirPath,
			final String fileName, final int chunks, final DownloadCallback callback, final String ... fileExt) throws Exception {
		url = new URL(fileUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);
		// HttpURLConnection gives -1 when the length is unknown or exceeds an int, so such
		// responses, like an empty one, end in onEmpty. This connection serves only the length.
		int len = conn.getContentLength();
		conn.disconnect();
		System.out.println("线程len=" + len);
		if (len <= 0) {
			callback.onEmpty();
			return;
		}
		
		File downloadDir = new File(dirPath);
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		final String filePath = buildFilePath(fileUrl, dirPath, fileName, fileExt);
		tempFile = new File(filePath + ".tmp");
		// Setting the length first lets each chunk seek straight to its region; mode rwd writes
		// content to storage synchronously.
		RandomAccessFile randOut = new RandomAccessFile(tempFile, "rwd");
		randOut.setLength(len);
		randOut.close();
		
		// Rounded-up division: len 10 with 3 chunks gives chunkSize 4 and ranges 0-3, 4-7 and 8-9,
		// the last end clamped from 11 to len-1.
		chunkSize = len % chunks == 0 ? len / chunks : len / chunks + 1;
		
		callback.onStart(len);
		
		for(int i=0; i<chunks; i++){
			final int index = i;
			long start = index * chunkSize;
			long end = chunkSize + start - 1;
			if(end >= len){
				end = len - 1;
			}
			System.out.println("线程" + i +"开始");
			new ChunkThread(index, start, end, new ChunkListener() {
				
				@Override
				public void onProgress(int chunkIndex, long chunkSize) {
					// chunkSize here is the parameter, the bytes of one read, not the field; the
					// lock serialises the total and the callback across chunk threads.
					synchronized (FileDownloader.this) {
						downloadedBytes += chunkSize;
						callback.onProgress(len, downloadedBytes);
					}
				}
				@Override
				public void onChunkFinished(int chunkIndex) {
					synchronized (FileDownloader.this) {
						// 记录完成的分段数
						finishedCount++;
						System.out.println("线程" + chunkIndex +"完成" + finishedCount+":"+chunks);
						// Needs every chunk to report finished; after any chunk error the count
						// never reaches chunks, so onComplete is not called and the .tmp file
						// stays.
						if(finishedCount == chunks){
							// 将临时文件重命名为正式文件
							tempFile.renameTo(new File(filePath));
							callback.onComplete(filePath);
						}
					}
				}

				@Override
				public void onChunkError(int chunkIndex) {
					System.out.println("线程" + chunkIndex +"error");
					synchronized (FileDownloader.this) {
						if (!failed) {
							failed = true;
							callback.onError();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 生成文件路径
	 * 
	 * @param fileUrl 文件的网址
	 * @param dirPath 文件所在的文件夹
	 * @param fileName 文件的名称
	 * @param fileExt 文件的扩展名（默认使用URL的扩展名，此值可以提供也可以不提供）
	 */
	private String buildFilePath(String fileUrl, String dirPath, String fileName, final String ... fileExt){
		if(AppUtils.isBlankString(fileName)){
			fileName = UrlUtils.fileNameFromUrl(fileUrl);
		}
		String ext = "";
		// Only the first extra argument counts; a null or blank value gives a name without
		// extension.
		if(fileExt != null && fileExt.length > 0){
			ext = fileExt[0];
		}
		else{
			// Otherwise the extension comes from the URL: query and fragment are cut, then the
			// text after the last dot of the last segment is used, so /d/a.tar.gz?v=1 gives gz and
			// /d/readme none.
			String path = fileUrl.split("[?#]")[0];
			String last = path.substring(path.lastIndexOf('/') + 1);
			String[] names = last.split("\\.");
			ext = names.length > 1 ? names[names.length - 1] : "";
		}
		
		if(ext == null || ext.trim().length() <= 0){
			return dirPath + File.separator + fileName;
		}
		else{
			return dirPath + File.separator + fileName + "." + ext;
		}
	}
	
	/**
	 * 线程下载进度的回调,用到此下载组建的应用层需要实现以下的方法
	 */
	public interface DownloadCallback{
		/**
		 * Called when the reported length is not positive; nothing is written.
		 */
		void onEmpty();
		
		/**
		 * Called with the full length after the temp file exists, before chunk threads start.
		 */
		void onStart(long fileSize);
		
		/**
		 * downloadedSize is the running total over all chunks.
		 */
		void onProgress(long fileSize, long downloadedSize);
		
		/**
		 * Called with the final path once every chunk has finished.
		 */
		void onComplete(String filePath);
		
		/**
		 * May come from the setup thread or, at most once, from the chunk threads.
		 */
		void onError();
	}
	
	
	/**
	 * 下载分段的回调
	 */
	interface ChunkListener{
		/**
		 * chunkSize is the byte count of a single read, not the size of the chunk.
		 */
		void onProgress(int chunkIndex, long chunkSize);
		
		void onChunkFinished(int chunkIndex);
		
		void onChunkError(int chunkIndex);
	}
	
	/**
	 * 下载片段的线程
	 */
	private final class ChunkThread extends Thread{

		private int index; // 分段序号
		private long rangeStart; // 开始位置
		private long rangeEnd; // 结束位置
		private ChunkListener listener;
		
		public ChunkThread(int index, long rangeStart, long rangeEnd, ChunkListener listener){
			this.index = index;
			this.listener = listener;
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
		}
		
		public void run(){
			RandomAccessFile out = null;
			try {
				// A separate file handle per thread keeps seek positions independent.
				out = new RandomAccessFile(tempFile, "rwd");
				out.seek(rangeStart);
				HttpURLConnection http = (HttpURLConnection) url.openConnection();
				http.setRequestMethod("GET");
				http.setReadTimeout(5 * 1000);
				// HTTP byte ranges include both ends.
				http.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
				long count = writeRange(out, http);
				// A transfer ending short, including one cut off by an IOException that writeRange
				// swallowed, goes to onChunkError.
				if(count >= rangeEnd-rangeStart){
					listener.onChunkFinished(index);
				}
				else{
					listener.onChunkError(index);
				}
			} catch (Exception e) {
				e.printStackTrace();
				listener.onChunkError(index);
			}
			finally{
				if(out != null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Returns the bytes written; an IOException while reading or writing ends the loop and the
		 * partial count is returned.
		 */
		private long writeRange(RandomAccessFile out, HttpURLConnection http){
			InputStream inStream = null;
			long totalLen = 0;
			try {
				inStream = http.getInputStream();
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = inStream.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					totalLen += length;
					listener.onProgress(index, length);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				if(inStream != null){
					try {
						inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return totalLen;
		}
	}
}
