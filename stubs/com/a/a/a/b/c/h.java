// Stand-in for the Aliyun OSS 1.x client: OSSException, why an upload failed.
package com.a.a.a.b.c;

public class h extends Exception {

	public h(Exception cause) {
		super(cause);
	}
}
