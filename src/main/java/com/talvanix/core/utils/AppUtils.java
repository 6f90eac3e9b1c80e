/*
 * Static helpers for restarting the app, converting JSON through one shared Gson, formatting dates
 * as zero-padded digit strings and checking whether a package is installed.
 */
package com.talvanix.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Locale;

public class AppUtils {

	private static final Gson gson = new Gson();

	private AppUtils() {
	}

	/**
	 * 在新的任务栈中重新打开启动页，并关闭当前页面
	 */
	public static void restartApplication(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			// NEW_TASK lets a context that is not an Activity start the launch page, and
			// CLEAR_TASK removes the activities of the existing task so the app starts fresh.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
		// A context that is not an Activity has no page to finish.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * json 转对象，字段名与 json 的 key 一致；空串返回 null
	 */
	public static <T> T toObject(String json, Class<T> cls) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return gson.fromJson(json, cls);
	}

	public static String toJsonString(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * @param month 1-12
	 * @return yyyyMMdd
	 */
	public static String getFormatDate(int year, int month, int day) {
		// Each field is zero-padded to its width and wider values are not cut; Locale.US keeps the
		// digits ASCII.
		return String.format(Locale.US, "%04d%02d%02d", year, month, day);
	}

	/**
	 * @param month 1-12
	 * @return yyyyMM
	 */
	public static String getFormatDate(int year, int month) {
		return String.format(Locale.US, "%04d%02d", year, month);
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// getApplicationInfo throws NameNotFoundException when no installed package has that
			// name, and that case is reported as not installed.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
