// Stand-in for the Aliyun OSS 1.x client: AuthenticationType.
package com.a.a.a.b.c;

public enum b {
	ORIGIN_AKSK
}
