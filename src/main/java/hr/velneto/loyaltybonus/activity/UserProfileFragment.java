/*
 * Lets the signed-in user view and edit their profile. onCreateView loads the user row whose id is
 * stored in Preferences, fills the form and builds city and zip suggestion lists from the local
 * database; updateZip narrows the zip list to the typed city. A remote, captured or picked picture
 * passes through a crop screen and is held in mUserImage. The change button validates the form,
 * copies it into mUser, and either uploads the image first or sends the profile directly.
 * azureRequestListener chains the upload into the profile request, stores any new password
 * locally, then notifies the host through Callbacks.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.CityDao;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.dao.ZipCodeDao;
import hr.velneto.loyaltybonus.model.City;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.ZipCode;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The host activity is cast to BaseActivity in several places and is expected to implement
 * Callbacks; the shared state below links the form, the picture flow and the request listener.
 */
public class UserProfileFragment extends BaseFragment {
    // region Private members
    private Callbacks mCallbacks;
    /**
     * Set only in onCreateView when a stored user id exists; the change button writes the form
     * back into this same entity before it is sent.
     */
    private User mUser;
    /**
     * Starts at the current date and time, so with no stored birthday the picker opens on today;
     * onDateSet changes only year, month and day and leaves the time of day untouched.
     */
    private Calendar userBirthdayCal;
    /**
     * Non-null only after a remote picture loads or a crop result is read; the change button uses
     * it to decide whether an upload must run before the profile request.
     */
    private Bitmap mUserImage;
    /**
     * Kept as a field, unlike the city adapter, because updateZip empties and refills it; with
     * setNotifyOnChange(true) each clear and add refreshes the dropdown.
     */
    private ArrayAdapter<String> mZipAdapter;

    /**
     * City text for which the zip list was last rebuilt; starting at null makes the first
     * updateZip call always rebuild, even for an empty city, since "".equals(null) is false.
     */
    private String mCurrentSelectedCity = null;
    /**
     * Set on each change click from whether the password field is non-empty, read again in the
     * success listener to decide whether to store the password locally, and reset to false when
     * validation fails.
     */
    Boolean mChangePassword = false;
    /**
     * Sent with the profile request; it is set to null before sending when no change is wanted, so
     * the request then carries no new password.
     */
    String mPasswordNew;
    String mPasswordNewConfirm;
    // endregion

    // region Constants
    static final int REQUEST_CODE_CAMERA_CAPTURE = 1;
    /**
     * Camera and gallery results share one branch in onActivityResult, which starts the cropper
     * with REQUEST_CODE_CROP_IMAGE; that result becomes the pending profile picture.
     */
    static final int REQUEST_CODE_GALLERY_SELECT = 2;
    static final int REQUEST_CODE_CROP_IMAGE = 3;
    // endregion

    // region Callback interface
    public interface Callbacks {
        /**
         * Called after a USER_PROFILE_SET success, once any new password has been saved locally
         * and before the progress dialog is dismissed.
         */
        void onUserDetailsDone();
    }
    // endregion

