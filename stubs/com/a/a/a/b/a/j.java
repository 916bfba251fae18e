// Stand-in for the Aliyun OSS 1.x client: SaveCallback, told of an upload's progress and end.
package com.a.a.a.b.a;

import com.a.a.a.b.c.h;

public abstract class j {

	/** onSuccess */
	public abstract void a(String objectKey);

	/** onProgress */
	public abstract void a(String objectKey, int byteCount, int totalSize);

	/** onFailure */
	public abstract void a(String objectKey, h error);
}
