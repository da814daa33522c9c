/*
 * Keeps text strings as files in a "lines" subdirectory of the app cache, one file per name. Each
 * file is named by the MD5 hex of its name. isCacheFresh both tests a file's age and deletes it
 * when stale, so a readText after a false result finds no file and returns null. The static
 * helpers choose the cache root, preferring external storage, and wrap API-level checks for older
 * platforms.
 */
package com.quavivio.app.bus.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文本文件缓存, 每个名称对应一个文件
 */

public class FileTextCache {
    private static final String CACHE_DIR_NAME = "lines";
    /**
     * Resolved once in the constructor, and every file path is built under it.
     */
    private File cacheDir;

    /**
     * Resolves the cache directory and creates it, including parents, when absent.
     */
    public FileTextCache(Context ctx) {
        this.cacheDir = getDiskCacheDir(ctx, CACHE_DIR_NAME);
        if (null != cacheDir && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 判断文本是否存在并且在24小时内修改过, 过期则删除
     */
    public boolean isCacheFresh(String name) {
        boolean status = false;
        // md5(name) gives a fixed-length name with no path separators, and the same name always
        // maps to the same file.
        File file = new File(this.cacheDir.getAbsolutePath() + File.separator + md5(name));
        if(file.exists()){
            long timeSize = System.currentTimeMillis() - file.lastModified();
            // 24*60*60*1000 is 86,400,000 ms, which fits in int. The comparison is strict, so a
            // file exactly 24 hours old still counts as fresh.
            boolean isOver24h = timeSize > 24*60*60*1000;
            if (isOver24h) {
                file.delete();
            } else {
                status = true;
            }
        }
        return status;
    }

    /**
     * 读取缓存的文本
     */
    public String readText(String name) {
        File file = new File(this.cacheDir.getAbsolutePath() + File.separator + md5(name));
        return readFile(file);
    }

    /**
     * Decodes UTF-8 one char at a time. Any IOException, including a missing file, yields null,
     * while an empty file yields "".
     */
    private String readFile(File file) {
        String str = null;
        StringBuffer buffer = new StringBuffer();
        FileInputStream fis = null;
        Reader reader = null;
        try {
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
            int ch;
            while ((ch = reader.read()) > -1) {
                buffer.append((char) ch);
            }
            str = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * 缓存文本
     */
    public boolean writeText(String name, String text) throws IOException {
        String path = this.cacheDir.getAbsolutePath() + File.separator + md5(name);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path), 2014);
            out.write(text.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return false;
    }

    /**
     * 生成固定长度的 Hash Key 32位
     * Java 自带的 String.hashCode 生成的不能保证长度固定
     */
    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(string.hashCode());
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking turns the signed byte into 0..255, and single-digit results are zero-padded,
            // so 0x05 becomes "05".
            String h = Integer.toHexString(0xFF & digest[i]);
            if (h.length() == 1) {
                builder.append('0');
            }
            builder.append(h);
        }
        return builder.toString();
    }

    /**
     * GINGERBREAD is API level 9 and FROYO is API level 8. These gate getUsableSpace,
     * isExternalStorageRemovable and getExternalCacheDir.
     */
    public static boolean supportsUsableSpaceApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean supportsExternalCacheApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * 获取文件目录可用空间
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long getUsableSpace(File path) {
        final long availableSpace;
        if (supportsUsableSpaceApi()) {
            availableSpace = path.getUsableSpace();
        } else {
            StatFs stats = new StatFs(path.getPath());
            long blockSize = stats.getBlockSize();
            long availableBlocks = stats.getAvailableBlocks();
            // Both operands are long, so the product is computed in long. For example, 1000 blocks
            // of 4096 bytes gives 4,096,000 bytes.
            availableSpace = availableBlocks * blockSize;
        }
        return availableSpace;
    }

    /**
     * 获取缓存文件目录
     * <p/>
     * 优先获取外部缓存目录
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        final boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        final String cachePath;
        // Uses the external cache when storage is mounted or when external storage is not
        // removable. Only mounted-false removable storage falls back to the internal cache.
        if (externalStorageAvailable || !isExternalStorageRemovable()) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            // 手机内置存储
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 外部存储是否可移动（拔插）
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        if (supportsUsableSpaceApi()) {
            return Environment.isExternalStorageRemovable();
        }
        // Before Gingerbread the query is unavailable, so external storage is assumed removable.
        return true;
    }

    /**
     * 获取外部存储缓存目录
     * <p/>
     * 如果{@link Build#VERSION_CODES.FROYO}不支持则自行构建
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context) {
        final File cacheDir;
        if (supportsExternalCacheApi()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            // Builds <external root>/Android/data/<package>/cache/ by hand on pre-Froyo platforms.
            final String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
            final String sdCardDir = Environment.getExternalStorageDirectory().getPath();
            cacheDir = new File(sdCardDir + cacheDirPath);
        }
        return cacheDir;
    }
}
