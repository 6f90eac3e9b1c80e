/*
 * Closes a Closeable and swallows any exception, so cleanup in finally blocks cannot throw.
 */
package com.talvanix.core.utils;

import java.io.Closeable;

public class IOUtils {

	private IOUtils() {
	}

	/**
	 * 关闭流，忽略异常，可传 null
	 */
	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			// ignore
		}
	}
}
