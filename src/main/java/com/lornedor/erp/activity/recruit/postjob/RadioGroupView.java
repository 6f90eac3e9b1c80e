/*
 * Builds a single-choice list of radio rows from content entries, tagging each row with its value
 * and remembering the selected row so getCheck can return that tag. A click clears the selection
 * on every child, then selects the clicked row.
 */
package com.lornedor.erp.activity.recruit.postjob;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.model.PostJobInfo;

import java.util.List;

public class RadioGroupView extends LinearLayout{
	
	/**
	 * The row currently selected, set by a default entry or by a click; stays null until one of
	 * those happens.
	 */
	private View checkView;

	public RadioGroupView(Context context) {
		super(context);
		init(context);
	}
	
	public RadioGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@SuppressWarnings("deprecation")
	private void init(Context context) {
	}
	
	/**
	 * Rows are appended after any children already present; nothing is removed first.
	 */
	public void setContent(List<PostJobInfo.Content> list){
		for (int i=0;i<list.size();i++) {
			final PostJobInfo.Content content = list.get(i);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.view_radiobutton, null);
			TextView tv=(TextView)view.findViewById(R.id.text);
			tv.setText(""+content.label);
			view.setTag(content.value);
			// If several entries have defaultValue set, all of them show as selected, but
			// checkView keeps only the last one.
			if (content.defaultValue) {
				view.setSelected(true);
				checkView = view;
			}else {
				view.setSelected(false);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearAllCheck();
					v.setSelected(true);
					checkView = v;
				}
			});
			addView(view);
		}
	}
	
	public String getCheck() {
		return checkView == null ? null : (String) checkView.getTag();
	}
	
	private void clearAllCheck(){
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(false);
		}
	}
	
}
