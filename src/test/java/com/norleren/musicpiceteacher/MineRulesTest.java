/*
 * Checks the input rules of screens reached from the mine page: the bank card form, the class
 * package editor, a package row and photo deletion. submit taps a button and returns the latest
 * toast, which is where these screens put their error messages. Each form test fixes one field at
 * a time in the order the form checks them, so every tap surfaces the next message. The bank card
 * test also reads the server store to prove a rejected form wrote nothing and an accepted one
 * wrote both fields.
 */
package com.norleren.musicpiceteacher;

import static com.norleren.musicpiceteacher.Screens.text;
import static com.norleren.musicpiceteacher.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.norleren.musicpiceteacher.activity.AddBankCardkActivity;
import com.norleren.musicpiceteacher.activity.EditClassPackageActivity;
import com.norleren.musicpiceteacher.activity.TeacherPhotoActivity;
import com.norleren.musicpiceteacher.adapter.PackageAdapter;
import com.norleren.musicpiceteacher.model.ClassPackage;
import com.norleren.musicpiceteacher.model.TeacherInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineRulesTest {

	/**
	 * Returns the latest toast of the whole test, so a tap that shows no toast returns an earlier
	 * message.
	 */
	private static String submit(Activity screen, int button) {
		screen.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bankCardFormChecksBankHolderAndNumberLength() throws Exception {
		String phone = Screens.newTeacher();
		Screens.signIn(phone, "pass123");
		// The type extra of -1 opens the form for entry; built without it, the form is read-only,
		// as checked below.
		Intent intent = new Intent(TeacherContext.getInstance(), AddBankCardkActivity.class).putExtra("type", -1);
		AddBankCardkActivity form = Robolectric.buildActivity(AddBankCardkActivity.class, intent).setup().get();
		assertEquals("请选择具体的银行", submit(form, R.id.tv_submit));
		MineJobsTest.pick(form, R.id.ll_bank_name);
		assertEquals("请输入开户人姓名：", submit(form, R.id.tv_submit));
		type(form, R.id.et_name, "王小川");
		assertEquals("请填写银行卡号", submit(form, R.id.tv_submit));
		// Nine digits are refused and nothing reaches the server, where the field is still absent
		// or empty; ten digits are then accepted.
		type(form, R.id.et_bankcard, "123456789");
		assertEquals("请填写正确的银行号!!!", submit(form, R.id.tv_submit));
		assertEquals("", TestApp.server.store.teacher(phone).optString("bank_account"));
		type(form, R.id.et_bankcard, "1234567890");
		form.findViewById(R.id.tv_submit).performClick();
		// The form closes only after the server has answered the bind, so the store is read after
		// that.
		Screens.idleUntil("bind", form::isFinishing);
		assertEquals("1234567890 王小川", TestApp.server.store.teacher(phone).getString("bank_account") + " "
				+ TestApp.server.store.teacher(phone).getString("account_host"));

		AddBankCardkActivity view = Robolectric.buildActivity(AddBankCardkActivity.class).setup().get();
		assertFalse(view.findViewById(R.id.et_bankcard).isEnabled());
		assertFalse(view.findViewById(R.id.tv_submit).hasOnClickListeners());
	}

	@Test
	public void classPackageFormChecksNameCountAndDiscount() {
		// A new package is opened with a discount of 10 and no requestCode.
		Intent intent = new Intent(TeacherContext.getInstance(), EditClassPackageActivity.class).putExtra("discount", 10f);
		EditClassPackageActivity add = Robolectric.buildActivity(EditClassPackageActivity.class, intent).setup().get();
		assertEquals("课程名称不能为空", submit(add, R.id.btn_save));
		type(add, R.id.et_name, "周末套餐");
		assertEquals("课时数不能为0", submit(add, R.id.btn_save));
		type(add, R.id.et_number, "4");
		// A discount of 0.5 falls below the allowed range of 1 to 10.
		type(add, R.id.et_discount, "0.5");
		assertEquals("套餐折扣范围 1～10", submit(add, R.id.btn_save));
		// The field holds at most one decimal place, so typing "9.55" leaves "9.5".
		type(add, R.id.et_discount, "9.55");
		assertEquals("9.5", text(add, R.id.et_discount));
		assertFalse(add.isFinishing());

		// requestCode 1 with the package's name, count and discount opens the editor in edit mode,
		// filling the title and fields from these extras.
		intent.putExtra("requestCode", 1).putExtra("name", "十节课套餐").putExtra("class_number", 10).putExtra("discount", 8.5f);
		EditClassPackageActivity edit = Robolectric.buildActivity(EditClassPackageActivity.class, intent).setup().get();
		assertEquals("编辑课时套餐 十节课套餐 10 8.5", text(edit, R.id.tv_title_center) + " " + text(edit, R.id.et_name) + " " + text(edit, R.id.et_number)
				+ " " + text(edit, R.id.et_discount));
		// After a change, back asks for confirmation instead of closing; only the dialog's
		// positive button finishes the screen.
		type(edit, R.id.et_number, "12");
		edit.onBackPressed();
		assertFalse(edit.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void packageRowShowsDiscountAndNoClassForAnIdTheTeacherLacks() throws Exception {
		// The profile holds one class, c1, while the package refers only to x9, so its class slot
		// shows a single space; its discount 85 is shown as 8.5折, that is 85 divided by 10.
		TeacherContext.getInstance().setTeacherProfile(TeacherInfo.parse("{\"classes\":[{\"id\":\"c1\",\"name\":\"启蒙\",\"subject_name\":\"钢琴\",\"type\":[],\"subject\":[1,11]}]}"));
		List<ClassPackage> packages = ClassPackage.parseList("[{\"id\":\"b\",\"name\":\"B\",\"quantity\":2,\"discount\":85,\"class_ids\":[\"x9\"]}]");
		PackageAdapter adapter = new PackageAdapter(TeacherContext.getInstance(), packages);
		assertEquals("B\n2课时\n8.5折\n \n编辑\n删除\n", Screens.texts(adapter.getView(0, null, new FrameLayout(TeacherContext.getInstance()))));
	}

	@Test
	public void photoDeleteNeedsASelection() {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		TeacherPhotoActivity album = Robolectric.buildActivity(TeacherPhotoActivity.class).setup().get();
		// The title's right button is tapped before delete; with no photo chosen, delete shows a
		// toast and opens no confirm dialog.
		album.findViewById(R.id.tv_title_right).performClick();
		assertEquals("未选中任何图片", submit(album, R.id.btn_del));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
