/*
 * Robolectric tests of sign-in, registration, password reset, logout and session expiry. They
 * drive the real activities against the server object held by TestApp.server. Screens helpers type
 * into fields, wait on the looper with idleUntil and check which activity was started. Assertions
 * then read the server's store and the TeacherContext and UserPrefs singletons. State carries over
 * between tests in that store and those singletons, so the registering tests use freshPhone, and
 * some tests begin with signIn, newTeacher or logout to set the account state they need.
 */
package com.norleren.musicpiceteacher;

import static com.norleren.musicpiceteacher.Screens.text;
import static com.norleren.musicpiceteacher.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norleren.musicpiceteacher.activity.GuideActivity;
import com.norleren.musicpiceteacher.activity.LoginActivity;
import com.norleren.musicpiceteacher.activity.RegisterActivity;
import com.norleren.musicpiceteacher.activity.SettingActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.activity.WebActivity;
import com.norleren.musicpiceteacher.api2.AuthFlow;
import com.norleren.musicpiceteacher.api2.LoginRequest;
import com.norleren.musicpiceteacher.model.TextFields;
import com.norleren.musicpiceteacher.util.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
	@Test
	public void guideShowsEnterOnLastPageAndOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View go = guide.findViewById(R.id.btn_go);
		// The guide must show three page dots and keep the enter button hidden until page index 2.
		assertEquals(3, ((ViewGroup) guide.findViewById(R.id.viewpager_number)).getChildCount());
		assertEquals(View.GONE, go.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, go.getVisibility());
		// Going back hides the button again, so its visibility must follow the current page rather
		// than be set once.
		pager.setCurrentItem(1);
		assertEquals(View.GONE, go.getVisibility());
		pager.setCurrentItem(2);
		go.performClick();
		Screens.started(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void loginShowsServerRefusalThenSignsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, Screens.SEEDED_PHONE);
		type(login, R.id.et_password, "wrong12");
		login.findViewById(R.id.btn_login).performClick();
		// The login request completes asynchronously, so the test waits on the looper for the
		// refusal toast instead of asserting right after the click.
		Screens.idleUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		type(login, R.id.et_password, Screens.SEEDED_PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen, opens VerifyActivity and stores the seeded
		// user's id and a teacher profile in TeacherContext.
		Screens.idleUntil("login", login::isFinishing);
		Screens.started(login, VerifyActivity.class);
		assertEquals(Screens.SEEDED_ID, TeacherContext.getInstance().account.userId);
		assertNotNull(TeacherContext.getInstance().getTeacherProfile());
	}

	@Test
	public void sendCodeCountsDownAndSmsFillsCode() {
		String phone = freshPhone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_phone, phone);
		String code = sendCode(reg, phone);
		// Right after the code is sent, the button shows the first value of the countdown.
		assertEquals("60S", text(reg, R.id.btn_send_code));
		// The body is encoded as UTF-16BE, and its byte length is written as the last header byte.
		// The code sits between other words, so the receiver must pick it out of the text.
		byte[] text = ("验证码" + code + "，请勿泄露").getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// SMS-DELIVER from 1069, UCS-2 text
		pdu.writeBytes(new byte[] { 0, 4, 4, (byte) 0x81, 0x01, (byte) 0x96, 0, 8, 0x51, 1, 1, 0, 0, 0, 0, (byte) text.length });
		pdu.writeBytes(text);
		reg.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		// Delivers the broadcast so that the activity's receiver can write the code into et_code.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, text(reg, R.id.et_code));
	}

	@Test
	public void registerWithSmsCodeOpensVerify() throws Exception {
		String phone = freshPhone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_phone, phone);
		type(reg, R.id.et_code, sendCode(reg, phone));
		type(reg, R.id.et_password, "pass123");
		type(reg, R.id.et_c_password, "pass123");
		reg.findViewById(R.id.btn_register).performClick();
		// The first click is refused with this toast until the terms row is tapped.
		assertEquals("请勾选用户条款和隐私协议", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.ll_protocol).performClick();
		reg.findViewById(R.id.btn_register).performClick();
		Screens.idleUntil("register", reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Screens.started(reg, VerifyActivity.class);
		JSONObject teacher = TestApp.server.store.teacher(phone);
		// The new account has server status 2 and the typed password, and its id becomes the
		// signed-in user.
		assertEquals(2, teacher.getInt("status"));
		assertEquals("pass123", TestApp.server.store.passwords.get(teacher.getString("user_id")));
		assertEquals(teacher.getString("user_id"), TeacherContext.getInstance().account.userId);
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		String phone = Screens.newTeacher();
		// Logging out first means the reset runs with no cached password, which resetPassword
		// checks as null.
		TeacherContext.getInstance().logout();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_find_password).performClick();
		resetPassword(shadowOf(login).getNextStartedActivity(), phone, "找回密码", null);
	}

	@Test
	public void passwordChangedFromSettings() throws Exception {
		String phone = Screens.newTeacher();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_password).performClick();
		// From settings the teacher is signed in, so the new password is expected in the cached
		// account.
		resetPassword(shadowOf(settings).getNextStartedActivity(), phone, "修改密码", "newpw1");
	}

	@Test
	public void termsLinkLoadsServerPage() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.tv_service).performClick();
		Intent next = shadowOf(reg).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
		assertEquals("用户协议隐私条款", text(web, R.id.tv_title_center));
		// The web view must have loaded the terms path under the server's base address.
		assertEquals(TestApp.server.baseUrl() + "/common/others/service_terms",
				shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void logoutKeepsOnlyPhone() {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		// Signing in with the seeded account gives verify status 1. Logout must reset it to 2.
		assertEquals(1, UserPrefs.getInstance().getVerifyStatus());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_logout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("确定要退出登录吗？"));
		// button1 is the framework id of the dialog's confirm button.
		confirm.findViewById(android.R.id.button1).performClick();
		Screens.started(settings, LoginActivity.class);
		assertTrue(settings.isFinishing());
		// Logout keeps the phone in UserPrefs but clears the password and the user id.
		TextFields stored = UserPrefs.getInstance().getUser();
		assertEquals(Screens.SEEDED_PHONE, stored.phone);
		assertNull(stored.password);
		assertNull(stored.userId);
		assertEquals(2, UserPrefs.getInstance().getVerifyStatus());
		assertFalse(TeacherContext.getInstance().isLoggedIn());
	}

	@Test
	public void expiredSessionLogsInAgain() throws Exception {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		// The client still counts as signed in while the server no longer knows any of its
		// sessions. LoginRequest must sign in again and report success.
		forgetSessions(Screens.SEEDED_ID);
		Screens.Result r = new Screens.Result();
		new LoginRequest().login(r);
		Screens.idleUntil("profile", () -> r.done);
		assertEquals("登陆成功", r.value);
		// A new session for the seeded user shows that a fresh login reached the server.
		assertTrue(sessions().containsValue(Screens.SEEDED_ID));
	}

	/**
	 * Shared by both reset paths. title tells which mode RegisterActivity opened in, and
	 * cachedPassword is what TeacherContext should hold afterwards (null when logged out).
	 */
	private static void resetPassword(Intent intent, String phone, String title, String cachedPassword) throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		assertEquals(title, text(reg, R.id.tv_title_center));
		type(reg, R.id.et_phone, phone);
		type(reg, R.id.et_code, sendCode(reg, phone));
		type(reg, R.id.et_password, "newpw1");
		type(reg, R.id.et_c_password, "newpw1");
		reg.findViewById(R.id.btn_register).performClick();
		Screens.idleUntil("reset", reg::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpw1", TestApp.server.store.passwords.get(TestApp.server.store.teacher(phone).getString("user_id")));
		assertEquals(phone, TeacherContext.getInstance().account.phone);
		assertEquals(cachedPassword, TeacherContext.getInstance().account.password);
		// Signing in with the new password confirms that the server really changed it.
		Screens.submit(AuthFlow.forLogin(phone, "newpw1"));
	}

	/** Taps "get code" and waits for the server to send it; returns the code the SMS carries. */
	private static String sendCode(RegisterActivity reg, String phone) {
		reg.findViewById(R.id.btn_send_code).performClick();
		// Waits for the send-success toast. smsCode then reads the code the server generated for
		// this phone.
		Screens.idleUntil("code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		return TestApp.server.smsCode(phone);
	}

	/** The server forgets the teacher's sessions, as when they expire. */
	static void forgetSessions(String userId) throws Exception {
		synchronized (TestApp.server.store) {
			// Removes every session mapped to this user id while holding the store's lock.
			sessions().values().removeIf(userId::equals);
		}
	}

	private static Map<String, String> sessions() {
		return TestApp.server.store.sessions;
	}

	static String freshPhone() {
		// Gives an 11-digit number starting with 137, built from the microsecond clock mod 10^8
		// and zero-padded: 1234 microseconds gives "13700001234". floorMod keeps the value
		// non-negative, and numbers repeat after 100 seconds of clock.
		return "137" + String.format("%08d", Math.floorMod(System.nanoTime() / 1000, 100000000L));
	}
}
