/*
 * Passes every touch to a GestureDetector and forwards confirmed single taps, with their view
 * coordinates, to the listener set by setOnViewTapListener.
 */
package com.norleren.musicpiceteacher.widget.photo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view for the full-screen photo pager. A single tap is reported to the tap listener.
 */
public class PhotoView extends ImageView {

	private PhotoViewListeners.OnViewTapListener tapListener;
	private final GestureDetector detector;

	public PhotoView(Context context) {
		super(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes onTouchEvent return true, so the view keeps
				// receiving the rest of the gesture and taps can be detected.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewListeners.OnViewTapListener listener) {
		tapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ImageView's own touch handling is skipped, so click listeners set on this view are not
		// fired by touches.
		return detector.onTouchEvent(event);
	}
}
