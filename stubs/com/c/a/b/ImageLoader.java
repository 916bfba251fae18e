// com.c.a.b.ImageLoader: Universal Image Loader 1.9.4's ImageLoader under the clear name part of the
// code uses; it is the served com.nostra13.universalimageloader.core.ImageLoader, and its one
// instance is d_2's (the renamed name of the same class).
package com.c.a.b;

import android.widget.ImageView;

public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
	public static ImageLoader getInstance() {
		return d_2.a();
	}

	/** displayImage with the options built under the clear name. */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options == null ? null : options.options);
	}
}
