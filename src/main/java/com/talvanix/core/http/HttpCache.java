/*
 * Caches response bytes in files keyed by a string, under the application's HTTP cache directory.
 * A caller sets the key and callback, then execute reads the file on a new thread and posts the
 * bytes, or null, back to the main thread. cacheResult writes bytes for the current key on another
 * new thread. Each file is named by the MD5 name generator applied to the key, and each write goes
 * to a temporary file that is then renamed over the target.
 */
package com.talvanix.core.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.talvanix.core.app.BaseApplication;
import com.talvanix.core.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 请求结果的文件缓存，以请求 url 为 key，目录为 BaseApplication.getHTTPCacheDir()
 */
public class HttpCache {
	private static final String TAG = "HttpCache";

	private final Context context;
	private String cacheKey;
	private CacheCallback callback;

	public HttpCache(Context context) {
		this.context = context;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public void setCallback(CacheCallback callback) {
		this.callback = callback;
	}

	/**
	 * 在子线程读取缓存，在主线程回调；没有缓存时回调 null
	 */
	public void execute() {
		// The key and callback are copied so that later setter calls do not change a read already
		// started.
		final String key = cacheKey;
		final CacheCallback cb = callback;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final byte[] bytes = read(key);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (cb != null) {
							cb.onCache(bytes);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 保存当前 key 的结果
	 */
	public void cacheResult(final byte[] bytes) {
		// The key is captured before the thread starts for the same reason; an empty key or null
		// bytes are dropped without writing.
		final String key = cacheKey;
		if (TextUtils.isEmpty(key) || bytes == null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				write(key, bytes);
			}
		}).start();
	}

	private File getCacheFile(String key) {
		// The cast requires the application object to be a BaseApplication.
		String dir = ((BaseApplication) context.getApplicationContext()).getHTTPCacheDir();
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, dir);
		// Without storage access that is the app's cache dir, whose files the image cache clears.
		if (cacheDir.equals(context.getCacheDir())) {
			cacheDir = new File(cacheDir, dir);
			cacheDir.mkdirs();
		}
		return new File(cacheDir, new Md5FileNameGenerator().generate(key));
	}

	private byte[] read(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		InputStream is = null;
		try {
			File file = getCacheFile(key);
			// A missing file, or a directory at that path, is read as a cache miss.
			if (!file.isFile()) {
				return null;
			}
			is = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "read cache failed: " + e);
			return null;
		} finally {
			IOUtils.closeSilently(is);
		}
	}

	/**
	 * synchronized on this instance, so writes through one HttpCache do not overlap; separate
	 * instances are not ordered by it.
	 */
	private synchronized void write(String key, byte[] bytes) {
		OutputStream os = null;
		try {
			File file = getCacheFile(key);
			File tmp = new File(file.getPath() + ".tmp");
			os = new FileOutputStream(tmp);
			os.write(bytes);
			// The stream is closed before the rename so that the file taking the final name is
			// already complete.
			os.close();
			// Cleared so the finally block does not close the stream a second time.
			os = null;
			if (!tmp.renameTo(file)) {
				// If the rename does not succeed, the temporary file is removed and any older
				// cache file stays as it was.
				tmp.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "write cache failed: " + e);
		} finally {
			IOUtils.closeSilently(os);
		}
	}

	public interface CacheCallback {
		void onCache(byte[] bytes);
	}
}
