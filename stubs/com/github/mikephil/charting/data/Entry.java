/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry (the chart library isn't available here): one value at an
 * x index, which pairs it with the label at that position in the chart data's x values.
 */
public class Entry {

	private float val;
	private int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
