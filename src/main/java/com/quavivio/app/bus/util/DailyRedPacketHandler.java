package com.quavivio.app.bus.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.redpacket.util.RedPacketInfo;

/**
 * The daily red packet on the home screen. MainActivity asks for it (1115) once the app config
 * allows it and a day has passed since it was last opened, and hands the matching response back.
 * Opening needs a login; after opening, the day is marked and MainActivity may switch to the
 * community tab.
 */
public class DailyRedPacketHandler {

    private final MainActivity activity;
    private final RequestService requestService;
    private final int callerId;
    private int pendingRequestId = -1;
    private Dialog dialog;

    public DailyRedPacketHandler(MainActivity activity, RequestService requestService, int callerId) {
        this.activity = activity;
        this.requestService = requestService;
        this.callerId = callerId;
    }

    public void requestRedPacket() {
        pendingRequestId = requestService.submit1115(callerId, AppUtils.getTicket(),
                CityManager.getInstance().getUserSelectedCityCode(), null, null);
    }

    public int getPendingRequestId() {
        return pendingRequestId;
    }

    /**
     * A successful answer shows the red packet with its sender and greeting, in the red packet
     * dialog's layout; a tap on it opens it.
     */
    public void handleResponse(Response response) {
        if (!response.success || response.data == null || activity.isFinishing()) {
            return;
        }
        RedPacketInfo info = new Gson().fromJson(response.data.toString(), RedPacketInfo.class);
        if (dialog == null) {
            View content = LayoutInflater.from(activity).inflate(R.layout.dialog_show_redpacket, null);
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRedPacketButton();
                }
            };
            content.setOnClickListener(open);
            ImageView openButton = (ImageView) content.findViewById(R.id.imageViewOpen);
            openButton.setImageResource(R.drawable.open_redpacket);
            openButton.setOnClickListener(open);
            content.findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            content.findViewById(R.id.textViewSendARP).setVisibility(View.GONE);
            content.findViewById(R.id.textViewMyRPDetail).setVisibility(View.GONE);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) dialog.findViewById(R.id.textViewUserName)).setText(info.getName());
        ((TextView) dialog.findViewById(R.id.textViewRPTitle)).setText(info.getHello_words());
        ImageView avatar = (ImageView) dialog.findViewById(R.id.imageViewUserIcon);
        avatar.setImageResource(R.drawable.login_icon);
        Glide.with(activity.getApplicationContext()).load(info.getImg()).asBitmap().placeholder(R.drawable.login_icon)
                .error(R.drawable.login_icon).into(avatar);
        dialog.show();
    }

    /**
     * Opens the shown red packet. Logged out, it sends the user to log in first (LoginActivity
     * calls this again through MainActivity.stopRedpacket after a successful login).
     */
    public void clickRedPacketButton() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        if (!AppUtils.checkLoginWithFrom(activity, true)) {
            return;
        }
        PrefUtils.putLong("daily_rp_opened_time", System.currentTimeMillis());
        dialog.dismiss();
        activity.gotoCommunityFromRedpacket();
    }
}
