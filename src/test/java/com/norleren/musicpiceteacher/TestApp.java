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

	@Override
	public void onTerminate() {
		// a request left running would carry into the next test: loopj runs every request in one
		// shared HttpContext, where it can hand a new request its released connection, and its
		// answer would reach views the next test's setup lays out before the app exists
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")))) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		super.onTerminate();
	}
}
