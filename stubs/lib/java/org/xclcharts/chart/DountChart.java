// Stand-in for XCL-Charts' DountChart: a PieChart drawn as a ring, with a hole in the middle.
package org.xclcharts.chart;

public class DountChart extends PieChart {
	/** Radius of the hole as a part of the outer radius. */
	private static final float INNER_RADIUS_RATIO = 0.6f;

	public DountChart() {
		super();
	}

	@Override
	protected float getInnerRadius(float radius) {
		return radius * INNER_RADIUS_RATIO;
	}
}
