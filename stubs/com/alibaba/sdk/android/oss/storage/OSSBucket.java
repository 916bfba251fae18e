// Stand-in for the Aliyun OSS 1.x client: OSSBucket, a bucket with the settings its uploads use.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.TokenGenerator;

public class OSSBucket {

	final String name;
	final String endpoint;
	final TokenGenerator tokenGenerator;
	final long clockOffset;

	public OSSBucket(String name, String endpoint, TokenGenerator tokenGenerator, long clockOffset) {
		this.name = name;
		this.endpoint = endpoint;
		this.tokenGenerator = tokenGenerator;
		this.clockOffset = clockOffset;
	}
}
