/* Stand-in for SlideDateTimePicker (small replacement on Android's date and time pickers); outside code not served here, see README. */
package com.github.jjobes.slidedatetimepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * Stand-in for SlideDateTimePicker (a date and time picker): show() opens Android's own date
 * picker, then its time picker, and reports the chosen Date (to the minute) to the listener.
 */
public class SlideDateTimePicker {

	private FragmentManager fragmentManager;
	private SlideDateTimeListener listener;
	private Date initialDate;
	private Date minDate;

	private boolean withTime;

	private SlideDateTimePicker(Builder builder) {
		withTime = builder.withTime;
		fragmentManager = builder.fragmentManager;
		listener = builder.listener;
		initialDate = builder.initialDate;
		minDate = builder.minDate;
	}

	public void show() {
		if (listener == null) {
			throw new NullPointerException("SlideDateTimeListener is not set");
		}
		DateTimePickerFragment.newInstance(listener, initialDate, minDate, withTime)
				.show(fragmentManager, "SlideDateTimePicker");
	}

	public static class Builder {

		private FragmentManager fragmentManager;
		private SlideDateTimeListener listener;
		private Date initialDate;
		private Date minDate;
		boolean withTime = true;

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

		public SlideDateTimePicker build() {
			return new SlideDateTimePicker(this);
		}
	}
}
