/*
 * Shows the notice board for the user's selected city as a pull-to-refresh list. onCreate fills
 * the list from a per-city cache file, connects the list and adapter, then asks RequestService for
 * the first page. Responses arrive later through callback. A pull down replaces the list with a
 * fresh first page and rewrites the cache, while a pull up appends the page after the last notice
 * shown. NoticeAdapter reads the shared notices list, so each change to that list is followed by
 * notifyDataSetChanged. Tapping a notice opens either the inline details screen or a web page.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.Notice;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.widget.NoticeItemView2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NoticeActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
    /**
     * Page length sent with each request; a load-more page shorter than this is taken as the last
     * one.
     */
    public static final int PAGE_SIZE = 20;
    private ArrayList<Notice> notices;
    /**
     * Message ids returned by the latest load-more and refresh requests. callback compares
     * response.messageid with them to tell the two apart, and it drops a response that matches
     * neither.
     */
    public int loadMoreRequestId = 0;
    public int refreshRequestId = 0;

    private TextView titleView;
    private NoticeAdapter noticeAdapter;
    private PullToRefreshListView noticeList;
    private TextView leftButton;
    private RequestService noticeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_notice);

            // Registered before any request is made, so responses reach callback; onDestroy
            // unregisters it.
            noticeService = RequestService.getInstance(this);
            noticeService.registerCallback(this);

            titleView = (TextView) findViewById(R.id.actionbar_title);
            titleView.setText("公告牌");

            leftButton = (TextView) findViewById(R.id.actionbar_left);
            leftButton.setOnClickListener(this);
            leftButton.setVisibility(View.VISIBLE);

            notices = new ArrayList<Notice>();
            // The cache key is the city code followed by "_notice.dat", so each city reads its own
            // cached notices. A null read leaves the list empty until the first response arrives.
            ArrayList<Notice> savedNotices = (ArrayList<Notice>) readDataObject(CityManager.getInstance().getUserSelectedCityCode() + "_notice.dat");
            if (savedNotices != null) {
                notices.addAll(savedNotices);
            }

            noticeList = (PullToRefreshListView) findViewById(R.id.noticesList);
            noticeList.setEmptyView(findViewById(R.id.empty));
            noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    refreshRequestId = noticeService.requestNotices(hashCode(), 0L, 1, PAGE_SIZE);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // Load more passes the modifytime of the last notice shown, with mode 2, as
                    // the point to page from.
                    long modifyTime = notices.get(notices.size() - 1).modifytime;
                    loadMoreRequestId = noticeService.requestNotices(hashCode(), modifyTime, 2, PAGE_SIZE);
                }
            });
            noticeAdapter = new NoticeAdapter(this, new NoticeItemView2.NoticeClickCallBack() {
                @Override
                public void onNoticeClick(Notice notice) {
                    if (notice != null) {
                        String url = notice.url;
                        // A blank url opens the inline details screen with the Notice passed as a
                        // Serializable extra. An http or https url opens BusAdverActivity with the
                        // url wrapped in an Adver. Any other url opens nothing, but the event is
                        // still logged.
                        if (AppUtils.isBlankOrNullString(url)) {
                            Intent intent = new Intent(NoticeActivity.this, NoticeDetailsActivity.class);
                            intent.putExtra(NoticeDetailsActivity.NOTICE_EXTRA, notice);
                            NoticeActivity.this.startActivity(intent);
                        } else if (url.startsWith("http:") || url.startsWith("https:")) {
                            Adver adver = new Adver();
                            adver.adverJpumpUrl = notice.url;
                            Intent intent = new Intent(NoticeActivity.this, BusAdverActivity.class);
                            intent.putExtra("adver", adver);
                            intent.putExtra("from", "from_notice");
                            NoticeActivity.this.startActivity(intent);
                        }
                        MobclickAgent.onEvent(NoticeActivity.this,"ev_notice_details");
                    }
                }
            });
            noticeList.setAdapter(noticeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // This call sits after the try, so a first-page refresh is requested on every create; the
        // cached list stays on screen until it is answered.
        refreshRequestId = noticeService.requestNotices(hashCode(), 0L, 1, PAGE_SIZE);
    }

    @Override
    public void callback(Response response) {
        try {
            // -551: network error
            if (response.errcode == -551) {
                Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                switch (response.requestType) {
                // 1001: notice list request
                case 1001:
                    System.out.println("FM_APIID_GET_NOTICES callback");
                    if (response.success && response.data != null) {
                        ArrayList<Notice> ads = (ArrayList<Notice>) response.data;
                        // A load-more answer is appended to the list. Fewer than PAGE_SIZE items
                        // means there are no more pages, so the scroll listener is removed.
                        if (response.messageid == loadMoreRequestId) {
                            noticeList.onRefreshComplete();
                            notices.addAll(ads);
                            noticeAdapter.notifyDataSetChanged();
                            if (ads.size() < PAGE_SIZE) {
                                noticeList.setOnScrollListener(null);
                            }
                        } else if (response.messageid == refreshRequestId) {
                            noticeList.onRefreshComplete();
                            notices.clear();
                            notices.addAll(ads);
                            noticeAdapter.notifyDataSetChanged();
                            saveDataObject(CityManager.getInstance().getUserSelectedCityCode() + "_notice.dat", notices);
                        }
                    } else {
                        Toast.makeText(this, R.string.error_query_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stops the list's refresh spinner for every notice response, including network errors
            // and failed queries. Exceptions here are ignored, since noticeList may be null if
            // onCreate failed.
            try {
                if (response.requestType == 1001) {
                    noticeList.onRefreshComplete();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noticeService != null) {
            noticeService.unregisterCallback(this);
        }
        if (notices != null) {
            notices.clear();
        }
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
     * Adapter over the activity's notices list; positions index that list directly, and each item
     * id is its position.
     */
    private class NoticeAdapter extends BaseAdapter {
        private Context context;
        private NoticeItemView2.NoticeClickCallBack clickListener;

        public NoticeAdapter(Context context, NoticeItemView2.NoticeClickCallBack clickListener) {
            this.context = context;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return getNoticeAt(position);

        }

        public Notice getNoticeAt(int pos) {
            return notices.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Notice notice = getNoticeAt(position);
            // Recycled rows are cast to NoticeItemView2, since every row this adapter creates is
            // one. Each row is given its notice and the shared click callback.
            NoticeItemView2 itemView = (NoticeItemView2) convertView;
            if (itemView == null) {
                itemView = new NoticeItemView2(context);
            }
            itemView.setNotice(notice);
            itemView.setOnClickCallBack(clickListener);
            return itemView;
        }

    }
}
