package com.lornedor.erp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 记录每个位置对应页面的ViewPager，滑动时相邻两页按偏移渐隐渐显
 */
public class MyViewPager extends ViewPager {

	private Map<Integer, Object> objs = new HashMap<Integer, Object>();

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
		objs.put(Integer.valueOf(position), obj);
	}

	/**
	 * 返回该位置记录的页面，未创建或已移除时返回null
	 */
	public View findViewFromObject(int position) {
		Object o = objs.get(Integer.valueOf(position));
		return o instanceof View ? (View) o : null;
	}

	/**
	 * 切换结束，恢复选中页的显示
	 */
	public void onChangeFinish(int page) {
		View view = findViewFromObject(page);
		if (view != null) {
			view.setAlpha(1f);
		}
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (left != null) {
			left.setAlpha(1f - offset);
		}
		if (right != null) {
			right.setAlpha(offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		Iterator<Map.Entry<Integer, Object>> it = objs.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue() == view) {
				it.remove();
			}
		}
	}
}
