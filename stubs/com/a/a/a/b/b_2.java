// Stand-in for the Aliyun OSS 1.x client: OSSService, the settings and the factory of buckets and
// upload tasks (only the members the app calls).
package com.a.a.a.b;

import android.content.Context;

import com.a.a.a.b.c.b;
import com.a.a.a.b.c.r;
import com.a.a.a.b.d.d;
import com.a.a.a.b.d.e;

public interface b_2 {

	/** setApplicationContext */
	void a(Context context);

	/** setGlobalDefaultHostId */
	void b(String hostId);

	/** setAuthenticationType */
	void a(b type);

	/** setGlobalDefaultTokenGenerator */
	void a(r generator);

	/** setCustomStandardTimeWithEpochSec */
	void a(long epochSec);

	/** getOssBucket */
	d a(String bucketName);

	/** getOssData */
	e b(d bucket, String key);
}
