/*
 * Shows the signed-in user's own community page and lets them replace their avatar or header
 * background. The page has a collapsible header with avatar, background and a score link, above a
 * three-tab pager of posts, following and fans. User data is read from BusOnlineApp and refreshed
 * through RequestService, and every reply arrives in callback, where the request type and the
 * stored request id pick the branch. Changing an image runs in order: choose by camera or album
 * (the avatar also passes through a crop step), optionally compress, upload, then send a profile
 * update carrying the uploaded path. After that the global user is changed and saved as JSON in
 * preferences, while pendingRequestId decides which reply may close the loading dialog that spans
 * the whole chain.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.Picture;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.fragment.PersonalFragment;
import com.quavivio.app.bus.fragment.UserListFragment;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DensityUtil;
import com.quavivio.app.bus.util.ImageCompressor;
import com.quavivio.app.bus.util.ImageCropper;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.TopicListUpdater;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.MyFragmentPagerAdapter;
import com.quavivio.app.bus.widget.UserHeadView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.muzhi.camerasdk.utils.FileUtils;
import com.zhy.view.SimpleViewPagerIndicator;
import com.zhy.view.StickyNavLayout;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the RequestService callback in onCreate and unregisters in onDestroy; it is
 * also the click listener for the title-bar icons and the refresh listener for the sticky layout
 * and all three tab fragments.
 */
