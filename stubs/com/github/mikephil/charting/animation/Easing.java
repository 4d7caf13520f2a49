/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart's easing choices. The stand-in charts don't animate; they draw the
 * final state at once.
 */
public class Easing {

	public enum EasingOption {
		Linear, EaseInOutQuad
	}
}
