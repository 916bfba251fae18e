// Stand-in for the Aliyun OSS 1.x client: TokenGenerator, which signs each request; its answer is
// sent as the Authorization header.
package com.a.a.a.b.c;

public abstract class r {

	/** generateToken */
	public abstract String a(String httpMethod, String md5, String type, String date,
			String ossHeaders, String resource);
}
