/*
 * Checks three rules of the app's auth and network layer: the order in which AuthFlow refuses bad
 * input, how ApiClient turns server answers into success values or "code: message" errors, and
 * what a re-login reports once the saved password no longer matches. Each case hands a
 * Screens.Result to the code under test and reads what it recorded.
 */
package com.norleren.musicpiceteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.api2.AuthFlow;
import com.norleren.musicpiceteacher.api2.LoginRequest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final String PHONE = "13800000009";

	@Test
	public void authFlowChecksInOrder() {
		// Each case passes every earlier check and fails exactly one, so the expected message
		// shows which check comes next: empty phone, then the 10-digit phone, then a phone
		// starting with 2, then empty password, length 5, a '-' in the password, a letter in the
		// code, and finally mismatched passwords.
		assertEquals("5: 请填写手机号", refusal(AuthFlow.forLogin("", "abc123")));
		assertEquals("5: 请检查手机号码", refusal(AuthFlow.forLogin("1380000000", "abc123")));
		assertEquals("5: 请检查手机号码", refusal(AuthFlow.forSendCode("23800000009")));
		assertEquals("5: 请填写密码", refusal(AuthFlow.forLogin(PHONE, "")));
		assertEquals("5: 密码长度不小于6位", refusal(AuthFlow.forRegister(PHONE, "abc12", "x", "x")));
		assertEquals("5: 密码格式错误", refusal(AuthFlow.forResetPassword(PHONE, "abc-123", "abc-123", "1234")));
		assertEquals("5: 不合法的验证码", refusal(AuthFlow.forRegister(PHONE, "abc123", "abc123", "12a4")));
		assertEquals("5: 两次输入密码不同", refusal(AuthFlow.forResetPassword(PHONE, "abc123", "abc124", "1234")));
	}

	@Test
	public void apiClientEnvelopeAndPlaceholders() {
		Screens.Result ok = get(ApiUrls.SCHOOLS_URL, new HashMap<>());
		assertTrue(ok.value.startsWith("[{"));
		Map<String, String> check = new HashMap<>();
		check.put("phone", PHONE);
		check.put("code", "000000");
		// The server rejects this code with HTTP 400, and the client reports that status as the
		// error code.
		assertEquals("400: 验证码错误", get(ApiUrls.CHECK_SMS_URL, check).error);
		// With null params, the client reports an answer it cannot read as error 3.
		assertEquals("3: 未知的数据结构", get(ApiUrls.SERVICE_TERMS_URL, null).error);

		// Signing in first gives the bind request a session.
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		// the bank bind answers its failures with HTTP 400 and the envelope as body
		String refused = get(TestApp.server.baseUrl() + "/common/users/" + Screens.SEEDED_PHONE + "/bind_bank_account", null).error;
		// Error code 4 carries the raw envelope text as its message, so the server's own refusal
		// text can be found inside it.
		assertTrue(refused, refused.startsWith("4: {") && refused.contains("请填写银行卡信息"));
		Map<String, String> params = new HashMap<>();
		params.put("user_id", Screens.SEEDED_ID);
		Screens.Result r = new Screens.Result();
		ApiClient.getInstance().postFormDefault(ApiUrls.USER_DETAIL_URL, params, r);
		Screens.idleUntil("profile", () -> r.done);
		assertTrue(r.value.contains(Screens.SEEDED_ID));
		// After postFormDefault returns, the caller's params map is empty.
		assertTrue(params.isEmpty());
	}

	@Test
	public void reloginWithStalePasswordReportsServerError() throws Exception {
		Screens.newTeacher();
		String id = TeacherContext.getInstance().account.userId;
		// Changing the password on the server and dropping the sessions makes LoginRequest sign in
		// again with the stale password.
		TestApp.server.store.passwords.put(id, "elsewhere1");
		AuthJobsTest.forgetSessions(id);
		Screens.Result r = new Screens.Result();
		new LoginRequest().login(r);
		Screens.idleUntil("profile", () -> r.done);
		assertEquals("401: 手机号或密码错误", r.error);
	}

	/**
	 * This reads r.error without idling, so it depends on the flow refusing input before submit
	 * returns, without sending any request.
	 */
	private static String refusal(AuthFlow flow) {
		Screens.Result r = new Screens.Result();
		flow.submit(r);
		return r.error;
	}

	private static Screens.Result get(String url, Map<String, String> params) {
		Screens.Result r = new Screens.Result();
		ApiClient.getInstance().getForm(url, params, r);
		Screens.idleUntil(url, () -> r.done);
		return r;
	}
}
