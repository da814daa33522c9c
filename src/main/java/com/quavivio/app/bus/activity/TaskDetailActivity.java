/*
 * Shows one task's detail screen as a five-step progress flow and sends the requests that move the
 * task forward. The intent supplies either a serialized GiftDetail or a task id; with a task id
 * the detail is requested from RequestService, and every response comes back through callback(),
 * which matches it against the stored request ids and then calls loadDetail() to pick one of three
 * panels by task status. The bottom status button acts per state: it submits a new order id,
 * resubmits a corrected order id, uploads and commits a picked image, or opens the wallet. A
 * picked image passes through the photo picker, onActivityResult and an ImageCompressTask before
 * selectedImages is set, and the image submit needs that step to have finished first.
 */
package com.quavivio.app.bus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.CommentStepPic;
import com.quavivio.app.bus.bean.GiftDetail;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.SubGiftDetail;
import com.quavivio.app.bus.bean.SubTaskDetail;
import com.quavivio.app.bus.bean.TaskDetailMain;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.ImageCompressTask;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.widget.MessageDialog;
import com.muzhi.camerasdk.PhotoPickActivity;
import com.muzhi.camerasdk.PreviewActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.util.ArrayList;

/**
 * Registers itself with RequestService as a ResponseCallback, so all network results arrive in
 * callback(). It also handles every click on its views in onClick(), dispatching by view id.
 */
