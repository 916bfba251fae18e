/*
 * Collects app-wide UI shortcuts: long toasts shown through the application context, a guide
 * screen on first launch, and confirm, menu and picker dialogs. It also builds intents for
 * picking, capturing and cropping photos, and shows a date picker capped at the present. One
 * lazily created instance is shared through getInstance; it holds no state, so the methods do not
 * depend on each other. The photo methods only start activities, and their results return to the
 * calling Activity under the given request code.
 */
package com.norleren.musicpiceteacher.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.activity.GuideActivity;
import com.norleren.musicpiceteacher.dialog.SchoolPickerDialog;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.MenuDialog;

import java.io.File;
import java.util.Date;
import java.util.List;

public class UiHelper {

	private static UiHelper instance;

	private UiHelper() {
	}

	public static UiHelper getInstance() {
		if (null == instance) {
			instance = new UiHelper();
		}
		return instance;
	}

	public void showToast(String text) {
		Toast.makeText(TeacherContext.getInstance(), text, Toast.LENGTH_LONG).show();
	}

	public void showToastRes(int textRes) {
		Toast.makeText(TeacherContext.getInstance(), textRes, Toast.LENGTH_LONG).show();
	}





	/**
	 * 如果是第一次使用，则启动引导页
	 */
	public boolean startGuideIfFirstUse(Activity curr) {
		// isFirstUse marks the app as used when it returns true, so the guide opens on one call
		// only. A second call, even in the same launch, returns false.
		boolean isFirstUse = UserPrefs.getInstance().isFirstUse();
		if (isFirstUse) {
			Intent intent = new Intent(curr, GuideActivity.class);
			curr.startActivity(intent);
		}

		return isFirstUse;
	}

	/**
	 * 弹出确认对话框
	 */
	public void showConfirmDialog(Activity activity, String title,
			String content, ConfirmDialog.ConfirmListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setListener(listener);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 弹出列表对话框
	 *
	 * @param title 列表标题
	 * @param listener 按钮监听事件
	 * @param items 列表选项
	 */
	public void showListDialog(Activity activity, String title,
			MenuDialog.ItemClickListener listener, String... items) {

		MenuDialog dialog = new MenuDialog(activity);
		dialog.setMenuTitle(title);
		dialog.setItems(items);
		dialog.setOnItemClickListener(listener);
		dialog.setCanceledOnTouchOutside(true);

		// The window attributes are changed before show() to center the menu and stretch it to the
		// full screen width.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);

		dialog.show();
	}

	/**
	 * 弹出列表对话框，用在多页面选择多选框，例如工作经验，学历等
	 */
	public SchoolPickerDialog showPickerDialogList(Activity activity, String title,
			List<String> items, SchoolPickerDialog.OnPickListener listener) {
		return showPickerDialog(activity, title,
				items.toArray(new String[0]), listener);
	}

	/**
	 * 弹出列表对话框，用在多页面选择多选框，例如工作经验，学历等
	 */

	public SchoolPickerDialog showPickerDialogRes(Activity activity, String title,
			int itemsResId, SchoolPickerDialog.OnPickListener listener) {
		// A resource id of 0 falls back to R.array.str_degree.
		if (0 == itemsResId) {
			itemsResId = R.array.str_degree;
		}
		String[] items = activity.getResources().getStringArray(itemsResId);
		return showPickerDialog(activity, title, items, listener);
	}

	/** 弹出列表对话框，用在多页面选择多选框，例如工作经验，学历等 */
	public SchoolPickerDialog showPickerDialog(Activity activity, String title,
			String[] items, SchoolPickerDialog.OnPickListener listener) {
		SchoolPickerDialog dialog = new SchoolPickerDialog(activity, R.style.dialog_animation);
		// Visible row count is 3 by default and 7 once there are more than 10 items. For example,
		// 12 items show 7 rows and exactly 10 items show 3.
		int amount = 3; // 默认3条数据
		if (items.length > 10) { // 大于10条数据显示7条数据
			amount = 7;
		}
		dialog.setData(2, amount, title, items);
		dialog.setOnPickListener(listener);
		// The dialog is configured and returned, but show() is not called here.
		return dialog;
	}

	public void pickOrCapturePhoto(int pickOrCapture, File dirPath,
			String fileName, Activity curr, int requestCode) {
		if (null == curr) {
			return;
		}

		Intent intent = null;
		File outputDir = null;
		// A given dirPath is placed under external storage by its absolute path; for example,
		// /photos becomes <external storage>/photos.
		if (null == dirPath) {
			outputDir = new File(Environment.getExternalStorageDirectory(),
					"jingdizhiwa");
		} else {
			outputDir = new File(Environment.getExternalStorageDirectory(),
					dirPath.getAbsolutePath());
		}
		outputDir.mkdirs();

		// Before KitKat, the generic content chooser filtered to images is used. From KitKat on,
		// the gallery picker over external images is used.
		if (0 == pickOrCapture) { // 从相册里选择
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
		} else if (1 == pickOrCapture) { // 拍摄照片
			if (!CommonUtils.isSdCardMounted()) {
				showToast("SD卡不存在，不能拍照");
				return;
			}
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full image to outputDir/fileName, or to face.jpg when no
			// name is given, so the result is read from that file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					outputDir, fileName == null ? "face.jpg" : fileName)));
		}
		curr.startActivityForResult(intent, requestCode);
	}

	public void cropImage(File outputFile, Uri uri, Activity curr,
			int requestCode, int size) {
		if (null == outputFile) {
			outputFile = new File(Environment.getExternalStorageDirectory(),
					"jingdizhiwa/face.jpg");
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The aspect ratio is fixed at 1:1. With a size of 0 or below, the output dimensions are
		// left to the cropping activity.
		if (size > 0) {
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
		}
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
		curr.startActivityForResult(intent, requestCode);
	}

	/**
	 * 弹出日期选择框，初始年份为1990
	 */
	public void showDatePicker(Context context,
	                           DatePickerDialog.OnDateSetListener listener) {
		// DatePickerDialog months are zero-based, so month 0 is January and the picker opens on 1
		// January 1990.
		showDatePickerAt(context, listener, 1990, 0 , 1);
	}

	@SuppressLint("NewApi")
	public void showDatePickerAt(Context context,
	                           DatePickerDialog.OnDateSetListener listener,
	                           int year, int month, int day) {
		DatePickerDialog dpd = new DatePickerDialog(context,
				DatePickerDialog.THEME_HOLO_LIGHT, listener, year, month, day);

		// getDatePicker exists from API 11, so the maximum date is set only above GINGERBREAD_MR1.
		// The lint suppression covers this guarded call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			dpd.getDatePicker().setMaxDate(new Date().getTime());
		}
		dpd.show();
	}
}
