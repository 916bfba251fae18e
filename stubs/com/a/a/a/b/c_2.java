// Stand-in for the Aliyun OSS 1.x client: OSSServiceProvider, the one OSSService. Objects go to
// <endpoint>/<bucket>/<key>; the endpoint is the system property oss.endpoint, else
// "https://" + the host id.
package com.a.a.a.b;

import android.content.Context;

import com.a.a.a.b.c.b;
import com.a.a.a.b.c.r;
import com.a.a.a.b.d.d;
import com.a.a.a.b.d.e;

public class c_2 implements b_2 {

	private static final c_2 INSTANCE = new c_2();
	private static final String ENDPOINT = System.getProperty("oss.endpoint");

	private String hostId;
	private r tokenGenerator;
	private long clockOffset;

	/** getService */
	public static c_2 a() {
		return INSTANCE;
	}

	@Override
	public void a(Context context) {
		// Nothing is kept on the device.
	}

	@Override
	public void b(String hostId) {
		this.hostId = hostId;
	}

	@Override
	public void a(b type) {
		// ORIGIN_AKSK is the only type: every request is signed by the token generator.
	}

	@Override
	public void a(r generator) {
		tokenGenerator = generator;
	}

	@Override
	public void a(long epochSec) {
		clockOffset = epochSec * 1000 - System.currentTimeMillis();
	}

	@Override
	public d a(String bucketName) {
		return new d(bucketName, ENDPOINT != null ? ENDPOINT : "https://" + hostId, tokenGenerator, clockOffset);
	}

	@Override
	public e b(d bucket, String key) {
		return new e(bucket, key);
	}
}
