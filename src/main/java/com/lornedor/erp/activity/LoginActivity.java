/*
 * Login screen that either goes straight to the right main screen using a user saved in
 * preferences, or takes an account and password and runs a chain of requests. Without a saved
 * ticket it first authorizes and stores the ticket, then logs in, then fetches the user profile.
 * Only once the profile arrives is the user set on the application, the userId_workId key saved,
 * and the student or staff main screen opened. One loading dialog stays up across the chain and is
 * hidden at whichever step ends it.
 */
package com.lornedor.erp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.me.ForgetPwdActivity;
import com.lornedor.erp.activity.student.StuMainActivity;
import com.lornedor.erp.http.GetUserProcessor;
import com.lornedor.erp.http.LoginProcessor;
import com.lornedor.erp.model.UserInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.AuthorizeProcessor;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.utils.DeviceUtils;

public class LoginActivity extends BaseActivity {

	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private ErpApplication app;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);
		setStatPageName("登录页");
		
		app = (ErpApplication) getApplication();
		loadingDialog = new LoadingDialog(this);

		initView();
		// Runs after initView so the fields exist, even though a successful auto-login finishes
		// this screen at once.
		autoLogin();
	}

	private void initView() {
		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);

		usernameEdit.setText("");
		passwordEdit.setText("");

		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		findViewById(R.id.forget_pwd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetPwd();
			}
		});
	}

	/**
	 * 使用已保存的用户信息自动登录
	 */
	private void autoLogin() {
		String userStr = app.getPrefs().getString("User", null);
		if (!TextUtils.isEmpty(userStr)) {
			// If getUser yields null, nothing else happens and the login form stays on screen.
			UserInfo user = GetUserProcessor.getUser(userStr);
			if (user != null) {
				app.setUser(user);
				 // isStudent reads the user just set, so setUser must come first.
				 if(app.isStudent()){
					 Intent intent = new Intent(LoginActivity.this, StuMainActivity.class);
					 startActivity(intent);
				 }else {
					 Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					 startActivity(intent);
				 }
				finish();
			}
		}
	}

	private void login() {
		String account = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			showToast(R.string.text_hint_input_account);
			usernameEdit.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			showToast(R.string.text_hint_input_pwd);
			passwordEdit.requestFocus();
		} else {
			// A non-empty saved ticket skips authorization; authorize stores a fresh ticket and
			// then calls requestLogin itself.
			String sso = app.getPrefs().getString("WDCLI", "");
			if (TextUtils.isEmpty(sso)) { // 请求验证登录
				authorize(account, password);
			} else { // 直接登录
				requestLogin(account, password);
			}
		}
	}

	private void forgetPwd() {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		startActivity(intent);
	}

	private void requestLogin(final String account, final String password) {
		// The dialog shown here stays up into getUserInfo; each failure branch below hides it, and
		// getUserInfo hides it when its own reply arrives.
		showLoading();
		final LoginProcessor processor = new LoginProcessor(this, account,
				password);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<String>() {

			@Override
			public void onResponseSuccess(String response) {
				// Replies that arrive while the screen is finishing are ignored, so no toast or
				// dialog change reaches a closing activity.
				if (!isFinishing()) {
					// A non-zero errno is a failure reported by the server, whose message is shown
					// as is; only errno 0 with a non-null body counts as a successful login.
					if (processor.getErrno() != 0) {
						hideLoading();
						showToast(processor.getError());
					} else {
						if (response == null) {
							hideLoading();
							showToast(getString(R.string.text_login_fail));
						} else {
							// A successful login alone does not give the UserInfo; the profile
							// request supplies it and decides the next screen.
							getUserInfo();
						}
					}
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!isFinishing()) {
					hideLoading();
					showToast(getString(R.string.text_login_fail));
				}
			}
		});
		processor.execute();
	}

	private void getUserInfo() {
		final GetUserProcessor processor = new GetUserProcessor(this);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<UserInfo>() {

			@Override
			public void onResponseSuccess(UserInfo user) {
				if (!isFinishing()) {
					hideLoading();
					if (processor.getErrno() != 0) {
						showToast(processor.getError());
					} else {
						if (user == null) {
							showToast(getString(R.string.text_login_fail));
						} else {
							showToast(getString(R.string.text_login_suc));
							app.setUser(user);
							// Stores the key as userId_workId, e.g. 42 and 7 give "42_7", the form
							// LaunchActivity compares against the authorized user on the next
							// start.
							app.getPrefs().setString(
									"userId",
									new StringBuilder(
											String.valueOf(user.userId))
											.append("_").append(user.workId)
											.toString());
							if(app.isStudent()){
								 Intent intent = new Intent(LoginActivity.this, StuMainActivity.class);
								 startActivity(intent);
							 }else {
								 Intent intent = new Intent(LoginActivity.this, MainActivity.class);
								 startActivity(intent);
							 }
							finish();
						}
					}
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!isFinishing()) {
					hideLoading();
					showToast(getString(R.string.text_login_fail));
				}
			}
		});
		processor.execute();
	}

	private void authorize(final String account, final String password) {
		showLoading();
		AuthorizeProcessor processor = new AuthorizeProcessor(this);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<AuthorizeProcessor.Authorize>() {

			@Override
			public void onResponseSuccess(AuthorizeProcessor.Authorize data) {
				if (!isFinishing()) {
					// A ticket is required; a reply without one ends the attempt with a request
					// error instead of logging in.
					if (data != null && !TextUtils.isEmpty(data.ticket)) {
						app.getPrefs().setString("WDCLI", data.ticket);
						requestLogin(account, password);
					} else {
						hideLoading();
						showToast(R.string.text_request_error);
					}
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!isFinishing()) {
					hideLoading();
					showToast(R.string.app_server_error);
				}
			}
		});
		processor.execute();
	}

	@Override
	public void showLoading() {
		// The isShowing checks let the chained requests call showLoading and hideLoading more than
		// once without showing the dialog twice or dismissing one that is not shown.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, rather than a view that consumes it, hides the
		// soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DeviceUtils.hideSoftInput(usernameEdit);
		}
		return super.onTouchEvent(event);
	}

}
