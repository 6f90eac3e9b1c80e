/*
 * Shows the resumes for a chosen job as a paged pull-to-refresh list. When the tab becomes
 * visible, AuthorityUtils checks the user's job to decide whether the post button shows and
 * whether the list or a no-authority panel appears, and SelectJobWindow is built lazily. Picking a
 * job sets curJob and reloads from page 1. loadData fetches one page, clears mList on page 1,
 * appends each page, and enables pull-up only while the server reports more pages. A broadcast
 * sent after a successful job post makes the window fetch its jobs again.
 */
package com.lornedor.erp.activity.recruit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.UrlActivity;
import com.lornedor.erp.activity.recruit.adapter.VitaeAdapter;
import com.lornedor.erp.activity.recruit.postjob.PostJobActivity;
import com.lornedor.erp.http.VitaeListProcessor;
import com.lornedor.erp.model.JobInfo;
import com.lornedor.erp.model.VitaeInfo;
import com.lornedor.erp.utils.AuthorityUtils;
import com.talvanix.core.activity.BaseFragment;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.view.pullRefresh.PullToRefreshBase;
import com.talvanix.core.view.pullRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘
 * 
 */
public class RecruitFragment extends BaseFragment implements View.OnClickListener {
	private ErpApplication app;
	private View noAuthorityView;
	private View recruitView;
	private View jobLayout;
	private ImageView jobArrow;
	private TextView jobNameView;
	private View popBg;
	private PullToRefreshListView listView;
	private VitaeAdapter adapter;
	private View nodataView;
	private View loadFailView;
	private Button refreshBtn;
	private TextView postJob;

	private SelectJobWindow jobWindow;
	/**
	 * curJob is null until a job is picked in the window, and while it is null loadData only stops
	 * the refresh indicator.
	 */
	private JobInfo curJob;

