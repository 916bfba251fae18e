// Stand-in for the Aliyun OSS 1.x client: OSSData, an object's bytes and their upload. The upload
// is an HTTP PUT to <endpoint>/<bucket>/<key> on a plain thread; the callback hears of it on the
// main looper.
package com.alibaba.sdk.android.oss.storage;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSData {

	private static final int CHUNK = 8192;

	private final OSSBucket bucket;
	private final String key;
	private byte[] data;
	private String contentType;
	private boolean sendMd5;

	public OSSData(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	public void enableUploadCheckMd5sum() {
		sendMd5 = true;
	}

	/** Signed and sent on a plain thread (the app's token generator waits there for a request of its own). */
	public void uploadInBackground(final SaveCallback callback) {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> upload(callback, main)).start();
	}

	private void upload(SaveCallback callback, Handler main) {
		try {
			String md5 = sendMd5 ? Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)) : "";
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			String date = format.format(new Date(System.currentTimeMillis() + bucket.clockOffset));
			String resource = "/" + bucket.name + "/" + key;
			String token = bucket.tokenGenerator == null ? null
					: bucket.tokenGenerator.generateToken("PUT", md5, contentType, date, "", resource);
			HttpURLConnection conn = (HttpURLConnection) new URL(bucket.endpoint + resource).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setRequestProperty("Date", date);
			if (sendMd5) {
				conn.setRequestProperty("Content-MD5", md5);
			}
			if (token != null) {
				conn.setRequestProperty("Authorization", token);
			}
			try (OutputStream out = conn.getOutputStream()) {
				for (int sent = 0; sent < data.length; ) {
					int n = Math.min(CHUNK, data.length - sent);
					out.write(data, sent, n);
					sent += n;
					final int done = sent;
					main.post(() -> callback.onProgress(key, done, data.length));
				}
			}
			int status = conn.getResponseCode();
			conn.disconnect();
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " for " + resource);
			}
			main.post(() -> callback.onSuccess(key));
		} catch (Exception ex) {
			main.post(() -> callback.onFailure(key, new OSSException(ex)));
		}
	}
}
