/*
 * Wraps a Dialog that is built with the loading layout right in the constructor, unlike dialogs
 * that wait for onCreate. So the text, cancel flag and cancel listener can be set before
 * showLoading, and they all act on that one Dialog, which getDialog exposes.
 */
package com.talvanix.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.talvanix.core.R;

public class LoadingDialog {
	private Dialog dialog;
	private TextView loadText;

	public LoadingDialog(Context context) {
		init(context);
	}

	/**
	 * The text is set after init because loadText is looked up only there.
	 */
	public LoadingDialog(Context context, String text) {
		init(context);
		loadText.setText(text);
	}

	private void init(Context context) {
		dialog = new Dialog(context, R.style.loading_dialog_style);
		dialog.setContentView(R.layout.dialog_loading);
		loadText = (TextView) dialog.findViewById(R.id.loading_tv);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
	}

	public void setLoadText(String txt) {
		loadText.setText(txt);
	}

	public void showLoading() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public Dialog getDialog() {
		return dialog;
	}

	public boolean isShowLoading() {
		return dialog.isShowing();
	}

	public void setCancelListener(final DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}
}
