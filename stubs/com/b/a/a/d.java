// com.b.a.a.d: loopj android-async-http 1.4.6's AsyncHttpResponseHandler under its renamed name.
// The served com.loopj.android.http.AsyncHttpResponseHandler's onSuccess, onFailure and onFinish
// call the renamed callbacks a(...) below.
package com.b.a.a;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class d extends AsyncHttpResponseHandler implements w {
	/** onSuccess */
	public abstract void a(int statusCode, Header[] headers, byte[] responseBody);

	/** onFailure */
	public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	/** onFinish: after success or failure. */
	public void a() {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		a(statusCode, headers, responseBody);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		a(statusCode, headers, responseBody, error);
	}

	@Override
	public void onFinish() {
		a();
	}
}
