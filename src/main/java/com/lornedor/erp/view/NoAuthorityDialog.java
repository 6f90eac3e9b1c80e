/*
 * Shows a modal prompt whose close button dismisses it; touches outside the dialog do not close
 * it.
 */
package com.lornedor.erp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lornedor.erp.R;

public class NoAuthorityDialog  extends Dialog {

	private boolean isOutTime;
	private boolean isReport;
	public NoAuthorityDialog(Context context) {
		super(context, R.style.confirm_dialog);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Flags must be set before the first show, since onCreate reads them once to pick the prompt.
	 */
	public void isOutTime(){
		isOutTime = true;
	}
	
	public void isReport(){
		isReport = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_no_authority);
		
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		TextView prompt = (TextView) findViewById(R.id.prompt);
		// Out-of-time takes precedence over report when both are set; with neither set, the
		// general no-authority text shows.
		if (isOutTime) {
			prompt.setText(R.string.text_attendance_outtime);
		}else if (isReport) {
			prompt.setText(R.string.text_no_oper_authority);
		}else {
			prompt.setText(R.string.text_no_authority);
		}
	}
}
