/*
 * Tests the update check against the version entry in bus-data.json. The first test lowers the
 * installed versionCode below the server's and starts the main screen, expecting the update
 * dialog. It clicks OK, finds the DownloadingService start among started services and runs that
 * service by hand. It then polls for the installer intent and compares the downloaded bytes with
 * the file at the server's url. The second test checks the version row in settings and polls for
 * the up-to-date toast.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavivio.app.bus.activity.SettingActivity;
import com.quavivio.app.bus.service.DownloadingService;
import com.quavivio.app.update.GoomeUpdateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

/** The update check (1064) against the stand-in server's current version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * An older app gets the update dialog at start; OK downloads the server's file on the mobile
     * network and hands it to the installer.
     */
    @Test
    public void anOlderVersionIsOfferedTheUpdateAndItsFileGoesToTheInstaller() throws Exception {
        // Storage is marked mounted before the app starts, so any storage check made during the
        // update sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        JsonObject current = JsonParser.parseReader(new FileReader("stubs/standin/bus-data.json")).getAsJsonObject()
                .getAsJsonObject("version");
        // One below the server's code makes the server's version newer; for example, verCode 12
        // gives an installed 11.
        installed.versionCode = current.get("verCode").getAsInt() - 1;

        Activity shown = MineTab.main();
        assertTrue(shown instanceof GoomeUpdateDialogActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(current.get("verName").getAsString(), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.run(1);

        // Other services may start first, so started intents are skipped until
        // DownloadingService's; if none is queued, getNextStartedService yields null and the loop
        // throws.
        Intent download = shadowOf(app).getNextStartedService();
        while (!DownloadingService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so the service is built and its
        // start command is run here.
        Robolectric.buildService(DownloadingService.class, download).create().startCommand(0, 1);
        Intent install = null;
        // The install intent is polled for up to 50 one-second runs, giving the download time to
        // finish.
        for (int i = 0; i < 50 && install == null; i++) {
            StartApp.run(1);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must hold exactly the bytes MineTab.get fetches from
        // the server's url.
        assertArrayEquals(MineTab.get(current.get("url").getAsString()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** The current version, checked by hand from settings, is up to date. */
    @Test
    public void theCurrentVersionIsUpToDate() throws Exception {
        StartApp.startServer();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.more_version_llayout).performClick();
        // The check replies asynchronously, so the toast is polled for up to 50 seconds before the
        // final assertion.
        for (int i = 0; i < 50 && !"已是最新版本".equals(ShadowToast.getTextOfLatestToast()); i++) {
            StartApp.run(1);
        }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
