/* Stand-in for SlideDateTimePicker (small replacement on Android's date and time pickers); outside code not served here, see README. */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/**
 * Stand-in for SlideDateTimePicker's listener: told the chosen Date, or that the user cancelled.
 */
public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

	/** Does nothing unless overridden. */
	public void onDateTimeCancel() {
	}
}
