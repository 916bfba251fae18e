// com.b.a.a.r: loopj android-async-http 1.4.6's PersistentCookieStore under its renamed name; it is
// the served com.loopj.android.http.PersistentCookieStore, so both names share one stored file.
package com.b.a.a;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

public class r extends PersistentCookieStore {
	public r(Context context) {
		super(context);
	}
}
