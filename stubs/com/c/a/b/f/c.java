// com.c.a.b.f.c: Universal Image Loader 1.9.4's PauseOnScrollListener under its renamed name; it is
// the served com.nostra13.universalimageloader.core.listener.PauseOnScrollListener.
package com.c.a.b.f;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class c extends PauseOnScrollListener {
	public c(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
	}
}
