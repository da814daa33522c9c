package com.quavivio.app.bus.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.quavivio.app.bus.util.BitmapUtil2;
import com.quavivio.app.bus.util.FileDownloader;
import com.quavivio.app.update.GoomeUpdateInfo;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

/**
 * Downloads a new APK or a Tinker patch for GoomeUpdateAgent. Extras: updateInfo (its url is
 * fetched), path (where the file goes), onlyWifi, updateNotify (the user asked from the update
 * dialog: the installer opens when the APK is ready) and patch (the file is handed to Tinker).
 * A file already at path is used without downloading again.
 */
public class DownloadingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        GoomeUpdateInfo info = extras == null ? null : (GoomeUpdateInfo) extras.getParcelable("updateInfo");
        final String path = extras == null ? null : extras.getString("path");
        if (info == null || path == null || info.url == null
                || (extras.getBoolean("onlyWifi") && !BitmapUtil2.isExternalStorageReady(this, true))) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final boolean patch = extras.getBoolean("patch");
        final boolean updateNotify = extras.getBoolean("updateNotify");
        File file = new File(path);
        if (file.exists()) {
            onDownloaded(path, patch, updateNotify);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // FileDownloader adds the extension itself, so the name is passed without ".apk".
        String name = file.getName();
        if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - ".apk".length());
        }
        try {
            new FileDownloader().download(this, info.url, file.getParent(), name, new FileDownloader.DownloadCallback() {
                @Override
                public void onEmpty() {
                    stopSelf(startId);
                }

                @Override
                public void onStart(long fileSize) {
                }

                @Override
                public void onProgress(long fileSize, long downloadedSize) {
                }

                @Override
                public void onComplete(String filePath) {
                    onDownloaded(filePath, patch, updateNotify);
                    stopSelf(startId);
                }

                @Override
                public void onError() {
                    stopSelf(startId);
                }
            }, "apk");
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * A patch goes to Tinker; an APK asked for from the dialog opens the system installer.
     */
    private void onDownloaded(String path, boolean patch, boolean updateNotify) {
        if (patch) {
            TinkerInstaller.onReceiveUpgradePatch(getApplicationContext(), path);
        } else if (updateNotify) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }
}
