/*
 * Robolectric tests of the main screen and its four pages against the in-process test server
 * TestApp.server: the home page and banner pager, the bottom tabs and back-to-exit, update checks,
 * the message list with pull to refresh and paging, and the mine page's entries. Most tests open
 * the screen through main(), which waits until the home page has replaced the signed-in profile so
 * later checks see reloaded data. page and tapBanner find pager children by their left offset, not
 * by child index. Tests that stop the server restart it in a finally block so later tests can
 * reach it, and writes to the server's store are made while holding the store's lock.
 */
package com.norleren.musicpiceteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.norleren.musicpiceteacher.activity.BankCardActivity;
import com.norleren.musicpiceteacher.activity.ClassPackageActivity;
import com.norleren.musicpiceteacher.activity.FeedBackActivity;
import com.norleren.musicpiceteacher.activity.MainActivity;
import com.norleren.musicpiceteacher.activity.OrderDetailActivity;
import com.norleren.musicpiceteacher.activity.SettingActivity;
import com.norleren.musicpiceteacher.activity.TeacherPhotoActivity;
import com.norleren.musicpiceteacher.activity.TeacherVideoActivity;
import com.norleren.musicpiceteacher.activity.UserRateActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.activity.WebActivity;
import com.norleren.musicpiceteacher.model.TeacherInfo;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	/** Signs in and opens the main screen, once its home page has reloaded the teacher's profile. */
	static MainActivity main(String phone, String password) {
		// The profile object set by sign-in is kept so the wait below can tell, by identity, when
		// the home page's reload has replaced it, even if the reloaded data is equal.
		Screens.signIn(phone, password);
		TeacherInfo signedIn = TeacherContext.getInstance().getTeacherProfile();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.idleUntil("profile reload", () -> TeacherContext.getInstance().getTeacherProfile() != signedIn);
		return main;
	}

	private static MainActivity main() {
		return main(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
	}

	/** The page of the main pager that holds the view with this id. */
	private static View page(Activity main, int id) {
		View v = main.findViewById(id);
		// Climbs from the view to the pager's direct child, which is the whole page; the id must
		// lie inside a page of some ViewPager.
		while (!(v.getParent() instanceof ViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void homeShowsReviewOrTheProfileWithShortcuts() throws Exception {
		String phone = Screens.newTeacher();
		// Setting status 0 on the server record makes the home page show the review notice instead
		// of the profile.
		TestApp.server.store.teacher(phone).put("status", 0);
		assertTrue(Screens.texts(main(phone, "pass123")).contains("您的资料正在审核中"));

		MainActivity main = main();
		String home = Screens.texts(page(main, R.id.ll_class));
		// Matching each value followed by a line break requires it to end a line of the collected
		// text, so a longer value that merely starts with it does not pass.
		for (String s : new String[] { "张雅琴", "十年钢琴教学经验", "1张照片", "2门课程", "¥400.0", "128", "6" }) {
			assertTrue(home, home.contains(s + "\n"));
		}
		main.findViewById(R.id.ll_class).performClick();
		// The class shortcut opens VerifyActivity on page 2; the -1 default makes a missing extra
		// fail the check.
		assertEquals(2, Screens.started(main, VerifyActivity.class).getIntExtra("show_page", -1));
		main.findViewById(R.id.ll_photo).performClick();
		Screens.started(main, TeacherPhotoActivity.class);
		main.findViewById(R.id.ll_order).performClick();
		// The order shortcut switches the main pager only after queued main-looper work has run,
		// so the looper is idled before reading the current item.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_pages)).getCurrentItem());
	}

	@Test
	public void tappingTheBannerOpensItsLink() {
		MainActivity main = main();
		ViewPager banners = main.findViewById(R.id.vp_banner);
		// With two banners (two dots below), the adapter holds 4 pages: a padding page at each end
		// around the two real ones; more than one child must be laid out before taps can find
		// neighbours.
		Screens.idleUntil("banners", () -> banners.getAdapter().getCount() == 4 && banners.getChildCount() > 1);
		ViewGroup points = main.findViewById(R.id.ll_points);
		assertEquals(2, points.getChildCount());
		String first = TestApp.server.baseUrl() + "/common/others/about_us", last = TestApp.server.baseUrl() + "/common/others/service_terms";
		assertEquals(first, tapBanner(main, 0));
		// the padding pages at each end show the banner that the wrap leads to
		assertEquals(last, tapBanner(main, -1));
		// Pages are 0 padding (shows the last banner), 1 first, 2 last and 3 padding (shows the
		// first). The screen opens on page 1, so offset -1 hits page 0; after moving to page 2,
		// offset 1 hits page 3, which opens the first link.
		banners.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first, tapBanner(main, 1));
	}

	/** Taps the banner page this many pages from the one shown; returns the link it opens. */
	private static String tapBanner(MainActivity main, int offset) {
		ViewPager banners = main.findViewById(R.id.vp_banner);
		for (int i = 0; i < banners.getChildCount(); i++) {
			// A child sits offset pages away when its left edge equals the pager's scroll position
			// plus offset page widths; the shown page is offset 0.
			if (banners.getChildAt(i).getLeft() == banners.getScrollX() + offset * banners.getWidth()) {
				banners.getChildAt(i).performClick();
			}
		}
		return Screens.started(main, WebActivity.class).getStringExtra("url");
	}

	@Test
	public void tabsSwitchPagesAndBackTwiceLeaves() {
		MainActivity main = main();
		ViewPager pages = main.findViewById(R.id.vp_pages);
		int[] tabs = { R.id.ll_menu_message, R.id.ll_menu_order, R.id.ll_menu_mine, R.id.ll_menu_main };
		// The tabs are listed so that the i-th click lands on page (i+1)%4: message 1, order 2,
		// mine 3, then main 0.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals((i + 1) % 4, pages.getCurrentItem());
		}
		// The first back press only shows the exit tip and keeps the screen; the second one
		// finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.str_exit_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateCheckOnOpenLeavesMainOpen() {
		MainActivity main = main();
		// Advances the main looper clock by two seconds so work posted with a delay on opening
		// runs; the screen must still be open afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(main.isFinishing());
	}

	@Test
	public void manualUpdateCheckSaysNewest() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_update).performClick();
		assertEquals(settings.getString(R.string.str_isnew), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesListRefreshesAndOpensTheOrder() throws Exception {
		String phone = Screens.newTeacher();
		// Gives the new teacher copies of the seeded messages, which the list shows as three rows.
		Screens.seedRecords(phone, "messages");
		MainActivity main = main(phone, "pass123");
		main.findViewById(R.id.ll_menu_message).performClick();
		ListView list = main.findViewById(R.id.lv_message);
		Screens.idleUntil("messages", () -> list.getChildCount() == 3);
		assertTrue(Screens.texts(list.getChildAt(0)).contains("李丽预约了成人钢琴入门，等待支付 订单详情\n"));
		// Adds a fourth message straight into the store; it is invisible until a refresh, after
		// which it must be the first row.
		synchronized (TestApp.server.store) {
			TestApp.server.store.records.get("messages").put(new JSONObject().put("teacher_id", TestApp.server.store.teacher(phone).get("user_id"))
					.put("type", "系统").put("title", "新消息").put("content", "刷新可见").put("ctime", 1718000000000L));
		}
		View pull = main.findViewById(R.id.prf_layout);
		// A hand-built pull gesture from y 10 to y 400 on the pull-to-refresh layout, every event
		// sharing down time t.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
		// while the spinner is held, the list shows no row the answer has replaced
		Screens.idleUntil("answer", () -> list.getCount() == 0);
		// Each poll advances the clock by a second so the spinner's timed end can run, until all
		// four rows are back.
		Screens.idleUntil("refresh", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return list.getChildCount() == 4;
		});
		assertTrue(Screens.texts(list.getChildAt(0)).contains("刷新可见\n"));
		// The system message in row 0 opens nothing, while the order message in row 1 opens the
		// detail of the teacher's copy of order o2, whose id carries the phone as a suffix.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("o2-" + phone, Screens.started(main, OrderDetailActivity.class).getStringExtra("order_id"));

		// a pull that fails ends its spinner
		TestApp.server.stop();
		try {
			OrderJobsTest.drag(pull, 10, 400);
			assertTrue(list.getTranslationY() > 0);
			Screens.idleUntil("failed pull", () -> list.getTranslationY() == 0);
		} finally {
			TestApp.server.listen();
		}
		// scrolling stops at the end twice before the next page comes: it is added once, after the rows shown
		synchronized (TestApp.server.store) {
			for (int i = 0; i < 3; i++) {
				TestApp.server.store.records.get("messages").put(new JSONObject().put("teacher_id", TestApp.server.store.teacher(phone).get("user_id"))
						.put("type", "系统").put("title", "旧消息").put("content", "旧消息" + i).put("ctime", 1700000000000L - i));
			}
		}
		// Drags start just below the top of the fourth row and go up to y 0; two are made because
		// the comment above says the end is reached twice before the next page loads.
		float end = list.getChildAt(3).getTop() + 5;
		OrderJobsTest.drag(list, end, 0);
		OrderJobsTest.drag(list, end, 0);
		Screens.idleUntil("next page", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return list.getCount() >= 7;
		});
		// A real pause lets the server answer any further request before the clock is advanced
		// again; exactly 7 rows (4 + 3) must remain, so the page was added once and kept the same
		// first row.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(7, list.getCount());
		assertTrue(Screens.texts(list.getChildAt(0)).contains("刷新可见\n"));
	}

	@Test
	public void messagesShowTheNetworkErrorWhenTheServerIsOutOfReach() throws Exception {
		Screens.signIn(Screens.newTeacher(), "pass123");
		TestApp.server.stop();
		try {
			// The screen is built while the server is down, so the message page's first load fails
			// and must show the network error view.
			MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
			offline.findViewById(R.id.ll_menu_message).performClick();
			Screens.idleUntil("network error", () -> offline.findViewById(R.id.ll_net_error).isShown());
		} finally {
			TestApp.server.listen();
		}
	}

	@Test
	public void mineShowsTheProfileAndOpensEachEntry() {
		// A teacher whose profile has not been approved gets a toast instead of the bank card
		// screen.
		MainActivity unverified = main(Screens.newTeacher(), "pass123");
		unverified.findViewById(R.id.ll_menu_mine).performClick();
		unverified.findViewById(R.id.csi_bank).performClick();
		assertEquals("资料审核通过才可以添加银行卡哦！", ShadowToast.getTextOfLatestToast());

		MainActivity main = main();
		main.findViewById(R.id.ll_menu_mine).performClick();
		View mine = page(main, R.id.csi_person);
		ImageView avatar = mine.findViewById(R.id.civ_header);
		// The mine page's text is read only after the avatar image has loaded.
		Screens.idleUntil("avatar", () -> avatar.getDrawable() != null);
		assertTrue(Screens.texts(mine).startsWith("我的\n张雅琴\n十年钢琴教学经验\n"));
		// Pairs of entry id and the activity class it must start; the loop steps by two through
		// them.
		Object[] entries = { R.id.csi_person, VerifyActivity.class, R.id.csi_edu, VerifyActivity.class, R.id.csi_photo,
				TeacherPhotoActivity.class, R.id.csi_class, VerifyActivity.class, R.id.csi_video, TeacherVideoActivity.class,
				R.id.csi_class_package, ClassPackageActivity.class, R.id.csi_rate, UserRateActivity.class, R.id.csi_bank,
				BankCardActivity.class, R.id.csi_setting, SettingActivity.class, R.id.csi_feedback, FeedBackActivity.class };
		for (int i = 0; i < entries.length; i += 2) {
			mine.findViewById((Integer) entries[i]).performClick();
			Screens.started(main, (Class<?>) entries[i + 1]);
		}
	}
}
