/* Stand-in for SlideDateTimePicker (small replacement on Android's date and time pickers); outside code not served here, see README. */
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * The dialog behind the stand-in SlideDateTimePicker and SlideDateTimePicker1: Android's own
 * DatePickerDialog, then (when a time is wanted) its TimePickerDialog, shown through the caller's
 * FragmentManager, which is all the builders are given. The chosen Date goes to the listener;
 * cancelling either dialog calls onDateTimeCancel.
 */
public class DateTimePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	static final String ARG_INITIAL = "initial";
	static final String ARG_MIN = "min";
	static final String ARG_WITH_TIME = "withTime";

	/** Not kept across a re-creation of the activity; a re-created picker just closes. */
	SlideDateTimeListener listener;

	private Calendar chosen = Calendar.getInstance();

	static DateTimePickerFragment newInstance(SlideDateTimeListener listener, Date initial,
			Date min, boolean withTime) {
		DateTimePickerFragment fragment = new DateTimePickerFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_INITIAL, (initial == null ? new Date() : initial).getTime());
		if (min != null) {
			args.putLong(ARG_MIN, min.getTime());
		}
		args.putBoolean(ARG_WITH_TIME, withTime);
		fragment.setArguments(args);
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			setShowsDialog(false);
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		chosen.setTimeInMillis(getArguments().getLong(ARG_INITIAL));
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH),
				chosen.get(Calendar.DAY_OF_MONTH));
		if (getArguments().containsKey(ARG_MIN)) {
			// The picker takes whole days: the limit's day starts at 0:00.
			Calendar min = Calendar.getInstance();
			min.setTimeInMillis(getArguments().getLong(ARG_MIN));
			min.set(Calendar.HOUR_OF_DAY, 0);
			min.set(Calendar.MINUTE, 0);
			min.set(Calendar.SECOND, 0);
			min.set(Calendar.MILLISECOND, 0);
			dialog.getDatePicker().setMinDate(min.getTimeInMillis());
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		chosen.set(year, month, dayOfMonth);
		if (!getArguments().getBoolean(ARG_WITH_TIME)) {
			listener.onDateTimeSet(chosen.getTime());
			return;
		}
		TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), this,
				chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));
		timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onDateTimeCancel();
			}
		});
		timeDialog.show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
		chosen.set(Calendar.MINUTE, minute);
		chosen.set(Calendar.SECOND, 0);
		chosen.set(Calendar.MILLISECOND, 0);
		listener.onDateTimeSet(chosen.getTime());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onDateTimeCancel();
		}
	}
}
