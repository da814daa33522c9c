/*
 * Drives two line error reports through the report screens and checks what the server stored. The
 * test fetches the line through RequestService in line(), sets it as the app's current line and
 * station, and then report() walks the error-kind list, the form, the station picker and, when a
 * photo is given, the photo picker, before submitting and waiting for the form to finish. The
 * report screens read the line data from BusOnlineApp's static fields and from the
 * LineFeedbackInfo built from the same CarTrackData. The photo reaches the picker only as a file
 * written under the public Pictures directory, so storage must be mounted first.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavivio.app.bus.activity.LineFeedbackActivity;
import com.quavivio.app.bus.bean.CarTrackData;
import com.quavivio.app.bus.bean.LineFeedbackInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * A line error report, started as the line board starts it (its line and station from request
 * 1017): the kind of error, the station picked from the line, a description and, the second time,
 * a photo from the picker (uploaded with 1056); the report (1065) is kept by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineFeedbackTest {

    @Test
    public void reportsWithAndWithoutPhotoReachTheServer() throws Exception {
        // report() writes the photo under the public Pictures directory for the picker to list, so
        // external storage is marked as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StartApp.startServer();
        CarTrackData board = line("2601", "1004");
        // The report screens take the current line and station from these statics, so they are set
        // before any report starts.
        BusOnlineApp.sCurrentBusLine = board.line;
        BusOnlineApp.sCurrentStationRef = board.refBusStation;
        // Counting first lets the test find its own two entries even if the store already held
        // some.
        int before = MineTab.store("lineFeedbacks").size();

        // A null photo makes report() skip the picker branch.
        report(board, "站牌在路口北侧", null);
        byte[] photo = picture();
        report(board, "站名写错了", photo);

        JsonArray stored = MineTab.store("lineFeedbacks");
        assertEquals(before + 2, stored.size());
        // Entries are appended in submit order: index before is the plain report and before + 1 is
        // the one with the photo.
        JsonObject plain = stored.get(before).getAsJsonObject(), withPhoto = stored.get(before + 1).getAsJsonObject();
        assertEquals("站牌在路口北侧", plain.get("des").getAsString());
        assertEquals(board.line.line_name, plain.get("line").getAsString());
        // report() picks row 5 in the station picker, so the stored name is the line's sixth
        // station and not the board's station 1004.
        assertEquals(board.line.station.get(5).name, plain.get("stationname").getAsString()); // as picked
        // Without a photo the stored report carries no pic key at all.
        assertFalse(plain.has("pic"));
        assertEquals("站名写错了", withPhoto.get("des").getAsString());
        // The server keeps the picked photo as the app shrank it (to 1280 px on the longer side).
        byte[] kept = MineTab.get(withPhoto.get("pic").getAsString());
        // The stored bytes are decoded so that their size and colour can be checked.
        Bitmap seen = android.graphics.BitmapFactory.decodeByteArray(kept, 0, kept.length);
        // The 1600 x 1200 source is scaled by 1280 / 1600 = 0.8, giving 1280 x 960 with the 4:3
        // ratio kept.
        assertEquals(1280, seen.getWidth());
        assertEquals(960, seen.getHeight());
        // The centre pixel is checked with a tolerance of 8 per channel, because JPEG encoding
        // shifts the colours slightly.
        int pixel = seen.getPixel(640, 480);
        assertEquals(30, Color.red(pixel), 8);
        assertEquals(90, Color.green(pixel), 8);
        assertEquals(200, Color.blue(pixel), 8);
    }

    /** From the board: the station tool, the sixth station of the line, a description, the photo if given, submit. */
    private static void report(CarTrackData board, String text, byte[] photo) throws Exception {
        // The info is filled from the board's CarTrackData, as the board fills it when it opens
        // the report.
        LineFeedbackInfo info = new LineFeedbackInfo();
        info.lineid = board.line.mainLineId;
        info.linename = board.line.line_name;
        info.sublineid = board.line.line_id;
        info.stationid = board.refBusStation.id;
        info.stationname = board.refBusStation.name;
        info.user_time = System.currentTimeMillis();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineFeedbackActivity.class)
                .putExtra("line_feedbackinfo", info);
        Activity kinds = Robolectric.buildActivity(LineFeedbackActivity.class, intent).setup().get();
        // The fourth kind of error opens the detail form.
        shadowOf((ListView) kinds.findViewById(R.id.line_feedback_listview)).performItemClick(3);
        Activity form = MineTab.next(kinds);
        ListView errors = (ListView) form.findViewById(R.id.line_feedback_info_listview);
        // Row 0 starts ticked and row 1 does not, so their icons' centre pixels must differ.
        assertNotEquals("the ticked error looks ticked", // the first, until another is tapped
                Screens.centrePixel(errors.getChildAt(0).findViewById(R.id.item_line_feedback_info_iv)),
                Screens.centrePixel(errors.getChildAt(1).findViewById(R.id.item_line_feedback_info_iv)));

        // The first form item opens the station picker.
        Activity pick = MineTab.open(form, R.id.line_feedback_info_item1);
        shadowOf((ListView) pick.findViewById(R.id.station_pick_lv)).performItemClick(5);
        // Robolectric does not hand one activity's result to another on its own, so the picker's
        // result code and intent are passed to the form here.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        // Runs only for the second report.
        if (photo != null) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            // The file is written and closed before the picker opens, so the picker sees the full
            // image.
            FileOutputStream out = new FileOutputStream(new File(pictures, "stop.jpg"));
            out.write(photo);
            out.close();
            GridView grid = (GridView) form.findViewById(R.id.line_feedback_info_gridview);
            // With no photo added yet, the first grid cell is the add cell.
            grid.getChildAt(0).findViewById(R.id.item_gridview_addtopic_iv).performClick(); // the "+" cell
            Activity picker = MineTab.next(form);
            // The picker's grid is found by walking the view tree rather than by id.
            GridView pictureGrid = findGrid(picker.getWindow().getDecorView());
            shadowOf(pictureGrid).performItemClick(0);
            ((ViewGroup) pictureGrid.getParent()).getChildAt(0).performClick(); // done
            // Returns the picked photo to the form, in the same way as the station result.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                    shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // One step lets the form take in the picked photo before the text is typed.
            StartApp.run(1);
        }
        ((EditText) form.findViewById(R.id.line_feedback_info_edittext)).setText(text);
        form.findViewById(R.id.line_feedback_info_submit).performClick();
        // Steps at most 50 times and stops as soon as the form finishes after the upload and the
        // submit.
        for (int i = 0; i < 50 && !form.isFinishing(); i++) {
            StartApp.run(1);
        }
        assertEquals("感谢您的反馈，小酷会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns the first GridView in pre-order, or null when the tree holds
     * none; views that are not groups end the loop at once.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = findGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] picture() {
        // Larger than 1280 on its longer side, so the app has to shrink it.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(30, 90, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 gives the picker a real image file to read.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The line and station the board shows, through request 1017 as the board asks for them. */
    private static CarTrackData line(String sublineId, String stationId) throws Exception {
        // A one-element array lets the anonymous callback store the reply, because a captured
        // local must be effectively final.
        final Response[] reply = new Response[1];
        RequestService service = RequestService.getInstance(RuntimeEnvironment.getApplication());
        RequestService.ResponseCallback callback = new RequestService.ResponseCallback() {
            @Override
            public void callback(Response result) {
                // Any response reaching the registered callback arrives here, so only the one with
                // request type 1017 is kept.
                if (result.requestType == 1017) {
                    reply[0] = result;
                }
            }
        };
        service.registerCallback(callback);
        // The callback's hash code goes in as the first argument, together with a fixed position.
        service.requestBusLinesById(callback.hashCode(), sublineId, stationId, 113.94, 22.52);
        // Polls at most 100 times at 50 ms, about 5 s, idling the main looper so that posted
        // callbacks run; if nothing arrives, reply[0] stays null and the cast below fails.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistering keeps later responses away from this callback.
        service.unregisterCallback(callback);
        return (CarTrackData) reply[0].data;
    }
}
