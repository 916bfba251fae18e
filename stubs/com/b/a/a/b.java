// com.b.a.a.b: loopj android-async-http 1.4.6's AsyncHttpClient under its renamed name. It hands
// every call on to the served com.loopj.android.http.AsyncHttpClient (ab: a SyncHttpClient).
package com.b.a.a;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.SchemeRegistry;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

public class b {
	private final AsyncHttpClient client;

	public b(SchemeRegistry schemeRegistry) {
		this(new AsyncHttpClient(schemeRegistry));
	}

	b(AsyncHttpClient client) {
		this.client = client;
	}

	/** addHeader */
	public void a(String header, String value) {
		client.addHeader(header, value);
	}

	/** setEnableRedirects */
	public void a(boolean enableRedirects) {
		client.setEnableRedirects(enableRedirects);
	}

	/** setCookieStore */
	public void a(CookieStore cookieStore) {
		client.setCookieStore(cookieStore);
	}

	/** get */
	public RequestHandle b(String url, w handler) {
		return client.get(url, handler);
	}

	/** get */
	public RequestHandle b(String url, v params, w handler) {
		return client.get(url, params, handler);
	}

	/** post */
	public RequestHandle c(String url, v params, w handler) {
		return client.post(url, params, handler);
	}

	/** put */
	public RequestHandle d(String url, w handler) {
		return client.put(url, handler);
	}

	/** put */
	public RequestHandle d(String url, v params, w handler) {
		return client.put(url, params, handler);
	}

	/** delete */
	public RequestHandle e(String url, w handler) {
		return client.delete(url, handler);
	}
}
