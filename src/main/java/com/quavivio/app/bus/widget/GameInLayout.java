/*
 * Shows a closable game entrance image that stays hidden until loadAdver finds an advert with a
 * jump URL and the app config turns the feature on. The image is loaded from the advert through
 * Glide. Tapping it opens GameWebActivity with that advert, while tapping close notifies the
 * listener and hides the entrance. The static showGameEntrance flag is shared by all instances, so
 * once any entrance is closed, no instance shows it again while the process lives.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.GameWebActivity;
import com.quavivio.app.bus.bean.Adver;

public class GameInLayout extends RelativeLayout implements View.OnClickListener {
    private static boolean showGameEntrance = true;
    private ImageView closeButton;
    private ImageView gameImage;
    private Adver adver;

    public interface GameCloseListener {
        void onGameClose();
    }

    private GameCloseListener gameClickListener;

    public GameInLayout(Context context) {
        this(context, null);
    }

    public GameInLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.game_entrance_layout, this);
        closeButton = (ImageView) view.findViewById(R.id.imageViewClose);
        closeButton.setOnClickListener(this);
        gameImage = (ImageView) view.findViewById(R.id.imageViewGame);
        gameImage.setOnClickListener(this);
        setVisibility(View.GONE);
    }

    /**
     * Hides the entrance first, so a failed lookup leaves it hidden. A null argument falls back to
     * the first advert of type 10 in BusOnlineApp.advers. The result is used only when its
     * adverJpumpUrl is non-empty, and only then does it replace the stored advert.
     */
    public void loadAdver(Adver adver) {
        setVisibility(View.GONE);
        if (showGameEntrance && BusOnlineApp.getAppConfig().getHappygame_onoff() == 1) {
            if (adver == null) {
                if (BusOnlineApp.advers != null) {
                    for (int i = 0; i < BusOnlineApp.advers.size(); i++) {
                        if (BusOnlineApp.advers.get(i).type == 10) {
                            adver = BusOnlineApp.advers.get(i);
                            break;
                        }
                    }
                }
            }

            if (adver != null && !TextUtils.isEmpty(adver.adverJpumpUrl)) {
                this.adver = adver;
                setVisibility(View.VISIBLE);
                setNetImage(this.adver.adverUrl);
            }
        }
    }

    /**
     * With a URL, Glide loads it at 250 by 250 with game_default as the placeholder and error
     * image. Without one, the default image is sized with integer math, e.g. DENSITY 320 gives 250
     * * 320 / 480 = 166.
     */
    private void setNetImage(String url) {
        if (showGameEntrance) {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(getContext()).load(url).override(250, 250).placeholder(R.drawable.game_default)
                        .error(R.drawable.game_default).into(gameImage);
            } else {
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(250 * BusOnlineApp.DENSITY / 480,
                        250 * BusOnlineApp.DENSITY / 480);
                gameImage.setLayoutParams(layoutParams);
                gameImage.setImageResource(R.drawable.game_default);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                if (gameClickListener != null) {
                    gameClickListener.onGameClose();
                }
                // The flag is static, so this hides the entrance for all instances and for later
                // loadAdver calls.
                if (showGameEntrance) {
                    showGameEntrance = false;
                    setVisibility(View.GONE);
                }
                break;
            case R.id.imageViewGame:
                Intent intent = new Intent(getContext(), GameWebActivity.class);
                intent.putExtra("adver", adver);
                getContext().startActivity(intent);
                break;
        }
    }

    public void setOnGameClickListener(GameCloseListener gameClickListener) {
        this.gameClickListener = gameClickListener;
    }

}
