// Stand-in for XCL-Charts' PlotLegend: the chart legend (a colour box and key per slice), shown unless hidden.
package org.xclcharts.renderer.plot;

public class PlotLegend {
	private boolean visible = true;

	public void hide() {
		visible = false;
	}

	public boolean isShow() {
		return visible;
	}
}
