/*
 * Keeps two static registries of activities. One is a map from class name to instance, which
 * quitApp uses to finish every registered activity. The other is an ordered list of live class
 * names, which answers which activity is current. BaseActivity adds to both in onCreate and
 * removes the name from both in onDestroy. Because both are keyed by class name, two live
 * instances of one class share a single entry.
 */
package com.talvanix.core.activity;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 描述: Activity管理类
 * 
 */
public class AppActivityManager {
	private static Map<String, BaseActivity> mActivityStack;
	
	private static List<String> mAliveActivities = new ArrayList<String>();

	/**
	 * 描述：获得activity集合
	 */
	public static Map<String, BaseActivity> getActivityStack() {
		// Created on first use, so this never returns null and the null checks in the other
		// methods always pass.
		if (mActivityStack == null)
			mActivityStack = new HashMap<String, BaseActivity>();
		return mActivityStack;
	}

	/**
	 * 描述：退出应用程序
	 * 
	 */
	public static void quitApp() {
		if (getActivityStack() == null || getActivityStack().isEmpty())
			return;
		Iterator<Map.Entry<String, BaseActivity>> iter = getActivityStack()
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, BaseActivity> entry = iter.next();
			// The map is not cleared here; each activity's onDestroy later removes its own name
			// through remove(String).
			entry.getValue().finish();
		}

	}

	/**
	 * 描述：移出集合
	 * 
	 */
	public static void remove(BaseActivity baseActivity) {
		if (getActivityStack() != null && !getActivityStack().isEmpty())
			getActivityStack().remove(baseActivity.getClass().getName());
	}

	public static BaseActivity getActivityForName(String activityName) {
		BaseActivity baseActivity = null;
		if (getActivityStack() != null && !getActivityStack().isEmpty())
			baseActivity = getActivityStack().get(activityName);
		return baseActivity;
	}

	public static void addActivity(BaseActivity baseActivity) {
		if (baseActivity != null)
			getActivityStack().put(baseActivity.getClass().getName(),
					baseActivity);
	}
	
	public static void add(String name) {
		// Duplicates are skipped, so a reopened class keeps its old position: with [A, B], adding
		// A leaves [A, B] and getCurrent still returns B.
		if (!mAliveActivities.contains(name)) {
			mAliveActivities.add(name);
		}
	}

	/**
	 * 描述：移出集合
	 * 
	 */
	public static void remove(String name) {
		mAliveActivities.remove(name);
		if (getActivityStack() != null && !getActivityStack().isEmpty())
			getActivityStack().remove(name);
	}

	/**
	 * 描述：最后一个activity
	 * 
	 */
	public static String getCurrent() {
		if (mAliveActivities == null || mAliveActivities.isEmpty()) {
			return null;
		}
		// The most recently added name that has not been removed.
		return mAliveActivities.get(mAliveActivities.size() - 1);
	}
	
	
	public static boolean isEmpty() {
		return mAliveActivities.isEmpty();
	}

	public static boolean contains(String name) {
		Log.i("AppActivityManager", mAliveActivities.toString());
		return mAliveActivities.contains(name);
	}
	
	public static int getCount(){
		return mAliveActivities.size();
	}
}