    // region Distinctive constructor
    public static UserProfileFragment newInstance() {
        // The arguments bundle is left empty; nothing in this class reads it.
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Public and argument-free because the framework recreates fragments through this constructor.
     */
    public UserProfileFragment() {
        super();
    }
    // endregion

    // region Standard Fragment methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Marks the fragment as taking part in the options menu; no menu callbacks are overridden
        // in this class.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        Long userId = Preferences.getUserId();
        // An id of 0 is treated as no signed-in user: the inflated layout is returned with no data
        // filled in and no listeners attached.
        if (userId == 0) {
            Common.LogException(TAG, "onCreateView called: UserId is null");
        } else {
            UserDao userDao = DatabaseHelper.getInstance().daoSession.getUserDao();
            mUser = userDao.queryBuilder().where(UserDao.Properties.Id.eq(userId)).unique();
            setActionBarTitle();

            EditText etUserEmail = (EditText) rootView.findViewById(R.id.etUserEmail);
            View vUserPasswordDivider = rootView.findViewById(R.id.vUserPasswordDivider);
            LinearLayout llUserPassword = (LinearLayout) rootView.findViewById(R.id.llUserPassword);
            LinearLayout llUserPasswordConfirm = (LinearLayout) rootView.findViewById(R.id.llUserPasswordConfirm);
            EditText etUserFirstName = (EditText) rootView.findViewById(R.id.etUserFirstName);
            EditText etUserLastName = (EditText) rootView.findViewById(R.id.etUserLastName);
            EditText etUserAddress = (EditText) rootView.findViewById(R.id.etUserAddress);

            etUserEmail.setText(mUser.getEmail());

            etUserFirstName.setText(mUser.getFirstName());
            etUserLastName.setText(mUser.getLastName());
            etUserAddress.setText(mUser.getAddress());

            RadioButton rbtnUserFemale = (RadioButton) rootView.findViewById(R.id.rbtnUserFemale);
            RadioButton rbtnUserMale = (RadioButton) rootView.findViewById(R.id.rbtnUserMale);
            // Any value other than "M", null included, checks the female button; since the change
            // button saves "F" for anything not male, an unset gender becomes "F" on the first
            // save.
            if (mUser.getGender() != null && mUser.getGender().equals("M")) {
                rbtnUserMale.setChecked(true);
            } else {
                rbtnUserFemale.setChecked(true);
            }

            EditText etUserBirthday = (EditText) rootView.findViewById(R.id.etUserBirthday);
            // With no stored birthday the text field stays blank while the calendar keeps today's
            // date for the picker.
            userBirthdayCal = Calendar.getInstance();
            if (mUser.getBirthday() != null) {
                userBirthdayCal.setTime(mUser.getBirthday());
                DateFormat df = Common.getDateFormat();
                etUserBirthday.setText(df.format(mUser.getBirthday()));
            }
            // The picker opens both on a click and on gaining focus, so reaching the field by
            // keyboard navigation also shows it.
            etUserBirthday.setOnClickListener(birthdayOnClickListener);
            etUserBirthday.setOnFocusChangeListener(birthdayOnFocusChangeListener);

            // City suggestions are built once from cities valid now; the zip list starts the same
            // way but is replaced by updateZip whenever the zip field is clicked or focused.
            List<String> cityNameList = getCityNameList();
            final ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dropdown_item, cityNameList);
            cityAdapter.setNotifyOnChange(true);
            AutoCompleteTextView actvUserCity = (AutoCompleteTextView) rootView.findViewById(R.id.actvUserCity);
            actvUserCity.setText(mUser.getCity());
            actvUserCity.setAdapter(cityAdapter);

            List<String> zipList = getZipNameList();
            mZipAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dropdown_item, zipList);
            mZipAdapter.setNotifyOnChange(true);
            AutoCompleteTextView actvUserZip = (AutoCompleteTextView) rootView.findViewById(R.id.actvUserZip);
            actvUserZip.setText(mUser.getZip());
            actvUserZip.setAdapter(mZipAdapter);
            actvUserZip.setOnClickListener(zipClickListener);
            actvUserZip.setOnFocusChangeListener(zipFocusChangeListener);

            Button btnChange = (Button) rootView.findViewById(R.id.btnChange);
            btnChange.setOnClickListener(changeOnClickListener);

            ImageView ivUserImg = (ImageView) rootView.findViewById(R.id.ivUserImg);
            // A rounded default picture is shown first; ImageLoader replaces it asynchronously
            // only when the user has an image name and Common.getImageUrl builds a URL from it.
            RoundedBitmapDrawable img = Common.getRoundedDrawable(R.drawable.default_person);
            ivUserImg.setImageDrawable(img);
            String userImageUri = Common.getImageUrl(mUser.getImage(), User.class);
            if (!(mUser.getImage() == null || mUser.getImage().isEmpty()) && userImageUri != null) {
                ImageLoader.getInstance().displayImage(userImageUri, ivUserImg, Common.getDisplayImageRndCornerOptions(7));
            }

