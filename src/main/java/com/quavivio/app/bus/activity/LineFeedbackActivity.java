/*
 * Shows a list of error-report categories built from three parallel resource arrays of titles,
 * descriptions and icons, and opens LineFeedbackInfoActivity for the category the user taps. Any
 * serializable payload this screen was started with under EXTRA_LINE_FEEDBACK_INFO is passed on
 * unchanged, together with the chosen LineFeedback. The detail screen is started for a result, so
 * a RESULT_OK answer also closes this list. FeedbackAdapter draws each entry through a recycled
 * FeedbackViewHolder.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LineFeedback;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc: 纠错反馈页面
 */

public class LineFeedbackActivity extends ExActivity implements View.OnClickListener {
    private ListView listView;
    private FeedbackAdapter adapter;
    /**
     * Payload read from the launching intent in onCreate. It stays null when no such extra was
     * given and is forwarded as-is to the detail screen.
     */
    private Serializable feedbackInfo;

    public static final String EXTRA_LINE_FEEDBACK = "line_feedback";
    public static final String EXTRA_LINE_FEEDBACK_INFO = "line_feedbackinfo";
    /**
     * Request code for the detail screen; onActivityResult only reacts to results that carry it.
     */
    public static final int REQUEST_CODE_FEEDBACK = 8888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_feedback);

        ((TextView) findViewById(R.id.actionbar_title)).setText("纠错");

        listView = findViewById(R.id.line_feedback_listview);
        adapter = new FeedbackAdapter(this, loadFeedbacks());
        listView.setAdapter(adapter);

        setupListeners();

        if (getIntent() != null) {
            feedbackInfo = getIntent().getSerializableExtra(EXTRA_LINE_FEEDBACK_INFO);
        }
    }

    /**
     * Builds one LineFeedback per title, pairing index i of the title, description and icon
     * arrays, so the title array sets the count. For example, five titles but four descriptions
     * give four items, because the fifth descs lookup throws and ends the loop.
     */
    private ArrayList<LineFeedback> loadFeedbacks() {
        ArrayList<LineFeedback> list = new ArrayList<LineFeedback>();
        TypedArray icons = null;

        try {
            String[] titles = getResources().getStringArray(R.array.line_feedback_title_array);
            String[] descs = getResources().getStringArray(R.array.line_feedback_desc_array);
            icons = getResources().obtainTypedArray(R.array.line_feedback_icon_array);
            int size = titles.length;
            for (int i = 0; i < size; i++) {
                // getResourceId returns the fallback 0 when the icon entry at i is not a resource
                // reference.
                LineFeedback fb = new LineFeedback(titles[i], descs[i], icons.getResourceId(i, 0));
                list.add(fb);
            }
        } catch (Exception e) {
            // Mismatched resource arrays: keep what was loaded so far
        }

        // The TypedArray must be recycled once read. This runs outside the try so it happens
        // whether or not the loop threw, and it is skipped when obtainTypedArray itself failed.
        if (icons != null) {
            icons.recycle();
        }
        return list;
    }

    private void setupListeners() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        // The close button is hidden; only back stays active, and onClick maps it to finish.
        findViewById(R.id.actionbar_close).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getFeedback yields null for an out-of-range position, so openFeedbackInfo can
                // receive null and put it in the intent.
                LineFeedback fb = adapter.getFeedback(position);
                openFeedbackInfo(fb);
            }
        });
    }

    private void openFeedbackInfo(LineFeedback fb) {
        Intent intent = new Intent(this, LineFeedbackInfoActivity.class);
        intent.putExtra(EXTRA_LINE_FEEDBACK, fb);
        intent.putExtra(EXTRA_LINE_FEEDBACK_INFO, feedbackInfo);
        // Started for a result so that onActivityResult can close this screen as well when the
        // detail screen reports success.
        startActivityForResult(intent, REQUEST_CODE_FEEDBACK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the detail screen ends this list too. Cancelled or other results leave
        // the user here to pick another category.
        if (requestCode == REQUEST_CODE_FEEDBACK && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class FeedbackAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<LineFeedback> feedbacks;

        public FeedbackAdapter(Context context, ArrayList<LineFeedback> feedbacks) {
            inflater = LayoutInflater.from(context);
            this.feedbacks = feedbacks;
        }

        @Override
        public int getCount() {
            return feedbacks != null ? feedbacks.size() : 0;
        }

        /**
         * Index-safe lookup: any exception from get, including one for a position outside the
         * list, is swallowed and null is returned.
         */
        public LineFeedback getFeedback(int pos) {
            LineFeedback fb = null;
            try {
                fb = feedbacks.get(pos);
            } catch (Exception e) {
                // Out of index
            }
            return fb;
        }

        @Override
        public Object getItem(int position) {
            return getFeedback(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackViewHolder holder;
            // Child views are inflated and looked up once per row view. Recycled rows reuse the
            // holder stored as the view's tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new FeedbackViewHolder();
                convertView = inflater.inflate(R.layout.item_line_feedback, null);
                holder.titleView = convertView.findViewById(R.id.item_line_feedback_title);
                holder.descView = convertView.findViewById(R.id.item_line_feedback_desc);
                holder.iconView = convertView.findViewById(R.id.item_line_feedback_icon);
                convertView.setTag(holder);
            } else {
                holder = (FeedbackViewHolder) convertView.getTag();
            }

            // Unlike getFeedback, this lookup is unchecked and relies on the list only asking for
            // positions below getCount.
            LineFeedback fb = feedbacks.get(position);
            if (fb != null) {
                holder.titleView.setText(fb.title);
                holder.descView.setText(fb.desc);
                holder.iconView.setImageResource(fb.iconResId);
            } else {
                holder.titleView.setText("");
                holder.descView.setText("");
                holder.iconView.setImageResource(0);
            }


            return convertView;
        }
    }

    /**
     * Holds the three child views of one item_line_feedback row and is attached to that row as its
     * tag.
     */
    class FeedbackViewHolder {
        TextView titleView;
        TextView descView;
        ImageView iconView;
    }
}
