// Stand-in for the Umeng update SDK's UmengUpdateAgent: every check answers "no update", so no
// update dialog is ever shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static final int STATUS_NO = 1;

	private static UmengUpdateListener updateListener;

	/** With no update there is nothing to force. */
	public static void forceUpdate(Context context) {
	}

	public static void update(Context context) {
		if (updateListener != null) {
			// Answered at once, not after a network check as in the SDK.
			updateListener.onUpdateReturned(STATUS_NO, null);
		}
	}

	/** There is never an update to pop up. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** No dialog, so it is never told of a button. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return false;
	}

	/** There is never an update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
