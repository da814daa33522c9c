// Stand-in for Umeng share's UMImage (sharing goes through the social apps and Umeng's servers, which no run here may reach): an image to share, as a bitmap or as an address.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	private Bitmap bitmap;
	private String url;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
