/*
 * Runs the check-in entry screen: a participant count and a list of recent check-ins that scrolls
 * by itself and ignores touches. On creation it sends two requests, the participant list (type
 * 1088) and, for a logged-in user, that user's join info (type 1082), and callback routes each
 * reply by matching its message id and type. A join reply that carries a uid replaces this screen
 * with the user's own page. The register button leads to login, the user's page or the
 * registration screen, depending on the login state and the join info stored on the device. The
 * scroll loop is a self-resending Handler message that onStart starts, each participant reply
 * restarts and onDestroy stops.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.GameJoinInfo;
import com.quavivio.app.bus.bean.ParticipantInfo;
import com.quavivio.app.bus.bean.Participants;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.widget.LoadingDialog;

import java.util.ArrayList;

public class ClockRegisterActivity extends ExActivity implements View.OnClickListener,
        RequestService.ResponseCallback {
    /**
     * Period of the scroll loop; each smooth scroll takes 200 ms less so that it ends before the
     * next tick.
     */
    private final int scrollIntervalMs = 1500;
    private ListView listView = null;
    private TextView peopleCountView = null;
    private RequestService apiManager = null;
    /**
     * callback uses this id to recognise the participant-list reply.
     */
    private int requestId = -1;
    private int joinRequestId = -1;// request to check user status
    /**
     * Replaced as a whole by each participant reply, and the adapter reads this field directly.
     */
    private ArrayList<ParticipantInfo> participants = new ArrayList<ParticipantInfo>();
    private RegisterAdapter adapter = null;
    /**
     * Matched in onActivityResult to pick out the return from the login screen.
     */
    private final int loginRequestCode = 1100;
    private int scrollOffset = 100;// in px
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_register);

        initViews();
        // Uses the row-height dimension, so each scroll step moves exactly one row; the default of
        // 100 applies only before this line.
        scrollOffset = getResources().getDimensionPixelSize(R.dimen.clock_item_height);

        apiManager = RequestService.getInstance(this);
        apiManager.registerCallback((RequestService.ResponseCallback) this);

        // The hash code is passed with each request, as it is for the join-info request below.
        requestId = apiManager.requestParticipants(this.hashCode());
        requestJoinStatus();
        loadingDialog.setMessage(getString(R.string.loading));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // scrollHandler is built as a field initializer, so it already exists when onStart first
        // runs.
        scheduleScroll();
    }

    @Override
    protected void onDestroy() {
        if (apiManager != null) {
            apiManager.unregisterCallback(this);
            apiManager = null;
        }
        super.onDestroy();
        if (scrollHandler != null) {
            // Removes pending ticks and any queued snap Runnables; nulling the field makes later
            // scheduleScroll calls do nothing.
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listViewContent);
        peopleCountView = (TextView) findViewById(R.id.textViewPeopleCount);
        findViewById(R.id.imageViewRegister).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.clockRegisterActionBar))
                .setBackgroundResource(R.color.clock_titlebar_bg1);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.work_not_late);
        TextView textView = (TextView) findViewById(R.id.actionbar_right_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.see_rule);
        textView.setOnClickListener(this);
        // the list only scrolls automatically, so touches are swallowed
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        loadingDialog = new LoadingDialog(this);

        adapter = new RegisterAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Removes anything queued before sending a new tick, so repeated calls (from onStart and from
     * each reply) leave a single loop running.
     */
    private void scheduleScroll() {
        if (scrollHandler != null) {
            if (scrollHandler.hasMessages(0)) {
                scrollHandler.removeCallbacksAndMessages(null);
            }

            scrollHandler.sendEmptyMessageDelayed(0, scrollIntervalMs);
        }
    }

    // scrolls the participant list one row back at a fixed interval
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listView == null) {
                        return;
                    }
                    // Worked step: with row 5 at the top, the list scrolls up one row over 1300
                    // ms, then selection is set to row 4 so the rows line up exactly.
                    final int firstVisible = listView.getFirstVisiblePosition();
                    if (firstVisible == 0) {
                        // At the top, the list jumps to the last row, so the loop wraps around and
                        // runs for as long as the screen lives.
                        listView.setSelection(listView.getCount() - 1);
                    } else {
                        final int duration = scrollIntervalMs - 200;
                        listView.smoothScrollBy(-scrollOffset, duration);
                        scrollHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(firstVisible - 1);
                            }
                        }, duration);
                    }
                    // Each tick queues the next one, which keeps the loop going until its messages
                    // are removed.
                    scrollHandler.sendEmptyMessageDelayed(0, scrollIntervalMs);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right_text:
                AppUtils.openGameReadme(this);
                break;
            case R.id.imageViewRegister:// 打卡
                if (AppUtils.checkLogin()) {
                    // The decision uses only join info stored on the device, not the server reply.
                    if (isCurrentUserRegistered()) {
                        AppUtils.openClockMyPage(this, BusOnlineApp.user.getName(),
                                BusOnlineApp.user.getUid(), null);
                    } else {
                        AppUtils.openClockRegister(this, null, false);
                    }
                    // This screen is closed on both logged-in paths, so going back skips it.
                    finish();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, loginRequestCode);
                }

                break;
            default:

                break;
        }
    }

    /**
     * Any stored join info for the current uid counts as registered; a logged-out state counts as
     * not registered.
     */
    private boolean isCurrentUserRegistered() {
        if (BusOnlineApp.user == null) {
            return false;
        }
        
        GameJoinInfo joinInfo = AppUtils.loadGameJoinInfo(this, BusOnlineApp.user.getUid());
        if (joinInfo != null) {
            return true;
        }
        return false;
    }

    private void requestJoinStatus() {
        // Without a logged-in user no request is made and joinRequestId stays -1.
        if (BusOnlineApp.user != null) {
            joinRequestId = apiManager.requestGameJoinInfo(this.hashCode(),
                    BusOnlineApp.user.getTicket(), BusOnlineApp.user.getUid(),
                    BusOnlineApp.user.getUid(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for a successful login started from the register button.
        if (requestCode == loginRequestCode && resultCode == LoginActivity.RESULT_LOGIN_OK) {
            if (isCurrentUserRegistered()) {
                AppUtils.openClockMyPage(this, BusOnlineApp.user.getName(),
                        BusOnlineApp.user.getUid(), null);
                finish();
            } else {
                // Without local join info, the server is asked instead, and callback opens the
                // user's page if the reply carries a uid.
                requestJoinStatus();
            }
        }
    }

    @Override
    public void callback(Response message) {
        if (message == null)
            return;

        if (message.errcode == -551) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            // After dismissal the field is nulled, so later replies skip the dialog.
            if (loadingDialog != null && loadingDialog.isDialogShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else if (message.messageid == requestId
                && message.requestType == 1088) {
            if (loadingDialog != null && loadingDialog.isDialogShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (message.success) {
                // A successful reply without data leaves the count, the list and the dialog-free
                // state unchanged.
                Participants data = (Participants) message.data;
                if (data != null) {
                    peopleCountView
                            .setText(String.format(getString(R.string.check_in_count),
                                    data.getHeat()));

                    // The list is replaced rather than merged; a null list gives the adapter a
                    // count of zero.
                    participants = data.getParticipants();
                    if (adapter == null) {
                        adapter = new RegisterAdapter();
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // Restarts the loop so that scrolling resumes at once over the new rows.
                    scheduleScroll();
                }
            }
        } else if (message.messageid == joinRequestId
                && message.requestType == 1082) {
            if (message.success) {
                GameJoinInfo data = (GameJoinInfo) message.data;
                // Only join info with a non-blank uid leaves this screen, and it is passed on so
                // the user's page has the details.
                if (data != null && !AppUtils.isBlankOrNullString(data.getUid())) {
                    AppUtils.openClockMyPage(this, data.getName(), data.getUid(), data);
                    finish();
                }
            }
        }
    }

    class RegisterViewHolder {
        private TextView nameView;
        private TextView timeView;
    }

    private class RegisterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return participants == null ? 0 : participants.size();
        }

        @Override
        public Object getItem(int position) {
            return participants.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RegisterViewHolder holder = null;
            if (convertView == null) {
                holder = new RegisterViewHolder();
                convertView = LayoutInflater.from(ClockRegisterActivity.this).inflate(
                        R.layout.clock_latest_user_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
                holder.timeView = (TextView) convertView.findViewById(R.id.textViewTime);
                convertView.setTag(holder);
            } else {
                holder = (RegisterViewHolder) convertView.getTag();
            }

            // Rows with no entry are blanked, because a recycled view would otherwise keep the
            // previous name and time.
            if (position >= participants.size() || participants.get(position) == null) {
                holder.nameView.setText("");
                holder.timeView.setText("");
            } else {
                holder.nameView.setText(participants.get(position).getName());
                // The participant's score is what this shows, formatted by formatTimeDelta.
                holder.timeView.setText(DateUtil.formatTimeDelta(
                        ClockRegisterActivity.this, participants.get(position).getScore(),
                        false));
            }

            return convertView;
        }

    }
}
