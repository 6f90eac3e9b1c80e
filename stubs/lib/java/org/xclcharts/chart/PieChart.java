// Stand-in for XCL-Charts' PieChart: draws a pie from a list of PieData onto a Canvas. The plot is the
// chart range less the padding; each slice spans its percentage of the circle in list order, clockwise
// from the initial angle, filled with its colour, with its label inside.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotLegend;

import java.util.List;

public class PieChart {
	private float width;
	private float height;
	private float paddingLeft;
	private float paddingTop;
	private float paddingRight;
	private float paddingBottom;
	private List<PieData> dataSet;
	private float initialAngle;
	private XEnum.SliceLabelStyle labelStyle = XEnum.SliceLabelStyle.INSIDE;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PlotLegend plotLegend = new PlotLegend();

	public PieChart() {
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(24f);
		slicePaint.setStyle(Paint.Style.FILL);
	}

	public void setChartRange(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void setDataSource(List<PieData> dataSet) {
		this.dataSet = dataSet;
	}

	/** Angle in degrees where the first slice starts (0 = 3 o'clock, clockwise). */
	public void setInitialAngle(float angle) {
		initialAngle = angle;
	}

	public void setLabelStyle(XEnum.SliceLabelStyle style) {
		labelStyle = style;
	}

	public Paint getLabelPaint() {
		return labelPaint;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	/** Centre of the plot area. */
	public PointF getCenterXY() {
		return new PointF(paddingLeft + getPlotWidth() / 2f, paddingTop + getPlotHeight() / 2f);
	}

	private float getPlotWidth() {
		return Math.max(0f, width - paddingLeft - paddingRight);
	}

	private float getPlotHeight() {
		return Math.max(0f, height - paddingTop - paddingBottom);
	}

	/** Radius of the hole in the middle for the given outer radius; a pie has none. */
	protected float getInnerRadius(float radius) {
		return 0f;
	}

	/** Draws the chart; false when there is nothing to draw (no range or no data). */
	public boolean render(Canvas canvas) throws Exception {
		float radius = Math.min(getPlotWidth(), getPlotHeight()) / 2f;
		if (canvas == null || radius <= 0 || dataSet == null || dataSet.isEmpty()) {
			return false;
		}
		PointF center = getCenterXY();
		float inner = getInnerRadius(radius);
		float start = initialAngle;
		float drawn = 0f;
		// Slices are drawn in place whether or not PieData marks them selected, and no legend is
		// drawn even when getPlotLegend() says it is shown. XCL-Charts itself pulls a selected
		// slice out from the centre and draws the legend.
		for (PieData data : dataSet) {
			float sweep = (float) (data.getPercentage() * 3.6d);
			sweep = Math.max(0f, Math.min(sweep, 360f - drawn));
			if (sweep > 0f) {
				float cx = center.x;
				float cy = center.y;
				slicePaint.setColor(data.getSliceColor());
				drawSlice(canvas, cx, cy, radius, inner, start, sweep);
				if (labelStyle == XEnum.SliceLabelStyle.INSIDE) {
					drawLabel(canvas, data.getLabel(), cx, cy, (radius + inner) / 2f, start + sweep / 2f);
				}
			}
			start += sweep;
			drawn += sweep;
		}
		return true;
	}

	private void drawSlice(Canvas canvas, float cx, float cy, float radius, float inner, float start, float sweep) {
		RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		if (inner <= 0f) {
			if (sweep >= 360f) {
				canvas.drawCircle(cx, cy, radius, slicePaint);
			} else {
				canvas.drawArc(outer, start, sweep, true, slicePaint);
			}
			return;
		}
		Path path = new Path();
		if (sweep >= 360f) {
			path.addCircle(cx, cy, radius, Path.Direction.CW);
			path.addCircle(cx, cy, inner, Path.Direction.CCW);
		} else {
			RectF hole = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);
			path.arcTo(outer, start, sweep, true);
			path.arcTo(hole, start + sweep, -sweep, false);
			path.close();
		}
		canvas.drawPath(path, slicePaint);
	}

	private void drawLabel(Canvas canvas, String label, float cx, float cy, float distance, float angle) {
		if (label == null || label.length() == 0) {
			return;
		}
		double rad = Math.toRadians(angle);
		float x = cx + (float) (Math.cos(rad) * distance);
		float y = cy + (float) (Math.sin(rad) * distance);
		Paint.FontMetrics fm = labelPaint.getFontMetrics();
		canvas.drawText(label, x, y - (fm.ascent + fm.descent) / 2f, labelPaint);
	}
}
