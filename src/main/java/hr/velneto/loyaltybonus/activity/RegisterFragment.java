/*
 * Collects e-mail, first and last name, and a password only for the "Loyalty" login type, for a
 * user passed in as JSON arguments. It validates them and sends a register request through the
 * hosting BaseActivity's spice manager. The click listener fills mUser and starts the request. The
 * response listener looks up the stored user by the server ID it receives, copies the submitted
 * credentials onto it, records it in Preferences and tells the host through Callbacks. The
 * register button stays disabled while a submission is in flight and is re-enabled on a validation
 * or request failure.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

/**
 * A fragment allowing users to register new account.
 */
public class RegisterFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the user as a Gson JSON string and onCreateView
     * reads it back.
     */
    public static final String ARG_USER = "USER";

    /**
     * Host activity cast in onAttach and cleared in onDetach; it stays null if the host does not
     * implement Callbacks, so it is null-checked before use.
     */
    private Callbacks mCallbacks;

    /**
     * User being registered, rebuilt from the arguments in each onCreateView. Its login type
     * decides whether the password fields are shown and validated, and after a successful
     * registration it is replaced by the stored row.
     */
    private User mUser;

    View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the service policy page in whatever app handles ACTION_VIEW for that URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://rewards-portal.example/view/Policy/LoyaltyBonusServicePolicy.html"));
            startActivity(browserIntent);
        }
    };

    View.OnClickListener registerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled first so a second tap cannot send a duplicate request; every validation
            // failure ends in the else branch below, which re-enables it.
            setButtonsEnabled(false);

            EditText etUserPassword = ((EditText) getView().findViewById(R.id.etUserPassword));
            EditText etUserPasswordConfirm = ((EditText) getView().findViewById(R.id.etUserPasswordConfirm));
            String userPassword = etUserPassword.getText().toString();
            String userPasswordConfirm = etUserPasswordConfirm.getText().toString();
            EditText etUserEmail = ((EditText) getView().findViewById(R.id.etUserEmail));
            EditText etUserFirstName = (EditText) getView().findViewById(R.id.etUserFirstName);
            EditText etUserLastName = (EditText) getView().findViewById(R.id.etUserLastName);
            String userEmail = etUserEmail.getText().toString();
            String userFirstName = etUserFirstName.getText().toString();
            String userLastName = etUserLastName.getText().toString();

            // Each later group of checks runs only while isValid is still true, so only the first
            // failing rule produces a toast.
            Boolean isValid = true;

            // Validate all fields: e-mail, passwords
            if (userEmail.isEmpty()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_email_empty), Toast.LENGTH_LONG).show();
                isValid = false;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_email_empty), Toast.LENGTH_LONG).show();
                isValid = false;
            }
            // Password rules apply only to the "Loyalty" login type, matching the fields
            // onCreateView shows. In order they are: non-empty, at least 7 characters, at least
            // one digit, confirmation non-empty, confirmation equal. For example, "abc123" fails
            // on length (6), while "abcdefg" passes the length check but fails the digit check.
            if (isValid && mUser.getLoginType().equals("Loyalty")) {
                if (userPassword.isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_password_empty), Toast.LENGTH_LONG).show();
                    isValid = false;
                } else if (userPassword.length() < 7) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_password_invalid_lenght), Toast.LENGTH_LONG).show();
                    isValid = false;
                } else if (!userPassword.matches(".*\\d.*")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_password_invalid_number), Toast.LENGTH_LONG).show();
                    isValid = false;
                } else if (userPasswordConfirm.isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_password_confirm_empty), Toast.LENGTH_LONG).show();
                    isValid = false;
                } else if (!userPasswordConfirm.equals(userPassword)) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.msg_password_confirm_invalid), Toast.LENGTH_LONG).show();
                    isValid = false;
                }
            }
            if (isValid) {
                if (TextUtils.isEmpty(userFirstName)) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.msg_name_empty), Toast.LENGTH_LONG).show();
                    isValid = false;
                } else if (TextUtils.isEmpty(userLastName)) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.msg_surname_empty), Toast.LENGTH_LONG).show();
                    isValid = false;
                }
            }

            // Copies the validated form values onto mUser and shows the progress dialog, which the
            // success path dismisses. It then sends the request with azureRequestListener as its
            // callback.
            if (isValid) {
                // Set properties to single user object to be used when registrating a new user
                mUser.setEmail(userEmail);
                mUser.setPassword(userPassword);
                mUser.setFirstName(userFirstName);
                mUser.setLastName(userLastName);

                ((BaseActivity) getActivity()).getProgressDialog().Show();
                AzureRequestHelper.RegisterUserRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mUser);
            } else {
                setButtonsEnabled(true);
            }
        }
    };

    /**
     * Both callbacks return early when the fragment has no activity or it is finishing, because a
     * response can arrive after the screen is gone and every later step needs the activity.
     */
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {

        @Override
        public void onSuccessListener(String dataType, String message, Object dataList) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            super.onSuccessListener(dataType, message, dataList);

            MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();

            // Server messages become an info alert shown when the dialog is dismissed, except for
            // SYNC and USER_REGISTER; the register case reports success with its own toast
            // instead.
            if (message != null && !message.isEmpty() && !dataType.equals("SYNC") && !dataType.equals("USER_REGISTER")) {
                progressDialog.setDismissAlert(message.trim(), R.string.alert_dialog_title_info);
            }

            switch (dataType) {
                case "USER_REGISTER":
                    // For USER_REGISTER the payload is the new account's server ID as a Long.
                    Long srvId = (Long) dataList;
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_register_success), Toast.LENGTH_LONG).show();

                    // The lookup uses unique(), so it expects at most one stored row with this
                    // server ID. The login type, password and Facebook fields copied onto it come
                    // from mUser, the submitted object.
                    User user;
                    // Find the registered user in local DB by its server ID
                    user = DatabaseHelper.getInstance().daoSession.getUserDao().queryBuilder().where(UserDao.Properties.SrvUserId.eq(srvId)).unique();
                    // Update user's parameters
                    user.setLoginType(mUser.getLoginType());
                    user.setPassword(mUser.getPassword());
                    user.setFacebookToken(mUser.getFacebookToken());
                    user.setFacebookId(mUser.getFacebookId());
                    // Update user in local DB
                    DatabaseHelper.getInstance().daoSession.update(user);
                    // From here mUser refers to the stored, updated row rather than the
                    // deserialized argument copy.
                    mUser = user;
                    Preferences.storeLastLoginEmail(user.getEmail());
                    // Store user ID & ID from server into Preferences; it will be used in order for user to be logged in
                    Preferences.storeUser(user.getId(), srvId, user.getLoginType());
                    // The host is notified before the dialog closes; on success the register
                    // button is left disabled.
                    if (mCallbacks != null) {
                        mCallbacks.onRegisterSuccessful();
                    }
                    progressDialog.Dismiss();
                    break;
                default:
                    progressDialog.Dismiss();
                    break;
            }

        }

        @Override
        public void onFailureListener(String dataType, String errorType, String message) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            super.onFailureListener(dataType, errorType, message);

            // Re-enables the register button so the user can correct the input and retry; the base
            // listener's handling above runs first.
            setButtonsEnabled(true);
        }
    };

    /**
     * Serializes the user with Gson into the arguments Bundle, which Android keeps when it
     * recreates the fragment, so onCreateView can restore it.
     */
    public static RegisterFragment newInstance(User pUser) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER, new Gson().toJson(pUser));
        fragment.setArguments(args);
        return fragment;
    }

    public RegisterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        // Reset before reading, so missing or null arguments leave mUser null instead of a value
        // from an earlier view.
        mUser = null;

        if (getArguments() != null) {
            String userJson = getArguments().getString(ARG_USER, null);
            if (userJson != null) {
                mUser = new Gson().fromJson(userJson, User.class);
            }
        }

        // With no user, the error is only logged, and the layout is returned without pre-filled
        // fields or click listeners.
        if (mUser == null) {
            Common.LogException(TAG, "OnCreateView called: USER is null.");
        } else {

            ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_register);

            EditText etUserEmail = (EditText) rootView.findViewById(R.id.etUserEmail);
            View vUserPasswordDivider = rootView.findViewById(R.id.vUserPasswordDivider);
            LinearLayout llUserPassword = (LinearLayout) rootView.findViewById(R.id.llUserPassword);
            LinearLayout llUserPasswordConfirm = (LinearLayout) rootView.findViewById(R.id.llUserPasswordConfirm);
            EditText etUserFirstName = (EditText) rootView.findViewById(R.id.etUserFirstName);
            EditText etUserLastName = (EditText) rootView.findViewById(R.id.etUserLastName);

            etUserEmail.setText(mUser.getEmail());
            etUserFirstName.setText(mUser.getFirstName());
            etUserLastName.setText(mUser.getLastName());

            Button btnRegisterTerms = (Button) rootView.findViewById(R.id.btnRegisterTerms);
            btnRegisterTerms.setOnClickListener(termsClickListener);

            Button btnRegister = (Button) rootView.findViewById(R.id.btnRegister);
            btnRegister.setOnClickListener(registerOnClickListener);

            // The password and confirmation rows and their divider are visible only for "Loyalty";
            // any other login type sets them to GONE so they take no space.
            if (mUser.getLoginType().equals("Loyalty")) {
                vUserPasswordDivider.setVisibility(View.VISIBLE);
                llUserPassword.setVisibility(View.VISIBLE);
                llUserPasswordConfirm.setVisibility(View.VISIBLE);
            } else {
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
            // A host that does not implement Callbacks is logged instead of crashing, and
            // mCallbacks then stays null.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar home arrow behaves like the back button.
            case android.R.id.home:
                ((BaseActivity) getActivity()).onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Finds the button through getView(), so it may only be called while the fragment's view
     * exists.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        Button btnRegister = ((Button) getView().findViewById(R.id.btnRegister));
        btnRegister.setEnabled(isEnabled);
    }

    /**
     * Implemented by the host activity; onRegisterSuccessful is called once the registered user is
     * updated locally and recorded in Preferences.
     */
    public interface Callbacks {
        void onRegisterSuccessful();
    }
}
