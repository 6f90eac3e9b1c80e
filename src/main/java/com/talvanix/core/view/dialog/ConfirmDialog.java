/*
 * Shows a question dialog with up to two buttons. The setters only store the title, message,
 * button texts and click listeners, and onCreate applies them once when the dialog's views are
 * built. So the setters must run before the dialog is first shown; later calls change the fields
 * but not the visible views.
 */
package com.talvanix.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvanix.core.R;

/**
 * 问答类dialog
 */
public class ConfirmDialog extends Dialog {
	private Context context;
	
	private String title;
	private String msg;
	private TextView titleView;
	private TextView msgView;
	
	private Button cancelButton;
	private Button okButton;
	
	private String cancelStr;
	private String okStr;
	
	private View.OnClickListener cancelListener;
	private View.OnClickListener okListener;
	
	public ConfirmDialog(Context context) {
		super(context, R.style.confirm_dialog);
		
		this.context = context;
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Overrides Dialog.setTitle to keep the resolved string for the custom title view instead of
	 * setting the window title.
	 */
	@Override
	public void setTitle(int titleId) {
		title = context.getString(titleId);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setMessage(int msgId) {
		msg = context.getString(msgId);
	}
	
	public void setMessage(String msg) {
		this.msg = msg;
	}
	
	public void setOkListener(String okStr, View.OnClickListener listener) {
		this.okStr = okStr;
		this.okListener = listener;
	}
	
	public void setCancelListener(String cancelStr, View.OnClickListener listener) {
		this.cancelStr = cancelStr;
		this.cancelListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		
		titleView = (TextView) findViewById(R.id.title);
		msgView = (TextView) findViewById(R.id.msg);
		cancelButton = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.ok);
		
		// An empty or null title removes the title view; an empty message leaves msgView with
		// whatever text the layout gives it.
		if(TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		
		if(!TextUtils.isEmpty(msg)) {
			msgView.setText(msg);
		}
		
		// A button appears only when it has both a text and a listener, and hiding either button
		// also hides btn_line. The listeners are attached as they are, so nothing here dismisses
		// the dialog when one fires.
		if(TextUtils.isEmpty(okStr) || okListener == null) {
			findViewById(R.id.btn_line).setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
		} else {
			okButton.setText(okStr);
			okButton.setOnClickListener(okListener);
		}
		
		if(TextUtils.isEmpty(cancelStr) || cancelListener == null) {
			findViewById(R.id.btn_line).setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setText(cancelStr);
			cancelButton.setOnClickListener(cancelListener);
		}
	}
}
