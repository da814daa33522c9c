/*
 * Plays the video at the URL passed under EXTRA_VIDEO_URL in a VideoView with standard media
 * controls, and closes at once when the URL is missing or empty. The progress bar shows until the
 * player is prepared and, on API 17 and above, again while the player reports buffering. The back
 * image finishes the screen, and onDestroy suspends the view.
 */
package com.quavivio.app.bus.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.quavivio.app.bus.R;

public class GiftVideoActivity extends ExActivity implements OnClickListener {
	public static final String EXTRA_VIDEO_URL = "video_url";
	private VideoView videoView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_video);
		initViews();
		String url = "";
		if (getIntent() != null && getIntent().hasExtra(GiftVideoActivity.EXTRA_VIDEO_URL)) {
			url = getIntent().getStringExtra(GiftVideoActivity.EXTRA_VIDEO_URL);
		}
		if (TextUtils.isEmpty(url)) {
			this.finish();
		} else {
			playVideo(url);
		}
	}

	private void initViews() {
		videoView = (VideoView) findViewById(R.id.videoView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		findViewById(R.id.iamgeViewBack).setOnClickListener(this);
	}

	/**
	 * Playback starts only from onPrepared, which also hides the progress bar.
	 */
	private void playVideo(String url) {
		progressBar.setVisibility(View.VISIBLE);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(url));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				videoView.start(); 
			}
		});
		// VideoView.setOnInfoListener exists from API 17, so older devices show no buffering
		// indicator after the first prepare.
		if(Build.VERSION.SDK_INT >= 17){
			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						progressBar.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						progressBar.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					// Returning false reports the info event as not handled here.
					return false;
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iamgeViewBack:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			// suspend releases the view's underlying player when the screen is destroyed.
			videoView.suspend();
		}
	}
}
