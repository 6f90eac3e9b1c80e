// Stand-in for ShareSDK's Platform: one sign-in platform. There is no outside service here: authorize()
// looks up the account registered for this platform's name with ShareSDK.setAccount and, later on the
// main thread, completes (action 1) with that account in getDb(), or is cancelled when none is registered.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Chooses web page or platform app sign-in; here both sign in with the registered account. */
	public void SSOSetting(boolean disable) {
	}

	/** Forgets the signed-in account. */
	public void removeAccount(boolean removeCookie) {
		// removeCookie is ignored in this stub, whereas ShareSDK, given true, also clears the
		// cookies left by the sign-in web page.
		db.clear();
	}

	/** Starts authorization; the listener set by then is called back later on the main thread. */
	public void authorize() {
		// This stub calls the listener back on the main thread, whereas ShareSDK calls it on a
		// worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String[] account = ShareSDK.getAccount(name);
				PlatformActionListener l = listener;
				if (account == null) {
					db.clear();
					if (l != null) {
						l.onCancel(Platform.this, ACTION_AUTHORIZING);
					}
					return;
				}
				db.fill(account[0], account[1], account[2], account[3]);
				if (l != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", account[0]);
					res.put("nickname", account[1]);
					l.onComplete(Platform.this, ACTION_AUTHORIZING, res);
				}
			}
		});
	}

	/** Content of one share to this platform; the code only passes it to its own callbacks. */
	public static class ShareParams {
	}
}
