/*
 * Shows customer type shares for one branch and year as a 3D pie chart with two legend rows. The
 * BranchTopbar callback stores the year or branch and calls initData, which runs netGetOrder. That
 * method requests the customertype report through GetOrderProcessor and, on success, stores the
 * data in pieInfo and calls fillPieView. fillPieView clears the chart and legends and rebuilds
 * them from the parallel label, value and color lists.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;

/**
 * 客户类型比例
 */
public class RatioTypeActivity extends BaseActivity {

	@AbIocView(id = R.id.top_linearlayout)
	private ItemContainer topLinearlayout;
	@AbIocView(id = R.id.image_linearlayout)
	private LinearLayout imageLinearLayout;
	@AbIocView(id = R.id.content_linearlayout)
	private LinearLayout contentLinearLayout;
	@AbIocView(id = R.id.nodata)
	private View nodataView;
	@AbIocView(id = R.id.titlename)
	private TextView titlename;

	/**
	 * Latest data received; fillPieView reads it, and it is replaced only when a response carries
	 * data.
	 */
	private PieInfo.PieContent pieInfo;
	private LoadingDialog loadingDialog;

	private BranchTopbar topbar;
	public int mYear, mMonth, mDay;
	public BranchInfo curBranch;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.page_ratio_type);
		initBackLayout();
		
		loadingDialog = new LoadingDialog(this);
		setTitleName("客户类型占比");
		titlename.setText("客户类型占比");
		topbar = (BranchTopbar) findViewById(R.id.topbar);
		topbar.setShowDateType(BranchTopbar.DATE_DEFAULT);
		topbar.setDataCallback(topCallback);
		topbar.setShowBackBtn(true);
		topbar.setShowDateType(BranchTopbar.DATE_YEAR);
		topbar.setReportType("customertype");
		/** topbar控件初次调用loaddata触发加载数据，在注册之后 */
		topbar.loadData();
		/** 数据传递 */
		mYear = topbar.mYear;
		mMonth = topbar.mMonth;
	}

	private void initView() {
	}

	private void initData() {
		netGetOrder();
	}

	/** 填充控件数据 */
	private void fillPieView() {
		imageLinearLayout.removeAllViews();
		contentLinearLayout.removeAllViews();
		topLinearlayout.removeAllViews();
		// When labels are missing or empty, the no-data view is shown with all three containers
		// already emptied.
		if (pieInfo == null || pieInfo.label == null || pieInfo.label.isEmpty()) {
			nodataView.setVisibility(View.VISIBLE);
		} else {
			nodataView.setVisibility(View.GONE);
			int size = pieInfo.label.size();
			List<PieData> chartDataList = new ArrayList<PieData>();
			double totalValue = 0.0;
			// The total sums the values as ints. Label, value and color are read at the same
			// index, so value and color need at least label.size() entries.
			for (int j = 0; j < size; j++) {
				totalValue = totalValue + pieInfo.value.get(j).intValue();
			}

			for (int i = 0; i < size; i++) {
				PieData data = new PieData();
				data.setKey(pieInfo.label.get(i));
				// The slice label is the raw value, while the percentage is computed against the
				// total.
				data.setLabel(String.valueOf(pieInfo.value.get(i)));
				data.setPercentage(getPercentage(totalValue,
						pieInfo.value.get(i).intValue()));
				data.setSliceColor(Color.rgb(pieInfo.color.get(i).R,
						pieInfo.color.get(i).G, pieInfo.color.get(i).B));
				data.setSelected(false);
				chartDataList.add(data);
				// 底部说明文字
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_zhanbi_text, null);
				// 名称
				TextView nameTv = (TextView) view.findViewById(R.id.name);
				nameTv.setText(pieInfo.label.get(i));
				// 数值
				TextView valueTv = (TextView) view.findViewById(R.id.value);
				valueTv.setTextColor(Color.rgb(pieInfo.color.get(i).R,
						pieInfo.color.get(i).G, pieInfo.color.get(i).B));
				// getPercentage returns a double, so a half share is shown as 50.0% and two thirds
				// as 66.67%.
				valueTv.setText(data.getPercentage() + "%");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Weight 1 on every item spreads the text items evenly across contentLinearLayout.
				params.weight = 1;
				params.gravity = Gravity.CENTER_HORIZONTAL;
				view.setLayoutParams(params);
				contentLinearLayout.addView(view);

				// zhanbi_top_text
				View topView = LayoutInflater.from(this).inflate(
						R.layout.item_zhanbi_top_text, null);
				CircleImageView roundImage = (CircleImageView) topView
						.findViewById(R.id.round_image);
				roundImage.setColor(Color.rgb(pieInfo.color.get(i).R,
						pieInfo.color.get(i).G, pieInfo.color.get(i).B));
				TextView topLabelTv = (TextView) topView
						.findViewById(R.id.value);
				topLabelTv.setText(pieInfo.label.get(i));
				topLinearlayout.addView(topView);
			}

			// 图示
			Pie3DView pieChart01 = new Pie3DView(this, 0,
					chartDataList);
			// The pie gets a fixed 320dp square, converted to pixels for the screen density and
			// centred by the layout rule.
			int width = DensityUtil.dip2px(getApplicationContext(), 320);
			int height = DensityUtil.dip2px(getApplicationContext(), 320);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width, height);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageLinearLayout.addView(pieChart01, layoutParams);
		}

	}

	/** 计算百分比 */
	private double getPercentage(double totalValue, double value) {
		// 总数为0时无法计算比例
		if (totalValue == 0) {
			return 0;
		}
		// For value 2 and total 3 the scale is 66.666..., which the two-decimal pattern formats as
		// 66.67. Locale.US makes the decimal separator a dot, so parseDouble can read the text
		// back in any device locale.
		double scale = (value / totalValue) * 100;
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.parseDouble(df.format(scale));
	}

	private BranchTopbar.TopDataCallback topCallback = new BranchTopbar.TopDataCallback() {

		@Override
		public void onDateChange(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			// Both date and branch changes refetch the whole chart.
			initData();
		}

		@Override
		public void onBranchChange(BranchInfo branch) {
			curBranch = branch;
			initData();
		}
	};

	/**
	 * 网络加载饼图
	 * 
	 */
	private void netGetOrder() {
		showLoading();
		// Reads curBranch.id directly, so it relies on onBranchChange having set a branch first;
		// the year is sent as a string.
		GetOrderProcessor processor = new GetOrderProcessor(this,
				"customertype", curBranch.id, mYear + "");
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<PieInfo>() {

			@Override
			public void onResponseSuccess(PieInfo model) {
				if (!isFinishing()) {
					hideLoading();
					if (model != null) {
						// Errors here are carried inside the PieInfo model itself, in errno and
						// error.
						if (model.errno != 0) {
							showToast(model.error);
						} else {
							if (model.data != null) {
								pieInfo = model.data;
								fillPieView();
							} else {
								// A successful response with no data shows the no-data view and a
								// toast, but leaves pieInfo and the drawn chart as they were.
								nodataView.setVisibility(View.VISIBLE);
								showToast("获取基本信息时没有找到数据，请稍后重试");
							}
						}
					} else {
						showToast("获取基本信息失败，请稍后重试");
					}
				}
			}

			@Override
			public void onResponseError(int arg0, Throwable arg1) {
				if (!isFinishing()) {
					hideLoading();
					showToast("获取基本信息失败，请稍后重试");
				}
			}
		});
		processor.execute();
	}

	/**
	 * 显示对话框
	 */
	public void showLoading() {
		// The isShowing guards keep overlapping requests from showing the dialog twice or
		// dismissing one that is not showing.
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
