/*
 * A ViewPager that keeps its own map from position to page and can fade and outline its pages.
 * Callers register each page with setObjectForPosition, and findViewFromObject reads that map.
 * onPageScrolled uses the map to set the alpha of the two pages on either side of the scroll
 * position, and removeView drops a page's entries. With outlining on, addView wraps each incoming
 * page in an OutlineContainer and removeView unwraps it again.
 */
package com.lornedor.erp.view.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lornedor.erp.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 引导页ViewPager。页面需通过setObjectForPosition登记；outlineEnabled时每页包在OutlineContainer里，
 * fadeEnabled时滑动中相邻两页渐隐渐显。
 */
public class JazzyViewPager extends ViewPager {

	/** 切换效果，顺序与R.styleable.JazzyViewPager_style的取值一致 */
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	protected boolean fadeEnabled = false;
	private boolean outlineEnabled = false;
	private int outlineColor = Color.WHITE;

	/**
	 * Keys are page positions. A later put for the same position replaces the earlier page, and an
	 * entry stays until removeView is given that same object.
	 */
	private Map<Integer, Object> objs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		int style = ta.getInt(R.styleable.JazzyViewPager_style, 0);
		TransitionEffect[] effects = TransitionEffect.values();
		// A style value outside the enum's range leaves Standard in place.
		if (style >= 0 && style < effects.length) {
			effect = effects[style];
		}
		fadeEnabled = ta.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		outlineEnabled = ta.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		outlineColor = ta.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE);
		ta.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		objs.put(Integer.valueOf(position), obj);
	}

	/**
	 * 返回该位置登记的页面，未登记或已移除时返回null
	 */
	public View findViewFromObject(int position) {
		Object o = objs.get(Integer.valueOf(position));
		return o instanceof View ? (View) o : null;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// A page that is already an OutlineContainer is added as it is, so no page is wrapped
		// twice.
		if (outlineEnabled && !(child instanceof OutlineContainer)) {
			OutlineContainer wrapper = new OutlineContainer(getContext());
			wrapper.setOutlineColor(outlineColor);
			wrapper.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			child = wrapper;
		}
		super.addView(child, index, params);
	}

	@Override
	public void removeView(View view) {
		// 被外框包住的页面，连同外框一起移除
		if (view != null && view.getParent() instanceof OutlineContainer
				&& ((View) view.getParent()).getParent() == this) {
			// The page's parent is the wrapper, not this pager, so the wrapper is what ViewPager
			// has to remove.
			OutlineContainer wrapper = (OutlineContainer) view.getParent();
			wrapper.removeView(view);
			super.removeView(wrapper);
		} else {
			super.removeView(view);
		}
		// Compares by identity with the view that was passed in, so the entries are dropped for
		// wrapped pages too.
		Iterator<Map.Entry<Integer, Object>> it = objs.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue() == view) {
				it.remove();
			}
		}
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (fadeEnabled) {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				// offset runs from 0 to 1 while paging from position toward position + 1. At 0.25
				// the left page has alpha 0.75 and the right page has alpha 0.25.
				left.setAlpha(1f - offset);
			}
			if (right != null) {
				right.setAlpha(offset);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
