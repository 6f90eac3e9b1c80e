/*
 * Shows the courses of one branch on one day, switching between a list, a loading view, an empty
 * view and a failure view, and fetches them through CourseListProcessor. loadData remembers its
 * arguments so that the refresh button can repeat the last request. Tapping a row opens
 * ClassesDetailActivity with that course. The context must be a BaseActivity, because toasts and
 * the finishing check go through it.
 */
package com.lornedor.erp.activity.classes;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.classes.adapter.CourseAdapter;
import com.lornedor.erp.http.CourseListProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.model.CourseInfo;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;

import java.util.ArrayList;
import java.util.List;

public class CourseListView extends LinearLayout{
	private ErpApplication app;
	private ListView listView;
	private View loadingView;
	private View nodataView;
	private View loadFailedView;
	private Button refreshBtn;
	private CourseAdapter adapter;
	/**
	 * Holds the rows that the adapter shows, so a tapped position maps to the same course.
	 */
	private List<CourseInfo> mList = new ArrayList<CourseInfo>();
	private int mYear;
	private int mMonth;
	private int mDay;
	private BranchInfo mBranch;

	public CourseListView(Context context) {
		super(context);
		init(context);
	}

	public CourseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.page_days_course, this);
		app = (ErpApplication) context.getApplicationContext();
		loadingView = findViewById(R.id.loading);
		nodataView = findViewById(R.id.nodata_layout);
		((TextView)findViewById(R.id.nodata)).setText(R.string.text_no_classes);
		loadFailedView = findViewById(R.id.load_failed);
		refreshBtn = (Button) findViewById(R.id.refresh);
		listView = (ListView) findViewById(R.id.list);
		adapter = new CourseAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes mList, which every branch of loadData keeps equal to the adapter's
				// data.
				CourseInfo course = mList.get(pos);
				Intent intent = new Intent(getContext(), ClassesDetailActivity.class);
				intent.putExtra("data", course);
				getContext().startActivity(intent);
			}
		});
		refreshBtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				loadData(mYear, mMonth, mDay, mBranch);
			}
		});
	}

	public void loadData(int year , int month , int day,BranchInfo branch){
		// With no branch, the call returns before any stored value or view changes.
		if(branch == null){
			return;
		}
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
		this.mBranch = branch;
		
		// Only the loading view is shown while the request runs, so no old empty or failure state
		// is left showing.
		loadingView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		loadFailedView.setVisibility(View.GONE);
		String m = month>9?(""+month):("0"+month);
		String d = day>9?(""+day):("0"+day);
		// Builds year, month and day with zero padding, for example year + "05" + "07", which
		// gives eight digits for a four-digit year.
		String date = year+m+d;
		final CourseListProcessor processor = new CourseListProcessor(getContext(), branch.id, date);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<List<CourseInfo>>() {
			@Override
			public void onResponseSuccess(List<CourseInfo> data) {
				// Responses that arrive after the activity has finished, or while it is finishing,
				// are dropped without touching the views.
				if(getActivity() != null && !getActivity().isFinishing()){
					loadingView.setVisibility(View.GONE);
					// A nonzero errno counts as a failure even though the request succeeded, and
					// the server's message is shown.
					if(processor.getErrno() != 0){
						getActivity().showToast(processor.getError());
						mList.clear();
						adapter.setData(mList);
						loadFailedView.setVisibility(View.VISIBLE);
					}else if(data == null){
						getActivity().showToast(R.string.text_request_error);
						mList.clear();
						adapter.setData(mList);
						loadFailedView.setVisibility(View.VISIBLE);
					}else{
						mList = data;
						adapter.setData(mList);
						// An empty result shows the empty view, and a non-empty one shows only the
						// list.
						nodataView.setVisibility(mList.isEmpty()?View.VISIBLE:View.GONE);
						loadFailedView.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if(getActivity() != null && !getActivity().isFinishing()){
					loadingView.setVisibility(View.GONE);
					mList.clear();
					adapter.setData(mList);
					loadFailedView.setVisibility(View.VISIBLE);
					getActivity().showToast(R.string.app_server_error);
				}
			}
		});
		processor.execute();
	}
	
	private BaseActivity getActivity(){
		// Throws ClassCastException if this view was created with a context that is not a
		// BaseActivity.
		return (BaseActivity) getContext();
	}
}
