/*
 * Splash screen that shows the app version, then waits for two things at once: a short fixed delay
 * on a background thread and a request that refreshes the stored authorization ticket. Whichever
 * finishes last moves on, to the guide on first run and to login otherwise. Before that, a saved
 * user that the server no longer authorizes, or that could not be checked, is cleared.
 */
package com.lornedor.erp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.utils.SharePrefs;
import com.lornedor.erp.utils.VersionUtils;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.AuthorizeProcessor;
import com.talvanix.core.http.BaseHttpProcessor;

public class LaunchActivity extends BaseActivity {

	private TextView versionView;
	private ErpApplication app;
	/** The launch delay and the authorization response still to come before next() moves on. */
	private int pending = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_launch);
		app = (ErpApplication) getApplication();
		versionView = (TextView) findViewById(R.id.version);
		versionView.setText("v" + VersionUtils.getCurrentVersion(this));
		// Authorization runs alongside the launch delay. next() moves on once both are done.
		authorize();
		new LaunchTask().execute();
	}

	private class LaunchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The 800 ms pause keeps the splash visible at least that long even when
				// authorization answers sooner.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			next();
		}

	}

	private void authorize() {
		AuthorizeProcessor processor = new AuthorizeProcessor(this);
		// Sends the ticket saved by an earlier run, or an empty value when none is stored.
		processor.addHeader("WDCLI", app.getPrefs().getString("WDCLI", ""));
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<AuthorizeProcessor.Authorize>() {

			@Override
			public void onResponseSuccess(AuthorizeProcessor.Authorize data) {
				if (data != null) {
					if (!TextUtils.isEmpty(data.ticket)) {
						SharePrefs prefs = new SharePrefs(
								getApplicationContext());
						prefs.setString("WDCLI", data.ticket);
					}

					String userId = app.getPrefs()
							.getString("userId", null);
					if (!TextUtils.isEmpty(userId)) {
						// Builds the same userId_workId key that login stores, e.g. userId 42 and
						// workId 7 give "42_7"; a mismatch means the saved user is not the one now
						// authorized, so it is dropped.
						String authorizedId = new StringBuilder(String
								.valueOf(data.userId)).append("_")
								.append(data.workId).toString();
						if (!authorizedId.equals(userId)) {
							app.getPrefs().setString("userId", null);
							app.getPrefs().setString("User", null);
						}
					}
				} else {
					// A null response or a failed request also clears the saved user, so
					// LoginActivity will not auto-login with it.
					app.getPrefs().setString("userId", null);
					app.getPrefs().setString("User", null);
				}
				next();
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				app.getPrefs().setString("userId", null);
				app.getPrefs().setString("User", null);
				next();
			}
		});
		processor.execute();
	}

	private void next() {
		// The first caller only counts down; the second brings pending to 0 and navigates.
		if (--pending != 0) {
			return;
		}
		// The flag defaults to true, so a fresh install sees the guide once and the flag is then
		// set false.
		if (app.getPrefs().getBoolean("isFrist", true)) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			app.getPrefs().setBoolean("isFrist", false);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}

}
