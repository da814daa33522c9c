/*
 * Shows the cash-back screen for one gift. It loads the gift's cash-back data through
 * RequestService, shows the gift image and an order-number form in a list header, and lists orders
 * in three sections by task status. Every server reply arrives in callback, which matches the
 * reply's message id against the id of the pending load or submit request. A successful submit
 * reloads the list and may offer a share dialog. On first load and on later resumes, a 16 to 19
 * digit number on the clipboard can be offered for pasting. If an order was committed, finish
 * returns -1 as the result.
 */
package com.quavivio.app.bus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.CashBackInfo;
import com.quavivio.app.bus.bean.CashBackOrderInfo;
import com.quavivio.app.bus.bean.CashBackTaskInfo;
import com.quavivio.app.bus.bean.GiftDetailNew;
import com.quavivio.app.bus.bean.GiftTaskCreateRsp;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.ShareDialog;
import com.quavivio.app.bus.widget.MessageDialog;

import java.util.ArrayList;

/**
 * One callback method handles both reply kinds. It tells them apart by comparing the response
 * message id with requestId and commitRequestId.
 */
public class CashBackActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
    private RequestService giftTaskService;
    /**
     * Holds the id of the latest list request, so replies to older or unrelated requests are not
     * treated as list data. It stays -1 until the first request is sent.
     */
    private int requestId = -1;
    private ListView listView;
    private TextView tipsView;
    private View headerView;
    private ImageView mainImageView;
    private EditText orderIdEditText;
    public static final String EXTRA_GIFT_ID = "gift_id";
    /**
     * Stays empty when the launching intent carries no EXTRA_GIFT_ID extra, and is sent as is in
     * both the load and submit requests.
     */
    private String giftId = "";
    public InputMethodManager inputMethodManager;
    private TextView howToCopyView;

    private CashBackInfo cashBackInfo;
    private OrderAdapter adapter;
    /**
     * The three lists are cleared and refilled on every list reply. The adapter maps positions
     * onto them in this order: first list, then second, then third.
     */
    private ArrayList<CashBackOrderInfo> refundingOrders = new ArrayList<>();
    private ArrayList<CashBackOrderInfo> refundedOrders = new ArrayList<>();
    private ArrayList<CashBackOrderInfo> failedOrders = new ArrayList<>();
    /**
     * If several tasks share a status, each name is overwritten and the last one wins.
     */
    private String refundingGroupName = "";
    private String refundedGroupName = "";
    private String failedGroupName = "";
    /**
     * Cached sizes of the three lists, taken right after they are filled. getCount and getView
     * rely on them instead of the lists, so they must be updated whenever the lists change.
     */
    private int refundingCount = 0;
    private int refundedCount = 0;
    private int failedCount = 0;
    /**
     * Id of the pending submit request, compared in callback to route its reply to the
     * submit-result branch.
     */
    private int commitRequestId = -1;
    /**
     * Set to false by the first list reply that has gift details, so that reply runs the clipboard
     * check. onResume only checks after that, which keeps it from prompting before the header
     * exists.
     */
    private boolean firstLoad = true;
    /**
     * Set by a successful submit and read by finish to return a result.
     */
    private boolean orderCommitted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_back);
        initViews();

        if (getIntent() != null && getIntent().hasExtra(EXTRA_GIFT_ID)) {
            giftId = getIntent().getStringExtra(EXTRA_GIFT_ID);
        }

        giftTaskService = RequestService.getInstance(this);
        // The callback must be registered before the request is sent so the reply is not missed.
        // onDestroy unregisters it.
        giftTaskService.registerCallback(this);
        requestOrderList();
        showProgressDialog();
    }

    private void requestOrderList() {
        requestId = giftTaskService.requestCashBack(hashCode(), giftId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard prompt only makes sense when the order-number header is shown, which needs
        // gift details from a finished load.
        if (!firstLoad && cashBackInfo != null && cashBackInfo.getGift_detail() != null) {
            checkClipboardOrderId();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and dropping the reference stops replies from reaching a destroyed
        // activity.
        if (giftTaskService != null) {
            giftTaskService.unregisterCallback(this);
            giftTaskService = null;
        }
    }

    private void initViews() {
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.cash_back);

        listView = (ListView) findViewById(R.id.listViewStatus);
        tipsView = (TextView) findViewById(R.id.textViewTips);
        initHeaderView();
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.cash_back_top_item, null);
        // The header is attached here, before callback sets any adapter. callback may remove it
        // later if the gift has no details.
        listView.addHeaderView(headerView);
        headerView.findViewById(R.id.textViewCommitData).setOnClickListener(this);
        mainImageView = (ImageView) headerView.findViewById(R.id.imageViewMain);
        orderIdEditText = (EditText) headerView.findViewById(R.id.editTextOrderId);
        howToCopyView = (TextView) headerView.findViewById(R.id.how_to_copy);
        howToCopyView.setOnClickListener(this);
        TextView tipsView = (TextView) headerView.findViewById(R.id.textViewTips);
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.pls_input_orderid));
        // Colors the characters at indexes 2, 3 and 4 of the prompt text. A shorter string
        // resource would make setSpan throw.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gift_price_orange)), 2, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(builder);
    }

    private void showGiftImage() {
        GiftDetailNew giftDetail = cashBackInfo.getGift_detail();
        if (giftDetail != null) {
            // The image fills the screen width minus 12dp padding on each side, with a 336:117
            // aspect ratio. For example, a 1080px width with a 36px padding gives dW = 1008 and dH
            // = 1008 × 117 / 336 = 351.
            int screenWidth = BusOnlineApp.sWidth > 0 ? BusOnlineApp.sWidth : 1080;
            int dW = screenWidth - getResources().getDimensionPixelOffset(R.dimen.space_12dp) * 2;
            int dH = (int) (dW * 117f / 336f);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
            layoutParams.height = dH;
            mainImageView.setLayoutParams(layoutParams);

            Glide.with(this).load(giftDetail.getGift_image()).override(dW, dH).placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default_error).into(new GlideDrawableImageViewTarget(mainImageView) {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // The drawable is set directly, and then the base target runs its normal
                    // handling.
                    if (drawable != null) {
                        mainImageView.setImageDrawable(drawable);
                    }
                    super.onResourceReady(drawable, glideAnimation);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.textViewCommitData:
                commitOrderId(orderIdEditText.getText().toString());
                break;
            case R.id.how_to_copy:
                openCopyHelp();
                break;
        }
    }

    private void openCopyHelp() {
        AppUtils.openAdver(this, BusOnlineApp.getAppConfig().getHow_to_copy_tb_order_url(), "");
    }

    private void commitOrderId(String pinDouOrderId) {
        // An empty field shows one hint. A field that is not 16 to 19 digits shows another: 15 or
        // 20 digits are rejected, as is any non-numeric text.
        if (TextUtils.isEmpty(pinDouOrderId)) {
            Toast.makeText(this, R.string.pls_input_tb_orderid, Toast.LENGTH_SHORT).show();
            return;
        }

        if (pinDouOrderId.length() < 16 || pinDouOrderId.length() > 19 || !AppUtils.isNumericString(pinDouOrderId)) {
            Toast.makeText(this, R.string.pls_input_tb_orderid_valid, Toast.LENGTH_SHORT).show();
            return;
        }

        // The keyboard is hidden and the progress dialog shown before sending, and callback
        // dismisses the dialog. The field is cleared right after sending, so a failed submit needs
        // the number typed again.
        hideSoftKeyboard();
        showProgressDialog();
        commitRequestId = giftTaskService.submitOrder(hashCode(), giftId, "", pinDouOrderId, "", "");
        orderIdEditText.setText("");
    }

    private void hideSoftKeyboard() {
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Any exception is swallowed, including one from getCurrentFocus returning null, so
            // submitting still goes on.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Offers the clipboard text only when it passes the same 16 to 19 digit test as commitOrderId.
     * A value equal to what is already typed is skipped, so the user is not asked twice for the
     * same number.
     */
    private synchronized void checkClipboardOrderId() {
        final String clipboardText = getClipboardText();
        if (!TextUtils.isEmpty(clipboardText) && AppUtils.isNumericString(clipboardText)
                && clipboardText.length() >= 16 && clipboardText.length() <= 19
                && !clipboardText.equals(orderIdEditText.getText().toString())) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setContent(getString(R.string.ask_copy_orderid, clipboardText));
            dialog.show();
            dialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    orderIdEditText.setText(clipboardText);
                    orderIdEditText.setSelection(clipboardText.length());
                    // The clipboard is cleared after accepting, so the next onResume does not
                    // offer the same number again.
                    clearClipboard();
                }
            });
        }
    }

    @Override
    public void callback(Response response) {
        // A reply matching neither stored id is ignored.
        if (requestId == response.messageid) {
            // Dismissed before the success check, so the dialog also goes away on failure.
            dismissProgressDialog();
            if (response.success) {
                cashBackInfo = (CashBackInfo) response.data;
                // A missing payload stops here, leaving the lists and adapter as they were.
                if (cashBackInfo == null) {
                    Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (cashBackInfo.getGift_detail() != null) {
                    listView.setVisibility(View.VISIBLE);
                    tipsView.setVisibility(View.GONE);
                    showGiftImage();
                    // Only the first reply with gift details triggers the clipboard check. After
                    // that, onResume takes over.
                    if (firstLoad) {
                        firstLoad = false;
                        checkClipboardOrderId();
                    }
                } else {
                    // Without gift details the order-number form has no use, so the header is
                    // removed and only the order sections remain.
                    listView.removeHeaderView(headerView);
                }

                refundingOrders.clear();
                refundedOrders.clear();
                failedOrders.clear();
                // Task entries are grouped by status: 1 goes to the first section, 2 to the second
                // and 3 to the third. Any other status and any null entry are skipped.
                for (CashBackTaskInfo taskInfo : cashBackInfo.getTask_list()) {
                    if (taskInfo != null) {
                        if (taskInfo.getStatus() == 1) {
                            refundingGroupName = taskInfo.getGroup_name();
                            refundingOrders.addAll(taskInfo.getOrder_list());
                        } else if (taskInfo.getStatus() == 2) {
                            refundedGroupName = taskInfo.getGroup_name();
                            refundedOrders.addAll(taskInfo.getOrder_list());
                        } else if (taskInfo.getStatus() == 3) {
                            failedGroupName = taskInfo.getGroup_name();
                            failedOrders.addAll(taskInfo.getOrder_list());
                        }
                    }
                }
                refundingCount = refundingOrders.size();
                refundedCount = refundedOrders.size();
                failedCount = failedOrders.size();

                // The tips view replaces the list only when there are no orders and no header. If
                // there are gift details but no orders, the header alone stays visible.
                if (refundingCount + refundedCount + failedCount <= 0 && cashBackInfo.getGift_detail() == null) {
                    listView.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                }

                // The first successful load creates and attaches the adapter. Later loads, such as
                // the reload after a submit, only refresh it.
                if (adapter == null) {
                    adapter = new OrderAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // On a failed load, only error code 3900 shows the server's own message, and every
                // other failure is silent.
                if (response.errcode == 3900) {
                    Toast.makeText(this, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (commitRequestId == response.messageid) {
            dismissProgressDialog();
            if (response.success) {
                // Marks the activity so finish reports a result, even if the user leaves by the
                // back arrow.
                orderCommitted = true;
                Toast.makeText(this, R.string.commit_success, Toast.LENGTH_SHORT).show();
                final GiftTaskCreateRsp taskCreateRsp = (GiftTaskCreateRsp) response.data;
                showShareDialog(taskCreateRsp);
                // The list is reloaded so the submitted order appears. This reuses requestId, so
                // the reload reply goes through the list branch.
                requestOrderList();
            } else {
                // Each known error code maps to its own message. 3055 and 3047 share one, 3900
                // shows the server text, and any other code appends the server message to a
                // generic failure text.
                if (response.errcode == 3053) {
                    Toast.makeText(this, R.string.commit_fail_single_limit, Toast.LENGTH_SHORT).show();
                } else if (response.errcode == 3054) {
                    Toast.makeText(this, R.string.commit_fail_total_limit, Toast.LENGTH_SHORT).show();
                } else if (response.errcode == 3055 || response.errcode == 3047) {
                    Toast.makeText(this, R.string.commit_fail_has_submit, Toast.LENGTH_SHORT).show();
                } else if (response.errcode == 3049) {
                    Toast.makeText(this, R.string.order_not_onsale, Toast.LENGTH_SHORT).show();
                } else if (response.errcode == 3050) {
                    Toast.makeText(this, R.string.order_sold_out, Toast.LENGTH_SHORT).show();
                } else if (response.errcode == 3900) {
                    Toast.makeText(this, response.msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.commit_fail)+response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showShareDialog(final GiftTaskCreateRsp taskCreateRsp) {
        // The dialog appears only when the reply exists, getShare is nonzero and a share URL is
        // present. Otherwise the user stays on the refreshed list.
        if (taskCreateRsp != null && taskCreateRsp.getShare() != 0 && !TextUtils.isEmpty(taskCreateRsp.getShare_url())) {
            final ShareDialog shareDialog = new ShareDialog(this);
            // The dialog cannot be cancelled, so its only exit is the share button.
            shareDialog.setCancelable(false);
            shareDialog.setShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    openShareUrl(taskCreateRsp);
                    // Finishing after opening the URL sends the result, because orderCommitted is
                    // already true at this point.
                    finish();
                }
            });
            shareDialog.show();
        }
    }

    private void openShareUrl(GiftTaskCreateRsp taskCreateRsp) {
        Adver adver = new Adver();
        // The share URL is wrapped in an Adver so the shared adver-click handler can open it.
        adver.adverJpumpUrl = taskCreateRsp.getShare_url();
        AppUtils.handleAdverClick(this, adver, 6);
    }

    @Override
    public void finish() {
        // The flag is reset before setResult, so a repeated finish call does not set the result
        // again. -1 equals Activity.RESULT_OK.
        if (orderCommitted) {
            orderCommitted = false;
            setResult(-1);
        }
        super.finish();
    }

    /**
     * Shows the three order lists as one flat list, with no separate section views. Each section's
     * first row shows the group title and its last row hides the bottom divider.
     */
    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until a load succeeds, so the list shows nothing but the header before
            // data arrives.
            return cashBackInfo == null ? 0 : refundingCount + refundedCount + failedCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            // The holder is stored under the layout id as a tag key. A recycled view without that
            // tag is inflated anew instead of being cast.
            if (convertView == null || convertView.getTag(R.layout.cash_back_adapter_item) == null) {
                holder = new OrderViewHolder();
                convertView = LayoutInflater.from(CashBackActivity.this).inflate(R.layout.cash_back_adapter_item,
                        null);
                holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
                holder.smallView = (TextView) convertView.findViewById(R.id.textViewSmall);
                holder.orderNameView = (TextView) convertView.findViewById(R.id.textViewOrderName);
                holder.orderIdView = (TextView) convertView.findViewById(R.id.textViewOrderId);
                holder.extraView = (TextView) convertView.findViewById(R.id.textViewExtra);
                holder.bottomLineView = convertView.findViewById(R.id.bottomLine);
                convertView.setTag(R.layout.cash_back_adapter_item, holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag(R.layout.cash_back_adapter_item);
            }

            // startPos 0  endPos refundingCount-1
            if (position >= 0 && position < refundingCount) {
                final CashBackOrderInfo orderInfo = refundingOrders.get(position);
                holder.smallView.setVisibility(View.GONE);
                holder.extraView.setTextColor(getResources().getColor(R.color.color_text_m));
                holder.extraView.setText(orderInfo.getRefund_time());
                if (position == 0) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(refundingGroupName);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
                if (position == refundingCount - 1) {
                    holder.bottomLineView.setVisibility(View.GONE);
                } else {
                    holder.bottomLineView.setVisibility(View.VISIBLE);
                }

                holder.orderNameView.setText(orderInfo.getGift_name());
                holder.orderIdView.setText(getString(R.string.order_id, orderInfo.getOrder_id()));
            } else if (position - refundingCount >= 0 && position - refundingCount < refundedCount) {
                final int itemIndex = position - refundingCount;
                CashBackOrderInfo orderInfo = refundedOrders.get(itemIndex);
                if (itemIndex == 0) {
                    holder.smallView.setVisibility(View.VISIBLE);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(refundedGroupName);
                    // Falls back to the built-in wallet label when the app config gives no wallet
                    // name.
                    String walletName = BusOnlineApp.getAppConfig().getQuavivio_wallet_name();
                    if (TextUtils.isEmpty(walletName)) {
                        walletName = getString(R.string.my_wallet);
                    }
                    holder.smallView.setText(getString(R.string.examine_ok_extra, walletName));
                    holder.smallView.setTextColor(getResources().getColor(R.color.reply_2_level_nick));
                } else {
                    holder.titleView.setVisibility(View.GONE);
                    holder.smallView.setVisibility(View.GONE);
                }
                if (itemIndex == refundedCount - 1) {
                    holder.bottomLineView.setVisibility(View.GONE);
                } else {
                    holder.bottomLineView.setVisibility(View.VISIBLE);
                }

                holder.orderNameView.setText(orderInfo.getGift_name());
                holder.orderIdView.setText(getString(R.string.order_id, orderInfo.getOrder_id()));
                holder.extraView.setText(orderInfo.getActual_pay_price());
                holder.extraView.setTextColor(getResources().getColor(R.color.gift_price_orange));

                // The listener is set on every row of this section. It only has an effect on the
                // first row, where the small view is visible.
                holder.smallView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(CashBackActivity.this, MyWalletActivity.class));
                    }
                });
            } else if (position - refundingCount - refundedCount >= 0
                    && position - refundingCount - refundedCount < failedCount) {
                final int itemIndex = position - refundingCount - refundedCount;
                final CashBackOrderInfo orderInfo = failedOrders.get(itemIndex);
                holder.extraView.setTextColor(getResources().getColor(R.color.color_text_m));
                holder.extraView.setText(orderInfo.getErr_reason());
                holder.smallView.setVisibility(View.GONE);
                if (itemIndex == 0) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(failedGroupName);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
                if (itemIndex == failedCount - 1) {
                    holder.bottomLineView.setVisibility(View.GONE);
                } else {
                    holder.bottomLineView.setVisibility(View.VISIBLE);
                }

                holder.orderNameView.setText(orderInfo.getGift_name());
                holder.orderIdView.setText(getString(R.string.order_id, orderInfo.getOrder_id()));
            }

            return convertView;
        }
    }

    /**
     * Caches the row's child views so getView does not repeat its findViewById lookups on recycled
     * rows.
     */
    private class OrderViewHolder {
        TextView orderNameView;
        TextView orderIdView;
        TextView extraView;
        TextView titleView;
        TextView smallView;
        View bottomLineView;
    }

    /**
     * Returns null when there is no clipboard service, no clip, no items or no text in the first
     * item. Only the first item is read.
     */
    private String getClipboardText() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = null;
        String tm = null;
        if (clipboardManager != null) {
            clipData = clipboardManager.getPrimaryClip();

            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0) != null
                    && clipData.getItemAt(0).getText() != null) {
                tm = clipData.getItemAt(0).getText().toString();
            }
        }
        return tm;
    }

    private void clearClipboard() {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                // The clipboard is overwritten with an empty plain-text clip, and any exception is
                // ignored.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        } catch (Exception e) {
        }
    }
}
