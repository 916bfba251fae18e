// com.b.a.a.ab: loopj android-async-http 1.4.6's SyncHttpClient under its renamed name; the
// calls of b run on the served com.loopj.android.http.SyncHttpClient, on the calling thread.
package com.b.a.a;

import org.apache.http.conn.scheme.SchemeRegistry;

import com.loopj.android.http.SyncHttpClient;

public class ab extends b {
	public ab(SchemeRegistry schemeRegistry) {
		super(new SyncHttpClient(schemeRegistry));
	}
}
