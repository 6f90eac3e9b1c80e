// Stand-in for Baidu Mobile Statistics' StatService: page-view analytics are not sent anywhere here,
// so page start and end reports are accepted (null page names included) and dropped.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	/** Reports that a page became visible; nothing is recorded. */
	public static void onPageStart(Context context, String pageName) {
	}

	/** Reports that a page was left; nothing is recorded. */
	public static void onPageEnd(Context context, String pageName) {
	}
}
