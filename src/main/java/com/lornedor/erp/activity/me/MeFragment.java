/*
 * Shows the logged-in user's profile from ErpApplication and offers the about page and logout. The
 * name, phone (or a placeholder), organisation, head image and sex icon are filled once, when the
 * view is created. Logout shows a loading message and calls LogoutProcessor. Only a result with
 * errno 0 clears the stored "User" and "userId" preferences and the in-memory user, then opens
 * LoginActivity and finishes the host. The toast and loading helpers forward to the host activity
 * as a BaseActivity.
 */
package com.lornedor.erp.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.LoginActivity;
import com.lornedor.erp.http.LogoutProcessor;
import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.activity.BaseFragment;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.image.TalvanixImageLoader;
import com.talvanix.core.view.CircularImage;

/**
 * 我的
 * 
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
	private ErpApplication app;
	private CircularImage headView;
	private TextView nameView;
	private ImageView sexView;
	private TextView phoneView;
	private TextView organView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setStatPageName("我的");
		View v = inflater.inflate(R.layout.page_me, container, false);
		initView(v);
		// The profile is filled only here, so a change to the current user is not shown until the
		// view is created again.
		fillView();
		return v;
	}

	private void initView(View v) {
		headView = (CircularImage) v.findViewById(R.id.head);
		nameView = (TextView) v.findViewById(R.id.username);
		sexView = (ImageView) v.findViewById(R.id.sex);
		phoneView = (TextView) v.findViewById(R.id.phone);
		organView = (TextView) v.findViewById(R.id.belongs_to);
		v.findViewById(R.id.about).setOnClickListener(this);
		v.findViewById(R.id.logout).setOnClickListener(this);
	}

	private void fillView() {
		app = (ErpApplication) getActivity().getApplication();
		// With no current user, every profile view keeps the text and image from the layout.
		if (app.getCurrentUser() != null) {
			// Concatenating with "" turns the value into a String, so a null userName shows as the
			// text null.
			nameView.setText(app.getCurrentUser().userName + "");
			if (!TextUtils.isEmpty(app.getCurrentUser().mobile)) {
				phoneView.setText(app.getCurrentUser().mobile + "");
			} else {
				phoneView.setText("暂无");
			}
			// An empty or null organ leaves organView with its layout text; there is no
			// placeholder here, unlike the phone.
			if (!TextUtils.isEmpty(app.getCurrentUser().organ)) {
				organView.setText(app.getCurrentUser().organ + "");
			}
			TalvanixImageLoader.getInstance().displayImage(app.getCurrentUser().head, headView);
			// Only a sex value of 2 picks the female icon; any other value, including 0, shows the
			// male icon.
			sexView.setImageResource(app.getCurrentUser().sex == 2 ? R.drawable.ico_female : R.drawable.ico_man);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about:
			// 关于
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.logout:
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {
		showLoading("正在退出...");
		final LogoutProcessor processor = new LogoutProcessor(getActivity());
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CommonResult>() {

			@Override
			public void onResponseSuccess(CommonResult data) {
				// The reply can arrive after the host has gone or is closing, and returning early
				// keeps getActivity() from being used while it is null.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				hideLoading();
				// A success callback is still checked: a null result shows a generic request
				// error, and a non-zero errno shows the server's message, leaving the user logged
				// in.
				if (processor.getResult() == null) {
					showToast(getString(R.string.text_request_error));
				} else if (processor.getResult().errno != 0) {
					showToast(processor.getResult().error);
				} else {

					ErpApplication app = (ErpApplication) getActivity().getApplication();
					// Both preference keys and the in-memory user are cleared before LoginActivity
					// starts, so the login page sees no saved session.
					app.getPrefs().setString("User", null);
					app.getPrefs().setString("userId", null);
					app.setUser(null);

					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}

			}

			@Override
			public void onResponseError(int statusCode, Throwable e) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				hideLoading();
				showToast(getString(R.string.app_server_error));
			}
		});
		processor.execute();
	}

	private void showToast(String msg) {
		// These helpers assume the host extends BaseActivity; with any other host, the cast throws
		// ClassCastException.
		BaseActivity act = (BaseActivity) getActivity();
		act.showToast(msg);
	}

	private void showLoading(String msg) {
		BaseActivity act = (BaseActivity) getActivity();
		act.showLoading(msg);
	}

	private void hideLoading() {
		BaseActivity act = (BaseActivity) getActivity();
		act.hideLoading();
	}
}
