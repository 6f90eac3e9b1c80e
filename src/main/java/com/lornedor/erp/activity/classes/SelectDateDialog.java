/*
 * Shows a date picker as a full-width dialog along the bottom of the screen, with year, month and
 * day wheels whose change listeners keep the year, month and day fields current. The confirm view
 * hands those fields to DatePickerListener and dismisses the dialog. Each setter stores its value,
 * and applies it to the wheels only once onCreate has created them. Changing the year or month
 * rebuilds the day wheel for that year and month.
 */
package com.lornedor.erp.activity.classes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lornedor.erp.R;
import com.lornedor.erp.utils.CalendarUtils;
import com.lornedor.erp.view.wheel.OnWheelChangedListener;
import com.lornedor.erp.view.wheel.WheelView;
import com.lornedor.erp.view.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class SelectDateDialog extends Dialog {
	
	/**
	 * Null until setDatePickerListener is called; while it is null, the confirm view only
	 * dismisses the dialog.
	 */
	private DatePickerListener listener;
	
	/**
	 * startYear defaults to 2015. The constructor replaces endYear with the current year plus 5,
	 * so a current year of Y gives a range of 2015..Y+5.
	 */
	private int startYear = 2015, endYear = 2020;
	
	private boolean showMonth = true;
	
	private boolean showDay = false;
	
	/**
	 * Null until onCreate runs, which is why the setters test them before touching the wheels.
	 */
	private WheelView yearWheel,monthWheel,dayWheel;
	
	/**
	 * month is 1-based (1..12) and day is 1-based. All three start on today's date.
	 */
	private int year,month,day;

	public SelectDateDialog(Context context) {
		super(context,R.style.bottom_dialog);
		this.setCanceledOnTouchOutside(true);
		
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives the 1..12 range that month uses.
		month = ca.get(Calendar.MONTH)+1;
		day = ca.get(Calendar.DAY_OF_MONTH);
		endYear = year + 5;
	}
	
	public interface DatePickerListener{
		
		void onPicker(int year,int month,int day);
		
	}
	
	/**
	 * Before onCreate this only stores the range, which onCreate then uses to build the year
	 * wheel; afterwards it rebuilds the year adapter at once.
	 */
	public void setStartEndYear(int startYear,int endYear){
		this.startYear = startYear;
		this.endYear = endYear;
		if(yearWheel != null){
			yearWheel.setViewAdapter(new NumericWheelAdapter(getContext(), startYear, endYear, "%02d年"));
			// The wheel index is year - startYear, so year should lie within
			// startYear..endYear.
			yearWheel.setCurrentItem(year - startYear);
		}
	}
	
	/**
	 * Only the year and month wheels are moved here; the day field is stored, and the day wheel
	 * takes it the next time setDayWheel runs. Checking yearWheel alone is enough because onCreate
	 * assigns all three wheels together.
	 */
	public void setYearMonth(int year,int month,int day){
		this.year = year;
		this.month = month;
		this.day = day;
		if(yearWheel != null){
			yearWheel.setCurrentItem(year - startYear);
			monthWheel.setCurrentItem(month - 1);
		}
	}
	
	public void setDatePickerListener(DatePickerListener listener){
		this.listener = listener;
	}
	
	public void setShowMonth(boolean showMonth){
		this.showMonth = showMonth;
		if(monthWheel != null){
			int vis = showMonth ? View.VISIBLE : View.GONE;
			monthWheel.setVisibility(vis);
		}
	}
	
	public void setShowDay(boolean showDay){
		this.showDay = showDay;
		if(dayWheel != null){
			int vis = showDay ? View.VISIBLE : View.GONE;
			dayWheel.setVisibility(vis);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_select_date);
		// Bottom gravity plus a width equal to the display width in pixels makes the dialog span
		// the screen along its lower edge.
		this.getWindow().setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = getContext().getResources().getDisplayMetrics().widthPixels;
		this.getWindow().setAttributes(params);
		
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectDateDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.selected).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onPicker(year, month,day);
				SelectDateDialog.this.dismiss();
			}
		});
		
		yearWheel = (WheelView)findViewById(R.id.year);
		yearWheel.setWheelBackground(R.color.transparent);
		yearWheel.setWheelForeground(R.color.transparent);
		monthWheel = (WheelView)findViewById(R.id.month);
		monthWheel.setWheelBackground(R.color.transparent);
		monthWheel.setWheelForeground(R.color.transparent);
		dayWheel = (WheelView)findViewById(R.id.day);
		dayWheel.setWheelBackground(R.color.transparent);
		dayWheel.setWheelForeground(R.color.transparent);
		
		// The year and month wheels get adapters here; the day wheel gets one only from
		// setDayWheel, which the year and month listeners call.
		yearWheel.setViewAdapter(new NumericWheelAdapter(getContext(), startYear, endYear, "%02d年"));
		monthWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 12, "%02d月"));
		
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is a wheel index. For example, startYear 2015 and index 3 give 2018.
				year = startYear + newValue;
				setDayWheel();
			}
		});
		
		monthWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				month = newValue+1;
				setDayWheel();
			}
		});
		
		dayWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				day = newValue+1;
			}
		});
		
		// Positions the wheels on the stored date: year 2018 with startYear 2015 gives index 3,
		// and month 7 gives index 6.
		yearWheel.setCurrentItem(year - startYear);
		monthWheel.setCurrentItem(month - 1);
		// Applies visibility flags that may have been set before the wheels existed.
		monthWheel.setVisibility(showMonth ? View.VISIBLE : View.GONE);
		dayWheel.setVisibility(showDay ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Builds a day adapter of 1..days from CalendarUtils.getDaysByYearMonth, then clamps day so
	 * its index stays inside that adapter: if days is 30 and day is 31, day becomes 30 and the
	 * wheel moves to index 29.
	 */
	private void setDayWheel(){
		int days = CalendarUtils.getDaysByYearMonth(year, month);
		dayWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 1, days, "%02d日"));
		if(day > days)
			day = days;
		dayWheel.setCurrentItem(day-1);
	}

}
