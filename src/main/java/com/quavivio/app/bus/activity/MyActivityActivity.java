/*
 * Shows the signed-in user's booked activities as a paged list that loads more when pulled up from
 * the bottom, fetched through the shared RequestService. Each page request stores its id in
 * requestId; callback ignores other responses, except that errcode -551 is handled for any
 * request. Successful pages append to one list shared with ActivityAdapter and replace the Readpos
 * cursor used for the next page. An empty page adds a "no more" footer. Tapping a row or its
 * go-to-pay area opens MyOrderInfoActivity with order_detail_or_pay set to 0 or 1. A true static
 * needRefresh on resume reloads from the first page.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.MyActivities;
import com.quavivio.app.bus.bean.MyActivity;
import com.quavivio.app.bus.bean.Readpos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.InnerClickListener;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyActivityActivity extends ExActivity implements View.OnClickListener,
        RequestService.ResponseCallback, InnerClickListener {
    private static final String TAG = MyActivityActivity.class.getSimpleName();

    private RequestService requestManager;
    private PullToRefreshListView listView;
    /**
     * Static, so one flag is shared by every instance; onResume reads it and resets it to false,
     * and nothing in this class sets it to true.
     */
    public static boolean needRefresh = false;
    /**
     * Overwritten by every page request, so callback acts only on the response to the most recent
     * one and drops late replies to earlier pages.
     */
    private int requestId;
    /**
     * Read only in requestFirstPage; requestNextPage and refreshRunnable reuse it, so
     * requestFirstPage must have run first, as onCreate ensures.
     */
    private String ticket;
    /**
     * Paging cursor: a fresh Readpos before the first response, then the server's readpos from
     * each successful page, whose pointer and id go into the next request.
     */
    private Readpos readPos;
    private static final long PAGE_SIZE = 15;
    /**
     * The same list object is handed to the adapter, so clear and addAll here change what the
     * adapter counts and draws.
     */
    private List<MyActivity> activities = new ArrayList<MyActivity>();
    private ActivityAdapter adapter;
    private TextView titleView;
    /**
     * Created with the activity, so the delayed refresh runs on the thread that owns the
     * activity's views.
     */
    private Handler handler = new Handler();
    protected EmptyListFooter hintHelper;
    /**
     * Null means no "no more" footer is attached; updateEmptyState reads this to decide whether
     * pull-up loading is still enabled.
     */
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);
        requestManager = RequestService.getInstance(this);
        // RequestService delivers responses to every registered callback, which is why callback
        // filters by requestId; onDestroy undoes this registration.
        requestManager.registerCallback(this);
        initViews();
        requestFirstPage();
    }

    @Override
    protected void onResume() {
        if (needRefresh) {
            // Cleared before posting, so each time the flag is set it causes one reload however
            // many resumes follow.
            needRefresh = false;
            showContentLoading();
            // Waits 500 ms before reloading; the loading state is shown at once.
            handler.postDelayed(refreshRunnable, 500);
        }
        super.onResume();
    }

    /**
     * Reloads from the top: passes pointer 0.0 and id "0" instead of readPos, and drops the old
     * rows and footer so the new first page is not appended to them.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (requestManager != null) {
                activities.clear();
                removeFooterView();
                requestId = requestManager.requestMyActivities(hashCode(), ticket, 0.0, "0", PAGE_SIZE);
            }
        }
    };

    /**
     * 初始化一些控件和变量
     */
    private void initViews() {
        findContentById();
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.my_activity);
        listView = (PullToRefreshListView) findViewById(R.id.my_activity_list);
        adapter = new ActivityAdapter(this, activities, this);
        listView.setAdapter(adapter);
        hintHelper = new EmptyListFooter(this, listView.getRefreshableView());
        initListeners();
        showContentLoading();
    }

    /**
     * 初始化listview 的一些初始化，监听
     */
    private void initListeners() {
        // Only pull-up is enabled, so onPullDownToRefresh stays empty and a refresh means loading
        // the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        UiHelper.setupLoadingLabels(listView);
        listView.getRefreshableView().setDivider(
                new ColorDrawable(getResources().getColor(R.color.color_bg)));
        listView.getRefreshableView().setDividerHeight(
                getResources().getDimensionPixelSize(R.dimen.space_2x));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestNextPage();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list's header shifts positions by one; footers have no item
                if (position - 1 < 0 || position - 1 >= adapter.getCount()) {
                    return;
                }
                MyActivity activity = (MyActivity) adapter.getItem(position-1);//位置
                Intent intent = new Intent(MyActivityActivity.this,MyOrderInfoActivity.class);
                // Row taps send 0 here; onInnerClick sends 1 for the same target screen. getPay()
                // must not return null or this throws.
                intent.putExtra("activityId", activity.getId());
                //订单详情
                intent.putExtra("order_detail_or_pay", 0);
                intent.putExtra("order_id", activity.getPay().getOrder_id());
                MyActivityActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (requestManager != null) {
            requestManager.unregisterCallback(this);
        }
        super.onDestroy();
    }

    /**
     * 请求第一页
     */
    private void requestFirstPage() {
        // Fetches the ticket on every call, so a retry picks up the current user's ticket.
        ticket = BusOnlineApp.getUser().getTicket();
        // On a retry after a successful page, the cursor from that page is reused rather than
        // reset to the start.
        if (readPos == null) {
            readPos = new Readpos();
        }
        requestId = requestManager.requestMyActivities(hashCode(), ticket, readPos.getPointer(),
                readPos.getId(), PAGE_SIZE);
    }

    @Override
    public void callback(Response response) {
        if (null == response) {
            return;
        }

        try {
            if (null != hintHelper) {
                // The hint is hidden once rows exist or when the helper's flag equals 10000; the
                // branches below may show it again.
                if (10000 == hintHelper.getFlag()
                        || activities.size() > 0) {
                    hintHelper.hide();
                }
            }
            // Checked before the requestId match, so a network failure on any request lands here:
            // an empty list gets the no-network hint with retry, while a list with rows keeps them
            // and shows a toast.
            if (response.errcode == -551) {
                listView.onRefreshComplete();
                if (adapter == null || adapter.getCount() == 0) {
                    hintHelper.showEmptyWithListener(R.drawable.icon_hint_no_net,
                            R.string.hint_no_net, retryClickListener, new int[0]);
                } else {
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            } else if (requestId == response.messageid
                    && response.requestType == 1098) {
                listView.onRefreshComplete();
                if (response.data != null && response.success) {
                    MyActivities resultData = (MyActivities) response.data;
                    showActivities(resultData);
                } else if (adapter == null || adapter.getCount() == 0) {
                    hintHelper.showEmptyWithListener(R.drawable.icon_hint_no_net,
                            R.string.hint_no_content, retryClickListener, new int[0]);
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a failed cast of response.data, is printed and the
            // response is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Continues from the cursor that the last successful page returned; without a RequestService
     * it only stops the pull-up spinner.
     */
    private void requestNextPage() {
        if (requestManager != null) {
            requestId = requestManager.requestMyActivities(hashCode(), ticket, readPos.getPointer(),
                    readPos.getId(), PAGE_SIZE);
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * Only an empty page means "no more": with pages of 15 and 4 followed by 0, the footer appears
     * only after the third, empty response, with 19 rows shown.
     */
    private void showActivities(MyActivities datas) {
        readPos = datas.getReadpos();
        ArrayList<MyActivity> temp = datas.getActivity();
        activities.addAll(temp);
        // Passing the same list only triggers notifyDataSetChanged so the appended rows are drawn.
        adapter.setActivities(activities);
        showContent();
        updateEmptyState();
        if (temp.size() <= 0) {
            ListViewUtil.setNoMoreData(listView);
            if (adapter.getCount() > 0) {
                // The footer is added only when there are rows, so an empty result shows just the
                // empty hint.
                listView.getRefreshableView().addFooterView(getFooterView());
            }
        }
    }
    /**
     * Builds the footer view once and returns the cached view until removeFooterView clears it.
     */
    private View getFooterView() {
        if (footerView == null) {
            footerView = EmptyListFooter.createNoMoreFooter(this);
        }
        return footerView;
    }
    private void removeFooterView() {
        if (footerView != null) {
            listView.getRefreshableView().removeFooterView(footerView);
            // Nulling the field makes the next empty page build a new footer and lets
            // updateEmptyState turn pull-up mode back on.
            footerView = null;
        }
    }

    /**
     * Used by the no-network and no-content hints; it retries with the current cursor instead of
     * clearing the list.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestFirstPage();
        }
    };

    /**
     * With no rows it shows the no-content hint and retry. Otherwise it hides the hint and
     * restores pull-up mode only while no footer is attached. Exceptions, such as hintHelper still
     * being null, are logged and ignored.
     */
    public void updateEmptyState() {
        try {
            if (activities.size() <= 0) {
                hintHelper.showEmptyWithListener(R.drawable.hint_noconetent, R.string.hint_no_content,
                        retryClickListener, new int[0]);
            } else {
                hintHelper.hide();
                if (null == footerView) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        } catch (Exception e) {
            LogUtil.d(":" + e.getMessage());
        }
    }

    /**
     * Renders rows from the list it was given and forwards clicks on a row's go-to-pay area to the
     * InnerClickListener, which here is the activity itself.
     */
    private class ActivityAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private List<MyActivity> activities;
        private InnerClickListener listener;

        public ActivityAdapter(Context ctx, List<MyActivity> activities, InnerClickListener listener) {
            this.context = ctx;
            this.activities = activities;
            this.listener = listener;
        }

        public void setActivities(List<MyActivity> activities) {
            this.activities = activities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public Object getItem(int position) {
            return activities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, as nothing else identifies an item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyActivityActivity.this).inflate(
                        R.layout.my_activity_item, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.activity_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.activity_time);
                holder.locationView = (TextView) convertView.findViewById(R.id.activity_location);
                holder.priceView = (TextView) convertView.findViewById(R.id.activity_price);
                holder.bookTimeView = (TextView) convertView.findViewById(R.id.activity_book_time);
                holder.statusView = (TextView) convertView.findViewById(R.id.general_status);
                holder.gotoPayView = (TextView) convertView.findViewById(R.id.goto_pay);
                holder.gotoPayLayout = (LinearLayout) convertView.findViewById(R.id.ll_goto_pay);
                holder.picView = (ImageView) convertView.findViewById(R.id.activity_pic);
                // The holder is stored under a keyed tag, so the view's plain tag is left free for
                // other uses.
                convertView.setTag(R.layout.my_activity_item, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.layout.my_activity_item);
            }
            bindView(holder, position);
            return convertView;
        }

        private void bindView(final ViewHolder holder, int position) {
            MyActivity activity = null;
            // An out-of-range position skips binding, so a recycled view keeps its previous
            // content.
            if (position < activities.size()) {
                activity = activities.get(position);
            }
            if (null != holder && null != activity) {
                holder.titleView.setText(activity.getTitle());

                long start = activity.getBegtime();
                long end = activity.getEndtime();
                String date = DateUtil.formatDateRange(context, start, end, true);
                holder.timeView.setText(date);
                // The order creation time is in seconds and is multiplied as a long to get
                // milliseconds, so 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
                holder.bookTimeView.setText(DateUtil.formatMillisGmt8(activity.getPay().getPay_order_create_time()*1000l,"yyyy.MM.dd HH:mm"));//预定时间
                holder.locationView.setText(activity.getLocation());
                long orderId = activity.getPay().getOrder_id();
                // 处理价格的显示，如果有订单，则显示订单价格。如果没有订单就隐藏价格
                if (orderId > 0 && null != activity.getPrice()) {
                    holder.priceView.setVisibility(View.VISIBLE);
                    int payType = activity.getPrice().getType();
                    if (payType == 0) {
                        holder.priceView.setText(R.string.pay_offline);
                        holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(R.dimen.text_xl));
                    } else if (payType == 1) {
                        int totalFee = activity.getPay().getTotal_fee();
                        if (totalFee > 0) {
                            // The base size is small; the span below enlarges part of the
                            // formatted amount.
                            holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimensionPixelSize(R.dimen.textsize_xxsmall));
                            String priceStr = AppUtils.formatMoneyInt(MyActivityActivity.this,
                                    totalFee, 2);
                            SpannableString price = new SpannableString(priceStr);
                            AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(getResources()
                                    .getDimensionPixelSize(R.dimen.text_xl));
                            int index = priceStr
                                    .indexOf(getResources().getString(R.string.money_unit));
                            int index2 = priceStr.indexOf(".");
                            // The enlarged span starts one character after the start of the money
                            // unit and ends at the decimal point. If the unit is at index 0 and
                            // "." at index 3, characters 1 and 2 are enlarged. It applies only
                            // when both are found and the point follows the unit.
                            if (index >= 0 && index2 > 0 && index2 >= index) {
                                price.setSpan(textSize, index + 1, index2,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            holder.priceView.setText(price);
                        } else {
                            holder.priceView.setText(R.string.free);
                            holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimensionPixelSize(R.dimen.text_xl));
                        }
                    } else if(payType == 3){
                        holder.priceView.setText(R.string.free);
                        holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(R.dimen.text_xl));
                    }else {
                        holder.priceView.setVisibility(View.GONE);
                    }

                } else {
                    holder.priceView.setVisibility(View.GONE);
                }

                // Hidden first so a recycled row never keeps another row's pay button; only status
                // 0 with an order shows it again.
                holder.gotoPayLayout.setVisibility(View.GONE);
                switch (activity.getGeneral_status()) {
                    case 0:
                        if (orderId > 0) {
                            holder.gotoPayLayout.setVisibility(View.VISIBLE);
                            holder.gotoPayLayout.setOnClickListener(this);
                            // The position stored here is read back by onInnerClick to find the
                            // item.
                            holder.gotoPayLayout.setTag(position);
                        }
                        holder.statusView.setText(R.string.activity_not_paid);
                        holder.statusView.setTextColor(getResources().getColor(
                                R.color.orange_pay_status));
                        // Prices are orange for statuses 0 and 1 and dark gray for 2 and 3; other
                        // status values change neither colour.
                        holder.priceView.setTextColor(getResources().getColor(
                                R.color.orange_pay_status));
                        break;
                    case 1:
                        holder.gotoPayLayout.setVisibility(View.GONE);
                        holder.statusView.setText(R.string.activity_on_going);
                        holder.statusView.setTextColor(getResources().getColor(R.color.color_main));
                        holder.priceView.setTextColor(getResources().getColor(
                                R.color.orange_pay_status));
                        break;
                    case 2:
                        holder.gotoPayLayout.setVisibility(View.GONE);
                        holder.statusView.setText(R.string.activity_finished);
                        holder.statusView.setTextColor(getResources().getColor(R.color.dark_gray));
                        holder.priceView.setTextColor(getResources().getColor(R.color.dark_gray));
                        break;
                    case 3:
                        holder.gotoPayLayout.setVisibility(View.GONE);
                        holder.statusView.setText(R.string.activity_cancelled);
                        holder.statusView.setTextColor(getResources().getColor(R.color.dark_gray));
                        holder.priceView.setTextColor(getResources().getColor(R.color.dark_gray));
                        break;
                }

                // Loads the picture with a placeholder while loading and an error image on
                // failure, cropped to fill; the target sets the drawable itself before the default
                // handling.
                Glide.with(MyActivityActivity.this)
                        .load(activity.getPic())
                        .error(R.drawable.image_default_error)
                        .placeholder(R.drawable.image_default)
                        .centerCrop().into(new GlideDrawableImageViewTarget(holder.picView) {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                        holder.picView.setImageDrawable(resource);
                        super.onResourceReady(resource, animation);
                    }
                });

            }
        }

        @Override
        public void onClick(View v) {
            // Passes the clicked view on unchanged; its tag carries the adapter position.
            listener.onInnerClick(v);
        }

        private class ViewHolder {
            TextView titleView;
            TextView timeView;
            TextView locationView;
            TextView priceView;
            TextView bookTimeView;
            TextView statusView;
            TextView gotoPayView;
            ImageView picView;
            LinearLayout gotoPayLayout;
        }
    }

    @Override
    public void onInnerClick(View v) {
        // The tag holds a plain adapter position, so no header offset is subtracted, unlike the
        // row click handler.
        int position = (Integer) v.getTag();
        MyActivity activity = (MyActivity) adapter.getItem(position);//位置
        Intent intent = new Intent(MyActivityActivity.this,MyOrderInfoActivity.class);
        intent.putExtra("activityId", activity.getId());
        //去付款
        intent.putExtra("order_detail_or_pay", 1);
        intent.putExtra("order_id", activity.getPay().getOrder_id());
        MyActivityActivity.this.startActivity(intent);
    }

    @Override
    public void finish() {
        // Every way out of this screen through finish reports RESULT_OK, including the action
        // bar's back button.
        setResult(RESULT_OK);
        super.finish();
    }

}
