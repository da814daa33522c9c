/*
 * Shows a lottery win screen. The constructor inflates and binds the views, bindPrize fills in the
 * prize image, name and optional description, and playAnimation shows the dialog with an entry
 * animation on the content and a linear spin on the sun image. The views exist from construction,
 * so bindPrize may come before or after playAnimation. The close button dismisses the dialog.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Prize;
import com.quavivio.app.bus.util.AppUtils;

public class LotteryWinDialog extends Dialog implements View.OnClickListener {

    private View mainContent;
    private ImageView sunImage;
    private ImageView prizePic;
    private TextView prizeName;
    private TextView prizeTip;
    private ImageView closeButton;

    private Animation mainContentAnimation;
    private Animation sunAnimation;


    public LotteryWinDialog(Context context) {
        this(context, R.style.notice_dialog);
    }

    public LotteryWinDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        // Some views are looked up through the Dialog and some through rootView; once
        // setContentView has run, both search the same view tree.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lottery_win, null);
        setContentView(rootView);
        mainContent = findViewById(R.id.lottery_win_main_content);
        sunImage = (ImageView) findViewById(R.id.lottery_win_sun);
        prizePic = (ImageView) rootView.findViewById(R.id.main_content_pic);
        prizeName = (TextView) rootView.findViewById(R.id.main_content_prize_name);
        prizeTip = (TextView) rootView.findViewById(R.id.main_content_prize_tip);
        closeButton = (ImageView) findViewById(R.id.lottery_win_close);
        closeButton.setOnClickListener(this);
    }

    public void playAnimation() {
        // Outside taps are turned off before showing, leaving the close button as the on-screen
        // way to close.
        setCanceledOnTouchOutside(false);
        show();
        mainContentAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lottery_win_main_content_in);
        mainContent.startAnimation(mainContentAnimation);
        sunAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lottery_win_sun_rotate);
        sunAnimation.setInterpolator(new LinearInterpolator());
        sunImage.startAnimation(sunAnimation);
    }

    public void bindPrize(Prize prize) {
        // Glide shows image_default while loading and image_default_error if the load fails, and
        // scales the bitmap with fitCenter.
        com.bumptech.glide.Glide.with(getContext()).load(prize.getPic()).asBitmap()
                .placeholder(R.drawable.image_default).error(R.drawable.image_default_error).fitCenter().into(prizePic);
        prizeName.setText(prize.getName());
        // A blank description leaves prizeTip with whatever text it already has.
        if (!AppUtils.isBlankString(prize.getDesc())) {
            prizeTip.setText(prize.getDesc());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lottery_win_close:
                dismiss();
                break;
        }
    }
}
