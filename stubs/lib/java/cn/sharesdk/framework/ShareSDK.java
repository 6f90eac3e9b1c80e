// Stand-in for ShareSDK's entry class. Platforms are made by name; the account each platform signs in
// with is registered here with setAccount (there is no outside sign-in service).
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	private ShareSDK() {
	}

	/** A platform of that name, not yet signed in. */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	/**
	 * Registers the account that authorizing the named platform signs in with; a null userId removes it,
	 * after which authorization is refused.
	 */
	public static synchronized void setAccount(String platformName, String userId, String userName,
			String userGender, String userIcon) {
		if (userId == null) {
			ACCOUNTS.remove(platformName);
		} else {
			ACCOUNTS.put(platformName, new String[] { userId, userName, userGender, userIcon });
		}
	}

	static synchronized String[] getAccount(String platformName) {
		return ACCOUNTS.get(platformName);
	}
}
