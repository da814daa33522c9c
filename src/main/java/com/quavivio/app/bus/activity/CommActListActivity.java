/*
 * Shows a city's community activities as a paged, pull-to-refresh list that is filtered by a
 * category chosen in a horizontal drop-down bar. onCreate registers this screen as a
 * RequestService callback and asks only for the categories. The category response picks the
 * category to show and calls reloadFirstPage, which sends the first activities request. Every
 * response comes back through callback, which routes it by the request id the service returned.
 * applyActivities then either replaces or appends to the shared activities list that the inner
 * adapter reads. Each page response carries a read cursor (readPointer/readId), which the next
 * page request sends back; a refresh resets the cursor to zero. Horizontal flings on the list and
 * taps in the drop-down change the category and reload from the first page.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActCategories;
import com.quavivio.app.bus.bean.ActCategory;
import com.quavivio.app.bus.bean.ActPrice;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.CommunityAct;
import com.quavivio.app.bus.bean.CommunityActs;
import com.quavivio.app.bus.bean.Readpos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Share;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BitmapLoader;
import com.quavivio.app.bus.util.BitmapUtil2;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.HScrollAndDropDownView;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

/**
 * Handles fling gestures from touches on the list, clicks on the action bar buttons, and responses
 * from RequestService, all in this one class.
 */
