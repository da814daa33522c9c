/*
 * Queries the transit-card balance with TransCardActivity. The first card in bus-data.json must
 * open a screen showing its cardMoney. The number 87654321 must start nothing and show the
 * query-failed toast instead.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavivio.app.bus.activity.TransCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;

/** The transit-card balance (1061), the screen opened as its settings row opens it. */
@RunWith(RobolectricTestRunner.class)
public class TransCardTest {

    @Test
    public void aKnownCardShowsItsBalanceAndAnUnknownOneFails() throws Exception {
        StartApp.startServer();
        // The expected card number and balance come from the same data file the server answers
        // from, so the test follows edits to that file.
        JsonObject card = JsonParser.parseReader(new FileReader("stubs/standin/bus-data.json")).getAsJsonObject()
                .getAsJsonArray("transCards").get(0).getAsJsonObject();
        Activity query = Robolectric.buildActivity(TransCardActivity.class).setup().get();
        ((EditText) query.findViewById(R.id.trans_card_et)).setText(card.get("cardNo").getAsString());
        query.findViewById(R.id.trans_card_query_btn).performClick();
        StartApp.run(1);
        // StartApp.run(1) beforehand lets the server's reply reach the main looper, and only then
        // has the balance screen been started.
        Activity balance = MineTab.next(query);
        assertEquals(card.get("cardMoney").getAsString(),
                ((TextView) balance.findViewById(R.id.trans_card_balance_et)).getText().toString());

        ((EditText) query.findViewById(R.id.trans_card_et)).setText("87654321");
        query.findViewById(R.id.trans_card_query_btn).performClick();
        StartApp.run(1);
        // Null means the failed query started no screen; the toast below is then the only result.
        assertNull(shadowOf(query).getNextStartedActivity());
        assertEquals(query.getString(R.string.error_query_failed), ShadowToast.getTextOfLatestToast());
    }
}
