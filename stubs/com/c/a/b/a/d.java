// com.c.a.b.a.d: Universal Image Loader 1.9.4's ImageScaleType under its renamed name; holds the
// served com.nostra13.universalimageloader.core.assist.ImageScaleType value the code names.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class d {
	public static final ImageScaleType IN_SAMPLE_INT = ImageScaleType.IN_SAMPLE_INT;
}
