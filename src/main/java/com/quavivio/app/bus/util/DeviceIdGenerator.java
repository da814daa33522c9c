/*
 * Builds a device fingerprint from the telephony device ID, eight Build fields and the Android ID.
 * The joined string is hashed with MD5 and rendered as 32 uppercase hex characters, and each
 * intermediate value is logged through LogUtil.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * imei + Build.PRODUCT+Build.DEVICE+Build.BOARD+Build.MANUFACTURER+Build.BRAND+
 * Build.MODEL+Build.HARDWARE+Build.FINGERPRINT+Settings.Secure.ANDROID_ID
 * 取MD5值
 */
public class DeviceIdGenerator {

    /**
     * Needs a Context that can supply the telephony service and the content resolver. A throwing
     * getDeviceId is reported to the Bugly crash reporter, and the device-ID part falls back to an
     * empty string.
     */
    public static String generateDeviceId(Context context) {
        String deviceId = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = tm.getDeviceId();// 获取deviceId
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            deviceId = "";
        }
        LogUtil.log("imei=" + deviceId);

        String buildInfo = Build.PRODUCT + Build.DEVICE + Build.BOARD + Build.MANUFACTURER + Build.BRAND + Build.MODEL
                + Build.HARDWARE + Build.FINGERPRINT;
        LogUtil.log("hardward info:" + buildInfo);

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);// 获取android id
        LogUtil.log("android_id:" + androidId);

        // String concatenation turns a null device ID or Android ID into the literal text "null",
        // so the result stays deterministic for that device state.
        String id = deviceId + buildInfo + androidId;
        LogUtil.log("deviceId=" + id);


        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logException(e);
        }
        messageDigest.update(id.getBytes(), 0, id.length());
        byte[] bytesRet = messageDigest.digest();
        String strRet = new String();
        // Each byte is masked to 0..255 and padded to two hex digits. For example, byte 0x0A gives
        // "0a" and byte -1 gives 255, which is "ff". Sixteen digest bytes produce 32 characters.
        for (int j = 0; j < bytesRet.length; j++) {
            int intTmp = bytesRet[j] & 0XFF;
            if (intTmp <= 0xf) {
                strRet += "0";
            }
            strRet += Integer.toHexString(intTmp);
        }
        strRet = strRet.toUpperCase();
        LogUtil.log("生成的设备指纹：" + strRet);

        return strRet;
    }
}
