/*
 * Checks the server for a newer app build and starts APK or patch downloads through
 * DownloadingService. update() registers serverResultCallback with RequestService, and a
 * MSG_CHECK_UPDATE message on the handler calls checkUpdate(), which stores the returned request
 * id in checkUpdateId. When a type-1064 response with that id arrives, the id is recorded in
 * checkIdList so it is handled once. The listener then gets Yes, or No after any patch download
 * has started. All state is static and shared; if no listener is set, matching responses are
 * skipped and not recorded.
 */
package com.quavivio.app.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.DownloadingService;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppInitHelper;
import com.quavivio.app.bus.util.BitmapUtil2;

import java.io.File;
import java.util.ArrayList;

public class GoomeUpdateAgent {
    /**
     * The only message code the handler acts on; it triggers checkUpdate().
     */
    private static final int MSG_CHECK_UPDATE = 123456;
    private static final String TAG = GoomeUpdateAgent.class.getSimpleName();
    private static GoomeUpdateListener mUpdateListener = null;
    private static CheckUpdateHandler mHandler = new CheckUpdateHandler();
    /**
     * Request id from requestAppUpdate; only a response whose messageid equals it is handled.
     */
    static int checkUpdateId;
    private static RequestService mServiceAdapter;
    /**
     * Grows by one entry per handled check response and is searched linearly by findId().
     */
    private static ArrayList<Integer> checkIdList = new ArrayList<Integer>();
    
    public static void setUpdateListener(GoomeUpdateListener listener) {
        mUpdateListener = listener;
    }
    public static void update(Context context) {
        // Exceptions are printed and swallowed, so mServiceAdapter may stay null and checkUpdate()
        // then sends nothing.
        try {
            mServiceAdapter = RequestService.getInstance(context);
            mServiceAdapter.registerCallback(serverResultCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static RequestService.ResponseCallback serverResultCallback = new RequestService.ResponseCallback() {
        @Override
        public void callback(Response obj) {
            // -551: network error; 1064: check-update request
            if(obj.errcode == -551) {
                Toast.makeText(BusOnlineApp.mApp, BusOnlineApp.mApp.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }else if(obj.requestType == 1064 && mUpdateListener!=null && checkUpdateId==obj.messageid && !findId(checkUpdateId)) {
                checkIdList.add(checkUpdateId);
                if(obj.data!=null) {
                    // A failed response or null data reaches the listener with no callback at all.
                    if(obj.success) {
                        GoomeUpdateInfo info = (GoomeUpdateInfo) obj.data;
                        if(info.update) {
                            mUpdateListener.onUpdateReturned(GoomeUpdateStatus.Yes, info);
                        }else {
                            // The patch download is started before the listener hears No, using
                            // the context from AppInitHelper rather than a caller's.
                            if(info.patchUpdate) {
                                startPatchDownload(AppInitHelper.getInstance().getContext(), info);
                            }
                            mUpdateListener.onUpdateReturned(GoomeUpdateStatus.No, info);
                        }
                    }
                }
            }
        }
    };
    
    private static boolean findId(int id) {
        boolean isExisted = false;
        for(Integer oId : checkIdList) {
            // The Integer is unboxed, so values are compared rather than object identity.
            if(oId == id) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }
    
    public static void showUpdateDialog(Context context, GoomeUpdateInfo updateInfo, boolean isCheckUpdateByUser) {
        // Does nothing unless update is true, so a No result never opens the dialog.
        if(context != null && updateInfo != null && updateInfo.update) {
            Intent intent = new Intent(context, GoomeUpdateDialogActivity.class);
            intent.putExtra("updateInfo", updateInfo);
            intent.putExtra("isCheckUpdateByUser", isCheckUpdateByUser);
            context.startActivity(intent);
        }
    }

    /**
     * Returns null when updateInfo is null or BitmapUtil2 reports storage not ready for the
     * isOnlyWifi setting; for package com.x, verCode 12 and newMd5 abc the result ends in
     * Downloads/com.x_12_abc.apk.
     */
    public static String getPath(Context context, GoomeUpdateInfo updateInfo, boolean isOnlyWifi) {
        String path = null;
        if (updateInfo != null) {
            if (BitmapUtil2.isExternalStorageReady(context, isOnlyWifi)) {
                path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + context.getApplicationInfo().packageName + "_" + updateInfo.verCode + "_" + updateInfo.newMd5 + ".apk";
            }
        }
        return path;
    }

    /**
     * Hands the info, path and flags to DownloadingService under fixed bundle keys; isFromDialog
     * is sent as updateNotify. Nothing starts when getPath() returns null.
     */
    public static void startDownload(Context context, GoomeUpdateInfo updateInfo, boolean isOnlyWifi, boolean isFromDialog) {
        Log.d("GoomeUpdateAgent", "使用新下载器");
        String path = getPath(context, updateInfo, isOnlyWifi);
        if (path != null) {
            File file = new File(path);
            Intent intent = new Intent(context, DownloadingService.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("updateInfo", updateInfo);
            bundle.putString("path", path);
            bundle.putBoolean("onlyWifi", isOnlyWifi);
            bundle.putBoolean("updateNotify", isFromDialog);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    public static void startPatchDownload(Context context, GoomeUpdateInfo updateInfo) {
        Log.i(TAG, "start download patch");
        String path = null;
        if (updateInfo != null) {
            if (BitmapUtil2.isExternalStorageReady(context, false)) {
                // The name uses the installed version name plus patchCode and a _patch_ marker, so
                // it differs from full-APK names built by getPath().
                path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + context.getApplicationInfo().packageName + "_" + AppInitHelper.getInstance().getVersionName() + "_patch_" + updateInfo.patchCode + ".apk";
                Log.i(TAG, "patch path = " + path + "\n" + updateInfo.toString());
            }
        }
        if (path != null) {
            File file = new File(path);
            Intent intent = new Intent(context, DownloadingService.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("updateInfo", updateInfo);
            bundle.putString("path", path);
            // Patch downloads pass fixed flags: onlyWifi and updateNotify false, patch true.
            bundle.putBoolean("onlyWifi", false);
            bundle.putBoolean("updateNotify", false);
            bundle.putBoolean("patch", true);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }
    
    /**
     * The callback's hashCode goes to the server request; on an exception or a null adapter,
     * checkUpdateId keeps its previous value.
     */
    private static void checkUpdate(int callbackHash) {
        try {
            if(mServiceAdapter!=null)
            checkUpdateId = mServiceAdapter.requestAppUpdate(callbackHash);
        } catch (Exception e) {
        }
    }

   /**
    * The no-argument Handler constructor binds it to the Looper of the thread that first loads
    * this class.
    */
   private static class CheckUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_CHECK_UPDATE:
                checkUpdate(serverResultCallback.hashCode());
                break;
            }            
            // Other message codes reach only the base handler.
            super.handleMessage(msg);
        }
    }
}
