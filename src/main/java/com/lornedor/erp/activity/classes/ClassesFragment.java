/*
 * Shows one month as a horizontal strip of days beside a pager that holds one course list page per
 * day, and keeps the two in step so that choosing either one moves the other. The chosen date is
 * held in mYear, mMonth and mDay, and the branch in curBranch. refreshView rebuilds both adapters
 * for the month, and each page selection asks that page's CourseListView to load courses for the
 * date and branch. Branch and date choices arrive through listener fields, and an ACTION_REFRESH
 * broadcast reloads the current page. initView must run before initData, because initCurDate uses
 * the dialog and views that initView creates.
 */
package com.lornedor.erp.activity.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.model.Day;
import com.lornedor.erp.utils.CalendarUtils;
import com.lornedor.erp.view.HorizScrollView;
import com.lornedor.erp.view.MyViewPager;
import com.talvanix.core.activity.BaseFragment;
import com.talvanix.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClassesFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Broadcast action that makes the fragment reload the course page of the selected day.
	 */
	public static final String ACTION_REFRESH = "ACTION_CLASSES_REFRESH";
	private ErpApplication app;
	//Top Bar
	private View selectBranch;
	private TextView branchView;
	private ImageView branchArrow;
	
	private TextView yearMonthView;
	private HorizScrollView dayScrollView;
	private View reserveView;
	private MyViewPager pager;
	
	private SelectDateDialog dateDialog;
	private SelectBranchWindow branchWindow;
	
	/**
	 * Today's date, read once in initCurDate, with the month counted 1 to 12.
	 */
	private int curYear;
	private int curMonth;
	private int curDay;
	
	/**
	 * Date being shown, with the month counted 1 to 12 and the day counted 1 and up; page and
	 * strip positions are always mDay - 1.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	/**
	 * Stays null until a branch is picked; while it is null, page changes fetch the branch list
	 * and no courses are loaded.
	 */
	public BranchInfo curBranch;
	
	private List<Day> daysList = new ArrayList<Day>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so broadcasts reach the fragment for as
		// long as it exists.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		setStatPageName("首页");
		View rootView = inflater.inflate(R.layout.page_classes, container, false);
		app = (ErpApplication) getActivity().getApplication();
		initView(rootView);
		initData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
		curBranch = null;
	}

	private void initView(View rootView){
		selectBranch = rootView.findViewById(R.id.select_branch);
		branchView = (TextView) rootView.findViewById(R.id.branch_name);
		branchArrow = (ImageView) rootView.findViewById(R.id.branch_arrow);
		yearMonthView = (TextView) rootView.findViewById(R.id.year_month);
		dayScrollView = (HorizScrollView) rootView.findViewById(R.id.h_scrollview);
		reserveView = rootView.findViewById(R.id.reserve);
		pager = (MyViewPager) rootView.findViewById(R.id.pager);
		// The pager is given the screen width minus 90 dp, which leaves room beside it for the
		// other views in the row.
		int width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getActivity(), 90f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
		pager.setLayoutParams(lp);
		// Keeps up to three pages on each side of the current one alive, so nearby days keep their
		// loaded lists.
		pager.setOffscreenPageLimit(3);
		
		selectBranch.setOnClickListener(this);
		yearMonthView.setOnClickListener(this);
		reserveView.setOnClickListener(this);
		dayScrollView.setOnSelectChangeListener(new HorizScrollView.OnSelectChangeListener() {
			@Override
			public void onChange(View view, int pos) {
				// Strip positions start at 0 and days start at 1, so position 0 is day 1.
				mDay = pos+1;
				pager.setCurrentItem(pos);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				mDay = page+1;
				// Keeps the strip in step when the user swipes the pager.
				dayScrollView.setSelection(page);
				ClassesFragment.this.pageSelected(page);
			}
			
			@Override public void onPageScrolled(int pos, float arg1, int arg2){}
			@Override public void onPageScrollStateChanged(int state){}
		});
		
		dateDialog = new SelectDateDialog(getActivity());
		dateDialog.setDatePickerListener(dateListener);
		
		branchWindow = new SelectBranchWindow(getActivity(),false);
		branchWindow.setSelectListener(branchListener);
		reserveView.setVisibility(app.isStudent()?View.VISIBLE:View.GONE);
	}
	

	private void initData(){
		initCurDate();
		branchWindow.getBranchList();
	}
	
	private void initCurDate(){
		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH)+1;
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		mYear = curYear;
		mMonth = curMonth;
		mDay = curDay;
		dateDialog.setYearMonth(mYear, mMonth,mDay);
		refreshView();
	}

	private void refreshView(){
		// Pads the month to two digits: month 3 is shown as "03" and month 11 as "11".
		String month = mMonth>9?(""+mMonth):("0"+mMonth);
		yearMonthView.setText(mYear+"/"+month);
		daysList = CalendarUtils.getDaysByMonth(mYear, mMonth);
		dayScrollView.setAdapter(new DayAdapter());
		pager.setAdapter(new CoursePagerAdapter());
		// The adapters were just replaced, so the page and strip positions are set again from
		// mDay.
		pager.setCurrentItem(mDay-1);
		// The selection and the first load wait 200 ms, so the new adapters can create their views
		// first; refreshCurPage does nothing if it finds no view for the page.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dayScrollView.setSelection(mDay-1);
				pageSelected(mDay-1);
			}
		}, 200);
	}
	
	private void pageSelected(int page){
		// Tells the pager which page is now current before any data is loaded.
		pager.onChangeFinish(page);
		if(this.curBranch == null){
			branchWindow.getBranchList();
		}else{
			refreshCurPage(page);
		}
	}
	
	private void refreshCurPage(int page){
		// Pages are looked up by position in the pager's own mapping, which instantiateItem fills.
		View v = pager.findViewFromObject(page);
		if(v!=null){
			CourseListView view = (CourseListView) v;
			view.loadData(mYear, mMonth, mDay, curBranch);
		}
	}
	
	private class DayAdapter implements HorizScrollView.HorizScrollViewAdapter{
		@Override
		public int getCount() {
			return daysList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return daysList.get(position);
		}
		
		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			if(itemView == null){
				// Recycled views are reused as they are, and only their text is replaced below.
				itemView = LayoutInflater.from(getActivity()).inflate(R.layout.day_item_layout, null);
			}
			TextView dayView = (TextView) itemView.findViewById(R.id.day);
			TextView weekView = (TextView) itemView.findViewById(R.id.week);
			Day day = daysList.get(position);
			dayView.setText(day.day+"");
			weekView.setText(day.week);
			return itemView;
		}
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
		@Override public void onReceive(Context context, Intent intent) {
			// Reloads only the page of the selected day; other pages that are kept alive are not
			// reloaded.
			refreshCurPage(mDay-1);
		}
	};
	
	private SelectBranchWindow.SelectListener branchListener = new SelectBranchWindow.SelectListener() {
		@Override
		public void onSelect(BranchInfo branch) {
			branchView.setText(""+branch.name);
			// With only one branch there is nothing to switch to, so the arrow is hidden; onClick
			// uses the same rule to skip the window.
			if(branchWindow.getList().size() == 1){
				branchArrow.setVisibility(View.GONE);
			}else{
				branchArrow.setVisibility(View.VISIBLE);
			}
			curBranch = branch;
			refreshCurPage(mDay-1);
		}
	};
	
	private SelectDateDialog.DatePickerListener dateListener = new SelectDateDialog.DatePickerListener() {
		@Override
		public void onPicker(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			// A pick in the current month goes back to today; any other month opens on day 1.
			if(mYear == curYear && mMonth == curMonth){
				mDay = curDay;
			}else{
				mDay = 1;
			}
			refreshView();
		}
	};
	
	private class CoursePagerAdapter extends PagerAdapter{
		@Override public int getCount(){return daysList.size();}
		/**
		 * Each page view is its own key object, so a plain identity check is enough.
		 */
		@Override public boolean isViewFromObject(View view, Object obj) {return view == obj;}
		@Override public Object instantiateItem(ViewGroup container,int position) {
			CourseListView view = new CourseListView(getActivity());
			container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Records the view for its position, so that refreshCurPage and destroyItem can find
			// it again.
			pager.setObjectForPosition(view, position);
			return view;
		}
		@Override public void destroyItem(ViewGroup container, int position,Object object) {
			// The view to remove is found through the position mapping, not through the object
			// passed in.
			View view = pager.findViewFromObject(position);
			container.removeView(view);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select_branch:
			// No window is opened when the list has no branches or only one.
			if(branchWindow.getList().isEmpty() || branchWindow.getList().size() == 1){
				return;
			}
			branchWindow.show(selectBranch);
			break;
		case R.id.year_month:
			// The dialog is reset to the shown date each time it opens.
			dateDialog.setYearMonth(mYear, mMonth,mDay);
			dateDialog.show();
			break;
		case R.id.reserve:
			baseStartActivity(ReserveActivity.class);
			break;
		}
	}
	
}
