// com.c.a.b.d_2: Universal Image Loader 1.9.4's ImageLoader under its renamed name (written d_2 beside
// the packages a, c and f); the one shared instance, handing on to the served ImageLoader.
package com.c.a.b;

import android.widget.ImageView;

public class d_2 extends ImageLoader {
	private static final d_2 instance = new d_2();

	/** getInstance */
	public static d_2 a() {
		return instance;
	}

	/** init */
	public void a(e_2 configuration) {
		init(configuration.configuration);
	}

	/** displayImage */
	public void a(String uri, ImageView imageView) {
		displayImage(uri, imageView);
	}

	/** displayImage; without options the configuration's default options apply. */
	public void a(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options == null ? null : options.options);
	}
}
