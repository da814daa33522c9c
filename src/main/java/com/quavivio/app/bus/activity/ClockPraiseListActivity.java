/*
 * Shows a paged, pull-to-refresh list of the encouragements sent to the logged-in user. Pulling
 * down reloads from position 0 and replaces the list, while pulling up asks for the next page from
 * readPosition, which each accepted reply moves to the server's read pointer. Requests go through
 * the shared RequestService, and replies come back through callback, which only accepts the one
 * whose message id equals requestId and whose type is 1087. handleSpurs merges each page into
 * spurs, which the inner adapter reads directly, and EmptyListFooter shows the empty and error
 * hints. refreshType must be set before loadSpurs runs, because handleSpurs reads it when the
 * reply arrives.
 */
package com.quavivio.app.bus.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.GameSpur;
import com.quavivio.app.bus.bean.GameSpurDatas;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ClockPraiseListActivity extends ExActivity implements View.OnClickListener,
        RequestService.ResponseCallback {
    private PullToRefreshListView listView = null;
    private PraiseAdapter adapter = null;
    private RequestService apiManager = null;
    private int requestId = -1;
    /**
     * Start index of the next page; both loadSpurs and each accepted reply write it.
     */
    private int readPosition = 0;
    /**
     * Page size sent with each request; nothing checks that a reply holds this many rows.
     */
    private final int pageSize = 15;
    private int refreshType = 0; // 0 pull down, 1 pull up
    private ArrayList<GameSpur> spurs = new ArrayList<GameSpur>();
    private View footerView;
    protected EmptyListFooter emptyHintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_list_page);

        initViews();

        apiManager = RequestService.getInstance(this);
        // Registered before any request is sent, so that replies to requests made from here on
        // reach callback; onDestroy undoes it.
        apiManager.registerCallback(this);

        UiHelper.startRefresh(listView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiManager != null) {
            // Nulling the field makes a late loadSpurs only end the refresh spinner instead of
            // sending a request.
            apiManager.unregisterCallback(this);
            apiManager = null;
        }
    }

    private void initViews() {
        ((RelativeLayout) findViewById(R.id.clockPageActionBar))
                .setBackgroundResource(R.color.rank_green);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.got_encourage);
        listView = (PullToRefreshListView) findViewById(R.id.clockListView);
        // BOTH enables pull-down reload and pull-up paging together.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        UiHelper.setupLoadingLabels(listView);
        adapter = new PraiseAdapter();
        listView.setAdapter(adapter);
        listView.getRefreshableView().setDivider(
                new ColorDrawable(this.getResources().getColor(R.color.color_bg)));
        // Integer arithmetic, so the height is rounded down: a DENSITY of 320 gives 960 / 480 = 2,
        // and any DENSITY below 160 gives 0.
        listView.getRefreshableView().setDividerHeight(3 * BusOnlineApp.DENSITY / 480);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);

        // Created after the adapter is set, so it works on the inner ListView that holds the rows.
        emptyHintHelper = new EmptyListFooter(this, listView.getRefreshableView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            default:

                break;
        }

    }

    /**
     * Ends the spinner and sends nothing when the service is gone, and closes the screen when no
     * user is logged in. The returned id is kept in requestId so that callback ignores replies to
     * older or unrelated requests.
     */
    private void loadSpurs(int position) {
        if (apiManager == null) {
            listView.onRefreshComplete();
            return;
        }
        if (!AppUtils.checkLogin()) {
            finish();
            return;
        }
        readPosition = position;

        requestId = apiManager.requestSpurs(hashCode(), BusOnlineApp.getUser().getTicket(),
                position, pageSize);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshType = 0;
            loadSpurs(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshType = 1;
            // Resumes from the pointer stored by the last accepted reply, not from the row count.
            loadSpurs(readPosition);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list has a header row, so shift the position back by one
            int realPosition = position - 1;
            // The range check drops taps on the header row and on footer rows past the data.
            if (realPosition >= 0 && realPosition < spurs.size()) {
                GameSpur praise = spurs.get(realPosition);
                if (praise != null) {
                    AppUtils.openClockMyPage(ClockPraiseListActivity.this, praise.getName(),
                            praise.getUid(), null);
                }
            }
        }
    };

    @Override
    public void callback(Response message) {
        if (message == null)
            return;
        // Any existing rows hide the hint first, whatever the reply turns out to be.
        if (emptyHintHelper != null && spurs != null && spurs.size() > 0) {
            emptyHintHelper.hide();
        }
        // Code -551 is not checked against requestId, so it stops the spinner for whichever load
        // is running.
        if (message.errcode == -551) {
            listView.onRefreshComplete();
            // With no rows shown, a full-screen hint replaces the list; otherwise a toast is shown
            // and the rows already loaded stay.
            if (adapter == null || adapter.getCount() == 0) {
                emptyHintHelper.showEmpty(R.drawable.icon_hint_no_net,
                        R.string.hint_clock_praiselist_net_error, new int[]{});
            } else {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (message.messageid == requestId
                && message.requestType == 1087) {
            listView.onRefreshComplete();
            boolean result = false;
            GameSpurDatas datas = null;
            if (message.success) {
                datas = (GameSpurDatas) message.data;
                if (datas != null) {
                    if (datas.getReadpos() != null) {
                        // The next pull-up starts here, so it comes from the server's pointer
                        // rather than being computed on the device.
                        readPosition = (int) datas.getReadpos().getPointer();
                    }
                    result = handleSpurs(datas.getSpurlist());
                }
            }

            // result stays false only when the request failed or carried no data, because
            // handleSpurs returns true for every list, even an empty one.
            if (!result) {
                if (adapter == null || adapter.getCount() == 0) {
                    emptyHintHelper.showEmpty(R.drawable.hint_noconetent,
                            R.string.hint_clock_praiselist_no_content);
                } else {
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Applies one page according to refreshType and returns true in every case. A null list counts
     * as empty. A pull-down replaces all rows and drops the no-more footer. A pull-up with no rows
     * adds that footer, unless the empty hint is showing, and returns before the adapter is
     * notified.
     */
    private boolean handleSpurs(ArrayList<GameSpur> items) {
        if (items == null)
            items = new ArrayList<GameSpur>();
        if (refreshType == 0) { // pull down
            spurs.clear();

            spurs.addAll(items);
            removeFooterView3();
            updateEmptyState();
        } else {
            if (items.size() <= 0) {
                if (emptyHintHelper == null || !emptyHintHelper.isShowing()) {
                    ListViewUtil.resetListState(listView);
                    // getFooterView hands back the cached instance, so the same footer view is
                    // used until removeFooterView3 clears it.
                    listView.getRefreshableView().addFooterView(getFooterView());
                }
                return true;

            } else {
                spurs.addAll(items);
            }
        }
        // The adapter is recreated only if it is missing; otherwise the existing one redraws from
        // spurs.
        if (adapter == null) {
            adapter = new PraiseAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Shows the no-content hint when spurs is empty, or hides it and turns both pull directions
     * back on. Any exception is only logged, so a failing hint never stops a refresh.
     */
    private void updateEmptyState() {
        try {
            if (spurs.size() <= 0) {
                emptyHintHelper.showEmpty(R.drawable.hint_noconetent,
                        R.string.hint_clock_praiselist_no_content);
            } else {
                emptyHintHelper.hide();
                // On the pull-down path removeFooterView3 has already run, so footerView is null
                // here.
                if (footerView == null) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        } catch (Exception e) {
            LogUtil.d(":" + e.getMessage());
        }
    }

    /**
     * Creates the footer once and caches it, so that removeFooterView3 removes the same view that
     * was added.
     */
    private View getFooterView() {
        if (footerView == null) {
            footerView = EmptyListFooter.createNoMoreFooter(this);
        }

        return footerView;
    }

    private void removeFooterView3() {
        if (footerView != null) {
            listView.getRefreshableView().removeFooterView(footerView);
            // Clearing the field lets updateEmptyState restore the pull mode, and makes the next
            // empty page create a fresh footer.
            footerView = null;
        }
    }

    class PraiseViewHolder {
        VRoundImageView iconView;
        TextView nameView;
        TextView timeView;
    }

    /**
     * Reads spurs directly, so it shows whatever handleSpurs last stored once it is notified.
     */
    class PraiseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return spurs == null ? 0 : spurs.size();
        }

        @Override
        public Object getItem(int position) {
            return spurs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PraiseViewHolder holder = null;
            if (convertView == null) {
                holder = new PraiseViewHolder();
                convertView = LayoutInflater.from(ClockPraiseListActivity.this).inflate(
                        R.layout.msg_list_item, null);
                holder.iconView = (VRoundImageView) convertView.findViewById(R.id.senderIcon);
                holder.nameView = (TextView) convertView.findViewById(R.id.senderName);
                TextView msgSummary = (TextView) convertView.findViewById(R.id.msgSummary);
                // The summary text is the same for every row, so it is set only when the row is
                // first inflated.
                msgSummary.setText(R.string.send_a_encourage);
                holder.timeView = (TextView) convertView.findViewById(R.id.sendTime);
                // The holder is stored under the layout id as its key, and the reuse branch reads
                // it with the same key.
                convertView.setTag(R.layout.msg_list_item, holder);
            } else {
                holder = (PraiseViewHolder) convertView.getTag(R.layout.msg_list_item);
            }

            // Out-of-range or null entries leave the recycled row showing its previous contents.
            if (position >= 0 && position < spurs.size()) {
                GameSpur praise = spurs.get(position);
                if (praise != null) {

                    // The placeholder shows while the image loads, and the error drawable shows
                    // when it fails.
                    Glide.with(ClockPraiseListActivity.this).load(praise.getImg()).asBitmap()
                            .placeholder(R.drawable.login_icon_large).error(R.drawable.login_icon_large)
                            .into(holder.iconView.getIconView());

                    holder.nameView.setText(praise.getName());
                    holder.timeView.setText(DateUtil.formatRelativeTime(
                            ClockPraiseListActivity.this, praise.getTimestamp()));
                }
            }

            return convertView;
        }

    }
}
