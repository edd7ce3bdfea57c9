/*
 * Shows the soft keyboard for a given view, or hides it for an Activity's focused view, through
 * InputMethodManager.
 */
package com.fenrevan.finaassistant.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class RYKeyboardUtil {

	/**
	 * 让 view 获得焦点并弹出软键盘
	 */
	public static void showKeyboard(Context context, View view) {
		// The input method attaches to the focused view, so focus is requested before the keyboard
		// is shown.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_IMPLICIT is a request that the system is free not to honour.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 隐藏当前焦点所在的软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		// With no focused view there is no window token to use, so nothing is hidden.
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
