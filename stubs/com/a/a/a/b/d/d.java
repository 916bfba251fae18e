// Stand-in for the Aliyun OSS 1.x client: OSSBucket, a bucket with the settings its uploads use.
package com.a.a.a.b.d;

import com.a.a.a.b.c.r;

public class d {

	final String name;
	final String endpoint;
	final r tokenGenerator;
	final long clockOffset;

	public d(String name, String endpoint, r tokenGenerator, long clockOffset) {
		this.name = name;
		this.endpoint = endpoint;
		this.tokenGenerator = tokenGenerator;
		this.clockOffset = clockOffset;
	}
}
