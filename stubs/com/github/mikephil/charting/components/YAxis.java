/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: the value axis (left or right).
 */
public class YAxis extends AxisBase {
}
