/*
 * Error type built on the OSS SDK's OSSData; the constructor passes the bucket and error code
 * straight to it.
 */
package com.norleren.musicpiceteacher.model;

import java.io.Serializable;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class NetworkError extends OSSData implements Serializable {

	public NetworkError(OSSBucket message, String errcode) {
		super(message, errcode);
	}
}
