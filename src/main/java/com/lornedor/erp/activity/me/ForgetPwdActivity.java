/*
 * Runs a two-step password reset. In step one, a text watcher enables the get-code button once the
 * phone field is long enough, and it enables the next button once a code is also entered. Next
 * sends the phone and code to CheckVerifyCodeProcessor, and on success it swaps the first layout
 * for the password layout. In step two, the new password must be non-empty and match its
 * confirmation before ResetPwdProcessor gets the phone, code and password; the page closes when
 * that succeeds. Both server steps go through send, which runs its follow-up only when the result
 * is non-null.
 */
package com.lornedor.erp.activity.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.http.CheckVerifyCodeProcessor;
import com.lornedor.erp.http.ErpProcessor;
import com.lornedor.erp.http.GetVerifyCodeProcessor;
import com.lornedor.erp.http.ResetPwdProcessor;
import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;

/**
 * 忘记密码
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	// 第一步输入手机号
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	private Button getCodeBtn;
	private Button nextBtn;

	// 第二步输入新密码
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button setBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_forget_pwd);
		initView();

	}

	private void initView() {
		phoneEdit = (EditText) findViewById(R.id.input_phone);
		verifyCodeEdit = (EditText) findViewById(R.id.input_verifycode);
		getCodeBtn = (Button) findViewById(R.id.get_verifycode);
		nextBtn = (Button) findViewById(R.id.next);
		newPwdEdit = (EditText) findViewById(R.id.input_new_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.input_confirm_pwd);
		setBtn = (Button) findViewById(R.id.setting);

		phoneEdit.addTextChangedListener(watcher);
		verifyCodeEdit.addTextChangedListener(watcher);

		findViewById(R.id.back).setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		setBtn.setOnClickListener(this);

		// Both buttons start disabled, and only the watcher enables them, after the first edit to
		// the phone or code field.
		getCodeBtn.setEnabled(false);
		nextBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_verifycode:
			getVerifyCode();
			break;
		case R.id.next:
			checkAccount();
			break;
		case R.id.setting:
			setPassword();
			break;
		default:
			break;
		}

	}

	private boolean checkPhone() {
		String phone = phoneEdit.getText().toString().trim();
		// Only the trimmed length is tested: 10 characters fail and 11 or more pass, whatever the
		// characters are, and the isEmpty test is already covered by the length test.
		return !TextUtils.isEmpty(phone) && phone.length() >= 11;
	}

	private boolean checkVerifyCode() {
		String code = verifyCodeEdit.getText().toString().trim();
		return !TextUtils.isEmpty(code);
	}

	private boolean checkPwd() {
		String pwd = newPwdEdit.getText().toString().trim();
		return !TextUtils.isEmpty(pwd);
	}

	/**
	 * One watcher instance is attached to both the phone and code fields, so an edit to either one
	 * re-evaluates both buttons; the password fields have no watcher and are checked only when
	 * setting is tapped.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			getCodeBtn.setEnabled(checkPhone());
			nextBtn.setEnabled(checkPhone() && checkVerifyCode());
		}
	};

	private void getVerifyCode() {
		String phone = phoneEdit.getText().toString().trim();
		GetVerifyCodeProcessor processor = new GetVerifyCodeProcessor(this, phone);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CommonResult>() {

			@Override
			public void onResponseSuccess(CommonResult data) {
				// A null result counts as failure and shows the processor's own error text instead
				// of the sent message; there is no follow-up step, so this path does not use send.
				showToast(data != null ? "验证码已发送" : processor.getError());
			}

			@Override
			public void onResponseError(int statusCode, Throwable e) {
				showToast(R.string.app_server_error);
			}
		});
		processor.execute();
	}

	private void checkAccount() {
		send(new CheckVerifyCodeProcessor(this, phoneEdit.getText().toString().trim(),
				verifyCodeEdit.getText().toString().trim()), new Runnable() {

			@Override
			public void run() {
				// Hiding step one keeps its fields and their text, and setPassword reads the phone
				// and code from them again for the reset request.
				findViewById(R.id.get_code_layout).setVisibility(View.GONE);
				findViewById(R.id.set_pwd_layout).setVisibility(View.VISIBLE);
			}
		});
	}

	private void setPassword() {
		String pwd = newPwdEdit.getText().toString().trim();
		// The empty check runs before the match check, and both compare trimmed text, so "abc "
		// and "abc" count as the same password.
		if (!checkPwd()) {
			showToast(R.string.text_hint_input_pwd);
		} else if (!pwd.equals(confirmPwdEdit.getText().toString().trim())) {
			showToast("两次输入的密码不一致");
		} else {
			send(new ResetPwdProcessor(this, phoneEdit.getText().toString().trim(),
					verifyCodeEdit.getText().toString().trim(), pwd), new Runnable() {

				@Override
				public void run() {
					showToast("密码已重置，请用新密码登录");
					finish();
				}
			});
		}
	}

	/** 成功时执行done，否则提示服务端的错误 */
	private void send(final ErpProcessor<CommonResult> processor, final Runnable done) {
		// The processor is final so this anonymous listener can read its error message when the
		// result is null.
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CommonResult>() {

			@Override
			public void onResponseSuccess(CommonResult data) {
				if (data != null) {
					done.run();
				} else {
					showToast(processor.getError());
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable e) {
				// Any transport or HTTP failure shows the same generic server error, whatever
				// statusCode holds.
				showToast(R.string.app_server_error);
			}
		});
		processor.execute();
	}

}
