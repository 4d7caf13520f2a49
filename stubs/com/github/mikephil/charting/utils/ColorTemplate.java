/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart's colour palettes: five small sets of distinct colours and a blue.
 */
public class ColorTemplate {

	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(230, 120, 110), Color.rgb(120, 190, 140), Color.rgb(250, 200, 90),
			Color.rgb(110, 160, 220), Color.rgb(190, 140, 210) };

	public static final int[] JOYFUL_COLORS = {
			Color.rgb(240, 80, 120), Color.rgb(255, 170, 40), Color.rgb(250, 230, 80),
			Color.rgb(90, 200, 120), Color.rgb(60, 150, 230) };

	public static final int[] COLORFUL_COLORS = {
			Color.rgb(200, 50, 50), Color.rgb(240, 150, 20), Color.rgb(240, 210, 30),
			Color.rgb(60, 160, 70), Color.rgb(40, 110, 190) };

	public static final int[] LIBERTY_COLORS = {
			Color.rgb(200, 230, 240), Color.rgb(150, 200, 220), Color.rgb(100, 160, 190),
			Color.rgb(60, 120, 150), Color.rgb(30, 80, 110) };

	public static final int[] PASTEL_COLORS = {
			Color.rgb(170, 120, 150), Color.rgb(130, 150, 180), Color.rgb(140, 180, 150),
			Color.rgb(210, 190, 140), Color.rgb(190, 150, 130) };

	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
