// Stand-in for the Aliyun OSS 1.x client: OSSService, the settings and the factory of buckets and
// upload tasks (only the members the app calls).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public interface OSSService {

	void setApplicationContext(Context context);

	void setGlobalDefaultHostId(String hostId);

	void setAuthenticationType(AuthenticationType type);

	void setGlobalDefaultTokenGenerator(TokenGenerator generator);

	void setCustomStandardTimeWithEpochSec(long epochSec);

	OSSBucket getOssBucket(String bucketName);

	OSSData getOssData(OSSBucket bucket, String key);
}
