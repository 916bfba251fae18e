// com.c.a.b.f.ImageLoadingListener: Universal Image Loader 1.9.4's ImageLoadingListener with the
// callback names the code overrides (a = onLoadingStarted, b = onLoadingCancelled); the served
// com.nostra13.universalimageloader.core.listener.ImageLoadingListener calls are handed on to them.
package com.c.a.b.f;

import android.view.View;

import com.c.a.b.a.FailReason;

public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	/** onLoadingStarted */
	void a(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/** onLoadingCancelled */
	void b(String imageUri, View view);

	@Override
	default void onLoadingStarted(String imageUri, View view) {
		a(imageUri, view);
	}

	@Override
	default void onLoadingFailed(String imageUri, View view,
			com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		onLoadingFailed(imageUri, view, new FailReason(failReason));
	}

	@Override
	default void onLoadingCancelled(String imageUri, View view) {
		b(imageUri, view);
	}
}
