/*
 * Shows the header of a topic or user entry (an avatar, a name, a section tag and a time-or-status
 * line), inflated from topic_header by initView, which each constructor calls. setData(Topic)
 * fills every part and, for a topic still being posted, shows its send state in place of the time;
 * setData(User) fills avatar, name and label only. Both store the user in the field that
 * loadAvatar reads and that avatar clicks open, while section clicks use the stored topic.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.TopicPresenter;
import com.quavivio.app.bus.util.ConfigManager;
import com.quavivio.app.bus.util.DisplayUtils;
import com.quavivio.app.bus.util.Navigator;
import com.quavivio.app.bus.util.TimeUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class TopicHeaderViewNew extends RelativeLayout
  implements View.OnClickListener
{
  public static final int MARGIN_LARGE = 30;
  public static final int MARGIN_SMALL = 20;
  public static final int STYLE_COMPACT = 1;
  public static final int STYLE_DEFAULT = 0;
  public static final int STYLE_EXPANDED = 2;
  /**
   * Static and computed at class load, so all instances share it: density 3.0 gives 105 px, while
   * 1.5 gives 52.5, truncated to 52. A density of 0 leaves it 0, which loadAvatar retries.
   */
  private static int avatarSize = (int)(35.0F * DisplayUtils.getDensity());
  private Context context;
  private int displayMode = 0;
  private ImageView posterIcon;
  private TextView posterName;
  private TextView postTime;
  private TopicPresenter presenter;
  private TextView sectionView;
  private ImageView timeIcon;
  private Topic topic;
  private User user;

  public TopicHeaderViewNew(Context paramContext)
  {
    super(paramContext);
    initView(paramContext);
  }

  public TopicHeaderViewNew(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initView(paramContext);
  }

  public TopicHeaderViewNew(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initView(paramContext);
  }

  /**
   * Recomputes the shared size; it is called only while the size is still 0, e.g. if the density
   * was 0 when the class loaded.
   */
  private void updateAvatarSize()
  {
    avatarSize = (int)(35.0F * DisplayUtils.getDensity());
  }

  /**
   * Resets to the same empty state setData(User) uses for a null user: default icon, blank texts,
   * and the time icon gone (8 is View.GONE).
   */
  public void clearView()
  {
    this.posterIcon.setImageResource(R.drawable.login_icon);
    this.posterName.setText("");
    this.timeIcon.setVisibility(8);
    this.postTime.setText("");
  }

  private void initView(Context paramContext)
  {
    this.context = paramContext;
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.topic_header, this);
    this.posterIcon = ((ImageView)localView.findViewById(R.id.poster_icon));
    this.posterName = ((TextView)localView.findViewById(R.id.poster_name));
    this.timeIcon = ((ImageView)localView.findViewById(R.id.time_icon));
    this.postTime = ((TextView)localView.findViewById(R.id.post_time));
    this.postTime.setSingleLine(false);
    // With the config's newfold flag at 0, the name block's left margin is set in integer pixels,
    // multiplying before dividing to keep precision: a DENSITY of 320 gives 36 * 320 / 480 = 24.
    if (ConfigManager.getInstance().getConfig().newfold == 0)
    {
      RelativeLayout localRelativeLayout1 = (RelativeLayout)localView.findViewById(R.id.layout_name_info);
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)localRelativeLayout1.getLayoutParams();
      localLayoutParams.leftMargin = (36 * BusOnlineApp.DENSITY / 480);
      localRelativeLayout1.setLayoutParams(localLayoutParams);
    }
    this.sectionView = ((TextView)localView.findViewById(R.id.section));
    this.sectionView.setOnClickListener(this);
    this.posterIcon.setOnClickListener(this);
    if (ConfigManager.getInstance().getConfig().newfold == 0)
    {
      // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is applied without
      // further scaling.
      this.posterName.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_s));
      this.postTime.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_xxs));
      this.postTime.setTextColor(getResources().getColor(R.color.topic_time_color));
    }
  }

  // Loads the avatar of the current user field into the poster icon.
  private void loadAvatar(User paramUser)
  {
    // Reads this.user rather than the parameter, so the caller must assign the field first, as
    // both setData methods do; an empty image URL falls back to the login_icon drawable.
    if (!TextUtils.isEmpty(this.user.getImg()))
    {
      if (avatarSize == 0)
        updateAvatarSize();
      // With a usable size, Glide decodes at avatarSize by avatarSize and center-crops; at size 0
      // it loads unscaled, with the same placeholder and error drawable.
      if (avatarSize == 0)
        com.bumptech.glide.Glide.with(this.context).load(this.user.getImg()).asBitmap().placeholder(R.drawable.login_icon).error(R.drawable.login_icon).into(this.posterIcon);
      else
        com.bumptech.glide.Glide.with(this.context).load(this.user.getImg()).asBitmap().override(avatarSize, avatarSize).centerCrop().placeholder(R.drawable.login_icon)
          .error(R.drawable.login_icon).into(this.posterIcon);
    }
    else
    {
      this.posterIcon.setImageResource(R.drawable.login_icon);
    }
  }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.section:
      // A section click before any topic is set is ignored.
      if (this.topic != null)
        Navigator.openSection(this.context, this.topic.getSection());
      break;
    case R.id.poster_icon:
      Navigator.openUser(this.context, this.user);
      break;
    default:
      break;
    }
  }

  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    super.onMeasure(paramInt1, paramInt2);
  }

  public void refresh()
  {
    if (this.presenter != null)
      this.presenter.refresh();
  }

  public void setData(User paramUser)
  {
    this.user = paramUser;
    if (this.user != null)
    {
      loadAvatar(this.user);
      this.posterName.setText(this.user.getName());
      this.timeIcon.setVisibility(8);
      this.postTime.setText(this.user.getLabel());
      return;
    }
    this.posterIcon.setImageResource(R.drawable.login_icon);
    this.posterName.setText("");
    this.timeIcon.setVisibility(8);
    this.postTime.setText("");
  }

  public void setData(Topic paramTopic)
  {
    // A null topic leaves the view, and the stored topic and user, unchanged.
    if (paramTopic != null)
    {
      this.topic = paramTopic;
      this.user = paramTopic.getUser();
      if (this.user != null)
      {
        loadAvatar(this.user);
        if (TextUtils.isEmpty(this.user.getName()))
          this.posterName.setText(this.user.getUid());
        else
          this.posterName.setText(this.user.getName());
      }
      else
      {
        // With no user the avatar and texts are reset; postTime is overwritten again below by the
        // send state or display time.
        this.posterIcon.setImageResource(R.drawable.login_icon);
        this.posterName.setText("");
        this.timeIcon.setVisibility(8);
        this.postTime.setText("");
      }
      Section localSection = this.topic.getSection();
      // The section tag shows only for a non-null section whose id is not "0" and whose name is
      // non-empty; otherwise it is set to View.GONE.
      if ((localSection != null) && (!"0".equals(localSection.getId())) && (!TextUtils.isEmpty(localSection.getName())))
      {
        this.sectionView.setVisibility(0);
        this.sectionView.setText(this.topic.getSection().getName());
      }
      else
      {
        this.sectionView.setVisibility(8);
      }
      // Topics still being added show their send state instead of a time; the three failure states
      // show an error string in red (-65536 is Color.RED) with the error icon.
      if (paramTopic.isAddTopic())
      {
        switch (paramTopic.getTopicState())
        {
        case FAILED:
          this.postTime.setTextColor(-65536);
          this.postTime.setText(R.string.topic_send_failed);
          this.timeIcon.setImageResource(R.drawable.icon_post_error);
          this.timeIcon.setVisibility(0);
          break;
        case FREQUENCY:
          this.postTime.setTextColor(-65536);
          this.postTime.setText(R.string.topic_send_frequency);
          this.timeIcon.setImageResource(R.drawable.icon_post_error);
          this.timeIcon.setVisibility(0);
          break;
        case IMAGE_ERROR:
          this.postTime.setTextColor(-65536);
          this.postTime.setText(R.string.topic_send_image_error);
          this.timeIcon.setImageResource(R.drawable.icon_post_error);
          this.timeIcon.setVisibility(0);
          break;
        // Success clears the status line and hides the icon, and also logs a caught exception
        // through Bugly's CrashReport.
        case SUCCESS:
          this.postTime.setText("");
          this.timeIcon.setVisibility(8);
          CrashReport.postCatchedException(new Exception("topic is send success!"));
          break;
        // Any other state is shown as sending, in the normal text colour without an icon.
        default:
          this.postTime.setTextColor(getResources().getColor(R.color.color_text_l));
          this.postTime.setText(R.string.topic_sending);
          this.timeIcon.setVisibility(8);
          break;
        }
      }
      else
      {
        this.postTime.setTextColor(getResources().getColor(R.color.color_text_l));
        String str;
        // An empty or "0" display time, or a formatted result that is empty, leaves a blank line;
        // otherwise TimeUtils formats the raw value.
        if ((!TextUtils.isEmpty(paramTopic.getDisplay_time())) && (!paramTopic.getDisplay_time().equals("0")))
        {
          str = TimeUtils.formatDisplayTime(paramTopic.getDisplay_time());
          if (TextUtils.isEmpty(str))
            str = "";
        }
        else
        {
          str = "";
        }
        this.postTime.setText(str);
        this.timeIcon.setImageResource(R.drawable.icon_post_error);
        this.timeIcon.setVisibility(8);
      }
    }
  }
}