public class TaskDetailActivity extends ExActivity implements OnClickListener,
        RequestService.ResponseCallback {

    /**
     * Intent extra key for a serialized GiftDetail. When it is present, the screen opens on the
     * order-entry panel before any task exists.
     */
    public static final String EXTRA_GIFT_DETAIL = "gift_detail";
    /**
     * Intent extra key for a task id string. When it is present, the task detail is fetched from
     * the service on start.
     */
    public static final String EXTRA_TASK_ID = "task_id";

    /**
     * Right action-bar text set to give_up, and tapping it asks to cancel the task. Each state
     * method resets its visibility: it is shown in statuses 6, 1, 3, 2 and 7 and hidden otherwise.
     */
    private TextView tvActionRight;
    /**
     * Horizontal strip holding the five step labels. showStep scrolls it to the left end for steps
     * 1 to 3 and to the right end for steps 4 and 5.
     */
    private HorizontalScrollView scrollView;

    /**
     * Three panels, and each show*State method makes exactly one of them visible and hides the
     * other two.
     */
    private LinearLayout layoutStep1;
    private LinearLayout layoutStep245;
    private LinearLayout layoutStep3;

    // step1
    private LinearLayout layoutImageSteps1;
    /**
     * Row holding up to three square error pictures while the task has status 6.
     */
    private LinearLayout layoutImageError1;
    /**
     * Made visible in status 6 to hold the error reason and the error pictures.
     */
    private LinearLayout layoutImageStep1Error;
    /**
     * Bottom action button. Both its text and what onClick does with it depend on the current
     * state.
     */
    private TextView textViewStatus;
    private TextView textViewTBCode;
    private TextView textViewCopy;
    /**
     * Order id input, read when the status button is pressed on the gift path or in status 6.
     */
    private EditText editTextTBOrderId;
    private TextView textViewResion1;

    // step2,4,5
    private TextView textViewTips;
    private TextView textViewOrderId;
    private TextView textViewRefund;
    private TextView textViewRefundTips;
    /**
     * Made visible only in the last branch of showRefundState.
     */
    private ImageView imageViewRefundSuccess;

    // step3
    private LinearLayout layoutReason3;
    /**
     * Holds up to three square error pictures in status 7.
     */
    private LinearLayout layoutImageError3;
    private LinearLayout layoutStepImage3;
    private TextView textViewResion3;

    // pj
    private ImageView imageViewPJShot;
    private TextView pjTitleText;
    /**
     * Tapping it opens the photo picker. Its label becomes change_image once a picture has been
     * picked.
     */
    private TextView textViewSelectImage;
    private TextView textViewRefundTips3;
    private TextView textViewRefund3;

    /**
     * Vertical main scroll view, scrolled to its end when the root layout shrinks.
     */
    private ScrollView mainScrollView;

    /**
     * Shared service instance, set only when onCreate goes past its early exit.
     */
    private RequestService taskService;
    /**
     * Each request id is returned by the service and stored so callback() can tell which response
     * belongs to which action. The value -1 means that request has not been sent yet.
     */
    private int submitRequestId = -1;
    /**
     * Set from the intent and cleared when a detail response arrives. Once a task detail has
     * loaded, the screen follows taskDetailMain only.
     */
    private GiftDetail giftDetail;
    private TaskDetailMain taskDetailMain;
    /**
     * Comes from the intent or from a successful order submit. Every later detail, update and
     * cancel request uses it.
     */
    private String taskId;
    private int detailRequestId = -1;
    /**
     * Shared by two update paths: the corrected order id in status 6 and the image commit after an
     * upload. Both paths re-fetch the detail on success.
     */
    private int commitRequestId = -1;
    /**
     * Set by submitImage. Its response triggers the follow-up commit request.
     */
    private int imageUploadRequestId = -1;
    /**
     * Becomes true once compressed images reach the UI thread. No code here sets it back to false,
     * so it stays true for the life of the activity.
     */
    private boolean hasSelectedImage = false;
    /**
     * Compressed picked images. Only index 0 is shown or uploaded.
     */
    ArrayList<ImageInfo> selectedImages = null;
    /**
     * Set when the user confirms the cancel dialog.
     */
    private int cancelRequestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);

        // The hasExtra guards leave each field null when its extra is absent.
        if (getIntent().hasExtra(EXTRA_GIFT_DETAIL)) {
            giftDetail = (GiftDetail) getIntent().getSerializableExtra(
                    EXTRA_GIFT_DETAIL);
        }

        if (getIntent().hasExtra(EXTRA_TASK_ID)) {
            taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
        }

        // With neither a gift nor a task id there is nothing to show, so the activity closes
        // before any view or service setup.
        if (giftDetail == null && TextUtils.isEmpty(taskId)) {
            finish();
        } else {
            initViews();
            taskService = RequestService.getInstance(this);
            // The callback is registered before requestDetail sends, so this activity is already
            // on the callback list when the detail request goes out.
            taskService.registerCallback(this);
            if(!TextUtils.isEmpty(taskId)){
                requestDetail(taskId);
            }
            // For the gift case this draws at once. With only a task id, both sources are still
            // null here, so nothing is drawn until the detail response calls loadDetail again.
            loadDetail();
        }
    }

    /**
     * Looks up all views and wires their click handling to this activity. It must run before any
     * state method, since those all write through these fields.
     */
    private void initViews() {
        tvActionRight = (TextView) findViewById(R.id.actionbar_right);
        // Hidden until a state method decides the task can be cancelled.
        tvActionRight.setVisibility(View.GONE);
        tvActionRight.setText(R.string.give_up);
        tvActionRight.setOnClickListener(this);
        scrollView = (HorizontalScrollView) findViewById(R.id.horScrolView);
        mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        layoutStep1 = (LinearLayout) findViewById(R.id.layoutStep1);
        layoutStep245 = (LinearLayout) findViewById(R.id.layoutStep245);
        layoutStep3 = (LinearLayout) findViewById(R.id.layoutStep3);

        textViewStep1 = (TextView) findViewById(R.id.textViewStep1);
        textViewStep2 = (TextView) findViewById(R.id.textViewStep2);
        textViewStep3 = (TextView) findViewById(R.id.textViewStep3);
        textViewStep4 = (TextView) findViewById(R.id.textViewStep4);
        textViewStep5 = (TextView) findViewById(R.id.textViewStep5);

        textViewStatus = (TextView) findViewById(R.id.textViewStatus);
        textViewStatus.setOnClickListener(this);

        findViewById(R.id.actionbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(R.string.task_detail);

        layoutImageSteps1 = (LinearLayout) findViewById(R.id.layoutImageSteps1);

        layoutImageError1 = (LinearLayout) findViewById(R.id.layoutImageError1);

        textViewTBCode = (TextView) findViewById(R.id.textViewTBCode);
        textViewResion1 = (TextView) findViewById(R.id.textViewResion1);
        editTextTBOrderId = (EditText) findViewById(R.id.editTextTBOrderId);
        layoutImageStep1Error = (LinearLayout) findViewById(R.id.layoutImageStep1Error);

        textViewCopy = (TextView) findViewById(R.id.textViewTBCodeCopy);
        textViewCopy.setOnClickListener(this);
        textViewTips = (TextView) findViewById(R.id.textViewTips);
        textViewOrderId = (TextView) findViewById(R.id.textViewOrderId);
        textViewRefund = (TextView) findViewById(R.id.textViewRefund);
        textViewRefundTips = (TextView) findViewById(R.id.textViewRefundTips);
        imageViewRefundSuccess = (ImageView) findViewById(R.id.imageViewRefundSuccess);

        layoutReason3 = (LinearLayout) findViewById(R.id.layoutResion3);
        layoutImageError3 = (LinearLayout) findViewById(R.id.layoutImageError3);
        layoutStepImage3 = (LinearLayout) findViewById(R.id.layoutImageStep3);
        textViewResion3 = (TextView) findViewById(R.id.textViewResion3);

        imageViewPJShot = (ImageView) findViewById(R.id.imageViewPJShot);
        pjTitleText = (TextView) findViewById(R.id.textViewPJTitle);
        textViewSelectImage = (TextView) findViewById(R.id.textViewSelectImage);
        textViewRefundTips3 = (TextView) findViewById(R.id.textViewRefundTips3);
        textViewRefund3 = (TextView) findViewById(R.id.textViewRefund3);
        textViewSelectImage.setOnClickListener(this);
        imageViewPJShot.setOnClickListener(this);
        RelativeLayout layoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);
        // Example for the size check below: a bottom edge moving from 1920 to 1100 is a drop of
        // 820, which is above the 200-pixel threshold, so the main view jumps to its end. Shifts
        // of 200 or less are ignored.
        layoutRoot
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top,
                            int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {
                        // layout shrank (e.g. soft keyboard shown): keep the bottom visible
                        if (oldBottom - bottom > 200) {
                            mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }
                });
    }

    /**
     * Labels of the five step tabs, which showStep restyles together.
     */
    private TextView textViewStep1;
    private TextView textViewStep2;
    private TextView textViewStep3;
    private TextView textViewStep4;
    private TextView textViewStep5;

    /**
     * Highlights one of the five step tabs. The current tab gets white text on gift_blue; every
     * other tab gets topic_name_color text on white, with its first character tinted gift_blue.
     * All five labels have their first character enlarged to text_num. Values outside 1 to 5 leave
     * the tabs unchanged.
     */
    private void showStep(int step) {
        // The label strings are read on every call. The first character of each is the part styled
        // on its own.
        String step1 = getString(R.string.task_step1);
        String step2 = getString(R.string.task_step2);
        String step3 = getString(R.string.task_step3);
        String step4 = getString(R.string.task_step4);
        String step5 = getString(R.string.task_step5);

        switch (step) {
        case 1:
            textViewStep1.setTextColor(getResources().getColor(R.color.white));
            textViewStep1.setBackgroundResource(R.color.gift_blue);
            // The current tab gets only the size span, so its first character keeps the white text
            // colour set just above.
            SpannableStringBuilder ssb = new SpannableStringBuilder(step1);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep1.setText(ssb);

            textViewStep2.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep2.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step2);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour span covers only the range 0 to 1, so just the first character is tinted
            // on inactive tabs.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep2.setText(ssb);

            textViewStep3.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep3.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step3);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep3.setText(ssb);

            textViewStep4.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep4.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step4);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep4.setText(ssb);

            textViewStep5.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep5.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step5);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep5.setText(ssb);

            // Steps 1 to 3 reset the strip to its left end.
            scrollView.fullScroll(ScrollView.FOCUS_LEFT);
            break;
        case 2:
            textViewStep2.setTextColor(getResources().getColor(R.color.white));
            textViewStep2.setBackgroundResource(R.color.gift_blue);
            ssb = new SpannableStringBuilder(step2);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep2.setText(ssb);

            textViewStep1.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep1.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step1);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep1.setText(ssb);

            textViewStep3.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep3.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step3);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep3.setText(ssb);

            textViewStep4.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep4.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step4);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep4.setText(ssb);

            textViewStep5.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep5.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step5);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep5.setText(ssb);

            scrollView.fullScroll(ScrollView.FOCUS_LEFT);
            break;
        case 3:
            textViewStep3.setTextColor(getResources().getColor(R.color.white));
            textViewStep3.setBackgroundResource(R.color.gift_blue);
            ssb = new SpannableStringBuilder(step3);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep3.setText(ssb);

            textViewStep2.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep2.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step2);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep2.setText(ssb);

            textViewStep1.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep1.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step1);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep1.setText(ssb);

            textViewStep4.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep4.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step4);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep4.setText(ssb);

            textViewStep5.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep5.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step5);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep5.setText(ssb);
            scrollView.fullScroll(ScrollView.FOCUS_LEFT);
            break;
        case 4:
            textViewStep4.setTextColor(getResources().getColor(R.color.white));
            textViewStep4.setBackgroundResource(R.color.gift_blue);

            ssb = new SpannableStringBuilder(step4);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep4.setText(ssb);

            textViewStep2.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep2.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step2);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep2.setText(ssb);

            textViewStep3.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep3.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step3);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep3.setText(ssb);

            textViewStep1.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep1.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step1);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep1.setText(ssb);

            textViewStep5.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep5.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step5);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep5.setText(ssb);
            // Steps 4 and 5 scroll to the right end instead. FOCUS_LEFT and FOCUS_RIGHT are View
            // constants inherited by ScrollView, so the different qualifiers make no difference.
            scrollView.fullScroll(View.FOCUS_RIGHT);
            break;
        case 5:
            textViewStep5.setTextColor(getResources().getColor(R.color.white));
            textViewStep5.setBackgroundResource(R.color.gift_blue);
            ssb = new SpannableStringBuilder(step5);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep5.setText(ssb);

            textViewStep2.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep2.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step2);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep2.setText(ssb);

            textViewStep3.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep3.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step3);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep3.setText(ssb);

            textViewStep4.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep4.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step4);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep4.setText(ssb);

            textViewStep1.setTextColor(getResources().getColor(
                    R.color.topic_name_color));
            textViewStep1.setBackgroundResource(R.color.white);
            ssb = new SpannableStringBuilder(step1);
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_num)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.gift_blue)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStep1.setText(ssb);
            scrollView.fullScroll(View.FOCUS_RIGHT);
            break;

        default:
            break;
        }
    }

    /**
     * Chooses which panel to draw. giftDetail wins when it is set. Otherwise the task status
     * decides: 6 goes to showInitialState with the gift's code and pictures, 1, 3, 4, 5 and 8 go
     * to showRefundState, and 2 and 7 go to showReviewState. Any other status leaves the screen as
     * it was.
     */
    private void loadDetail() {
        if (giftDetail != null) {
            showInitialState(giftDetail.getTb_pwd(),
                    giftDetail.getOrder_step_pic());
        } else if (taskDetailMain != null) {
            SubGiftDetail subGiftInfo = taskDetailMain.getGift_detail();
            SubTaskDetail task = taskDetailMain.getTask_detail();
            // Every branch below needs both the gift part and the task part, so a partial response
            // draws nothing.
            if (subGiftInfo == null || task == null) {
                return;
            }
            switch (task.getStatus()) {
            case 6:
                showInitialState(subGiftInfo.getTb_pwd(),
                        subGiftInfo.getOrder_step_pic());
                break;
            case 1:
            case 3:
            case 4:
            case 5:
            case 8:
                showRefundState(task, subGiftInfo);
                break;
            case 2:
            case 7:
                showReviewState(task, subGiftInfo);
                break;
            }
        }
    }

    /**
     * Attaches a tap handler that previews the whole list, opened at the tapped index. The URL
     * list is built at tap time from pics. Example: tapping the second of three pictures calls
     * previewImages with three URLs and position 1.
     */
    private void bindImageClick(final int position,final ImageView imageView,
            final ArrayList<CommentStepPic> pics){
        imageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ArrayList<String> imgUrls = new ArrayList<String>();
                for(CommentStepPic stepPic:pics){
                    imgUrls.add(stepPic.getPic());
                }
                previewImages(imgUrls, position);
            }
        });
    }

    /**
     * Draws the order-entry panel as step 1. A non-empty tbCode is shown through the tb_code
     * format string, together with a copy button. In status 6 the panel also shows the error
     * reason, up to three error pictures and the cancel action; otherwise the cancel action is
     * hidden. dataPics are laid out full width, one under another.
     */
    private void showInitialState(String tbCode,
            final ArrayList<CommentStepPic> dataPics) {
        layoutStep1.setVisibility(View.VISIBLE);
        layoutStep245.setVisibility(View.GONE);
        layoutStep3.setVisibility(View.GONE);
        textViewStatus.setVisibility(View.VISIBLE);
        textViewStatus.setText(R.string.submit_orderid);
        // A null or empty code hides both the code text and its copy button.
        if (TextUtils.isEmpty(tbCode)) {
            textViewCopy.setVisibility(View.GONE);
            textViewTBCode.setVisibility(View.GONE);
        } else {
            textViewCopy.setVisibility(View.VISIBLE);
            textViewTBCode.setVisibility(View.VISIBLE);
            textViewTBCode.setText(getString(R.string.tb_code, tbCode));
        }
        showStep(1);
        // Only a loaded task in status 6 shows the error block. On the gift path taskDetailMain is
        // still null, because a detail response always clears giftDetail, so that path takes the
        // else branch.
        if (taskDetailMain != null && taskDetailMain.getTask_detail() != null
                && taskDetailMain.getTask_detail().getStatus() == 6) {
            int imageWidth = 0;
            tvActionRight.setVisibility(View.VISIBLE);
            layoutImageStep1Error.setVisibility(View.VISIBLE);
            textViewResion1.setText(taskDetailMain.getTask_detail().getErr_reason());
            ArrayList<CommentStepPic> pics = taskDetailMain.getTask_detail()
                    .getErr_pic();
            if (pics != null && pics.size() > 0) {
                // Three equal squares fit across the screen with two gaps between them: width =
                // (screen width - 2 * space) / 3, using integer division. Example: a screen of
                // 1080 and a space of 30 give (1080 - 60) / 3 = 340 pixels per side.
                imageWidth = (BusOnlineApp.sWidth - 2 * getResources()
                        .getDimensionPixelOffset(R.dimen.space)) / 3;
                CommentStepPic pic = null;

                // The row is cleared first so that a repeated load does not append a second set of
                // pictures.
                layoutImageError1.removeAllViews();
                // The condition i <= 2 caps the row at three pictures. Any further entries can
                // still be reached in the preview, since bindImageClick passes the full list.
                for (int i = 0; i < pics.size() && i <= 2; i++) {
                    pic = pics.get(i);
                    ImageView imageView = new ImageView(TaskDetailActivity.this);
                    imageView.setScaleType(ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            imageWidth, imageWidth);
                    lp.gravity = Gravity.CENTER;
                    // The left margin starts from the second picture, which matches the two gaps
                    // subtracted in the width.
                    if(i>0){
                        lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.space);
                    }
                    imageView.setLayoutParams(lp);
                    layoutImageError1.addView(imageView);
                    bindImageClick(i, imageView,pics);
                    final ImageView finalImageView = imageView;
                    // override asks for a bitmap of the square's exact size, centre-cropped to
                    // fill it. image_default shows while loading and image_default_error shows on
                    // failure.
                    Glide.with(TaskDetailActivity.this)
                            .load(pic.getPic())
                            .override(imageWidth, imageWidth)
                            .placeholder(R.drawable.image_default)
                            .centerCrop()
                            .error(R.drawable.image_default_error)
                            .into(new GlideDrawableImageViewTarget(
                                            finalImageView) {
                                        @Override
                                        public void onResourceReady(
                                                com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                                GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> arg1) {
                                            // A non-null drawable is set directly, and then the
                                            // parent target runs its own handling.
                                            if (resource != null) {
                                                finalImageView.setImageDrawable(resource);
                                            }
                                            super.onResourceReady(resource, arg1);
                                        }
                                    });
                    
                }
            }
        }else{
            tvActionRight.setVisibility(View.GONE);
        }
        // Guide pictures from the gift are stacked vertically, each one screen wide. Each height
        // comes from AppUtils.scaleValue, given the picture's own width and height and the screen
        // width. Every picture after the first gets a top gap.
        if (dataPics != null && dataPics.size() > 0) {
            CommentStepPic pic = null;
            LinearLayout.LayoutParams lp = null;
            // The list is cleared so that a reload replaces the guide pictures instead of
            // appending to them.
            layoutImageSteps1.removeAllViews();
            for (int i = 0; i < dataPics.size(); i++) {
                pic = dataPics.get(i);
                ImageView imageView = new ImageView(TaskDetailActivity.this);
                lp = new LinearLayout.LayoutParams(
                        BusOnlineApp.sWidth, AppUtils.scaleValue(
                                pic.getWidth(), pic.getHeight(),
                                BusOnlineApp.sWidth));
                lp.gravity = Gravity.CENTER;
                if (i > 0) {
                    lp.topMargin = getResources().getDimensionPixelOffset(
                            R.dimen.space);
                }
                imageView.setLayoutParams(lp);
                layoutImageSteps1.addView(imageView);
                bindImageClick(i, imageView,dataPics);
                final ImageView finalImageView = imageView;
                // The same computed size is passed to override, so the decoded image matches its
                // layout box.
                Glide.with(TaskDetailActivity.this)
                        .load(pic.getPic())
                        .override(BusOnlineApp.sWidth,
                                AppUtils.scaleValue(pic.getWidth(), pic.getHeight(),
                                        BusOnlineApp.sWidth))
                        .placeholder(R.drawable.image_default)
                        .error(R.drawable.image_default_error)
                        .into(new GlideDrawableImageViewTarget(
                                        finalImageView) {
                                    @Override
                                    public void onResourceReady(
                                            com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                            GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> arg1) {
                                        if (resource != null) {
                                            finalImageView.setImageDrawable(resource);
                                        }
                                        super.onResourceReady(resource, arg1);
                                    }
                                });
            }
        }
    }

    /**
     * Draws the shared panel for statuses 1, 3, 4, 5 and 8. Status 1 marks step 2 and status 3
     * marks step 4; both keep the cancel action and hide the success image. Any other status
     * reaching here marks step 5, shows the success image and turns the status button into the
     * to_pocket action, which onClick links to the wallet. The order id and the formatted refund
     * are shown in every case.
     */
    private void showRefundState(SubTaskDetail task, SubGiftDetail subGiftInfo) {
        layoutStep1.setVisibility(View.GONE);
        layoutStep245.setVisibility(View.VISIBLE);
        layoutStep3.setVisibility(View.GONE);
        // Hidden first; only the final branch below shows it again.
        textViewStatus.setVisibility(View.GONE);

        if (task.getStatus() == 1) {
            tvActionRight.setVisibility(View.VISIBLE);
            textViewTips.setText(R.string.submited_orderid);
            textViewRefundTips.setText(R.string.refund_tips1);
            showStep(2);
            imageViewRefundSuccess.setVisibility(View.GONE);
        } else if (task.getStatus() == 3) {
            tvActionRight.setVisibility(View.VISIBLE);
            textViewTips.setText(R.string.submited_pj);
            textViewRefundTips.setText(R.string.refund_tips1);
            showStep(4);
            imageViewRefundSuccess.setVisibility(View.GONE);
        } else {
            tvActionRight.setVisibility(View.GONE);
            textViewTips.setText(R.string.refund_success);
            textViewRefundTips.setText(R.string.refund_tips2);
            textViewStatus.setVisibility(View.VISIBLE);
            textViewStatus.setText(R.string.to_pocket);
            showStep(5);
            imageViewRefundSuccess.setVisibility(View.VISIBLE);
        }

        // The order id is formatted through the orderid string resource.
        textViewOrderId.setText(getString(R.string.orderid, task.getOrder_id()));

        // The refund amount goes through AppUtils.formatPrice before it fills the refund string.
        textViewRefund.setText(getString(R.string.refund,
                AppUtils.formatPrice(this, subGiftInfo.getRefund())));
    }

    /**
     * Draws step 3 for statuses 2 and 7. Status 7 also shows the error reason and up to three
     * error pictures, sized as in showInitialState. Both statuses clear the select-image label,
     * show the gift's comment-step pictures full width, and reset the shot view to its add-picture
     * drawable. The status button becomes submit_evaluate, and tapping it opens the submit dialog.
     */
    private void showReviewState(SubTaskDetail task, SubGiftDetail subGiftInfo) {
        if (task.getStatus() == 2) {
            textViewSelectImage.setText("");
        } else if (task.getStatus() == 7) {
            layoutReason3.setVisibility(View.VISIBLE);
            int imageWidth = 0;
            textViewResion3.setText(task.getErr_reason());
            ArrayList<CommentStepPic> pics = task.getErr_pic();
            if (pics != null && pics.size() > 0) {
                // Uses the same three-square width formula as the status 6 row.
                imageWidth = (BusOnlineApp.sWidth - 2 * getResources()
                        .getDimensionPixelOffset(R.dimen.space)) / 3;
                CommentStepPic pic = null;

                // The row is cleared so a reload replaces the error pictures.
                layoutImageError3.removeAllViews();
                for (int i = 0; i < pics.size() && i <= 2; i++) {
                    pic = pics.get(i);
                    ImageView imageView = new ImageView(TaskDetailActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            imageWidth, imageWidth);
                    lp.gravity = Gravity.CENTER;
                    if(i>0){
                        lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.space);
                    }
                    imageView.setLayoutParams(lp);
                    layoutImageError3.addView(imageView);
                    bindImageClick(i, imageView,pics);
                    final ImageView finalImageView = imageView;
                    Glide.with(TaskDetailActivity.this)
                            .load(pic.getPic())
                            .override(imageWidth, imageWidth)
                            .placeholder(R.drawable.image_default)
                            .centerCrop()
                            .error(R.drawable.image_default_error)
                            .into(new GlideDrawableImageViewTarget(
                                            finalImageView) {
                                        @Override
                                        public void onResourceReady(
                                                com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                                GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> arg1) {
                                            if (resource != null) {
                                                finalImageView.setImageDrawable(resource);
                                            }
                                            super.onResourceReady(resource, arg1);
                                        }
                                    });
                }
            }

            textViewSelectImage.setText("");
        }
        layoutStep1.setVisibility(View.GONE);
        layoutStep245.setVisibility(View.GONE);
        layoutStep3.setVisibility(View.VISIBLE);
        tvActionRight.setVisibility(View.VISIBLE);
        showStep(3);
        // Precondition: the gift's comment-step list is non-null here, because size() is called on
        // it directly.
        ArrayList<CommentStepPic> pics = subGiftInfo.getComment_step_pic();
        CommentStepPic pic = null;

        LinearLayout.LayoutParams lp = null;
        // The list is cleared so a reload replaces the step pictures.
        layoutStepImage3.removeAllViews();
        for (int i = 0; i < pics.size(); i++) {
            pic = pics.get(i);
            ImageView imageView = new ImageView(TaskDetailActivity.this);
            lp = new LinearLayout.LayoutParams(
                    BusOnlineApp.sWidth, AppUtils.scaleValue(
                            pic.getWidth(), pic.getHeight(),
                            BusOnlineApp.sWidth));
            lp.gravity = Gravity.CENTER;
            if (i > 0) {
                lp.topMargin = getResources().getDimensionPixelOffset(
                        R.dimen.space);
            }
            imageView.setLayoutParams(lp);
            layoutStepImage3.addView(imageView);
            bindImageClick(i, imageView,pics);
            final ImageView finalImageView = imageView;
            Glide.with(TaskDetailActivity.this)
                    .load(pic.getPic())
                    .placeholder(R.drawable.image_default)
                    .override(BusOnlineApp.sWidth,
                            AppUtils.scaleValue(pic.getWidth(), pic.getHeight(),
                                    BusOnlineApp.sWidth))
                    .error(R.drawable.image_default_error)
                    .into(new GlideDrawableImageViewTarget(
                                    finalImageView) {
                                @Override
                                public void onResourceReady(
                                        com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                        GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> arg1) {
                                    if (resource != null) {
                                        finalImageView.setImageDrawable(resource);
                                    }
                                    super.onResourceReady(resource, arg1);
                                }
                            });

        }

        textViewStatus.setVisibility(View.VISIBLE);
        textViewStatus.setText(R.string.submit_evaluate);

        // The shot view is reset on every draw. After a reload the chosen picture is no longer
        // displayed, although selectedImages still holds it and a tap still previews it.
        imageViewPJShot.setImageResource(R.drawable.sendmsg_addpic);
        pjTitleText.setText(R.string.comment_image_up_tips);
        textViewRefundTips3.setText(R.string.refund_tips1);
        textViewRefund3.setText(getString(R.string.refund,
                AppUtils.formatPrice(this, subGiftInfo.getRefund())));
    }

    /**
     * Shows the progress dialog and stores the new request id. callback() dismisses the dialog
     * when the matching response arrives, whether it succeeded or failed.
     */
    private void requestDetail(String taskId) {
        showProgressDialog();
        detailRequestId = taskService.getTaskDetail(hashCode(), taskId);
    }

    /**
     * Pairs with registerCallback in onCreate. taskService is null when onCreate took its early
     * exit, which is why it is checked first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskService != null) {
            taskService.unregisterCallback(this);
        }
    }

    /**
     * Exits through finish(), including the action-bar back button and a successful cancel, pass
     * through here. RESULT_OK is set only when the loaded task has status 1; in every other case
     * the result is left untouched.
     */
    @Override
    public void finish() {
        if (taskDetailMain != null && taskDetailMain.getTask_detail() != null
                && taskDetailMain.getTask_detail().getStatus() == 1) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Routes each service response by its messageid. Because this is an if-else chain, only the
     * first matching branch runs. Submit yields a task id and then a detail request. Upload yields
     * an image path and then an update with code 2. Update and cancel responses end their flows.
     */
    @Override
    public void callback(Response res) {
        // Error -551 on one of this screen's requests closes the dialog and shows the network
        // error, and the matching branch below is not run.
        if (res.errcode == -551 && (res.messageid == submitRequestId || detailRequestId == res.messageid
                || imageUploadRequestId == res.messageid || commitRequestId == res.messageid
                || cancelRequestId == res.messageid)) {
            dismissProgressDialog();
            Toast.makeText(TaskDetailActivity.this, R.string.network_error, 0)
                    .show();
        } else if (res.messageid == submitRequestId) {
            dismissProgressDialog();
            if (res.success) {
                // A successful submit returns the new task id. It replaces taskId and is fetched
                // at once, so the screen moves from the gift view to the task view.
                taskId = (String) res.data;
                requestDetail(taskId);
            } else if (3047 == res.errcode) {
                showToast(R.string.order_has_submit);
            } else if (3049 == res.errcode) {
                showToast(R.string.order_not_onsale);
            } else if (3050 == res.errcode) {
                showToast(R.string.order_sold_out);
            } else {
                showToastMessage(res.errcode + res.msg);
            }
        } else if (detailRequestId == res.messageid) {
            // A failed detail request only closes the dialog, and the screen keeps its previous
            // state.
            dismissProgressDialog();
            if (res.success) {
                // Clearing giftDetail makes both loadDetail and onClick follow the task from now
                // on.
                giftDetail = null;
                taskDetailMain = (TaskDetailMain) res.data;
                loadDetail();
            }
        } else if (imageUploadRequestId == res.messageid) {
            // On success the dialog stays open, because the commit request is sent right away and
            // its own response dismisses it.
            if (res.success) {
                ImageInfo imageInfo = (ImageInfo) res.data;
                if (imageInfo != null) {
                    // Update code 2 carries the uploaded image path. Status 6 sends code 1 with
                    // the order id, and cancel sends code 3 with an empty string.
                    commitRequestId = taskService.updateTask(hashCode(), taskId,
                            2, imageInfo.getImg_path());
                } else {
                    dismissProgressDialog();
                    showToast(R.string.commit_fail);
                }
            } else {
                dismissProgressDialog();
                showToast(R.string.commit_fail);
            }
            
        } else if (commitRequestId == res.messageid) {
            dismissProgressDialog();
            if (res.success) {
                showToast(R.string.commit_success);
                // Reloading after a commit redraws the screen for whatever status the server now
                // reports.
                requestDetail(taskId);
            } else {
                showToast(R.string.commit_fail);
            }
        } else if (cancelRequestId == res.messageid){
            dismissProgressDialog();
            if (res.success) {
                showToast(R.string.cancel_success);
                // Closing through finish() still applies the RESULT_OK rule for a status 1 task.
                finish();
            } else {
                showToast(R.string.cancel_fail);
            }
        }
    }

    /**
     * A duration of 0 is Toast.LENGTH_SHORT.
     */
    private void showToast(int txtId) {
        Toast.makeText(TaskDetailActivity.this, txtId, 0).show();
    }

    private void showToastMessage(String errorMsg) {
        Toast.makeText(TaskDetailActivity.this, errorMsg, 0).show();
    }
    
    /**
     * Asks the user to confirm. On confirm it sends update code 3 with an empty value for the
     * current taskId, and the cancel branch of callback() handles the reply.
     */
    private void showCancelDialog(){
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setContent(R.string.ask_cancel_task);
        dialog.setSureListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showProgressDialog();
                cancelRequestId = taskService.updateTask(hashCode(), taskId, 3, "");
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_left:
            finish();
            break;
        case R.id.actionbar_right:
            showCancelDialog();
            break;
        case R.id.textViewStatus:
            // The gift path, where no task exists yet, submits a new order; the task path acts
            // according to the status.
            if (giftDetail != null) {
                // The order id is trimmed and must be non-empty with no inner spaces. Example: '
                // 12 34 ' trims to '12 34', which still contains a space and is rejected.
                String orderId = editTextTBOrderId.getText().toString().trim();
                if (TextUtils.isEmpty(orderId) || orderId.contains(" ")) {
                    showToast(R.string.pls_input_tb_orderid);
                    return;
                }
                hideKeyboard();

                // If the user's linked info is missing or its status is 0, BindTBIdActivity opens
                // with can_skip false and op_type 2 and nothing is submitted. The button has to be
                // pressed again after returning.
                if (BusOnlineApp.getUser().getTaobaoInfo() == null
                        || BusOnlineApp.getUser().getTaobaoInfo().getStatus() == 0) {
                    Intent intent = new Intent(this, BindTBIdActivity.class);
                    intent.putExtra("can_skip", false);
                    intent.putExtra("op_type", 2);
                    startActivity(intent);
                    return;
                }
                showProgressDialog();
                // The gift id and category id are sent as strings, together with the order id, the
                // user's phone number from getTel() and the id of the linked info.
                submitRequestId = taskService.submitOrder(hashCode(),
                        String.valueOf(giftDetail.getId()), String.valueOf(giftDetail.getCategory_id()),
                        orderId, BusOnlineApp.getUser().getTel(), BusOnlineApp
                                .getUser().getTaobaoInfo().getId());
            } else if (taskDetailMain != null
                    && taskDetailMain.getTask_detail() != null) {
                int status = taskDetailMain.getTask_detail().getStatus();
                // Status 6 resubmits the order id as update code 1 under the existing taskId.
                if (status == 6) {
                    String orderId = editTextTBOrderId.getText().toString()
                            .trim();
                    if (TextUtils.isEmpty(orderId) || orderId.contains(" ")) {
                        showToast(R.string.pls_input_tb_orderid);
                        return;
                    }
                    hideKeyboard();
                    showProgressDialog();
                    commitRequestId = taskService.updateTask(hashCode(),
                            taskId, 1, orderId);
                } else if (status == 2 || status == 7) {
                    showSubmitDialog();
                } else if (status == 5 || status == 8 || status == 4) {
                    // Statuses 4, 5 and 8 open the wallet, but only after the login check passes.
                    if (!AppUtils.checkLoginOrGoLogin(this)) {
                        return;
                    }
                    AppUtils.startActivityOf(TaskDetailActivity.this,MyWalletActivity.class);
                }
            }

            break;
        case R.id.textViewTBCodeCopy:
            // The code comes from whichever source is current. If neither source has one, the
            // empty default skips the copy.
            String code = "";
            if (giftDetail != null) {
                code = giftDetail.getTb_pwd();
            } else if (taskDetailMain != null
                    && taskDetailMain.getGift_detail() != null) {
                code = taskDetailMain.getGift_detail().getTb_pwd();
            }
            if (!TextUtils.isEmpty(code)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Above API level 11 the code is copied as ClipData labelled with the app name;
                // otherwise the text is set directly.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipData clip = ClipData.newPlainText(
                            getString(R.string.app_name), code);
                    clipboard.setPrimaryClip(clip);
                } else {
                    clipboard.setText(code);
                }
                Toast.makeText(TaskDetailActivity.this, R.string.copy_success,
                        Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.imageViewPJShot:
            // Once a picture has been compressed, tapping the shot previews the selection instead
            // of reopening the picker.
            if (hasSelectedImage) {
                ArrayList<String> selectedList = new ArrayList<String>();
                for(int i = 0;i<selectedImages.size();i++){
                    if(selectedImages.get(i)!=null){
                        // Network images are previewed by domain plus path and local ones by their
                        // source file. Null entries are skipped.
                        if(selectedImages.get(i).isNet()){
                            selectedList.add(selectedImages.get(i).getDomain()+selectedImages.get(i).getImg_path());
                        }else{
                            selectedList.add(selectedImages.get(i).getSource_image());
                        }
                    }
                }
                previewImages(selectedList, 0);
            } else {
                openPhotoPicker();
            }
            break;
        case R.id.textViewSelectImage:
            openPhotoPicker();
            break;
        }
    }

    /**
     * Opens PreviewActivity at the given index, passing the list inside the camera SDK parameter
     * bundle with request code 300. An empty list opens nothing. onActivityResult acts only on
     * code 200, so returning from the preview changes no state.
     */
    private void previewImages(ArrayList<String> selectedList, int position) {
        Intent intent = new Intent(this, PreviewActivity.class);
        Bundle bundle = new Bundle();
        CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
        cameraSdkParameterInfo.setPosition(position);
        if (selectedList.size() > 0) {
            cameraSdkParameterInfo.setImage_list(selectedList);
            bundle.putSerializable("extra_camerasdk_parameter",
                    cameraSdkParameterInfo);
            intent.putExtras(bundle);
            intent.putExtra("HintTopType", 0);
            startActivityForResult(intent, 300);
            // zoom_enter animates the preview in, and 0 means this screen plays no exit animation.
            overridePendingTransition(R.anim.zoom_enter, 0);
        }
    }
    
    /**
     * Sets the picker to at most one picture, with the camera option and cropping on and filters
     * off. Its result comes back to onActivityResult under request code 200.
     */
    private void openPhotoPicker() {
        CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
        cameraSdkParameterInfo.setSingle_mode(false);
        cameraSdkParameterInfo.setShow_camera(true);
        cameraSdkParameterInfo.setMax_image(1);
        cameraSdkParameterInfo.setCroper_image(true);
        cameraSdkParameterInfo.setFilter_image(false);
        Intent intent = new Intent(this, PhotoPickActivity.class);
        intent.putExtra("extra_camerasdk_parameter", cameraSdkParameterInfo);
        startActivityForResult(intent, 200);
    }

    /**
     * Only picker results that carry data are processed. resultCode is not checked, so any
     * returned data with an image list is taken.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && data != null) {
            Bundle bundle = data.getExtras();
            handlePickResult(bundle,true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Turns the picker's returned path list into ImageInfo entries. A null or empty list resets
     * the shot view to image_default and stops. A missing parameter object leaves pickImages
     * empty, so nothing changes. Only fromPicker true goes on to compression; false does nothing
     * further.
     */
    private void handlePickResult(Bundle bundle,boolean fromPicker){
        if (bundle != null) {
            ArrayList<ImageInfo> pickImages = new ArrayList<ImageInfo>();
            CameraSdkParameterInfo cameraSdkParameterInfo = (CameraSdkParameterInfo) bundle
                    .getSerializable("extra_camerasdk_parameter");
            if (cameraSdkParameterInfo != null) {
                ArrayList<String> list = cameraSdkParameterInfo.getImage_list();
                if (list != null && list.size() > 0) {
                    ImageInfo image = null;
                    for (String source : list) {
                        image = new ImageInfo();
                        image.setSource_image(source);
                        pickImages.add(image);
                    }
                } else {
                    imageViewPJShot.setImageResource(R.drawable.image_default);
                    return;
                }
            }
            if(fromPicker){
                if (pickImages.size() > 0) {
                    processPickedImages(pickImages);
                    // The label changes right away while compression is still running; the
                    // thumbnail follows once onCompressed posts back.
                    textViewSelectImage.setText(R.string.change_image);
                }
            }
            
        }
    }
    
    /**
     * Compresses the picked images in an ImageCompressTask behind a progress dialog. The listener
     * stores the result in selectedImages first, then posts to the UI thread to close the dialog,
     * show the first image in the shot view and set hasSelectedImage. An empty or null result
     * closes the dialog but leaves the flag and the view unchanged.
     */
    private void processPickedImages(ArrayList<ImageInfo> pickedImages) {
        showProgressDialog();
        new ImageCompressTask(this, new ImageCompressTask.OnCompressListener() {

            @Override
            public void onCompressed(ArrayList<ImageInfo> images) {
                // Assigned before the post, so the UI runnable reads the compressed list through
                // this field.
                selectedImages = images;
                TaskDetailActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (selectedImages != null
                                && selectedImages.size() > 0) {
                            // Only the first compressed image is shown, which matches the picker's
                            // one-picture limit.
                            Glide.with(TaskDetailActivity.this)
                                    .load(selectedImages.get(0)
                                            .getSource_image())
                                    .placeholder(R.drawable.sendmsg_addpic)
                                    .error(R.drawable.sendmsg_addpic)
                                    .into(imageViewPJShot);
                            hasSelectedImage = true;
                        }
                    }
                });
            }
        }).execute((new ArrayList[] { pickedImages }));
    }

    /**
     * Uses the commit label on the confirm button. The upload starts only after the user confirms.
     */
    private void showSubmitDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setSureText(R.string.commit);
        dialog.setContent(R.string.ask_submit_pj);
        dialog.setSureListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitImage();
            }
        });
        dialog.show();
    }

    /**
     * Uploads only the first selected image, together with AppUtils.getTicket() and the MIME type
     * from AppUtils.getImageMimeType. If there is no NetworkMonitor instance or no network, it
     * stops with a toast; if nothing is selected, it asks for an image. It returns whether the
     * upload request was sent, and the response continues in the upload branch of callback().
     */
    private boolean submitImage() {
        if (NetworkMonitor.getInstance() == null || !NetworkMonitor.getInstance().isNetworkAvailable()) {
            showToast(R.string.network_error);
            return false;
        }
        if (selectedImages != null && selectedImages.size() > 0) {
            showProgressDialog();
            ImageInfo imageInfo = selectedImages.get(0);
            imageUploadRequestId = taskService.uploadImage(hashCode(),
                    AppUtils.getTicket(), imageInfo.getSource_image(), AppUtils.getImageMimeType(imageInfo.getSource_image()));
            return true;
        } else {
            showToast(R.string.pls_upload_image);
            return false;
        }
    }

    /**
     * Fetched from the system the first time hideKeyboard runs, then reused.
     */
    public InputMethodManager inputManager;

    /**
     * Hides the soft keyboard for the focused view. If no view has focus, getCurrentFocus()
     * returns null, the dereference throws, and the empty catch turns the call into a no-op.
     */
    private void hideKeyboard() {
        try {
            if (inputManager == null) {
                inputManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {

        }
    }
}
