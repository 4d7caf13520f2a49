/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieData: slice labels and the one slice set.
 */
public class PieData extends ChartData<PieDataSet> {

	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, single(dataSet));
	}

	private static List<PieDataSet> single(PieDataSet dataSet) {
		List<PieDataSet> list = new ArrayList<PieDataSet>();
		if (dataSet != null) {
			list.add(dataSet);
		}
		return list;
	}

	public PieDataSet getDataSet() {
		return getDataSetCount() == 0 ? null : getDataSetByIndex(0);
	}
}
