/*
 * A player seek bar drawn on a canvas, with a draggable thumb and optional A and B loop markers.
 * Positions are kept as pixel x values on a track that runs from half a marker width to the
 * display width minus half a marker width, and are mapped to and from progress in 0..max.
 * setProgress moves the thumb from playback; touch drags move the thumb or, while A-B is shown,
 * only the markers, and report changes to a SeekChangeListener. The markers are kept at least one
 * marker width apart.
 */
package com.talvanix.core.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvanix.core.R;

public class ABSeekbar extends View {
	private final int HEIGHT = 6;
	private final int BAR_HEIGHT = 10;
	private int pointWidth, thumbWidth;
	private long max = 100;
	private long progress = 0;
	private long progressA = 0;
	private long progressB = 0;

	private Paint progressPaint;
	private int progressLeft;
	private int progressRight;

	private int progressTop;
	private int progressBottom;

	private int barTop;
	private int barBottom;

	/**
	 * Pixel x positions of the thumb centre and of the A and B marker centres, all within
	 * progressLeft..progressRight.
	 */
	private int thumbPoint;
	private int aPoint;
	private int bPoint;
	private int minProgress;
	private boolean touchThumb;
	private boolean touchA;
	private boolean touchB;

	private Bitmap thumbBit;
	private Bitmap aBit;
	private Bitmap bBit;

	private boolean showAB = false;
	/**
	 * Set once the user drags A or B; until then the B marker follows the thumb as playback moves
	 * forward.
	 */
	private boolean abTouch = false;
	private SeekChangeListener seekChangeListener;

	public ABSeekbar(Context context) {
		super(context);
		init(context);
	}

