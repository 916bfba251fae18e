/*
 * Tests the order tab, the order list screen and the order detail screen against the test server.
 * Tests that change orders use a new teacher given copies of the seeded orders, so confirming a
 * lesson or refunding leaves the seed untouched. order returns the store's own JSON object, so a
 * test reads the server's change after the screen's request. detail opens the screen by id and
 * waits for its status line; lesson, confirm, page and drag find a lesson row, accept a dialog,
 * pick a pager page and fake a slow vertical swipe.
 */
package com.norleren.musicpiceteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.activity.MainActivity;
import com.norleren.musicpiceteacher.activity.OrderDetailActivity;
import com.norleren.musicpiceteacher.activity.OrderListActivity;
import com.norleren.musicpiceteacher.model.OrderItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for every row to be laid out
public class OrderJobsTest {
	/** The server's copy of a seeded order ("o1".."o4") that belongs to the teacher with this phone. */
	private static JSONObject order(String phone, String seedId) throws Exception {
		String teacher = TestApp.server.store.teacher(phone).getString("user_id");
		JSONArray orders = TestApp.server.store.records.get("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			// Copied orders carry the seed id plus a dash and digits, so "o2" matches both "o2"
			// and "o2-" followed by the phone; the teacher check keeps other teachers' copies out.
			if (o.getString("teacher_id").equals(teacher) && o.getString("order_id").matches(seedId + "(-\\d+)?")) {
				return o;
			}
		}
		throw new AssertionError(seedId);
	}

	/** A new teacher whom the seed's students have booked (the seeded teacher's orders, copied). */
	private static String withOrders() throws Exception {
		String phone = Screens.newTeacher();
		Screens.seedRecords(phone, "orders");
		return phone;
	}

	/** The detail screen opened as a message opens it, with the order's id. */
	private static Activity detail(String orderId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", orderId);
		Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The screen loads the order by id, so the test waits until the status label has been
		// filled.
		Screens.idleUntil("order detail", () -> Screens.texts(detail).contains("订单状态："));
		return detail;
	}

