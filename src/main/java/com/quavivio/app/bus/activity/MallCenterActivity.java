/*
 * Shows a two-column grid of products for the user's selected city and opens a tapped product
 * either in the browser or in an installed app. onCreate builds the views and an empty adapter,
 * registers this activity as the RequestService callback and sends one product-list request,
 * keeping its id. callback accepts only the response with that id, stores the product list in the
 * field that ProductAdapter reads, and shows either the grid or the empty view. onItemClick
 * chooses the target from the product's type and from whether a particular package is installed.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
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
import com.quavivio.app.bus.bean.ProductInfo;
import com.quavivio.app.bus.bean.ProductList;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;

import java.util.ArrayList;

public class MallCenterActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RequestService.ResponseCallback {
    private RequestService dataService;// 请求服务
    private GridView gridView;
    private ProductAdapter adapter;
    private TextView emptyView;
    private int requestId = -1;
    /**
     * Stays null until a successful response carries a ProductList; getCount and getProduct treat
     * null as an empty list.
     */
    private ArrayList<ProductInfo> products = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_center);
        // title layout
        initViews();
        dataService = RequestService.getInstance(this);
        dataService.registerCallback(this);
        // The request carries this activity's hashCode and the city code the user selected; the
        // returned id is matched against messageid in callback.
        requestId = dataService.requestProductList(
                hashCode(), CityManager.getInstance().getUserSelectedCityCode());
    }

    private void initViews() {
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.shopping_center);
        // main content
        emptyView = (TextView) findViewById(R.id.textViewNoData);
        gridView = (GridView) findViewById(R.id.gridViewShopping);
        gridView.setOnItemClickListener(this);

        // The adapter is attached before any data arrives and reports zero items until products is
        // set.
        adapter = new ProductAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here runs after super.onDestroy.
        super.onDestroy();
        if (dataService != null) {
            dataService.unregisterCallback(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // When the extra "activityFromWelCome" is true, MainActivity is started, and this happens
        // after super.finish has run.
        if (getIntent() != null && getIntent().getBooleanExtra("activityFromWelCome", false)) {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }
    }

    @Override
    public void callback(Response data) {
        // Responses with any other messageid are ignored, and the progress dialog stays until the
        // matching one arrives.
        if (requestId == data.messageid) {
            dismissProgressDialog();
            if (data.success) {
                // A successful response without a ProductList payload leaves products at its
                // previous value, and the emptiness check below then uses that earlier list.
                if (data.data != null && data.data instanceof ProductList) {
                    products = ((ProductList) data.data).getProducts();
                    adapter.notifyDataSetChanged();
                }
                // An empty or null list shows both the no-data toast and the empty view; a
                // non-empty list hides the view.
                if (products != null && products.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    showToastRes(R.string.no_data);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure only a toast appears, and the grid and empty view stay as they were.
                showToastRes(R.string.load_fail);
            }
        }
    }

    private void showToastRes(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (adapter != null) {
            // getProduct returns null for a position out of range or a null list, and the tap is
            // then ignored.
            ProductInfo product = adapter.getProduct(position);
            if (product == null)
                return;
            // Type 1 always goes to the browser with http_url; every other type is routed through
            // the package check below.
            int type = product.getType();
            if (type == 1) {// 直接打开url
                if (!TextUtils.isEmpty(product.getHttp_url())) {
                    AppUtils.openUrlInBrowser(this, product.getHttp_url());
                } else {
                    showToast("url 为空！");
                    AppLogger.getInstance().log("Mall", "taobao http_url is Null !", 0);
                }
            } else {// 打开淘宝
                // When that package is installed, tb_url is required and is passed together with
                // http_url; otherwise the browser opens http_url. A missing URL is only logged.
                if (AppUtils.isPackageInstalled(this, "com.taobao.taobao")) {
                    if (!TextUtils.isEmpty(product.getTb_url())) {
                        AppUtils.openTaobaoDetail(this, product.getTb_url(), product.getHttp_url());
                    } else {
                        AppLogger.getInstance().log("Mall", "taobao tb_url is Null !", 0);
                    }
                } else {
                    if (!TextUtils.isEmpty(product.getHttp_url())) {
                        AppUtils.openUrlInBrowser(this, product.getHttp_url());
                    } else {
                        AppLogger.getInstance().log("Mall", "taobao http_url is Null !", 0);
                    }
                }
            }
        }
    }

    class ProductAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getProduct(position);
        }

        int itemSize = 0;

        public ProductAdapter() {
            // The screen width less three space gaps, halved for two columns; with 1080 and a 30
            // pixel gap, (1080 − 90) / 2 gives 495.
            itemSize = (BusOnlineApp.sWidth - getResources()
                    .getDimensionPixelOffset(R.dimen.space) * 3) / 2;
        }

        @Override
        public int getCount() {
            return products == null ? 0 : products.size();
        }

        public ProductInfo getProduct(int position) {
            return products != null && position >= 0 && position < products.size() ? products.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder vh;
            // A convertView is reused only when it carries a holder under the shopping_item layout
            // key; otherwise a new row is inflated and tagged.
            if (convertView == null || convertView.getTag(R.layout.shopping_item) == null) {
                vh = new ProductViewHolder();
                convertView = LayoutInflater.from(MallCenterActivity.this).inflate(R.layout.shopping_item, null);
                vh.image = (ImageView) convertView.findViewById(R.id.iamgeViewShop);
                vh.title = (TextView) convertView.findViewById(R.id.textViewName);
                vh.price = (TextView) convertView.findViewById(R.id.textViewPrice);
                // The row is inflated without a parent, so the image's square size is set here.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        itemSize, itemSize);
                vh.image.setLayoutParams(lp);
                convertView.setTag(R.layout.shopping_item, vh);

            } else {
                vh = (ProductViewHolder) convertView.getTag(R.layout.shopping_item);
            }
            ProductInfo product = getProduct(position);
            if (product != null) {
                final ProductViewHolder holder = vh;

                // The picture loads at itemSize by itemSize and is center-cropped, with a
                // placeholder while loading and an error drawable on failure.
                Glide.with(MallCenterActivity.this)
                        .load(product.getPicture())
                        .placeholder(R.drawable.image_default)
                        .error(R.drawable.image_default_error)
                        .centerCrop()
                        .override(itemSize, itemSize)
                        .into(new GlideDrawableImageViewTarget(vh.image) {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                                // The drawable is set on the captured holder's image, and
                                // super.onResourceReady then runs with the same resource and
                                // animation.
                                if (resource != null) {
                                    holder.image.setImageDrawable(resource);
                                }
                                super.onResourceReady(resource, animation);
                            }
                        });
                vh.title.setText(product.getTitle());
                // An empty price_info clears the text so that a recycled row does not keep the
                // previous product's price.
                if (!TextUtils.isEmpty(product.getPrice_info()))
                    vh.price.setText(product.getPrice_info());
                else
                    vh.price.setText("");
            } else {
                // A missing product resets the image and both texts so that the recycled row shows
                // no stale data.
                vh.image.setImageResource(R.drawable.image_default_error);
                vh.title.setText("");
                vh.price.setText("");
            }
            return convertView;
        }

        class ProductViewHolder {
            ImageView image;
            TextView title;
            TextView price;
        }
    }

}
