// com.b.a.a.v: loopj android-async-http 1.4.6's RequestParams under its renamed name; it is the
// served com.loopj.android.http.RequestParams, with put renamed a.
package com.b.a.a;

import java.util.Map;

import com.loopj.android.http.RequestParams;

public class v extends RequestParams {
	public v() {
	}

	public v(Map<String, String> source) {
		super(source);
	}

	public v(Object... keysAndValues) {
		super(keysAndValues);
	}

	public void a(String key, String value) {
		put(key, value);
	}

	public void a(String key, int value) {
		put(key, value);
	}

	public void a(String key, long value) {
		put(key, value);
	}

	/** Arrays, lists, sets and maps go as nested parameters; anything else as its toString(). */
	public void a(String key, Object value) {
		put(key, value);
	}
}
