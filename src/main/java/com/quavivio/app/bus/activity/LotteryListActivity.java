/*
 * Shows a grid of lottery entries fetched through RequestService and opens the chosen entry.
 * onCreate builds the views, registers this activity as the response callback and sends one list
 * request, keeping its id in requestId. callback matches the response's messageid against that id,
 * hides the progress layout and passes the list to showLotteries. showLotteries swaps the
 * lotteries field that LotteryAdapter reads. A tap opens the entry only when the user is logged in
 * and the entry's status is 0, and what opens depends on its type.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LotteryItemInfo;
import com.quavivio.app.bus.bean.LotteryItemInfoList;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.BitmapUtils;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.LoadingDialog;

import java.util.ArrayList;

public class LotteryListActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
    private LoadingDialog loadingDialog;
    private RequestService dataService;// 请求服务
    private GridView gridView = null;
    private ArrayList<LotteryItemInfo> lotteries;
    private LotteryAdapter adapter;
    /**
     * Holds -1 until requestLotteries stores the id returned by the service; callback compares it
     * with each response's messageid.
     */
    private int requestId = -1;
    private View progressLayout;
    /**
     * Boolean extra read in finish; when it is true, closing this screen also starts MainActivity.
     */
    public static final String INTENT_FROM = "intent_from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_list);
        initViews();
        dataService = RequestService.getInstance(this);
        dataService.registerCallback(this);
        // The progress layout is shown before the request goes out and is hidden again only in
        // callback.
        progressLayout.setVisibility(View.VISIBLE);
        requestLotteries();
    }

    private void initViews() {
        findViewById(R.id.lotteryListDetailActionBar).setBackgroundColor(getResources().getColor(R.color.actionbar_white));
        ImageView left = (ImageView) findViewById(R.id.actionbar_left);
        left.setImageResource(R.drawable.actionbar_back_blue);
        left.setOnClickListener(this);
        String title = BusOnlineApp.getAppConfig().getLottery_list_title();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.lottery_list_title);
        }
        TextView titleTV = (TextView) findViewById(R.id.actionbar_title);
        titleTV.setText(title);
        titleTV.setTextColor(getResources().getColor(R.color.color_text_h));

        progressLayout = findViewById(R.id.layoutProgress);
        TextView tv = (TextView) findViewById(R.id.contentView_gone_tv);
        tv.setText(R.string.loading);

        gridView = (GridView) findViewById(R.id.lotteryListView);
        gridView.setOnItemClickListener(itemClickListener);
    }

    private void requestLotteries() {
        // The activity's hashCode goes along with the request, and the returned id is kept so that
        // responses to other requests can be told apart.
        requestId = dataService.requestLotteryList(hashCode());
    }

    @Override
    protected void onDestroy() {
        // Unregistering removes this activity from the service's callbacks, and clearing the field
        // makes a second onDestroy skip the block.
        if (dataService != null) {
            dataService.unregisterCallback(this);
            dataService = null;
        }
        super.onDestroy();
    }

    @Override
    public void callback(Response response) {
        // An errcode of -551 only hides the progress layout, whatever its messageid, and shows no
        // toast and no data.
        if (response.errcode == -551) {
            progressLayout.setVisibility(View.GONE);
        } else {
            // Responses whose messageid differs from requestId are ignored here and leave the
            // progress layout visible.
            if (requestId == response.messageid) {
                progressLayout.setVisibility(View.GONE);
                // Any failure, missing data or payload of another type ends in the same network
                // error toast.
                if (response.success && response.data != null && response.data instanceof LotteryItemInfoList) {
                    showLotteries((LotteryItemInfoList) response.data);
                } else {
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showLotteries(LotteryItemInfoList lotteryItems) {
        if (lotteryItems == null) {
            return;
        }
        // The adapter reads the lotteries field directly, so replacing this reference is what
        // changes the grid's contents.
        lotteries = lotteryItems.getLotteries();
        // The adapter is created on the first result, and setAdapter makes the grid draw it; later
        // results only need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new LotteryAdapter();
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        Intent mIntent = getIntent();
        // The extra defaults to false, so MainActivity is started only when the caller set it to
        // true, and this happens before super.finish runs.
        if (mIntent != null && mIntent.getBooleanExtra(INTENT_FROM, false)) {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }
        super.finish();
    }

    class LotteryAdapter extends BaseAdapter {
        /**
         * Pixel edge length of each square item image, fixed once in the constructor.
         */
        private int itemSize = 0;

        @Override
        public Object getItem(int position) {
            return getLotteryItem(position);
        }

        public LotteryAdapter() {
            // Takes the screen width minus four space_7dp gaps and three space gaps, then halves
            // it for two columns; for example, 1080 minus 4×21 minus 3×30 gives 906, and 906 / 2
            // gives 453.
            itemSize = BusOnlineApp.sWidth - getResources().getDimensionPixelOffset(R.dimen.space_7dp) * 4 - getResources().getDimensionPixelOffset(R.dimen.space) * 3;
            itemSize = (itemSize / 2);
        }

        @Override
        public int getCount() {
            return lotteries == null ? 0 : lotteries.size();
        }

        public LotteryItemInfo getLotteryItem(int position) {
            // Positions outside the list return null; getView and the click listener both check
            // for that.
            return position >= 0 && position < lotteries.size() ? lotteries.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LotteryViewHolder viewHolder;
            // The holder is stored under the layout id as key, so a recycled view without that tag
            // is treated like a missing one and inflated again.
            if (convertView == null || convertView.getTag(R.layout.lottery_list_item) == null) {
                viewHolder = new LotteryViewHolder();
                convertView = LayoutInflater.from(LotteryListActivity.this).inflate(R.layout.lottery_list_item, null);

                viewHolder.image = (ImageView) convertView.findViewById(R.id.imageViewMain);
                viewHolder.name = (TextView) convertView.findViewById(R.id.textViewName);
                viewHolder.status = (TextView) convertView.findViewById(R.id.textViewStatus);

                // The view is inflated with no parent, so the square size is set explicitly on the
                // image.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
                viewHolder.image.setLayoutParams(lp);
                convertView.setTag(R.layout.lottery_list_item, viewHolder);
            } else {
                viewHolder = (LotteryViewHolder) convertView.getTag(R.layout.lottery_list_item);
            }
            final LotteryItemInfo lotteryItem = getLotteryItem(position);
            if (lotteryItem != null) {
                viewHolder.name.setText(lotteryItem.getName());
                viewHolder.status.setVisibility(View.VISIBLE);
                // Status 0 shows the red "click to lottery" label and status 2 the grey "coming"
                // label; any other status hides the label.
                if (lotteryItem.getStatus() == 0) {
                    viewHolder.status.setText(R.string.click_to_lottery);
                    viewHolder.status.setBackgroundResource(R.drawable.rounded_corners_bg_red);
                } else if (lotteryItem.getStatus() == 2) {
                    viewHolder.status.setText(R.string.lottery_will_come);
                    viewHolder.status.setBackgroundResource(R.drawable.rounded_corners_bg_gray3);
                } else {
                    viewHolder.status.setVisibility(View.GONE);
                }

                // A final copy of the holder is needed because the anonymous Glide target refers
                // to it.
                final LotteryViewHolder holder = viewHolder;

                // The image is decoded at itemSize by itemSize and center-cropped, with
                // placeholder and error drawables, into the holder's image view.
                Glide.with(LotteryListActivity.this)
                        .load(lotteryItem.getPicurl())
                        .placeholder(R.drawable.image_default)
                        .centerCrop()
                        .error(R.drawable.image_default_error)
                        .centerCrop()
                        .override(itemSize, itemSize)
                        .into(new GlideDrawableImageViewTarget(viewHolder.image) {

                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                                // The drawable is converted to a Bitmap and set directly without
                                // calling super, and a null resource shows the error image.
                                if (resource != null) {
                                    Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                                    holder.image.setImageBitmap(bitmap);
                                } else {
                                    holder.image.setImageResource(R.drawable.image_default_error);
                                }
                            }
                        });
            } else {
                // A null item resets all three views so that a recycled row keeps no earlier
                // content.
                viewHolder.status.setVisibility(View.GONE);
                viewHolder.image.setImageResource(R.drawable.image_default_error);
                viewHolder.name.setText("");
            }
            return convertView;
        }
    }

    class LotteryViewHolder {
        ImageView image;
        TextView name;
        TextView status;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                final LotteryItemInfo lotteryItem = adapter.getLotteryItem(position);
                // The login check comes before the status check; if it returns false, the tap does
                // nothing more.
                if (lotteryItem != null && AppUtils.checkLoginOrGoLogin(LotteryListActivity.this)) {
                    // Only status 0 entries react. Type 0 opens LotteryActivity with the entry id,
                    // type 1 opens its jump URL through openAdver, and any other type does
                    // nothing.
                    if (lotteryItem.getStatus() == 0) {
                        if (lotteryItem.getType() == 0) {
                            Intent it = new Intent(LotteryListActivity.this, LotteryActivity.class);
                            it.putExtra("lottery_id", lotteryItem.getId());
                            startActivity(it);
                        } else if (lotteryItem.getType() == 1) {
                            AppUtils.openAdver(LotteryListActivity.this, lotteryItem.getJumpurl(), "from_lottery_list");
                        }
                    }
                }
            }
        }
    };

}
