/*
 * A frame layout that draws its children and then a 2dp stroked rectangle on top of them, in the
 * color given to setOutlineColor.
 */
package com.lornedor.erp.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * JazzyViewPager的页面外框：包住一页（第0个子View），并在四周画一圈描边
 */
public class OutlineContainer extends FrameLayout {

	private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OutlineContainer(Context context) {
		super(context);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setOutlineColor(int color) {
		outlinePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Insets the rectangle by half the stroke so the whole line lies inside the view. At
		// density 2 the stroke is 4px and the rectangle starts at 2.
		float half = outlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, outlinePaint);
	}
}
