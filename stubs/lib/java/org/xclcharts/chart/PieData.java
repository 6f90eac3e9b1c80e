// Stand-in for XCL-Charts' PieData: one slice of a pie or donut chart.
package org.xclcharts.chart;

public class PieData {
	private String key;
	private String label;
	/** Share of the whole circle, in percent. */
	private double percentage;
	private int sliceColor;
	private boolean selected;

	public PieData() {
	}

	public PieData(String key, String label, double percentage, int color) {
		this(key, label, percentage, color, false);
	}

	public PieData(String key, String label, double percentage, int color, boolean selected) {
		this.key = key;
		this.label = label;
		this.percentage = percentage;
		this.sliceColor = color;
		this.selected = selected;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public int getSliceColor() {
		return sliceColor;
	}

	public void setSliceColor(int sliceColor) {
		this.sliceColor = sliceColor;
	}

	/** A selected slice is drawn pulled out from the centre. */
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
