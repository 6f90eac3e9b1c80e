/*
 * Switches the system auto-rotate setting and locks or frees the activity's orientation to match.
 * The setting found at construction is remembered. disable writes it back if it differs, then
 * drops the activity so the lock methods only change the setting afterwards.
 */
package com.talvanix.core.view.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.util.Log;

/**
 * 屏幕自动旋转开关：读写系统的自动旋转设置，同时锁定/放开当前页面的方向
 */
public class SensorRotationLock {
	private static final String TAG = "SensorRotationLock";

	private Activity activity;
	private final ContentResolver resolver;
	/** 创建时系统的自动旋转设置，disable 时恢复 */
	private final boolean originalAutoRotation;

	public SensorRotationLock(Activity activity) {
		this.activity = activity;
		this.resolver = activity.getContentResolver();
		this.originalAutoRotation = isAutoRotation();
	}

	/**
	 * 系统自动旋转是否打开
	 */
	public boolean isAutoRotation() {
		// A missing setting reads as 0, which counts as off.
		return Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * 关闭自动旋转，页面锁定在当前方向
	 */
	public void closeAutoRotation() {
		setAutoRotation(false);
		if (activity != null) {
			// SCREEN_ORIENTATION_LOCKED keeps the activity in the orientation it has now.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
	}

	/**
	 * 打开自动旋转
	 */
	public void openAutoRotation() {
		setAutoRotation(true);
		if (activity != null) {
			// UNSPECIFIED gives the orientation choice back to the system.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * 不再使用：恢复系统原来的自动旋转设置
	 */
	public void disable() {
		if (isAutoRotation() != originalAutoRotation) {
			setAutoRotation(originalAutoRotation);
		}
		activity = null;
	}

	private void setAutoRotation(boolean auto) {
		try {
			Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, auto ? 1 : 0);
		} catch (SecurityException e) {
			// 没有 WRITE_SETTINGS 权限时只锁定当前页面
			Log.w(TAG, "write rotation setting failed: " + e);
		}
	}
}
