/*
 * Shows a user list under a title bar, built by adding a UserListFragment (given the argument 2)
 * to the receiverList container. The back arrow and the back key both close the screen. Every
 * touch passes through dispatchTouchEvent, which hides the soft keyboard when a press starts
 * outside the focused view and then delivers the event as usual.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.fragment.UserListFragment;
import com.quavivio.app.bus.util.UiHelper;

public class ReceiverListActivity extends ExFragmentActivity implements View.OnClickListener {
    public InputMethodManager inputMethodManager;

    private static final int MODE_NONE = 0;
    private static final int MODE_SINGLE = 1;

    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receiver_list_layout);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        // titleView is not declared in this class; it must be set before setText on the next line.
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.send_msg));
        UserListFragment fragment = new UserListFragment(2);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.receiverList, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void clearPending() {
        
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left:
                onBackPressed();
                break;

            default:
                break;
        }
    }
    
    private void hideKeyboard() {
        try {
            // The InputMethodManager is fetched once and then reused. When nothing has focus,
            // getCurrentFocus returns null, and the resulting exception is caught, so the call
            // does nothing.
            if( inputMethodManager == null ) inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),0);
        } catch (Exception e) {
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden once per gesture rather than on
        // every move event.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View view = getCurrentFocus();
            if (UiHelper.isTouchOutside(view, ev)) {
                hideKeyboard();
            }
        }
        // The window's views get the event first, and onTouchEvent runs only if none of them
        // consumes it. The keyboard check above never consumes the event.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }
}
