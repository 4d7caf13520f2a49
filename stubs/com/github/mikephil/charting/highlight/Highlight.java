/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight: which entry of which data set is highlighted. The app
 * only clears highlights (highlightValues(null)).
 */
public class Highlight {

	private int xIndex;
	private int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}
}
