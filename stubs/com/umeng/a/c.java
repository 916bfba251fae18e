// Stand-in for Umeng analytics (MobclickAgent): records nothing, and the online config has no
// values, so callers keep their defaults.
package com.umeng.a;

import android.content.Context;

public class c {

	/** onPause */
	public static void a(Context context) {
	}

	/** onResume */
	public static void b(Context context) {
	}

	/** updateOnlineConfig */
	public static void d(Context context) {
	}

	/** onEvent */
	public static void b(Context context, String eventId) {
	}

	/** getConfigParams: "" like the real one for a key it has no value for. */
	public static String e(Context context, String key) {
		return "";
	}
}
