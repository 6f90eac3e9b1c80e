/*
 * Formats a millisecond duration as a playback clock.
 */
package com.talvanix.core.utils;

import java.util.Locale;

public class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * 毫秒转成播放时间，不足一小时 "mm:ss"，否则 "h:mm:ss"
	 */
	public static String stringForTime(long timeMs) {
		// Negative input counts as zero. For example, 3725000 ms is 3725 s and gives 1:02:05,
		// while 65000 ms gives 01:05.
		long totalSeconds = Math.max(timeMs, 0) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
