/*
 * Lists map points of interest (PoiItem) in a full-screen dialog that slides in from the bottom,
 * with one row marked as selected. The constructor inflates the layout, styles the red top bar
 * with a Cancel item that dismisses, sizes the window and installs PoiAdapter when the list is
 * non-empty. PoiAdapter shows each item's title, a detail line built from the province, city,
 * getAdName and snippet, and a tick on the row equal to selectedIndex. Callers handle row taps
 * through setOnItemClickListener.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;

import java.util.List;

/**
 * POI列表弹窗
 *
 */
public class PoiListDialog extends Dialog implements View.OnClickListener {

    private ListView listView = null;

    /**
     * Shared with PoiAdapter, which reads it on every getCount and getItem call.
     */
    private List<PoiItem> poiItems = null;

    /**
     * Row that shows the tick; defaults to the first row.
     */
    private int selectedIndex = 0;

    public PoiListDialog(Context context, List<PoiItem> poiItems) {
        this(context, R.style.add_dialog, poiItems);
    }

    public PoiListDialog(Context context, int theme, List<PoiItem> poiItems) {
        super(context, theme);
        this.poiItems = poiItems;
        initViews();
    }

    /**
     * Triggers no refresh, so only rows bound after this call use the new index; rows already on
     * screen keep their tick until the list redraws them.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_rp_location_list, null);
        setContentView(rootView);

        View topBar = rootView.findViewById(R.id.locationRpTopBar);
        topBar.setBackgroundColor(getContext().getResources().getColor(R.color.redpacket_red));
        // Clicks on the bar reach onClick but match no case there, so they are consumed with no
        // action.
        topBar.setOnClickListener(this);

        // 设置左边
        TextView actionbarLeftTextView = (TextView) rootView.findViewById(R.id.actionbar_left);
        actionbarLeftTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        actionbarLeftTextView.setVisibility(View.VISIBLE);
        actionbarLeftTextView.setText(R.string.cancel);
        actionbarLeftTextView.setOnClickListener(this);
        AppUtils.setTextDrawable(getContext(), actionbarLeftTextView, 0, 4);

        // 设置标题
        TextView actionbarTitle = (TextView) rootView.findViewById(R.id.actionbar_title);
        actionbarTitle.setTextColor(getContext().getResources().getColor(R.color.white));
        actionbarTitle.setText(R.string.now_location);

        // list view
        listView = (ListView) rootView.findViewById(R.id.pop_listview);

        // Window attributes are set before show, so the dialog first appears with bottom gravity,
        // the slide animation and full-screen size.
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.AnimBottom;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);

        // With a null or empty list no adapter is set, and the list stays blank until setPoiItems
        // is called.
        if (poiItems != null && poiItems.size() > 0) {
            listView.setAdapter(new PoiAdapter());
        }
    }

    /**
     * Replaces the adapter with a plain ArrayAdapter on pop_item_list, whose rows show each
     * PoiItem's toString text instead of the PoiAdapter layout and tick.
     */
    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
        listView.setAdapter(new ArrayAdapter<PoiItem>(getContext(), R.layout.pop_item_list, poiItems));
    }

    /**
     * Attaches to whichever adapter is current; the positions passed to the listener are indices
     * into poiItems.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    /**
     * Only the Cancel text is handled; it dismisses the dialog without notifying any listener.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                this.dismiss();
                break;
        }
    }

    class PoiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return poiItems == null ? 0 : poiItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions return null, and getView then leaves that row's views
            // unchanged.
            if (i >= 0 && i < poiItems.size()) {
                return poiItems.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout once and caches its three views in the tag; recycled
            // rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rp_location_list_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
                holder.detailView = (TextView) convertView.findViewById(R.id.textViewDetail);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.imageViewSelected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object objItem = getItem(i);
            if (objItem != null && objItem instanceof PoiItem) {
                PoiItem poiItem = (PoiItem) objItem;
                holder.titleView.setText(poiItem.getTitle());
                // Each non-empty part is put in front of the text so far, so the last check ends
                // up first: province, city, ad name, snippet. Example: snippet "No. 5", ad name
                // "District", city "City" and province "Prov" give "ProvCityDistrictNo. 5", with
                // no separators.
                String detail = poiItem.getSnippet();
                if (!TextUtils.isEmpty(poiItem.getAdName())) {
                    detail = poiItem.getAdName() + detail;
                }
                if (!TextUtils.isEmpty(poiItem.getCityName())) {
                    detail = poiItem.getCityName() + detail;
                }
                if (!TextUtils.isEmpty(poiItem.getProvinceName())) {
                    detail = poiItem.getProvinceName() + detail;
                }
                holder.detailView.setText(detail);
                // Both branches set the visibility, so a recycled row never keeps a tick from its
                // earlier position.
                if (selectedIndex == i) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds a row's views so getView skips findViewById when a row is recycled.
     */
    class ViewHolder {
        TextView titleView;
        TextView detailView;
        ImageView selectedIcon;
    }
}
