package com.quavivio.app.bus.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;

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
     * A successful answer shows the red packet.
     */
    public void handleResponse(Response response) {
        if (!response.success || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            ImageView packet = new ImageView(activity);
            packet.setImageResource(R.drawable.open_redpacket);
            packet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRedPacketButton();
                }
            });
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(packet);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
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
