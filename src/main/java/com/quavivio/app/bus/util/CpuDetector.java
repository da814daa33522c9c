/*
 * Detects the CPU vendor by scanning /proc/cpuinfo and caches the answer in preferences under
 * KEY_CPU_INFO. init only delegates to detectCpuVendor, and any later call returns early once a
 * vendor has been stored.
 */
package com.quavivio.app.bus.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuDetector {
    public static final String KEY_CPU_INFO = "cpu_info";
    public static final String VENDOR_INTEL = "intel";
    public static final String VENDOR_AMD = "amd";
    public static final String VENDOR_ARM = "arm";

    public static void init() {
        detectCpuVendor();
    }

    /**
     * Reads the whole cpuinfo output, lowercases it, and stores the first keyword found. If no
     * keyword matches or the read fails, nothing is stored, so the next call scans again.
     */
    public static void detectCpuVendor() {
        String vendor = PrefUtils.getString(KEY_CPU_INFO, "");
        if (!TextUtils.isEmpty(vendor)) {
            Log.i("felix", "cpu=" + vendor);
            return;
        }

        String defaultVendor = "";
        try {
            ProcessBuilder cmd;
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                // Lines are joined with no separator, because below only substring presence
                // matters.
                sb.append(readLine);
            }
            responseReader.close();
            defaultVendor = sb.toString().toLowerCase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Checks run in the order intel, amd, arm with plain substring tests, so text containing
        // both "intel" and "arm" stores "intel".
        if (defaultVendor.contains(VENDOR_INTEL)) {
            PrefUtils.putString(KEY_CPU_INFO, VENDOR_INTEL);
        } else if (defaultVendor.contains(VENDOR_AMD)) {
            PrefUtils.putString(KEY_CPU_INFO, VENDOR_AMD);
        } else if (defaultVendor.contains(VENDOR_ARM)) {
            PrefUtils.putString(KEY_CPU_INFO, VENDOR_ARM);
        }
    }
}
