/*
 * Carries the update check answer between Android components as a Parcelable: writeToParcel
 * flattens the nine fields and CREATOR rebuilds them through the Parcel constructor.
 */
package com.quavivio.app.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of the update check. The fields are read and set directly.
 */
public class GoomeUpdateInfo implements Parcelable {

	public boolean update;
	public boolean patchUpdate;
	public String verCode;
	public String verName;
	public String desc;
	public String url;
	public String newMd5;
	public String targetSize;
	public String patchCode;

	public GoomeUpdateInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a field added to one must go at the same
	 * place in the other, or every later value shifts.
	 */
	protected GoomeUpdateInfo(Parcel in) {
		update = in.readByte() != 0;
		patchUpdate = in.readByte() != 0;
		verCode = in.readString();
		verName = in.readString();
		desc = in.readString();
		url = in.readString();
		newMd5 = in.readString();
		targetSize = in.readString();
		patchCode = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans travel as one byte, 1 or 0; the reader treats any nonzero byte as true.
		dest.writeByte((byte) (update ? 1 : 0));
		dest.writeByte((byte) (patchUpdate ? 1 : 0));
		dest.writeString(verCode);
		dest.writeString(verName);
		dest.writeString(desc);
		dest.writeString(url);
		dest.writeString(newMd5);
		dest.writeString(targetSize);
		dest.writeString(patchCode);
	}

	/**
	 * Android looks up this static field by the name CREATOR to unparcel the class.
	 */
	public static final Creator<GoomeUpdateInfo> CREATOR = new Creator<GoomeUpdateInfo>() {
		@Override
		public GoomeUpdateInfo createFromParcel(Parcel in) {
			return new GoomeUpdateInfo(in);
		}

		@Override
		public GoomeUpdateInfo[] newArray(int size) {
			return new GoomeUpdateInfo[size];
		}
	};
}
