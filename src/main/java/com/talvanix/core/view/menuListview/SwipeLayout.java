/*
 * Runs a swipe state machine. offset tracks how far the surface is shifted left, and setOffset
 * clamps that value and moves the surface view. The open flag records the resting state, which
 * onLayout reapplies after each layout. onInterceptTouchEvent claims a gesture once horizontal
 * movement passes the touch slop. onTouchEvent then drags, settles on release, and turns plain
 * taps into closing the menu or an item click. With fewer than two children there is no menu, and
 * touches fall through to the default handling.
 */
package com.talvanix.core.view.menuListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 左滑显示菜单：第一个子 view 是底部菜单（靠右），最后一个子 view 是表层内容。
 * 表层向左拖过菜单宽度的一半松手即打开，否则关闭。
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * Minimum movement in pixels before a move counts as a drag.
	 */
	private final int touchSlop;
	private boolean swipeEnabled = true;
	private boolean open;
	/** 表层当前向左的偏移，0 到菜单宽度 */
	private int offset;

	private float downX, downY;
	private int downOffset;
	private boolean dragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
		if (!enabled) {
			close();
		}
	}

	public void open() {
		open = true;
		setOffset(getMenuWidth());
	}

	public void close() {
		open = false;
		setOffset(0);
	}

	private View getSurfaceView() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private View getBottomView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private int getMenuWidth() {
		View bottom = getBottomView();
		return bottom == null ? 0 : bottom.getMeasuredWidth();
	}

	private void setOffset(int value) {
		// The value is clamped to the range 0 to the menu width, so a width of 200 and a value of
		// 260 give 200.
		value = Math.max(0, Math.min(value, getMenuWidth()));
		View surface = getSurfaceView();
		if (value != offset && surface != null) {
			// offsetLeftAndRight is relative, so only the difference is applied: going from 50 to
			// 120 moves the surface 70 px further left.
			surface.offsetLeftAndRight(offset - value);
			offset = value;
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// super.onLayout puts the surface back at its unshifted position, so the stored offset has
		// to be reapplied below.
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		View bottomView = getBottomView();
		if (bottomView != null) {
			// 菜单贴右边
			int w = bottomView.getMeasuredWidth();
			bottomView.layout(width - getPaddingRight() - w, bottomView.getTop(),
					width - getPaddingRight(), bottomView.getBottom());
		}
		if (open) {
			// When open, offset follows the menu's current measured width in case that width
			// changed.
			offset = getMenuWidth();
		}
		View surface = getSurfaceView();
		if (surface != null && offset != 0) {
			surface.offsetLeftAndRight(-offset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || getBottomView() == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Only clearly horizontal moves are taken, so vertical list scrolling still reaches
			// the parent.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				startDrag();
				drag(ev);
			}
			break;
		default:
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || getBottomView() == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			// Claiming the down event is what makes the following move events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					startDrag();
				}
			}
			if (dragging) {
				drag(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// The swipe settles at the halfway point: with a 200 px menu, releasing at 101
				// opens it and releasing at 100 closes it.
				if (offset > getMenuWidth() / 2) {
					open();
				} else {
					close();
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// 打开时点表层收起，否则当作点击：在列表里交给列表的条目点击
				if (open) {
					close();
				} else if (!performItemClick()) {
					performClick();
				}
			}
			return true;
		default:
			return true;
		}
	}

	/** 找到所在的 AdapterView，像普通条目一样触发它的条目点击 */
	private boolean performItemClick() {
		for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(this);
				// The adapter position is turned into a child index by subtracting the first
				// visible position, because the AdapterView holds only its visible rows.
				return position != AdapterView.INVALID_POSITION && list.performItemClick(
						list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
			}
		}
		return false;
	}

	private void startDrag() {
		dragging = true;
		ViewParent parent = getParent();
		if (parent != null) {
			// Stops the parent list from taking over the rest of the gesture once a drag has
			// started.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void drag(MotionEvent ev) {
		open = false;
		// open is cleared while dragging so a layout during the drag keeps the current offset.
		// Dragging right by 40 px from an offset of 200 gives 160.
		setOffset(downOffset - (int) (ev.getX() - downX));
	}
}
