/*
 * Application object that holds the process-wide preferences store and the signed-in user, sets up
 * crash logging and cache folders on start, and decides from the user's type flag whether the
 * student screens apply.
 */
package com.lornedor.erp;

import com.lornedor.erp.model.UserInfo;
import com.lornedor.erp.utils.SharePrefs;
import com.talvanix.core.activity.AppActivityManager;
import com.talvanix.core.app.BaseApplication;
import com.talvanix.core.exception.CrashHandler;

public class ErpApplication extends BaseApplication {

	private SharePrefs prefs;
	private UserInfo user;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = new SharePrefs(getApplicationContext());
		CrashHandler.getInstance().init(getApplicationContext(), "/StarZhan/crash/");
		initHttpUrlConfig(this, false);
	}

	public void quitApp() {
		AppActivityManager.quitApp();
		System.exit(0);
		releaseResource();
	}

	public void releaseResource() {

	}

	@Override
	public String getImageCacheDir() {
		return "/StarZhan/cache/image/";
	}

	@Override
	public String getHTTPCacheDir() {
		return "/StarZhan/cache/http/";
	}

	public SharePrefs getPrefs() {
		return prefs;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public UserInfo getCurrentUser() {
		return this.user;
	}

	public boolean isStudent() {
		if (user == null) {
			return false;
		}
		// Returns false while no user is set, so LoginActivity calls setUser before asking this to
		// pick the next screen.
		return "student".equals(user.userTypeFlag);
	}
}
