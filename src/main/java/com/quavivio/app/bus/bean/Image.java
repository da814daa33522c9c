/*
 * Describes one image record for local storage. Through BaseColumns it gains the _ID and _COUNT
 * column names, alongside its own table and column constants and public fields for path, md5,
 * date, position and total size.
 */
package com.quavivio.app.bus.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class Image implements Parcelable, BaseColumns {
    public static final String TABLE_NAME = "_image";
    public static final String COLUMN_NAME_PATH = "_path";
    public static final String COLUMN_NAME_MD5 = "_md5";
    public static final String COLUMN_NAME_LAT = "_lat";
    public static final String COLUMN_NAME_LNG = "_lng";
    public static final String COLUMN_NAME_DATE = "_date";
    public static final String COLUMN_NAME_TOTAL_BYTES = "_bytes";

    public String path;// 图片路径
    public String md5;// 上传后图片的md5值
    public long date;// 上传后图片的时间
    public double lat;// 图片所在纬度
    public double lng;// 图片所在经度

    public long totalSize;// 图片总长度（断点续传使用）

    /**
     * Returning 0 states that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
