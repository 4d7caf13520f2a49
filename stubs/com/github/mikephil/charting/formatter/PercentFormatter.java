/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's PercentFormatter: one decimal and a percent sign. A pie chart
 * hands it each slice's share of the total, in percent.
 */
public class PercentFormatter implements ValueFormatter {

	private DecimalFormat format = new DecimalFormat("0.0");

	@Override
	public String getFormattedValue(float value) {
		return format.format(value) + " %";
	}
}
