/*
 * Wraps ShareSDK authorization for a named platform and reports the result to a BindListener.
 * bindAccount clears the stored account, enables SSO, authorizes and installs a
 * PlatformActionListener. Each ShareSDK callback packs its result into a Message for the handler
 * field, whose handleMessage picks the listener method from msg.what and msg.arg1. The listener is
 * fixed at construction and null-checked on every dispatch. Static helpers check whether given app
 * packages are installed.
 */
package com.talvanix.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.talvanix.core.model.AccountInfo;

import java.util.HashMap;

/**
 * 描述:绑定账户工具
 */
public class BindAccountUtils {
	private BindListener bindListener;
	/**
	 * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that created this object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// what 1 comes from onComplete, and arg1 is the SDK action code there. Only action
				// 1 carries an AccountInfo; any other action carries the platform name and goes to
				// onBindFail.
				if (msg.arg1 == 1) {
					AccountInfo info = (AccountInfo) msg.obj;
					if (bindListener != null) {
						bindListener.onBindSuc(info);
					}
				} else {
					if (bindListener != null) {
						String platName = (String) msg.obj;
						bindListener.onBindFail(platName);
					}
				}
			} else if (msg.what == 2) {
				// Errors are reported through onBindCancel as well, not onBindFail.
				if (bindListener != null) {
					String platName = (String) msg.obj;
					bindListener.onBindCancel(platName);
				}
			} else if (msg.what == 3) {
				if (bindListener != null) {
					String platName = (String) msg.obj;
					bindListener.onBindCancel(platName);
				}
			}
		};
	};

	public BindAccountUtils(BindListener bindListener) {
		this.bindListener = bindListener;
	}

	/**
	 * 绑定超级账户
	 * 
	 * @param targetPlatform
	 */
	public void bindAccount(String targetPlatform) {
		Platform plat = ShareSDK.getPlatform(targetPlatform);
		// Dropping the stored account first means the user authorizes again instead of reusing a
		// saved login.
		plat.removeAccount(true);
		plat.SSOSetting(true);
		plat.authorize();
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable arg2) {
				Message msg = handler.obtainMessage(2);
				msg.arg1 = action;
				msg.obj = plat.getName();
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
				Message msg = handler.obtainMessage(1);
				// Action 1 is the code actionToString labels ACTION_AUTHORIZING; the user fields
				// come from the platform's PlatformDb.
				if (action == 1) {// 授权完成
					PlatformDb db = plat.getDb();
					AccountInfo info = new AccountInfo();
					info.id = db.getUserId();
					info.name = db.getUserName();
					info.gender = db.getUserGender();
					info.head = db.getUserIcon();
					info.account = plat.getName();
					msg.obj = info;
				} else {
					msg.obj = plat.getName();
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform plat, int action) {
				Message msg = handler.obtainMessage(3);
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Maps an SDK action code to a label. Codes without a case, such as 3 or 4, give UNKNOWN.
	 */
	public String actionToString(int action) {
		switch (action) {
		case 1:// 授权
			return "ACTION_AUTHORIZING";
		case 2:// 获取好友列表
			return "ACTION_GETTING_FRIEND_LIST";
		case 6:// Following user
			return "ACTION_FOLLOWING_USER";
		case 5://发送短信
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case 9://分享
			return "ACTION_SHARE";
		case 7://动态
			return "ACTION_TIMELINE";
		case 8://用户信息
			return "ACTION_USER_INFOR";
		default:
			return "UNKNOWN";
		}
	}

	public interface BindListener {
		public void onBindSuc(AccountInfo info);

		public void onBindFail(String platName);

		public void onBindCancel(String platName);
	}
	
	/**
	 * Delegates to AppUtils.checkApkExist with a fixed package name. The next two helpers differ
	 * only in that name.
	 */
	public static boolean isInstallQQ(Context context){
		return AppUtils.checkApkExist(context, "com.tencent.mobileqq");
	}
	
	public static boolean isInstallWeiXin(Context context){
		return AppUtils.checkApkExist(context, "com.tencent.mm");
	}
	
	public static boolean isInstallSina(Context context){
		return AppUtils.checkApkExist(context, "com.sina.weibo");
	}
}
