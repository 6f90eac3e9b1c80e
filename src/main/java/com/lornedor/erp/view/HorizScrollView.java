/*
 * Lays out adapter views in a horizontal strip, each item one fifth of the view's width. Two blank
 * views pad each end so any item can sit in the middle slot. Taps and setSelection scroll straight
 * to an item. Free scrolls are watched by a 50 ms Timer: once the position stops changing and no
 * finger is down, it posts a snap to the nearest item on the UI thread. The selection is kept in
 * selectPos, mirrored to the items' selected state and reported through OnSelectChangeListener.
 */
package com.lornedor.erp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class HorizScrollView extends HorizontalScrollView {
	private final int SHOW_ITEM = 5; //默认每页显示五个item
	private int itemWidth;
	private LinearLayout container;
	// Read by the timer thread as well as the UI thread.
	private volatile boolean isTouch;
	private volatile Timer timer;
	private int lastX;
	private int selectPos; //当前相对选中位置 left（0，1）为空白
	private volatile int scrollX;
	private OnSelectChangeListener changeListener;
	
	private HorizScrollViewAdapter adapter; 
	
	public HorizScrollView(Context context) {
		super(context);
		init(context);
	}
	
	public HorizScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.addView(container, params);
	}
	
	public void setAdapter(HorizScrollViewAdapter adapter){
		this.adapter = adapter;
		if (itemWidth != 0) {
			notifyViewChange();
		}else {
			// The width is unknown before the first layout, so the item width is computed 100 ms
			// later from the measured width.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					itemWidth = getMeasuredWidth() / SHOW_ITEM;
					notifyViewChange();
				}
			}, 100);
		}
	}
	
	public void setOnSelectChangeListener(OnSelectChangeListener listener){
		changeListener = listener;
	}
	
	private void notifyViewChange(){
		container.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int pos = i;
			final View view = adapter.getView(pos, null, container);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps report a change even when the tapped item was already selected.
					selectPos = pos;
					scrollToSelected();
					if (changeListener != null) {
						changeListener.onChange(view, selectPos);
					}
				}
			});
			container.addView(view, params);
		}
		
		addNullView();
	}
	
	/**
	 * 在两端各添加两个空白的View
	 */
	private void addNullView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		
		View view = new View(getContext());
		container.addView(view,0, params);
		
		view = new View(getContext());
		container.addView(view,1, params);
		
		view = new View(getContext());
		container.addView(view, params);
		
		view = new View(getContext());
		container.addView(view, params);
	}
	
	public void setSelection(final int position){
		if (adapter == null || position >= adapter.getCount()) {
			return;
		}
		
		selectPos = position;
		// The 500 ms delay is longer than setAdapter's 100 ms wait, so the items exist when the
		// scroll runs.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollToSelected();
			}
		}, 500);
	}
	
	public int getSelection(){
		return selectPos;
	}
	
	private void scrollToSelected(){
		// Item n is child n + 2, so scrolling to n * itemWidth centres it among the five visible
		// slots. With width 500, item 3 scrolls to 300, which shows children 3 to 7 with child 5
		// in the middle.
		int x = selectPos * itemWidth;
		this.smoothScrollTo(x , 0);
		resetSelect();
	}
	
	private void resetSelect(){
		// Loops over item children only, skipping the two blanks at each end.
		for (int i = 2; i < container.getChildCount() - 2; i++) {
			if (i == selectPos + 2) {
				container.getChildAt(i).setSelected(true);
			}else {
				container.getChildAt(i).setSelected(false);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isTouch = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Negative overscroll offsets are clamped to 0 before the timer reads them.
		scrollX = Math.max(0, l);
		// Only one watcher runs at a time; the timer clears its own field when it stops.
		if (timer == null) {
			lastX = 0;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// A tick with no movement since the last tick ends the scroll only if the
					// finger is up; while the view is touched, the watcher keeps running.
					if (lastX != scrollX) {
						lastX = scrollX;
					}else { //x未发生变化
						if (!isTouch) {//如果手指没有触摸
							timer.cancel();
							timer = null;
							
							// The snap changes views, so it is posted to the UI thread instead of
							// running on the timer thread.
							post(new Runnable() {
								@Override
								public void run() {
									scrollToItem();
								}
							});
							
						}
					}
				}
			}, 50, 50);
		}
	}
	
	private void scrollToItem(){
		int len = scrollX % itemWidth;
		// Rounds up past the midpoint: with itemWidth 100 and scrollX 370, len is 70, so scrollX
		// becomes 400 and selectPos becomes 4.
		if (len > itemWidth / 2) {
			scrollX += itemWidth - len;
		}else {
			scrollX += len;
		}
		
		int oldPos = selectPos;
		selectPos = scrollX /itemWidth;
		scrollToSelected();
		
		// A snap that keeps the selection (after a tap or setSelection) reports nothing.
		if (changeListener != null && selectPos != oldPos) {
			// Child selectPos + 2 is the item view, past the two leading blanks.
			changeListener.onChange(container.getChildAt(selectPos + 2), selectPos);
		}
	}
	
	public interface HorizScrollViewAdapter{
		public int getCount();
		
		public Object getItem(int position);
		
		public View getView(int position, View convertView, ViewGroup parent);
		
	}
	
	public interface OnSelectChangeListener{
		public void onChange(View view, int position);
	}

}
