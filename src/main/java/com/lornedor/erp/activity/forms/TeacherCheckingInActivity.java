/*
 * Lists teacher attendance per subject for one branch and one month in a scrollable table. A
 * BranchTopbar supplies the branch, year and month, and its callback stores them and calls
 * initData, which runs netGetCheckingIn. A successful response with data is kept in dataList.
 * fillTable then rebuilds one row per entry, each showing the subject and five attendance counts.
 * The loading dialog stays up while a request is pending.
 */
package com.lornedor.erp.activity.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.R;
import com.lornedor.erp.http.GetTeacherCheckingInProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.model.TeacherCheckingInInfo;
import com.lornedor.erp.view.BranchTopbar;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.utils.AppUtils;

import java.util.List;

/**
 * 教师考勤统计
 * 
 */
public class TeacherCheckingInActivity extends BaseActivity {
	private LoadingDialog loadingDialog;
	@AbIocView(id = R.id.scrollview)
	private ScrollView scrollview;
	@AbIocView(id = R.id.nodata)
	private View nodataView; // 无数据时显示

	private BranchTopbar topbar;
	public BranchInfo curBranch;
	public int mYear;
	public int mMonth;
	public int mDay;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must be set before initView, because initView looks up the topbar and
		// table_container in it.
		setContentView(R.layout.page_checkingin);
		initView();
	}

	private LinearLayout tableContainer;
	private LayoutInflater inflater;

	/**
	 * 填充表格数据
	 */
	private void fillTable() {

		// Old rows are removed first, so each response replaces the table instead of adding to it.
		tableContainer.removeAllViews();

		// An empty list hides the scroll view and shows the no data view, and a non-empty list
		// does the opposite.
		if (dataList == null || dataList.isEmpty()) {
			scrollview.setVisibility(View.GONE);
			nodataView.setVisibility(View.VISIBLE);
		} else {
			scrollview.setVisibility(View.VISIBLE);
			nodataView.setVisibility(View.GONE);
		}

		int size = dataList.size();
		// Builds one row per FormData, with the subject name and five counts read from its
		// attendance.
		for (int i = 0; i < size; i++) {
			TeacherCheckingInInfo.FormData data = dataList.get(i);
			TeacherCheckingInInfo.Attendance attendance = data.attendance;
			View itemview = inflater.inflate(R.layout.item_checking_in, null);

			TextView nameView = (TextView) itemview.findViewById(R.id.name);
			nameView.setText(data.subject);

			TextView zhengchangkaoqingView = (TextView) itemview
					.findViewById(R.id.zhengchangkaoqing);
			// Columns follow the attendance codes (11 normal, 14 late, 13 leave, 15 change, 12 cut);
			// values that isNull reports are shown as "0".
			zhengchangkaoqingView
					.setText(isNull(attendance.service_type_11) ? "0"
							: attendance.service_type_11);

			TextView chidaozaotuiView = (TextView) itemview
					.findViewById(R.id.chidaozaotui);
			chidaozaotuiView
					.setText(isNull(attendance.service_type_14) ? "0"
							: attendance.service_type_14);

			TextView qingjiaView = (TextView) itemview
					.findViewById(R.id.qingjia);
			qingjiaView
					.setText(isNull(attendance.service_type_13) ? "0"
							: attendance.service_type_13);

			TextView tiaokeView = (TextView) itemview.findViewById(R.id.tiaoke);
			tiaokeView
					.setText(isNull(attendance.service_type_15) ? "0"
							: attendance.service_type_15);

			TextView kuangkeView = (TextView) itemview
					.findViewById(R.id.kuangke);
			kuangkeView
					.setText(isNull(attendance.service_type_12) ? "0"
							: attendance.service_type_12);

			tableContainer.addView(itemview);
		}
	}

	/**
	 * Set only by a successful response whose data is not null, and read by fillTable.
	 */
	private List<TeacherCheckingInInfo.FormData> dataList;

	private void initView() {

		loadingDialog = new LoadingDialog(this);

		topbar = (BranchTopbar) findViewById(R.id.topbar);
		topbar.setShowDateType(BranchTopbar.DATE_DEFAULT);
		// The callback is registered before topbar.loadData, so changes reported during that load
		// reach this activity.
		topbar.setDataCallback(topCallback);
		topbar.setShowBackBtn(true);
		topbar.setReportType("teacherattendance");
		topbar.loadData();
		// The year and month copied from the topbar feed the first request.
		this.mYear = topbar.mYear;
		this.mMonth = topbar.mMonth;

		initBackLayout();
		setTitleName("教师考勤统计");

		// The table container and inflater are kept in fields for fillTable to reuse on every
		// response.
		tableContainer = (LinearLayout) findViewById(R.id.table_container);
		inflater = LayoutInflater.from(this);

	}

	// 选择数据回调
	private BranchTopbar.TopDataCallback topCallback = new BranchTopbar.TopDataCallback() {

		@Override
		public void onDateChange(int y, int m, int d) {
			// Only year and month are stored, because the request date is built from those two
			// alone.
			mYear = y;
			mMonth = m;
			initData();
		}

		@Override
		public void onBranchChange(BranchInfo branchinfo) {
			curBranch = branchinfo;
			initData();
		}
	};

	private void initData() {
		netGetCheckingIn();
	}

	private void netGetCheckingIn() {
		showLoading();

		GetTeacherCheckingInProcessor processor = new GetTeacherCheckingInProcessor(
				this, curBranch.id, AppUtils.getFormatDate(mYear, mMonth));
		processor
				.setOnResponseListener(new BaseHttpProcessor.ResponseListener<TeacherCheckingInInfo>() {
					@Override
					public void onResponseSuccess(TeacherCheckingInInfo result) {
						// A response that arrives after the activity has started finishing is
						// dropped, so no view is touched.
						if (isFinishing()) {
							return;
						}
						hideLoading();
						if (result != null) {
							// A nonzero errno shows the server's error text and leaves the table
							// unchanged.
							if (result.errno != 0) {
								showToast(result.error);
							} else if (result.data != null) {
								dataList = result.data;
								fillTable();
							} else {
								// Null data hides the table, shows the no data view and gives a
								// toast.
								scrollview.setVisibility(View.GONE);
								nodataView.setVisibility(View.VISIBLE);
								showToast("获取基本信息时没有找到数据，请稍后重试");
							}
						} else {
							showToast("获取基本信息失败，请稍后重试");
						}
					}

					@Override
					public void onResponseError(int statusCode, Throwable error) {
						if (isFinishing()) {
							return;
						}
						hideLoading();
						showToast("获取基本信息失败，请稍后重试");
					}
				});
		processor.execute();
	}

	@Override
	public void showLoading() {
		// The isShowing checks stop the dialog from being shown or dismissed twice when requests
		// overlap.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
