/*
 * Hides the soft keyboard for the window that holds a given view.
 */
package com.talvanix.core.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * 隐藏 view 所在窗口的软键盘
	 */
	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The window token ties the request to the view's window, and flag 0 adds no extra
			// condition on hiding.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
