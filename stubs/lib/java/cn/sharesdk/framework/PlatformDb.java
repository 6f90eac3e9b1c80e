// Stand-in for ShareSDK's PlatformDb: the account a platform holds after authorization.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userName;
	private String userGender;
	private String userIcon;

	void fill(String userId, String userName, String userGender, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userGender = userGender;
		this.userIcon = userIcon;
	}

	void clear() {
		fill(null, null, null, null);
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
