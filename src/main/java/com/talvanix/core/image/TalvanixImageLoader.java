/*
 * Wraps the shared Universal Image Loader with one fixed set of display options: disk caching on,
 * memory caching off, in-sample scaling and RGB_565 bitmaps. Each displayImage overload ignores a
 * null or empty URL, turns a local path into a file URI through dealUrl, then hands the load to
 * the library singleton.
 */
package com.talvanix.core.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 五道图片加载的封装
 */
public class TalvanixImageLoader {
	/**
	 * Created on the first getInstance call and reused afterwards, so the options below are built
	 * once.
	 */
	private static TalvanixImageLoader instance;
	private DisplayImageOptions options;

	private TalvanixImageLoader() {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
		// the cost of alpha.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.build();
	}

	public static TalvanixImageLoader getInstance() {
		if (instance == null) {
			instance = new TalvanixImageLoader();
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		if (!TextUtils.isEmpty(url)) {
			url = dealUrl(url);
			ImageLoader.getInstance().displayImage(url, imageView, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// Any single failed load clears the memory and disk caches shared by
							// every image in the app, then asks for garbage collection and
							// finalization.
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
							System.gc();
							System.runFinalization();
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		}
	}

	public void displayImage(String url, ImageView imageView,
			ImageLoadingListener listener) {
		if (!TextUtils.isEmpty(url)) {
			url = dealUrl(url);
			ImageLoader.getInstance().displayImage(url, imageView, options,
					listener);
		}
	}

	/**
	 * Unlike the other overloads, this one passes the target size and not the options field.
	 */
	public void displayImage(String url, ImageView imageView, ImageSize imgSize) {
		if (!TextUtils.isEmpty(url)) {
			url = dealUrl(url);
			ImageLoader.getInstance().displayImage(url, imageView, imgSize);
		}
	}

	/**
	 * 加"file://" 前缀 区分下本地路径和网络路径
	 */
	private String dealUrl(String url) {
		if (!url.startsWith("http:") && !url.startsWith("https:")) {
			Uri sourceFileUri = Uri.fromFile(new File(url));
			url = sourceFileUri.toString();
		}
		return url;
	}
}