            Button btnGetFacebookPicture = (Button) rootView.findViewById(R.id.btnGetFacebookPicture);
            btnGetFacebookPicture.setOnClickListener(setFacebookPictureOnClickListener);
            Button btnAddPicture = (Button) rootView.findViewById(R.id.btnAddPicture);
            btnAddPicture.setOnClickListener(addPictureOnClickListener);
            Button btnTakePicture = (Button) rootView.findViewById(R.id.btnTakePicture);
            btnTakePicture.setOnClickListener(takePictureOnClickListener);

            // Login type "Loyalty" shows the password rows and hides the remote-picture button,
            // any other type the reverse; INVISIBLE keeps the button's space in the layout while
            // GONE removes the password rows from it.
            if (mUser.getLoginType().equals("Loyalty")) {
                btnGetFacebookPicture.setVisibility(View.INVISIBLE);
                vUserPasswordDivider.setVisibility(View.VISIBLE);
                llUserPassword.setVisibility(View.VISIBLE);
                llUserPasswordConfirm.setVisibility(View.VISIBLE);
            } else {
                btnGetFacebookPicture.setVisibility(View.VISIBLE);
                vUserPasswordDivider.setVisibility(View.GONE);
                llUserPassword.setVisibility(View.GONE);
                llUserPasswordConfirm.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement Callbacks is only logged; mCallbacks then stays null
            // and the success path skips the notification.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a request finishing after detach does not reach the old activity; the request
        // listener also returns early when getActivity() is null.
        mCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated on every resume, not only in onCreateView, so the title is set again each time
        // the fragment returns to the foreground.
        setActionBarTitle();
    }
    // endregion

