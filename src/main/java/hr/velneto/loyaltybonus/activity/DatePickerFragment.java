/*
 * Shows a date picker dialog that starts on the date given in the arguments (or today) and can
 * enforce a minimum date. The chosen year, month and day are sent to the target fragment's
 * onActivityResult with its request code. Cancel and dismiss report RESULT_CANCELED the same way.
 * A target fragment must be set before the dialog is shown, because every result path calls
 * getTargetFragment().
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener,
        DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener{
    public static final String ARG_DATE_IN_MILLIS = "DATE_IN_MILLIS";
    public static final String ARG_MIN_DATE_IN_MILLIS = "MIN_DATE_IN_MILLIS";
    public static final String RESULT_YEAR = "DATE_PICKER_RESULT_YEAR";
    public static final String RESULT_MONTH = "DATE_PICKER_RESULT_MONTH";
    public static final String RESULT_DAY = "DATE_PICKER_RESULT_DAY";

    /**
     * The initial date in milliseconds, read from the arguments each time the dialog is created.
     */
    Long mDateInMillis;

    /**
     * Both values are unboxed by putLong, so null arguments cannot be passed; use 0 for "no date"
     * or "no minimum".
     */
    public static DatePickerFragment newInstance(Long pDate, Long minDate) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DATE_IN_MILLIS, pDate);
        args.putLong(ARG_MIN_DATE_IN_MILLIS, minDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        mDateInMillis = 0L;
        Long minDateInMillis = 0L;
        if(getArguments() != null){
            // Missing keys default to 0, which the checks below treat as unset.
            mDateInMillis = getArguments().getLong(ARG_DATE_IN_MILLIS, 0);
            minDateInMillis = getArguments().getLong(ARG_MIN_DATE_IN_MILLIS, 0);
        }

        Calendar calendar = Calendar.getInstance();
        // Only a positive value replaces the current date and time, so 0 opens the picker on
        // today.
        if(mDateInMillis > 0){
            calendar.setTimeInMillis(mDateInMillis);
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, and DatePickerDialog takes and returns them the same
        // way.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if(minDateInMillis > 0) {
            datePickerDialog.getDatePicker().setMinDate(minDateInMillis);
        }
        // Touches outside the dialog do not close it, so only the buttons or back end it.
        datePickerDialog.setCanceledOnTouchOutside(false);

        // Create a new instance of DatePickerDialog and return it
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The calendar keeps the current time of day, and only the year, month and day are
        // replaced before comparing with the minimum.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.set(Calendar.YEAR, year);
        dateCalendar.set(Calendar.MONTH, month);
        dateCalendar.set(Calendar.DAY_OF_MONTH, day);

        // A result is sent only when the chosen date is not before the picker's minimum, so a day
        // earlier than the initial one is taken as well.
        if(view.getMinDate() <= dateCalendar.getTimeInMillis()) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_YEAR, year);
            intent.putExtra(RESULT_MONTH, month);
            intent.putExtra(RESULT_DAY, day);
            // The month in RESULT_MONTH is zero-based, exactly as the picker returned it.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Android calls this on every dismissal, including after a date is set and after a cancel,
        // so the target also receives RESULT_CANCELED in those cases.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

}
