/* Stand-in for SlideDateTimePicker (small replacement on Android's date and time pickers); outside code not served here, see README. */
package com.github.jjobes.slidedatetimepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * Stand-in for SlideDateTimePicker1, the date-only variant its callers use (they keep only the
 * day): show() opens Android's own date picker and reports the chosen day to the listener (time
 * of day as in the initial date).
 */
public class SlideDateTimePicker1 {

	private FragmentManager fragmentManager;
	private SlideDateTimeListener listener;
	private Date initialDate;
	private Date minDate;

	private SlideDateTimePicker1(Builder builder) {
		fragmentManager = builder.fragmentManager;
		listener = builder.listener;
		initialDate = builder.initialDate;
		minDate = builder.minDate;
	}

	public void show() {
		if (listener == null) {
			throw new NullPointerException("SlideDateTimeListener is not set");
		}
		DateTimePickerFragment.newInstance(listener, initialDate, minDate, false)
				.show(fragmentManager, "SlideDateTimePicker1");
	}

	public static class Builder {

		private FragmentManager fragmentManager;
		private SlideDateTimeListener listener;
		private Date initialDate;
		private Date minDate;

		public Builder(FragmentManager fm) {
			fragmentManager = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public Builder setMinDate(Date minDate) {
			this.minDate = minDate;
			return this;
		}

		public SlideDateTimePicker1 build() {
			return new SlideDateTimePicker1(this);
		}
	}
}
