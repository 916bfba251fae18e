package com.norleren.musicpiceteacher;

import com.loopj.android.http.AsyncHttpClient;
import com.norleren.musicpiceteacher.activity.RegisterActivity;

import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

/**
 * The app as tests run it: the stand-in API server from stubs/ is started once, on a free loopback
 * port, and the app's settings point at it before TeacherContext loads ApiUrls.
 */
public class TestApp extends TeacherContext {
	/**
	 * Static, so the one server outlives each test's application object.
	 */
	public static ApiServer server;
	/**
	 * A thread whose stack holds a frame of one of these classes is still running a request or an
	 * image load.
	 */
	private static final List<String> WORK = Arrays.asList("com.loopj.android.http.AsyncHttpRequest",
			"com.nostra13.universalimageloader.core.ImageLoaderEngine$1", "com.nostra13.universalimageloader.core.LoadAndDisplayImageTask",
			"com.nostra13.universalimageloader.core.ProcessAndDisplayImageTask");

	@Override
	public void onCreate() {
		// onCreate runs for every test, but the server starts only the first time.
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port.
				server = ApiServer.start(0, null);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			// Set before super.onCreate, which loads ApiUrls from these properties.
			System.setProperty("api.baseUrl", server.baseUrl());
			System.setProperty("oss.endpoint", server.baseUrl());
		}
		// loopj runs every request in one shared HttpContext, so a request running beside another
		// (the OSS time request the app sends at start, say) can be handed the other's released
		// connection and fail before it is sent; it is retried instead
		AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// a sign-up screen's code countdown ticks for a minute unless the screen's onDestroy stops
		// it; one a test left open is stopped the same way, or its ticks would reach later tests
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The countdown thread is told apart by being declared inside RegisterActivity.
			if (thread.getClass().getEnclosingClass() == RegisterActivity.class) {
				thread.interrupt();
				try {
					// Joined, so no tick comes after this point.
					thread.join();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// requests and image loads a test left running would answer into the next test's setup,
		// which lays out this test's windows again before the app exists
		long end = System.currentTimeMillis() + 15000;
		// Waits at most 15 seconds, then terminates anyway.
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> WORK.contains(frame.getClassName())))) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		super.onTerminate();
	}
}
