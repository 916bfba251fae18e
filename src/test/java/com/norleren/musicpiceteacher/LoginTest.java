package com.norleren.musicpiceteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norleren.musicpiceteacher.activity.LoginActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void seededTeacherLogsInAndGoesOn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(Screens.SEEDED_PHONE);
		((EditText) login.findViewById(R.id.et_password)).setText(Screens.SEEDED_PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		Screens.idleUntil("login", () -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("34a32620-576c-11e5-9e88-f3ea24080614", TeacherContext.getInstance().account.title);
		assertNotNull(TeacherContext.getInstance().getTeacherProfile());
	}
}
