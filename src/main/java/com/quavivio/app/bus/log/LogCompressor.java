/*
 * Gzips one file into a sibling file whose path is the source path plus .gz, copying in 1024-byte
 * blocks. It returns the new path, or null when an exception is thrown while opening or copying.
 */
package com.quavivio.app.bus.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class LogCompressor {
	public static final int BUFFER_SIZE = 1024;
	public static final String GZIP_SUFFIX = ".gz";

	public static String gzipFile(File srcFile) {
		String gzipFileName = null;

		OutputStream out = null;
		InputStream in = null;
		GZIPOutputStream gout = null;

		try {
			// For /data/app.log this gives /data/app.log.gz; FileOutputStream overwrites any
			// existing file at that path.
			gzipFileName = srcFile.getAbsolutePath() + GZIP_SUFFIX;
			out = new FileOutputStream(gzipFileName);
			in = new FileInputStream(srcFile);
			gout = new GZIPOutputStream(out);

			int c;
			byte[] cbuf = new byte[BUFFER_SIZE];
			while (true) {
				if ((c = in.read(cbuf, 0, BUFFER_SIZE)) == -1) {
					break;
				}

				gout.write(cbuf, 0, c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			gzipFileName = null;
		} finally {
			try {
				if (gout != null) {
					// finish writes the remaining compressed data and the gzip trailer; errors
					// while closing are only printed and don't change the returned name.
					gout.finish();
					gout.flush();
					gout.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return gzipFileName;
	}
}
