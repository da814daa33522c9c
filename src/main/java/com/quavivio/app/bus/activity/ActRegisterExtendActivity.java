package com.quavivio.app.bus.activity;

import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.bean.CommitExtendItem;
import com.quavivio.app.bus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sign-up for an event that asks for extra items (commit_items): one row per item, a choice for a
 * list of texts and a text field for anything else, sent as [{id, type, value}] with the user's
 * name and phone. While it is in front, RequestService and BusOnlineAppService pass ticket errors
 * (3003, 3016) on to the callbacks as well, so a long form is not lost to an expired login.
 */
public class ActRegisterExtendActivity extends ActRegisterActivity {

	public static boolean isActive = false;

	private final ArrayList<View> itemViews = new ArrayList<View>();

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void buildForm() {
		ArrayList<CommitExtendItem> items = detail.getCommit_items();
		for (int i = 0; i < items.size(); i++) {
			Object value = items.get(i).getValue();
			String hint = getString(R.string.act_register_item_hint, i + 1);
			View view;
			if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty()
					&& ((ArrayList<?>) value).get(0) instanceof String) {
				Spinner spinner = new Spinner(this);
				spinner.setPrompt(hint);
				spinner.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_dropdown_item,
						((ArrayList<?>) value).toArray()));
				formLayout.addView(spinner);
				view = spinner;
			} else {
				EditText edit = addEdit(hint, InputType.TYPE_CLASS_TEXT);
				if (value instanceof String || value instanceof Integer) {
					edit.setText(String.valueOf(value));
				}
				view = edit;
			}
			itemViews.add(view);
		}
	}

	@Override
	protected String[] collectForm() {
		JSONArray array = new JSONArray();
		ArrayList<CommitExtendItem> items = detail.getCommit_items();
		try {
			for (int i = 0; i < items.size(); i++) {
				View view = itemViews.get(i);
				Object value = view instanceof Spinner ? ((Spinner) view).getSelectedItem()
						: ((EditText) view).getText().toString().trim();
				JSONObject item = new JSONObject();
				item.put("id", items.get(i).getId());
				item.put("type", items.get(i).getType());
				item.put("value", value);
				array.put(item);
			}
		} catch (JSONException e) {
			return null;
		}
		String name = BusOnlineApp.user == null ? null : BusOnlineApp.user.getName();
		String phone = BusOnlineApp.user == null ? null : BusOnlineApp.user.getTel();
		return new String[] { name, phone, array.toString() };
	}
}
