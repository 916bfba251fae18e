// Stand-in for the Aliyun OSS 1.x client: AuthenticationType.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	ORIGIN_AKSK
}
