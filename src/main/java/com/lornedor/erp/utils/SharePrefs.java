/*
 * Wraps one private SharedPreferences file for string and boolean settings. Each setter writes
 * with commit, which is synchronous, so the value has been written when the call returns.
 */
package com.lornedor.erp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储，所有实例读写同一个文件
 */
public class SharePrefs {

	private static final String PREFS_NAME = "erp_prefs";

	private SharedPreferences prefs;

	public SharePrefs(Context context) {
		// Uses the application context, so the instance does not hold on to the Activity that
		// created it.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	/**
	 * value为null时删除该项
	 */
	public void setString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
