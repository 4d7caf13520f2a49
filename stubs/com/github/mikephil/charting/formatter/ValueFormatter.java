/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's ValueFormatter: turns a drawn value into its text.
 */
public interface ValueFormatter {

	String getFormattedValue(float value);
}
