/*
 * Installs a process-wide uncaught exception handler, held as a lazily created singleton. init
 * stores the context and target directory and remembers whatever handler was installed before, so
 * the two are chained. On a crash, saveCrashInfo first writes a timestamped log under external
 * storage, and then the earlier handler runs, or the process is ended if there was none. Nothing
 * is caught until init has run, because init is where the handler gets installed.
 */
package com.talvanix.core.exception;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常堆栈写到 外部存储+dir 下的文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private String dir;

	private CrashHandler() {
	}

	/**
	 * This is synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * @param context 上下文
	 * @param dir     外部存储下的目录，如 "/xxx/crash/"
	 */
	public void init(Context context, String dir) {
		this.context = context;
		this.dir = dir;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不能把自己当成原来的处理器
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written before passing on, because the earlier handler may end the process.
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler the process is ended here, so it does not keep running after
			// the crash.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			File folder = new File(Environment.getExternalStorageDirectory().getPath() + dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			Date now = new Date();
			// Locale.US keeps the digits in the file name and header ASCII whatever the device
			// locale is.
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";
			writer = new PrintWriter(new FileOutputStream(new File(folder, name)));
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			writer.println("package: " + (context != null ? context.getPackageName() : ""));
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			// A failure while writing is only logged, so the crash still reaches the earlier
			// handler.
			Log.e(TAG, "save crash info failed: " + e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
