package com.quavivio.app.bus.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer {

	private MediaPlayer player;
	private Thread monitorThread;
	private MediaState state = MediaState.DEFAULT;
	
	public MediaState getState() {
		return state;
	}

	public void play(Context ctx, Uri uri) {
		try {
			player = new MediaPlayer();
			player.setDataSource(ctx, uri);
			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			player.setLooping(true);
			player.prepare();
			player.start();
			state = MediaState.START;
			monitorThread = new Thread(new PlaybackMonitor());
			monitorThread.start();
		} catch (Exception e) {
		}
	}

	public void stop() {
		if (monitorThread != null) {
			monitorThread.interrupt();
			monitorThread = null;
		}
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.release();
		}
		state = MediaState.STOP;
	}

	private void resume() {
		if (player != null) {
			try {
				player.seekTo(0);
			} catch (Exception e) {
			}
			try {
				player.start();
			} catch (Exception e) {
			}
		}
		state = MediaState.RESUME;
	}

	private void pause() {
		try {
				if (player != null && player.isPlaying()) {
					player.pause();
				}
		} catch (Exception e) {
		}
		state = MediaState.PAUSE;
	}
	
	private class PlaybackMonitor implements Runnable {
	
		public void run() {
			try {
				int totalTime = 0;
				while (!Thread.interrupted() && totalTime < 15) {
					switch (state) {
					case START:
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						totalTime += 3;
						state = MediaState.RESUME;
						break;
					case PAUSE:
						resume();
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						totalTime += 3;
						state = MediaState.RESUME;
						break;
					case RESUME:
						pause();
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
						}
						totalTime += 2;
						break;
					default:
						stop();
						return;
					}
				}
				stop();
			} catch (Exception e) {
			}
		}
		
	}
}
