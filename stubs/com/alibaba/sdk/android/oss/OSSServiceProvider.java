// Stand-in for the Aliyun OSS 1.x client: OSSServiceProvider, the one OSSService. Objects go to
// <endpoint>/<bucket>/<key>; the endpoint is the system property oss.endpoint, else
// "https://" + the host id.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSServiceProvider implements OSSService {

	private static final OSSServiceProvider INSTANCE = new OSSServiceProvider();
	private static final String ENDPOINT = System.getProperty("oss.endpoint");

	private String hostId;
	private TokenGenerator tokenGenerator;
	private long clockOffset;

	public static OSSServiceProvider getService() {
		return INSTANCE;
	}

	@Override
	public void setApplicationContext(Context context) {
		// Nothing is kept on the device.
	}

	@Override
	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	@Override
	public void setAuthenticationType(AuthenticationType type) {
		// ORIGIN_AKSK is the only type: every request is signed by the token generator.
	}

	@Override
	public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		tokenGenerator = generator;
	}

	@Override
	public void setCustomStandardTimeWithEpochSec(long epochSec) {
		clockOffset = epochSec * 1000 - System.currentTimeMillis();
	}

	@Override
	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName, ENDPOINT != null ? ENDPOINT : "https://" + hostId, tokenGenerator, clockOffset);
	}

	@Override
	public OSSData getOssData(OSSBucket bucket, String key) {
		return new OSSData(bucket, key);
	}
}
