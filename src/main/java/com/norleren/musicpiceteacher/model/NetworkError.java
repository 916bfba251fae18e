package com.norleren.musicpiceteacher.model;

import java.io.Serializable;

/**
 * Serializable error type whose constructor only forwards its message and errcode to the
 * superclass.
 */
public class NetworkError extends com.a.a.a.b.d.e implements Serializable {

	public NetworkError(com.a.a.a.b.d.d message, String errcode) {
		super(message, errcode);
	}
}
