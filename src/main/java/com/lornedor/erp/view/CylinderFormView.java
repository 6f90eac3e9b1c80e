/*
 * Stacks one CylinderView bar per colour vertically and sizes itself to fit them. setMax and
 * setValue then forward a shared maximum and the per-bar values to those bars in order.
 */
package com.lornedor.erp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.talvanix.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CylinderFormView extends LinearLayout {
	
	private List<CylinderView> views;

	public CylinderFormView(Context context) {
		super(context);
		init(context);
	}
	
	public CylinderFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	
	public void setBgColors(List<Integer> list){
		// A null list changes nothing; otherwise the bars are replaced.
		if (list != null) {
			removeAllViews();
			// Bars are rebuilt from scratch with the default max of 100, so any earlier setMax
			// must be repeated after this call.
			views = new ArrayList<CylinderView>();
			for (int i = 0; i < list.size(); i++) {
				LayoutParams params = new LayoutParams(
												LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if (i != 0) {
					params.topMargin = 10;
				}
				
				CylinderView cView = new CylinderView(getContext());
				cView.setBgColor(list.get(i));
				this.addView(cView, params);
				views.add(cView);
			}
			
			// Height is 35 px per bar plus 40, floored at DensityUtil.dip2px for 60; three colours
			// give 145 unless that floor is larger.
			int height = list.size() * 35 +40;
			if (height < DensityUtil.dip2px(getContext(), 60)) {
				height = DensityUtil.dip2px(getContext(), 60);
			}

			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			this.setLayoutParams(params);
		}
	}
	
	public void setMax(long max){
		if (views != null) {
			for (int i = 0; i < views.size(); i++) {
				views.get(i).setMax(max);
			}
		}
	}
	
	public void setValue(List<Integer> list){
		if (views != null) {
			int size = 0;
			// Values pair with bars by index up to the shorter list; extra values or bars are left
			// as they were.
			if (list.size() == views.size()) {
				size = list.size();
			}else {
				size = Math.min(list.size(), views.size());
			}
			
			for (int i = 0; i < size; i++) {
				views.get(i).setProgress(list.get(i));
			}
		}
	}
	
}
