/*
 * Lets the user pick a share's expiry date. onClick opens a DatePickerDialog set to validityDate,
 * or to today when none is chosen yet. The callback checks that the picked date lies after now,
 * then updates validityDate and the EditText together, so both hold the same day.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import tr.com.galvevo.TurkTelekomBulut.R;

/**
 * Opens a date picker for the expiry date of a share. The picked date is written to the field as
 * day.month.year and kept in the static validityDate that the share call sends.
 */
public class ValidDateClickListener implements View.OnClickListener {

	/**
	 * Shared by every share dialog; the dialog that opens sets it to one month from today.
	 */
	public static Date validityDate;

	private EditText validDateText;
	private Activity activity;

	public ValidDateClickListener(EditText validDateText, Activity activity) {
		this.validDateText = validDateText;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The picker starts on the date chosen so far.
		Calendar current = Calendar.getInstance();
		if (validityDate != null)
			current.setTime(validityDate);

		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// picked keeps the current time of day from getInstance; only its year, month and
				// day change.
				picked.set(year, monthOfYear, dayOfMonth);

				// A share cannot expire today or earlier: the field and the date stay as they were.
				Calendar today = Calendar.getInstance();
				// Picking today gives a time a few milliseconds before today's, so it fails;
				// tomorrow passes.
				if (!picked.after(today)) {
					Toast.makeText(activity, activity.getString(R.string.date_pick_failure), Toast.LENGTH_LONG).show();
					return;
				}

				validityDate = picked.getTime();
				// monthOfYear is zero-based, so March arrives as 2 and is shown as 3.
				validDateText.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
			}
		}, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
