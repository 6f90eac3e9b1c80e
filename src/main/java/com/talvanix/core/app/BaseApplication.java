/*
 * Sets up, at startup, a location listener on a lazily built location client and the shared image
 * loader, and holds the static API host URLs that subclasses switch between test and live values.
 * Location fixes reach MyLocationListener, which passes on only those with an accepted type code
 * to the one listener set through setLocationChangeListener. Subclasses supply the cache directory
 * names, and getImageCacheDir is read inside onCreate, so it must already work when super.onCreate
 * runs.
 */
package com.talvanix.core.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.talvanix.core.location.MyLocation;

import java.io.File;

public abstract class BaseApplication extends Application {

	private Location location;

	/**
	 * Both callbacks accept the same four type codes and drop everything else, null included,
	 * without notice. The listener field is read when a fix arrives, so setting or removing it
	 * takes effect on the next fix.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// 只处理定位成功的类型
				if (location.getLocType() == 61
						|| location.getLocType() == 65
						|| location.getLocType() == 68
						|| location.getLocType() == 161
				) {

					if (locationChangeListener != null) {
						locationChangeListener.onGetLocation(location);
					}
				}
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				// 只处理定位成功的类型
				if (poiLocation.getLocType() == 61
						|| poiLocation.getLocType() == 65
						|| poiLocation.getLocType() == 68
						|| poiLocation.getLocType() == 161
				) {

					if (locationChangeListener != null) {
						locationChangeListener.onGetPoi(poiLocation);
					}
				}
			}

		}
	}

	/**
	 * Holds one receiver at a time. Setting a new one replaces the old one, and after
	 * removeLocationChangeListener fixes are dropped.
	 */
	private MyLocation.OnLocationChangeListener locationChangeListener;

	@Override
	public void onCreate() {
		super.onCreate();

		// Goes through the lazy getter, so the listener sits on the same client instance that
		// later callers of getbLocationClient receive.
		getbLocationClient().registerLocationListener(new MyLocationListener());

		initImageLoader(getApplicationContext());
	}

	protected LocationClient bLocationClient;

	/**
	 * 初始化网络资源位置
	 * 
	 * @param app
	 *            全局变量
	 * @param isTest
	 *            true 表示测试状态 false 表示线上
	 */
	protected void initHttpUrlConfig(Application app, boolean isTest) {
		String packname = app.getApplicationInfo().packageName;
		switch (packname) {
		case "com.lornedor.erp":
			BASE_URL = isTest ? LOCAL_BASE_URL : ONLINE_BASE_URL;
			API2_URL = isTest ? LOCAL_API2_URL : ONLINE_API2_URL;
			API3_URL = isTest ? LOCAL_API3_URL : ONLINE_API3_URL;

			break;

		case "talvanix.com.lornedor.video":
			BASE_URL = isTest ? LOCAL_BASE_URL : ONLINE_BASE_URL;
			API2_URL = isTest ? LOCAL_API2_URL : ONLINE_API2_URL;
			API3_URL = isTest ? LOCAL_API3_URL : ONLINE_API3_URL;

			break;

		default:
			break;
		}
	}

	public static final String LOCAL_BASE_URL = "http://erpapi.mobile.staging.example";
	public static final String LOCAL_API2_URL = "http://api.mobile.staging.example";
	public static final String LOCAL_API3_URL = "http://api3.mobile.staging.example";

	public static final String ONLINE_BASE_URL = "https://erpapi.service.example";
	public static final String ONLINE_API2_URL = "https://api2.service.example";
	public static final String ONLINE_API3_URL = "https://api3.service.example";

	/**
	 * Mutable statics that are read at request time. They start at the live hosts.
	 */
	public static String BASE_URL = ONLINE_BASE_URL;
	public static String API2_URL = ONLINE_API2_URL;
	public static String API3_URL = ONLINE_API3_URL;

	public final static int WUDAOSHENQI = 0x65;
	public final static int STARZHAN = 0x66;

	/**
	 * 根据包名取得程序名称
	 *
	 * @param context
	 *            上下文
	 * @param packname
	 *            包名
	 * @return 程序名称
	 */
	public static String getProgramNameByPackageName(Context context,
			String packname) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(
					pm.getApplicationInfo(packname, PackageManager.GET_META_DATA))
					.toString();

		} catch (PackageManager.NameNotFoundException e) {
			// 包如果不存在，一定会出现该异常
			e.printStackTrace();
		}
		// Reached when the package is not installed, so callers must handle null.
		return null;
	}

	private void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				getImageCacheDir());
		// Decoded images are capped at 480 by 800 in memory. Five threads run at priority 3
		// (NORM_PRIORITY 5 minus 2), and the newest queued task is served first. Downloads time
		// out after 30 seconds (30 * 1000 ms) for both connect and read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(20 * 1024 * 1024)
				// 20 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.imageDownloader(
						new BaseImageDownloader(context, 30 * 1000, 30 * 1000))
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	public abstract String getImageCacheDir();

	public abstract String getHTTPCacheDir();

	/**
	 * Creates the client on the first call and returns the same instance afterwards. onCreate
	 * makes the first call.
	 */
	public LocationClient getbLocationClient() {
		if (bLocationClient == null) {
			bLocationClient = new LocationClient(this);
		}
		return bLocationClient;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public void removeLocationChangeListener() {
		locationChangeListener = null;
	}

	public void setLocationChangeListener(
			MyLocation.OnLocationChangeListener locationChangeListener) {
		this.locationChangeListener = locationChangeListener;
	}

}
