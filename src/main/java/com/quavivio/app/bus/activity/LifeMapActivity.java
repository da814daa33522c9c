/*
 * Shows a map of nearby life points for one category, or for all when the id is 0. The activity
 * asks RequestService for points around the current position. When the callback's message id
 * matches the latest request, it stores the categories, fits the camera to the returned radius,
 * clears the map and redraws the own-position marker plus one marker per location. Tapping a
 * marker opens one shared custom info window, filled from the LifeMapLocation attached to that
 * marker. The selected id comes from the intent or saved preferences, changes through
 * LifeMapCatsActivity's result and is saved on stop; if location services are off, a settings
 * dialog leads to a one-shot location fix and a fresh request.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LifeCategory;
import com.quavivio.app.bus.bean.LifeMapLocation;
import com.quavivio.app.bus.bean.LifeMapResult;
import com.quavivio.app.bus.bean.LifePointPicture;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ImageCacheUtil;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.MessageDialog;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.muzhi.camerasdk.PreviewActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements RequestService.ResponseCallback, so every response from the service reaches callback,
 * including responses to requests this activity did not make.
 */
public class LifeMapActivity extends ExMapActivity implements View.OnClickListener, RequestService.ResponseCallback {
    private AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition position) {
        }
    };
    private TextView titleView;
    private ImageView typeIconView;
    private RequestService lifeService;
    private final int limit = 100;
    /**
     * Request code passed to startActivityForResult for the category picker; onActivityResult only
     * acts on results carrying this code.
     */
    private final int categoryRequestCode = 10;
    private LoadingDialog loadingDialog;
    /**
     * Id returned by the latest requestLifeMap call; -1 until the first request, so no response
     * can match before then.
     */
    private int requestId = -1;
    /**
     * Last non-empty category list from the server; a later result with no categories keeps this
     * list. It may still be null when the picker is opened.
     */
    private ArrayList<LifeCategory> categories;
    private LatLng currentLatLng = null;
    private boolean gpsSettingsPending = false;
    private boolean markerClicked = false;
    private int selectedCategoryId = 0;
    /**
     * Rebuilt from categories on each non-empty result; used to find a location's category when
     * all categories are shown, and in the info window.
     */
    private Map<Integer, LifeCategory> categoryById = new HashMap<Integer, LifeCategory>();
    /**
     * The marker whose info window was last opened, so the next marker tap or a map tap can hide
     * it first.
     */
    private Marker openMarker = null;
    /**
     * Bumped before each map clear; image callbacks compare their captured value with it to drop
     * markers that belong to an older result.
     */
    private int markerGeneration = 0;
    private AMapLocationClient locationClient = null;
    /**
     * Intent extra holding a category id; when present it takes precedence over the saved
     * preference.
     */
    public static final String EXTRA_ID = "id";
    /**
     * Consumes the click (returns true) only for markers carrying a LifeMapLocation; the
     * own-position marker has no object, so the map handles its click normally.
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean flag = false;
            if (marker != null && marker.getObject() != null && marker.getObject() instanceof LifeMapLocation) {
                markerClicked = true;
                LifeMapLocation location = (LifeMapLocation) marker.getObject();
                showLocationInfo(marker, location);
                flag = true;
            }
            return flag;
        }
    };
    /**
     * Tapping empty map space closes the open info window, if one is showing.
     */
    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            if (openMarker != null && openMarker.isInfoWindowShown()) {
                openMarker.hideInfoWindow();
            }
        }
    };

    /**
     * Call order matters here: the map view gets the saved state before getMap, the callback is
     * registered before the first request, and addMyLocationMarker sets currentLatLng before
     * requestLocations reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_map);
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
        }

        mMapView.onCreate(savedInstanceState);

        mAMap = mMapView.getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);// 地图缩放按钮
        infoWindowAdapter = new LifeMapInfoWindowAdapter();
        mAMap.setInfoWindowAdapter(infoWindowAdapter);
        mAMap.setOnCameraChangeListener(onCameraChangeListener);
        mAMap.setOnMarkerClickListener(markerClickListener);
        mAMap.setOnMapClickListener(mapClickListener);

        // Must run before requestLocations so the first request already uses the restored
        // category.
        restoreSelectedId();
        bindViews();
        addMyLocationMarker();
        lifeService = RequestService.getInstance(this);
        lifeService.registerCallback(this);
        // First load asks for a zoom-fitted result without the loading dialog.
        requestLocations(selectedCategoryId, true, false);

        if (!AppUtils.isLocationEnabled(this)) {
            showGpsOffDialog();
        }
    }

    /**
     * Intent extra wins over the stored preference; with neither present the id is 0, meaning all
     * categories.
     */
    private void restoreSelectedId() {
        if (getIntent() != null && getIntent().hasExtra(EXTRA_ID)) {
            selectedCategoryId = getIntent().getIntExtra(EXTRA_ID, 0);
        } else {
            selectedCategoryId = PrefUtils.getInt("lifemap_selected_id", 0);
        }
    }

    /**
     * Persists the current category so the next launch without an extra restores it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PrefUtils.putInt("lifemap_selected_id", selectedCategoryId);
    }

    private void bindViews() {
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        findViewById(R.id.imageViewCurLoc).setOnClickListener(this);
        findViewById(R.id.imageViewCurZoomout).setOnClickListener(this);
        findViewById(R.id.imageViewCurZoomin).setOnClickListener(this);
        findViewById(R.id.layoutCatTitle).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.textViewTitle);
        typeIconView = (ImageView) findViewById(R.id.imageViewType);
    }

    /**
     * The returned id replaces requestId, so any response still pending for an earlier request is
     * ignored when it arrives.
     */
    private void requestLocations(int catId, boolean needZoom, boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        if (this.currentLatLng == null) {
            currentLatLng = new LatLng(BusOnlineApp.getCurrentLocation().getLongitude(), BusOnlineApp.getCurrentLocation().getLatitude());
        }
        // needZoom is sent as an int flag: true becomes 1, false becomes 0.
        this.requestId = lifeService.requestLifeMap(hashCode(), currentLatLng.longitude, currentLatLng.latitude, catId, needZoom ? 1 : 0);
    }

    @Override
    public void callback(Response r) {
        // The -551 code is checked before the id match, so it hides the loading dialog and shows
        // the network error toast even for a response to another request.
        if (r.errcode == -551) {
            hideLoading();
            Toast.makeText(LifeMapActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
        } else {
            // Only the latest request's response is used; a success without LifeMapResult data is
            // shown as a network error.
            if (requestId == r.messageid) {
                hideLoading();
                if (r.success && r.data != null && r.data instanceof LifeMapResult) {
                    LifeMapResult result = (LifeMapResult) (r.data);
                    showResult(result);
                } else {
                    Toast.makeText(LifeMapActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * fitBounds runs before addMyLocationMarker, so the camera uses the current currentLatLng,
     * which addMyLocationMarker then overwrites with the app location or the city center.
     */
    private void showResult(LifeMapResult result) {
        if (result != null) {
            // An empty or missing category list leaves both categories and categoryById as they
            // were.
            if (result.getCategories() != null && result.getCategories().size() > 0) {
                this.categories = result.getCategories();
                categoryById.clear();
                for (LifeCategory category : this.categories) {
                    categoryById.put(category.getId(), category);
                }
            }

            fitBounds(currentLatLng, result);
            LifeCategory category = updateCategoryHeader(categories);

            // Bumping the generation before clear lets icon loads still running from the previous
            // result see the mismatch and skip adding their markers.
            markerGeneration++;
            mAMap.clear();
            addMyLocationMarker();
            // When the header returned a category, every marker uses that category's icon; with
            // null, each marker looks up its own category.
            for (LifeMapLocation location : result.getLocations()) {
                addLocationMarker(location, category);
            }
        }
    }

    /**
     * Returns the selected category so markers can share its icon; returns null when all
     * categories are shown or the id is not in the list.
     */
    private LifeCategory updateCategoryHeader(ArrayList<LifeCategory> categories) {
        // If categories is still null or empty, the else branch runs and resets selectedCategoryId
        // to 0, even when a category had been selected.
        if (selectedCategoryId > 0 && categories != null && categories.size() > 0) {
            for (LifeCategory category : categories) {
                if (category != null && category.getId() == selectedCategoryId) {
                    Glide.with(this).load(category.getPic())
                            .override(getResources().getDimensionPixelOffset(R.dimen.life_map_cat_size),
                                    getResources().getDimensionPixelOffset(R.dimen.life_map_cat_size))
                            .error(R.drawable.lifemap_cat_default)
                            .placeholder(R.drawable.lifemap_cat_default)
                            .into(typeIconView);
                    titleView.setText(category.getName());
                    return category;
                }
            }
            // An id that is not in the list leaves the header text and icon as they were and
            // returns null.
            return null;
        } else {
            selectedCategoryId = 0;
            titleView.setText(R.string.all);
            typeIconView.setImageResource(R.drawable.lifemap_cat_all);
            return null;
        }
    }

    /**
     * Markers whose icon is fetched from a URL are added only once that image arrives. They can
     * appear in any order; images arriving after a later mAMap.clear() are dropped.
     */
    private void addLocationMarker(final LifeMapLocation location, final LifeCategory categoryGot) {
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLat(), location.getLng());
            // Captures the generation at request time, for the stale check in the image callback.
            final int generation = markerGeneration;

            //将图标写道view上
            final ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.life_map_icon_w),
                    getResources().getDimensionPixelOffset(R.dimen.life_map_icon_h)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LifeCategory category = null;
            String picUrl = null;
            // A null categoryGot means all categories are shown, so the icon comes from the
            // location's own category id in categoryById.
            if (categoryGot == null) {
                category = categoryById.get(location.getCategory_id());
            } else {
                category = categoryGot;
            }
            if (category != null) {
                picUrl = category.getMap_pic();
            }
            // Without a map icon URL, the default drawable is used and the marker is added at
            // once, with no wait for an image.
            if (!TextUtils.isEmpty(picUrl)) {
                Glide.with(this).load(picUrl)
                        .placeholder(R.drawable.lifemap_map_default)
                        .error(R.drawable.lifemap_map_default).fitCenter()
                        .override(getResources().getDimensionPixelOffset(R.dimen.life_map_icon_w),
                                getResources().getDimensionPixelOffset(R.dimen.life_map_icon_h))
                        .into(new GlideDrawableImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                if (resource != null) {
                                    imageView.setImageDrawable(resource);
                                } else {
                                    imageView.setImageResource(R.drawable.lifemap_map_default);
                                }
                                super.onResourceReady(resource, glideAnimation);
                                // Runs after the ImageView is updated, but a stale generation
                                // means mAMap was cleared since, so no marker is added.
                                if (generation != markerGeneration) {
                                    return;
                                }
                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(imageView);
                                Marker marker = mAMap.addMarker(new MarkerOptions().position(latLng).icon(bitmapDescriptor)
                                        .anchor(0.5f, 0.5f));
                                // Attaching the location is what lets the click listener and the
                                // info window adapter recognize and fill this marker.
                                marker.setObject(location);
                                marker.setTitle("");
                            }
                        });
            } else {
                imageView.setImageResource(R.drawable.lifemap_map_default);
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(imageView);
                Marker marker = mAMap.addMarker(new MarkerOptions().position(latLng).icon(bitmapDescriptor)
                        .anchor(0.5f, 0.5f));
                marker.setObject(location);
                marker.setTitle("");
            }
        }
    }

    /**
     * Hides any other open window, centers the camera on the location, refills the shared view
     * through the adapter, then shows this marker's window and records it as openMarker.
     */
    private void showLocationInfo(Marker marker, LifeMapLocation loc) {
        if (openMarker != null) {
            openMarker.hideInfoWindow();
        }
        if (loc != null && marker != null) {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(loc.getLat(), loc.getLng())));
            // The returned view is ignored; the call fills the shared infoWindowView with this
            // location before showInfoWindow renders it.
            infoWindowAdapter.getInfoWindow(marker);
            mAMap.setInfoWindowAdapter(infoWindowAdapter);
            marker.showInfoWindow();
            openMarker = marker;
        }
    }

    /**
     * Creates the dialog once, not cancelable by back or outside touch, and later calls only
     * update its message.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        try {
            loadingDialog.setMessage(this.getString(R.string.loading));
        } catch (Exception e) {
        }
    }

    /**
     * Safe to call when the dialog was never created or is not showing.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Detaches the listener and stops and destroys the one-shot location client if onResume
     * created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.setLocationListener(null);
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 根据转回结果以及中心点调整地图可视区域
     *
     * @param center
     * @param result
     */
    private void fitBounds(LatLng center, LifeMapResult result) {
        // Returns early without moving the camera when either the result or the center is missing.
        if (result == null || center == null) {
            return;
        }
        if (mMapView != null && mAMap != null) {
            // The span is the same offset in degrees for latitude and longitude; for example, a
            // radius of 1000 gives 1000 * 1.1 / 500 * 0.004436229456270282 ≈ 0.00976.
            double sapn = result.getRadius() * 1.1f / 500.0f * 0.004436229456270282;
            LatLng west = new LatLng(center.latitude, center.longitude - sapn);
            LatLng east = new LatLng(center.latitude, center.longitude + sapn);
            LatLng south = new LatLng(center.latitude - sapn, center.longitude);
            LatLng north = new LatLng(center.latitude + sapn, center.longitude);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(west);
            builder.include(east);
            builder.include(south);
            builder.include(north);
            // The four points form a square around the center, fitted into view with 30 pixels of
            // padding.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30));
        }
    }

    private LifeMapInfoWindowAdapter infoWindowAdapter;

    /**
     * Uses one inflated view for every marker, so the content always reflects the last location
     * passed to getInfoWindow.
     */
    class LifeMapInfoWindowAdapter implements AMap.InfoWindowAdapter {

        private View infoWindowView = LayoutInflater.from(LifeMapActivity.this)
                .inflate(R.layout.lifemap_custom_info_window, null);
        private VRoundImageView avatarView;
        private TextView categoryView;
        private TextView addressView;
        private TextView nameView;

        public LifeMapInfoWindowAdapter() {
            infoWindowView.setLayoutParams(new ViewGroup.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.lifemap_info_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            avatarView = (VRoundImageView) infoWindowView.findViewById(R.id.vRoundImageViewIcon);
            categoryView = (TextView) infoWindowView.findViewById(R.id.textViewCat);
            addressView = (TextView) infoWindowView.findViewById(R.id.textViewAddress);
            nameView = (TextView) infoWindowView.findViewById(R.id.textViewName);
            infoWindowView.setBackgroundResource(R.drawable.lifemap_info_bg);
        }

        /**
         * Title text is the location name, falling back to its category name and then to empty;
         * the address row is hidden when there is no address.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            LifeMapLocation location = (LifeMapLocation) marker.getObject();
            if (location != null) {
                if (!TextUtils.isEmpty(location.getName())) {
                    categoryView.setText(location.getName());
                } else {
                    LifeCategory category = categoryById.get(location.getCategory_id());
                    if (category != null) {
                        categoryView.setText(category.getName());
                    } else {
                        categoryView.setText("");
                    }
                }
                if (!TextUtils.isEmpty(location.getLoc())) {
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText(location.getLoc());
                } else {
                    addressView.setVisibility(View.GONE);
                }
                nameView.setText(getString(R.string.lifemap_up_name, location.getUsername()));
                avatarView.setAvatarImage(location.getImg(), getResources().getDimensionPixelSize(R.dimen.life_map_avator_size));
            } else {
                categoryView.setText("");
                addressView.setText("");
                addressView.setVisibility(View.GONE);
                avatarView.setAvatarImage("", getResources().getDimensionPixelSize(R.dimen.life_map_avator_size));
            }
            return infoWindowView;
        }

        /**
         * Returning null here is fine because getInfoWindow always returns the full custom view.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * 预览图片
     *
     * @param loc
     */
    private void previewPictures(LifeMapLocation loc) {
        // Does nothing when the location has no pictures; null entries are skipped, so the preview
        // list may be shorter than the source list.
        if (loc.getPictures() != null && loc.getPictures().size() > 0) {
            ArrayList<String> pictures = new ArrayList<String>();
            HashMap<String, Object> thumbnailMap = new HashMap<String, Object>();
            for (LifePointPicture pic : loc.getPictures()) {
                if (pic != null) {
                    pictures.add(pic.getPicture());
                    // Maps each picture URL to its cache path from ImageCacheUtil, passed to the
                    // preview as thumbnails.
                    thumbnailMap.put(pic.getPicture(), ImageCacheUtil.getCachePath(pic.getPicture()));
                }
            }
            Intent mIntent = new Intent();
            mIntent.setClass(this, PreviewActivity.class);

            CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();
            // The preview opens at the first picture.
            mCameraSdkParameterInfo.setPosition(0);
            mCameraSdkParameterInfo.setImage_list(pictures);

            mIntent.putExtra("extra_camerasdk_parameter", mCameraSdkParameterInfo);
            mIntent.putExtra("HintTopType", 2);
            mIntent.putExtra("intent_thumbnail_map", thumbnailMap);
            startActivity(mIntent);
            overridePendingTransition(R.anim.zoom_enter, 0);
        }
    }

    /**
     * 加自己的位置
     */
    private void addMyLocationMarker() {
        double my_lat = BusOnlineApp.getCurrentLocation().getLatitude();
        double my_lng = BusOnlineApp.getCurrentLocation().getLongitude();
        // If either coordinate is exactly 0.0, both are taken from the user's selected city
        // instead.
        if (my_lat == 0.0 || my_lng == 0.0) {
            my_lat = CityManager.getInstance().getUserSelectedCity().latitude;
            my_lng = CityManager.getInstance().getUserSelectedCity().longitude;
        }
        // Resets currentLatLng on every call, so each redraw also moves the center used by later
        // requests back to this position.
        currentLatLng = new LatLng(my_lat, my_lng);
        View myLocView = new View(this);
        myLocView.setBackgroundResource(R.drawable.mylocation);
        BitmapDescriptor myBitmap = BitmapDescriptorFactory.fromView(myLocView);
        MarkerOptions myLocOptions = new MarkerOptions().position(currentLatLng).icon(myBitmap).anchor(0.5f, 0.5f);
        // No object is attached, so clicks on this marker are not consumed by markerClickListener.
        mAMap.addMarker(myLocOptions);
    }

    /**
     * 修改中心点
     */
    public LatLng offsetLatLng(float r, LatLng latlng) {
        // Moves the point south by r / 500 * 0.004436229456270282 degrees of latitude; for
        // example, r = 500 lowers the latitude by about 0.004436, and the longitude stays the
        // same.
        LatLng newLatlng = new LatLng(latlng.latitude - r / 500.0f * 0.004436229456270282, latlng.longitude);
        return newLatlng;
    }

    private void showGpsOffDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setContent(R.string.lifemap_gps_off);
        dialog.setCancelText(R.string.redpacket_range_gps_no);
        dialog.setSureText(R.string.redpacket_range_gps_yes);
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Setting the flag before opening settings lets onResume know to fetch a fresh
                // location once the user comes back.
                gpsSettingsPending = true;
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first keeps later resumes from starting another location client.
        if (gpsSettingsPending) {
            gpsSettingsPending = false;
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Uses the first fix as the new center, then requests without zoom or the
                    // loading dialog.
                    currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    requestLocations(selectedCategoryId, false, false);
                    // Removing the listener and stopping after the first fix makes this a one-shot
                    // lookup.
                    locationClient.setLocationListener(null);
                    locationClient.stopLocation();
                }
            });
            locationClient.startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack: // 返回
                finish();
                break;

            // Recenters on the app's current location without changing the zoom.
            case R.id.imageViewCurLoc:
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(BusOnlineApp
                        .getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation()
                        .getLongitude())));
                break;

            case R.id.imageViewCurZoomout:
                mAMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;

            case R.id.imageViewCurZoomin:
                mAMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;

            case R.id.layoutCatTitle:
                Intent intent = new Intent(this, LifeMapCatsActivity.class);
                // Passes the current category list, which may be null before the first result
                // arrives.
                intent.putExtra(LifeMapCatsActivity.EXTRA_CATS_DATA, categories);
                startActivityForResult(intent, categoryRequestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the category picker that includes the "data" extra changes
        // the selection.
        if (resultCode == RESULT_OK) {
            if (requestCode == categoryRequestCode && data != null && data.hasExtra("data")) {
                selectedCategoryId = data.getIntExtra("data", 0);
                requestLocations(selectedCategoryId, false, true);
                // The request goes out before the header update, so it uses the picked id even if
                // the header then resets selectedCategoryId to 0.
                updateCategoryHeader(categories);
                PrefUtils.putInt("lifemap_selected_id", selectedCategoryId);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // When launched with the activityFromWelCome flag, closing this screen starts MainActivity
        // instead of leaving the app.
        if (getIntent() != null && getIntent().getBooleanExtra(
                "activityFromWelCome", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }
}
