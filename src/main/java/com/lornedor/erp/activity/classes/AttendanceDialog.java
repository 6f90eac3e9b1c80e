/*
 * A bottom-anchored, full-width dialog that lets the user pick an attendance status and sends it
 * to the server, for either the teacher or a student of a class session. Picking a button
 * dismisses the dialog, shows a separate loading dialog, and runs one of two HTTP processors,
 * chosen by the type given at construction. When the server replies with errno 0, the registered
 * ChangeListener receives the status code that was sent. A null result, a nonzero errno or a
 * transport error shows a toast instead, and the listener is not called.
 */
package com.lornedor.erp.activity.classes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lornedor.erp.R;
import com.lornedor.erp.http.ChangeStuStatusProcessor;
import com.lornedor.erp.http.ChangeTeaStatusProcessor;
import com.lornedor.erp.model.CommonResult;
import com.lornedor.erp.model.MemberInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;

public class AttendanceDialog extends Dialog {
	private BaseActivity context;
	private LoadingDialog loadingDialog;
	/**
	 * serId identifies the session for both requests, while itemId is sent only with the student
	 * request.
	 */
	private String serId;
	private String itemId;
	private ChangeListener changeListener;
	// 0: teacher attendance, 1: student attendance
	private int mType;

	public AttendanceDialog(Context context, String serId, String itemId, int type) {
		super(context, R.style.bottom_dialog);
		// The constructor argument is cast here, so the dialog must be created with a
		// BaseActivity; any other Context throws ClassCastException at construction.
		this.context = (BaseActivity) context;
		this.serId = serId;
		this.itemId = itemId;
		mType = type;
		setCanceledOnTouchOutside(true);
		// The loading dialog is created once per dialog and reused across requests, and
		// showLoading and hideLoading check isShowing so repeated calls do not stack.
		loadingDialog = new LoadingDialog(context);
	}

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_attendance);
		// Bottom gravity plus a width equal to the screen width in pixels makes the dialog a
		// full-width sheet along the bottom edge.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
		getWindow().setAttributes(lp);

		findViewById(R.id.normal).setOnClickListener(clickListener);
		findViewById(R.id.cut).setOnClickListener(clickListener);
		findViewById(R.id.leave).setOnClickListener(clickListener);
		findViewById(R.id.late).setOnClickListener(clickListener);
		// In student mode the whole change row is hidden and gets no listener, so the change case
		// below can only fire in teacher mode.
		if (mType == 1) {
			findViewById(R.id.change_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.change).setOnClickListener(clickListener);
		}
	}

	// status codes: 11 normal, 12 cut, 13 leave, 14 late, 15 change
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The dialog is dismissed before the request starts, and the loading dialog takes its
			// place until a reply arrives.
			AttendanceDialog.this.dismiss();
			switch (view.getId()) {
			case R.id.normal:
				if (mType == 0)
					changeTeaStatus(MemberInfo.STATUS_OK);
				else
					changeStuStatus(MemberInfo.STATUS_OK);
				break;
			case R.id.cut:
				if (mType == 0)
					changeTeaStatus(MemberInfo.STATUS_CUT);
				else
					changeStuStatus(MemberInfo.STATUS_CUT);
				break;
			case R.id.leave:
				if (mType == 0)
					changeTeaStatus(MemberInfo.STATUS_LEAVE);
				else
					changeStuStatus(MemberInfo.STATUS_LEAVE);
				break;
			case R.id.late:
				if (mType == 0)
					changeTeaStatus(MemberInfo.STATUS_LATE);
				else
					changeStuStatus(MemberInfo.STATUS_LATE);
				break;
				
			case R.id.change:
				if (mType == 0)
					changeTeaStatus(MemberInfo.STATUS_CHANGE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Success is judged from processor.getResult() rather than the data argument, and the listener
	 * gets the same code that was sent; for example, tapping late reports STATUS_LATE.
	 */
	private void changeTeaStatus(final int type) {
		showLoading();
		final ChangeTeaStatusProcessor processor = new ChangeTeaStatusProcessor(context, serId, type);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CommonResult>() {

			@Override
			public void onResponseSuccess(CommonResult data) {
				// Replies that arrive after the host activity starts finishing are dropped
				// entirely, including hiding the loading dialog and calling the listener.
				if (!context.isFinishing()) {
					hideLoading();
					if (processor.getResult() == null) {
						context.showToast(R.string.text_request_error);
					} else {
						if (processor.getResult().errno != 0) {
							context.showToast(processor.getResult().error);
						} else {
							if (changeListener != null) {
								changeListener.onChanged(type);
							}
						}
					}
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!context.isFinishing()) {
					hideLoading();
					context.showToast(R.string.app_server_error);
				}
			}
		});
		processor.execute();
	}

	/**
	 * This follows the same flow as changeTeaStatus, but the request also carries itemId.
	 */
	private void changeStuStatus(final int type) {
		showLoading();
		final ChangeStuStatusProcessor processor = new ChangeStuStatusProcessor(context, serId, itemId, type);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CommonResult>() {

			@Override
			public void onResponseSuccess(CommonResult data) {
				if (!context.isFinishing()) {
					hideLoading();
					if (processor.getResult() == null) {
						context.showToast(R.string.text_request_error);
					} else {
						if (processor.getResult().errno != 0) {
							context.showToast(processor.getResult().error);
						} else {
							if (changeListener != null) {
								changeListener.onChanged(type);
							}
						}
					}
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!context.isFinishing()) {
					hideLoading();
					context.showToast(R.string.app_server_error);
				}
			}
		});
		processor.execute();
	}

	/**
	 * This is called only on a successful reply, with the status code that was sent.
	 */
	public interface ChangeListener {
		public void onChanged(int status);
	}

	private void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
