/*
 * Label, enabled and disabled bitmaps, and click listener for one custom logo.
 */
package com.talvanix.core.share;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义显示的LOGO的对象
 */
public class CustomerLogo {
	public String label;
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public View.OnClickListener listener;
}
