package com.norleren.musicpiceteacher;

import static com.norleren.musicpiceteacher.WizardJobsTest.filledTeacher;
import static com.norleren.musicpiceteacher.WizardJobsTest.open;
import static com.norleren.musicpiceteacher.WizardJobsTest.pick;
import static com.norleren.musicpiceteacher.WizardJobsTest.shown;
import static com.norleren.musicpiceteacher.Screens.started;
import static com.norleren.musicpiceteacher.Screens.text;
import static com.norleren.musicpiceteacher.WizardJobsTest.toast;
import static com.norleren.musicpiceteacher.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norleren.musicpiceteacher.activity.AddressActivity;
import com.norleren.musicpiceteacher.activity.TeachingRangeActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.CatalogRepository;
import com.norleren.musicpiceteacher.dialog.SchoolPickerDialog;
import com.norleren.musicpiceteacher.model.Subject;
import com.norleren.musicpiceteacher.model.TeacherInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the wizard's jobs rest on: the form checks, the profile parser and its area helpers, the subject catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
	/**
	 * The steps reuse button ids, so told() presses the copy that is on screen.
	 */
	private static final int NEXT = R.id.btn_next;
	private static final int SUBMIT = R.id.btn_submit;
	private static final int SAVE = R.id.btn_save;

	@Test
	public void personalInfoChecksEachFieldInTurn() throws Exception {
		// A brand-new teacher has no avatar, so this check fires before any field is read.
		Screens.newTeacher();
		VerifyActivity empty = open(-1, true);
		assertEquals("请上传头像", told(empty, NEXT));

		String phone = filledTeacher(2, false);
		// A profile that holds the server's default picture is refused with the same message as
		// one with no picture.
		TestApp.server.store.teacher(phone).put("head_img", TestApp.server.baseUrl() + "/lessonfiles/default.jpg");
		Screens.signIn(phone, "pass123");
		assertEquals("请上传头像", told(open(-1, true), NEXT));

		// A fresh teacher, so the default picture set above does not carry over.
		filledTeacher(2, false);
		VerifyActivity wizard = open(-1, true);
		// One character is under the minimum of 2; the next call's ten-character name is the
		// maximum and passes.
		assertEquals("姓名不能为空，且长度应在2到10个字符之间", told(wizard, NEXT, R.id.et_name, "张"));
		// a man's valid ID number: refused while 女 is picked, taken once 男 is
		assertEquals("请填写正确的身份证号", told(wizard, NEXT, R.id.et_name, "欧阳一二三四五六七八", R.id.et_pid, "110101199001011237"));
		wizard.findViewById(R.id.tv_nan).performClick();
		wizard.findViewById(R.id.tv_address).performClick();
		// An empty address from the address screen is refused like no address.
		shadowOf(wizard).receiveResult(started(wizard, AddressActivity.class), Activity.RESULT_OK, new Intent().putExtra("address", ""));
		assertEquals("请选择您的准确位置", told(wizard, NEXT));
		wizard.findViewById(R.id.tv_address).performClick();
		shadowOf(wizard).receiveResult(started(wizard, AddressActivity.class), Activity.RESULT_OK, new Intent().putExtra("address", "北京"));
		assertEquals("请填写一句话简介", told(wizard, NEXT, R.id.et_intro, ""));
		// 21 characters is refused; the 20 typed on the next line pass.
		assertEquals("一句话简介最多20个字符", told(wizard, NEXT, R.id.et_intro, "一二三四五六七八九十一二三四五六七八九十一"));
		type(wizard, R.id.et_intro, "一二三四五六七八九十一二三四五六七八九十");
		// saving the range screen with nothing picked leaves no range
		wizard.findViewById(R.id.rl_area).performClick();
		shadowOf(wizard).receiveResult(started(wizard, TeachingRangeActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("selectes", "").putExtra("city", "北京"));
		assertEquals("请选择授课范围", told(wizard, NEXT));

		// editing needs no valid ID number and leaves the stored one as it was
		phone = filledTeacher(1, false);
		// Page 0 without isVerify opens the personal page as an editor, not as a wizard step.
		VerifyActivity editor = open(0, false);
		// "123" would fail the ID check in the wizard, yet the edit is saved.
		assertEquals("更新用户信息成功", told(editor, NEXT, R.id.et_pid, "123"));
		assertEquals("110101199001011245", TestApp.server.store.teacher(phone).getString("id_no"));
	}

	@Test
	public void educationChecksEachFieldInTurn() throws Exception {
		Screens.newTeacher();
		// when the school list fails to load, the school is typed in under 其它
		Object schools;
		// The seed is shared with the server's threads, so it is changed under the store's lock,
		// and it is put back in finally so later tests get their school list.
		synchronized (TestApp.server.store) {
			schools = TestApp.server.store.seed.remove("schools");
		}
		VerifyActivity wizard;
		try {
			wizard = open(1, true);
			assertEquals("请填写院校", told(wizard, SUBMIT));
			// The click is repeated until the picker shows, because the dialog only opens once the
			// list load has ended, failed or not.
			Screens.idleUntil("schools", () -> wizard.findViewById(R.id.ll_school).performClick()
					&& ShadowDialog.getLatestDialog() instanceof SchoolPickerDialog);
		} finally {
			synchronized (TestApp.server.store) {
				TestApp.server.store.seed.put("schools", schools);
			}
		}
		// 其它 leaves the school to be typed into et_school.
		pick("其它");
		assertEquals("请填写院校", told(wizard, SUBMIT));
		assertEquals("请填写学历", told(wizard, SUBMIT, R.id.et_school, "南方艺术学院"));
		wizard.findViewById(R.id.ll_edu).performClick();
		pick("硕士");
		assertEquals("请填写专业", told(wizard, SUBMIT));
		assertEquals("填写专业最多10个字符", told(wizard, SUBMIT, R.id.et_profession, "一二三四五六七八九十一"));
		// A three-digit year is refused; the four-digit 2008 passes.
		assertEquals("请填写正确的入学年份", told(wizard, SUBMIT, R.id.et_profession, "一二三四五六七八九十", R.id.et_start, "208"));
		assertEquals("请填写师承", told(wizard, SUBMIT, R.id.et_start, "2008"));
		// A teaching age of 0 is refused; 99 is taken.
		assertEquals("请填写正确的教龄", told(wizard, SUBMIT, R.id.et_teachers, "王", R.id.et_teach_age, "0"));
		type(wizard, R.id.et_teach_age, "99");
		int[] rows = { R.id.ll_learn, R.id.ll_show, R.id.ll_feature, R.id.ll_idcard };
		String[] asks = { "请填写学习经历", "请填写获奖/演出经历", "请填写教学成果/特色", "请上传证件照" };
		// Each pass fills one row, which moves the refusal on to the next. The result carries
		// every extra, so whichever screen was started finds what it reads.
		for (int i = 0; i < 4; i++) {
			assertEquals(asks[i], told(wizard, SUBMIT));
			wizard.findViewById(rows[i]).performClick();
			shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
					.putExtra("str_experice", "经历").putExtra("idcard_path", "/sdcard/a.png").putExtra("degree_path", "/sdcard/b.png"));
		}
	}

	@Test
	public void classEditorChecksIntroAndPrices() throws Exception {
		String phone = filledTeacher(1, false);
		VerifyActivity editor = open(2, false);
		((ListView) editor.findViewById(R.id.lv)).getChildAt(0).performClick();
		WizardJobsTest.idle();
		assertEquals("请填写分类", told(editor, SAVE));
		Screens.idleUntil("subjects", () -> editor.findViewById(R.id.rl_class_type).performClick()
				&& ShadowDialog.getLatestDialog() instanceof SchoolPickerDialog);
		pick("弦乐");
		assertEquals("请填写课程名称", told(editor, SAVE));
		editor.findViewById(R.id.rl_subjet).performClick();
		pick("大提琴");
		// another category drops the subject picked in this one
		editor.findViewById(R.id.rl_class_type).performClick();
		pick("声乐");
		assertEquals("请填写课程名称", told(editor, SAVE));
		editor.findViewById(R.id.rl_class_type).performClick();
		pick("弦乐");
		editor.findViewById(R.id.rl_subjet).performClick();
		pick("大提琴");
		assertEquals("请填写课程简介", told(editor, SAVE));
		// 21 characters is refused; 20 pass.
		assertEquals("请填写正确的课程简介", told(editor, SAVE, R.id.et_teach_intro, "一二三四五六七八九十一二三四五六七八九十一"));
		assertEquals("请至少填写一个课程价格", told(editor, SAVE, R.id.et_teach_intro, "一二三四五六七八九十一二三四五六七八九十"));
		// 10000.01 yuan is over the limit; 10000 passes.
		assertEquals("请填写正确的课程价格", told(editor, SAVE, R.id.et_price, "10000.01"));
		// The student price is cleared, so only the teacher price counts toward "at least one
		// price".
		assertEquals("保存课程成功", told(editor, SAVE, R.id.et_price, "", R.id.et_teacher_price, "10000"));
		WizardJobsTest.classesReloaded(editor, null);
		JSONObject sent = TestApp.server.store.teacher(phone).getJSONArray("classes").getJSONObject(0);
		// Subjects go as [category id, subject id] (弦乐 2, 大提琴 22), and prices in fen: 10000 yuan ×
		// 100 = 1000000.
		assertEquals("[2,22] [{\"name\":\"老师上门\",\"price\":1000000}]", sent.get("subject") + " " + sent.get("type"));
	}

	@Test
	public void profileParsingAndTeachingArea() throws Exception {
		TeacherInfo none = TeacherInfo.parse("{\"reason\":\"\"}");
		// With no status in the JSON, the parser gives 2.
		assertEquals(2, none.status);
		// With no area_range there is no label.
		assertNull(none.getAreaLabel());
		TeacherInfo rejected = TeacherInfo.parse("{\"status\":-1,\"reason\":\"照片模糊\",\"location\":{\"lat\":39.9,\"lon\":116.3},"
				+ "\"area_range\":[{\"city\":\"北京\",\"is_all\":true,\"dist\":[]},{\"city\":\"上海\",\"is_all\":false,\"dist\":[\"徐汇区\"]}]}");
		// The label comes from the first range only: is_all makes it "全" plus the city, and the
		// Shanghai range is not in it.
		assertEquals("-1 照片模糊 39.9 116.3 全北京", rejected.status + " " + rejected.reason + " " + rejected.latitude + " "
				+ rejected.longitude + " " + rejected.getAreaLabel());
		assertEquals(0, TeacherInfo.parse("{\"status\":0}").status);
		// An experiences list alone leaves the status at the default 2.
		assertEquals(2, TeacherInfo.parse("{\"experiences\":[{\"school\":\"中国音乐学院\",\"teachers\":[],\"status\":1}]}").status);

		// setArea replaces every range with one, and the trailing comma the range screen sends is
		// dropped from the label.
		rejected.setArea("上海", "浦东新区,静安区,", false);
		assertEquals("1 浦东新区,静安区", rejected.areaRanges.size() + " " + rejected.getAreaLabel());
		rejected.setArea("上海", "", true);
		assertEquals("全上海", rejected.getAreaLabel());
		// An empty city clears the area, so the label is null again.
		rejected.setArea("", null, false);
		assertNull(rejected.getAreaLabel());
	}

	@Test
	public void subjectsKeepTheirIdsFromServerAndCache() throws Exception {
		List<String> answers = new ArrayList<>();
		ResponseCallback<ArrayList<Subject>> callback = new ResponseCallback<ArrayList<Subject>>() {
			@Override
			public void onSuccess(ArrayList<Subject> categories) {
				StringBuilder ids = new StringBuilder();
				for (Subject category : categories) {
					ids.append(category.subjectId).append(category.name).append(':');
					for (Subject subject : category.subjects) {
						ids.append(subject.subjectId).append(subject.name).append(' ');
					}
				}
				answers.add(ids.toString());
			}

			@Override
			public void onError(int code, String message) {
				answers.add(code + message);
			}

			@Override
			public void onFinish() {
				answers.add("end");
			}
		};
		// an answer that does not parse once is not kept: the next load asks the server again
		JSONArray subjects = TestApp.server.store.seed.getJSONArray("subjects");
		synchronized (TestApp.server.store) {
			// An array holding a string instead of categories fails to parse with code 3.
			TestApp.server.store.seed.put("subjects", new JSONArray().put("维护中"));
		}
		try {
			new CatalogRepository().loadSubjects(callback);
			Screens.idleUntil("bad subjects", () -> answers.size() == 2);
		} finally {
			synchronized (TestApp.server.store) {
				TestApp.server.store.seed.put("subjects", subjects);
			}
		}
		// onFinish follows onError as well as onSuccess.
		assertEquals(Arrays.asList("3未知的数据结构", "end"), answers);
		answers.clear();
		// This load goes to the server and fills the cache; the one after it is read from the
		// cache.
		new CatalogRepository().loadSubjects(callback);
		Screens.idleUntil("subjects", () -> answers.size() == 2);
		new CatalogRepository().loadSubjects(callback);
		// Each category's id and name, a colon, then each of its subjects' id and name.
		assertEquals("1键盘:11钢琴 12电子琴 2弦乐:21小提琴 22大提琴 3声乐:31美声 32流行演唱 ", answers.get(0));
		// the cached load finishes as the server's does
		assertEquals(Arrays.asList(answers.get(0), "end", answers.get(0), "end"), answers);
	}

	/** Types each field's text, presses the button and returns what the user is told. */
	private static String told(VerifyActivity wizard, int button, Object... fieldsAndTexts) {
		// The arguments alternate field id, text, field id, text.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			type(wizard, (Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
		}
		// Reset so an earlier toast is not taken as this press's answer.
		ShadowToast.reset();
		shown(wizard, button).performClick();
		// Some checks answer at once and others only after the server replies; waiting for any
		// toast covers both.
		Screens.idleUntil("answer", () -> toast() != null);
		return toast();
	}
}