	public ABSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		thumbBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_progress_point);
		aBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_loop_a);
		bBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_loop_b);

		pointWidth = aBit.getWidth();
		thumbWidth = thumbBit.getWidth();

		progressLeft = pointWidth / 2;
		progressRight = context.getResources().getDisplayMetrics().widthPixels - pointWidth / 2;
		// Multiplying by zero makes this always 0, so the smallest gap kept between A and B is
		// pointWidth alone.
		minProgress = (int) (max * 0 / 1000);

		thumbPoint = progressLeft;
		aPoint = progressLeft;
		bPoint = progressLeft + pointWidth + minProgress;

		// Vertical layout uses the marker width as the band height: the thin track and the thicker
		// A-B bar are centred in it.
		progressTop = (pointWidth - HEIGHT) / 2;
		progressBottom = progressTop + HEIGHT;

		barTop = (pointWidth - BAR_HEIGHT) / 2;
		barBottom = barTop + BAR_HEIGHT;

		progressPaint = new Paint();
		progressPaint.setColor(context.getResources().getColor(R.color.pink));

	}

	/**
	 * Stores progress and maps it to a pixel position; for example with progressLeft 20,
	 * progressRight 1060 and max 100, progress 50 gives 1040*50/100+20 = 540. When max is 0 only
	 * the value is stored and nothing is redrawn.
	 */
	public void setProgress(long progress) {
		this.progress = progress;
		if (max != 0) {
			thumbPoint = (int) ((progressRight - progressLeft) * progress / max) + progressLeft;
			if (showAB && !abTouch) {
				if (bPoint <= thumbPoint)
					bPoint = thumbPoint;
			}
			invalidate();
		}
	}

	public long getProgress() {
		return progress;
	}

	public long getAProgress() {
		progressA = pointToProgress(aPoint);
		return progressA;
	}

	public long getBProgress() {
		progressB = pointToProgress(bPoint);
		return progressB;
	}

	public void setMax(long max) {
		this.max = max;
	}

	/**
	 * Turning A-B on puts A at the track start and B at the thumb, pushed right so that it sits at
	 * least one marker width past A.
	 */
	public void setShowAB(boolean show) {
		this.showAB = show;
		if (this.showAB) {
			aPoint = progressLeft;
			bPoint = thumbPoint;
			if (bPoint - aPoint < minProgress + pointWidth) {
				bPoint = aPoint + minProgress + pointWidth;
			}
			abTouch = false;
		}
		invalidate();
	}

	public boolean isABShow() {
		return this.showAB;
	}

	public void setSeekChangeListener(SeekChangeListener listener) {
		this.seekChangeListener = listener;
	}

	/**
	 * Recomputes the track end from the current display width, for example after rotation, and
	 * places the thumb and markers again from their stored progress values.
	 */
	public void resetView(boolean portrait) {
		progressRight = getResources().getDisplayMetrics().widthPixels - pointWidth / 2;
		minProgress = (int) (max * 0 / 1000);
		thumbPoint = progressToPoint(progress);
		aPoint = progressToPoint(progressA);
		bPoint = progressToPoint(progressB);
		invalidate();
	}

	/**
	 * Inverse of progressToPoint with integer division; with the numbers above, x 540 gives
	 * 520*100/1040 = 50.
	 */
	private long pointToProgress(int point) {
		return (point - progressLeft) * max / (progressRight - progressLeft);
	}

	private int progressToPoint(long pos) {
		if (max == 0)
			return 0;
		return (int) ((progressRight - progressLeft) * pos / max) + progressLeft;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws the grey full track first, then the pink played part from the track start to the
		// thumb, then the A-B bar, and the bitmaps last so they sit on top.
		progressPaint.setColor(getResources().getColor(R.color.gray));
		canvas.drawRect(progressLeft, progressTop, progressRight, progressBottom, progressPaint);
		progressPaint.setColor(getResources().getColor(R.color.pink));
		canvas.drawRect(pointWidth / 2, progressTop, thumbPoint, progressBottom, progressPaint);
		if (showAB) {
			canvas.drawRect(aPoint, barTop, bPoint, barBottom, progressPaint);
		}
		canvas.drawBitmap(thumbBit, thumbPoint - thumbWidth / 2, (pointWidth - thumbWidth) / 2, null);
		if (showAB) {
			canvas.drawBitmap(aBit, aPoint - pointWidth / 2, 0, null);
			canvas.drawBitmap(bBit, bPoint - pointWidth / 2, 0, null);
		}
	}

	private float dx;

	/**
	 * While A-B is shown, a press can only grab A or B, never the thumb. Moves update the grabbed
	 * item and call the listener with true; release calls it with false and clears the flags.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			if (showAB) {
				// A is tested before B, so if the two hit areas overlap, A is grabbed.
				if (isTouchA(dx)) {
					touchA = true;
					touchB = false;
					touchThumb = false;
				} else if (isTouchB(dx)) {
					touchA = false;
					touchB = true;
					touchThumb = false;
				}
				break;
			}
			if (isTouchThumb(dx)) {
				touchThumb = true;
				touchA = false;
				touchB = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			if (showAB) {
				if (touchA) {
					aPoint = moveAPoint(x);
					invalidate();
					progressA = pointToProgress(aPoint);
					if (seekChangeListener != null)
						seekChangeListener.onAChange(true);
				} else if (touchB) {
					bPoint = moveBPoint(x);
					invalidate();
					progressB = pointToProgress(bPoint);
					if (seekChangeListener != null)
						seekChangeListener.onBChange(true);
				}
				break;
			}
			if (touchThumb) {
				thumbPoint = moveThumbPoint(x);
				invalidate();
				progress = pointToProgress(thumbPoint);
				if (seekChangeListener != null)
					seekChangeListener.onSeekChange(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchThumb) {
				if (seekChangeListener != null)
					seekChangeListener.onSeekChange(false);
				touchThumb = false;
			}
			if (touchA) {
				if (seekChangeListener != null)
					seekChangeListener.onAChange(false);
				touchA = false;
			}
			if (touchB) {
				if (seekChangeListener != null)
					seekChangeListener.onBChange(false);
				touchB = false;
			}
			break;
		}
		return true;
	}

	/**
	 * The thumb's hit area is its bitmap width plus 10 pixels of slack on each side; the markers
	 * get no slack.
	 */
	private boolean isTouchThumb(float x) {
		return x >= thumbPoint - thumbWidth / 2 - 10 && x <= thumbPoint + thumbWidth / 2 + 10;
	}

	private boolean isTouchA(float x) {
		return x >= aPoint - pointWidth / 2 && x <= aPoint + pointWidth / 2;
	}

	private boolean isTouchB(float x) {
		return x >= bPoint - pointWidth / 2 && x <= bPoint + pointWidth / 2;
	}

	private int moveThumbPoint(int dis) {
		if (dis < progressLeft) {
			dis = progressLeft;
		} else if (dis > progressRight) {
			dis = progressRight;
		}
		return dis;
	}

	/**
	 * Clamps A between the track start and B minus pointWidth; for example with B at 300 and a
	 * marker width of 40, A can go no further right than 260.
	 */
	private int moveAPoint(int dis) {
		abTouch = true;
		if (dis < progressLeft) {
			dis = progressLeft;
		} else if (dis > bPoint - (pointWidth + minProgress)) {
			dis = bPoint - (pointWidth + minProgress);
		}
		return dis;
	}

	/**
	 * Clamps B between A plus pointWidth and the track end, mirroring moveAPoint.
	 */
	private int moveBPoint(int dis) {
		abTouch = true;
		if (dis > progressRight) {
			dis = progressRight;
		} else if (dis < aPoint + (pointWidth + minProgress)) {
			dis = aPoint + (pointWidth + minProgress);
		}
		return dis;
	}

	/**
	 * Each method receives true during a drag and false when the finger lifts.
	 */
	public interface SeekChangeListener {
		void onSeekChange(boolean isTouch);

		void onAChange(boolean isTouch);

		void onBChange(boolean isTouch);
	}
}
