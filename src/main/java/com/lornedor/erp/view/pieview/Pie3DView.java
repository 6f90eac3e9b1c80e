/*
 * Wraps a donut chart from the XCL-Charts library in a view. The constructor keeps the caller's
 * slice list and builds the chart once through chartRender, which sets the label style, padding,
 * data source and start angle. onSizeChanged then gives the chart the view's size, and render
 * draws it. setChartDataList only replaces the field and does not call setDataSource again, so the
 * chart keeps the list it was given when it was built. Errors during setup and drawing are logged
 * rather than thrown.
 */
package com.lornedor.erp.view.pieview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.List;

import org.xclcharts.chart.DountChart;
import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.renderer.XEnum;

public class Pie3DView  extends DemoView {

	private String TAG = "SpinnerPieChart01View";
	private PieChart mChart = null;

	private int mChartStyle = 0;

	// 上移的距离
	private int mOffsetHeight = 0;

	private List<PieData> chartDataList ;

	public Pie3DView(Context context,int moveHeight, List<PieData> chartDataList) {
		super(context);
		this.chartDataList = chartDataList;
		mOffsetHeight = moveHeight;
		// The chart is built here because onSizeChanged and render use mChart without a null
		// check.
		chartRender();
	}

	public List<PieData>  getChartDataList() {
		return chartDataList;
	}

	public void setChartDataList(List<PieData>  chartDataList) {
		this.chartDataList = chartDataList;
	}

	private void initChart() {

		mChart = new DountChart();
		// label显示在扇区内部
		mChart.setLabelStyle(XEnum.SliceLabelStyle.INSIDE);
		mChart.getLabelPaint().setColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Each resize passes the new view size to the chart, so it always fills the current view.
		mChart.setChartRange(w, h);
	}

	private void chartRender() {
		try {
			initChart();
			// The array is read as left, top, right and bottom, in that order.
			int[] ltrb = getPieDefaultPadding();
			mChart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			mChart.setDataSource(chartDataList);
			mChart.setInitialAngle(90f);
			// 不显示图例
			mChart.getPlotLegend().hide();

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 图表数据
	 */
	private void chartDataSet() {
		// Appends six sample slices whose values sum to 100 (15+25+10+18+22+10).
		chartDataList.add(new PieData("User1", "15%", 15d, Color.rgb(203, 183,
				60)));
		chartDataList.add(new PieData("User2", "25%", 25d,
				Color.rgb(214, 222, 207), false));
		chartDataList.add(new PieData("User3", "10%", 10d, Color.rgb(164, 202,
				81)));
		chartDataList.add(new PieData("User4", "18%", 18d, Color.rgb(1, 172,
				241), false));
		chartDataList.add(new PieData("User5", "22%", 22d, Color.rgb(99, 179,
				150), false));
		chartDataList.add(new PieData("User6", "10%", 10d, Color.rgb(52, 97,
				138)));
	}

	protected void renderInnerCircle(Canvas canvas) {

		Paint mPaintArcBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintArcBorder.setStyle(Paint.Style.FILL);
		mPaintArcBorder.setColor(Color.WHITE);
		// The circle is centred on the chart's centre with a fixed radius of 100 pixels, whatever
		// the chart's size.
		float cirX = mChart.getCenterXY().x;
		float cirY = mChart.getCenterXY().y;

		canvas.drawCircle(cirX, cirY, 100, mPaintArcBorder);

	}

	@Override
	public void render(Canvas canvas) {
		try {
			mChart.render(canvas);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
