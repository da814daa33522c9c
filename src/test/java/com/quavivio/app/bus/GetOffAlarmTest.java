package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.activity.ModifyOffStationActivity;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.CarTrackData;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A get-off alarm set on the line board rings, vibrates and shows its dialog once the location
 * reported to BusOnlineService comes within 500 m of the station, and not before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedPhoneStateListener.class)
public class GetOffAlarmTest {

    // 市民中心 is at 22.5434,114.0595; these fixes lie north of it.
    private static final String[] APPROACH = {"22.5614,114.0595", "22.5524,114.0595", "22.5488,114.0595"};
    private static final String NEAR = "22.5461,114.0595";

    @After
    public void noFixedPosition() {
        System.clearProperty("amap.location");
    }

    @Test
    public void alarmRingsWithin500mOfTheStationAndNotBefore() throws Exception {
        // The device has a notification sound.
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), new ShadowMediaPlayer.MediaInfo(10000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // Tests share one process: the main screens of earlier tests still wait for a first fix, which
        // a fresh process doesn't have (two of them unregistering during one fix break its loop).
        ReflectionHelpers.<Map<?, ?>>getStaticField(BusOnlineApp.class, "locationListeners").clear();
        System.setProperty("amap.location", APPROACH[0]);
        Activity main = FavouritesTest.startOnTrafficTab();
        Service service = startedService();

        // The line board holds the line and the boarding station, then opens the get-off picker.
        CarTrackData board = lineAt("30901", "1017");
        BusOnlineApp.sCurrentBusLine = board.line;
        BusOnlineApp.sCurrentStationRef = board.refBusStation;
        Activity picker = Robolectric.buildActivity(ModifyOffStationActivity.class, new Intent(main, ModifyOffStationActivity.class)).setup().get();
        ListView stations = (ListView) picker.findViewById(R.id.lv_modify_off_station);
        for (int i = 0; i < stations.getCount(); i++) {
            if ("市民中心".equals(((BusStation) stations.getItemAtPosition(i)).name)) {
                stations.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.actionbar_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        for (String fix : APPROACH) {
            nextFix(fix);
            assertNull(fix, ShadowDialog.getLatestDialog());
            assertFalse(fix, shadowOf(vibrator).isVibrating());
            assertTrue(fix, players.isEmpty());
        }
        nextFix(NEAR);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm != null && alarm.isShowing());
        assertEquals("309路通宵即将到达市民中心, 请准备下车!", ((TextView) alarm.findViewById(R.id.alarm_content)).getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    /** The service the program started at launch, run as Android runs a started service. */
    static Service startedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).get();
        StartApp.run(1);
        return service;
    }

    /** The location stand-in reports this position at its next fix. */
    private static void nextFix(String latLng) {
        System.setProperty("amap.location", latLng);
        shadowOf(Looper.getMainLooper()).idleFor(BusOnlineApp.getAppConfig().getAndroid_location_interval(), TimeUnit.MILLISECONDS);
        assertEquals(Double.parseDouble(latLng.split(",")[0]), BusOnlineApp.getCurrentLocation().getLatitude(), 1e-9);
    }

    /** The line at that station as the line board asks for it (1017). */
    private static CarTrackData lineAt(String lineId, String stationId) throws Exception {
        final Response[] reply = new Response[1];
        RequestService requests = RequestService.getInstance(RuntimeEnvironment.getApplication());
        RequestService.ResponseCallback callback = new RequestService.ResponseCallback() {
            @Override
            public void callback(Response result) {
                if (result.requestType == 1017) {
                    reply[0] = result;
                }
            }
        };
        requests.registerCallback(callback);
        requests.requestBusLinesById(callback.hashCode(), lineId, stationId, BusOnlineApp.getCurrentLocation().getLatitude(),
                BusOnlineApp.getCurrentLocation().getLongitude());
        for (int i = 0; i < 10 && reply[0] == null; i++) {
            StartApp.run(1);
        }
        requests.unregisterCallback(callback);
        return (CarTrackData) reply[0].data;
    }
}
