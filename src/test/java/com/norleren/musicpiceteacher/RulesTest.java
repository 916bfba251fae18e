package com.norleren.musicpiceteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.api2.AuthFlow;
import com.norleren.musicpiceteacher.api2.LoginRequest;
import com.norleren.musicpiceteacher.util.CommonUtils;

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
	public void commonUtilsChecks() {
		assertTrue(CommonUtils.isMobileNumber("13800000001"));
		assertFalse(CommonUtils.isMobileNumber("23800000001"));
		assertFalse(CommonUtils.isMobileNumber("138000000012"));
		assertTrue(CommonUtils.isValidPassword("Ab_1234567890123"));
		assertFalse(CommonUtils.isValidPassword("Ab_12345678901234"));
		assertFalse(CommonUtils.isValidPassword("密码123456"));
		assertTrue(CommonUtils.isVerifyCode("1234"));
		assertTrue(CommonUtils.isVerifyCode("123456"));
		assertFalse(CommonUtils.isVerifyCode("123"));
		assertFalse(CommonUtils.isVerifyCode("1234567"));
		assertFalse(CommonUtils.isVerifyCode(null));
		assertTrue(CommonUtils.isIdCardValid("11010519491231002x", false));
		assertFalse(CommonUtils.isIdCardValid("11010519491231002X", true));
		assertTrue(CommonUtils.isIdCardValid("110101199003070011", true));
		assertFalse(CommonUtils.isIdCardValid("110101199003070012", true));
		assertFalse(CommonUtils.isIdCardValid("11010119900307001", true));
		assertEquals("123.45", CommonUtils.formatFenToYuan(12345));
		assertEquals("0.05", CommonUtils.formatFenToYuan(5));
		assertEquals("100.00", CommonUtils.formatFenToYuan(10000));
	}

	@Test
	public void apiClientEnvelopeAndPlaceholders() {
		Screens.Result ok = get(ApiUrls.SCHOOLS_URL, new HashMap<>());
		assertTrue(ok.value.startsWith("[{"));
		Map<String, String> check = new HashMap<>();
		check.put("phone", PHONE);
		check.put("code", "000000");
		assertEquals("400: 验证码错误", get(ApiUrls.CHECK_SMS_URL, check).error);
		assertEquals("3: 未知的数据结构", get(ApiUrls.SERVICE_TERMS_URL, null).error);

		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		// the bank bind answers its failures with HTTP 400 and the envelope as body
		String refused = get(TestApp.server.baseUrl() + "/common/users/" + Screens.SEEDED_PHONE + "/bind_bank_account", null).error;
		assertTrue(refused, refused.startsWith("4: {") && refused.contains("请填写银行卡信息"));
		Map<String, String> params = new HashMap<>();
		params.put("user_id", AuthJobsTest.SEEDED_ID);
		Screens.Result r = new Screens.Result();
		ApiClient.getInstance().postFormDefault(ApiUrls.USER_DETAIL_URL, params, r);
		Screens.idleUntil("profile", () -> r.done);
		assertTrue(r.value.contains(AuthJobsTest.SEEDED_ID));
		assertTrue(params.isEmpty());
	}

	@Test
	public void reloginWithStalePasswordReportsServerError() throws Exception {
		Screens.newTeacher();
		String id = TeacherContext.getInstance().account.title;
		TestApp.server.store.passwords.put(id, "elsewhere1");
		AuthJobsTest.forgetSessions(id);
		Screens.Result r = new Screens.Result();
		new LoginRequest().login(r);
		Screens.idleUntil("profile", () -> r.done);
		assertEquals("401: 手机号或密码错误", r.error);
	}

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
