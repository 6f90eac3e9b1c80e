/*
 * A JazzyViewPager with fading turned on whatever the XML attribute says, because these
 * constructors set fadeEnabled after the base constructor has read the attributes.
 */
package com.lornedor.erp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lornedor.erp.view.viewpager.JazzyViewPager;

/**
 * 记录每个位置对应页面的ViewPager，滑动时相邻两页按偏移渐隐渐显
 */
public class MyViewPager extends JazzyViewPager {

	public MyViewPager(Context context) {
		super(context);
		fadeEnabled = true;
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		fadeEnabled = true;
	}

	/**
	 * 切换结束，恢复选中页的显示
	 */
	public void onChangeFinish(int page) {
		// Needed because a scroll can come to rest with the page's alpha still below 1.
		View view = findViewFromObject(page);
		if (view != null) {
			view.setAlpha(1f);
		}
	}
}
