/*
 * Shows a lottery lose screen. The constructor inflates and binds the views, playAnimation shows
 * the dialog and starts an entry animation on the main content plus a linear rotation on the sun
 * image, and the close button dismisses it. It reuses the lottery_win view ids and animations that
 * LotteryWinDialog uses.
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

import com.quavivio.app.bus.R;

public class LotteryLoseDialog extends Dialog implements View.OnClickListener {

    private View mainContent;
    private ImageView sunImage;
    private ImageView closeButton;

    private Animation mainContentAnimation;
    private Animation sunAnimation;

    public LotteryLoseDialog(Context context) {
        // Falls back to the notice_dialog style.
        this(context, R.style.notice_dialog);
    }

    public LotteryLoseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Views are bound in the constructor, so they exist before show and before onCreate.
        initViews();
    }

    private void initViews() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_lottery_lose, null));
        mainContent = findViewById(R.id.lottery_win_main_content);
        sunImage = (ImageView) findViewById(R.id.lottery_win_sun);
        closeButton = (ImageView) findViewById(R.id.lottery_win_close);
        closeButton.setOnClickListener(this);
    }

    public void playAnimation() {
        show();
        // Each call loads new Animation instances and starts both animations from the beginning.
        mainContentAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lottery_win_main_content_in);
        mainContent.startAnimation(mainContentAnimation);
        sunAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lottery_win_sun_rotate);
        // A linear interpolator keeps the rotation speed constant instead of easing in and out.
        sunAnimation.setInterpolator(new LinearInterpolator());
        sunImage.startAnimation(sunAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the close button is registered with this listener.
            case R.id.lottery_win_close:
                dismiss();
                break;
        }
    }
}
