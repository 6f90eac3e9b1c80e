/*
 * ImageView that clips its normal drawing to a rounded rectangle. The corner radius defaults to
 * 6dp and can be changed in pixels.
 */
package com.talvanix.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvanix.core.utils.DensityUtil;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {

	private int radius;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 默认 6dp 圆角
		radius = DensityUtil.dip2px(context, 6);
	}

	/**
	 * 设置圆角半径（px），0 为直角
	 */
	public void setRectRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The clip covers the whole view, padding included, and is rebuilt on each draw so it
		// follows size changes.
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Restoring to the saved count removes the clip, so it does not affect anything drawn
		// after this view.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
