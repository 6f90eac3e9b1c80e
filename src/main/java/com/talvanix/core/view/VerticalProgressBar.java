/*
 * Draws a bar that fills upward from the bottom padding edge in proportion to progress over
 * maxProgress, and lets the user drag it to set that value. Touches go through trackTouch, which
 * turns the finger's y position into a value and passes it to the private setProgress with
 * fromUser true. Calls from code use the public setProgress, which passes false. Every change
 * redraws through invalidate, and the optional listener hears when a drag starts and stops as well
 * as each value change.
 */
package com.talvanix.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * Vertical ProgressBar that can also be dragged like a vertical SeekBar.
 * 
 */
public class VerticalProgressBar extends View {
	private OnProgressChangeListener onProgressChangeListener;

	private int maxProgress = 100;
	private int progress;
	private int backgroundColor;
	private int progressColor;

	private Paint paint;
    public VerticalProgressBar(Context context){
        this(context, null);
    }
    
    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The content box inside the padding is used twice: first the whole box is painted as
        // background, then its top is moved down to paint the filled part over it.
        Rect b = new Rect();
        b.left = getPaddingLeft();
        b.top = getPaddingTop();
        b.right = getWidth() - getPaddingRight();
        b.bottom = getHeight() - getPaddingBottom();
        
        paint.setColor(backgroundColor);
        canvas.drawRect(b, paint);
        
        // Fill height in pixels: progress 30 of 100 in a 180 px box gives 54, so the progress rect
        // covers the bottom 54 px; the cast truncates.
        int dh = (int) (((float) progress / maxProgress) * (b.height()));
        b.top = b.bottom - dh;

        paint.setColor(progressColor);
        canvas.drawRect(b, paint);
    }

    /**
     * Only stores the color for the background rect drawn in onDraw; super is not called, so the
     * view's own background is untouched.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }
    
    public int getProgress() {
        return progress;
    }

    public void setProgress(int p) {
        setProgress(p, false);
    }

    private void setProgress(int p, boolean fromUser){
        progress = p;
        invalidate();
        
        if(onProgressChangeListener != null) {
            onProgressChangeListener.onProgressChanged(this, p, fromUser);
        }
    }
    
    public void setMaxProgress(int max) {
        if(max < 0) {
            throw new IllegalArgumentException();
        }
        maxProgress = max;
        // The clamp writes the field directly, so the listener is not told of this change.
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.onProgressChangeListener = listener;
    }
    
    public interface OnProgressChangeListener {
        void onProgressChanged(VerticalProgressBar progressBar, int progress, boolean fromUser);
        void onStartTrackingTouch(VerticalProgressBar progressBar);
        void onStopTrackingTouch(VerticalProgressBar progressBar);
    }
    
    
    /**
     * Returns true for every event so the view keeps receiving the move and up events of the
     * gesture. A down only starts tracking, move and up set the value, and cancel ends tracking
     * without updating it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(onProgressChangeListener != null) {
                    onProgressChangeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event.getY());
                
                if(onProgressChangeListener != null) {
                    onProgressChangeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                if(onProgressChangeListener != null) {
                    onProgressChangeListener.onStopTrackingTouch(this);
                }
                break;
        }
        
        return true;
    }
    
    /**
     * Maps y to a 0..1 scale measured up from the bottom padding edge, pinning touches outside the
     * content box to 1 or 0. With height 200, padding 10 each and y 100, the scale is
     * (200-100-10)/180 = 0.5, so max 100 gives 50. An unchanged value sends no callback.
     */
    private void trackTouch(float y) {
        int h = getHeight();
        int availableHeight = h - getPaddingTop() - getPaddingBottom();
        float scale;
        
        if (y <= getPaddingTop()) {
            scale = 1.0f;
        } else if (y >= h - getPaddingBottom()){
            scale = 0;
        } else {
            scale = (h - y - getPaddingBottom()) / availableHeight;
        }
        
        final int newProgress = (int) (maxProgress * scale);
        if(newProgress != progress) {
            setProgress(newProgress, true);
        }
    }
}