    // region OnDateSetListeners and OnClickListeners implementations
    DatePickerDialog.OnDateSetListener birthdayOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged: picking 5
            // March gives year, 2 and 5. The field is found through the activity rather than
            // getView().
            userBirthdayCal.set(Calendar.YEAR, year);
            userBirthdayCal.set(Calendar.MONTH, monthOfYear);
            userBirthdayCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            EditText etUserBirthday = (EditText) getActivity().findViewById(R.id.etUserBirthday);
            DateFormat df = Common.getDateFormat();
            etUserBirthday.setText(df.format(userBirthdayCal.getTime()));
        }
    };

    View.OnClickListener birthdayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog opens on the date in userBirthdayCal, which is the last picked date, the
            // stored birthday, or today.
            new DatePickerDialog(getActivity(), birthdayOnDateSetListener,
                    userBirthdayCal.get(Calendar.YEAR),
                    userBirthdayCal.get(Calendar.MONTH),
                    userBirthdayCal.get(Calendar.DAY_OF_MONTH)
            ).show();
        }
    };

    View.OnFocusChangeListener birthdayOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only gaining focus opens the picker; losing focus does nothing.
            if (hasFocus) {
                new DatePickerDialog(getActivity(), birthdayOnDateSetListener,
                        userBirthdayCal.get(Calendar.YEAR),
                        userBirthdayCal.get(Calendar.MONTH),
                        userBirthdayCal.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        }
    };

    View.OnClickListener zipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateZip();
        }
    };
    View.OnFocusChangeListener zipFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                updateZip();
            }
        }
    };

    // region Click listener for change button
    View.OnClickListener changeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            // Views are read from getView() at click time; if the fragment has no view the click
            // does nothing and the button stays enabled.
            View view = getView();
            if (view != null) {
                Button btnChange = (Button) view.findViewById(R.id.btnChange);
                // Disabled at once to block a second submit; validation failure and the request
                // failure handler enable it again, while a successful save leaves it disabled.
                btnChange.setEnabled(false);

                EditText etUserPassword = (EditText) view.findViewById(R.id.etUserPassword);
                EditText etUserPasswordConfirm = (EditText) view.findViewById(R.id.etUserPasswordConfirm);

                mPasswordNew = etUserPassword.getText().toString();
                mPasswordNewConfirm = etUserPasswordConfirm.getText().toString();

                // An empty password field means no password change, and the password rules below
                // are then skipped entirely.
                mChangePassword = !mPasswordNew.isEmpty();

                EditText etUserFirstName = (EditText) view.findViewById(R.id.etUserFirstName);
                EditText etUserLastName = (EditText) view.findViewById(R.id.etUserLastName);
                RadioGroup rbgUserGender = (RadioGroup) view.findViewById(R.id.rbgUserGender);
                EditText etUserBirthday = (EditText) view.findViewById(R.id.etUserBirthday);
                EditText etUserAddress = (EditText) view.findViewById(R.id.etUserAddress);
                AutoCompleteTextView actvUserCity = (AutoCompleteTextView) view.findViewById(R.id.actvUserCity);
                AutoCompleteTextView actvUserZip = (AutoCompleteTextView) view.findViewById(R.id.actvUserZip);

                String userFirstName = etUserFirstName.getText().toString();
                String userLastName = etUserLastName.getText().toString();
                String userCity = actvUserCity.getText().toString();
                String userZip = actvUserZip.getText().toString();
                String userAddress = etUserAddress.getText().toString();

                String userGender;
                if ((rbgUserGender.getCheckedRadioButtonId()) == R.id.rbtnUserMale) {
                    userGender = "M";
                } else {
                    userGender = "F";
                }

                DateFormat df = Common.getDateFormat();
                Date userBirthday = null;
                try {
                    // The birthday is parsed back from the text with the same format used to show
                    // it; an empty or unparseable field is logged and leaves userBirthday null,
                    // which is then saved as the birthday.
                    userBirthday = df.parse(etUserBirthday.getText().toString());

                } catch (ParseException e) {
                    Common.LogException(TAG, "changeOnClickListener", e);
                }

                Boolean isValid = true;

                // Checks stop at the first failure, one toast per click: at least 7 characters, a
                // digit, a non-empty confirmation, then an equal confirmation. For example
                // "abcdefg" fails the digit check, and "abc1234" confirmed as "abc123" fails the
                // last check.
                if (mChangePassword) {
                    if (mPasswordNew.length() < 7) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.msg_password_invalid_lenght), Toast.LENGTH_LONG).show();
                        isValid = false;
                    } else if (!mPasswordNew.matches(".*\\d.*")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.msg_password_invalid_number), Toast.LENGTH_LONG).show();
                        isValid = false;
                    } else {
                        if (mPasswordNewConfirm.isEmpty()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.msg_password_confirm_empty), Toast.LENGTH_LONG).show();
                            isValid = false;
                        } else {
                            if (!mPasswordNewConfirm.equals(mPasswordNew)) {
                                Toast.makeText(getActivity(), getResources().getText(R.string.msg_password_confirm_invalid), Toast.LENGTH_LONG).show();
                                isValid = false;
                            }
                        }
                    }
                }

                // Names are checked only when the password rules passed, so at most one message
                // appears per click.
                if (isValid) {
                    if (TextUtils.isEmpty(userFirstName)) {
                        Toast.makeText(getActivity(), getResources().getText(R.string.msg_name_empty), Toast.LENGTH_LONG).show();
                        isValid = false;
                    } else if (TextUtils.isEmpty(userLastName)) {
                        Toast.makeText(getActivity(), getResources().getText(R.string.msg_surname_empty), Toast.LENGTH_LONG).show();
                        isValid = false;
                    }
                }

                if (isValid) {

                    // Nulling the password here means both the profile request and the success
                    // handler see no new password.
                    if (!mChangePassword) {
                        mPasswordNew = null;
                    }

                    mUser.setFirstName(userFirstName);
                    mUser.setLastName(userLastName);
                    mUser.setGender(userGender);
                    mUser.setBirthday(userBirthday);
                    mUser.setAddress(userAddress);

                    mUser.setCity(userCity);
                    mUser.setZip(userZip);

                    Long cityId = null;

                    // The typed city is matched by exact, case-sensitive name against all named
                    // cities, not only those valid now; the first match gives the server id and no
                    // match leaves cityId null.
                    List<City> cityDBList = DatabaseHelper.getInstance().daoSession.getCityDao().queryBuilder().
                            where(CityDao.Properties.Name.isNotNull()).
                            orderAsc(CityDao.Properties.Name).
                            list();

                    for (City city : cityDBList) {
                        if (city.getName().equals(userCity)) {
                            cityId = city.getSrvCityId();
                            break;
                        }
                    }

                    mUser.setCityId(cityId);

                    Long zipId = null;

                    List<ZipCode> zipDBList = DatabaseHelper.getInstance().daoSession.getZipCodeDao().queryBuilder().
                            where(ZipCodeDao.Properties.Name.isNotNull()).
                            orderAsc(ZipCodeDao.Properties.Name).
                            list();

                    // The zip is compared with every zip row that has a name; the loop does not
                    // break, so if one zip code is in several rows the last in name order supplies
                    // zipId, and no match leaves it null.
                    for (ZipCode zipCode : zipDBList) {
                        if (zipCode.getZip().equals(userZip)) {
                            zipId = zipCode.getSrvZipCodeId();
                        }
                    }

                    mUser.setZipId(zipId);

                    //new user profile image selected?
                    if (mUserImage != null) {
                        ((BaseActivity) getActivity()).getProgressDialog().Show();
                        // The pending bitmap is written to a file by Common.getBitmapFile and
                        // uploaded first; the profile request is sent later, from the
                        // USER_IMAGE_UPLOAD success in azureRequestListener.
                        File imageFile = Common.getBitmapFile(mUserImage, 100, null);
                        AzureRequestHelper.SetUserProfileImageRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, imageFile);
                    } else {
                        ((BaseActivity) getActivity()).getProgressDialog().Show();
                        // With no new picture the profile is sent at once, together with
                        // mPasswordNew or null.
                        AzureRequestHelper.SetUserProfileRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mUser, mPasswordNew);
                    }
                } else {
                    // On validation failure the button is enabled again and the password state
                    // reset so the next click starts over; the typed text stays in the fields.
                    btnChange.setEnabled(true);
                    mPasswordNew = null;
                    mPasswordNewConfirm = null;
                    mChangePassword = false;
                }
            }
        }
    };
    // endregion

    // region OnClickListener for set picture from Facebook
    View.OnClickListener setFacebookPictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds the large profile-picture URL from the user's stored Facebook id; ImageLoader
            // fetches it in the background and reports back through the listener.
            String url = "https://graph.facebook.com/" + mUser.getFacebookId() + "/picture?type=large";
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    // Only a completed load that yields a bitmap changes anything; a failed load
                    // leaves the shown picture and mUserImage as they were.
                    if (loadedImage != null) {
                        // Scaled to 60x60 without filtering, the same size the crop step requests,
                        // so pictures from every source are uploaded at one size.
                        mUserImage = Bitmap.createScaledBitmap(loadedImage, 60, 60, false);
                        ImageView ivUserImg = (ImageView) getActivity().findViewById(R.id.ivUserImg);
                        ivUserImg.setImageBitmap(mUserImage);
                    }
                }
            });
        }
    };
    // endregion

    // region OnClickListener for take picture from camera
    View.OnClickListener takePictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without an app that can handle the capture intent the click does nothing, instead of
            // startActivityForResult throwing ActivityNotFoundException.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA_CAPTURE);
            }
        }
    };
    // endregion

    // region OnClickListener for take picture from gallery
    View.OnClickListener addPictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY_SELECT);
        }
    };
    // endregion

    // endregion

    // region Private methods
    private void setActionBarTitle() {
        ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_settings_user_profile);
    }

    /**
     * Returns names of cities valid at the current UTC time, sorted by name; each whereOr is
     * joined to the rest with AND, so a city passes when ValidFrom is unset or not after now, and
     * ValidTo is unset or not before now. A city valid only until yesterday is left out; one with
     * no dates is kept.
     */
    private List<String> getCityNameList() {
        Date currentDate = Common.getCurrentUTCDateTime();
        List<City> cityList = DatabaseHelper.getInstance().daoSession.getCityDao().queryBuilder().
                where(CityDao.Properties.Name.isNotNull()).
                whereOr(CityDao.Properties.ValidFrom.isNull(), CityDao.Properties.ValidFrom.le(currentDate)).
                whereOr(CityDao.Properties.ValidTo.isNull(), CityDao.Properties.ValidTo.ge(currentDate)).
                orderAsc(CityDao.Properties.Name).
                list();
        List<String> cityNameList = new ArrayList<String>();
        for (City city : cityList) {
            cityNameList.add(city.getName());
        }

        return cityNameList;
    }

    /**
     * Uses the same validity filter as getCityNameList on zip rows, checking and sorting by Name,
     * but returns the zip codes themselves.
     */
    private List<String> getZipNameList() {
        Date currentDate = Common.getCurrentUTCDateTime();

        List<ZipCode> zipDBList = DatabaseHelper.getInstance().daoSession.getZipCodeDao().queryBuilder().
                where(ZipCodeDao.Properties.Name.isNotNull()).
                whereOr(ZipCodeDao.Properties.ValidFrom.isNull(), ZipCodeDao.Properties.ValidFrom.le(currentDate)).
                whereOr(ZipCodeDao.Properties.ValidTo.isNull(), ZipCodeDao.Properties.ValidTo.ge(currentDate)).
                orderAsc(ZipCodeDao.Properties.Name).
                list();

        List<String> zipListNames = new ArrayList<String>();
        for (ZipCode zip : zipDBList) {
            zipListNames.add(zip.getZip());
        }

        return zipListNames;
    }

    /**
     * Rebuilds zip suggestions for the city typed now: unchanged text since the last rebuild does
     * nothing; otherwise the adapter is emptied, the city's server id found by exact name, and
     * every zip row with that server city id added. An unknown city leaves the list empty, and
     * validity dates are not checked here.
     */
    private void updateZip() {
        View view = getView();
        if (view != null) {
            AutoCompleteTextView actvUserCity = (AutoCompleteTextView) view.findViewById(R.id.actvUserCity);
            String selectedCity = actvUserCity.getText().toString();
            if (!selectedCity.equals(mCurrentSelectedCity)) {
                mCurrentSelectedCity = selectedCity;
                mZipAdapter.clear();
                Long id = null;

                List<City> cityDBList = DatabaseHelper.getInstance().daoSession.getCityDao().queryBuilder().
                        where(CityDao.Properties.Name.isNotNull()).
                        orderAsc(CityDao.Properties.Name).
                        list();

                for (City city : cityDBList) {
                    if (city.getName().equals(selectedCity)) {
                        id = city.getSrvCityId();
                        break;
                    }
                }

                if (id != null) {
                    List<ZipCode> zipDBList = DatabaseHelper.getInstance().daoSession.getZipCodeDao().queryBuilder().
                            where(ZipCodeDao.Properties.Name.isNotNull()).
                            orderAsc(ZipCodeDao.Properties.Name).
                            list();

                    for (ZipCode zipCode : zipDBList) {
                        // Calling equals on the known non-null id skips zip rows whose server city
                        // id is null instead of failing on them.
                        if (id.equals(zipCode.getSrvCityId())) {
                            mZipAdapter.add(zipCode.getZip());
                        }
                    }
                }
            }
        }
    }
    // endregion

    // region On activity result handler method
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the current picture and mUserImage unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_CAPTURE:
                case REQUEST_CODE_GALLERY_SELECT:
                    Uri imageUri = data.getData();
                    // A camera given no output target answers with a small picture in its extras
                    // and no Uri, so that picture is written to a file for the cropper.
                    if (imageUri == null) {
                        imageUri = Uri.fromFile(Common.getBitmapFile((Bitmap) data.getExtras().get("data"), 100, null));
                    }
                    // The cropper gets the image Uri and a 100:100, that is square, aspect ratio
                    // with a 60x60 output, as extras under these keys.
                    Intent intent = new Intent(getActivity(), ImageCropperActivity.class);
                    intent.putExtra("IMAGE_URI", imageUri.toString());
                    intent.putExtra("ASPECT_X", 100);
                    intent.putExtra("ASPECT_Y", 100);
                    intent.putExtra("OUTPUT_X", 60);
                    intent.putExtra("OUTPUT_Y", 60);
                    startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // The cropper returns the cropped image's Uri; the bitmap read from it becomes
                    // the pending picture uploaded on the next change click. An IOException is
                    // logged and keeps the earlier picture.
                    Uri cropedImageUri = data.getData();
                    try {
                        mUserImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cropedImageUri);
                        ImageView ivUserImg = (ImageView) getActivity().findViewById(R.id.ivUserImg);
                        ivUserImg.setImageBitmap(mUserImage);
                    } catch (IOException e) {
                        Common.LogException(TAG, "onActivityResult", e);
                    }
                    break;
            }
        }
    }
    // endregion

    // region Callback implementations
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        // Returns before the base handler runs when the fragment is detached or its activity
        // finishing. A non-empty message becomes the alert shown when the dialog closes, except
        // for SYNC and the image upload.
        @Override
        public void onSuccessListener(String requestType, String message, Object responseObject) {
            // Check if fragment is still attached to activity
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            super.onSuccessListener(requestType, message, responseObject);

            MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();

            if (message != null && !message.isEmpty() && !requestType.equals("SYNC") && !requestType.equals("USER_IMAGE_UPLOAD")) {
                progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
            }

            switch (requestType) {
                // The upload success starts the profile request with the mUser and mPasswordNew
                // set at click time, so the progress dialog stays open across both requests.
                case "USER_IMAGE_UPLOAD":
                    //Image uploaded, now save the profile
                    AzureRequestHelper.SetUserProfileRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mUser, mPasswordNew);
                    break;
                case "USER_PROFILE_SET":
                    //Save Password
                    if (mChangePassword && mPasswordNew != null) {
                        mUser.refresh(); // the answer was just stored: keep its fields, add the password
                        mUser.setPassword(mPasswordNew);
                        DatabaseHelper.getInstance().daoSession.update(mUser);
                    }

                    // The host is told only after any password has been saved; on this path the
                    // change button stays disabled.
                    if (mCallbacks != null) {
                        mCallbacks.onUserDetailsDone();
                    }
                    progressDialog.Dismiss();
                    break;
                // Any other request type only closes the dialog.
                default:
                    progressDialog.Dismiss();
                    break;
            }
        }

        // Runs the base failure handling, then enables the change button so the user can retry;
        // this method does not dismiss the progress dialog itself, and the password fields keep
        // their values.
        @Override
        public void onFailureListener(String requestType, String failureType, String message) {
            // Check if fragment is still attached to activity
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            super.onFailureListener(requestType, failureType, message);

            // Enable change button
            View view = getView();
            if (view != null) {
                Button btnChange = (Button) view.findViewById(R.id.btnChange);
                btnChange.setEnabled(true);
            }
        }
    };
    //endregion
}
