/*
 * Walks the app's start sequence in Robolectric: the welcome splash, the guide on first launch,
 * and the login screen. Each screen is printed as it opens. After the splash delay, the welcome
 * activity finishes and names the next screen in its started intent. A second welcome launch in
 * the same run shows that first use has been recorded, because it skips the guide.
 */
package com.norleren.musicpiceteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norleren.musicpiceteacher.activity.GuideActivity;
import com.norleren.musicpiceteacher.activity.LoginActivity;
import com.norleren.musicpiceteacher.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the launcher, its splash, the guide on first use, then login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsWelcomeGuideOnFirstUseThenLogin() {
		// The explicit component lets launch() load the activity class by name, as it does for
		// every intent that follows.
		Activity welcome = launch(new Intent().setClassName("com.norleren.musicpiceteacher", WelcomeActivity.class.getName()));
		Intent next = afterSplash(welcome);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		Activity guide = launch(next);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// Moves the pager to its last page before the test presses the go button.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		show(guide);
		guide.findViewById(R.id.btn_go).performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = launch(next);
		assertTrue(Screens.texts(login).contains("登录"));

		// The guide is shown once: the next start goes from the splash straight to login.
		next = afterSplash(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		// The first run has already been through the guide, so this splash goes straight to login.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	private static Intent afterSplash(Activity welcome) {
		// Runs the main looper 1.6 seconds ahead so the splash delay passes, then expects the
		// splash to have finished itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	/**
	 * Builds the activity from the intent's own component class and runs it through setup so its
	 * views exist, then prints it.
	 */
	private static Activity launch(Intent intent) {
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		show(activity);
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints a screen the way the README's start command shows it. */
	private static void show(Activity activity) {
		// Uses the in-layout title bar where the screen has one and falls back to the activity's
		// title otherwise.
		TextView title = (TextView) activity.findViewById(R.id.tv_title_center);
		System.out.println("== " + activity.getClass().getSimpleName() + ": "
				+ (title != null ? title.getText() : activity.getTitle()) + "\n"
				+ Screens.texts(activity).trim().replace("\n", " | "));
	}
}
