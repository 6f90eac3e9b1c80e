/*
 * Shows yearly flow statistics for one branch as a stack of per-label bar rows with a colour
 * legend. The BranchTopbar drives it: its callback stores the chosen year or branch and calls
 * loadData. loadData fetches a result through GetOrganFlowProcessor and, on success, hands it to
 * fillForm. fillForm rebuilds the legend and rows from scratch, sharing the colors list and one
 * common maximum across all rows.
 */
package com.lornedor.erp.activity.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.R;
import com.lornedor.erp.http.GetOrganFlowProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.utils.Utils;
import com.lornedor.erp.view.BranchTopbar;
import com.lornedor.erp.view.CircleImageView;
import com.lornedor.erp.view.CylinderFormView;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构流水统计
 */
public class OrganFlowActivity extends BaseActivity {

	@AbIocView(id = R.id.title)
	private TextView titleView;
	/**
	 * Filled by setColorPoint in the order in, then out, which is the order getValues gives each
	 * row's values, so colour i belongs to value i.
	 */
	private List<Integer> colors = new ArrayList<Integer>();
	@AbIocView(id = R.id.point_container)
	private LinearLayout pointContainer;
	@AbIocView(id = R.id.form_container)
	private LinearLayout formContainer;

	@AbIocView(id = R.id.nodata)
	private View nodataView;
	private LoadingDialog loadingDialog;
	private LayoutInflater inflater;

	private BranchTopbar topbar;
	public int mYear, mMonth, mDay;
	public BranchInfo curBranch;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.page_organ_flow);
	
		loadingDialog = new LoadingDialog(this);
		inflater = LayoutInflater.from(this);
		initBackLayout();
		titleView.setText("机构流水统计");
		topbar = (BranchTopbar) findViewById(R.id.topbar);
		topbar.setShowDateType(BranchTopbar.DATE_DEFAULT);
		topbar.setDataCallback(topCallback);
		topbar.setShowBackBtn(true);
		// This second call leaves the year-only date mode in effect, matching loadData, which
		// sends only mYear.
		topbar.setShowDateType(BranchTopbar.DATE_YEAR);
		topbar.setReportType("financialflow");

		initData();
	}

	/** 数据传递 */
	private void initData() {
		topbar.loadData();
		// Seeds the fields from the topbar's current year and month; later changes arrive through
		// topCallback.
		mYear = topbar.mYear;
		mMonth = topbar.mMonth;
	}

	/**
	 * 填充数据
	 */
	private void fillForm(GetOrganFlowProcessor.OrganFlowResult result) {
		if (result.data != null) {
			// Old rows, legend dots and colours are cleared first, so a reload replaces the chart
			// instead of appending to it.
			formContainer.removeAllViews();
			pointContainer.removeAllViews();
			colors.clear();
			setColorPoint(result.data.in);
			setColorPoint(result.data.out);
			int max = getMax(result.data);
			// One row per label. getValues reads index i of both in.value and out.value, so each
			// of those lists needs at least as many entries as label.
			for (int i = 0; i < result.label.size(); i++) {
				View view = inflater.inflate(R.layout.item_form_month, null);
				TextView monthView = (TextView) view.findViewById(R.id.month);
				monthView.setText(result.label.get(i));
				CylinderFormView formView = (CylinderFormView) view
						.findViewById(R.id.form_view);
				formView.setBgColors(colors);
				formView.setMax(max);
				formView.setValue(getValues(result.data, i));
				formContainer.addView(view, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

	}

	private List<Integer> getValues(
			GetOrganFlowProcessor.OrganFlowResult.OrganFlowData data, int index) {
		List<Integer> list = new ArrayList<Integer>();
		// intValue drops any fractional part, so 12.9 is drawn as 12.
		list.add(data.in.value.get(index).intValue());
		list.add(data.out.value.get(index).intValue());
		return list;
	}

	private int getMax(GetOrganFlowProcessor.OrganFlowResult.OrganFlowData data) {
		// 获取最大值以后在递增一个100
		float maxIn = Utils.getMaxFloatValue(data.in.value);
		float maxOut = Utils.getMaxFloatValue(data.out.value);
		float max = Math.max(maxIn, maxOut);
		if (max < 100)
			max = 100;
		// Rounds up to the next full hundred above the peak, with a floor of 100. A peak of 250
		// gives (int)(2.5 + 1) * 100 = 300, a peak of 300 gives 400, and any peak under 100 gives
		// 200.
		return ((int) (max / 100 + 1)) * 100;
	}

	private void setColorPoint(
			GetOrganFlowProcessor.OrganFlowResult.FlowContent content) {
		if (content != null) {
			View view = inflater.inflate(R.layout.color_point_layout, null);
			TextView textView = (TextView) view.findViewById(R.id.text);
			CircleImageView point = (CircleImageView) view
					.findViewById(R.id.point);
			textView.setText(content.title + "");
			int color = Color.rgb(content.color.R, content.color.G,
					content.color.B);
			point.setColor(color);
			pointContainer.addView(view);
			colors.add(color);
		}
	}

	private BranchTopbar.TopDataCallback topCallback = new BranchTopbar.TopDataCallback() {

		@Override
		public void onDateChange(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			loadData();
		}

		@Override
		public void onBranchChange(BranchInfo branch) {
			curBranch = branch;
			loadData();
		}
	};

	private void loadData() {
		// Nothing is requested until topCallback has supplied a branch; a date change before that
		// only updates mYear and mMonth.
		if (curBranch != null) {
			showLoading();
			final GetOrganFlowProcessor processor = new GetOrganFlowProcessor(
					this, curBranch.id, mYear);
			processor
					.setOnResponseListener(new BaseHttpProcessor.ResponseListener<GetOrganFlowProcessor.OrganFlowResult>() {

						@Override
						public void onResponseSuccess(
								GetOrganFlowProcessor.OrganFlowResult data) {
							// Responses that arrive after the activity starts finishing are
							// dropped, so no dialog or view is touched.
							if (!isFinishing()) {
								hideLoading();
								// A nonzero errno shows the processor's error text, a null result
								// shows the generic request error, and a result without labels
								// counts as no data.
								if (processor.getErrno() != 0) {
									showToast(processor.getError());
								} else {
									if (data == null) {
										showToast(R.string.text_request_error);
									} else {
										if (data.label != null) {
											nodataView.setVisibility(View.GONE);
											fillForm(data);
										} else {
											nodataView
													.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}

						@Override
						public void onResponseError(int arg0, Throwable arg1) {
							if (!isFinishing()) {
								hideLoading();
								showToast(R.string.app_server_error);
							}

						}
					});
			processor.execute();
		}
	}

	/**
	 * 显示对话框
	 */
	public void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 隐藏对话框
	 */
	public void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
