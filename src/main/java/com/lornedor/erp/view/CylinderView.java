/*
 * Draws a horizontal rounded bar whose length is its progress divided by max, scaled to the view's
 * width, and prints the progress number beside or inside it. setProgress starts a Handler that
 * grows the drawn width step by step every 20 ms toward that target. onDraw paints the bar first
 * and then the number.
 */
package com.lornedor.erp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lornedor.erp.R;

public class CylinderView extends TextView{
	public static final int HEIGHT = 30;
	/**
	 * Corner radius in px; the bar starts ROUND px left of the view, so only its right end shows
	 * rounded.
	 */
	private final int ROUND = 15;
	private Paint mPaint;
	private Paint textPaint;
	private long progress; //数量
	private int cylinderWidth; //长度
	private int bgColor = Color.WHITE; //颜色值
	private long max = 100;
	
	public CylinderView(Context context) {
		super(context);
		init(context);
	}
	
	public CylinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.cylinderView);
		bgColor = arr.getColor(R.styleable.cylinderView_cylinder_color, Color.WHITE);
		arr.recycle();
		init(context);
	}
	
	private void init(Context context){
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(25);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setStrokeWidth(1.5f);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(bgColor);
		
		setHeight(HEIGHT);
	}
	
	public void setBgColor(int color){
		this.bgColor = color;
		mPaint.setColor(bgColor);
	}
	
	public void setProgress(long progress){
		this.progress = progress;
		animDraw();
	}
	
	public void setMax(long max){
		this.max = max;
	}
	
	/**
	 * Target length is the view width less ROUND, scaled by progress over max: width 500, progress
	 * 40 and max 100 give 485 * 0.4 = 194.
	 */
	private int getCylinderWidth(){
		float ratio = (float)progress / max; 
		return (int)((getWidth() - ROUND)*ratio);
	}
	
	/**
	 * 每20ms增长十分之一宽度，直到达到目标长度
	 */
	private void animDraw(){
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Each tick adds a tenth of the width: with width 500 and target 194, the drawn
				// width goes 50, 100 and 150, then 200 is clamped to 194. A target under one step
				// is set at once, and a target smaller than the current width is reached in one
				// clamped step.
				int diff = getWidth() / 10;
				int curWidth = getCylinderWidth();
				if (curWidth < diff) {
					cylinderWidth = curWidth;
					invalidate();
				}else {
					cylinderWidth += diff;
					if (cylinderWidth > curWidth) {
						cylinderWidth = curWidth;
						invalidate();
					}else {
						invalidate();
						this.sendEmptyMessageDelayed(0, 20);
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 20);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		RectF r = new RectF();
		// A zero-length bar still shows a short stub with corner radius HEIGHT/6, which is 5 by
		// integer division.
		if (cylinderWidth == 0) {
			r.left = -5;
			r.top = 0;
			r.right = 8;
			r.bottom = HEIGHT;
			canvas.drawRoundRect(r, CylinderView.HEIGHT/6, CylinderView.HEIGHT/6, mPaint);
		}else {
			r.left = -ROUND;
			r.top = 0;
			r.right = cylinderWidth + ROUND;
			r.bottom = HEIGHT;
			canvas.drawRoundRect(r, ROUND, ROUND, mPaint);
		}
		
		drawText(canvas);
	}
	
	private void drawText(Canvas canvas){
		String num = String.valueOf(progress);
		
		Rect bounds = new Rect();
		textPaint.getTextBounds(num, 0, num.length(), bounds);
		int cyWidth = getCylinderWidth();
		if (cyWidth == 0) {
			textPaint.setColor(getContext().getResources().getColor(R.color.light_gray));
			canvas.drawText(num, ROUND + bounds.width(),
					getMeasuredHeight()/2 + bounds.height() /2, textPaint);
		}else {
			int pos = cyWidth + ROUND;
			// Text is right-aligned at pos. If the number plus a 10 px gap fits to the right of
			// the bar, it goes there in grey; otherwise it ends 10 px inside the bar in white.
			if (pos < getWidth() - bounds.width() -10) {
				pos += bounds.width() + 10;
				textPaint.setColor(getContext().getResources().getColor(R.color.light_gray));
			}else {
				pos -= 10;
				textPaint.setColor(getContext().getResources().getColor(R.color.white));
			}
			
			canvas.drawText(num, pos, getMeasuredHeight()/2 + bounds.height() /2, textPaint);
		}
	}

}
