// com.c.a.b.e_2: Universal Image Loader 1.9.4's ImageLoaderConfiguration under its renamed name; it
// holds the served configuration that e_2.a_2 (the served Builder, renamed methods) builds.
package com.c.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
	final ImageLoaderConfiguration configuration;

	e_2(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class a_2 extends ImageLoaderConfiguration.Builder {
		public a_2(Context context) {
			super(context);
		}

		/** defaultDisplayImageOptions */
		public a_2 a(DisplayImageOptions options) {
			defaultDisplayImageOptions(options.options);
			return this;
		}

		/** threadPoolSize */
		public a_2 a(int threadPoolSize) {
			threadPoolSize(threadPoolSize);
			return this;
		}

		/** build */
		public e_2 c() {
			return new e_2(build());
		}
	}
}
