// Stand-in for Umeng push (PushAgent): there is no push service here, so the device never
// registers and the register callback never runs.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void enable() {
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
	}
}
