package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker that reports the chosen hour and minute to its target fragment through
 * onActivityResult, like DatePickerFragment does for a date.
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    public static final String ARG_TIME_IN_MILLIS = "TIME_IN_MILLIS";
    // The target reads the result under these DATE_PICKER_* names.
    public static final String RESULT_HOUR = "DATE_PICKER_RESULT_HOUR";
    public static final String RESULT_MINUTE = "DATE_PICKER_RESULT_MINUTE";

    public static TimePickerFragment newInstance(long pTimeInMillis) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TIME_IN_MILLIS, pTimeInMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // A value of 0 or less keeps the current time as the starting time.
        if (getArguments() != null && getArguments().getLong(ARG_TIME_IN_MILLIS, 0) > 0) {
            calendar.setTimeInMillis(getArguments().getLong(ARG_TIME_IN_MILLIS));
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.setCanceledOnTouchOutside(false);

        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_HOUR, hourOfDay);
        intent.putExtra(RESULT_MINUTE, minute);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reported on every dismissal, also after a time was set; the target then shows the time
        // it holds.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }
}
