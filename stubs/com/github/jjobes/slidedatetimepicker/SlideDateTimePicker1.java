/* Stand-in for SlideDateTimePicker (small replacement on Android's date and time pickers); outside code not served here, see README. */
package com.github.jjobes.slidedatetimepicker;

import android.support.v4.app.FragmentManager;

/**
 * Stand-in for SlideDateTimePicker1, the date-only variant its callers use (they keep only the
 * day): Android's own date picker alone, reporting the chosen day (time of day as in the initial date).
 */
public class SlideDateTimePicker1 {

	public static class Builder extends SlideDateTimePicker.Builder {

		public Builder(FragmentManager fm) {
			super(fm);
			withTime = false;
		}
	}
}
