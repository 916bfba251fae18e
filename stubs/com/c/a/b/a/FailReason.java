// com.c.a.b.a.FailReason: Universal Image Loader 1.9.4's FailReason; it carries the type and cause
// of the served com.nostra13.universalimageloader.core.assist.FailReason it is made from.
package com.c.a.b.a;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {
	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
