/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's axis settings shared by XAxis and YAxis: kept, not drawn.
 */
public abstract class AxisBase {

	private boolean drawAxisLine = true;
	private boolean drawGridLines = true;
	private float gridLineWidth = 1f;

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setGridLineWidth(float width) {
		gridLineWidth = width;
	}

	public float getGridLineWidth() {
		return gridLineWidth;
	}
}
