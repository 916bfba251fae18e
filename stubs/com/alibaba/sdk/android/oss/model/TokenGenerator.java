// Stand-in for the Aliyun OSS 1.x client: TokenGenerator, which signs each request; its answer is
// sent as the Authorization header.
package com.alibaba.sdk.android.oss.model;

public abstract class TokenGenerator {

	public abstract String generateToken(String httpMethod, String md5, String type, String date,
			String ossHeaders, String resource);
}