	/** The row of the lesson list whose status button reads this text. */
	private static TextView lesson(Activity detail, String button) {
		ListView list = detail.findViewById(R.id.lv_class_info);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView status = list.getChildAt(i).findViewById(R.id.tv_class_status);
			// Rows without a status button are skipped; only an exact text match counts.
			if (status != null && status.getText().toString().equals(button)) {
				return status;
			}
		}
		throw new AssertionError(button + " in " + Screens.texts(list));
	}

	/** Taps the button and OK in the confirm dialog it opens. */
	private static void confirm(View button) {
		button.performClick();
		// button1 is the positive button of the dialog opened last.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	/** The order list on page p of the pager (pages are laid out side by side). */
	private static ListView page(ViewPager pager, int p) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Page p of the pager starts p page widths from the left; the looper is idled first so
			// the pages are laid out.
			if (pager.getChildAt(i).getLeft() == p * pager.getWidth()) {
				return pager.getChildAt(i).findViewById(R.id.lv_orders);
			}
		}
		throw new AssertionError("no page " + p);
	}

	/**
	 * Moves from fromY to toY in four equal steps 500 ms apart at x 100, then lifts at 3000 ms;
	 * from 1000 to 100 the moves reach 775, 550, 325 and 100.
	 */
	static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void ordersTabListsEachStatusAndPages() throws Exception {
		String phone = withOrders();
		JSONObject unpaid = order(phone, "o2");
		synchronized (TestApp.server.store) {
			// Five copies of the unpaid order with new ids and ever smaller ctime give six unpaid
			// orders; the unpaid page first shows five and gets the sixth only after the drag
			// below.
			for (int i = 0; i < 5; i++) {
				TestApp.server.store.records.get("orders").put(new JSONObject(unpaid.toString()).put("order_id", unpaid.get("order_id") + "u" + i)
						.put("ctime", 1716000000000L - i));
			}
		}
		MainActivity main = MainJobsTest.main(phone, "pass123");
		main.findViewById(R.id.ll_menu_order).performClick();
		ViewPager pages = main.findViewById(R.id.vp_orders);
		ViewGroup titles = main.findViewById(R.id.spi_indicator);
		String[] status = { null, "待支付", "课程进行中", "已完成" };
		// The total count and the per-status counts expected on each tab; tab 0 has no single
		// status, so its rows' labels are not checked.
		int[] counts = { 9, 5, 2, 1 };
		for (int p = 0; p < 4; p++) {
			titles.getChildAt(p).performClick();
			assertEquals(p, pages.getCurrentItem());
			ListView list = page(pages, p);
			int count = counts[p];
			// count is copied into a final local so the lambda can use it.
			Screens.idleUntil("orders of page " + p, () -> list.getCount() == count && list.getChildCount() > 0);
			if (status[p] != null) {
				for (int i = 0; i < list.getChildCount(); i++) {
					assertEquals(status[p], ((TextView) list.getChildAt(i).findViewById(R.id.tv_order_status)).getText().toString());
				}
			}
		}
		titles.getChildAt(1).performClick();
		ListView unpaidList = page(pages, 1);
		drag(unpaidList, 1000, 100);
		Screens.idleUntil("next page", () -> unpaidList.getCount() == 6);

		titles.getChildAt(2).performClick();
		ListView inProgress = page(pages, 2);
		// The in-progress order o1 shows one of its four lessons done, and tapping its row hands
		// the whole OrderItem to the next screen.
		assertTrue(Screens.texts(inProgress.getChildAt(0)).contains("已完成：1/4课时"));
		inProgress.performItemClick(inProgress.getChildAt(0), 0, 0);
		OrderItem item = (OrderItem) shadowOf(main).getNextStartedActivity().getSerializableExtra("orderItem");
		assertEquals(order(phone, "o1").getString("order_id"), item.orderId);
	}

	@Test
	public void orderListScreenListsOrdersOfAStatus() {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The screen is started through its start helper; the intent it built is then used to
		// build the screen itself.
		OrderListActivity.start(from, "2", "进行中");
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.lv);
		Screens.idleUntil("orders", () -> list.getChildCount() == 2);
		// The seeded teacher has exactly two in-progress orders, shown under the title passed in.
		assertEquals("进行中\n少儿钢琴启蒙\n学生上门\n¥ 600.00\n少儿钢琴启蒙\n学生上门\n¥ 300.00\n", Screens.texts(screen));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		// The second row opens the detail of o4 and passes its amount as text.
		assertEquals("o4 300.00", detail.getStringExtra("order_id") + " " + detail.getStringExtra("order_amount"));
	}

	@Test
	public void orderDetailShowsTheOrderAndCallsTheStudent() throws Exception {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		Activity detail = detail("o4");
		String shown = Screens.texts(detail);
		for (String s : new String[] { "订单状态：课程进行中", "dongdong", "钢琴（少儿钢琴启蒙）", "学生上门", "2节(45分钟)", "1课时 45\n确认上课\n", "1课时 45\n待上课\n" }) {
			assertTrue(shown, shown.contains(s));
		}
		detail.findViewById(R.id.tv_phone).performClick();
		// The phone button starts a dial intent with a tel: URI for the student's number.
		assertEquals("tel:13900000014", shadowOf(detail).getNextStartedActivity().getDataString());
		// opened from the order list screen, for an order the server does not give
		OrderDetailActivity.start(detail, "o9", "300.00", "dongdong", "13900000014");
		Activity loading = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		loading.findViewById(R.id.tv_phone).performClick();
		assertEquals(null, shadowOf(loading).getNextStartedActivity());

		String unpaid = Screens.texts(detail("o2"));
		assertTrue(unpaid, unpaid.contains("订单状态：待支付\nlili\n") && unpaid.contains("应付款：360.00"));

		// a lesson waiting for the student's confirmation leaves no refund
		Intent fromList = new Intent(detail, OrderDetailActivity.class).putExtra("orderItem",
				OrderItem.parseList(new JSONArray().put(order(Screens.SEEDED_PHONE, "o1")).toString()).get(0));
		Activity listed = Robolectric.buildActivity(OrderDetailActivity.class, fromList).setup().get();
		assertTrue(Screens.texts(listed).contains("4-1\n1课时 45\n已完成\n4-2\n1课时 45\n待确认课酬\n4-3\n1课时 45\n确认上课\n"));
		assertFalse(listed.findViewById(R.id.tv_refund).isShown());
	}

	@Test
	public void confirmingALessonMarksItGiven() throws Exception {
		JSONObject o1 = order(withOrders(), "o1");
		Activity detail = detail(o1.getString("order_id"));
		// The first lesson to confirm is 4-3, so the server marks no_2 with status "2"; once the
		// looper is idle, 4-3 waits for the student and 4-4 becomes the next to confirm.
		confirm(lesson(detail, "确认上课"));
		Screens.idleUntil("confirmed", () -> "学生确认课酬后，课酬将在2个工作日内转到您的帐户".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", o1.getJSONObject("class_detail").getJSONObject("no_2").getString("status"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(detail).contains("4-3\n1课时 45\n待确认课酬\n4-4\n1课时 45\n确认上课"));
	}

	@Test
	public void refundingReturnsTheRemainingLessons() throws Exception {
		JSONObject o4 = order(withOrders(), "o4");
		Activity detail = detail(o4.getString("order_id"));
		// The refund sets the order's status to 7 and that of lesson no_1 to "7" on the server,
		// and hides the refund button.
		confirm(detail.findViewById(R.id.tv_refund));
		Screens.idleUntil("refunded", () -> Screens.texts(detail).contains("订单状态：已退款"));
		assertFalse(detail.findViewById(R.id.tv_refund).isShown());
		assertEquals("恭喜你，退款成功!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(7, o4.getInt("status"));
		assertEquals("7", o4.getJSONObject("class_detail").getJSONObject("no_1").getString("status"));
		assertTrue(Screens.texts(detail).contains("1课时 45\n已退款\n"));
	}
}
