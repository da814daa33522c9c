/*
 * An AbsoluteSizeSpan subclass with its own Parcelable creator, so a parcel can be read back into
 * this type instead of the base span.
 */
package com.quavivio.app.bus.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.AbsoluteSizeSpan;

public class CustomeAbsoluteSizeSpan extends AbsoluteSizeSpan {

	public CustomeAbsoluteSizeSpan(int size) {
		super(size);
	}

	/**
	 * When dip is true the size is in density-independent pixels, otherwise in pixels.
	 */
	public CustomeAbsoluteSizeSpan(int size, boolean dip) {
		super(size, dip);
	}

	public CustomeAbsoluteSizeSpan(Parcel src) {
		super(src);
	}
	
	public static final Parcelable.Creator<CustomeAbsoluteSizeSpan> CREATOR
    = new Parcelable.Creator<CustomeAbsoluteSizeSpan>() {
		 public CustomeAbsoluteSizeSpan createFromParcel(Parcel p) {
             return new CustomeAbsoluteSizeSpan(p);
         }

         public CustomeAbsoluteSizeSpan[] newArray(int size) {
             return new CustomeAbsoluteSizeSpan[size];
         }
     };
}
