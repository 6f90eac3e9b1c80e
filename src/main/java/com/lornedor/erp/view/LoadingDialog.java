/*
 * Shows the loading layout with a changeable message in a styled dialog. Touches outside the
 * dialog do not dismiss it, and setLoadingText updates the message view found at construction.
 */
package com.lornedor.erp.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lornedor.erp.R;

/**
 * 加载中对话框：转圈加提示文字，返回键可取消
 */
public class LoadingDialog extends Dialog {

	private TextView loadingText;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog_style);
		setContentView(R.layout.dialog_loading_layout);
		loadingText = (TextView) findViewById(R.id.loading_tv);
		setCanceledOnTouchOutside(false);
	}

	public void setLoadingText(String text) {
		loadingText.setText(text);
	}
}
