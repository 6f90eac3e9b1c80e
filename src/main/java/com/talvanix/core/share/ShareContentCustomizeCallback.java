/*
 * Lets a caller change the share parameters for one platform.
 */
package com.talvanix.core.share;

import cn.sharesdk.framework.Platform;

/**
 * 自定义内容回调 ,单独针对平台做内容的转变
 * 
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
