/*
 * Draws a 3D pie chart of student attendance for one branch and one day, with a legend row of
 * colored dots and a row of percentages. A BranchTopbar supplies the branch and the year, month
 * and day, and its callback stores them and calls initData, which runs netGetOrder. A successful
 * response is kept in pieInfo and passed to fillPieView. fillPieView rebuilds all three containers
 * from the label, value and color lists, using getPercentage for each slice. The loading dialog
 * stays up while a request is pending.
 */
package com.lornedor.erp.activity.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.R;
import com.lornedor.erp.http.GetOrderProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.model.PieInfo;
import com.lornedor.erp.view.BranchTopbar;
import com.lornedor.erp.view.CircleImageView;
import com.lornedor.erp.view.ItemContainer;
import com.lornedor.erp.view.LoadingDialog;
import com.lornedor.erp.view.pieview.Pie3DView;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;

/**
 * 学员考勤统计
 * 
 */
public class StudentCheckingInActivity extends BaseActivity {
	/**
	 * Holds the pie chart view, which is emptied and drawn again on every fillPieView call.
	 */
	@AbIocView(id = R.id.image_linearlayout)
	private LinearLayout imageLinearLayout;
	/**
	 * Holds one color dot and label for each slice.
	 */
	@AbIocView(id = R.id.top_linearlayout)
	private ItemContainer topLinearlayout;
	/**
	 * Holds one percentage text for each slice.
	 */
	@AbIocView(id = R.id.content_linearlayout)
	private LinearLayout contentLinearLayout;
	@AbIocView(id = R.id.titlename)
	private TextView titlename;

