/*
 * A date picker dialog that blocks dates after the moment it was built and keeps a fixed title.
 * The title stored by setPermanentTitle is applied again after every date change.
 */
package me.jalvator.thanks.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class XDatePickerDialog extends DatePickerDialog{
	
	private CharSequence title;

	public XDatePickerDialog(Context context, OnDateSetListener callBack,
                             int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		// The limit is read once at construction, so a dialog left open across midnight still
		// blocks the new day.
		getDatePicker().setMaxDate(System.currentTimeMillis());
	}
	
	public void setPermanentTitle(CharSequence title) {
		this.title = title;
		setTitle(title);
	}
	
	public void setPermanentTitle(int titleId) {
		// Both overloads store the text, so onDateChanged can restore it whichever one was used.
		title = getContext().getResources().getString(titleId);
		setTitle(titleId);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setTitle(title);
	}
}
