/*
 * Base for chart views. onDraw passes the canvas to render, which each subclass implements.
 * Subclasses can also take a default pie padding of 20dp, converted to pixels.
 */
package com.lornedor.erp.view.pieview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.talvanix.core.utils.DensityUtil;

/**
 * 图表View基类：onDraw时交给子类的render绘制
 */
public abstract class DemoView extends View {

	public DemoView(Context context) {
		super(context);
	}

	/**
	 * 饼图默认内边距(px)，依次为左、上、右、下
	 */
	protected int[] getPieDefaultPadding() {
		int padding = DensityUtil.dip2px(getContext(), 20);
		// A new array is built on each call, so callers may change it.
		return new int[] { padding, padding, padding, padding };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	public abstract void render(Canvas canvas);
}
