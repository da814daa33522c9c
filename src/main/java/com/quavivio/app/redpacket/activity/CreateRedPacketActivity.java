/*
 * Builds the form in code and checks the amount and share count on Send, then submits them through
 * RequestService. On the 1100 reply it records the order in PayManager and starts WeChat Pay.
 * pendingRequestId links a click to its reply: it is set when a request is sent, blocks further
 * clicks while it is positive, and goes back to -1 when the reply arrives. The screen registers
 * with RequestService in onCreate and unregisters in onDestroy.
 */
package com.quavivio.app.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.ExActivity;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.pay.IQuavivioPay;
import com.quavivio.app.pay.PayManager;
import com.quavivio.app.pay.PayProcessor;
import com.quavivio.app.pay.QuavivioPayRsp;
import com.quavivio.app.redpacket.util.CreateRedPacketInfo;

/**
 * Sends a red packet: total amount, number of shares, equal or random shares, greeting. The server
 * makes the packet and its pay order (requestType 1100), which goes to WeChat Pay. Once WeChat
 * reports it paid, RedPacketPayHandler broadcasts the packet to CommunityAddTopicActivity and
 * closes this screen.
 * Extras: "extra_type_display" (2 = red packet post, 4 = red packet reply), "extra_specified_id"
 * (the section the post goes to).
 */
public class CreateRedPacketActivity extends ExActivity implements View.OnClickListener,
        RequestService.ResponseCallback {

    public static final String EXTRA_TYPE_DISPLAY = "extra_type_display";
    public static final String EXTRA_SPECIFIED_ID = "extra_specified_id";
    private static final int PACKET_TYPE_NORMAL = 1;
    private static final int PACKET_TYPE_RANDOM = 2;
    private static final int PAY_TYPE_WX = 1;

    private int displayType;
    private String specifiedId;
    private EditText amountInput;
    private EditText numInput;
    private EditText wordsInput;
    private RadioButton randomButton;
    private RequestService requestService;
    /**
     * -1 means no request is in flight; otherwise it holds the value that submitRedPacket
     * returned.
     */
    private int pendingRequestId = -1;
    /**
     * This is the amount from the last valid Send, as AppUtils.yuanToFen returned it, kept so
     * callback can hand it to PayManager.
     */
    private long amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra the screen defaults to 2, a red packet post. Here 4 only changes the
        // title, and the value is sent on as display_type.
        displayType = intent.getIntExtra(EXTRA_TYPE_DISPLAY, 2);
        specifiedId = intent.getStringExtra(EXTRA_SPECIFIED_ID);
        setContentView(createContentView());
        requestService = RequestService.getInstance(this);
        requestService.registerCallback(this);
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(displayType == 4 ? R.string.redpacket_topic_reply : R.string.add_topic_redpacket);
        root.addView(title);

        RadioGroup typeGroup = new RadioGroup(this);
        typeGroup.setOrientation(RadioGroup.HORIZONTAL);
        RadioButton normalButton = new RadioButton(this);
        normalButton.setId(View.generateViewId());
        normalButton.setText(R.string.redpacket_type_normal);
        randomButton = new RadioButton(this);
        randomButton.setId(View.generateViewId());
        randomButton.setText(R.string.redpacket_type_random);
        typeGroup.addView(normalButton);
        typeGroup.addView(randomButton);
        // Equal shares are the default. Only randomButton is kept as a field, and its checked
        // state picks the packet type on Send.
        typeGroup.check(normalButton.getId());
        root.addView(typeGroup);

        amountInput = new EditText(this);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountInput.setHint(R.string.redpacket_create_amount_hint);
        root.addView(amountInput);

        numInput = new EditText(this);
        numInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        numInput.setHint(R.string.redpacket_create_num_hint);
        root.addView(numInput);

        wordsInput = new EditText(this);
        wordsInput.setHint(R.string.redpacket_create_words_hint);
        root.addView(wordsInput);

        TextView sendButton = new TextView(this);
        sendButton.setText(R.string.send);
        sendButton.setPadding(pad, pad, pad, pad);
        sendButton.setOnClickListener(this);
        root.addView(sendButton);
        return root;
    }

    @Override
    protected void onDestroy() {
        if (requestService != null) {
            requestService.unregisterCallback(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A second tap while a reply is pending is ignored, so one tap makes at most one order.
        if (pendingRequestId > 0) {
            return;
        }
        // A null ticket ends the click, and nothing is sent.
        String ticket = getTicket(true, true);
        if (ticket == null) {
            return;
        }
        int num;
        // An empty or non-numeric field ends up in the catch: for example, "" for the count
        // throws, both values become 0, and the check below rejects them.
        try {
            amount = AppUtils.yuanToFen(amountInput.getText().toString().trim());
            num = Integer.parseInt(numInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
            num = 0;
        }
        // Both values must be positive. 0 shares, or an amount that converts to 0 or less, shows
        // the input error and sends nothing.
        if (amount <= 0 || num <= 0) {
            Toast.makeText(this, R.string.redpacket_create_input_error, Toast.LENGTH_SHORT).show();
            return;
        }
        CreateRedPacketInfo info = new CreateRedPacketInfo();
        info.setAmount(amount);
        info.setPacket_num(num);
        info.setPacket_type(randomButton.isChecked() ? PACKET_TYPE_RANDOM : PACKET_TYPE_NORMAL);
        info.setDisplay_type(displayType);
        info.setHello_words(wordsInput.getText().toString().trim());
        info.setSpecified_id(specifiedId);
        // WeChat is the only pay type and channel this screen sends, which matches the payType
        // later given to PayProcessor.
        info.setPay_type(PAY_TYPE_WX);
        info.setPay_channel(PAY_TYPE_WX);
        // The progress dialog stays up until callback sees the 1100 reply.
        showProgressDialog(R.string.please_wait);
        pendingRequestId = requestService.submitRedPacket(hashCode(), ticket, info);
    }

    @Override
    public void callback(Response result) {
        // Only this screen asks for 1100; the offline error carries no message id.
        if (result.requestType != 1100 || pendingRequestId < 0) {
            return;
        }
        // The request id is reset before anything else, so a failed reply lets the user tap Send
        // again.
        pendingRequestId = -1;
        dismissProgressDialog();
        if (result.success && result.data instanceof QuavivioPayRsp) {
            QuavivioPayRsp rsp = (QuavivioPayRsp) result.data;
            // setOrderFrom clears the previous order's state, so it must come before the setters
            // that follow it.
            PayManager.getInstance().setOrderFrom(IQuavivioPay.ORDER_FROM.FROM_REDPACKET);
            PayManager.getInstance().setAmount(amount);
            PayManager.getInstance().setOrderId(rsp.getOrder_id());
            PayManager.getInstance().setRedPacketInfo(rsp.getRedpacket());
            // This screen is stored so that RedPacketPayHandler can finish it after WeChat reports
            // the payment.
            PayManager.getInstance().setPayActivity(this);
            // A failure before WeChat opens, such as a server error, no WeChat app or a refused
            // send, is toasted by PayProcessor, and this screen stays open for another try.
            new PayProcessor(this, PAY_TYPE_WX).start(rsp);
        } else {
            // A blank server message falls back to the generic network error text.
            Toast.makeText(this, AppUtils.isBlankString(result.msg) ? getString(R.string.network_error) : result.msg,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
