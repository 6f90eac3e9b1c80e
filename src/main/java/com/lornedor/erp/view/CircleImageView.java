/*
 * Draws a filled, anti-aliased circle inside the padding. It is gray until setColor repaints it in
 * another color.
 */
package com.lornedor.erp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点：以setColor的颜色画一个实心圆（图例标记）
 */
public class CircleImageView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
		paint.setColor(Color.GRAY);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
	}

	public void setColor(int color) {
		paint.setColor(color);
		// invalidate makes the new color appear on the next draw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The diameter is the shorter padded side, centered in the padded box. For example, a
		// 40x30 view with no padding gets radius 15 at (20, 15).
		float radius = Math.min(w, h) / 2f;
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, paint);
	}
}
