/*
 * Holds reminder and display settings for a favourite, as strings plus a day-of-week map. clone
 * gives the copy its own weekData map, so editing one map does not change the other. equals and
 * hashCode cover the same five fields with null handling, so an edited copy can be compared with
 * the original. remindOpen and allDayRemind turn the string codes into booleans.
 */
package com.quavivio.app.bus.bean;

import android.text.TextUtils;

import com.quavivio.app.bus.util.AppInitHelper;

import java.io.Serializable;
import java.util.HashMap;

public class FavSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 2838112781675125414L;

    public String unfold; // 0 展开，1 收起
    public String remindStatus; // 0 关闭，1开启
    public String hourData; // 小时们
    public HashMap<String, String> weekData; // 星期 key：0,1,2,3,4,5,6
    public String timeState; // 1 自定义，0 全天

    @Override
    protected FavSettings clone() throws CloneNotSupportedException {
        FavSettings set = (FavSettings) super.clone();
        set.unfold = this.unfold;
        set.remindStatus = this.remindStatus;
        set.hourData = this.hourData;
        // HashMap.clone is shallow, but the keys and values are immutable Strings, so the copied
        // map is fully separate. The other fields are Strings and can be shared.
        set.weekData = this.weekData == null ? null : (HashMap<String, String>) this.weekData.clone();
        set.timeState = this.timeState;

        return set;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (this == null || o == null) {
            return false;
        }

        if (!(o instanceof FavSettings)) {
            return false;
        }

        FavSettings obj = (FavSettings) o;

        // Checked from obj's side: a null in obj needs a null here, and a non-null in obj must
        // equal this field, which also rejects a null here.
        if ((obj.unfold == null && this.unfold != null)
                || (obj.unfold != null && !obj.unfold.equals(this.unfold))) {
            return false;
        }

        if ((obj.remindStatus == null && this.remindStatus != null)
                || (obj.remindStatus != null && !obj.remindStatus.equals(this.remindStatus))) {
            return false;
        }

        if ((obj.hourData == null && this.hourData != null)
                || (obj.hourData != null && !obj.hourData.equals(this.hourData))) {
            return false;
        }

        if ((obj.weekData == null && this.weekData != null)
                || (obj.weekData != null && !obj.weekData.equals(this.weekData))) {
            return false;
        }

        if ((obj.timeState == null && this.timeState != null)
                || (obj.timeState != null && !obj.timeState.equals(this.timeState))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same five fields as equals with the multiplier 31, null counting as 0, so
        // equal settings hash alike.
        int result = unfold == null ? 0 : unfold.hashCode();
        result = 31 * result + (remindStatus == null ? 0 : remindStatus.hashCode());
        result = 31 * result + (hourData == null ? 0 : hourData.hashCode());
        result = 31 * result + (weekData == null ? 0 : weekData.hashCode());
        result = 31 * result + (timeState == null ? 0 : timeState.hashCode());
        return result;
    }

    /**
     * 提醒是否开启
     */
    public boolean remindOpen() {
        // True only when remindStatus is exactly "1". TextUtils.equals accepts null, and null, "0"
        // or any other text reads as off.
        return (!AppInitHelper.isEmpty(this.remindStatus)) && TextUtils.equals(this.remindStatus, "1");
    }

    /**
     * 全天提醒
     */
    public boolean allDayRemind() {
        // True only when timeState is exactly "0". "1" marks custom timing, per the field comment.
        return (!AppInitHelper.isEmpty(this.timeState)) && TextUtils.equals(this.timeState, "0");
    }

    @Override
    public String toString() {
        return "FavSettings{" +
                "unfold='" + unfold + '\'' +
                ", remindStatus='" + remindStatus + '\'' +
                ", hourData='" + hourData + '\'' +
                ", weekData=" + weekData +
                ", timeState='" + timeState + '\'' +
                '}';
    }
}
