/*
 * Shows a static terms screen: onCreate inflates the layout, then wires the shared action bar so
 * its left button closes the screen.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;

/**
 * 服务条款
 *
 */
public class TermsActivity extends ExActivity implements View.OnClickListener {
    private static final String TAG = "TermsActivity";
    private TextView titleView;
    private TextView leftButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        // Must follow setContentView, because findViewById only finds views in the inflated layout
        // and returns null before it.
        setupActionBar();
    }
    private void setupActionBar() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText("\u670d\u52a1\u6761\u6b3e");
        leftButton = (TextView) findViewById(R.id.actionbar_left);
        leftButton.setOnClickListener(this);
        leftButton.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View v) {
        // Only the left action bar button is handled, and it finishes the activity; clicks from
        // any other id are ignored.
        switch(v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
        }
    }
}
