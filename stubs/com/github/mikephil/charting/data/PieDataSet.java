/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieDataSet: the slices of a pie, with the gap between slices and
 * the shift of a selected slice (kept, not drawn).
 */
public class PieDataSet extends DataSet<Entry> {

	private float sliceSpace;
	private float selectionShift;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float sliceSpace) {
		this.sliceSpace = sliceSpace;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public void setSelectionShift(float selectionShift) {
		this.selectionShift = selectionShift;
	}

	public float getSelectionShift() {
		return selectionShift;
	}
}
