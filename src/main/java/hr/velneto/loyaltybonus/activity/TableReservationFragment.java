/*
 * Runs a table booking form for a partner's office. It is built from a user card id and an
 * optional reservation, which newInstance carries in the arguments as Gson JSON. mTableReservation
 * holds the form's state: getReservationData copies the fields into it before office selection and
 * before sending, and setReservationData copies it back into the views. The host picks the office,
 * while date and time come from picker dialogs that report through onActivityResult into the
 * Calendars kept on the reservation. reserveTable validates and sends the request, and
 * azureRequestListener handles the reply. The host activity is cast to BaseActivity throughout and
 * is expected to implement Callbacks.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.custom.TableReservation;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyProgressDialog;
import hr.velneto.loyaltybonus.view.TouchImageView;

import java.util.Calendar;
import java.util.Date;

public class TableReservationFragment extends BaseFragment {

    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";
    /**
     * A Bundle cannot hold the reservation object itself, so newInstance stores it as JSON under
     * this key and onCreateView parses it back; the value is null when no reservation was given.
     */
    public static final String ARG_TABLE_RESERVATION = "TABLE_RESERVATION";
    /**
     * Set in onAttach and cleared in onDetach. It stays null when the activity does not implement
     * Callbacks, so every use checks it first.
     */
    private Callbacks mCallbacks;
    /**
     * Request codes passed to the picker dialogs through setTargetFragment; onActivityResult uses
     * them to tell a date result from a time result.
     */
    private static final int DATE_PICKER_REQUEST_CODE = 1;
    private static final int TIME_PICKER_REQUEST_CODE = 2;

    /**
     * Loaded by id in onCreateView. Gives the partner id for office selection and the user card id
     * copied into each reservation.
     */
    UserCard mUserCard;
    /**
     * The shared reservation state read and written by the form, the pickers and reserveTable. It
     * is null until onCreateView runs, and it stays null when that call finds no reservation and
     * no card id.
     */
    TableReservation mTableReservation;

    public TableReservationFragment() {
        super();
    }

    /**
     * onSelectOfficeSelected hands the host the card's partner id and the reservation with the
     * form values saved so far. onTableReserved is called after the server accepts the booking.
     */
    public interface Callbacks {
        void onSelectOfficeSelected(Long pPartnerId, TableReservation pTableReservation);
        void onTableReserved();
    }

    public static TableReservationFragment newInstance(Long pUserCardId, TableReservation pTableReservation) {
        TableReservationFragment fragment = new TableReservationFragment();
        Bundle args = new Bundle();
        // A null card id is stored as 0, which onCreateView treats as missing: newInstance(null,
        // r) yields a form that logs an error and wires no listeners.
        args.putLong(ARG_USER_CARD_ID, (pUserCardId != null ? pUserCardId : 0));
        args.putString(ARG_TABLE_RESERVATION, (pTableReservation != null ? new Gson().toJson(pTableReservation) : null));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments, then either logs a missing card id or loads the card, sets the title
     * and wires every listener. Finally it shows a passed reservation or starts a blank one.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_table_registration, container, false);
        Long usrCardId = 0L;

        // Reset first so that a reservation from an earlier view is not reused when the arguments
        // carry none.
        mTableReservation = null;
        if (getArguments() != null) {
            String reservationJson = getArguments().getString(ARG_TABLE_RESERVATION, null);
            if (reservationJson != null)
                mTableReservation = new Gson().fromJson(reservationJson, TableReservation.class);
            usrCardId = getArguments().getLong(ARG_USER_CARD_ID);
        }
        // With no card id none of the listeners below are attached, so the returned form does
        // nothing when tapped.
        if (usrCardId == 0) {
            Common.LogException(TAG, "onCreateView called: USER_CARD_ID is null.");
        } else {
            ((BaseActivity)getActivity()).setActionBarTitle(R.string.table_reservation_title);

            UserCardDao userCardDao = DatabaseHelper.getInstance().daoSession.getUserCardDao();
            mUserCard = userCardDao.queryBuilder().where(UserCardDao.Properties.Id.eq(usrCardId)).unique();

            ImageButton btnResTabSelectOffice = (ImageButton) rootView.findViewById(R.id.btnResTabSelectOffice);
            btnResTabSelectOffice.setOnClickListener(selectOfficeListener);

            ImageButton btnResTabViewTables = (ImageButton) rootView.findViewById(R.id.btnResTabViewTables);
            btnResTabViewTables.setOnClickListener(viewTablesListener);
            // Starts disabled; setReservationData enables it only when the chosen office has a
            // reservation image.
            btnResTabViewTables.setEnabled(false);

            Button btnResTabSendTableReservation = (Button) rootView.findViewById(R.id.btnResTabSendTableReservation);
            btnResTabSendTableReservation.setOnClickListener(sendTableReservationListener);

            TextView tvResTabReservationDay = (TextView) rootView.findViewById(R.id.tvResTabReservationDay);
            tvResTabReservationDay.setOnClickListener(reservationDateOnClickListener);
            tvResTabReservationDay.setOnFocusChangeListener(reservationDateOnFocusChangeListener);

            TextView tvResTabReservationTime = (TextView) rootView.findViewById(R.id.tvResTabReservationTime);
            tvResTabReservationTime.setOnClickListener(reservationTimeOnClickListener);
            tvResTabReservationTime.setOnFocusChangeListener(reservationTimeOnFocusChangeListener);

            TouchImageView ivTablesImage = (TouchImageView) rootView.findViewById(R.id.ivResTabTablesImage);
            ivTablesImage.setOnTouchImageViewListener(tableImageOnTouchImageViewListener);

            if (mTableReservation != null) {
                // rootView is passed because getView() still returns null until this method has
                // returned the view.
                setReservationData(rootView);
            } else {
                // A blank reservation gives getReservationData and the pickers an object to write
                // into.
                mTableReservation = new TableReservation();
            }
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is only logged and not rethrown, so the fragment keeps running with
            // mCallbacks null and host notifications are skipped.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Looks up the local office row by id; the result is null when no row matches.
     */
    private Office getOffice(Long officeId) {
        Office office;

        OfficeDao officeDao = DatabaseHelper.getInstance().daoSession.getOfficeDao();
        office = officeDao.queryBuilder().where(OfficeDao.Properties.Id.eq(officeId)).unique();

        return office;
    }

    View.OnClickListener selectOfficeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCallbacks != null) {
                // The form is saved before handing off so the values typed so far, such as the
                // table number or message, travel with the reservation to the host.
                getReservationData(); // read data from form, and save in mTableReservation (UserCard, TableNumber ...)
                mCallbacks.onSelectOfficeSelected(mUserCard.getCard().getPartner().getId(), mTableReservation);
            }
        }
    };

    /**
     * Toggles between the full screen tables image and the form. The image URI comes from the
     * button tag set in setReservationData.
     */
    View.OnClickListener viewTablesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getView() != null) {
                boolean showTablesImage = false;
                String imageUri = "";
                TouchImageView ivTablesImage = (TouchImageView) getView().findViewById(R.id.ivResTabTablesImage);
                ScrollView svResTabData = (ScrollView) getView().findViewById(R.id.svResTabData);
                if (view.getTag() != null)
                    imageUri = (String) view.getTag();
                // A null or empty tag leaves showTablesImage false, so the form stays or becomes
                // visible rather than showing an empty image.
                if (mTableReservation != null && !imageUri.equals("") && getView() != null) {
                    ImageLoader.getInstance().displayImage(imageUri, ivTablesImage, Common.getDisplayImageOptions());
                    showTablesImage = true;
                }

                // The image and the scroll form are never visible together; the toolbar is hidden
                // while the image fills the screen.
                if (showTablesImage) {
                    ivTablesImage.setVisibility(View.VISIBLE);
                    svResTabData.setVisibility(View.GONE);
                    ((BaseActivity)getActivity()).toolbarVisible(false);
                } else {
                    ivTablesImage.setVisibility(View.GONE);
                    svResTabData.setVisibility(View.VISIBLE);
                    ((BaseActivity)getActivity()).toolbarVisible(true);
                }
            }
        }
    };

    TouchImageView.OnTouchImageViewListener tableImageOnTouchImageViewListener = new TouchImageView.OnTouchImageViewListener() {
        @Override
        public void onMove() {
            // do nothing
        }

        // A tap on the full screen image returns to the form and brings the toolbar back.
        @Override
        public void onClick() {
            if (getView() != null) {
                TouchImageView ivTablesImage = (TouchImageView) getView().findViewById(R.id.ivResTabTablesImage);
                ScrollView svResTabData = (ScrollView) getView().findViewById(R.id.svResTabData);

                ivTablesImage.setVisibility(View.GONE);
                svResTabData.setVisibility(View.VISIBLE);
                ((BaseActivity)getActivity()).toolbarVisible(true);
            }
        }
    };

    View.OnClickListener sendTableReservationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reserveTable();
        }
    };

    /**
     * Sends the booking. The button is disabled first so a second tap cannot send twice. It is
     * enabled again when validation fails here, or in onFailureListener when the request fails.
     */
    public void reserveTable() {
        if (getView() != null) {

            Button btnResTabSendTableReservation = (Button) getView().findViewById(R.id.btnResTabSendTableReservation);
            btnResTabSendTableReservation.setEnabled(false);

            // The form fields are copied into mTableReservation first, so the checks below see
            // what is typed now.
            getReservationData();

            Calendar timeCalendar = mTableReservation.getReservationTime();
            Calendar dateCalendar = mTableReservation.getReservationDate();

            // sanity check
            Boolean isValid = true;
            // Checks run in order, and only the first failure shows a toast. The office must be
            // set; a table number or a person count is enough, and both need not be given; date
            // and time must both have been picked.
            if (mTableReservation.getOfficeId() == 0) {
                Toast.makeText(getActivity(), getResources().getText(R.string.table_reservation_msg_office_empty), Toast.LENGTH_LONG).show();
                isValid = false;
            } else if (mTableReservation.getTableNumber() == 0 && mTableReservation.getPersonNumber() == 0) {
                Toast.makeText(getActivity(), getResources().getText(R.string.table_reservation_msg_table_person_number_empty), Toast.LENGTH_LONG).show();
                isValid = false;
            } else if (dateCalendar == null) {
                Toast.makeText(getActivity(), getResources().getText(R.string.table_reservation_msg_date_empty), Toast.LENGTH_LONG).show();
                isValid = false;
            } else if (timeCalendar == null) {
                Toast.makeText(getActivity(), getResources().getText(R.string.table_reservation_msg_time_empty), Toast.LENGTH_LONG).show();
                isValid = false;
            }
            if (isValid) {
                // Time
                int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = timeCalendar.get(Calendar.MINUTE);
                // Date
                int year = dateCalendar.get(Calendar.YEAR);
                int month = dateCalendar.get(Calendar.MONTH);
                int day = dateCalendar.get(Calendar.DAY_OF_MONTH);

                // The date is taken from one Calendar and the time from another, because the time
                // picker result keeps only hour and minute. Seconds and milliseconds are zeroed so
                // that only the picked minute is sent.
                Calendar reservationDateCalendar = Calendar.getInstance();
                reservationDateCalendar.set(Calendar.YEAR, year);
                reservationDateCalendar.set(Calendar.MONTH, month);
                reservationDateCalendar.set(Calendar.DAY_OF_MONTH, day);
                reservationDateCalendar.set(Calendar.HOUR_OF_DAY, hour);
                reservationDateCalendar.set(Calendar.MINUTE, minute);
                reservationDateCalendar.set(Calendar.SECOND, 0);
                reservationDateCalendar.set(Calendar.MILLISECOND, 0);
                // Subtracts the UTC offset, treated here as milliseconds. With an offset of
                // 3,600,000, a picked time of 19:30 becomes 18:30 in the Date that is sent.
                reservationDateCalendar.add(Calendar.MILLISECOND, (Common.getUTCOffset() * -1));

                ((BaseActivity)getActivity()).getProgressDialog().Show();

                // The server office id is sent, while validation above checked the local office
                // id.
                AzureRequestHelper.ReserveTable(
                        ((BaseActivity)getActivity()).getSpiceManager(),
                        azureRequestListener,
                        mTableReservation.getSrvOfficeId(),
                        mTableReservation.getTableNumber(),
                        mTableReservation.getPersonNumber(),
                        reservationDateCalendar.getTime(),
                        mTableReservation.getMessage());
            } else {
                btnResTabSendTableReservation.setEnabled(true);
            }
        }
    }

    /**
     * Copies the table number, person count and message from the form into mTableReservation; the
     * date and time are stored by the pickers instead. An empty number field becomes 0, which
     * reserveTable reads as not given.
     */
    private void getReservationData() {
        if (getView() != null && mTableReservation != null) {

            mTableReservation.setUserCardId(mUserCard.getId());

            Long tableNumber;
            EditText etResTabTableNumber = (EditText) getView().findViewById(R.id.etResTabTableNumber);
            // Long.parseLong throws on text that is not a whole number, so this relies on the
            // field holding digits only.
            tableNumber = (etResTabTableNumber.getText().toString().isEmpty()) ? 0 : Long.parseLong(etResTabTableNumber.getText().toString());
            mTableReservation.setTableNumber(tableNumber);

            Long personNumber;
            EditText etResTabPersonNumber = (EditText) getView().findViewById(R.id.etResTabPersonNumber);
            personNumber = (!etResTabPersonNumber.getText().toString().isEmpty()) ? Long.parseLong(etResTabPersonNumber.getText().toString()) : 0;
            mTableReservation.setPersonNumber(personNumber);

            String message;
            EditText etResTabMessage = (EditText) getView().findViewById(R.id.etResTabMessage);
            message = etResTabMessage.getText().toString();
            mTableReservation.setMessage(message);
        }
    }

    /**
     * The reverse of getReservationData: it fills the form from mTableReservation. It falls back
     * to getView() when given null, and does nothing without a view or a reservation.
     */
    private void setReservationData(View pView) {
        String imageUri;

        if (pView == null)
            pView = getView();
        if (pView != null && mTableReservation != null) {
            // office
            String location = "";
            imageUri = null;
            // Only an office id above 0 that matches a local row yields a location and an image;
            // otherwise the location is cleared and the URI stays null.
            if (mTableReservation.getOfficeId() > 0) {
                Office officeDB = getOffice(mTableReservation.getOfficeId());
                if (officeDB != null) {
                    location = officeDB.getText();
                    imageUri = Common.getImageUrl(officeDB.getReservationImage(), null);
                }
            }
            EditText etResTabLocation = (EditText) pView.findViewById(R.id.etResTabLocation);
            etResTabLocation.setText(location);

            // tables images
            ImageButton btnResTabViewTables = (ImageButton) pView.findViewById(R.id.btnResTabViewTables);
            btnResTabViewTables.setTag(imageUri);
            // A null URI disables the view tables button, and the tag keeps it for
            // viewTablesListener.
            btnResTabViewTables.setEnabled((imageUri != null));

            // table number
            EditText etResTabTableNumber = (EditText) pView.findViewById(R.id.etResTabTableNumber);
            // A count of 0 is shown as an empty field, so reading the form back gives 0 again.
            etResTabTableNumber.setText(mTableReservation.getTableNumber() > 0 ? mTableReservation.getTableNumber().toString() : "");

            // person number
            EditText etResTabPersonNumber = (EditText) pView.findViewById(R.id.etResTabPersonNumber);
            etResTabPersonNumber.setText(mTableReservation.getPersonNumber() > 0 ? mTableReservation.getPersonNumber().toString() : "");

            // reservation date
            TextView tvResTabReservationDay = (TextView) pView.findViewById(R.id.tvResTabReservationDay);
            // Date and time are written only when set; otherwise the views keep their layout text.
            if (mTableReservation.getReservationDate() != null) {
                Date date = new Date(mTableReservation.getReservationDate().getTimeInMillis());
                tvResTabReservationDay.setText(Common.getDateFormatString(date, false));
            }

            // reservation time
            TextView tvResTabReservationTime = (TextView) pView.findViewById(R.id.tvResTabReservationTime);
            if (mTableReservation.getReservationTime() != null) {
                Date time = new Date(mTableReservation.getReservationTime().getTimeInMillis());
                tvResTabReservationTime.setText(Common.getTimeFormatString(time, false));
            }

            // message
            EditText etResTabMessage = (EditText) pView.findViewById(R.id.etResTabMessage);
            etResTabMessage.setText(mTableReservation.getMessage());
        }
    }

    /**
     * The click and focus listeners below both open the picker, so it appears on a tap or when the
     * field gains focus.
     */
    View.OnClickListener reservationDateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTableReservation != null) {
                showDatePickerDialog();
            }
        }
    };

    View.OnFocusChangeListener reservationDateOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && mTableReservation != null) {
                showDatePickerDialog();
            }
        }
    };

    /**
     * Opens the date picker with the stored date, or today. The current time is passed as the
     * minimum date.
     */
    public void showDatePickerDialog() {
        Calendar dateCalendar;
        Calendar minDateCalendar = Calendar.getInstance();
        if (mTableReservation.getReservationDate() != null)
            dateCalendar = mTableReservation.getReservationDate();
        else {
            dateCalendar = Calendar.getInstance();
            // The new Calendar is stored before the picker opens, so onActivityResult has one to
            // update. Even a cancelled pick then leaves today's date on the reservation and shows
            // it in the form.
            mTableReservation.setReservationDate(dateCalendar);
        }
        DialogFragment newFragment = DatePickerFragment.newInstance(dateCalendar.getTimeInMillis(), minDateCalendar.getTimeInMillis());
        newFragment.setTargetFragment(TableReservationFragment.this, DATE_PICKER_REQUEST_CODE);
        newFragment.show(getActivity().getSupportFragmentManager(), "DATE_PICKER");
    }

    View.OnClickListener reservationTimeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTableReservation != null) {
                showTimePickerDialog();
            }
        }
    };

    View.OnFocusChangeListener reservationTimeOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && mTableReservation != null) {
                showTimePickerDialog();
            }
        }
    };

    /**
     * Opens the time picker with the stored time or the current time. The Calendar is stored
     * before showing so the result handler finds it.
     */
    public void showTimePickerDialog() {
        Calendar dateCalendar;
        if (mTableReservation.getReservationTime() != null)
            dateCalendar = mTableReservation.getReservationTime();
        else {
            dateCalendar = Calendar.getInstance();
            mTableReservation.setReservationTime(dateCalendar);
        }
        DialogFragment newFragment = TimePickerFragment.newInstance(dateCalendar.getTimeInMillis());
        newFragment.setTargetFragment(TableReservationFragment.this, TIME_PICKER_REQUEST_CODE);
        newFragment.show(getActivity().getSupportFragmentManager(), "TIME_PICKER");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker dismissed while the screen is rebuilt reports to the old form, which has left
        // its activity; the rebuilt form gets the picker's later results.
        if (getActivity() == null) {
            return;
        }
        // Results are told apart by the request code that was passed to setTargetFragment.
        if (requestCode == DATE_PICKER_REQUEST_CODE) {
            // Date picker
            if (mTableReservation != null) {
                // showDatePickerDialog stores a Calendar before the picker is shown, but a form
                // rebuilt from its arguments while the picker was open has none, so one is made.
                Calendar dateCalendar = mTableReservation.getReservationDate();
                if (dateCalendar == null) {
                    dateCalendar = Calendar.getInstance();
                    mTableReservation.setReservationDate(dateCalendar);
                }
                // user changed date
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra reads as 0, so an OK result without the extras would set
                    // year 0, January and day 0.
                    int year  = data.getIntExtra("DATE_PICKER_RESULT_YEAR", 0);
                    int month = data.getIntExtra("DATE_PICKER_RESULT_MONTH", 0);
                    int day   = data.getIntExtra("DATE_PICKER_RESULT_DAY", 0);
                    dateCalendar.set(Calendar.YEAR, year);
                    dateCalendar.set(Calendar.MONTH, month);
                    dateCalendar.set(Calendar.DAY_OF_MONTH, day);
                }

                // show the old or new date
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    Date dateTime = new Date(dateCalendar.getTimeInMillis());
                    // The view is found through the activity rather than through getView().
                    TextView tvResTabReservationDay = (TextView) getActivity().findViewById(R.id.tvResTabReservationDay);
                    tvResTabReservationDay.setText(Common.getDateFormatString(dateTime, false));
                }
            }
        } else if (requestCode == TIME_PICKER_REQUEST_CODE) {
            // Time picker
            if (mTableReservation != null) {
                Calendar timeCalendar = mTableReservation.getReservationTime();
                // Unlike the date branch, no Calendar is made here, so a time result with none
                // stored is dropped and the field is not updated.
                if (timeCalendar != null) {
                    // user changed time
                    if (resultCode == Activity.RESULT_OK) {
                        int hour  = data.getIntExtra("DATE_PICKER_RESULT_HOUR", 0);
                        int minute = data.getIntExtra("DATE_PICKER_RESULT_MINUTE", 0);
                        // Resetting to the epoch clears the date part, so only the hour and minute
                        // fields carry the choice. reserveTable reads just HOUR_OF_DAY and MINUTE
                        // from this Calendar.
                        timeCalendar.setTimeInMillis(0);
                        timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        timeCalendar.set(Calendar.MINUTE, minute);
                    }

                    // show the old or new time
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        Date dateTime = new Date(timeCalendar.getTimeInMillis());
                        TextView tvResTabReservationTime = (TextView) getActivity().findViewById(R.id.tvResTabReservationTime);
                        tvResTabReservationTime.setText(Common.getTimeFormatString(dateTime, false));
                    }
                }
            }
        }
    }

    /**
     * Handles the reservation request's reply after the base handling runs. Both callbacks do
     * nothing once the activity is gone or finishing.
     */
    BaseFragment.BaseAzureRequestListener azureRequestListener = new BaseFragment.BaseAzureRequestListener() {
        public void onSuccessListener(String requestType, String message, Object response) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, message, response);
                MyProgressDialog progressDialog = ((BaseActivity)getActivity()).getProgressDialog();
                // A non-empty server message is shown as an alert when the dialog is dismissed,
                // except for SYNC requests.
                if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
                    progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
                }
                switch (requestType) {
                    // On a successful booking the drawer counter is refreshed and the host is told
                    // before the progress dialog closes. Other request types only close the
                    // dialog.
                    case "ACTION_TABLE_RESERVATION":
                        // refresh the navigation drawer notification counter
                        if (getActivity() instanceof BaseActivity)
                            ((BaseActivity)getActivity()).RefreshNavigationDrawerNotificationCounter();
                        if (mCallbacks != null) {
                            mCallbacks.onTableReserved();
                        }
                        progressDialog.Dismiss();
                        break;
                    default:
                        progressDialog.Dismiss();
                }
            }
        }
        public void onFailureListener(String requestType, String errorType, String message) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onFailureListener(requestType, errorType, message);
                // The send button is enabled again so the user can retry after a failure;
                // reserveTable disabled it before sending.
                if (getView() != null) {
                    Button btnResTabSendTableReservation = (Button) getView().findViewById(R.id.btnResTabSendTableReservation);
                    btnResTabSendTableReservation.setEnabled(true);
                }
            }
        }
    };
}
