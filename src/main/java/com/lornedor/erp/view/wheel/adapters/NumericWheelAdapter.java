/*
 * Supplies a wheel picker with one row per integer from minValue to maxValue inclusive. getItem
 * maps a row index to minValue plus the index, formats it, and puts it in a TextView from
 * getTextView, which either reuses a recycled TextView or builds a styled one. getEmptyItem fills
 * the same kind of view with no text. The range is fixed at construction, so the observer methods
 * keep no listeners.
 */
package com.lornedor.erp.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滑轮适配器：项目为min..max，按format格式化显示
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive, so min 1 and max 12 give 12 rows; a max below min gives zero or
		// less, and getItem then rejects every index.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(convertView);
		int value = minValue + index;
		// With format "%02d", index 4 over min 1 shows "05"; a null format prints the plain
		// number.
		view.setText(format != null ? String.format(format, value) : Integer.toString(value));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setTextColor(Color.DKGRAY);
		view.setLines(1);
		// This is 8dp of vertical padding converted to pixels, so a density of 2.0 gives 16 px.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		return view;
	}

	// 数据创建后不再变化，无需通知观察者
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
