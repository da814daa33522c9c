/*
 * Lets the user pick a favorite group for the user's selected city, or type a new group name, and
 * returns the choice to the calling activity. On create, the view is built and the list is loaded,
 * in that order; a footer for adding a name is attached only while the group count is under a
 * limit. Row taps move the adapter's selected position, and the footer's add button sets it to -1.
 * The submit handler uses that position to decide whether to return a listed title or the typed
 * text. The soft keyboard is hidden whenever the input is collapsed or the activity finishes.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Favorite;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BusConstants;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.LengthLimitInputFilter;
import com.quavivio.app.bus.widget.MaxHeightListView;

import java.util.ArrayList;
import java.util.List;

public class SelectCollectGroupActivity extends ExActivity implements View.OnClickListener {
    private MaxHeightListView listView;
    private GroupAdapter adapter;
    private View footerView;
    private TextView addTextView;
    private View inputLayout;
    private View closeButton;
    private View submitButton;
    private EditText inputEditText;
    private InputMethodManager inputMethodManager;

    /**
     * Caches the row's label on the recycled view's tag so that rebinding a row skips
     * findViewById.
     */
    class ViewHolder {
        private TextView label;
    }

    class GroupAdapter extends BaseAdapter {
        private List<Favorite> groups;
        private LayoutInflater inflater;
        /**
         * Index of the highlighted row. A value of -1 means the typed-name input is in use. It
         * starts at 0, so the first group is preselected.
         */
        private int selectedPosition = 0;

        public GroupAdapter(Context context, List<Favorite> groups) {
            inflater = LayoutInflater.from(context);
            this.groups = groups;
            selectedPosition = 0;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setData(List<Favorite> ls) {
            this.groups = ls;
            selectedPosition = 0;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the group's title, or "" when the list or the entry is null; the submit
            // handler treats a blank title as a failure.
            return groups == null || groups.get(position) == null ? "" : groups.get(position).title;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the list offers no view to recycle.
            if (null == convertView) {
                ViewHolder holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_linereport, null);
                holder.label = (TextView) convertView.findViewById(R.id.item_linereport_tv);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.label.setText(groups.get(position).title);
            // The selected state is set on every bind, because a recycled view still carries the
            // state of the row it last showed.
            if (position == selectedPosition) {
                holder.label.setSelected(true);
            } else {
                holder.label.setSelected(false);
            }
            // The listener is replaced on each bind so that it captures this row's position.
            // Collapsing the add input first drops any typed name, and the redraw then moves the
            // highlight to the tapped row.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAddInput();
                    setSelectedPosition(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_collctgroup);
        initViews();
        bindListeners();
        initList();
    }

    private void initViews() {
        listView = (MaxHeightListView) findViewById(R.id.listview);
        // Caps the list at half of BusOnlineApp.sHeight so that it cannot push the buttons off
        // screen.
        listView.setListViewHeight(BusOnlineApp.sHeight / 2);
        closeButton = findViewById(R.id.close);
        ((TextView) findViewById(R.id.title)).setText("选择标签");
        submitButton = findViewById(R.id.submit);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Loads the groups of the selected city; the footer for adding a new group is shown only below the limit.
     */
    private void initList() {
        // Obtained before the footer is built, because hideAddInput and finish both rely on it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ArrayList<Favorite> list = FavoriteManager.getInstance().getFavorites(
                CityManager.getInstance().getUserSelectedCityCode());
        // Once the count reaches BusConstants.retryCount, footerView, addTextView, inputLayout and
        // inputEditText all stay null.
        if (list.size() < BusConstants.retryCount) {
            footerView = LayoutInflater.from(this).inflate(R.layout.footerview_select_collectgroup, null);
            addTextView = (TextView) footerView.findViewById(R.id.footerview_select_cg_add);
            inputLayout = footerView.findViewById(R.id.footerview_select_cg_input_layout);
            inputEditText = (EditText) footerView.findViewById(R.id.footerview_select_cg_input_et);
            listView.addFooterView(footerView);
            addTextView.setOnClickListener(this);
            inputEditText.setFilters(new InputFilter[] { new LengthLimitInputFilter() });
        }
        adapter = new GroupAdapter(this, list);
        listView.setAdapter(adapter);
    }

    /**
     * Puts the name under "Tag", plus "addTag", which is true only for a newly typed name. It then
     * sets RESULT_OK and closes the activity.
     */
    private void returnResult(String groupName, boolean isFromInput) {
        Intent intent = new Intent();
        intent.putExtra("Tag", groupName);
        intent.putExtra("addTag", isFromInput);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showAddInput() {
        // Setting -1 selects no row, so that the next submit reads the typed text instead of a
        // listed title.
        adapter.setSelectedPosition(-1);
        addTextView.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputEditText.requestFocus();
        inputMethodManager.showSoftInput(inputEditText, 2);
    }

    private void hideAddInput() {
        // Each view is checked because the footer may not exist. The method only acts while the
        // input is showing, and it clears the text so that a later submit does not pick up a stale
        // name.
        if (footerView != null && inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) {
            inputEditText.setText("");
            addTextView.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(footerView.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close:
            finish();
            break;
        case R.id.submit: {
            int position = adapter.getSelectedPosition();
            // An out-of-range position means the typed-name path. Examples are -1 after tapping
            // add, or 0 when the list is empty and getCount is 0.
            if (position < 0 || position >= adapter.getCount()) {
                String input = inputEditText.getText().toString().trim();
                if (AppUtils.isBlankString(input)) {
                    Toast.makeText(this, R.string.collect_group_no_input, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A typed name that matches an existing group is rejected with a toast, and the
                // activity stays open.
                if (CollectGroupSettingActivity.isGroupExists(input, null)) {
                    Toast.makeText(this, R.string.collect_group_is_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                returnResult(input, true);
            } else {
                // A listed row is returned only when its title is non-blank; otherwise a failure
                // toast is shown.
                if (adapter == null || adapter.getItem(position) == null
                        || AppUtils.isBlankString(adapter.getItem(position).toString())) {
                    Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                returnResult(adapter.getItem(position).toString(), false);
            }
        }
            break;
        case R.id.footerview_select_cg_add:
            showAddInput();
            break;

        default:
            break;
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard through the footer's window token before closing. This step is
        // skipped when no footer was added.
        if (inputMethodManager != null && footerView != null) {
            inputMethodManager.hideSoftInputFromWindow(footerView.getWindowToken(), 0);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; no resources of this activity are released here.
        super.onDestroy();
    }

}
