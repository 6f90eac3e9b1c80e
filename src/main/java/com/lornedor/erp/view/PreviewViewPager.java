/*
 * A ViewPager whose swiping can be turned off. With scroll false, both touch hooks return false
 * without calling ViewPager, so it neither takes touches from the page nor pages itself.
 */
package com.lornedor.erp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览用ViewPager，setScroll(false)时（如图片放大中）不响应左右滑动
 */
public class PreviewViewPager extends ViewPager {

	/**
	 * Swiping is on by default, until setScroll(false) is called.
	 */
	private boolean scroll = true;

	public PreviewViewPager(Context context) {
		super(context);
	}

	public PreviewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scroll && super.onTouchEvent(ev);
	}
}