	/**
	 * mList holds every loaded page in order, and the adapter is handed this same list after each
	 * successful load.
	 */
	private List<VitaeInfo> mList = new ArrayList<VitaeInfo>();
	/**
	 * curPage is the page number last reported by the server, 1 before any load, and pull-up
	 * requests curPage + 1.
	 */
	private int curPage = 1;
	/**
	 * isLoading is set when a request starts and cleared in the callbacks; the pull handlers skip
	 * while it is set, but a direct loadData call does not check it.
	 */
	private boolean isLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered in onCreate and unregistered in onDestroy, so it listens for
		// the whole fragment lifetime, including while there is no view.
		getActivity().registerReceiver(receiver, new IntentFilter(PostJobActivity.ACTION_POST_SUC));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setStatPageName("招聘页");
		View v = inflater.inflate(R.layout.page_recruit, container, false);
		app = (ErpApplication) getActivity().getApplication();
		initView(v);
		return v;
	}

	private void initView(View v) {
		noAuthorityView = v.findViewById(R.id.no_authority_layout);
		recruitView = v.findViewById(R.id.recruit_layout);
		jobLayout = v.findViewById(R.id.job_layout);
		jobArrow = (ImageView) v.findViewById(R.id.job_arrow);
		jobNameView = (TextView) v.findViewById(R.id.job_name);
		popBg = v.findViewById(R.id.pop_bg);
		listView = (PullToRefreshListView) v.findViewById(R.id.list);
		// The list starts with pull-down only; loadData enables pull-up after the server reports
		// more pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new VitaeAdapter(getActivity());
		listView.setAdapter(adapter);

		nodataView = v.findViewById(R.id.nodata_layout);
		TextView nodata = (TextView) v.findViewById(R.id.nodata);
		nodata.setText("暂无简历");
		loadFailView = v.findViewById(R.id.load_failed);
		refreshBtn = (Button) v.findViewById(R.id.refresh);
		postJob = (TextView) v.findViewById(R.id.post_job);
		refreshBtn.setOnClickListener(this);
		jobLayout.setOnClickListener(this);
		postJob.setOnClickListener(this);
		v.findViewById(R.id.job_detail).setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The tap position pos maps to mList index pos - 1; for example, pos 3 opens the
				// resumeUrl of mList.get(2).
				VitaeInfo info = mList.get(pos - 1);
				Intent intent = new Intent(getActivity(), UrlActivity.class);
				intent.putExtra("title", "个人详情");
				intent.putExtra("url", info.resumeUrl);
				getActivity().startActivity(intent);

			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPullDown();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPullUp();
			}
		});
	}

	@Override
	protected void onVisible() {
		// With no current user, the visibility of every panel is left as it was.
		if (app.getCurrentUser() != null) {
			if (AuthorityUtils.isAllowCreate(app.getCurrentUser().job)) {
				postJob.setVisibility(View.VISIBLE);
			} else {
				postJob.setVisibility(View.GONE);
			}

			if (!AuthorityUtils.isAllowRead(app.getCurrentUser().job)) {
				noAuthorityView.setVisibility(View.VISIBLE);
				recruitView.setVisibility(View.GONE);
			} else {
				recruitView.setVisibility(View.VISIBLE);
				noAuthorityView.setVisibility(View.GONE);
				// initJob runs on every visible event but builds the window and its listeners only
				// once.
				initJob();
			}
		}
	}

	private void initJob() {
		if (jobWindow == null) {
			jobWindow = new SelectJobWindow(getActivity(), new SelectJobWindow.JobSelectListener() {

				@Override
				public void onSelect(JobInfo info) {
					curJob = info;
					jobNameView.setText(info.jobName + "-" + info.branch);
					// Picking a job always asks for page 1, and the request is skipped if another
					// load is still in progress.
					loadPullDown();
				}
			});
			jobWindow.setDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					popBg.setVisibility(View.GONE);
					jobArrow.setImageResource(R.drawable.ico_right_arrow);
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			loadPullDown();
			break;
		case R.id.post_job:
			// 发布招聘
			baseStartActivity(PostJobActivity.class);
			break;
		case R.id.job_layout:
			// While the window holds no jobs, the tap fetches them instead of opening the popup.
			if (jobWindow.isEmpty()) {
				jobWindow.getJob();
			} else {
				jobWindow.show(jobLayout);
				jobArrow.setImageResource(R.drawable.ico_btm_arrow);
				popBg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.job_detail:
			// The detail page uses the window's selected job, not curJob, and does nothing when no
			// job is selected.
			if (jobWindow.getSelectJob() != null) {
				Intent intent = new Intent(getActivity(), UrlActivity.class);
				intent.putExtra("title", "职位详情");
				intent.putExtra("url", jobWindow.getSelectJob().jobUrl);
				getActivity().startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	private void loadPullDown() {
		if (!isLoading) {
			loadData(1);
		}
	}

	private void loadPullUp() {
		if (!isLoading) {
			loadData(curPage + 1);
		}
	}

	public void loadData(int page) {
		// With no job chosen there is nothing to request, but the refresh indicator still has to
		// be stopped.
		if (curJob == null) {
			listView.onRefreshComplete();
			return;
		}

		isLoading = true;
		nodataView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);

		final VitaeListProcessor processor = new VitaeListProcessor(getActivity(), curJob.id, page);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<List<VitaeInfo>>() {

			@Override
			public void onResponseSuccess(List<VitaeInfo> data) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				isLoading = false;
				listView.onRefreshComplete();
				// errno is checked before data, and the load-failed panel appears only when the
				// adapter is empty, so a failed pull-up keeps the rows already shown.
				if (processor.getErrno() != 0) {
					showToast(processor.getError());
					loadFailView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				} else if (data == null) {
					showToast(getString(R.string.text_request_error));
					loadFailView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				} else {
					// Without page info, mList is not cleared, curPage and the list mode stay
					// unchanged, and the data is still appended.
					if (processor.getPageInfo() != null) {
						curPage = processor.getPageInfo().page;
						if (processor.getPageInfo().page == 1) {
							mList.clear();
						}

						// For example, page 2 of 5 sets BOTH so pull-up loads page 3, while page 5
						// of 5 goes back to pull-down only.
						if (processor.getPageInfo().page < processor.getPageInfo().pages) {
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}

					mList.addAll(data);
					adapter.setData(mList);
					// The empty-state panel depends on the merged list, so it shows only when no
					// page has returned any rows.
					nodataView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable e) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				listView.onRefreshComplete();
				isLoading = false;
				showToast(getString(R.string.app_server_error));
				loadFailView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		processor.execute();
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Before the window is built, the broadcast is ignored; after that it refreshes only
			// the job list and does not reload the resumes.
			if (jobWindow != null) {
				jobWindow.getJob();
			}
		}
	};
}
