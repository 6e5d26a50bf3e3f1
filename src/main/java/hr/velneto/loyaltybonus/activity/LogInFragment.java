/*
 * Runs the login screen, where a user signs in with an email and password or with a Facebook
 * session and the hosting activity is told the result through Callbacks. Both paths call
 * AzureRequestHelper.LoginRequest with azureRequestListener. On success the local User row
 * matching the returned server id is updated and stored in Preferences, and onLoginSuccessful
 * fires. A failed Facebook login instead hands the collected Facebook profile to
 * onRegisterSelected. The fields mLoginType, mEmail, mPassword and the mFace* values are set
 * before a request and read back in the listener, so they carry state across the asynchronous
 * call. While a request runs, setButtonsEnabled keeps the buttons disabled.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import de.greenrobot.dao.query.QueryBuilder;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;
import hr.velneto.loyaltybonus.view.MyAlertDialog;

import java.util.Arrays;
import java.util.List;

public class LogInFragment extends BaseFragment {

    public static LogInFragment newInstance() {
        LogInFragment fragment = new LogInFragment();
        return fragment;
    }

    public LogInFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later lifecycle override forwards to uiHelper, so it is created here before any of
        // them can run; callback sends Facebook session changes to onSessionStateChange.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_log_in, container, false);

        ((BaseActivity) getActivity()).setActionBarTitle(R.string.app_name, null, 22);

        Button btnLoginWithLoyalty = (Button) rootView.findViewById(R.id.btnLoginWithLoyalty);
        btnLoginWithLoyalty.setOnClickListener(loginWithLoyaltyListener);

        LoginButton btnLoginWithFacebook = (LoginButton) rootView.findViewById(R.id.btnLoginWithFacebook);
        // Tying the button to this fragment makes the Facebook login result arrive in this
        // fragment's onActivityResult, which passes it on to uiHelper.
        btnLoginWithFacebook.setFragment(this);
        // The "email" read permission is what lets graphUserCallback read the "email" property;
        // without it the email comes back empty and the login is refused with a dialog.
        btnLoginWithFacebook.setReadPermissions(mFaceReadPermissions);
        btnLoginWithFacebook.setBackgroundResource(R.drawable.selector_button_facebook);
        btnLoginWithFacebook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        Button btnRegister = (Button) rootView.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(registerListener);

        Button btnTermsOfUsage = (Button) rootView.findViewById(R.id.btnTermsOfUsage);
        btnTermsOfUsage.setOnClickListener(termsOfUsageListener);

        Button btnResetPassword = (Button) rootView.findViewById(R.id.btnResetPassword);
        btnResetPassword.setOnClickListener(resetPasswordListener);

        EditText etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        // Prefills the address that the listener stores after a successful loyalty login.
        etEmail.setText(Preferences.getLastLoginEmail());

        return rootView;
    }

    /**
     * Set in onAttach and cleared in onDetach; every use checks for null, so login and register
     * events that arrive while detached are dropped.
     */
    private Callbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement Callbacks, the exception is only logged and
            // mCallbacks stays null, so no login or register event reaches it.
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

    /**
     * onLoginSuccessful fires after the user ids are stored in Preferences; onRegisterSelected
     * receives a partly filled User, either the typed email or the full Facebook profile.
     */
    public interface Callbacks {
        void onLoginSuccessful();
        void onRegisterSelected(User userOfFacebook);
    }

    ////// Others //////
    private View.OnClickListener loginWithLoyaltyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Without a view there are no fields to read, so the tap does nothing.
            if (getView() != null) {
                // The buttons are disabled before validation so a second tap cannot send a second
                // request; they are enabled again at once if the input is invalid.
                setButtonsEnabled(false);

                // azureRequestListener reads mLoginType later to set it on the saved user and pass
                // it to goToHome.
                mLoginType = "Loyalty";

                EditText etEmail = (EditText) getView().findViewById(R.id.etEmail);
                EditText etPassword = (EditText) getView().findViewById(R.id.etPassword);
                boolean isValid = validateInput(etEmail, etPassword);

                if (isValid) {
                    mEmail = etEmail.getText().toString().trim();
                    mPassword = etPassword.getText().toString().trim();

                    // The last argument is the Facebook user id slot, which the Facebook path
                    // fills with mFaceUserId.
                    AzureRequestHelper.LoginRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mLoginType, mEmail, mPassword, null);
                } else {
                    setButtonsEnabled(true);
                }
            }
        }
    };

    private View.OnClickListener registerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Registration gets only the login type and the typed email, which may be empty
            // because nothing is validated on this path.
            mLoginType = "Loyalty";

            EditText etEmail = (EditText) getView().findViewById(R.id.etEmail);
            mEmail = etEmail.getText().toString().trim();

            User user = new User();
            user.setLoginType(mLoginType);
            user.setEmail(mEmail);
            if (mCallbacks != null) {
                mCallbacks.onRegisterSelected(user);
            }
        }
    };

    private View.OnClickListener termsOfUsageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/view/Policy/ServicePolicy.html"));
            startActivity(browserIntent);
        }
    };

    ////// Facebook //////
    private UiLifecycleHelper uiHelper;

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Runs when the Graph "me" request finishes; user is null when the request did not return a
     * profile, and each non-login branch clears mFaceDataRequestRunning so a later session change
     * can request again.
     */
    Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
        @Override
        public void onCompleted(GraphUser user, Response response) {
            if (user != null) {
                try {
                    // Disabled here, not when the session opens, so the buttons stay usable until
                    // profile data has actually arrived.
                    setButtonsEnabled(false);

                    mLoginType = "Facebook";

                    // The session's access token goes to the server in place of a password and is
                    // kept for the saved user or for registration.
                    mFaceToken = Session.getActiveSession().getAccessToken();
                    mFaceUserId = user.getId();
                    mFaceFirstName = user.getFirstName();
                    mFaceLastName = user.getLastName();

                    Object emailObj = user.getProperty("email");
                    mFaceEmail = emailObj == null ? "" : emailObj.toString();

                    Object genderObj = user.getProperty("gender");
                    // Example: a gender of "male" gives "M"; "female", any other value or a
                    // missing property gives "F".
                    mFaceGender = genderObj != null && genderObj.toString().equals("male") ? "M" : "F";

                    // The email identifies the account, so without it no request is sent, and the
                    // user sees a warning instead.
                    if (!mFaceEmail.isEmpty()) {
                        AzureRequestHelper.LoginRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mLoginType, mFaceEmail, mFaceToken, mFaceUserId);
                    } else {
                        MyAlertDialog builder = new MyAlertDialog(getActivity());
                        AlertDialog alertDialog = builder.setMessage(getResources().getString(R.string.msg_facebook_email_required))
                                .setTitle(getResources().getString(R.string.alert_dialog_title_warning))
                                .setPositiveButton(R.string.action_ok, null)
                                .create();
                        alertDialog.show();
                        builder.setButtonStyle(alertDialog);

                        setButtonsEnabled(true);
                        mFaceDataRequestRunning = false;
                    }
                } catch (Exception ex) {
                    Common.LogException(TAG, "Exception while getting facebook user data.", ex);

                    setButtonsEnabled(true);
                    mFaceDataRequestRunning = false;
                }
            } else {
                setButtonsEnabled(true);
                mFaceDataRequestRunning = false;
            }
        }
    };

    /**
     * Called by the session callback and by onResume. An opened session starts one Graph "me"
     * request, guarded by mFaceDataRequestRunning; a closed session does nothing.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            if (!mFaceDataRequestRunning) {
                Request.newMeRequest(session, graphUserCallback).executeAsync();
                mFaceDataRequestRunning = true;
            }
        } else if (state.isClosed()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = Session.getActiveSession();
        // Replays the state of an existing session that is already opened or closed, so an open
        // session starts the profile request on resume even if no status change arrives.
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }

        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login activity returns here; uiHelper updates the session, which in turn
        // fires callback.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    ////// Common //////
    private View.OnClickListener resetPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // get reset password dialog view
            LayoutInflater li = LayoutInflater.from(getActivity());
            // Inflated without a parent because the dialog supplies the container through setView.
            View promptsView = li.inflate(R.layout.dialog_reset_password, null);

            final EditText userInput = (EditText) promptsView
                    .findViewById(R.id.dialog_reset_email);

            // set dialog message
            MyAlertDialog builder = new MyAlertDialog(getActivity());
            AlertDialog alertDialog = builder
                    .setView(promptsView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The buttons stay disabled until the listener reports either
                                    // USER_PASSWORD_RESET success or a failure in its default
                                    // branch.
                                    setButtonsEnabled(false);

                                    // The email is sent as typed, with no trimming or empty check.
                                    String email = userInput.getText().toString();
                                    AzureRequestHelper.ResetUserPasswordRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, email);
                                }
                            })
                    .setNegativeButton(R.string.action_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).create();

            // show it
            alertDialog.show();
            builder.setButtonStyle(alertDialog);
        }
    };

    /**
     * Shared by the loyalty login, Facebook login and password reset requests; requestType tells
     * the cases apart.
     */
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {

        @Override
        public void onSuccessListener(String requestType, String message, Object response) {

            // Results arriving after the activity is gone or finishing are ignored entirely, so
            // the buttons and flag keep their current state.
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, message, response);

                switch (requestType) {
                    case "LOYALTY_LOGIN":
                    case "FACEBOOK_LOGIN":

                        // For both login types the response is the server's user id as a Long.
                        Long srvUserId = (Long) response;

                        // Save user to DB
                        User user = getUser(srvUserId);
                        // Only an existing local row is updated; when none matches the server id
                        // nothing is saved, goToHome is not called, and only the Facebook flag is
                        // reset.
                        if (user != null) {
                            user.setLoginType(mLoginType);
                            // All four fields are written for both login types, so those the
                            // current type did not set hold values from earlier attempts, or null
                            // if none.
                            user.setPassword(mPassword);
                            user.setFacebookToken(mFaceToken);
                            user.setFacebookId(mFaceUserId);

                            DatabaseHelper.getInstance().daoSession.update(user);

                            // Only loyalty logins remember the email, so the prefilled field
                            // always shows the last email used with a password.
                            if (requestType.equals("LOYALTY_LOGIN")) {
                                Preferences.storeLastLoginEmail(user.getEmail());
                            }

                            // The local primary key and the server id are both kept, since
                            // Preferences.storeUser takes each separately.
                            long userId = user.getId();
                            goToHome(userId, srvUserId, mLoginType);
                        } else {
                            mFaceDataRequestRunning = false;
                        }

                        break;
                    // A successful reset shows a confirmation and makes the screen usable again.
                    case "USER_PASSWORD_RESET":
                        Common.showAlert(getActivity(), R.string.msg_reset_password_success, 0);
                        setButtonsEnabled(true);
                        break;
                }
            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onFailureListener(requestType, errorType, message);

                switch (requestType) {
                    // A failed Facebook login leads to registration: a User is built from the
                    // collected Facebook profile and passed to onRegisterSelected, while the
                    // buttons stay disabled.
                    case "FACEBOOK_LOGIN":

                        User user = new User();
                        user.setFacebookToken(mFaceToken);
                        user.setFacebookId(mFaceUserId);
                        user.setEmail(mFaceEmail);
                        user.setGender(mFaceGender);
                        user.setFirstName(mFaceFirstName);
                        user.setLastName(mFaceLastName);
                        user.setLoginType(mLoginType);
                        if (mCallbacks != null) {
                            mCallbacks.onRegisterSelected(user);
                        }

                        mFaceDataRequestRunning = false;
                        break;
                    // Covers failed loyalty logins and password resets: the Facebook flag is
                    // cleared, the buttons are enabled, and the activity's progress dialog is
                    // dismissed.
                    default:
                        mFaceDataRequestRunning = false;

                        setButtonsEnabled(true);

                        ((BaseActivity) getActivity()).getProgressDialog().Dismiss();
                        break;
                }
            }
        }
    };

    private String mEmail;
    private String mPassword;
    private String mLoginType;
    private String mFaceToken;
    private String mFaceUserId;
    private String mFaceFirstName;
    private String mFaceLastName;
    private String mFaceEmail;
    private String mFaceGender;

    /**
     * Passed to the login button as its read permissions; "email" is the only one requested.
     */
    private final List<String> mFaceReadPermissions = Arrays.asList("email");

    /**
     * True from the moment a "me" request is sent until its result, a failure or a missing email
     * clears it; it keeps onSessionStateChange from sending a second request.
     */
    private Boolean mFaceDataRequestRunning = false;

    /**
     * Calls getView() without a null check, so it must only run while the fragment's view exists.
     */
    private void setButtonsEnabled(boolean enabled) {

        Button btnLoginWithLoyalty = (Button) getView().findViewById(R.id.btnLoginWithLoyalty);
        btnLoginWithLoyalty.setEnabled(enabled);

        Button btnRegister = (Button) getView().findViewById(R.id.btnRegister);
        btnRegister.setEnabled(enabled);

        Button btnTermsOfUsage = (Button) getView().findViewById(R.id.btnTermsOfUsage);
        btnTermsOfUsage.setEnabled(enabled);

        Button btnResetPassword = (Button) getView().findViewById(R.id.btnResetPassword);
        btnResetPassword.setEnabled(enabled);
    }

    /**
     * The ids and login type are stored before the callback, so the activity can read the
     * signed-in user when it handles onLoginSuccessful.
     */
    public void goToHome(Long userId, Long srvUserId, String pLoginType) {
        Preferences.storeUser(userId, srvUserId, pLoginType);

        if (mCallbacks != null) {
            mCallbacks.onLoginSuccessful();
        }
    }

    ////// Helpers //////
    private boolean validateInput(EditText editEmail, EditText editPassword) {
        // Only the email is checked: a trimmed empty email shows a toast and returns false, while
        // the password field is passed in but not inspected.
        boolean valid = true;

        String email = editEmail.getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_email_empty), Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    private User getUser(Long srvUserId) {
        // Looks up the local user by its server id; unique() gives null when no row matches, which
        // the login branch treats as "nothing to save".
        QueryBuilder<User> qb = DatabaseHelper.getInstance().daoSession.getUserDao().queryBuilder();
        User user = qb
                .where(UserDao.Properties.SrvUserId.eq(srvUserId))
                .unique();
        return user;
    }
}
