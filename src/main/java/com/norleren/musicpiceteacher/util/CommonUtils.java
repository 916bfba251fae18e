/*
 * Stateless static helpers for checks and conversions: device state such as network, SD card and
 * installed version name; regex checks on user input, including an 18-digit ID number with its
 * check character; conversion of an amount in fen to text; ARGB blending; and saving a PNG under
 * the external image directory. No method keeps state between calls.
 */
package com.norleren.musicpiceteacher.util;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class CommonUtils {

	/**
	 * Weights for the first 17 ID digits. In isIdCardValid, index i multiplies digit i.
	 */
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/**
	 * Indexed by the weighted sum mod 11, so remainder 0 expects '1' and remainder 2 expects 'X'.
	 */
	private static final String ID_CHECK_CODES = "10X98765432";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null, which is reported as offline.
		return info != null && info.isConnected();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup returns "" instead of passing the exception to the caller.
			return "";
		}
	}

	/**
	 * 大陆手机号：1 开头共 11 位
	 */
	public static boolean isMobileNumber(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 6 到 16 位字母、数字或下划线
	 */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9_]{6,16}");
	}

	/**
	 * 短信验证码：4 到 6 位数字
	 */
	public static boolean isVerifyCode(String code) {
		return code != null && code.matches("\\d{4,6}");
	}

	/**
	 * 18 位身份证号：校验码正确，第 17 位奇数为男、偶数为女
	 */
	public static boolean isIdCardValid(String id, boolean male) {
		// The regex also guarantees that the 17 characters the loop reads are digits, so charAt(i)
		// - '0' is always 0 to 9. A lowercase x check character is accepted.
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		boolean odd = (id.charAt(16) - '0') % 2 == 1;
		// Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be X or x,
		// and the parity of the 17th digit must also match male.
		return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17)) && odd == male;
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 分转元，保留两位小数，如 12345 -> "123.45"
	 */
	public static String formatFenToYuan(long fen) {
		// Scale 2 moves the decimal point two places: 5 gives "0.05" and -150 gives "-1.50".
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/**
	 * ARGB 颜色渐变，返回 Integer
	 */
	public static Object interpolateColor(float fraction, int from, int to) {
		// A fraction of 0 returns from and a fraction of 1 returns to. Each ARGB channel is
		// blended separately between the two.
		return new ArgbEvaluator().evaluate(fraction, from, to);
	}

	/**
	 * 缩略图目录，不带末尾的 "/"
	 */
	public static String getImageDirPath() {
		return new File(Environment.getExternalStorageDirectory(), "jingdizhiwa/image").getAbsolutePath();
	}

	/**
	 * Writes a PNG into getImageDirPath(); a null bitmap (no frame) writes nothing.
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(getImageDirPath());
		// The result of mkdirs is ignored. If the directory cannot be made, opening the stream
		// throws an IOException, which is only printed.
		dir.mkdirs();
		// An existing file with this name is overwritten. Try-with-resources closes the stream
		// even when compress throws.
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
