/*
 * Draws a vertical wheel of adapter items with the current item centered. Item views live in an
 * off-screen LinearLayout that buildItems fills around currentItem, and onDraw paints that layout
 * shifted by scrollingOffset. Touch moves and Scroller steps both go through doScroll, which turns
 * each full item height of offset into a setCurrentItem call. When a drag ends, or a fling
 * finishes, justify animates the leftover offset to zero or to the neighbouring item. scrollMode
 * records which Scroller animation computeScroll is driving.
 */
package com.lornedor.erp.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lornedor.erp.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列的项目，当前项居中显示；拖动或快速滑动切换当前项，停下后对齐到最近一项
 */
public class WheelView extends View {

	/**
	 * Sets both the measured height, as this many item heights, and the number of views that
	 * buildItems creates.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;

	/** 当前显示的项目View，从firstItem开始 */
	private LinearLayout itemsLayout;
	/**
	 * Adapter index of itemsLayout's first child. It can be negative, and child k shows item
	 * firstItem + k.
	 */
	private int firstItem;
	private boolean itemsDirty = true;
	/**
	 * All offset arithmetic uses this single height for every item. While it is 0, doScroll does
	 * nothing.
	 */
	private int itemHeight = 0;

	/** 拖动偏移(px)，向下为正，保持在一项高度以内 */
	private int scrollingOffset = 0;
	private float lastTouchY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private int scrollMode = MODE_NONE;
	/**
	 * Scroller Y that has already been applied, so computeScroll passes only the difference to
	 * doScroll.
	 */
	private int lastScrollY;

	private Drawable centerDrawable;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Bounds the fling to the height of the whole list in either direction. An
				// itemHeight of 0 counts as 1.
				int max = getItemsCount() * Math.max(itemHeight, 1);
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
				scrollMode = MODE_FLING;
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.viewAdapter = adapter;
		// Stops any animation and clamps currentItem, for example from 7 to 4 when the new adapter
		// has 5 items, or to 0 when it is empty. Listeners are not notified.
		scroller.forceFinished(true);
		scrollMode = MODE_NONE;
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，项目改变时通知监听；超出范围时忽略
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		scrollingOffset = 0;
		// Only marks the views for a rebuild; onDraw rebuilds them on the next frame.
		itemsDirty = true;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/**
	 * 居中项上方覆盖的图片
	 */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 重建当前项上下各VISIBLE_ITEMS/2+1项的View，范围外用空项占位
	 */
	private void buildItems() {
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// half is 3 for five visible items, so seven views are built. For example, currentItem 0
		// gives firstItem -3 and three empty items above it.
		int half = VISIBLE_ITEMS / 2 + 1;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			View view = (i >= 0 && i < count) ? viewAdapter.getItem(i, null, itemsLayout)
					: viewAdapter.getEmptyItem(null, itemsLayout);
			if (view == null) {
				// A fallback view keeps the row count fixed, so index arithmetic against firstItem
				// still holds.
				view = new View(getContext());
				view.setMinimumHeight(itemHeight);
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemsDirty = false;
	}

	private void measureItems(int widthSpec) {
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Takes itemHeight from the child at currentItem - firstItem, which is the center row
		// right after buildItems.
		View center = itemsLayout.getChildAt(currentItem - firstItem);
		if (center != null) {
			itemHeight = center.getMeasuredHeight();
		}
	}

	private void layoutItems() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		measureItems(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildItems();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int padH = getPaddingLeft() + getPaddingRight();
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			measureItems(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(itemsLayout.getMeasuredWidth() + padH, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		// Measures again at the final inner width, so the item height matches the width the items
		// are drawn at.
		measureItems(MeasureSpec.makeMeasureSpec(Math.max(width - padH, 0), MeasureSpec.EXACTLY));
		// Requests five item heights plus padding; for example, 40px items with no padding request
		// 200px.
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutItems();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		// Rebuilt here as well as in onMeasure, because setCurrentItem only invalidates and does
		// not request a layout.
		if (itemsDirty) {
			buildItems();
			layoutItems();
		}
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// top is the y of the current item's center inside itemsLayout. Translating by centerY -
		// top centers that item, and scrollingOffset moves it down. For example, with half 3 and
		// height 40, top is 140; a 200px view has centerY 100, so the layout is drawn at -40 +
		// offset.
		int top = (currentItem - firstItem) * itemHeight + itemHeight / 2;
		canvas.translate(getPaddingLeft(), centerY - top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			scrollMode = MODE_NONE;
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps parent scrollers from taking over a drag that started on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				lastTouchY += dy;
				doScroll(dy);
			}
			break;
		}
		// The detector sees every event, so a fling on ACTION_UP sets MODE_FLING before the snap
		// check below.
		gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scrollMode == MODE_NONE) {
			// A plain drag release snaps at once; a fling snaps later, from computeScroll.
			justify();
		}
		return true;
	}

	/**
	 * 按像素滚动，越过一项高度时切换当前项
	 */
	private void doScroll(int delta) {
		if (itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division toward zero gives the number of whole items passed in the offset's
		// direction. A positive, downward offset moves to lower indexes.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = getItemsCount();
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		// Copied first because setCurrentItem resets scrollingOffset to 0.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		// Keeps the remainder. For example, with itemHeight 40, an offset of 95 on item 5 gives
		// count 2, so the wheel moves to item 3 with offset 15.
		scrollingOffset = offset - count * itemHeight;
		// 两端最多拉出一项的距离
		if ((currentItem == 0 && scrollingOffset > itemHeight)
				|| (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight)) {
			scrollingOffset = scrollingOffset > 0 ? itemHeight : -itemHeight;
			// Stopping the fling here lets computeScroll move straight on to justify.
			if (scrollMode == MODE_FLING) {
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		int delta = -scrollingOffset;
		int itemsCount = getItemsCount();
		// Past half an item, the wheel snaps forward to the neighbouring item when one exists. For
		// example, with itemHeight 40, an offset of 25 on item 3 gives delta 15, and doScroll
		// turns that into item 2 with offset 0. An offset of 15 gives delta -15, back to item 3.
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < itemsCount - 1) {
			delta = -itemHeight - scrollingOffset;
		}
		if (delta == 0) {
			scrollMode = MODE_NONE;
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		scrollMode = MODE_JUSTIFY;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scrollMode == MODE_NONE) {
			return;
		}
		// computeScrollOffset returns false once the animation has ended, and control then falls
		// through to the mode switch below.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				postInvalidate();
				return;
			}
		}
		if (scrollMode == MODE_FLING) {
			// A finished fling always ends with a snap, and a finished snap returns the wheel to
			// idle.
			justify();
		} else {
			scrollMode = MODE_NONE;
		}
	}
}
