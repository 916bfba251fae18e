package com.norleren.musicpiceteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.AuthFlow;
import com.norleren.musicpiceteacher.api2.LoginRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What the tests share: waiting for the server's answers, signing in, reading a screen. */
public final class Screens {
	/** The teacher the stand-in server's seed holds (status 1, full profile). */
	public static final String SEEDED_PHONE = "13800000001";
	public static final String SEEDED_PASSWORD = "abc123";
	public static final String SEEDED_ID = "34a32620-576c-11e5-9e88-f3ea24080614";

	/**
	 * Starts at a clock-derived value below 1000000 and counts up, so every newTeacher in one run
	 * gets its own number.
	 */
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private Screens() {
	}

	/** Runs the main looper until done holds; loopj answers there from its own threads. */
	public static void idleUntil(String what, BooleanSupplier done) {
		// Gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idled before each check, so answers posted from loopj's threads have run when done
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// Gives the worker threads time between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Submits a flow and waits for its answer; returns the message on success, fails otherwise. */
	public static String submit(AuthFlow flow) {
		Result r = new Result();
		flow.submit(r);
		idleUntil("auth flow", () -> r.done);
		if (r.error != null) {
			fail(r.error);
		}
		return r.value;
	}

	/** Signs in through the app's own login and profile load, as LoginActivity does. */
	public static void signIn(String phone, String password) {
		submit(AuthFlow.forLogin(phone, password));
		Result r = new Result();
		new LoginRequest().login(r);
		idleUntil("profile", () -> r.done);
		// The profile load must end without error, or the sign-in fails the test.
		assertEquals(null, r.error);
	}

	/** Registers a new teacher with the code the server issued; the teacher stays signed in. */
	public static String newTeacher() {
		// Padded to eight digits: 42 gives "13900000042", eleven digits in all.
		String phone = "139" + String.format("%08d", phones.incrementAndGet());
		submit(AuthFlow.forSendCode(phone));
		// The code comes from the server's record, not from an SMS.
		String code = TestApp.server.smsCode(phone);
		submit(AuthFlow.forRegister(phone, "pass123", "pass123", code));
		return phone;
	}

	/**
	 * Gives the teacher what students and experts left for the seeded teacher (seed.json): copies
	 * of the records of these kinds, order ids suffixed with "-" and the teacher's phone.
	 */
	public static void seedRecords(String phone, String... kinds) throws JSONException {
		String id = TestApp.server.store.teacher(phone).getString("user_id");
		// The server's threads use the same store, so the records are added under its lock.
		synchronized (TestApp.server.store) {
			for (String kind : kinds) {
				JSONArray seeded = TestApp.server.store.seed.getJSONArray(kind);
				for (int i = 0; i < seeded.length(); i++) {
					// Copied through its string form, so the put does not change the seed record.
					JSONObject r = new JSONObject(seeded.getJSONObject(i).toString()).put("teacher_id", id);
					// Records without an order id get none; the others get the phone as a suffix,
					// so copies made for different teachers have different order ids.
					if (!r.optString("order_id").isEmpty()) {
						r.put("order_id", r.getString("order_id") + "-" + phone);
					}
					TestApp.server.store.records.get(kind).put(r);
				}
			}
		}
	}

	/** The screen the activity started last; fails if it is not the given one. */
	public static Intent started(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** What the stand-in server serves at url (the object store for uploads). */
	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of every visible TextView under a view, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		// An invisible view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so there are no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** A callback that remembers what it got. */
	public static class Result implements ResponseCallback<String> {
		/**
		 * Volatile because idleUntil's loop reads it while the answer sets it.
		 */
		public volatile boolean done;
		public String value;
		public String error;
		public int code;

		@Override
		public void onSuccess(String results) {
			value = results;
			// done is set last, so a waiter that sees it also sees the value.
			done = true;
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			code = errorCode;
			// Format "code: message", such as "400: 验证码错误".
			error = errorCode + ": " + errorMessage;
			// Set last, after code and error.
			done = true;
		}

		@Override
		public void onFinish() {
		}
	}
}
