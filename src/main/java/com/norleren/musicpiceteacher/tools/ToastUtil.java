/*
 * Static toast helpers. Each overload passes its text or string resource to UiHelper's shared
 * instance, through showToast or showToastRes, and showToast(context, text) is just another name
 * for show.
 */
package com.norleren.musicpiceteacher.tools;

import android.content.Context;

import com.norleren.musicpiceteacher.util.UiHelper;

/**
 * 吐司提示，交给 UiHelper 用应用上下文显示，传入的 context 不用
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		UiHelper.getInstance().showToast(text);
	}

	public static void show(Context context, int resId) {
		UiHelper.getInstance().showToastRes(resId);
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}
}
