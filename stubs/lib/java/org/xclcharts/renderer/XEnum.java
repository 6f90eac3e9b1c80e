// Stand-in for XCL-Charts' XEnum: the chart option enums.
package org.xclcharts.renderer;

/**
 * SliceLabelStyle has only INSIDE here, while XCL-Charts also offers other styles such as OUTSIDE.
 */
public class XEnum {

	private XEnum() {
	}

	/** Where slice labels are drawn. */
	public enum SliceLabelStyle {
		/** Inside each slice. */
		INSIDE
	}
}
