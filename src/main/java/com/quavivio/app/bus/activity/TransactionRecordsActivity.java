/*
 * Shows the signed-in user's transaction history as a list that loads more on pull-up and groups
 * rows under sticky month headers. Requests go through the shared RequestService with the user's
 * ticket and the Readpos pointer the server last returned. Responses come back through callback,
 * which keeps only the one matching requestId and passes record pages to handleRecords.
 * handleRecords appends each page to records and notifies RecordAdapter, which reads that same
 * list directly to draw rows and to group them by the year-month of their timestamps. The callback
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Readpos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TransactionRecord;
import com.quavivio.app.bus.bean.TransactionRecords;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.widget.PullToRefreshStickyHeaderList;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TransactionRecordsActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {

    /**
     * Id of the latest trade-records request. callback drops responses whose messageid differs,
     * the -551 error included.
     */
    private int requestId;
    /**
     * Shared instance from RequestService.getInstance. This activity registers itself on it as a
     * listener, so it has to unregister in onDestroy.
     */
    private RequestService service;

    /**
     * Login ticket of the current user, read once in onCreate and sent with every trade-records
     * request.
     */
    private String ticket;
    //一页显示数量，默认15
    private static final long PAGE_SIZE = 15;
    //接口需要读取位置
    private Readpos readpos;
    //当前页号
    private int page = 0;

    private PullToRefreshStickyHeaderList listView;
    private RecordAdapter adapter;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_records);
        service = RequestService.getInstance(this);
        // From here on, callback receives every RequestService response, including ones meant for
        // other screens; requestId filters them.
        service.registerCallback(this);
        ticket = BusOnlineApp.getUser().getTicket();
        initViews();
    }

    private void initViews() {
        findContentById();
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.change_history);

        listView = (PullToRefreshStickyHeaderList) findViewById(R.id.transaction_records_list);
        // Only pulling up at the list end starts a refresh, and that refresh loads the next page,
        // so onPullDownToRefresh has nothing to do.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        initLoadingLayout();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                loadNextPage();
            }
        });
        // Sends the first request. Its result reaches the adapter created below through callback
        // and handleRecords.
        loadFirstPage();
        adapter = new RecordAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);
        ((StickyListHeadersListView)listView.getRefreshableView()).setDivider(getResources().getDrawable(R.drawable.transaction_record_divider));
    }

    private void initLoadingLayout() {
        // The arguments (false, true) pick only the end-side loading layout, the one shown on
        // pull-up, so these labels apply to loading more.
        ILoadingLayout loadingLayout = listView.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(AppUtils.getStringSafe(R.string.load_more));
        loadingLayout.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));
        loadingLayout.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));
        loadingLayout.setLoadingDrawable(listView.getResources().getDrawable(R.drawable.loading));
    }

    private void loadFirstPage() {
        // Shows the full-screen loading state. loadNextPage does not do this, because the pull-up
        // footer already shows progress.
        showContentLoading();
        // A fresh Readpos is used until a response supplies one. After that, handleRecords
        // replaces it with the server's, so getPointer() carries the position to read from next.
        if (readpos == null) {
            readpos = new Readpos();
        }
        // Storing the returned id makes callback accept only this request's response, so a newer
        // request supersedes any earlier one still in flight.
        requestId = service.requestTradeRecords(hashCode(), ticket, page, readpos.getPointer(), PAGE_SIZE, 0);
    }

    private void loadNextPage() {
        if (readpos == null) {
            readpos = new Readpos();
        }
        requestId = service.requestTradeRecords(hashCode(), ticket, page, readpos.getPointer(), PAGE_SIZE, 0);
    }

    /**
     * Shared with RecordAdapter, which reads this field directly rather than keeping its own copy.
     * Assigning a new list therefore changes what the adapter shows.
     */
    List<TransactionRecord> records = new ArrayList<>();

    /**
     * Replaces records with 27 entries built from four TransactionRecord instances, added 5, 8, 4
     * and 10 times, so each group repeats the same object.
     */
    private void loadSampleRecords() {
        TransactionRecord record = new TransactionRecord(1, 123456L, 1487979000L, "",
                "红包-来自TestUser", 0, 2000L, "");
        records = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            records.add(record);
        }

        TransactionRecord record1 = new TransactionRecord(2, 123456L, 1485273600L, "",
                "活动-东西冲穿越", 1, 20020L, "已全额退款");
        for (int i = 0; i < 8; i++) {
            records.add(record1);
        }

        TransactionRecord record2 = new TransactionRecord(1, 123456L, 1482595200L, "",
                "红包-东西冲穿越", 1, 2020L, "");
        for (int i = 0; i < 4; i++) {
            records.add(record2);
        }


        TransactionRecord record3 = new TransactionRecord(2, 123456L, 1480003200L, "",
                "活动-东西冲穿越222", 1, 4020L, "已全额退款");
        for (int i = 0; i < 10; i++) {
            records.add(record3);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
        }
    }

    /**
     * Shared callback for every RequestService response. A network error shows the error page only
     * for the response to this screen's request. Type 1110 is the trade-records request.
     */
    @Override
    public void callback(Response response) {
        // Null responses are ignored. showContent runs for every other response before the id
        // check, which replaces the loading state.
        if (response != null) {
            showContent();
            if (response.errcode == -551 && requestId == response.messageid) {
                listView.onRefreshComplete();
                showContentError(R.drawable.net_error, getString(R.string.network_error));
            } else if (requestId == response.messageid) {
                if (response.requestType == 1110) {
                    // Success needs both the success flag and non-null data; only
                    // TransactionRecords data is passed on.
                    if (response.data != null && response.success) {
                        if (response.data instanceof TransactionRecords) {
                            listView.onRefreshComplete();
                            handleRecords((TransactionRecords) response.data);
                        }
                    } else {
                        listView.onRefreshComplete();
                        // The error page replaces the list only while nothing is loaded. With rows
                        // already shown, a failed load-more just stops the footer spinner.
                        if (records.isEmpty()) {
                            showContentError(R.drawable.net_error, getString(R.string.network_error));
                        }
                    }
                }
            }
        }
    }

    private void handleRecords(TransactionRecords response) {
        // The server's Readpos becomes the cursor that the next loadNextPage sends.
        readpos = response.getReadpos();
        List<TransactionRecord> rds = response.getTrade_records();
        if (rds != null) {
            if (rds.size() == 0) {//证明返回数据为空，全部加载完成
                // An empty page at pointer 0 means the user has no records at all. An empty page
                // at any other pointer means earlier pages exhausted the history.
                if (readpos.getPointer() == 0) {
                    showEmptyState();
                } else {
                    Toast.makeText(TransactionRecordsActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    ListViewUtil.onNoMoreData(listView);
                }
            } else {
                // Pages are appended in arrival order, so the list stays in server order.
                records.addAll(rds);
                adapter.notifyDataSetChanged();
            }
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        showContentError(R.drawable.history_timetable_null_table, getString(R.string.transaction_records_none));
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            service.unregisterCallback(this);
        }
        super.onDestroy();
    }

    /**
     * Feeds the sticky-header list. The header id groups consecutive rows of the same year-month,
     * and the SectionIndexer methods map between those groups and row positions.
     */
    private class RecordAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

        LayoutInflater inflater = null;
        Context context;
        /**
         * Computed once in the constructor from whatever records holds then. Rows added later
         * through notifyDataSetChanged do not update these arrays.
         */
        private int[] sectionPositions;
        private String[] sectionTitles;

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        RecordAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sectionPositions = computeSectionPositions();
            // Must run after sectionPositions is set, because the titles are read from the records
            // at those positions.
            sectionTitles = computeSectionTitles();
        }

        // Positions where a new month starts
        private int[] computeSectionPositions() {
            // Each record's year-month string is compared with the month of the current section,
            // and a change starts a new section. For example, months A, A, B, B, A give positions
            // {0, 2, 4}, so a month that returns later opens a second section. Null records are
            // skipped.
            List<Integer> positions = new ArrayList<>();
            if (records != null && records.size() > 0) {
                TransactionRecord record = records.get(0);
                if (record != null) {
                    String last = DateUtil.formatMillis(record.getTimestamp() * 1000L, "yyyy年M月");
                    positions.add(0);
                    for (int i = 1; i < records.size(); i++) {
                        TransactionRecord r = records.get(i);
                        if (r == null) {
                            continue;
                        }
                        String current = DateUtil.formatMillis(r.getTimestamp() * 1000L, "yyyy年M月");
                        if (!current.equals(last)) {
                            positions.add(i);
                            last = current;
                        }
                    }
                    int[] result = new int[positions.size()];
                    for (int i = 0; i < positions.size(); i++) {
                        result[i] = positions.get(i);
                    }
                    return result;
                }
            }
            // Returned when the list is empty or its first record is null, leaving
            // sectionPositions null.
            return null;
        }

        private String[] computeSectionTitles() {
            String[] titles = null;
            if (sectionPositions != null && sectionPositions.length > 0) {
                titles = new String[sectionPositions.length];
                for (int i = 0; i < sectionPositions.length; i++) {
                    // The timestamps are in seconds, so they are multiplied by 1000 before being
                    // formatted as milliseconds.
                    String time = DateUtil.formatMillis(records.get(sectionPositions[i]).getTimestamp() * 1000L, "yyyy年M月");
                    titles[i] = time;
                }
            }
            return titles;
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        public TransactionRecord getRecord(int position) {
            return records == null ? null : records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable when rows shift.
            return position;
        }

        private class HeaderHolder {
            TextView timeView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder headerHolder;
            if (convertView == null) {
                headerHolder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.transaction_record_header, parent, false);
                headerHolder.timeView = (TextView) convertView.findViewById(R.id.header_time);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }
            if (records != null) {
                TransactionRecord record = records.get(position);
                if (record != null) {
                    // The year part is tinted up to and including the year character. For a string
                    // like 2017年2月, yearIndex is 4, so the span covers characters 0 to 5, which is
                    // the year digits and 年.
                    String timeString = DateUtil.formatMillis(record.getTimestamp() * 1000L, "yyyy年M月");
                    int yearIndex = timeString.indexOf("年");
                    SpannableString ss = new SpannableString(timeString);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_text_m));
                    if (yearIndex > 0) {
                        ss.setSpan(foregroundColorSpan, 0, yearIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        headerHolder.timeView.setText(ss);
                    }
                }
            }
            return convertView;
        }

        private class ItemHolder {
            ImageView image;
            TextView nameView;
            TextView moneyView;
            TextView timeView;
            TextView tipView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if (convertView == null) {
                itemHolder = new ItemHolder();

                convertView = inflater.inflate(R.layout.transaction_record_item, null);
                itemHolder.image = (ImageView) convertView.findViewById(R.id.record_item_image);
                itemHolder.nameView = (TextView) convertView.findViewById(R.id.record_item_name);
                itemHolder.moneyView = (TextView) convertView.findViewById(R.id.record_item_money);
                itemHolder.timeView = (TextView) convertView.findViewById(R.id.record_item_time);
                itemHolder.tipView = (TextView) convertView.findViewById(R.id.record_item_tip);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            if (records != null) {
                TransactionRecord record = records.get(position);
                if (record != null) {
                    // Type 1 rows get a fixed red-packet icon. Every other type loads getUrl()
                    // through Glide, scaled to a space_9x square, with placeholder and error
                    // drawables.
                    if (record.getType() == 1) {
                        itemHolder.image.setImageResource(R.drawable.transaction_records_redpacket);
                    } else {
                        int size = getResources().getDimensionPixelSize(R.dimen.space_9x);
                        Glide.with(TransactionRecordsActivity.this)
                                .load(record.getUrl())
                                .asBitmap()
                                .placeholder(R.drawable.image_default)
                                .error(R.drawable.image_default_error)
                                .override(size, size)
                                .into(itemHolder.image);
                    }

                    itemHolder.nameView.setText(record.getDesc());

                    // money_type 0 shows a plus sign in orange, and 1 shows a minus sign in the
                    // default color_text_h. Any other value leaves the amount empty.
                    String moneyReal = "";
                    int color = R.color.color_text_h;
                    if (record.getMoney_type() == 0) {
                        // The amount goes through AppUtils.formatCentsLong with 2 decimal places.
                        moneyReal = "+" + AppUtils.formatCentsLong(record.getMoney(), 2);
                        color = R.color.tr_orange;
                    } else if (record.getMoney_type() == 1) {
                        moneyReal = "-" + AppUtils.formatCentsLong(record.getMoney(), 2);
                    }
                    itemHolder.moneyView.setText(moneyReal);
                    itemHolder.moneyView.setTextColor(getResources().getColor(color));

                    // Row times show month, day, hour and minute. The header supplies the year.
                    itemHolder.timeView.setText(DateUtil.formatMillis(record.getTimestamp() * 1000L, "MM月dd日 HH:mm"));

                    // Both branches set visibility, because a recycled row may still carry the tip
                    // state of an earlier record.
                    if (AppUtils.isBlankString(record.getTips())) {
                        itemHolder.tipView.setVisibility(View.GONE);
                    } else {
                        itemHolder.tipView.setVisibility(View.VISIBLE);
                        itemHolder.tipView.setText(record.getTips());
                    }
                }
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            if (records != null) {
                TransactionRecord record = records.get(position);
                if (record != null) {
                    String timeString = DateUtil.formatMillis(record.getTimestamp() * 1000L, "yyyy年M月");
                    return timeString.hashCode();
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            return sectionTitles;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Out-of-range indices are clamped. For example, with 3 sections, index 7 maps to
            // section 2 and index -1 maps to section 0.
            if (sectionIndex >= sectionPositions.length) {
                sectionIndex = sectionPositions.length - 1;
            } else if (sectionIndex < 0) {
                sectionIndex = 0;
            }
            return sectionPositions[sectionIndex];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Finds the first section start beyond position and returns the section before it. For
            // example, with positions {0, 5, 13}, position 7 stops at 13 and returns 1, and
            // position 20 passes every start and returns 2.
            for (int i = 0; i < sectionPositions.length; i++) {
                if (position < sectionPositions[i]) {
                    return i - 1; // Return previous section
                }
            }
            return (sectionPositions.length - 1); // Last section
        }
    }

}
