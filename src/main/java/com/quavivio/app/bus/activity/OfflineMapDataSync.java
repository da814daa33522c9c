/*
 * Copies offline map data files from one external-storage tree to another and merges their JSON
 * index files. syncOfflineData picks the h or l resolution folder pair, stores the chosen config
 * files and directories in fields, then starts mergeOfflineDataAsync, whose worker thread reads
 * those fields rather than its own parameters. Each index entry's lp value names a .dat file;
 * entries missing from the target index, or with a higher lv or lr in the source, are copied and
 * added, and the target index is rewritten in GBK. The outcome is posted to resultHandler as
 * message 0 or 1.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineMapDataSync {
	public static final String LOG_TAG = "OfflineCheckActivity";
	private static final String baiduMapVmpSuffix = "/BaiduMap/vmp";
	private static final String baiduMapSdkVmpSuffix = "/BaiduMapSDK/vmp";

	/**
	 * Resolved once at class load; every path below is built from it.
	 */
	private static final String externalStorageRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private static final String primaryHCfgPath = OfflineMapDataSync.externalStorageRoot + "/BaiduMap/vmp/h/DVUserdat.cfg";
	private static final String sdkHCfgPath = OfflineMapDataSync.externalStorageRoot + "/BaiduMapSDK/vmp/h/DVUserdat.cfg";
	private static final String primaryHDir = OfflineMapDataSync.externalStorageRoot + "/BaiduMap/vmp/h/";
	private static final String sdkHDir = OfflineMapDataSync.externalStorageRoot + "/BaiduMapSDK/vmp/h/";
	
	private static final String primaryLCfgPath = OfflineMapDataSync.externalStorageRoot + "/BaiduMap/vmp/l/DVUserdat.cfg";
	private static final String sdkLCfgPath = OfflineMapDataSync.externalStorageRoot + "/BaiduMapSDK/vmp/l/DVUserdat.cfg";
	private static final String primaryLDir = OfflineMapDataSync.externalStorageRoot + "/BaiduMap/vmp/l/";
	private static final String sdkLDir = OfflineMapDataSync.externalStorageRoot + "/BaiduMapSDK/vmp/l/";
	
	private File targetCfgFile;
	private File cfgFile;

	private String pendingFileName;
	/**
	 * Static, so they are shared by all instances; syncOfflineData sets them and the worker thread
	 * reads them.
	 */
	private static String sourceDirPath;
	private static String targetDirPath;
	private static String reserveDirPath;
	private static String reserveDirPathAlt;

	private Context appContext;

	public OfflineMapDataSync(Context context) {
		appContext = context;
	}

	public void syncOfflineData(String mapSource) {
		// Only the one source value shown is handled; the storage root and the source vmp
		// directory must exist, or the call logs and returns.
		if (mapSource.equals("BAIDU")) {
			File sdcardPath = new File(externalStorageRoot);
			if (!sdcardPath.exists()) {
				Log.e(LOG_TAG, "sdcardPath" + "sdcardPath" + " not exisits");
				return;
			}
			File baiduMapPath = new File(externalStorageRoot
					+ baiduMapVmpSuffix);
			if (!baiduMapPath.exists()) {
				Log.e(LOG_TAG, "baiduMapPath" + "baiduMapPath"
						+ " not exisits");
				return;
			}
			File fromHtResolutionPath = new File(externalStorageRoot
					+ baiduMapVmpSuffix + "/h");

			File toHtResolutionPath = new File(externalStorageRoot
					+ baiduMapSdkVmpSuffix + "/h");
			File fromLtResolutionPath = new File(externalStorageRoot
					+ baiduMapVmpSuffix + "/l");
			File toLtResolutionPath = new File(externalStorageRoot
					+ baiduMapSdkVmpSuffix + "/l");
			// The h pair is used when both of its directories exist, and the l pair only
			// otherwise, so at most one resolution is synced per call.
			if (fromHtResolutionPath.exists() && toHtResolutionPath.exists()) {
				File fromHCfgPath = new File(primaryHCfgPath);
				File toHCfgPath = new File(sdkHCfgPath);
				if (fromHCfgPath.exists()) {
					cfgFile = fromHCfgPath;
					targetCfgFile = toHCfgPath;
					sourceDirPath = primaryHDir;
					targetDirPath = sdkHDir;
					// The worker reads the fields just set, not these arguments.
					mergeOfflineDataAsync(cfgFile, targetCfgFile);
				}else {
					Log.e(LOG_TAG, "fromHCfgPath" + "fromHCfgPath" + " not exisits");
				}
			} else if (fromLtResolutionPath.exists()
					&& toLtResolutionPath.exists()) {
				File fromLCfgPath = new File(primaryLCfgPath);
				File toLCfgPath = new File(sdkLCfgPath);
				if (fromLCfgPath.exists()) {
					cfgFile = fromLCfgPath;
					targetCfgFile = toLCfgPath;
					sourceDirPath = primaryLDir;
					targetDirPath = sdkLDir;
					mergeOfflineDataAsync(cfgFile, targetCfgFile);
				}else {
					Log.e(LOG_TAG, "fromLCfgPath" + "fromLCfgPath" + " not exisits");
				}
			}else {
				Log.e(LOG_TAG, "resolutionPath" + "resolutionPath" + " not exisits");
			}
		}
	}

	/**
	 * Bound to the looper of the thread that built the instance; the worker posts 0 after a full
	 * merge and 1 on any exception, and neither case acts on them.
	 */
	private Handler resultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://success 
				break;
			case 1://error
				break;
			}
		};
		
	};
	
	/**
	 * Joins all lines without separators, decodes them as GBK and returns null on any failure,
	 * including a missing file or bad JSON.
	 */
	public JSONArray readJsonArray(File cfgFile) {
		JSONArray jsonArray = null;
		try {
			InputStreamReader isr = null;
			FileInputStream fis = new FileInputStream(cfgFile);
			try {
			isr = new InputStreamReader(fis, "GBK");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String fis_str = null;
			while ((fis_str = br.readLine()) != null) {
				sb.append(fis_str);
			}
			isr.close();
			jsonArray = new JSONArray(sb.toString());
			} finally {
				fis.close();
			}
		} catch (Throwable e) {
		}
		return jsonArray;
	}

	public void mergeOfflineDataAsync(final File cfgFile,
			final File targetCfgFile) {
		new Thread() {
			public void run() {
				super.run();
				ArrayList<String> candidateSourceFiles = new ArrayList<String>();
				String sourceFile;
				String targetFile;
				try {
					// A null result here makes the length call throw, which the catch below
					// reports as message 1.
					JSONArray sourceJson = readJsonArray(OfflineMapDataSync.this.cfgFile);
					JSONArray targetJson;
					// With no target index, every listed .dat inside both directories is copied,
					// then the source index is copied over whole.
					if (!OfflineMapDataSync.this.targetCfgFile.exists()) {
						for (int i = 0; i < sourceJson.length(); i++) {
							JSONObject jobj = sourceJson.getJSONObject(i);
							sourceFile = sourceDirPath + jobj.optString("lp")+ ".dat";
							targetFile = targetDirPath + jobj.optString("lp")+ ".dat";
							if (isInsideDir(sourceDirPath, sourceFile)
									&& isInsideDir(targetDirPath, targetFile)) {
								copyFile(sourceFile, targetFile, false);
							}
						}
						copyFile(OfflineMapDataSync.this.cfgFile,OfflineMapDataSync.this.targetCfgFile, false);
					} else {
						targetJson = readJsonArray(OfflineMapDataSync.this.targetCfgFile);
						for (int i = 0; i < sourceJson.length(); i++) {
							JSONObject sobj = sourceJson.getJSONObject(i);
							boolean isExist = false;
							boolean shouldOverWrite = false;
							for (int j = 0; j < targetJson.length(); j++) {
								JSONObject tobj = targetJson.getJSONObject(j);
								// Entries match by lp and the first match ends the scan; a target
								// entry with a lower lv or lr is dropped so the source entry
								// replaces it, e.g. target lv 3 against source lv 4.
								if (sobj.opt("lp").toString().equals(tobj.opt("lp").toString())) {
									isExist = true;
									if (tobj.optInt("lv") < sobj.optInt("lv")
											|| tobj.optInt("lr") < sobj
													.optInt("lr")) {
										targetJson = removeJsonItem(targetJson, j);
										shouldOverWrite = true;
										break;
									}
									break;
								}
							}
							// New or outdated entries are copied, and an entry is appended only
							// after a copy whose paths both stay inside their directories.
							if (isExist && shouldOverWrite ||!isExist) {
								sourceFile = sourceDirPath
										+ sobj.optString("lp") + ".dat";
								targetFile = targetDirPath
										+ sobj.optString("lp") + ".dat";
								if (isInsideDir(sourceDirPath, sourceFile)
										&& isInsideDir(targetDirPath, targetFile)) {
									copyFile(sourceFile, targetFile, false);
									targetJson.put(sobj);
								}
							}
						}
						// The merged index replaces the target file in GBK, with appended entries
						// after the kept ones.
						BufferedWriter writer = null;
						OutputStreamWriter osr = new OutputStreamWriter(
								new FileOutputStream(OfflineMapDataSync.this.targetCfgFile),
								"GBK");
						try {
						writer = new BufferedWriter(osr);
						writer.write(targetJson.toString());
						writer.flush();
						writer.close();
						} finally {
							osr.close();
						}
					}
					resultHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					resultHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Canonical paths resolve .. segments first; the added separator stops a sibling such as h2
	 * matching h, and the directory itself does not count as inside.
	 */
	private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Builds a new array without the given index; an index out of range gives a full copy.
	 */
	public static JSONArray removeJsonItem(JSONArray jsonArray, int position) {
		JSONArray newJson = new JSONArray();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				if (i == position) {
					continue;
				}
				newJson.put(jsonArray.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newJson;
	}

	/**
	 * If the target exists and isOverlay is true, nothing is copied and false is returned. With
	 * isOverlay false the target is replaced only after the copy has completed.
	 */
	public synchronized boolean copyFile(File oldPath, File newPath,boolean isOverlay) throws IOException {
		// Returns false when the source is missing. Being synchronized, calls on one instance run
		// one at a time; data goes to a .tmp sibling in 1 KB chunks, and a failure deletes it and
		// rethrows as IOException.
		boolean isSuccessful = false;

		if (oldPath.exists()) {
			if (newPath.exists()) {
				if (isOverlay) {
					return isSuccessful;
				}
			}
			File tmpPath = new File(newPath.getPath() + ".tmp");
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(oldPath);
				out = new FileOutputStream(tmpPath);
				byte[] buf = new byte[1024];
				int c;
				while ((c = in.read(buf)) > 0) {
					out.write(buf, 0, c);
				}
				out.flush();

			} catch (Throwable t) {
				tmpPath.delete();
				throw new IOException(t.toString());
			} finally {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			}
			// If the rename fails, the temporary file is removed and the call throws, leaving the
			// target as it was.
			if (!tmpPath.renameTo(newPath)) {
				tmpPath.delete();
				throw new IOException("rename failed: " + newPath);
			}
			isSuccessful = true;
		}
		return isSuccessful;
	}

	public boolean copyFile(String oldPath, String newPath, boolean isOverlay)
			throws IOException {
		// Wraps both paths as File and delegates to the File overload.
		File fOldPath = new File(oldPath);
		File fNewPath = new File(newPath);
		return copyFile(fOldPath, fNewPath, isOverlay);
	}

}
