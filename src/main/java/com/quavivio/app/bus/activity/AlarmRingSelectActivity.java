/*
 * Lists the notification ringtones with the system default at the top, then saves and previews the
 * one tapped. The saved position picks the checked row at start. The same position later maps back
 * to a sound: 0 to the default URI, and n to ringtone n-1 of the adapter's RingtoneManager. A
 * single AudioPlayer plays every preview, so each new tap stops the last one before starting.
 */
package com.quavivio.app.bus.activity;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.RingtoneAdapter;
import com.quavivio.app.bus.util.AudioPlayer;
import com.quavivio.app.bus.util.MediaState;
import com.quavivio.app.bus.util.PrefUtils;

/**
 * Picks the off-station alarm sound. The choice is saved at once as "alarm_ring_select" (0 = the
 * system's default notification sound, n = the n-th notification ringtone), the value
 * BusOnlineService plays, and the chosen sound is played as a preview.
 */
public class AlarmRingSelectActivity extends ExActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private RingtoneAdapter adapter;
	private final AudioPlayer player = new AudioPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm_ring_select);
		// This must run before PrefUtils.getInt below reads the saved choice.
		PrefUtils.init(this);

		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.alarm_ring_select_title);
		findViewById(R.id.actionbar_left).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.lv_alarm_ring);
		adapter = new RingtoneAdapter(this, PrefUtils.getInt("alarm_ring_select", 0));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing first leaves exactly one checked row.
		adapter.checkedPositions.clear();
		adapter.checkedPositions.put(position, true);
		adapter.selectedPosition = position;
		adapter.notifyDataSetChanged();
		PrefUtils.putInt("alarm_ring_select", position);

		Uri uri;
		if (position == 0) {
			uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		} else {
			// Row 0 is the default entry, so row 3 maps to ringtone index 2.
			uri = adapter.ringtoneManager.getRingtoneUri(position - 1);
		}
		stopPreview();
		player.play(this, uri);
	}

	private void stopPreview() {
		if (player.getState() != MediaState.STOP) {
			player.stop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No preview keeps playing once the screen leaves the front.
		stopPreview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's ringtone cursor stays open for as long as the list is shown and is closed
		// here.
		adapter.cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
