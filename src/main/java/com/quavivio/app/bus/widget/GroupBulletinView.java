/*
 * Shows a group notice that switches between a one-line title and an expanded panel holding the
 * notice body, in which hyperlink names become clickable spans. setData picks the starting state
 * from a per-notice preference, defaulting to expanded, and builds the spans. A touch release on
 * the title expands the panel and the close view collapses it, both through setUiStatus, which
 * saves the new state under the same key. noticeId is set only by setData, so setUiStatus should
 * run after it to store the state under the right notice.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.GmGroupNotice;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.PrefUtils;

import java.util.ArrayList;

public class GroupBulletinView extends LinearLayout implements View.OnClickListener {
    private RelativeLayout openLayout;
    private TextView contentView;
    private TextView titleView;
    /**
     * Key suffix for the stored open state; it is 0 until setData runs with a non-null notice.
     */
    private long noticeId;

    public GroupBulletinView(Context context) {
        this(context, null, 0);
    }

    public GroupBulletinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupBulletinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.group_bulletin_view, this);
        openLayout = (RelativeLayout) view.findViewById(R.id.layoutOpen);
        contentView = (TextView) view.findViewById(R.id.textViewContent);
        titleView = (TextView) view.findViewById(R.id.textViewTitle);
        // Expands on finger release and consumes that event; other actions return false and are
        // not consumed.
        titleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setUiStatus(true);
                    return true;
                }
                return false;
            }
        });
        View closeView = view.findViewById(R.id.textViewFlag2);
        closeView.setOnClickListener(this);
    }

    /**
     * Does nothing when the view is already in the requested state, so the preference is written
     * only on a real change. Expanding swaps the views at once and slides the panel in; collapsing
     * slides the panel out and switches back to the title only when that animation ends.
     */
    public void setUiStatus(boolean opened) {
        if (opened) {
            if (openLayout.getVisibility() == VISIBLE && titleView.getVisibility() == GONE) {
                return;
            }
            titleView.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_top_in);
            openLayout.setAnimation(animation);
            animation.start();
        } else {
            if (openLayout.getVisibility() == GONE && titleView.getVisibility() == VISIBLE) {
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_top_out);
            // Clears any running animation so the exit animation replaces it.
            openLayout.clearAnimation();
            openLayout.setAnimation(animation);
            animation.start();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    openLayout.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // Stored under group_notice_ plus the id, the same key setData reads, so the state
        // survives a rebuild of this view.
        PrefUtils.putBoolean("group_notice_" + noticeId, opened);
    }

    /**
     * A null notice leaves the view unchanged. The content is wrapped in a Spannable, and every
     * occurrence of each hyperlink name gets its own span; entries with an empty name or URL are
     * skipped.
     */
    public void setData(long id, GmGroupNotice notice) {
        if (notice != null) {
            noticeId = id;
            if (PrefUtils.getBoolean("group_notice_" + id, true)) {
                titleView.setVisibility(View.GONE);
                openLayout.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                openLayout.setVisibility(View.GONE);
            }
            titleView.setText(notice.getTitle());
            final String content = notice.getContent();
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(content);
            final ArrayList<GmGroupNotice.GmHyperlink> hyperlinks = notice.getHyperlink();
            for (GmGroupNotice.GmHyperlink hyperlink : hyperlinks) {
                if (hyperlink != null && !TextUtils.isEmpty(hyperlink.getName()) && !TextUtils.isEmpty(hyperlink.getUrl())) {
                    final String name = hyperlink.getName();
                    // -1 before the first match; indexOf treats a negative start as 0
                    int flag = -1;
                    // Each search resumes just past the previous match, so matches never overlap,
                    // e.g. the name ab in "ab ab" gets spans 0 to 2 and 3 to 5, then indexOf
                    // returns -1 and the loop ends.
                    do {
                        if (flag >= 0) {
                            flag += name.length();
                        }
                        flag = content.indexOf(name, flag);
                        if (flag >= 0) {
                            spannable.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // Looks the link up again by name, so when two entries share a
                                    // name, the first entry's type and uid are used. Type 0 opens
                                    // a chat and type 1 a user page, both with a User built from
                                    // uid and name; type 2 passes the URL on as an Adver jump URL;
                                    // other types do nothing. An empty URL blocks all three.
                                    for (GmGroupNotice.GmHyperlink hyperlink : hyperlinks) {
                                        if (hyperlink != null && name.equals(hyperlink.getName())) {
                                            if (!TextUtils.isEmpty(hyperlink.getUrl())) {
                                                User user;
                                                Adver adver;
                                                switch (hyperlink.getType()) {
                                                    case 0:
                                                        user = new User();
                                                        user.setUid(hyperlink.getUid());
                                                        user.setName(hyperlink.getName());
                                                        AppUtils.openChat(getContext(), user);
                                                        break;
                                                    case 1:
                                                        user = new User();
                                                        user.setUid(hyperlink.getUid());
                                                        user.setName(hyperlink.getName());
                                                        AppUtils.openUserPage(getContext(), user);
                                                        break;
                                                    case 2:
                                                        adver = new Adver();
                                                        adver.adverJpumpUrl = hyperlink.getUrl();
                                                        AppUtils.handleAdverClick(getContext(), adver, 6);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }

                                // Draws every link in the link colour with an underline and no
                                // shadow.
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(getContext().getResources().getColor(R.color.chatfrom_linke_color));
                                    ds.setUnderlineText(true);
                                    ds.clearShadowLayer();
                                }
                            }, flag, flag + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } while (flag >= 0);
                }
            }
            contentView.setText(spannable);
            // LinkMovementMethod routes taps on the text to the ClickableSpan handlers; without it
            // the spans are drawn but do not respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewFlag2:
                setUiStatus(false);
                break;
        }
    }
}
