package com.norleren.musicpiceteacher.widget.photo;

import android.view.View;

/**
 * Listeners of PhotoView.
 */
public class PhotoViewListeners {

	/**
	 * Called only for confirmed single taps, never for double taps.
	 */
	public interface OnViewTapListener {

		/**
		 * A single tap on the view; x and y are in the view's coordinates.
		 */
		void onViewTap(View view, float x, float y);
	}
}
