package com.talvanix.core.share;

/**
 * {带按钮分享菜单界面的风格}
 * 
 */
public enum OnekeyShareTheme {
	/** 默认界面 */
	CLASSIC,
	/** 天蓝的样式 */
	SKYBLUE,
}
