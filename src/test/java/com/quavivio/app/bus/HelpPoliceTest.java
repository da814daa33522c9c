/*
 * The test first opens HelpPoliceActivity directly, confirms the call dialog and checks the dial
 * intent against the dialog title. It then reaches the screen through MineTab and takes photos
 * with takePhoto, expecting none while storage is unmounted. A nine-digit number is rejected, and
 * after a correct one the report is read from the server store. Next it starts UploadImageService
 * from the intent the screen queued, polls until the first photo's offset moves, destroys the
 * service and checks the upload stopped partway. A second service start must bring both photos to
 * finish.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavivio.app.bus.activity.HelpPoliceActivity;
import com.quavivio.app.bus.service.UploadImageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * The bus-police screen (opened as settings opens it): the phone call, and a report with two
 * photos, sent once its phone number has 11 digits. The report goes out at once; the photos
 * follow in checked chunks. The app stops during the first photo, and at the next start the
 * upload goes on from where the server got to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpPoliceTest {

    @Test
    public void reportWithTwoPhotosArrivesWholeAfterAnInterruptedUpload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StartApp.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Activity police = Robolectric.buildActivity(HelpPoliceActivity.class).setup().get();
        police.findViewById(R.id.police_phone_out).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The title is trimmed before it is compared with the scheme-specific part of the dial
        // intent below.
        String shown = shadowOf(confirm).getTitle().toString().trim();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.run(1);
        Intent call = shadowOf(police).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0755-11000", call.getDataString());
        assertEquals(call.getData().getSchemeSpecificPart(), shown); // the dialog shows the number dialled

        // The second instance comes by the path from the mine tab's settings, the way settings
        // opens it.
        police = MineTab.open(MineTab.settings(MineTab.main()), R.id.more_police_llayout);
        Activity send = MineTab.open(police, R.id.police_camera_out);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted the helper still writes the file and returns RESULT_OK, yet the
        // count of added thumbnails must stay 0.
        assertEquals("a picture that was not kept gets no thumbnail", 0, takePhoto(send, 3));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, takePhoto(send, 1));
        assertEquals(1, takePhoto(send, 2));
        ((EditText) send.findViewById(R.id.telephoneTv)).setText("138000000");
        ((EditText) send.findViewById(R.id.buslineTv)).setText("26路");
        ((EditText) send.findViewById(R.id.detailDescriptionTv)).setText("车上有人抢手机");
        // Counting the stored alarms first lets the new report be found at index before, even when
        // earlier tests left reports in the store.
        int before = MineTab.store("alarms").size();
        send.findViewById(R.id.actionbar_right).performClick();
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast()); // nine digits: not sent
        ((EditText) send.findViewById(R.id.telephoneTv)).setText("13800000000");
        send.findViewById(R.id.actionbar_right).performClick();
        // The screen finishes after a successful send, so this loop waits up to 20 runs for that
        // before reading the store.
        for (int i = 0; i < 20 && !send.isFinishing(); i++) {
            StartApp.run(1);
        }
        JsonArray alarms = MineTab.store("alarms");
        assertEquals(before + 1, alarms.size());
        JsonObject report = alarms.get(before).getAsJsonObject();
        assertEquals("车上有人抢手机", report.get("description").getAsString());
        assertEquals("13800000000", report.get("phone").getAsString());
        assertEquals(2, report.getAsJsonArray("photos").size());

        // The upload service the screen starts; it is stopped once the first chunks are in.
        ServiceController<UploadImageService> upload = Robolectric.buildService(UploadImageService.class,
                startedUploadService(app)).create();
        // Photo 0 of the new report starts at offset 0 until its first chunk arrives.
        JsonObject first = photo(before, 0);
        // This loop rereads the store up to 5000 times without running the looper. The offset can
        // therefore only move if the upload works off the main thread.
        for (int i = 0; i < 5000 && first.get("offset").getAsLong() == 0; i++) {
            first = photo(before, 0);
        }
        // Destroying the service stops it while the first photo is partway, and the half-second
        // sleep lets any chunk in flight land before the offset is read.
        upload.destroy();
        Thread.sleep(500);
        first = photo(before, 0);
        long total = first.get("total").getAsLong();
        // An offset strictly between 0 and total proves the stop came mid-photo, so the resume
        // below really starts from a partial upload.
        assertTrue(first.get("offset").getAsLong() > 0 && first.get("offset").getAsLong() < total);

        // The next start flushes what is left.
        MineTab.main();
        // The test builds a new service from the next queued upload intent, and it has to carry on
        // from the offset the server holds.
        Robolectric.buildService(UploadImageService.class, startedUploadService(app)).create();
        // The test waits up to 30 runs for the second photo's finish flag, then checks both
        // photos.
        for (int i = 0; i < 30 && !photo(before, 1).get("finish").getAsBoolean(); i++) {
            StartApp.run(1);
        }
        for (int k = 0; k < 2; k++) {
            JsonObject done = photo(before, k);
            assertTrue(done.toString(), done.get("finish").getAsBoolean()); // all bytes in and the MD5 of the key
        }
    }

    /**
     * Each call reads the server store afresh, so the polling loops above see the latest offset
     * and finish flag.
     */
    private static JsonObject photo(int report, int k) throws Exception {
        return MineTab.store("alarms").get(report).getAsJsonObject().getAsJsonArray("photos").get(k).getAsJsonObject();
    }

    /**
     * The test skips queued started-service intents until it reaches the one for
     * UploadImageService. If none is queued, getNextStartedService returns null and the loop
     * throws.
     */
    private static Intent startedUploadService(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        while (!UploadImageService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    /**
     * The camera's part: a busy picture written where the app asked, then RESULT_OK. The picture's
     * folder is removed again once the app has copied it. The thumbnails added.
     */
    private static int takePhoto(Activity send, int seed) throws Exception {
        send.findViewById(R.id.takePicture).performClick();
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        // The app names the output file through EXTRA_OUTPUT, and the folder is created because
        // the app's path may not exist yet.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // A 1280x960 picture with 3000 random circles makes a large JPEG, so the upload takes
        // several chunks and can be stopped midway. The seed makes each photo repeatable yet
        // different from the others.
        Bitmap bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Random random = new Random(seed);
        Paint paint = new Paint();
        for (int i = 0; i < 3000; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawCircle(random.nextInt(1280), random.nextInt(960), 4 + random.nextInt(30), paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ViewGroup thumbnails = (ViewGroup) send.findViewById(R.id.pictureList);
        // The child count is taken before the result is delivered, so the return is the number of
        // thumbnails added: 1 normally, 0 when storage is unmounted.
        int shown = thumbnails.getChildCount();
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        // The thumbnail may appear only after queued work runs, so the test runs up to 10 times
        // until the count changes.
        for (int i = 0; i < 10 && thumbnails.getChildCount() == shown; i++) {
            StartApp.run(1);
        }
        file.delete();
        file.getParentFile().delete();
        return thumbnails.getChildCount() - shown;
    }
}
