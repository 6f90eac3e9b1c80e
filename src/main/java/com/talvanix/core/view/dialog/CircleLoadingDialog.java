/*
 * Modal loading dialog built from a fixed style and layout that touches outside it do not dismiss.
 */
package com.talvanix.core.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.talvanix.core.R;

/**
 * 圆形进度的加载框
 */
public class CircleLoadingDialog extends Dialog {

	public CircleLoadingDialog(Context context) {
		super(context, R.style.loading_dialog_style);
		setContentView(R.layout.dialog_circle_loading);
		// Only outside touches are blocked; the dialog stays cancelable by the back key.
		setCanceledOnTouchOutside(false);
	}

	public boolean isShowLoading() {
		return isShowing();
	}
}
