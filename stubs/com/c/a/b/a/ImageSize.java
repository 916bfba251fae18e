// com.c.a.b.a.ImageSize: Universal Image Loader 1.9.4's ImageSize; it is the served
// com.nostra13.universalimageloader.core.assist.ImageSize.
package com.c.a.b.a;

public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {
	public ImageSize(int width, int height) {
		super(width, height);
	}
}
