/*
 * Shows a title-less action sheet for a bus line with four choices: move-to-first,
 * modifyAboardStation, delete and cancel. Each choice forwards its click to the
 * BusLineEditListener given at construction, and no click handler dismisses the dialog itself. The
 * views are found only in onCreate, which the platform runs when the dialog is first created or
 * shown, so showDeleteMode works only after that point.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class BusLineEditDialog extends Dialog {

    private TextView moveToFirstView, modifyAboardStationView, deleteView, cancelView;
    private View separatorView, offAlarmSeparatorView;

    /**
     * Stays null with the one-argument constructor; every click handler checks for null, so clicks
     * are then ignored.
     */
    private BusLineEditListener listener = null;

    public BusLineEditDialog(Context context) {
        super(context);
    }

    public BusLineEditDialog(Context context, int theme, BusLineEditListener listener) {
        super(context, theme);
        this.listener = listener;
        // Tapping outside cancels the dialog without calling listener.cancel().
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_edit_busline);

        moveToFirstView = (TextView) findViewById(R.id.tv_moveto_first);
        modifyAboardStationView = (TextView) findViewById(R.id.tv_modify_aboard_station);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        separatorView = findViewById(R.id.v_seperator);
        offAlarmSeparatorView = findViewById(R.id.v_off_alarm_seperator);

        moveToFirstView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.moveToFirst();
                }
            }
        });

        modifyAboardStationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.modifyAboardStation();
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.delete();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }

    /**
     * Turns the sheet into a delete-only prompt: it relabels the delete item, hides the move and
     * modify items and separatorView, and shows offAlarmSeparatorView. Before onCreate the view
     * fields are still null, so calling this earlier throws NullPointerException.
     */
    public void showDeleteMode() {
        deleteView.setText("删除");
        moveToFirstView.setVisibility(View.GONE);
        modifyAboardStationView.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        offAlarmSeparatorView.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks for the four choices; because the dialog never closes itself, implementers decide
     * whether to dismiss it.
     */
    public interface BusLineEditListener {
        void moveToFirst();

        void modifyAboardStation();

        void delete();

        void cancel();
    }
}