	/**
	 * The last data received. label, value and color are read by the same index, so the loop in
	 * fillPieView expects all three lists to be at least as long as label.
	 */
	private PieInfo.PieContent pieInfo;
	private LoadingDialog loadingDialog;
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
		setContentView(R.layout.page_ratio_type);
		initView();
	}

	private void initView() {

		loadingDialog = new LoadingDialog(this);

		titlename.setText("学员考勤统计");

		topbar = (BranchTopbar) findViewById(R.id.topbar);
		topbar.setShowDateType(BranchTopbar.DATE_DEFAULT);
		// The callback is registered before topbar.loadData, so changes reported during that load
		// reach onDateChange or onBranchChange.
		topbar.setDataCallback(topCallback);
		topbar.setShowBackBtn(true);
		topbar.setShowDateType(BranchTopbar.DATE_DAY);
		topbar.setReportType("studentattendance");
		topbar.loadData();
		// The first request asks for the date the topbar shows.
		this.mYear = topbar.mYear;
		this.mMonth = topbar.mMonth;
		this.mDay = topbar.mDay;

		setTitleName("学员考勤统计");
	}

	// 选择数据回调
	private BranchTopbar.TopDataCallback topCallback = new BranchTopbar.TopDataCallback() {
		@Override
		public void onDateChange(int y, int m, int d) {
			mYear = y;
			mMonth = m;
			mDay = d;
			// Any date change sends a new request built from all three date parts.
			initData();
		}

		@Override
		public void onBranchChange(BranchInfo branchinfo) {
			curBranch = branchinfo;
			initData();
		}
	};

	private void initData() {
		netGetOrder();
	}

	/**
	 * 填充饼图，构造各种颜色
	 */
	@SuppressWarnings("deprecation")
	private void fillPieView() {
		imageLinearLayout.removeAllViews();
		contentLinearLayout.removeAllViews();
		topLinearlayout.removeAllViews();
		// All three containers are cleared first, so a missing or empty label list leaves only the
		// no data view on screen.
		if (pieInfo == null || pieInfo.label == null || pieInfo.label.isEmpty()) {
			nodataView.setVisibility(View.VISIBLE);
			return;
		}

		nodataView.setVisibility(View.GONE);

		// 构造饼图
		int count = pieInfo.label.size();

		List<PieData> chartDataList = new ArrayList<PieData>();

		int i;
		// The total adds up intValue of each entry, so fractional parts are dropped from it, while
		// the slice label keeps the full value text. For example, values 1 and 2 give a total of
		// 3.
		double total = 0;
		for (i = 0; i < count; i++) {
			total = total + pieInfo.value.get(i).intValue();
		}
		for (i = 0; i < count; i++) {
			PieData pieData = new PieData();
			pieData.setKey(pieInfo.label.get(i));
			pieData.setLabel(String.valueOf(pieInfo.value.get(i)));
			// Each slice's percentage is its share of the total. With values 1 and 2 out of 3, the
			// slices get 33.33 and 66.67.
			pieData.setPercentage(getPercentage(total, pieInfo.value.get(i).intValue()));
			// The slice, its percentage text and its legend dot all take the same RGB color from
			// index i, so the three always match.
			pieData.setSliceColor(Color.rgb(pieInfo.color.get(i).R,
					pieInfo.color.get(i).G, pieInfo.color.get(i).B));
			pieData.setSelected(false);
			chartDataList.add(pieData);

			View itemView = LayoutInflater.from(this).inflate(
					R.layout.item_zhanbi_text, null);

			TextView tv = (TextView) itemView.findViewById(R.id.name);
			tv.setText(pieInfo.label.get(i));

			TextView tvValue = (TextView) itemView.findViewById(R.id.value);
			tvValue.setTextColor(Color.rgb(pieInfo.color.get(i).R,
					pieInfo.color.get(i).G, pieInfo.color.get(i).B));
			tvValue.setText(pieData.getPercentage() + "%");

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 with wrap content spreads the percentage items evenly across
			// contentLinearLayout.
			params.weight = 1;
			params.gravity = Gravity.CENTER_HORIZONTAL;
			itemView.setLayoutParams(params);

			contentLinearLayout.addView(itemView);

			View itemTopView = LayoutInflater.from(this).inflate(
					R.layout.item_zhanbi_top_text, null);
			CircleImageView cv = (CircleImageView) itemTopView
					.findViewById(R.id.round_image);
			cv.setColor(Color.rgb(pieInfo.color.get(i).R,
					pieInfo.color.get(i).G, pieInfo.color.get(i).B));
			tvValue.setTextColor(Color.rgb(pieInfo.color.get(i).R,
					pieInfo.color.get(i).G, pieInfo.color.get(i).B));
			TextView tv_top_label = (TextView) itemTopView
					.findViewById(R.id.value);
			tv_top_label.setText(pieInfo.label.get(i));
			topLinearlayout.addView(itemTopView);

		}
		// 将图表添加到图表父容器
		Pie3DView pieChart01 = new Pie3DView(this, 0, chartDataList);
		int width = DensityUtil.dip2px(getApplicationContext(), 320);
		int height = DensityUtil.dip2px(getApplicationContext(), 320);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageLinearLayout.addView(pieChart01, layoutParams);
	}

	/**
	 * Divides value by count and multiplies by 100, then rounds to two decimals by formatting with
	 * "#.00" and parsing the text back. Locale.US makes the decimal separator a point, so
	 * Double.parseDouble can read the text whatever the device locale. For value 2 and count 3,
	 * 66.666… formats as "66.67" and returns 66.67.
	 */
	private double getPercentage(double count, double value) {
		double percentage = value / count * 100;
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		String percentageString = df.format(percentage);
		return Double.parseDouble(percentageString);

	}

	private void netGetOrder() {
		showLoading();

		// The report type matches the one given to the topbar, and the date text is built from
		// year, month and day.
		GetOrderProcessor processor = new GetOrderProcessor(this,
				"studentattendance", curBranch.id,
				AppUtils.getFormatDate(mYear, mMonth, mDay));
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<PieInfo>() {
			@Override
			public void onResponseSuccess(PieInfo result) {
				// A response that arrives after the activity has started finishing is dropped, so
				// no view is touched.
				if (isFinishing()) {
					return;
				}
				hideLoading();
				if (result != null) {
					// A nonzero errno shows the server's error text and does not redraw the chart.
					if (result.errno != 0) {
						showToast(result.error);
					} else if (result.data != null) {
						pieInfo = result.data;
						fillPieView();
					} else {
						// Null data shows the no data view and a toast without calling
						// fillPieView.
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
