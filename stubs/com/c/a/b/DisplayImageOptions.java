// com.c.a.b.DisplayImageOptions: Universal Image Loader 1.9.4's DisplayImageOptions under its clear
// name; it holds the served com.nostra13.universalimageloader.core.DisplayImageOptions that its
// Builder (the served Builder, with the renamed method names) builds. c_2 is the renamed name.
package com.c.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class DisplayImageOptions {
	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder extends com.nostra13.universalimageloader.core.DisplayImageOptions.Builder {
		/** showImageOnLoading */
		public Builder b(int imageRes) {
			showImageOnLoading(imageRes);
			return this;
		}

		/** showImageForEmptyUri */
		public Builder c(int imageRes) {
			showImageForEmptyUri(imageRes);
			return this;
		}

		/** showImageOnFail */
		public Builder d(int imageRes) {
			showImageOnFail(imageRes);
			return this;
		}

		/** cacheInMemory */
		public Builder b(boolean cacheInMemory) {
			cacheInMemory(cacheInMemory);
			return this;
		}

		/** cacheOnDisk */
		public Builder d(boolean cacheOnDisk) {
			cacheOnDisk(cacheOnDisk);
			return this;
		}

		/** displayer */
		public Builder a(BitmapDisplayer displayer) {
			displayer(displayer);
			return this;
		}

		/** bitmapConfig */
		public Builder a(Bitmap.Config bitmapConfig) {
			bitmapConfig(bitmapConfig);
			return this;
		}

		/** imageScaleType */
		public Builder a(ImageScaleType imageScaleType) {
			imageScaleType(imageScaleType);
			return this;
		}

		/** build */
		public c_2 d() {
			return new c_2(build());
		}
	}
}
