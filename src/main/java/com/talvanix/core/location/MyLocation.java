/*
 * Gets one Baidu location fix as an Android Location while blocking the caller. It sets options on
 * the application's shared location client and gives the application a listener that converts the
 * first BDLocation, stores it in the volatile field and stops the client. The calling thread polls
 * that field every 50 ms until it is set or the delay runs out. The context must be an Activity
 * whose application is a BaseApplication.
 */
package com.talvanix.core.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.talvanix.core.app.BaseApplication;

/**
 * 获取地理位置的工具类
 */
public class MyLocation {
	public static final String LOCATION_TYPE_BAIDU = "bd09ll";
	private Context context;
	private volatile Location location; // 获取的地理位置

	public MyLocation(Context context) {
		this.context = context;
	}

	/**
	 * 通过百度定位获取地理位置，其中有注册监听
	 * 
	 * @param delay
	 *            获取时间
	 * @param attachAddrInfo
	 *            是否需要详细地址信息
	 * @return 地理位置对象，未获取成功则为null；需要地址信息时 extras 中包含
	 *         "radius"、"addr"、"district"、"city"
	 */
	public Location getLocationByBaiduLocApi(long delay,
			final boolean attachAddrInfo) {
		// A zero or negative delay becomes 10 seconds.
		if (delay <= 0) {
			delay = 10000;
		}
		// Clears any fix from an earlier call so that an old result is never returned.
		location = null;
		final BaseApplication app = (BaseApplication) ((Activity) context)
				.getApplication();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 设置定位GPS模式
		option.setCoorType(LOCATION_TYPE_BAIDU);// 设置坐标种类
		option.setIsNeedAddress(true);// 设置获取街道地址
		app.getbLocationClient().setLocOption(option);
		// 将定位监听设置给Application
		app.setLocationChangeListener(new OnLocationChangeListener() {
			@Override
			public void onGetPoi(BDLocation bdLocation) {

			}

			@Override
			public void onGetLocation(BDLocation mlocation) {

				// 处理百度的地理位置回调
				Location fix = new Location("network");
				fix.setLatitude(mlocation.getLatitude());
				fix.setLongitude(mlocation.getLongitude());
				// The Baidu radius becomes the accuracy value.
				fix.setAccuracy(mlocation.getRadius());
				if (attachAddrInfo) {
					Bundle extras = new Bundle();
					extras.putFloat("radius", mlocation.getRadius());
					extras.putString("addr", mlocation.getAddrStr());
					extras.putString("district", mlocation.getDistrict());
					extras.putString("city", mlocation.getCity());
					fix.setExtras(extras);
				}
				// Handed to the polling thread only once it is complete.
				location = fix;
				app.getbLocationClient().stop();
			}
		});
		app.getbLocationClient().start();
		long start = System.currentTimeMillis();
		// With the default 10000 ms delay, the field is checked about 200 times before giving up.
		while ((System.currentTimeMillis() - start) < delay) {
			if (location != null) {
				break;
			} else {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt is only printed, and polling continues until the deadline.
					e.printStackTrace();
				}
			}
		}
		// Stops the client on the timeout path too; when a fix arrived, the listener has already
		// stopped it.
		app.getbLocationClient().stop();
		// Null when no fix arrived within the delay.
		return location;
	}

	/**
	 * 定位回调的监听
	 * 
	 */
	public interface OnLocationChangeListener {
		void onGetLocation(BDLocation bdLocation);

		/**
		 * Left empty by the listener in this class.
		 */
		void onGetPoi(BDLocation bdLocation);
	}
}
