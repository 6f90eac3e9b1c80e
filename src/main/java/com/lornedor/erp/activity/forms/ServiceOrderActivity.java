/*
 * Shows a per-worker table of service order counts and sums for one branch and one year. A
 * BranchTopbar picks the branch and year, and its callback stores them in curBranch and mYear
 * before calling loadData. loadData sends a GetServiceOrderProcessor request. On success the
 * response either rebuilds the table through fillTable or shows the no data view. showLoading and
 * hideLoading wrap each request with the shared LoadingDialog.
 */
package com.lornedor.erp.activity.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.R;
import com.lornedor.erp.http.GetServiceOrderProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.view.BranchTopbar;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;

import java.util.List;

/**
 * 客服订单
 * 
 */
public class ServiceOrderActivity extends BaseActivity {
	/**
	 * Created in onCreate so that fillTable can inflate one row per record.
	 */
	private LayoutInflater inflater;
	private LoadingDialog loadingDialog;
	@AbIocView(id = R.id.table_container)
	private LinearLayout tableContainer;
	@AbIocView(id = R.id.nodata)
	private View nodataView; // 无数据时显示

	private BranchTopbar topbar;
	public BranchInfo curBranch;
	public int mYear;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.page_service_order);

		loadingDialog = new LoadingDialog(this);
		inflater = LayoutInflater.from(this);

		initBackLayout();
		setTitleName("客服订单金额");

		topbar = (BranchTopbar) findViewById(R.id.topbar);
		topbar.setShowDateType(BranchTopbar.DATE_YEAR);
		// The callback is registered before topbar.loadData, so changes reported during that load
		// reach this activity.
		topbar.setDataCallback(topCallback);
		topbar.setShowBackBtn(true);
		topbar.setReportType("customerorderdeal");
		topbar.loadData();
		// Copies the topbar's starting branch and year so that loadData has values before the user
		// changes anything.
		this.curBranch = topbar.curBranch;
		this.mYear = topbar.mYear;
	}

	private BranchTopbar.TopDataCallback topCallback = new BranchTopbar.TopDataCallback() {
		@Override
		public void onDateChange(int y, int m, int d) {
			mYear = y;
			loadData();
		}

		@Override
		public void onBranchChange(BranchInfo branchinfo) {
			curBranch = branchinfo;
			loadData();
		}
	};

	/**
	 * 填充表格数据
	 * 
	 * @param datas
	 */
	private void fillTable(List<GetServiceOrderProcessor.ServiceOrderResult.ServiceOrderData> datas) {

		// Old rows are removed first, so each response replaces the table instead of adding to it.
		tableContainer.removeAllViews();
		nodataView.setVisibility(View.GONE);

		for (int i = 0; i < datas.size(); i++) {
			// Each record gets its own row inflated from item_service_order, which is filled with
			// name, count and sum and then added in list order.
			View itemview = inflater.inflate(R.layout.item_service_order, null);

			TextView nameView = (TextView) itemview.findViewById(R.id.name);
			TextView countView = (TextView) itemview.findViewById(R.id.count);
			TextView sumView = (TextView) itemview.findViewById(R.id.sum);

			GetServiceOrderProcessor.ServiceOrderResult.ServiceOrderData info = datas.get(i);

			// Concatenating with "" turns each field, whatever its type, into text for setText.
			nameView.setText("" + info.worker_truename);
			countView.setText("" + info.COUNT);
			sumView.setText("" + info.SUM);

			tableContainer.addView(itemview);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Without a selected branch no request is sent, and the table keeps what it already shows.
		if (curBranch != null) {
			showLoading();
			final GetServiceOrderProcessor processor = new GetServiceOrderProcessor(this,
					curBranch.id, mYear + "");
			processor
					.setOnResponseListener(new BaseHttpProcessor.ResponseListener<GetServiceOrderProcessor.ServiceOrderResult>() {

						@Override
						public void onResponseSuccess(GetServiceOrderProcessor.ServiceOrderResult data) {
							// A response that arrives after the activity has started finishing is
							// dropped, so no dialog or view is touched.
							if (isFinishing()) {
								return;
							}
							hideLoading();
							if (data == null) {
								showToast(R.string.text_request_error);
								return;
							}
							// A nonzero errno shows the processor's own error text and leaves the
							// table as it was.
							if (data.errno != 0) {
								showToast(processor.getError());
								return;
							}

							// A missing or empty list clears the old rows and shows the no data
							// view instead of calling fillTable.
							if (data.data == null || data.data.isEmpty()) {
								tableContainer.removeAllViews();
								nodataView.setVisibility(View.VISIBLE);
								return;
							}
							fillTable(data.data);
						}

						@Override
						public void onResponseError(int statusCode,
								Throwable error) {
							if (isFinishing()) {
								return;
							}
							hideLoading();
							showToast(R.string.app_server_error);
						}
					});
			processor.execute();
		}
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
