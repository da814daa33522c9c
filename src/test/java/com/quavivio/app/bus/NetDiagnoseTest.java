package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quavivio.app.bus.activity.NetDiagnoseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Network diagnosis (opened as settings opens it) checks the way to the app's server, here the
 * address of the setting bus.server, shows each step and sends its log to the server (1077).
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiagnoseTest {

    @Test
    public void diagnosisReachesTheServerOfTheSettingAndUploadsItsLog() throws Exception {
        StartApp.startServer();
        String server = System.getProperty("bus.server");
        int logs = MineTab.store("logs").size();
        Activity diagnose = Robolectric.buildActivity(NetDiagnoseActivity.class).setup().get();
        diagnose.findViewById(R.id.rl_diagnose).performClick();
        for (int i = 0; i < 60 && MineTab.store("logs").size() == logs; i++) {
            StartApp.run(1);
        }
        String shown = ((TextView) diagnose.findViewById(R.id.diag_result)).getText().toString();
        String reached = "TCP连接 " + server + " 成功";
        assertTrue(shown, shown.contains("诊断域名: " + server) && shown.contains(reached));

        JsonArray stored = MineTab.store("logs");
        assertEquals(logs + 1, stored.size());
        String log = stored.get(logs).getAsJsonObject().getAsJsonArray("files").get(0).getAsJsonObject().get("text").getAsString();
        assertEquals(3, log.split(reached, -1).length - 1); // the three hosts the app names, all at the setting's server
    }
}
