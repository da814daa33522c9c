/*
 * Shows a title-less action sheet for a group with move-to-first, modify-name, delete and cancel
 * choices, each forwarded to a GroupEditListener. The modify-name item and its line can be hidden
 * through setModifyHidden, before or after the dialog is created: the flag is stored, applied at
 * once to any views that already exist, and applied again in onCreate once the views are found. No
 * click handler dismisses the dialog itself.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class GroupEditDialog extends Dialog {

    private TextView moveToFirstView, modifyNameView, deleteView, cancelView;
    private View modifyNameLine;

    /**
     * Kept in a field because it has to last until onCreate, which lets setModifyHidden be called
     * before the first show.
     */
    private boolean modifyHidden = false;

    /**
     * Null with the one-argument constructor; the click handlers then ignore clicks.
     */
    private GroupEditListener listener = null;

    public GroupEditDialog(Context context) {
        super(context);
    }

    public GroupEditDialog(Context context, int theme, GroupEditListener listener) {
        super(context, theme);
        this.listener = listener;
        // Outside taps cancel the dialog without calling groupCancel.
        setCanceledOnTouchOutside(true);
    }

    /**
     * 设置修改名称按钮是否隐藏
     */
    public void setModifyHidden(boolean hide) {
        this.modifyHidden = hide;
        // Before onCreate both views are null, hence the checks; in that case only the stored flag
        // changes, and onCreate applies it later.
        if (modifyHidden) {
            if (modifyNameView != null) {
                modifyNameView.setVisibility(View.GONE);
            }
            if (modifyNameLine != null) {
                modifyNameLine.setVisibility(View.GONE);
            }
        } else {
            if (modifyNameView != null) {
                modifyNameView.setVisibility(View.VISIBLE);
            }
            if (modifyNameLine != null) {
                modifyNameLine.setVisibility(View.VISIBLE);
            }
        }

    }

    public boolean isModifyHidden() {
        return this.modifyHidden;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_edit_group);

        moveToFirstView = (TextView) findViewById(R.id.tv_group_moveto_first);
        modifyNameView = (TextView) findViewById(R.id.tv_group_modify_name);
        deleteView = (TextView) findViewById(R.id.tv_group_delete);
        cancelView = (TextView) findViewById(R.id.tv_group_cancel);

        modifyNameLine = findViewById(R.id.tv_group_modify_name_line);


        moveToFirstView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.groupMoveToFirst();
                }
            }
        });

        // Applies the stored flag now that the views exist, so a setModifyHidden call made before
        // show still takes effect.
        if (modifyHidden) {
            if (modifyNameView != null) {
                modifyNameView.setVisibility(View.GONE);
            }
            if (modifyNameLine != null) {
                modifyNameLine.setVisibility(View.GONE);
            }
        } else {
            if (modifyNameView != null) {
                modifyNameView.setVisibility(View.VISIBLE);
            }
            if (modifyNameLine != null) {
                modifyNameLine.setVisibility(View.VISIBLE);
            }
        }

        // The listener is attached even when the item is hidden; a view set to GONE receives no
        // taps.
        modifyNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.groupModifyName();
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.groupDelete();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.groupCancel();
                }
            }
        });
    }

    /**
     * These group-prefixed names do not collide with BusLineEditListener's, so one class can
     * implement both interfaces.
     */
    public interface GroupEditListener {
        void groupMoveToFirst();

        void groupModifyName();

        void groupDelete();

        void groupCancel();
    }
}