public class CommunityMyPageActivity extends ExFragmentActivity implements View.OnClickListener,
        RequestService.ResponseCallback, StickyNavLayout.OnRefreshListener {

    private View rootView;
    private View titleBar;
    private TextView titleText;
    private ImageView backIcon, rightIcon;
    private View moreIcon;
    private ProgressBar refreshProgress;

    private StickyNavLayout stickyNavLayout;
    private UserHeadView headView;

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    private SimpleViewPagerIndicator indicator;

    public RequestService requestService;

    /**
     * Id of the latest user-info request; callback ignores type 1032 replies whose messageid
     * differs, so only the newest request repaints the page.
     */
    int userInfoRequestId;

    /**
     * Request codes for startActivityForResult, switched on in onActivityResult; background codes
     * lead to mode 1 uploads, head codes lead to a crop and then a mode 2 upload.
     */
    public final int backgroundCameraRequest = 1000;
    public final int headCameraRequest = 1001;
    public final int backgroundAlbumRequest = 1002;
    public final int headAlbumRequest = 1003;
    public final int cropHeadRequest = 1005;
    /**
     * Photo file the camera app writes into; set in openCamera and deleted in onActivityResult
     * when the capture is not confirmed.
     */
    File tempCameraFile;
    /**
     * Compression result of the image being uploaded; its width and height feed the Picture and
     * the background parameter. Cleared on failures.
     */
    ImageInfo pendingImage;
    /**
     * One-entry list built from the upload reply; after a successful profile update it becomes the
     * user's background list, or its first URL becomes the avatar.
     */
    ArrayList<Picture> pendingPictures;

    /**
     * Ids of the upload and profile-update requests; each is set to -1 when its loading dialog is
     * cancelled or times out, so a late reply no longer matches and is ignored.
     */
    private int imageRequestId;
    private int avatarRequestId;
    /**
     * Request whose reply may close the loading dialog in callback's finally block; 0 means none,
     * which dismissLoadingDialog restores.
     */
    private int pendingRequestId;
    LoadingDialog loadingDialog;
    public InputMethodManager inputMethodManager;

    /**
     * True only between onCreate and the first onResume, so that first resume does not repeat the
     * request onCreate already sent.
     */
    private boolean skipResumeRefresh = false;

    /**
     * Tab labels in pager order: posts, following, fans.
     */
    private String[] indicatorTitles = new String[3];

    // 1是背景，2是头像
    private int pendingImageMode = 1;

    /**
     * Held separately so onResume can hand it to TopicListUpdater.
     */
    private PersonalFragment personalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        skipResumeRefresh = true;
        rootView = getLayoutInflater().inflate(R.layout.community_my_page, null);
        setContentView(rootView);

        titleBar = findViewById(R.id.titleBar);
        titleText = (TextView) findViewById(R.id.titleTv);
        backIcon = (ImageView) findViewById(R.id.backView);
        rightIcon = (ImageView) findViewById(R.id.rightView);
        moreIcon = findViewById(R.id.moreView);
        refreshProgress = (ProgressBar) findViewById(R.id.refreshIcon);
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stickynavlayout_rootview);
        // Gives the layout the title bar and its text to work with while the header collapses.
        stickyNavLayout.setTitleView(titleBar, titleText);
        stickyNavLayout.setOnRefreshListener(this);
        // Swaps the back and add-user icons between blue and white variants as the layout reports
        // show or hide.
        stickyNavLayout.setOnChangeListener(new StickyNavLayout.OnChangeListener() {

            @Override
            public void onShow() {
                backIcon.setImageResource(R.drawable.actionbar_back_blue);
                rightIcon.setImageResource(R.drawable.icon_head_adduser_blue);
            }

            @Override
            public void onHide() {
                backIcon.setImageResource(R.drawable.actionbar_back);
                rightIcon.setImageResource(R.drawable.icon_head_adduser_white);
            }
        });

        headView = (UserHeadView) findViewById(R.id.id_stickynavlayout_topview);
        // Header listeners are bound here; the header's content is filled later by
        // refreshUserInfo.
        initHeaderListeners();

        initViewPager();

        indicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);

        indicator.setViewPager(viewPager);
        // The last value is 15 scaled by screen density, e.g. 45.0 at density 3.0.
        indicator.setParams(this.getResources().getDimensionPixelSize(R.dimen.text_m),
                AppUtils.getColorSafe(R.color.color_text_h), AppUtils.getColorSafe(R.color.color_text_l),
                15.0f * DensityUtil.getDensity());

        // Paints the cached user at once, before any server reply arrives.
        refreshUserInfo();

        // The service must exist and have this activity registered before requestUserInfo, because
        // the reply is delivered to callback.
        requestService = RequestService.getInstance(this);
        requestService.registerCallback((RequestService.ResponseCallback) this);

        requestUserInfo();
    }

    /**
     * Copies name and header data from the global user and chooses the single visible title-bar
     * action: the more menu when complain_flag is 1, otherwise the add-user icon. Tab titles are
     * rebuilt on every call so their counts follow the latest data.
     */
    private void refreshUserInfo() {
        if (BusOnlineApp.getUser() != null) {
            titleText.setText(BusOnlineApp.getUser().getName());
            headView.setData(BusOnlineApp.getUser());

            if (BusOnlineApp.getUser().getComplain_flag() == 1) {
                moreIcon.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.GONE);
            } else {
                moreIcon.setVisibility(View.GONE);
                rightIcon.setVisibility(View.VISIBLE);
            }
        }

        updateIndicatorTitles();
    }

    /**
     * Wires three header targets: the avatar icon opens a camera/album menu leading to the head
     * request codes, a tap elsewhere on the header offers the same choices with the background
     * codes, and the score view opens the exchange page.
     */
    private void initHeaderListeners() {
        headView.setIconAction(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionItem cameraActionItem = new ActionItem(R.string.change_from_camera, false,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                openCamera(headCameraRequest);
                            }
                        });
                ActionItem albumActionItem = new ActionItem(R.string.change_from_album, false,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Passes false so the picker shows no camera entry of its own; the
                                // menu already offers the camera.
                                openPhotoPicker(false, headAlbumRequest);
                            }
                        });
                PopupMenuHelper.showPopupMenu(CommunityMyPageActivity.this, rootView, R.string.change_headicon_hint,
                        cameraActionItem, albumActionItem, true);
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionItem cameraActionItem = new ActionItem(R.string.change_from_camera, false,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                openCamera(backgroundCameraRequest);
                            }
                        });
                ActionItem albumActionItem = new ActionItem(R.string.change_from_album, false,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                openPhotoPicker(false, backgroundAlbumRequest);
                            }
                        });
                PopupMenuHelper.showPopupMenu(CommunityMyPageActivity.this, rootView, R.string.change_bg_hint,
                        cameraActionItem, albumActionItem, true);
            }
        });

        headView.setScroeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page is opened in BusAdverActivity through an Adver that carries only the
                // jump URL from the app config.
                Adver adver = new Adver();
                // 积分兑换
                adver.adverJpumpUrl = BusOnlineApp.getAppConfig().getCommunity_url_points_exchange();

                Intent adverIntent = new Intent(CommunityMyPageActivity.this, BusAdverActivity.class);
                adverIntent.putExtra("adver", adver);
                startActivity(adverIntent);
            }
        });
    }

    /**
     * Builds the pager only once; later calls find both fields set and do nothing. Fragment order
     * must match indicatorTitles: personal posts, then UserListFragment(0), then
     * UserListFragment(1).
     */
    private void initViewPager() {
        if (viewPager == null || fragments == null) {
            viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

            fragments = new ArrayList<Fragment>();
            personalFragment = new PersonalFragment(BusOnlineApp.user);
            personalFragment.setRefreshListener(this);
            fragments.add(personalFragment);
            UserListFragment fragmentAttention = new UserListFragment(0);
            fragmentAttention.setRefreshListener(this);
            // The lists load more only from the bottom; pull-down refresh comes from the sticky
            // layout, which calls onRefresh.
            fragmentAttention.setListMode(PullToRefreshBase.Mode.PULL_FROM_END);

            fragments.add(fragmentAttention);
            UserListFragment fragmentFans = new UserListFragment(1);
            fragmentFans.setListMode(PullToRefreshBase.Mode.PULL_FROM_END);
            fragmentFans.setRefreshListener(this);
            fragments.add(fragmentFans);
            viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            viewPager.setCurrentItem(0);
            // A limit of 2 keeps all three fragments alive, so switching tabs does not recreate
            // them.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 首次onResume时onCreate已请求过用户信息，无需再刷新
        if (skipResumeRefresh) {
            skipResumeRefresh = false;
        } else {
            // Later resumes first apply queued topic changes to the posts tab, then refetch the
            // user so header and counts stay current.
            TopicListUpdater.applyPendingChanges(personalFragment);
            requestUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters this activity from the service once it is destroyed.
        if (requestService != null) {
            requestService.unregisterCallback(this);
        }
    }

    /**
     * Pull-down refresh: shows the spinner in the title bar, refetches the user and reloads only
     * the visible tab; any page other than the personal one is cast to UserListFragment.
     */
    @Override
    public void onRefresh() {
        setRefreshing(true);
        requestUserInfo();

        Fragment item = fragments.get(viewPager.getCurrentItem());
        if (item instanceof PersonalFragment) {
            ((PersonalFragment) item).reloadFirstPage();
        } else {
            ((UserListFragment) item).refreshData();
        }
    }

    /**
     * Called when a reload ends; hides the spinner.
     */
    @Override
    public void onRefreshCompleted() {
        setRefreshing(false);
    }

    /**
     * While refreshing, the spinner replaces both title-bar actions; afterwards the same
     * complain_flag rule as refreshUserInfo picks which action comes back.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (headView != null) {
            if (isRefreshing) {
                refreshProgress.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.GONE);
                moreIcon.setVisibility(View.GONE);
            } else {
                refreshProgress.setVisibility(View.GONE);
                if (BusOnlineApp.getUser().getComplain_flag() == 1) {
                    rightIcon.setVisibility(View.GONE);
                    moreIcon.setVisibility(View.VISIBLE);
                } else {
                    rightIcon.setVisibility(View.VISIBLE);
                    moreIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends the fixed value "0" as userJrn with the current ticket, tagged with this.hashCode() as
     * the caller. The returned id replaces the previous one, so an older pending reply is then
     * ignored.
     */
    private void requestUserInfo() {
        String userJrn = "0";
        userInfoRequestId = requestService.getUserInfo(this.hashCode(), userJrn, getTicket(false, false));
    }

    /**
     * Routes each reply by requestType and by the id stored when it was sent; a reply whose id no
     * longer matches (a newer request, or -1 after a cancelled dialog) passes through untouched.
     * Error -551 only shows a network toast. Exceptions are printed and swallowed, and the finally
     * block closes the dialog when this is the reply pendingRequestId waits for.
     */
    @Override
    public void callback(Response response) {
        try {
            if (response.errcode == -551) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else if (response.requestType == 1032 && userInfoRequestId == response.messageid) {
                if (response.success) {
                    BusOnlineApp.updateUserInfo((User) response.data);
                    PrefUtils.putString("user_info", new Gson().toJson(BusOnlineApp.user, User.class));
                    refreshUserInfo();
                }
            } else if (response.requestType == 1056 && imageRequestId == response.messageid) {
                if (response.success) {
                    ImageInfo resImageInfo = (ImageInfo) response.data;
                    if (resImageInfo != null) {
                        pendingPictures = new ArrayList<Picture>();
                        Picture picture = new Picture();
                        if (pendingImage != null) {
                            // Missing size falls back to full screen width and a quarter of screen
                            // height, e.g. a 1080x1920 screen gives 1080x480.
                            if (pendingImage.getWidth() <= 0 || pendingImage.getHeight() <= 0) {
                                pendingImage.setWidth(BusOnlineApp.sWidth);
                                // 照片只展示1/4高
                                pendingImage.setHeight(BusOnlineApp.sHeight /4);
                            }
                            picture.setWidth(pendingImage.getWidth());
                            picture.setHeight(pendingImage.getHeight());
                        }
                        // The stored URL is domain plus path, while the server request below gets
                        // only the path.
                        picture.setPicture(resImageInfo.getDomain() + resImageInfo.getImg_path());
                        pendingPictures.add(picture);

                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // Background mode sends path, width and height joined by commas and
                        // URL-encoded as one value, e.g. p.jpg,1080,480 becomes
                        // p.jpg%2C1080%2C480; avatar mode sends the path alone.
                        if (pendingImageMode == 1) {
                            params.put("background", URLEncoder.encode(
                                    resImageInfo.getImg_path() + ',' + pendingImage.getWidth() + ','
                                            + pendingImage.getHeight(), "UTF-8"));
                        } else {
                            params.put("img", URLEncoder.encode(resImageInfo.getImg_path(), "UTF-8"));
                        }
                        params.put("ticket", URLEncoder.encode(getTicket(false, false), "UTF-8"));
                        submitImageUpdate(params);
                    } else {
                        // No image data: drop pending state and report failure; pendingRequestId
                        // still equals this upload's id, so finally closes the dialog.
                        pendingImage = null;
                        pendingPictures = null;
                        Toast.makeText(this, R.string.toast_mdf_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pendingImage = null;
                    pendingPictures = null;
                    Toast.makeText(this, R.string.toast_mdf_failed, Toast.LENGTH_SHORT).show();
                }
            } else if (response.requestType == 1031
                    && avatarRequestId == response.messageid) {
                // Profile update reply.
                if (response.success) {
                    // Holds the shared user's lock while it is changed and serialized.
                    synchronized (BusOnlineApp.user) {
                        if (pendingImageMode == 1) {
                            BusOnlineApp.user.setBackground(pendingPictures);
                            PrefUtils.putString("user_info", new Gson().toJson(BusOnlineApp.user, User.class));
                            // Cleared before finally runs so the dialog stays up until the new
                            // background has loaded or failed; the listener then closes it on the
                            // UI thread.
                            pendingRequestId = 0;
                            headView.setBackground(new UserHeadView.BackgroundLoadListener() {

                                @Override
                                public void onBackgroundLoaded() {
                                    CommunityMyPageActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                        }
                                    });
                                }

                                @Override
                                public void onBackgroundFailed() {
                                    CommunityMyPageActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(CommunityMyPageActivity.this, R.string.toast_mdf_failed,
                                                    Toast.LENGTH_SHORT).show();
                                            dismissLoadingDialog();
                                        }
                                    });
                                }
                            });
                        } else {
                            // Avatar mode stores the first picture's full URL as img and repaints
                            // the header at once.
                            BusOnlineApp.user.setImg(pendingPictures.get(0).getPicture());
                            PrefUtils.putString("user_info", new Gson().toJson(BusOnlineApp.user, User.class));
                            pendingRequestId = 0;
                            headView.setData(BusOnlineApp.user);
                            dismissLoadingDialog();
                        }
                    }
                } else {
                    // Update failed: pendingRequestId still equals the update id, so finally
                    // closes the dialog.
                    pendingImage = null;
                    pendingPictures = null;
                    Toast.makeText(this, R.string.toast_mdf_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the dialog after failures and error replies; a successful upload or update
            // has already moved pendingRequestId off this reply's id.
            if (pendingRequestId == response.messageid) {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Formats the three tab labels with topic, follow and fans counts from the global user and
     * hands them to the indicator.
     */
    private void updateIndicatorTitles() {
        indicatorTitles[0] = getString(R.string.personal_info_topic_indicator, BusOnlineApp.getUser().getTopic_count());
        indicatorTitles[1] = getString(R.string.personal_info_follow_indicator, BusOnlineApp.getUser()
                .getFollow_count());
        indicatorTitles[2] = getString(R.string.personal_info_fans_indicator, BusOnlineApp.getUser().getFans_count());
        indicator.setTitles(indicatorTitles);
    }

    /**
     * Keeps the indicator in step with the pager: selecting a page marks its title, and scrolling
     * moves the indicator by position and offset.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            indicator.changeTitleSelectedState(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            indicator.scroll(arg0, arg1);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Camera results leave the photo in tempCameraFile; album results carry the picker's parameter
     * object, whose first image is the choice. Background images are uploaded with compression in
     * mode 1; avatar images go through the crop first, and its output headicon.jpg in the external
     * cache is uploaded uncompressed in mode 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case backgroundCameraRequest:
                if (resultCode == Activity.RESULT_OK) {
                    if (tempCameraFile != null) {
                        uploadImage(tempCameraFile.getPath(), true, 1);
                    }
                } else {
                    // Cancelled capture: delete the temp file.
                    if (tempCameraFile != null && tempCameraFile.exists()) {
                        tempCameraFile.delete();
                    }
                }
                break;
            case headCameraRequest:
                if (resultCode == Activity.RESULT_OK) {
                    if (tempCameraFile != null) {
                        ImageCropper.cropImage(CommunityMyPageActivity.this, Uri.fromFile(tempCameraFile),
                                cropHeadRequest,
                                Uri.fromFile(new File(BusOnlineApp.mApp.getExternalCacheDir().getPath() + File.separator
                                        + "headicon.jpg")));
                    }
                } else {
                    if (tempCameraFile != null && tempCameraFile.exists()) {
                        tempCameraFile.delete();
                    }
                }
                break;
            case backgroundAlbumRequest:
                // Album results are read only when extras exist; without them nothing happens. Any
                // failure while reading clears pending state and shows a toast.
                if (data != null && data.getExtras() != null) {
                    try {
                        Bundle bundle = data.getExtras();
                        CameraSdkParameterInfo cameraSdkParameterInfo = (CameraSdkParameterInfo) bundle
                                .getSerializable("extra_camerasdk_parameter");
                        ArrayList<String> images = cameraSdkParameterInfo.getImage_list();
                        uploadImage(images.get(0), true, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        pendingImage = null;
                        pendingPictures = null;
                        Toast.makeText(CommunityMyPageActivity.this, R.string.toast_mdf_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case headAlbumRequest:
                if (data != null && data.getExtras() != null) {
                    try {
                        Bundle bundle = data.getExtras();
                        CameraSdkParameterInfo cameraSdkParameterInfo = (CameraSdkParameterInfo) bundle
                                .getSerializable("extra_camerasdk_parameter");
                        ArrayList<String> images = cameraSdkParameterInfo.getImage_list();
                        ImageCropper.cropImage(CommunityMyPageActivity.this,
                                Uri.fromFile(new File(images.get(0))), cropHeadRequest,
                                Uri.fromFile(new File(BusOnlineApp.mApp.getExternalCacheDir().getPath() + File.separator
                                        + "headicon.jpg")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        pendingImage = null;
                        pendingPictures = null;
                        Toast.makeText(CommunityMyPageActivity.this, R.string.toast_mdf_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case cropHeadRequest:
                if (resultCode == Activity.RESULT_OK) {
                    // Same path that was given as crop output above; a cancelled crop uploads
                    // nothing.
                    uploadImage(BusOnlineApp.mApp.getExternalCacheDir().getPath() + File.separator + "headicon.jpg", false, 2);
                }
                break;
        }
    }

    /**
     * Starts an upload: stores the mode for callback, replaces any open dialog with a cancellable
     * one that times out after 30000 ms, optionally compresses, then sends. Cancel or timeout sets
     * imageRequestId to -1 so the late reply is ignored.
     */
    private void uploadImage(String imagePath, boolean needCompress, int mode) {
        pendingImageMode = mode;

        dismissLoadingDialog();
        loadingDialog = LoadingDialog.show(this, "", getString(R.string.please_wait), true, 30000,
                new LoadingDialog.LoadingDialogListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        imageRequestId = -1;
                    }

                    @Override
                    public void onTimeout(DialogInterface dialog) {
                        imageRequestId = -1;
                    }
                });

        // Compression fills pendingImage, including a new source path and the size later sent for
        // a background; a negative result stops before any request is sent.
        if (needCompress) {
            pendingImage = new ImageInfo();
            pendingImage.setSource_image(imagePath);
            int result = ImageCompressor.compress(this, pendingImage);

            if (result < 0) {
                Toast.makeText(this, R.string.toast_compress_image_failed, Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
                return;
            }

            imagePath = pendingImage.getSource_image();
        }
        imageRequestId = requestService.uploadImage(this.hashCode(), getTicket(false, false),
                imagePath, AppUtils.getImageMimeType(imagePath));
        // From here callback's finally block may close the dialog on this upload's reply.
        pendingRequestId = imageRequestId;
    }

    /**
     * Asks the picker for exactly one image with its crop and filter steps off; the parameter
     * object travels under the extra key that onActivityResult reads back.
     */
    public void openPhotoPicker(boolean showCamera, int requestCode) {
        CameraSdkParameterInfo camera = new CameraSdkParameterInfo();
        camera.setSingle_mode(true);
        camera.setShow_camera(showCamera);
        camera.setMax_image(1);
        camera.setCroper_image(false);
        camera.setFilter_image(false);

        final Intent intent = new Intent();
        // Targets the picker activity by class name inside this app's package.
        intent.setClassName(this, "com.muzhi.camerasdk.PhotoPickActivity");

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_camerasdk_parameter", camera);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Launches only when some app can handle the capture; EXTRA_OUTPUT has it write to a fresh
     * temp file, which is why onActivityResult reads tempCameraFile instead of the result intent.
     */
    private void openCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            tempCameraFile = FileUtils.createTmpFile(this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempCameraFile));
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(this, R.string.camerasdk_msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the profile update; keeps the upload's dialog if it is still showing, otherwise opens
     * a new one with the same timeout whose cancel or timeout sets avatarRequestId to -1.
     */
    private void submitImageUpdate(HashMap<String, Object> params) {
        if (loadingDialog == null || !loadingDialog.isDialogShowing()) {
            loadingDialog = LoadingDialog.show(this, "", "", true, 30000, new LoadingDialog.LoadingDialogListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    avatarRequestId = -1;
                }

                @Override
                public void onTimeout(DialogInterface dialog) {
                    avatarRequestId = -1;
                }
            });
        }
        avatarRequestId = requestService.updateUserInfo(this.hashCode(), params);
        pendingRequestId = avatarRequestId;
    }

    /**
     * Resetting pendingRequestId first means no later reply can trigger a second dismiss.
     */
    private void dismissLoadingDialog() {
        pendingRequestId = 0;
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fetches the input manager on first use; the empty catch also covers the case where no view
     * has focus and getCurrentFocus returns null.
     */
    private void hideKeyboard() {
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * On each press outside the focused view the keyboard is hidden; the event is then dispatched
     * to the window first, with onTouchEvent as the fallback.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (UiHelper.isTouchOutside(getCurrentFocus(), ev)) {
                hideKeyboard();
            }
        }
        return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
    }

    /**
     * Menu offered only when complain_flag is 1: an appeal page opened from its configured URL,
     * and the add-attention screen.
     */
    private void showMoreMenu() {
        ArrayList<ActionItem> menuList = new ArrayList<ActionItem>();
        ActionItem complaintActionItem = new ActionItem(R.string.appeal, true, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.openAdver(CommunityMyPageActivity.this, BusOnlineApp.getAppConfig()
                        .getCommunity_appeal_someone_url(), "");
            }
        });
        ActionItem addAttentionActionItem = new ActionItem(R.string.add_attention, true, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.startActivityOf(CommunityMyPageActivity.this, AddAttentionActivity.class);
            }
        });
        menuList.add(complaintActionItem);
        menuList.add(addAttentionActionItem);
        PopupMenuHelper.showPopupMenu(CommunityMyPageActivity.this, rootView, -1, menuList, true);
    }

    /**
     * The more button does nothing unless complain_flag is 1, the same condition under which it is
     * shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.rightView:
                AppUtils.startActivityOf(CommunityMyPageActivity.this, AddAttentionActivity.class);
                break;
            case R.id.moreView:
                if (BusOnlineApp.getUser().getComplain_flag() == 1) {
                    showMoreMenu();
                }
                break;
        }
    }

}
