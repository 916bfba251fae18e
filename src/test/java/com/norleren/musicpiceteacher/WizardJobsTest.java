/*
 * Drives the teacher verification wizard (VerifyActivity) and the screens it starts against the
 * test API server, then reads the server's store to check what was saved. Most tests register a
 * fresh teacher through Screens and open the wizard with open(), which waits until the profile has
 * loaded. Child screens such as the address map, teaching range, resume editor and photo upload
 * are not run inside the wizard: their results are handed back with receiveResult, and some of
 * them are tested on their own. Pickers, dialogs and lists are operated through the static helpers
 * below. filledTeacher, editClass, classesReloaded, open and the view helpers are package-visible,
 * and the shared-helper marker further down names ProfileRulesTest as their other user.
 */
package com.norleren.musicpiceteacher;

import static com.norleren.musicpiceteacher.Screens.text;
import static com.norleren.musicpiceteacher.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.activity.AddressActivity;
import com.norleren.musicpiceteacher.activity.IdentityUploadActivity;
import com.norleren.musicpiceteacher.activity.MainActivity;
import com.norleren.musicpiceteacher.activity.PersonResumeActivity;
import com.norleren.musicpiceteacher.activity.ReviewNotPassActivity;
import com.norleren.musicpiceteacher.activity.TeachingRangeActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.dialog.SchoolPickerDialog;
import com.norleren.musicpiceteacher.model.ClassItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The verification wizard and the profile editors, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WizardJobsTest {
	/**
	 * A small PNG written wherever a test needs a real picture file, and compared byte for byte
	 * with what the server serves back after an upload.
	 */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mM4kWIERwzEcQBCchXhyRq85AAAAABJRU5ErkJggg==");

	@Test
	public void wizardShowsFirstStepForNewTeacherAndSendsPassedOnesOn() {
		Screens.newTeacher();
		// Step -1 leaves out show_page, so the wizard starts on its first step in verification
		// mode.
		VerifyActivity wizard = open(-1, true);
		assertTrue(Screens.texts(wizard).startsWith("个人资料\n1 个人资料\n2 学历背景\n3 添加课程\n"));
		assertTrue(wizard.findViewById(R.id.btn_next).isShown());
		// Tapping the third step's header from the first step leaves the wizard on the first step.
		wizard.findViewById(R.id.rl_add_class).performClick();
		assertEquals("个人资料", text(wizard, R.id.tv_title_center));
		// started on the second step, back from the first closes the wizard
		VerifyActivity later = open(1, true);
		// Started on step two, the wizard goes to step one, and back from there finishes the
		// activity.
		later.findViewById(R.id.rl_people_info).performClick();
		later.onBackPressed();
		assertTrue(later.isFinishing());

		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		// The seeded teacher has status 1, so the wizard finishes at once and sends the user to
		// the main screen.
		VerifyActivity passed = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		assertTrue(passed.isFinishing());
		Screens.started(passed, MainActivity.class);
	}

	@Test
	public void personalInfoWithAvatarAddressAndRangeIsSaved() throws Exception {
		String phone = Screens.newTeacher();
		VerifyActivity wizard = open(-1, true);
		// The avatar goes through the gallery pick and then a crop request that carries the picked
		// URI and an output file.
		wizard.findViewById(R.id.ic_face).performClick();
		menu("相册");
		Uri picked = Uri.fromFile(image("DCIM/face.png"));
		shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(wizard).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		// No cropper runs in the test, so the test writes the PNG to the crop's output path itself
		// before reporting success.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		Files.write(cropped.toPath(), PNG);
		shadowOf(wizard).receiveResult(crop, Activity.RESULT_OK, null);

		type(wizard, R.id.et_name, "王小雨");
		type(wizard, R.id.et_pid, "110101199001011245");
		// The tv_nv choice is stored on the server as gender "female", as checked below.
		wizard.findViewById(R.id.tv_nv).performClick();
		type(wizard, R.id.et_intro, "八年钢琴教学");
		wizard.findViewById(R.id.tv_address).performClick();
		shadowOf(wizard).receiveResult(Screens.started(wizard, AddressActivity.class), Activity.RESULT_OK, new Intent()
				.putExtra("address", "北京市西城区鲍家街43号").putExtra("lat", "39.900825").putExtra("lon", "116.36173"));
		wizard.findViewById(R.id.rl_area).performClick();
		// The range screen returns districts with a trailing comma, and the wizard shows them
		// without it, as the next check shows.
		shadowOf(wizard).receiveResult(Screens.started(wizard, TeachingRangeActivity.class), Activity.RESULT_OK, new Intent()
				.putExtra("selectes", "海淀区,西城区,").putExtra("city", "北京").putExtra("is_all", false));
		assertEquals("海淀区,西城区", text(wizard, R.id.tv_area));
		// a cropped picture gone before the step is saved is told
		cropped.delete();
		wizard.findViewById(R.id.btn_next).performClick();
		assertEquals("该图片已不存在!", toast());
		Files.write(cropped.toPath(), PNG);
		wizard.findViewById(R.id.btn_next).performClick();
		// The save goes to the server, so the test polls until the title shows step two.
		Screens.idleUntil("step 2", () -> "学历背景".equals(text(wizard, R.id.tv_title_center)));

		JSONObject t = TestApp.server.store.teacher(phone);
		assertEquals("female 王小雨 110101199001011245 八年钢琴教学 北京市西城区鲍家街43号", t.getString("gender") + " " + t.getString("real_name")
				+ " " + t.getString("id_no") + " " + t.getString("summary") + " " + t.getString("address"));
		JSONObject range = t.getJSONArray("area_range").getJSONObject(0);
		// The comma-joined districts reach the server as a JSON array, together with the city and
		// the is_all flag.
		assertEquals("北京 false [\"海淀区\",\"西城区\"]", range.get("city") + " " + range.get("is_all") + " " + range.get("dist"));
		assertEquals(39.900825, t.getJSONObject("location").getDouble("lat"), 1e-6);
		// The avatar URL the server stored serves the same bytes that were cropped.
		assertArrayEquals(PNG, Screens.fetch(t.getString("head_img")));
	}

	@Test
	public void addressIsFoundBySearchAndByLongPressAndReturned() {
		// The property is set only while the activity is built and started, and cleared right
		// after so no later test sees it.
		System.setProperty("baidu.location", "39.9152,116.4041");
		AddressActivity map = Robolectric.buildActivity(AddressActivity.class).setup().get();
		System.clearProperty("baidu.location");
		ListView rows = (ListView) map.findViewById(R.id.lv);
		type(map, R.id.et_search, "音乐学院");
		idle();
		// A search lists the matches, one row per place, each showing a name line and an address
		// line.
		assertEquals("中央音乐学院\n西城区鲍家街43号\n", Screens.texts(rows));
		View mapView = map.findViewById(R.id.bmapView);
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
		// A press held for one looper second (event times 0 to 1000) at the map's centre counts as
		// a long press, which looks up the address at the position given by the property above.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertTrue(Screens.texts(rows).startsWith("北京市东城区东长安街1号\n北京市东城区东长安街1号\n天安门广场\n"));
		// Picking the first row finishes the map and returns the address with the latitude and
		// longitude as strings.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(map.isFinishing());
		Intent picked = shadowOf(map).getResultIntent();
		assertEquals("北京市东城区东长安街1号 39.9152 116.4041", picked.getStringExtra("address") + " " + picked.getStringExtra("lat") + " " + picked.getStringExtra("lon"));
	}

	@Test
	public void teachingRangeSwitchesCityAndReturnsPickedDistricts() {
		Intent intent = new Intent().putExtra("city", "北京").putExtra("selectes", "").putExtra("is_all", false);
		TeachingRangeActivity range = Robolectric.buildActivity(TeachingRangeActivity.class, intent).setup().get();
		GridView grid = (GridView) range.findViewById(R.id.gv);
		// The districts come from the server, so the test waits for the grid to fill.
		Screens.idleUntil("cities", () -> grid.getChildCount() > 0);
		// The first cell is the whole-city entry, followed by the city's districts.
		assertEquals("全部\n海淀区\n朝阳区\n东城区\n西城区\n", Screens.texts(grid));
		range.findViewById(R.id.tv_city).performClick();
		// Tapping the city label opens a popup whose content view is the city list.
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		idle();
		row(cities, "上海");
		idle();

		assertEquals("全部\n浦东新区\n徐汇区\n静安区\n", Screens.texts(grid));
		click(grid, "浦东新区");
		click(grid, "静安区");
		idle();
		// Only the two tapped districts show as selected.
		assertEquals("浦东新区\n静安区\n", selected(grid));
		range.findViewById(R.id.tv_title_right).performClick();
		Intent picked = shadowOf(range).getResultIntent();
		// Districts return comma-joined with a trailing comma, for example "浦东新区,静安区,", and is_all
		// defaults to true in the read, so false shows the flag was sent.
		assertEquals("上海 浦东新区,静安区, false", picked.getStringExtra("city") + " " + picked.getStringExtra("selectes") + " " + picked.getBooleanExtra("is_all", true));

		// Feeding the returned intent back in restores the same selection.
		GridView reopened = (GridView) Robolectric.buildActivity(TeachingRangeActivity.class, picked).setup().get().findViewById(R.id.gv);
		Screens.idleUntil("saved districts", () -> reopened.getChildCount() > 0);
		assertEquals("浦东新区\n静安区\n", selected(reopened));
	}

	@Test
	public void teachingRangeKeepsEachCityToItsOwnDistricts() throws Exception {
		// another city with a district of the same name
		JSONArray cities = TestApp.server.store.seed.getJSONArray("cities");
		// Appends a second city that shares the district name 朝阳区 with Beijing.
		cities.put(new JSONObject().put("city", "长春").put("is_all", false).put("dist", new JSONArray().put("全部").put("朝阳区").put("南关区")));
		try {
			Intent intent = new Intent().putExtra("city", "北京").putExtra("selectes", "朝阳区,").putExtra("is_all", false);
			TeachingRangeActivity range = Robolectric.buildActivity(TeachingRangeActivity.class, intent).setup().get();
			GridView grid = (GridView) range.findViewById(R.id.gv);
			Screens.idleUntil("saved districts", () -> grid.getChildCount() > 0);
			range.findViewById(R.id.tv_title_right).performClick();
			// Only Beijing's 朝阳区 comes back, once, even though 长春 has a district of the same name.
			assertEquals("朝阳区,", shadowOf(range).getResultIntent().getStringExtra("selectes"));
		} finally {
			// Removes the appended city so the seed is unchanged for later tests, even if the
			// checks fail.
			cities.remove(cities.length() - 1);
		}

		// the whole city tapped again is no longer chosen, nor is it once another city is picked
		for (String then : new String[] { "全部", "上海" }) {
			Intent intent = new Intent().putExtra("city", "北京").putExtra("selectes", "").putExtra("is_all", false);
			TeachingRangeActivity range = Robolectric.buildActivity(TeachingRangeActivity.class, intent).setup().get();
			GridView grid = (GridView) range.findViewById(R.id.gv);
			Screens.idleUntil("cities", () -> grid.getChildCount() > 0);
			click(grid, "全部");
			if (then.equals("全部")) {
				click(grid, "全部");
			} else {
				range.findViewById(R.id.tv_city).performClick();
				ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
				idle();
				row(list, then);
			}
			range.findViewById(R.id.tv_title_right).performClick();
			assertFalse(then, shadowOf(range).getResultIntent().getBooleanExtra("is_all", true));
		}

		// a city saved with no district opens on Beijing's, and what is picked there goes back with Beijing
		Intent intent = new Intent().putExtra("city", "上海").putExtra("selectes", "").putExtra("is_all", false);
		TeachingRangeActivity range = Robolectric.buildActivity(TeachingRangeActivity.class, intent).setup().get();
		GridView grid = (GridView) range.findViewById(R.id.gv);
		// Shanghai's districts are not loaded when the screen opens with no district saved, so the
		// grid shows Beijing's.
		Screens.idleUntil("cities", () -> grid.getChildCount() > 0);
		click(grid, "海淀区");
		range.findViewById(R.id.tv_title_right).performClick();
		assertEquals("北京 海淀区,", shadowOf(range).getResultIntent().getStringExtra("city") + " " + shadowOf(range).getResultIntent().getStringExtra("selectes"));
	}

	/** The texts of the grid's cells that show as selected. */
	private static String selected(GridView grid) {
		// A cell counts as picked when its R.id.rl child is selected, and its texts are appended
		// in grid order.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).findViewById(R.id.rl).isSelected()) {
				out.append(Screens.texts(grid.getChildAt(i)));
			}
		}
		return out.toString();
	}

	@Test
	public void educationIsPickedFilledAndSent() throws Exception {
		String phone = Screens.newTeacher();
		VerifyActivity wizard = open(1, true);
		assertEquals("学历背景", text(wizard, R.id.tv_title_center));
		// The school list arrives from the server, so the row is tapped again on each poll until
		// the picker dialog shows.
		Screens.idleUntil("schools", () -> wizard.findViewById(R.id.ll_school).performClick() && ShadowDialog.getLatestDialog() instanceof SchoolPickerDialog);
		pick("中国音乐学院");
		wizard.findViewById(R.id.ll_edu).performClick();
		pick("本科");
		type(wizard, R.id.et_profession, "钢琴演奏");
		type(wizard, R.id.et_start, "2008");
		type(wizard, R.id.et_teachers, "周广仁 鲍蕙荞");
		type(wizard, R.id.et_teach_age, "8");
		// Each row starts the resume editor, and its result extra str_experice fills the matching
		// text.
		int[] rows = { R.id.ll_learn, R.id.ll_show, R.id.ll_feature };
		for (int i = 0; i < 3; i++) {
			wizard.findViewById(rows[i]).performClick();
			shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("str_experice", "经历" + i));
		}
		wizard.findViewById(R.id.ll_idcard).performClick();
		// A file the server already serves is used as the uploaded ID and diploma photo.
		String photo = TestApp.server.baseUrl() + "/lessonfiles/seed/img.png";
		shadowOf(wizard).receiveResult(Screens.started(wizard, IdentityUploadActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("idcard_path", photo).putExtra("degree_path", photo));
		assertEquals("中国音乐学院 本科 经历0 已上传，点击查看", text(wizard, R.id.tv_school) + " " + text(wizard, R.id.tv_edu) + " "
				+ text(wizard, R.id.tv_learn) + " " + text(wizard, R.id.tv_card));
		// Submitting sends step two and moves the wizard on to the class step once the server
		// answers.
		wizard.findViewById(R.id.btn_submit).performClick();
		Screens.idleUntil("step 3", () -> "添加课程".equals(text(wizard, R.id.tv_title_center)));

		JSONObject t = TestApp.server.store.teacher(phone);
		assertEquals("8 中国音乐学院 钢琴演奏", t.get("teach_ages") + " " + t.get("graduated") + " " + t.get("profession"));
		JSONObject e = t.getJSONArray("experiences").getJSONObject(0);
		// The teachers text is split at the space into a JSON array of two names.
		assertEquals("本科 中国音乐学院 钢琴演奏 2008 [\"周广仁\",\"鲍蕙荞\"]", e.get("grade") + " " + e.get("school") + " " + e.get("profession")
				+ " " + e.get("start_year") + " " + e.get("teachers"));
	}

	@Test
	public void idAndDiplomaPhotosAreUploaded() throws Exception {
		String phone = Screens.newTeacher();
		// The upload screen needs a signed-in session.
		Screens.signIn(phone, "pass123");
		IdentityUploadActivity upload = Robolectric.buildActivity(IdentityUploadActivity.class).setup().get();
		// Submitting before any photo is picked is refused with a toast and sends nothing.
		upload.findViewById(R.id.btn_submit).performClick();
		assertEquals("请上传证件照", toast());
		int[] slots = { R.id.rl_idcard, R.id.rl_degree };
		File[] papers = { image("DCIM/id.png"), image("DCIM/diploma.png") };
		// Each slot is filled through its gallery entry with a different local file.
		for (int i = 0; i < 2; i++) {
			upload.findViewById(slots[i]).performClick();
			menu("相册");
			shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(papers[i])));
		}
		// a picked photo gone before the upload is told, and the screen stays
		papers[0].delete();
		upload.findViewById(R.id.btn_submit).performClick();
		assertEquals("该图片已不存在!", toast());
		assertFalse(upload.isFinishing());
		// Rewrites the deleted file at the same path, so the same picked URI is valid again.
		image("DCIM/id.png");
		upload.findViewById(R.id.btn_submit).performClick();
		Screens.idleUntil("upload", upload::isFinishing);

		// The screen returns the local path of the picked diploma file.
		assertEquals(papers[1].getPath(), shadowOf(upload).getResultIntent().getStringExtra("degree_path"));
		JSONObject t = TestApp.server.store.teacher(phone);
		assertArrayEquals(PNG, Screens.fetch(t.getString("id_card")));
		assertArrayEquals(PNG, Screens.fetch(t.getString("certificate")));
		// The two photos are stored under different URLs.
		assertNotEquals(t.getString("id_card"), t.getString("certificate"));
	}

	@Test
	public void resumeSectionsAreSaved() throws Exception {
		String phone = Screens.newTeacher();
		Screens.signIn(phone, "pass123");
		String[] fields = { "learn_desc", "show_desc", "feature_desc", "case_desc" };
		// Request codes 202 to 205 choose the section, and code - 202 indexes fields, so 204 saves
		// feature_desc.
		for (int code = 202; code <= 205; code++) {
			Intent intent = new Intent().putExtra("requestCode", code);
			PersonResumeActivity resume = Robolectric.buildActivity(PersonResumeActivity.class, intent).setup().get();
			if (code == 202) {
				// text the check turns back is still unsaved when leaving
				type(resume, R.id.et_content, "钢琴");
				resume.findViewById(R.id.btn_confirm).performClick();
				resume.onBackPressed();
				assertFalse(resume.isFinishing());
			}
			type(resume, R.id.et_content, "2004年获得钢琴比赛金奖 " + code);
			resume.findViewById(R.id.btn_confirm).performClick();
			// The screen finishes only after the server has saved the text.
			Screens.idleUntil("resume", resume::isFinishing);
			assertEquals("2004年获得钢琴比赛金奖 " + code, shadowOf(resume).getResultIntent().getStringExtra("str_experice"));
			assertEquals("2004年获得钢琴比赛金奖 " + code, TestApp.server.store.teacher(phone).getString(fields[code - 202]));
		}
	}

	@Test
	public void classesAreAddedAndSubmittedForReview() throws Exception {
		// Status 2 with no classes lets the teacher go through all three steps with data already
		// filled.
		String phone = filledTeacher(2, false);
		VerifyActivity wizard = open(-1, true);
		wizard.findViewById(R.id.btn_next).performClick();
		Screens.idleUntil("step 2", () -> "学历背景".equals(text(wizard, R.id.tv_title_center)));
		// The steps reuse button ids, so shown() picks the visible one.
		shown(wizard, R.id.btn_submit).performClick();
		Screens.idleUntil("step 3", () -> "添加课程".equals(text(wizard, R.id.tv_title_center)));
		shown(wizard, R.id.btn_submit).performClick();
		// Submitting step three with no class is refused locally.
		assertEquals("请先添加课程", toast());

		ListView list = (ListView) wizard.findViewById(R.id.lv);
		// Row 0 of the list is the entry that opens the empty class editor, and added classes
		// follow it.
		list.getChildAt(0).performClick();
		editClass(wizard, "弦乐", "小提琴", "少儿小提琴启蒙", "150", "200");
		wizard.findViewById(R.id.btn_save).performClick();
		idle();
		// The new class is row 1, with both prices shown in yuan.
		assertEquals("小提琴\n（少儿小提琴启蒙）\n学生上门\n¥150.0\n老师上门\n¥200.0\n编辑\n删除\n", Screens.texts(((ListView) wizard.findViewById(R.id.lv)).getChildAt(1)));
		shown(wizard, R.id.btn_submit).performClick();
		Screens.idleUntil("submit", () -> "已提交审核资料".equals(toast()));
		// Passing null only waits for the first reloaded class to carry a server id.
		classesReloaded(wizard, null);

		JSONObject t = TestApp.server.store.teacher(phone);
		// Submitting for review sets the teacher's status to 0.
		assertEquals(0, t.getInt("status"));
		JSONObject sent = t.getJSONArray("classes").getJSONObject(0);
		// The class's subject goes out as the category and subject ids, and prices go out ×100:
		// the teacher-visit price of 200 is sent as 20000.
		assertEquals("少儿小提琴启蒙 [2,21] 小提琴 20000", sent.get("name") + " " + sent.get("subject") + " " + sent.get("subject_name") + " "
				+ sent.getJSONArray("type").getJSONObject(1).get("price"));
		// The confirmation dialog's button leads to the main screen.
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.btn_know).performClick();
		Screens.started(wizard, MainActivity.class);
	}

	@Test
	public void rejectedTeacherSeesReasonAndReopensEachPage() throws Exception {
		// Status -1 marks a rejected teacher, and the server holds the rejection reason for the
		// home screen.
		String phone = filledTeacher(-1, true);
		TestApp.server.store.teacher(phone).put("reason", "身份证照片不清晰");
		MainActivity main = MainJobsTest.main(phone, "pass123");
		assertTrue(Screens.texts(main).contains("很抱歉，您的资料没有通过审核"));
		main.findViewById(R.id.tv_detail).performClick();
		Intent reviewing = Screens.started(main, ReviewNotPassActivity.class);
		ReviewNotPassActivity review = Robolectric.buildActivity(ReviewNotPassActivity.class, reviewing).setup().get();
		assertEquals("身份证照片不清晰", text(review, R.id.tv_reason));
		int[] entries = { R.id.tv_person, R.id.tv_edu, R.id.tv_class };
		String[] titles = { "个人资料", "学历背景", "添加课程" };
		Intent intent = null;
		VerifyActivity wizard = null;
		// Each entry opens the wizard on its own page, and the last intent and wizard (the class
		// page) are kept for the resubmission below.
		for (int page = 0; page < 3; page++) {
			review.findViewById(entries[page]).performClick();
			intent = Screens.started(review, VerifyActivity.class);
			wizard = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
			idle();
			assertEquals(titles[page], text(wizard, R.id.tv_title_center));
		}
		// the class page sends the application again and hands the review screen its result
		ClassItem sent = wizard.teacher.classes.get(0);
		shown(wizard, R.id.btn_submit).performClick();
		// Waits until the first class object is replaced by the server's reloaded one.
		classesReloaded(wizard, sent);
		assertTrue(wizard.isFinishing());
		assertEquals(0, TestApp.server.store.teacher(phone).getInt("status"));
		// Result codes are passed up by hand: wizard to review screen, then review screen to main,
		// and the home screen then shows the pending review.
		shadowOf(review).receiveResult(intent, shadowOf(wizard).getResultCode(), null);
		assertTrue(review.isFinishing());
		shadowOf(main).receiveResult(reviewing, shadowOf(review).getResultCode(), null);
		String home = Screens.texts(main);
		assertTrue(home, home.contains("您的资料正在审核中") && !home.contains("很抱歉"));
	}

	@Test
	public void personalInfoIsEdited() throws Exception {
		String phone = filledTeacher(1, false);
		// Page 0 without verification opens the single-page editor, whose button saves instead of
		// going on.
		VerifyActivity editor = open(0, false);
		assertEquals("保存修改", text(editor, R.id.btn_next));
		type(editor, R.id.et_intro, "十五年钢琴教学经验");
		editor.findViewById(R.id.tv_address).performClick();
		shadowOf(editor).receiveResult(Screens.started(editor, AddressActivity.class), Activity.RESULT_OK, new Intent()
				.putExtra("address", "北京市西城区北新华街1号").putExtra("lat", "39.906317").putExtra("lon", "116.388875"));
		editor.findViewById(R.id.btn_next).performClick();
		// Editing finishes the screen after the server saves and returns RESULT_OK.
		Screens.idleUntil("save", editor::isFinishing);
		assertEquals("更新用户信息成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		JSONObject t = TestApp.server.store.teacher(phone);
		assertEquals("十五年钢琴教学经验 北京市西城区北新华街1号 116.388875", t.get("summary") + " " + t.get("address") + " " + t.getJSONObject("location").get("lon"));
	}

	@Test
	public void educationIsEdited() throws Exception {
		String phone = filledTeacher(1, false);
		// In edit mode the step-two page hides the ID and diploma row.
		VerifyActivity editor = open(1, false);
		assertEquals("保存修改", text(editor, R.id.btn_submit));
		assertFalse(editor.findViewById(R.id.ll_idcard).isShown());
		type(editor, R.id.et_profession, "钢琴教育");
		type(editor, R.id.et_teach_age, "12");
		editor.findViewById(R.id.btn_submit).performClick();
		Screens.idleUntil("save", editor::isFinishing);
		assertEquals("更新学历信息成功", toast());
		JSONObject t = TestApp.server.store.teacher(phone);
		// The profession edit lands both on the profile and on its first experience.
		assertEquals("12 钢琴教育 钢琴教育", t.get("teach_ages") + " " + t.get("profession") + " " + t.getJSONArray("experiences").getJSONObject(0).get("profession"));
	}

	@Test
	public void classesAreAddedEditedAndDeleted() throws Exception {
		// The teacher starts with the seeded classes, c1 and c2.
		String phone = filledTeacher(1, true);
		VerifyActivity editor = open(2, false);
		assertEquals("课程管理", text(editor, R.id.tv_title_center));
		ListView list = (ListView) editor.findViewById(R.id.lv);
		list.getChildAt(0).performClick();
		// An empty teacher-visit price still saves.
		editClass(editor, "声乐", "美声", "美声入门", "300", "");
		editor.findViewById(R.id.btn_save).performClick();
		Screens.idleUntil("add", () -> "保存课程成功".equals(toast()));
		classesReloaded(editor, null);
		JSONArray classes = TestApp.server.store.teacher(phone).getJSONArray("classes");
		// The added class is stored first, making three classes.
		assertEquals("3 美声入门 [3,31]", classes.length() + " " + classes.getJSONObject(0).get("name") + " " + classes.getJSONObject(0).get("subject"));

		idle();
		// The list is looked up again because the reload rebuilt its rows.
		list = (ListView) editor.findViewById(R.id.lv);
		// Row 2 is c1 (row 0 is the add entry, row 1 the new class); its price of 160 yuan is
		// later stored as 16000.
		list.getChildAt(2).findViewById(R.id.ll_edit).performClick();
		idle();
		assertEquals("钢琴", text(editor, R.id.tv_subjet));
		type(editor, R.id.et_price, "160");
		// leaving the app and coming back keeps the edit
		opened.pause().resume();
		idle();
		// The class is read before saving, so the wait below sees it replaced.
		ClassItem first = editor.teacher.classes.get(0);
		editor.findViewById(R.id.btn_save).performClick();
		classesReloaded(editor, first);

		// a change given up is not sent with the next save
		idle();
		((ListView) editor.findViewById(R.id.lv)).getChildAt(3).findViewById(R.id.ll_edit).performClick();
		// The category change on c2 (row 3) is dropped by confirming the leave dialog, so c2 keeps
		// subject [1,11].
		idle();
		editor.findViewById(R.id.rl_class_type).performClick();
		pick("声乐");
		editor.onBackPressed();
		menu("确定");

		idle();
		list = (ListView) editor.findViewById(R.id.lv);
		// After the delete, c1 moves to the front, and its replacement by a reloaded object marks
		// the reload.
		ClassItem kept = editor.teacher.classes.get(1);
		// The delete and the check run while this thread holds the store's monitor, so any server
		// code that locks the store waits until the list has been checked.
		synchronized (TestApp.server.store) {
			// Row 1 is the class added above, 美声入门.
			list.getChildAt(1).findViewById(R.id.ll_del).performClick();
			menu("确定");
			// before the server answers, the list no longer shows the class
			idle();
			// Three rows remain: the add entry, c1 and c2.
			assertEquals(3, list.getChildCount());
		}
		Screens.idleUntil("delete", () -> "删除课程成功".equals(toast()));
		classesReloaded(editor, kept);
		classes = TestApp.server.store.teacher(phone).getJSONArray("classes");
		// What is left: c1 with price 160 × 100 = 16000, and c2 with its original subject.
		assertEquals("2 c1 16000 c2 [1,11]", classes.length() + " " + classes.getJSONObject(0).get("id") + " "
				+ classes.getJSONObject(0).getJSONArray("type").getJSONObject(0).get("price") + " " + classes.getJSONObject(1).get("id")
				+ " " + classes.getJSONObject(1).get("subject"));
	}

	@Test
	public void classEditedBeforeTheCategoriesComeShowsItsCategory() throws Exception {
		filledTeacher(1, true);
		VerifyActivity editor = open(2, false);
		// the category list, not cached, comes after the editor has read the class
		new File(editor.getFilesDir(), "subjects").delete();
		((ListView) editor.findViewById(R.id.lv)).getChildAt(1).findViewById(R.id.ll_edit).performClick();
		// The category name appears only once the fetched list arrives, so the test polls for it.
		Screens.idleUntil("category", () -> "键盘".equals(text(editor, R.id.tv_class_type)));
	}

	// ---- shared with ProfileRulesTest

	/** A new teacher whose profile the server already holds filled in (that of the seeded teacher), signed in. */
	static String filledTeacher(int status, boolean withClasses) throws Exception {
		String phone = Screens.newTeacher();
		// A copy of the seeded record is taken through its JSON text, and values are taken from
		// the copy.
		JSONObject seed = new JSONObject(TestApp.server.store.teacher(Screens.SEEDED_PHONE).toString());
		JSONObject t = TestApp.server.store.teacher(phone);
		for (String key : new String[] { "real_name", "gender", "head_img", "summary", "address", "location", "area_range", "id_card",
				"certificate", "graduated", "profession", "experiences", "teach_ages", "learn_desc", "show_desc", "feature_desc", "case_desc" }) {
			t.put(key, seed.get(key));
		}
		// Status and classes vary by caller, and the ID number is set on its own.
		t.put("id_no", "110101199001011245").put("status", status).put("classes", withClasses ? seed.get("classes") : new JSONArray());
		// Signing in after the store is filled lets the loaded profile reflect the copied fields.
		Screens.signIn(phone, "pass123");
		return phone;
	}

	/** Fills the class editor: category and subject from the pickers, intro, prices in yuan. */
	static void editClass(VerifyActivity wizard, String category, String subject, String intro, String price, String teacherPrice) {
		// The category list may still be loading, so the row is tapped on each poll until the
		// picker opens.
		Screens.idleUntil("subjects", () -> wizard.findViewById(R.id.rl_class_type).performClick()
				&& ShadowDialog.getLatestDialog() instanceof SchoolPickerDialog);
		pick(category);
		wizard.findViewById(R.id.rl_subjet).performClick();
		pick(subject);
		type(wizard, R.id.et_teach_intro, intro);
		type(wizard, R.id.et_price, price);
		type(wizard, R.id.et_teacher_price, teacherPrice);
	}

	/** Waits for the class list the server sends after a class change: its items, with their ids, replace the cached ones (old was first). */
	static void classesReloaded(VerifyActivity activity, ClassItem old) {
		// Done when the first cached class is a different object from old and carries a classId
		// from the server.
		Screens.idleUntil("classes reloaded", () -> activity.teacher.classes.get(0) != old && activity.teacher.classes.get(0).classId != null);
	}

	/** The screen open() opened last. */
	static ActivityController<VerifyActivity> opened;

	/** Opens the wizard (page -1 = from the start) or one editing page, as its callers do, and waits for the profile. */
	static VerifyActivity open(int page, boolean verify) {
		Intent intent = new Intent(TeacherContext.getInstance(), VerifyActivity.class).putExtra("isVerify", verify);
		if (page >= 0) {
			intent.putExtra("show_page", page);
		}
		// setup() runs the activity through create, start and resume before the profile request
		// answers.
		opened = Robolectric.buildActivity(VerifyActivity.class, intent).setup();
		VerifyActivity activity = opened.get();
		// Waits for the profile, then idles once more so the UI work posted after it has run.
		Screens.idleUntil("profile", () -> activity.teacher != null);
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view with this id that is on screen (the wizard's steps reuse ids). */
	static View shown(Activity activity, int id) {
		return shown(activity.getWindow().getDecorView(), id);
	}

	private static View shown(View view, int id) {
		// isShown also requires every ancestor to be visible; the first match in depth-first order
		// wins, and null means none.
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String toast() {
		// Text of the latest toast, which is null when none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the item with this text in the dialog just shown. */
	static void menu(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.getWindow().getDecorView(), item);
	}

	/** Taps the text: the click goes to the view showing it or the nearest clickable one around it. */
	static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// A TextView that is not clickable passes the tap to its nearest clickable ancestor.
			while (!view.isClickable()) {
				view = (View) view.getParent();
			}
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Stops at the first view whose text matches in depth-first order.
				if (click(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Turns the wheel of the picker just shown to the value by tapping its row (the last row while it is further down), then confirms. */
	static void pick(String value) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup wheel = (ViewGroup) dialog.findViewById(R.id.wl_school);
		// Tries at most 10 turns. Each turn taps the matching visible row, or the wheel's last row
		// to scroll further down, and confirms once the tapped row matched.
		for (int turn = 0; turn < 10; turn++) {
			idle();
			TextView row = (TextView) wheel.getChildAt(wheel.getChildCount() - 1);
			for (int i = 0; i < wheel.getChildCount(); i++) {
				if (wheel.getChildAt(i).isShown() && value.equals(((TextView) wheel.getChildAt(i)).getText().toString())) {
					row = (TextView) wheel.getChildAt(i);
				}
			}
			float y = row.getTop() + row.getHeight() / 2f;
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
			if (value.equals(row.getText().toString())) {
				dialog.findViewById(R.id.tv_confirm).performClick();
				return;
			}
		}
		// Lists the wheel's texts when the value never appeared.
		throw new AssertionError(value + " not in " + Screens.texts(wheel));
	}

	/** Taps the row of a list that shows this text. */
	static void row(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matching the row's first text plus a newline avoids matching a longer name that only
			// starts with the text.
			if (Screens.texts(list.getChildAt(i)).startsWith(text + "\n")) {
				// Child indexes are offset by the first visible position to give the adapter
				// position.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError(text + " not in " + Screens.texts(list));
	}

	/** A real picture on the device's storage, as the camera or the gallery leaves one. */
	static File image(String path) throws Exception {
		// Creates any missing folders and overwrites the file with the PNG bytes each time.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), PNG);
		return file;
	}
}
