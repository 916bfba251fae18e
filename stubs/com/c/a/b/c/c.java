// com.c.a.b.c.c: Universal Image Loader 1.9.4's RoundedBitmapDisplayer under its renamed name; it is
// the served com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.
package com.c.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c extends RoundedBitmapDisplayer {
	public c(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
