package com.quavivio.app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quavivio.app.bus.R;

/**
 * The update dialog started by GoomeUpdateAgent.showUpdateDialog: shows the new version and its
 * description; OK starts the APK download, which opens the installer when done. Either way the
 * screen closes.
 */
public class GoomeUpdateDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GoomeUpdateInfo updateInfo = getIntent().getParcelableExtra("updateInfo");
        if (updateInfo == null) {
            finish();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(updateInfo.verName)
                .setMessage(updateInfo.desc)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoomeUpdateAgent.startDownload(getApplicationContext(), updateInfo, false, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
