/*
 * Finds images in Glide's photo cache directory by SHA-256 hashing the URI into a hex file name
 * that ends in ".0". getCachePath builds that path. getCachedFile returns the path as a File only
 * if a regular file exists there. decodeCachedBitmap hands the path to BitmapFactory.
 */
package com.quavivio.app.bus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quavivio.app.bus.BusOnlineApp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCacheUtil {
    
    public static File getCachedFile(String uri) {
        
        String filePath = getCachePath(uri);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return file;
            }
        }
        
        return null;
    }

    /**
     * Returns null for a null uri, and an empty string when the cache directory is missing or does
     * not exist. A File built from "" fails the exists check in getCachedFile, and
     * decodeCachedBitmap skips both cases through TextUtils.isEmpty.
     */
    public static String getCachePath(String uri) {
        
        String path = null;
        
        if (uri != null) {
        
            String extension = null;
            // The lock on the class lets only one thread at a time create and run the digest.
            synchronized (ImageCacheUtil.class) {
                MessageDigest messageDigest;
                try {
                    messageDigest = MessageDigest.getInstance("SHA-256");
                    messageDigest.update(uri.getBytes("UTF-8"));
                    extension = com.bumptech.glide.util.Util.sha256BytesToHex(messageDigest.digest());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            
            File cacheDir = com.bumptech.glide.Glide.getPhotoCacheDir(BusOnlineApp.mApp.getApplicationContext());
            if(cacheDir != null && cacheDir.exists()) {
                // Path format: cache directory, separator, 64-character hex digest, then ".0".
                path = cacheDir.getAbsolutePath() + File.separator + extension + ".0";
            } 
            else {
                path = "";
            }
        }
        
        return path;
    }
    
    public static Bitmap decodeCachedBitmap(String uri) {
        String path = getCachePath(uri);
        if (!TextUtils.isEmpty(path)) {
            return BitmapFactory.decodeFile(path);
        }
        
        return null;
    }

}
