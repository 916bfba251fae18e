// Stand-in for the Aliyun OSS 1.x client: OSSException, why an upload failed.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(Exception cause) {
		super(cause);
	}
}
