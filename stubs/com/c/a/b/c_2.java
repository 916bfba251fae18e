// com.c.a.b.c_2: Universal Image Loader 1.9.4's DisplayImageOptions under its renamed name (c_2.a_2
// its Builder); the same as DisplayImageOptions, holding the served options.
package com.c.a.b;

public class c_2 extends DisplayImageOptions {
	c_2(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		super(options);
	}

	public static class a_2 extends Builder {
	}
}
