package com.norleren.musicpiceteacher;

import apiserver.ApiServer;

/**
 * The app as tests run it: the stand-in API server from stubs/ is started once, on a free loopback
 * port, and the app's settings point at it before TeacherContext loads ApiUrls.
 */
public class TestApp extends TeacherContext {
	public static ApiServer server;

	@Override
	public void onCreate() {
		if (server == null) {
			try {
				server = ApiServer.start(0, null);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("api.baseUrl", server.baseUrl());
			System.setProperty("oss.endpoint", server.baseUrl());
		}
		super.onCreate();
	}
}
