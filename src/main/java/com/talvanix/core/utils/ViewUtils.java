/*
 * Helpers for measuring a view and for blocking until it has a size.
 */
package com.talvanix.core.utils;

import android.view.View;

public class ViewUtils {

	/**
	 * 重新测量视图元素
	 * @param v
	 */
	public static void measureView(View v) {
		// UNSPECIFIED in both directions lets the view report its preferred size through
		// getMeasuredWidth and getMeasuredHeight.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
	}
	
	/**
	 * 等待视图元素测量完毕，最多等待3000毫秒
	 * @param v
	 * @return
	 */
	public static boolean waitMeasureFinished(View v){
		return waitMeasureFinished(v,3000);
	}
	
	/**
	 * 等待视图元素测量完毕
	 * @param v
	 * @param timeout
	 * @return
	 */
	public static boolean waitMeasureFinished(View v,int timeout){
		long start = System.currentTimeMillis();
		long current;
		while(true){
			current = System.currentTimeMillis();
			if(v.getWidth()>0&&v.getHeight()>0){
				return true;
			}
			// Polls every 50 ms by sleeping the calling thread. An interrupt is swallowed and
			// polling continues.
			if(timeout+start>current){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}else{
				return false;
			}
		}
	}

}
