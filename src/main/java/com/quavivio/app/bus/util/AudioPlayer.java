/*
 * Plays a Uri on the notification stream in a loop, then pulses it from a monitor thread: three
 * seconds on, two off, restarted from the beginning, until fifteen counted seconds pass and
 * playback stops. play() tears down any earlier player, prepares and starts a new MediaPlayer,
 * sets START and launches a PlaybackMonitor that steps the volatile state. The private helpers act
 * only for the current monitorThread, so a monitor left over from an earlier play() cannot touch
 * the new player.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class AudioPlayer {

	private MediaPlayer player;
	private Thread monitorThread;
	/**
	 * Read by the monitor outside the lock, hence volatile; in the loop RESUME leads to a pause
	 * and PAUSE to a restart.
	 */
	private volatile MediaState state = MediaState.DEFAULT;
	
	public MediaState getState() {
		return state;
	}

	public synchronized void play(Context ctx, Uri uri) {
		stop();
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
			Log.w("AudioPlayer", "Unable to play " + uri, e);
			stop();
		}
	}

	public synchronized void stop() {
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

	private synchronized void resume() {
		// Ignored unless called from the current monitor, so a stale monitor thread cannot restart
		// playback.
		if (monitorThread != Thread.currentThread()) {
			return;
		}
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

	private synchronized void stopIfCurrent() {
		if (monitorThread == Thread.currentThread()) {
			stop();
		}
	}

	private synchronized void setStateIfCurrent(MediaState s) {
		if (monitorThread == Thread.currentThread()) {
			state = s;
		}
	}

	private synchronized void pause() {
		if (monitorThread != Thread.currentThread()) {
			return;
		}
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
				// Trace: START sleeps 3 (total 3), RESUME pauses and sleeps 2 (5), PAUSE restarts
				// and sleeps 3 (8), then 10, 13, 15, where the loop ends and playback stops. An
				// interrupt from stop() ends it earlier, here or by making a sleep throw.
				while (!Thread.interrupted() && totalTime < 15) {
					switch (state) {
					case START:
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
							return;
						}
						totalTime += 3;
						setStateIfCurrent(MediaState.RESUME);
						break;
					case PAUSE:
						resume();
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
							return;
						}
						totalTime += 3;
						setStateIfCurrent(MediaState.RESUME);
						break;
					case RESUME:
						pause();
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
							return;
						}
						totalTime += 2;
						break;
					default:
						// Reached for STOP or DEFAULT, for example after stop() or a failed
						// play().
						stopIfCurrent();
						return;
					}
				}
				stopIfCurrent();
			} catch (Exception e) {
			}
		}
		
	}
}
