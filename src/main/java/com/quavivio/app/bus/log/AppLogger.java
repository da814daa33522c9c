/*
 * getInstance lazily creates one shared logger. Until init sets logDir, print sends lines only to
 * logcat, so anything logged before init never reaches a file. Every level method funnels into
 * print, which filters by level, writes to logcat, then appends a timestamped line to the current
 * day's file. getLogFilePaths lists that folder's files sorted by path.
 */
package com.quavivio.app.bus.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * App log: each line goes to logcat and is appended to a daily file (app_yyyyMMdd.log) in the
 * log folder set by init. Lines below the level from the server config (a GoomeLogLevel ordinal,
 * 0 = debug) are dropped.
 */
public class AppLogger {
	private static AppLogger instance;

	private File logDir;
	/**
	 * Defaults to the debug ordinal, so every level passes until setLogLevel raises it.
	 */
	private int logLevel = GoomeLogLevel.debug.ordinal();

	public static synchronized AppLogger getInstance() {
		if (instance == null) {
			instance = new AppLogger();
		}
		return instance;
	}

	public void init(Context context) {
		// External app storage may be unavailable and return null; internal storage is used then.
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		logDir = new File(base, "log");
		// The mkdirs result is not checked; if the folder cannot be made, each later write fails
		// inside print and is reported to logcat.
		logDir.mkdirs();
	}

	/**
	 * No range check: a value above every ordinal silences all output, and a negative one lets
	 * everything through.
	 */
	public void setLogLevel(int level) {
		logLevel = level;
	}

	public String getLogDir() {
		return logDir == null ? null : logDir.getAbsolutePath();
	}

	public String[] getLogFilePaths() {
		// Before init, or when listing fails, this gives an empty array instead of null.
		File[] files = logDir == null ? null : logDir.listFiles();
		if (files == null) {
			return new String[0];
		}
		// File compares by path, so app_yyyyMMdd names come out oldest day first, e.g.
		// app_20240101.log before app_20240102.log.
		Arrays.sort(files);
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		return paths;
	}

	public void debug(String tag, String msg) {
		print(GoomeLogLevel.debug, tag, msg, 0);
	}

	public void log(String tag, String msg, int code) {
		print(GoomeLogLevel.info, tag, msg, code);
	}

	public void log(String tag, String msg) {
		print(GoomeLogLevel.info, tag, msg, 0);
	}

	public void write(String tag, String msg, int code) {
		print(GoomeLogLevel.info, tag, msg, code);
	}

	public void writeLog(String tag, String msg) {
		print(GoomeLogLevel.info, tag, msg, 0);
	}

	public void writeLog(String tag, String msg, int code) {
		print(GoomeLogLevel.info, tag, msg, code);
	}

	public void warn(String tag, String msg) {
		print(GoomeLogLevel.warm, tag, msg, 0);
	}

	public void error(String tag, String msg, int code) {
		print(GoomeLogLevel.error, tag, msg, code);
	}

	public void logError(String tag, String msg) {
		print(GoomeLogLevel.error, tag, msg, 0);
	}

	public void writeError(String tag, String msg) {
		print(GoomeLogLevel.error, tag, msg, 0);
	}

	/**
	 * Synchronized, so lines from several threads are written whole and never interleave within a
	 * file.
	 */
	private synchronized void print(GoomeLogLevel level, String tag, String msg, int code) {
		// Example: with logLevel at the warm ordinal, debug and info calls return here while warm
		// and error pass.
		if (level.ordinal() < logLevel) {
			return;
		}
		// Maps each level to its android.util.Log priority; anything other than error, warm or
		// info logs as DEBUG.
		int priority = level == GoomeLogLevel.error ? Log.ERROR
				: level == GoomeLogLevel.warm ? Log.WARN : level == GoomeLogLevel.info ? Log.INFO : Log.DEBUG;
		// The code is prefixed even when it is 0, giving logcat lines like "0 message".
		Log.println(priority, tag, code + " " + msg);
		if (logDir == null) {
			return;
		}
		Date now = new Date();
		// The file name and the line's timestamp come from the same instant, so a line written
		// around midnight lands in the file for its own date.
		File file = new File(logDir, "app_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
		FileWriter writer = null;
		try {
			// Opens in append mode, which creates the day's file on its first write.
			writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " "
					+ level + " " + tag + " " + code + " " + msg + "\n");
		} catch (Exception e) {
			// Write failures are only reported to logcat, so the calling method still returns
			// normally.
			Log.e("AppLogger", "write failed", e);
		} finally {
			if (writer != null) {
				try {
					// A failure on close is swallowed so it does not reach the caller.
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
