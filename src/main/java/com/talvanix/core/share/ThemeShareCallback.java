package com.talvanix.core.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * {自定义分享内容的回调，可针对特定的平台设置分享内容}
 * 
 */
public interface ThemeShareCallback {
	/**
	 * 
	 * @param platList
	 *            分享平台与对应内容的封装
	 */
	void doShare(HashMap<Platform,HashMap<String,Object>> platList);
}
