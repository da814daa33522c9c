/*
 * Shows a list of strings in a bottom-anchored sheet with a title and a Cancel item that dismisses
 * it. The constructor inflates the layout, sizes the window and fills the list if items were
 * given. All views exist from construction, so setTitleText, setItems and setOnItemClickListener
 * can be called before or after show.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;

import java.util.ArrayList;

public class PopupListDialog extends Dialog implements View.OnClickListener {

    private TextView cancelView = null;
    private TextView titleView = null;
    private ListView listView = null;

    private ArrayList<String> items = null;

    public PopupListDialog(Context context, ArrayList<String> items) {
        this(context, R.style.add_dialog, items);
    }

    public PopupListDialog(Context context, int theme, ArrayList<String> items) {
        super(context, theme);

        this.items = items;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.popwindow_list, null);
        setContentView(rootView);

        titleView = (TextView) rootView.findViewById(R.id.pop_title);
        cancelView = (TextView) rootView.findViewById(R.id.pop_cancel);
        cancelView.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.pop_listview);

        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.AnimBottom;
        // Width is BusOnlineApp.sWidth minus the space_4x dimension in pixels, for example 1080 -
        // 64 = 1016; the height follows the content.
        lp.width = BusOnlineApp.sWidth
                - getContext().getResources().getDimensionPixelOffset(
                R.dimen.space_4x);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        // A null or empty list leaves the ListView with no adapter until setItems is called.
        if (items != null && items.size() > 0) {
            listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.pop_item_list, items));
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Always installs a new ArrayAdapter in place of the old one, so the list shows the new titles
     * straight away.
     */
    public void setItems(ArrayList<String> titles) {
        items = titles;
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.pop_item_list, items));
    }

    /**
     * The positions passed to the listener are indices into items.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Only dismisses the dialog; the item-click listener is not called.
            case R.id.pop_cancel:
                this.dismiss();

                break;
        }
    }
}
