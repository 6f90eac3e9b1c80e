/*
 * Shows a drop-down popup listing jobs loaded from the server and reports the chosen job to a
 * listener. The constructor builds the popup and its list and then starts the request. When the
 * request succeeds, the list is swapped in and the first job is selected automatically, so the
 * listener can fire before the user ever opens the popup. A row tap goes through setSelection,
 * which moves the isSelect flag from the previous job to the new one, redraws the rows and closes
 * the popup. The adapter, show and setSelection all read the shared mList.
 */
package com.lornedor.erp.activity.recruit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lornedor.erp.R;
import com.lornedor.erp.http.JobListProcessor;
import com.lornedor.erp.model.JobInfo;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.utils.DensityUtil;
import com.talvanix.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectJobWindow {

	private View v;
	private PopupWindow window;

	private List<JobInfo> mList = new ArrayList<JobInfo>();
	private ListView listView;
	private JobAdapter adapter;
	private Context context;

	private JobSelectListener selectListener;

	/**
	 * The one job whose isSelect is true; it stays null until a load returns at least one job.
	 */
	private JobInfo selectJob;

	public interface JobSelectListener {

		public void onSelect(JobInfo job);
	}

	public SelectJobWindow(Context context, JobSelectListener selectListener) {
		this.context = context;
		this.selectListener = selectListener;

		v = LayoutInflater.from(context).inflate(R.layout.pop_select_job, null);

		window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus together with a background drawable lets a touch outside the popup or the back key
		// dismiss it.
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());

		ViewUtils.measureView(v);

		listView = (ListView) v.findViewById(R.id.list);
		adapter = new JobAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Selecting before dismissing means the select listener runs before any dismiss
				// listener.
				setSelection(pos);
				dismiss();
			}
		});

		getJob();
	}

	/**
	 * Sizes the popup to 45dp per row, capped at six rows. For example, if dip2px returns 90 px,
	 * ten jobs give 6 × 90 = 540 px, two jobs give 180 px, and an empty list gives a height of 0.
	 */
	public void show(View v) {
		// at most 6 rows of 45dp each
		int h = DensityUtil.dip2px(context, 45);
		int count = Math.min(6, mList.size());
		window.setHeight(count * h);
		
		window.showAsDropDown(v);
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	public void dismiss() {
		window.dismiss();
	}

	public boolean isEmpty() {
		return mList.isEmpty();
	}

	/**
	 * pos must not be negative. A position at or past the end does nothing, so an empty list
	 * selects nothing and the listener is not called.
	 */
	public void setSelection(int pos) {
		if (pos < mList.size()) {
			// Clearing the old flag first keeps at most one job marked, because the adapter draws
			// the check mark from isSelect alone.
			if (selectJob != null) {
				selectJob.isSelect = false;
			}

			selectJob = mList.get(pos);
			selectJob.isSelect = true;
			adapter.notifyDataSetChanged();

			if (selectListener != null) {
				selectListener.onSelect(selectJob);
			}
		}
	}

	public JobInfo getSelectJob() {
		return selectJob;
	}

	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}
	
	/**
	 * Set while a request is outstanding so that getJob does not start a second one; both
	 * callbacks clear it.
	 */
	private boolean isLoading;

	public void getJob() {
		if (isLoading)
			return;
		
		final JobListProcessor processor = new JobListProcessor(context);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<List<JobInfo>>() {

			@Override
			public void onResponseSuccess(List<JobInfo> data) {
				// Both callbacks do nothing once the activity is finishing, because toasts and the
				// list belong to it. context must be an Activity for this cast to succeed.
				if (((Activity) context).isFinishing())
					return;

				isLoading = false;
				// A non-zero error number takes priority over any data, and its message is shown
				// instead.
				if (processor.getErrno() != 0) {
					showToast(processor.getError());
				} else if (data == null) {
					showToast(context.getString(R.string.text_request_error));
				} else {
					// Replaces the list reference and drops the old selection, then auto-selects the
					// first job, which also notifies the listener. An empty result selects nothing.
					mList = data;
					selectJob = null;
					adapter.notifyDataSetChanged();
					setSelection(0);
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable e) {
				if (((Activity) context).isFinishing())
					return;
				
				isLoading = false;
				showToast(context.getString(R.string.app_server_error));
			}
		});

		processor.execute();

		isLoading = true;
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads mList directly, so replacing the list reference and calling notifyDataSetChanged is
	 * enough to show new data.
	 */
	private class JobAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View contentView, ViewGroup arg2) {
			if (contentView == null) {
				contentView = LayoutInflater.from(context).inflate(
						R.layout.list_job_item, null);
			}

			TextView nameView = (TextView) contentView.findViewById(R.id.name);
			View selectView = contentView.findViewById(R.id.selected);

			JobInfo info = mList.get(pos);
			// Each row reads "jobName-branch". A null field appears as the text "null".
			nameView.setText(new StringBuilder(String.valueOf(info.jobName)).append("-")
					.append(info.branch).toString());

			// The check mark follows isSelect; it is set on every bind because rows are recycled.
			selectView.setVisibility(info.isSelect ? View.VISIBLE : View.GONE);

			return contentView;
		}
	}
}
