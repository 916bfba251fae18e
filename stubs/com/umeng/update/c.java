// Stand-in for the Umeng update SDK (UmengUpdateAgent): every check answers "no update", so no
// update dialog is ever shown.
package com.umeng.update;

import android.content.Context;

public class c {

	private static final int STATUS_NO = 1;

	private static d updateListener;

	/** forceUpdate: with no update there is nothing to force. */
	public static void b(Context context) {
	}

	/** update */
	public static void c(Context context) {
		if (updateListener != null) {
			updateListener.a(STATUS_NO, null);
		}
	}

	/** setUpdateAutoPopup: there is never an update to pop up. */
	public static void d(boolean autoPopup) {
	}

	/** setUpdateListener */
	public static void a(d listener) {
		updateListener = listener;
	}

	/** setDialogListener: no dialog, so it is never told of a button. */
	public static void a(a_2 listener) {
	}

	/** isIgnore */
	public static boolean d(Context context, f response) {
		return false;
	}

	/** showUpdateDialog: there is never an update to show. */
	public static void a(Context context, f response) {
	}
}