public class CommActListActivity extends ExActivity implements GestureDetector.OnGestureListener, View.OnClickListener,
        RequestService.ResponseCallback {
    /**
     * Intent extra holding the id of the category to preselect; when it is absent, categoryId
     * stays -1 and applyCategories falls back to the first category.
     */
    public static final String EXTRA_CAT_ID = "cat_id";
    /**
     * Boolean intent extra; when it is true, finish() starts MainActivity before this screen
     * closes.
     */
    public static final String EXTRA_FROM_WELCOME = "from_wel";

    private PullToRefreshListView listView = null;
    private ActivityListAdapter adapter = null;
    protected EmptyListFooter hintHelper;
    private View footerView;

    /**
     * pageMode is set just before each activities request, and it decides whether the matching
     * response replaces the list (refresh) or is appended to it (load more).
     */
    private final int PAGE_MODE_REFRESH = 0;
    private final int PAGE_MODE_LOAD_MORE = 1;
    private int pageMode = PAGE_MODE_REFRESH;

    /**
     * Backing list that the adapter reads directly; every change to it must be followed by
     * refreshAdapter so the rows rebind.
     */
    private ArrayList<CommunityAct> activities = new ArrayList<>();
    /**
     * Last successful activities response; shareActivity reads its share data.
     */
    private CommunityActs communityActs;
    /**
     * Ids returned by the service for the latest activities and categories requests; callback
     * compares them with resp.messageid. Because a newer request overwrites its id, a response to
     * an older request no longer matches and is ignored. A value of -1 means no request has been
     * sent.
     */
    private int activityRequestId = -1;
    private int categoryRequestId = -1;
    /**
     * Read cursor taken from the last page response and sent with the next request so the server
     * can continue after the items already shown; reloadFirstPage resets it to 0 and "0".
     */
    private double readPointer = 0;
    private String readId = "0";
    private final int PAGE_SIZE = 15;
    private int pendingSelection = 0;

    /**
     * Holds the share image loaded from the first response that has share data; it is released in
     * onDestroy.
     */
    private BitmapLoader shareHelper = null;
    private RequestService activityService = null;
    private TextView titleText = null;
    private ActCategory selectedCategory = null;
    private HScrollAndDropDownView dropDownView;
    private int categoryId = -1;
    /**
     * Uses this activity as its listener; the list's touch listener feeds it events so that
     * onFling can switch categories.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * Time of the last accepted fling, used to allow at most one category switch every 500 ms.
     */
    private long lastFlingTime = 0;
    private View rootView = null;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept so the popup menu can be anchored to it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_comm_act_main, null);
        setContentView(rootView);
        // Must run before the categories request, because applyCategories compares each category
        // against categoryId.
        readIntentExtras();

        initViews();

        shareHelper = new BitmapLoader();
        activityService = RequestService.getInstance(this);
        // Registering before the first request makes sure its response reaches callback.
        activityService.registerCallback(this);

        // Only the categories are requested here; the first activities request follows when they
        // arrive. hashCode() is passed as the requester tag, and the same tag is used in
        // requestActivities.
        categoryRequestId = activityService.requestCategories(hashCode(), CityManager.getInstance().getUserSelectedCityCode());
        // The dialog is dismissed in callback once a response is handled.
        showLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Header and footer dividers are turned off again on every resume.
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the service from calling back into a destroyed screen.
        if (activityService != null) {
            activityService.unregisterCallback(this);
        }
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
        super.onDestroy();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            categoryId = getIntent().getIntExtra(EXTRA_CAT_ID, -1);
        }
    }

    /**
     * Creates a new dialog on each call, replacing the field. Back presses and outside touches
     * cannot cancel it, so it stays until dismissLoadingDialog runs. A failure while setting the
     * message is ignored.
     */
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setBackCancelable(false);
        loadingDialog.setTouchOutsideCancelable(false);
        try {
            loadingDialog.setMessage(getString(R.string.loading));
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless a dialog exists and is showing, so repeated calls from callback have no
     * effect.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.actListListView);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(R.string.activity);
        findViewById(R.id.actionbar_right).setOnClickListener(this);

        initListListeners();
        adapter = new ActivityListAdapter();
        listView.setAdapter(adapter);
        // EmptyListFooter shows the empty, no-content and no-network hints inside the list.
        hintHelper = new EmptyListFooter(this, listView.getRefreshableView());
        dropDownView = (HScrollAndDropDownView) findViewById(R.id.hscrollAndDropDownLayout);
        // Brought to front so the opened drop-down draws over the list.
        dropDownView.bringToFront();
        dropDownView.setMyItemClickListener(categoryListener);

        ListView listView1 = listView.getRefreshableView();
        // Every list touch is forwarded to the gesture detector; the detector's result becomes the
        // listener's return value, so the list handles the event itself only when the detector did
        // not.
        listView1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void initListListeners() {
        // BOTH turns on pull-down (reloadFirstPage) and pull-up (loadNextPage).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        UiHelper.setupLoadingLabels(listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows start one position after the list's header row, so position 1 maps
                // to activities index 0. Positions outside the list's range and null entries are
                // ignored.
                int index = position - 1;
                if (index >= 0 && index < activities.size() && activities.get(index) != null) {
                    CommunityAct act = activities.get(index);
                    // When jump_type is 1, the item's jump_url opens through AppUtils.openAdver
                    // instead of the detail screen.
                    if (act.getJump_type() == 1) {
                        AppUtils.openAdver(CommActListActivity.this, act.getJump_url(), "");
                        return;
                    }
                    Intent intent = new Intent(CommActListActivity.this, CommActDetailActivity.class);
                    // Otherwise the detail screen receives the item id under the key "activityId".
                    intent.putExtra("activityId", act.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Resetting the cursor makes the server return the first page, and refresh mode makes
     * applyActivities replace the list instead of appending.
     */
    private void reloadFirstPage() {
        pageMode = PAGE_MODE_REFRESH;
        readPointer = 0;
        readId = "0";
        requestActivities(PAGE_SIZE);
    }

    /**
     * Keeps the cursor from the last response so the next page continues after it.
     */
    private void loadNextPage() {
        pageMode = PAGE_MODE_LOAD_MORE;
        requestActivities(PAGE_SIZE);
    }

    /**
     * Creates the "no more" footer lazily. removeFooter clears the reference, so the next call
     * builds a new footer.
     */
    private View getFooterView() {
        if (this.footerView == null) {
            this.footerView = EmptyListFooter.createNoMoreFooter(this);
        }
        return this.footerView;
    }

    private void removeFooter() {
        if (this.footerView != null) {
            listView.getRefreshableView().removeFooterView(this.footerView);
            this.footerView = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The left button closes the screen through the finish override below; the right button
        // opens the menu.
        switch (view.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                showPopupMenu();
                break;
        }
    }

    /**
     * Menu with two entries: share this list, and open the user's own activities, which first
     * requires a login check.
     */
    private void showPopupMenu() {
        ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
        actionItems.add(new ActionItem(R.string.share, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareActivity();
            }
        }));

        actionItems.add(new ActionItem(R.string.look_my_act, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLoginOrGoLogin(CommActListActivity.this)) {
                    startActivity(new Intent(CommActListActivity.this, MyActivityActivity.class));
                }
            }
        }));
        PopupMenuHelper.showPopupMenu(this, rootView, 0, actionItems, true);
    }

    /**
     * Sharing needs a stored response that carries share data; otherwise a failure toast is shown.
     * If the share image has not loaded yet, a default bitmap is used.
     */
    private void shareActivity() {
        if (communityActs != null) {
            Share share = communityActs.getShare();
            if (share != null) {
                Bitmap bitmap = shareHelper.getBitmap();
                if (bitmap == null) {
                    bitmap = BitmapUtil2.createDefaultBitmap(this);
                }
                ShareHelper.shareActivity(this, share, bitmap);
            } else {
                Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards activity results to UMShareAPI so that share flows receive their outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order: errcode -551 is handled first, whatever the request was; next comes the
     * activities response matched by id and requestType 1070; last comes the categories response
     * matched by id. Any other response is ignored. This first block hides the hint when the
     * no-network hint (flag 10000, set below) is showing or items are already listed.
     */
    @Override public void callback(Response resp) {
        if (hintHelper != null && (10000 == hintHelper.getFlag()
                || activities.size() > 0)) {
            dismissLoadingDialog();
            hintHelper.hide();
        }
        if (resp.errcode == -551) {
            dismissLoadingDialog();
            listView.onRefreshComplete();
            // With nothing listed, a full no-network hint with a retry button replaces the list;
            // otherwise only a toast appears and the existing items stay.
            if (adapter == null || adapter.getCount() == 0) {
                hintHelper.showEmptyWithListener(R.drawable.icon_hint_no_net, R.string.hint_no_net,
                        retryListener, 10000);
            } else {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (activityRequestId == resp.messageid && resp.requestType == 1070) {
            dismissLoadingDialog();
            // Only CommunityActs data is stored and applied; applyActivities also ends the pull
            // animation.
            if (resp.success && resp.data != null) {
                if (resp.data instanceof CommunityActs) {
                    this.communityActs = (CommunityActs) resp.data;
                    applyActivities(this.communityActs);
                }
            } else {
                // When the request fails, the pull animation stops. An empty list then gets the
                // no-content hint with retry; a list that already has items only gets a toast.
                listView.onRefreshComplete();
                if (adapter == null || adapter.getCount() == 0) {
                    hintHelper.showEmptyWithListener(R.drawable.hint_noconetent,
                            R.string.no_content_in_category, retryListener);
                } else {
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (categoryRequestId == resp.messageid) {
            if (resp.success && resp.data != null && resp.data instanceof ActCategories) {
                ActCategories activities = (ActCategories) resp.data;
                applyCategories(activities);
            } else {
                // If the category request fails, no categories are applied and
                // UiHelper.startRefresh is called on the list instead.
                if (listView != null)
                    UiHelper.startRefresh(listView);
            }
        }
    }

    /**
     * Used by the empty and no-network hints; it reloads the first page of the currently selected
     * category.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reloadFirstPage();
        }
    };

    /**
     * Selects the category whose id equals categoryId, or else the first one. For example,
     * categoryId -1 (no extra) matches no category with another id, so index 0 is selected. Either
     * path calls reloadFirstPage once. An empty category list loads without a category (rid -1),
     * and a null argument sends no request.
     */
    private void applyCategories(ActCategories actCategories) {
        int select = -1;
        if (actCategories != null) {
            ArrayList<ActCategory> categories = actCategories.getCategories();
            if (categories != null && categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i) != null && categories.get(i).getId() == categoryId) {
                        select = i;
                        selectedCategory = categories.get(i);
                        reloadFirstPage();
                        break;
                    }
                }
                if (select < 0) {
                    select = 0;
                    selectedCategory = categories.get(0);
                    reloadFirstPage();
                }
                // The drop-down is given the list and the selected index so it highlights the same
                // category that was requested.
                dropDownView.setCategoryData(categories, select);
            } else {
                reloadFirstPage();
            }
        }
    }

    private void applyActivities(CommunityActs activities) {
        if (activities != null && activities instanceof CommunityActs) {
            // The cursor is stored only when the response has one; otherwise the previous cursor
            // is kept.
            Readpos readpos = activities.getReadpos();
            if (readpos != null) {
                readPointer = readpos.getPointer();
                readId = readpos.getId();
            }

            // The share image is loaded only once: from the first response with share data while
            // no bitmap is cached.
            if (activities.getShare() != null && shareHelper.getBitmap() == null) {
                shareHelper.loadShareImage(this, activities.getShare());
            }
            ArrayList<CommunityAct> pageList = activities.getActivityList();
            // A missing list is treated as an empty page, so the code below never sees null.
            if (pageList == null) {
                pageList = new ArrayList<CommunityAct>();
            }

            // Refresh replaces all items, removes the "no more" footer, updates the empty hint,
            // ends the pull and scrolls back to the top.
            if (pageMode == PAGE_MODE_REFRESH) {
                this.activities.clear();
                this.activities.addAll(pageList);
                refreshAdapter(0);
                removeFooter();
                refreshEmptyState();
                listView.onRefreshComplete();
                if (listView.getRefreshableView() != null)
                    listView.getRefreshableView().setSelection(0);
            } else {
                // Load more appends the page. An empty page marks the end: the list gets the
                // no-more state and a footer. A page with items only triggers a rebind.
                if (pageMode == PAGE_MODE_LOAD_MORE) {
                    this.activities.addAll(pageList);
                    boolean loadOver = pageList.size() > 0 ? false : true;
                    listView.onRefreshComplete();
                    if (loadOver) {
                        ListViewUtil.setNoMoreState(listView);
                        listView.getRefreshableView().addFooterView(getFooterView());
                    } else {
                        if (pageList.size() > 0) {
                            refreshAdapter(pendingSelection);
                        }
                    }

                }

            }
        }
    }

    /**
     * With items and no footer attached, the mode is set back to BOTH so pull-up works again after
     * an earlier end-of-list; with no items, the no-content hint is shown. Exceptions are only
     * logged.
     */
    public void refreshEmptyState() {
        try {
            if (activities != null && activities.size() > 0) {
                hintHelper.hide();
                if (footerView == null)
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                hintHelper.showEmptyWithListener(R.drawable.hint_noconetent,
                        R.string.no_content_in_category, retryListener);

            }
        } catch (Exception e) {
            LogUtil.logDebug(":" + e.getMessage());
        }
    }

    /**
     * rid is -1 when no category is selected. The returned id is stored so that callback accepts
     * only the response to this latest request.
     */
    public void requestActivities(int count) {
        int rid = -1;
        if (selectedCategory != null) {
            rid = selectedCategory.getId();
        }
        activityRequestId = activityService.fetchCommunityActs(hashCode(), 1, CityManager.getInstance().getUserSelectedCityCode(), rid, readPointer, readId, count);
    }

    /**
     * Creates and attaches the adapter if it is missing; otherwise it notifies a data change so
     * every row rebinds from activities, and resets pendingSelection to 0.
     */
    private void refreshAdapter(int selection) {
        if (adapter == null) {
            adapter = new ActivityListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            pendingSelection = 0;
        }
    }

    /**
     * Reads the outer activities list directly; getItem and getItemId both return the position,
     * not the item.
     */
    private class ActivityListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return inflateItemView(position, convertView, parent);
        }

        private class ViewHolder {
            ImageView mainImage;
            ImageView statusImage;
            TextView titleText;
            TextView infoText;
            TextView costText;
        }

        private View inflateItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder item;
            // The holder is stored under the layout id as the tag key, so a recycled view reuses
            // its holder and skips inflation and lookups.
            if (convertView != null && convertView.getTag(R.layout.native_activity_main_list_layout) != null) {
                item = (ViewHolder) convertView.getTag(R.layout.native_activity_main_list_layout);
            } else {
                item = new ViewHolder();
                convertView = LayoutInflater.from(CommActListActivity.this).inflate(R.layout.native_activity_main_list_layout, null);
                item.mainImage = (ImageView) convertView.findViewById(R.id.imageViewMain);
                item.statusImage = (ImageView) convertView.findViewById(R.id.imageViewStatus);
                item.titleText = (TextView) convertView.findViewById(R.id.textViewTitle);
                item.infoText = (TextView) convertView.findViewById(R.id.textViewInfo);
                item.costText = (TextView) convertView.findViewById(R.id.textViewCost);
                convertView.setTag(R.layout.native_activity_main_list_layout, item);
            }
            bindItemView(item, position);
            return convertView;
        }

        /**
         * Positions past the list's end bind nothing. Price type 1 shows the fixed price, or the
         * free label when it is 0 or less; type 2 shows a price-from text built from the price
         * rule; type 3 shows free; type 0 shows pay offline; any other type, or no price, hides
         * the cost view.
         */
        private void bindItemView(final ViewHolder item, int position) {
            CommunityAct act = null;
            if (position < activities.size()) {
                act = activities.get(position);
            }
            if (item != null && act != null) {
                ActPrice price = act.getPrice();
                if (price != null) {
                    if (price.getType() == 1) {
                        //付费活动
                        int fixed_price = price.getFixed_price();
                        item.costText.setVisibility(View.VISIBLE);
                        if (fixed_price > 0) {
                            String unit = AppUtils.formatMoneyInt(CommActListActivity.this, fixed_price, 2);
                            SpannableStringBuilder span = new SpannableStringBuilder(unit);
                            // The first character of the formatted price gets the text_m size.
                            span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_m)),
                                    0, 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            item.costText.setText(span);
                        } else {
                            item.costText.setText(R.string.free);
                        }
                    } else if (price.getType() == 2) {
                        //按选项制计算
                        item.costText.setVisibility(View.VISIBLE);
                        String unit = AppUtils.formatPriceFrom(CommActListActivity.this, price.getPrice_rule());
                        SpannableStringBuilder span = new SpannableStringBuilder(unit);
                        span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_m)),
                                0, 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.costText.setText(span);
                    } else if (price.getType() == 3) {
                        item.costText.setVisibility(View.VISIBLE);
                        item.costText.setText(R.string.free);
                    } else if (price.getType() == 0) {
                        //线下付款
                        item.costText.setVisibility(View.VISIBLE);
                        item.costText.setText(R.string.pay_offline);
                    } else {
                        item.costText.setVisibility(View.GONE);
                    }
                } else {
                    item.costText.setVisibility(View.GONE);
                }
                // Status 1 shows the stopped badge and status 2 the full badge; every other status
                // gets a transparent image, so a recycled row loses its old badge.
                int stuasImgVal = R.color.transparent;
                switch (act.getStatus()) {
                    case 0:
                        stuasImgVal = R.color.transparent;
                        break;
                    case 1:
                        stuasImgVal = R.drawable.act_stopped;
                        break;
                    case 2:
                        stuasImgVal = R.drawable.act_full;
                        break;
                    case 4:
                        stuasImgVal = R.color.transparent;
                        break;
                    default:
                        stuasImgVal = R.color.transparent;
                        break;
                }
                item.statusImage.setImageResource(stuasImgVal);
                // The picture is center-cropped and sized to the screen width by 200dp, with
                // placeholder and error images while loading or on failure.
                Glide.with(CommActListActivity.this)
                        .load(act.getPic())
                        .error(R.drawable.image_default_error)
                        .placeholder(R.drawable.image_default)
                        .centerCrop()
                        .override(BusOnlineApp.sWidth,
                                getResources().getDimensionPixelSize(R.dimen.dimen_200dp))
                        .into(new GlideDrawableImageViewTarget(item.mainImage) {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                item.mainImage.setImageDrawable(resource);
                                super.onResourceReady(resource, transition);
                            }
                        });
                item.titleText.setText(act.getTitle().trim());
                // begtime and endtime are in seconds and are multiplied by 1000 for the
                // millisecond comparison. An activity within one day shows a single date;
                // otherwise it shows "start - end". The location goes on a second line.
                if (DateUtil.isSameDay(act.getBegtime() * 1000L, act.getEndtime() * 1000L)) {
                    item.infoText.setText(
                            DateUtil.formatDateWithWeekCustom(CommActListActivity.this, act.getBegtime(), act.getBegin_date_desc(), false) +
                                    "\n" + act.getLocation());
                } else {
                    item.infoText.setText(
                            DateUtil.formatDateWithWeekCustom(CommActListActivity.this, act.getBegtime(), act.getBegin_date_desc(), false)
                                    + " - " +
                                    DateUtil.formatDateWithWeekCustom(CommActListActivity.this, act.getEndtime(), act.getEnd_date_desc(), false)
                                    + "\n" + act.getLocation());
                }

            }
        }

    }

    @Override
    public void finish() {
        // When this screen was opened with the welcome extra, MainActivity is started so that
        // closing this screen leads to the main screen.
        if (getIntent() != null) {
            boolean fromWel = getIntent().getBooleanExtra(EXTRA_FROM_WELCOME, false);
            if (fromWel) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }

        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drop-down; closeDropDown returning true means it closed one,
        // and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dropDownView.closeDropDown()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the other non-fling gesture callbacks return false or do nothing, so only flings
     * are handled.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * 轻扫切换分类界面.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A horizontal travel of more than 400 px counts as a swipe. For example, from x 900 to x
        // 400 gives 500 > 400, a leftward swipe, so scrollCategory(true) runs; the reverse
        // direction calls scrollCategory(false). A swipe within 500 ms of the last accepted one is
        // still reported as handled but changes nothing.
        boolean isHandled = true;
        if (e1 != null && e2 != null && (e1.getX() - e2.getX()) > 400) {
            if (System.currentTimeMillis() - lastFlingTime > 500) {
                lastFlingTime = System.currentTimeMillis();
                dropDownView.scrollCategory(true);
            }
        } else if (e1 != null && e2 != null && (e1.getX() - e2.getX()) < -400) {
            if (System.currentTimeMillis() - lastFlingTime > 500) {
                lastFlingTime = System.currentTimeMillis();
                dropDownView.scrollCategory(false);
            }
        } else {
            isHandled = false;
        }

        return isHandled;
    }

    /**
     * A null category is ignored. Otherwise the screen shows the loading dialog, switches
     * selectedCategory and reloads from the first page, so the old cursor is dropped.
     */
    private HScrollAndDropDownView.CategorySelectListener categoryListener = new HScrollAndDropDownView.CategorySelectListener() {

        @Override
        public void onCategorySelected(ActCategory category) {
            if (category != null) {
                showLoadingDialog();
                selectedCategory = category;
                reloadFirstPage();
            }
        }
    };
}
