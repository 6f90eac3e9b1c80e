/*
 * Builds a top bar from branch_topbar_layout with a back button, a branch label that opens a
 * SelectBranchWindow, and a date label that opens a SelectDateDialog. The host calls loadData to
 * have the window fetch branches. The window's pick goes through branchListener, which updates the
 * label, the arrow and the dialog's year range, then reports onBranchChange. Picks from the dialog
 * go through dateListener into mYear, mMonth and mDay; showDate renders them by display type and
 * onDateChange reports them. Both callbacks fire only after setDataCallback has been given a
 * listener.
 */
package com.lornedor.erp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.activity.classes.SelectBranchWindow;
import com.lornedor.erp.activity.classes.SelectDateDialog;
import com.lornedor.erp.model.BranchInfo;

import java.util.Calendar;

public class BranchTopbar extends RelativeLayout implements View.OnClickListener{
	/**
	 * Display types for setShowDateType; dateShowType starts at 0, so DATE_DEFAULT applies until
	 * another type is set.
	 */
	public static final int DATE_DEFAULT = 0; //显示 年月
	public static final int DATE_NONE = 1; //不显示 时间
	public static final int DATE_YEAR = 2; //显示 年
	public static final int DATE_DAY = 3; //显示 年月日
	
	private View backBtn;
	private View selectBranch;
	private ImageView branchArrow;
	private TextView branchView;
	private TextView yearMonthView;
	private SelectBranchWindow branchWindow;
	private SelectDateDialog dateDialog;
	
	/**
	 * Selected date with a 1-based month; getCurYear and getCurMonth read it, and it is pushed
	 * into the dialog before each opening.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	private int curYear;
	private int curMonth;
	private int curDay;
	private int dateShowType;
	public BranchInfo curBranch;
	private TopDataCallback dataCallback;
	
	private SelectBranchWindow.SelectListener branchListener = new SelectBranchWindow.SelectListener() {
		
		@Override
		public void onSelect(BranchInfo branchInfo) {
			branchView.setText(""+branchInfo.name);
			// With exactly one branch the arrow is hidden, which matches onClick refusing to open
			// the window when there are fewer than two branches.
			if (branchWindow.getList().size() == 1) {
				branchArrow.setVisibility(View.GONE);
			}else {
				branchArrow.setVisibility(View.VISIBLE);
			}
			curBranch = branchInfo;
			// The dialog's selectable years are bounded by the chosen branch's createYear and
			// curYear.
			dateDialog.setStartEndYear(curBranch.createYear, curBranch.curYear);
			
			if (dataCallback != null) {
				dataCallback.onBranchChange(curBranch);
			}
		}
	};
	
	private SelectDateDialog.DatePickerListener dateListener = new SelectDateDialog.DatePickerListener() {
		
		@Override
		public void onPicker(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			showDate();
			
			if (dataCallback != null) {
				dataCallback.onDateChange(mYear, mMonth, mDay);
			}
		}
	};

	public BranchTopbar(Context context) {
		super(context);
		init(context);
	}
	
	public BranchTopbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.branch_topbar_layout, this);
		backBtn = findViewById(R.id.back);
		selectBranch = findViewById(R.id.select_branch);
		branchView = (TextView) findViewById(R.id.branch_name);
		branchArrow = (ImageView) findViewById(R.id.branch_arrow);
		yearMonthView = (TextView) findViewById(R.id.year_month);
		
		selectBranch.setOnClickListener(this);
		yearMonthView.setOnClickListener(this);
		dateDialog = new SelectDateDialog(context);
		dateDialog.setDatePickerListener(dateListener);
		
		branchWindow = new SelectBranchWindow(context, true);
		branchWindow.setSelectListener(branchListener);
		
		initCurDate();
	}
	
	public void setReportType(String reportType){
		branchWindow.setReportType(reportType);
	}
	
	public void loadData(){
		branchWindow.getBranchList();
	}

	private void initCurDate(){
		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to keep months in the range 1 to 12
		// everywhere else.
		curMonth = calendar.get(Calendar.MONTH) +1;
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		mYear = curYear;
		mMonth = curMonth;
		mDay = curDay;
		dateDialog.setYearMonth(mYear, mMonth, mDay);
	}
	
	public void setShowDateType(int type){
		this.dateShowType = type;
		showDate();
	}
	
	/**
	 * The click listener is attached only when the button is shown, so a hidden button never
	 * finishes the activity.
	 */
	public void setShowBackBtn(Boolean show){
		if (show) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(this);
		}else {
			backBtn.setVisibility(View.GONE);
		}
	}

	public void setDataCallback(TopDataCallback callback){
		this.dataCallback = callback;
	}
	
	public BranchInfo getCurBranch() {
		return curBranch;
	}
	
	public int getCurYear(){
		return mYear;
	}
	
	public int getCurMonth(){
		return mMonth;
	}
	
	private void showDate(){
		if (dateShowType == DATE_DEFAULT) { //默认年、月
			String month = "";
			// Pads the month to two digits: month 3 becomes 03, while month 11 stays 11.
			if (mMonth > 9) {
				month = "" + mMonth;
			}else {
				month = "0" + mMonth;
			}
			yearMonthView.setText(mYear + "/" + month);
		}else if (dateShowType == DATE_YEAR) { //显示年
			yearMonthView.setText(mYear + "年");
			// Year-only display also tells the dialog to hide its month selector.
			dateDialog.setShowMonth(false);
		}else if(dateShowType == DATE_DAY){ //显示年月日
			String month = "";
			if (mMonth > 9) {
				month = "" + mMonth;
			}else {
				month = "0" + mMonth;
			}
			
			String day = "";
			if (mDay > 9) {
				day = "" + mDay;
			}else {
				day = "0" + mDay;
			}
			yearMonthView.setText(mYear + "/" + month + "/" + day);
			dateDialog.setShowDay(true);
		}else if (dateShowType == DATE_NONE) { //不显示
			// Only the label is hidden; the date is still held and still reported through the
			// callback.
			yearMonthView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes the host, so the bar must have an Activity as its context or this cast fails.
		case R.id.back: 
			((Activity)getContext()).finish();
			break;
		case R.id.select_branch: //选择分公司
			// Zero or one branch leaves nothing to choose, so the tap is ignored.
			if (branchWindow.getList().isEmpty() || branchWindow.getList().size() == 1) {
				return;
			}
			
			branchWindow.show(selectBranch);
			break;
		case R.id.year_month: //选择日期
			// Reloads the current selection so the dialog opens on the date the bar shows.
			dateDialog.setYearMonth(mYear, mMonth, mDay);
			dateDialog.show();
			break;
		default:
			break;
		}
	}
	
	public interface TopDataCallback{
		public void onBranchChange(BranchInfo branchInfo);
		public void onDateChange(int year, int month, int day);
	}
	
}
