/*
 * Shows a splash screen while it checks for Google Play Services and tries to log the saved user
 * back in, then sends the host activity to the login, home or notification details screen.
 * onResume starts the checks, and a thread started in onCreate waits until the init, Play Services
 * and login flags are all true, then calls LogIn on the UI thread. A stored Loyalty user or a
 * cached open Facebook session leads to a server login request; a successful login then registers
 * for push notifications, and that reply ends the login check. The listeners, callbacks and
 * dialogs report back only by setting these shared flags.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.dao.query.QueryBuilder;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;
import hr.velneto.loyaltybonus.view.MyAlertDialog;

import java.io.IOException;

public class SplashScreenFragment extends BaseFragment {
    /**
     * Passed to the Play Services error dialog so that onActivityResult can tell its result apart
     * from other requests.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    /**
     * Bundle key for the server id of a user notification; newInstance stores 0 for a null id, and
     * 0 means no notification screen is opened.
     */
    public static final String ARG_USER_NOTIFICATION_SRV_ID = "USER_NOTIFICATION_SRV_ID";

    /**
     * Set in onAttach and cleared in onDetach. Every navigation call checks it for null, so a host
     * that doesn't implement Callbacks gets no navigation at all.
     */
    private Callbacks mCallbacks;

    // GCM variables
    GoogleCloudMessaging mGcm;
    /**
     * Read from preferences during initialization and overwritten with the id returned by GCM
     * registration.
     */
    String mRegId;

    /**
     * Read from the arguments in onCreateView; LogIn opens the notification details screen only
     * when this is greater than 0.
     */
    Long mSrvUserNotificationId;

    /**
     * Minimum splash time in milliseconds, slept before the thread first checks the flags.
     */
    private final int SPLASH_SCREEN_LENGTH = 1000;
    /**
     * Set at the end of InitializeApplication, after the login check has started but usually
     * before its asynchronous requests finish.
     */
    protected boolean isInitialized = false;
    /**
     * Set when Play Services are available, when the error can't be recovered, or when the user
     * confirms the missing-services dialog. A shown recovery dialog leaves it false until one of
     * these happens.
     */
    protected boolean isGooglePlayCheckFinished = false;
    /**
     * Reset on every login check. It is set true when no auto-login applies, when any login or
     * registration request ends, or when registration throws.
     */
    protected boolean isLoginCheckFinished = false;
    /**
     * Chooses between the home/notification route and the login screen once the thread calls
     * LogIn.
     */
    protected boolean isLoginSuccessful = false;

    public static SplashScreenFragment newInstance(Long pSrvUserNotificationId) {
        SplashScreenFragment fragment = new SplashScreenFragment();
        Bundle args = new Bundle();
        // A null id is stored as 0 because a Bundle long can't hold null.
        args.putLong(ARG_USER_NOTIFICATION_SRV_ID, pSrvUserNotificationId == null ? 0 : pSrvUserNotificationId);
        fragment.setArguments(args);
        return fragment;
    }

    public SplashScreenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting here rather than in onResume means one wait thread for each fragment instance,
        // even though the checks run again on every resume.
        splashScreenThread.start();
    }

    /**
     * Navigation waits on three flags: at least SPLASH_SCREEN_LENGTH ms always pass, then the
     * flags are polled every 500 ms until all three are true. If a flag is never set, the thread
     * polls until the fragment leaves its activity, and no screen follows.
     */
    Thread splashScreenThread = new Thread() {
        public void run() {
            try {
                sleep(SPLASH_SCREEN_LENGTH);
                while (!(isInitialized &&
                         isGooglePlayCheckFinished &&
                         isLoginCheckFinished) && getActivity() != null) {
                    sleep(500);
                }
            } catch (Exception e) {
                Common.LogException(TAG, "Splash screen thread exception.", e);
            } finally {
                // Skip navigation if the fragment has left its activity or the activity is
                // already finishing
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogIn();
                        }
                    });
                }
            }
        }
     };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        mSrvUserNotificationId = 0L;
        if (getArguments() != null) {
            // Defaults to 0 if the key is missing, which LogIn treats as no notification to open.
            mSrvUserNotificationId = getArguments().getLong(ARG_USER_NOTIFICATION_SRV_ID, 0);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
        // Runs on every resume. This restarts the Play Services and login checks, for example
        // after the user comes back from the Play Services recovery screen.
        InitializeApplication();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_CANCELED) {
                    // Only a cancelled recovery shows the missing-services dialog here. Any other
                    // result is handled by the checks that run again in onResume.
                    showGooglePlayMissingDialog();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void LogIn() {
        if (isLoginSuccessful) {
            // A notification id wins over the home screen only after a successful login. A failed
            // login always goes to the login screen.
            if (mSrvUserNotificationId > 0 &&
                mCallbacks != null) {
                mCallbacks.goToUserNotificationDetailsScreen(mSrvUserNotificationId);
            } else {
                goHome();
            }
        } else {
            goToLogIn();
        }
    }

    /**
     * greenDAO unique() returns null when no row has this server id and throws if more than one
     * row matches.
     */
    private User getUser(Long srvUserId) {
        QueryBuilder<User> queryBuilder = DatabaseHelper.getInstance().daoSession.getUserDao().queryBuilder();
        User user = queryBuilder
                .where(UserDao.Properties.SrvUserId.eq(srvUserId))
                .unique();
        return user;
    }

    private void CheckLoggedInUser() {
        // Both flags are reset so that an earlier run can't let the splash thread move on before
        // this check finishes.
        isLoginCheckFinished = false;
        isLoginSuccessful = false;

        // Auto-login needs a local user id, a server user id (both non-zero) and the auto-login
        // setting on. Otherwise the method falls through and ends the check as a failed login.
        if (!Preferences.getUserId().equals(0L) &&
                !Preferences.getSrvUserId().equals(0L) &&
                Preferences.getAutomaticallyLogIn())
        {
            String loginType = Preferences.getLoginType();

            if (loginType != null && loginType.equals("Loyalty")) {
                User user = getUser(Preferences.getSrvUserId());
                String email = user != null && user.getEmail() != null ? user.getEmail().trim() : null;
                // Credentials come from the locally stored User row. A missing row or missing
                // field sends null to the login request, and values are trimmed first.
                String password = user != null && user.getPassword() != null ? user.getPassword().trim() : null;

                AzureRequestHelper.LoginRequest(((BaseActivity)getActivity()).getSpiceManager(), azureRequestListener,
                        loginType, email, password, null);
                // Returning leaves isLoginCheckFinished false; azureRequestListener sets it when
                // the server replies.
                return;
            } else if (loginType != null && loginType.equals("Facebook")) {
                Session session = Session.getActiveSession();
                if (session == null) {
                    session =
                            Session.openActiveSessionFromCache(getActivity());
                }

                // Only an open session starts the Graph "me" request. A closed or missing session
                // ends the check as a failed login.
                if (session != null && session.isOpened()) {
                    Request.newMeRequest(session, graphUserCallback).executeAsync();
                    return;
                }
            }
        }

        isLoginCheckFinished = true;
    }

    public void goHome() {
        if (mCallbacks != null) {
            mCallbacks.goToHomeScreen();
        }
    }

    private void goToLogIn() {
        // Clears the saved user so the next launch doesn't try to log in automatically again.
        Preferences.clearUserPreferences();
        if (mCallbacks != null) {
            mCallbacks.goToLogInScreen();
        }
    }

    private void InitializeApplication() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            mGcm = GoogleCloudMessaging.getInstance(getActivity());
            // Gives an empty string when the stored id is empty or was saved under a different app
            // version code.
            mRegId = getGCMRegistrationId();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }

        // Runs whether or not Play Services are present, so the login check doesn't wait on the
        // Play Services dialogs.
        CheckLoggedInUser();

        isInitialized = true;
    }

    /** Check the device to make sure it has the Google Play Services APK. If
     *  it doesn't, display a dialog that allows users to download the APK from
     *  the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        REQUEST_CODE_RECOVER_PLAY_SERVICES, playServiceCancelListener).show();
            } else {
                Common.showAlert(getActivity(), getResources().getString(R.string.alert_dialog_device_not_supported));
                // An unrecoverable error ends the Play Services check at once; the alert only
                // informs the user.
                isGooglePlayCheckFinished = true;
            }
            return false;
        }

        isGooglePlayCheckFinished = true;
        return true;
    }
    /**
     * Cancelling the recovery dialog, for example with Back, leads to the same missing-services
     * dialog as a cancelled activity result.
     */
    DialogInterface.OnCancelListener playServiceCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface arg0) {
            showGooglePlayMissingDialog();
        }
    };

    private void showGooglePlayMissingDialog() {
        MyAlertDialog builder = new MyAlertDialog(getActivity());
        AlertDialog alert = builder.setMessage(getResources().getString(R.string.alert_dialog_google_play_missing))
                                   .setCancelable(false)
                                   .setPositiveButton(R.string.action_ok, playServiceOkDismissListener)
                                   .create();
        alert.show();
        builder.setButtonStyle(alert);
    }
    DialogInterface.OnClickListener playServiceOkDismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            isGooglePlayCheckFinished = true;
        }
    };

    private String getGCMRegistrationId() {
        String registrationId = Preferences.getGCMRegistrationId();
        if (registrationId.isEmpty()) {
            // A stored empty id stays empty, which means no usable registration exists.
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = Preferences.getAppVersionCode();
            int currentVersion = Common.getAppVersionCode();
            // Example: an id saved under version code 3 while the app now has code 4 is dropped
            // and returns "".
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }

        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (mGcm == null) {
                        // The GCM instance may be missing when Play Services failed their check,
                        // so it is created here on the background thread.
                        mGcm = GoogleCloudMessaging.getInstance(getActivity());
                    }
                    mRegId = mGcm.register("YOUR_GCM_SENDER_ID");
                    // The reply arrives in azureRequestListener as USER_NOTIFICATION_REGISTER, and
                    // that ends the login check.
                    AzureRequestHelper.RegisterForUserNotifications(((BaseActivity)getActivity()).getSpiceManager(),
                                                                    azureRequestListener,
                                                                    mRegId);
                } catch (IOException | RuntimeException ex) {
                    // A runtime exception comes from a fragment that left its activity meanwhile.
                    Common.LogException(TAG, "Exception trying to register for notifications.", ex);
                    // isLoginSuccessful is already true at this point, so a failed registration
                    // still lets the splash go on as logged in.
                    isLoginCheckFinished = true;
                }

                return null;
            }
        }.execute(null, null, null);
    }

    Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
        @Override public void onCompleted(GraphUser user, Response response) {
            // A null user means the Graph request failed; it falls through and is treated as a
            // failed login.
            if (user != null) {
                try {
                    String token = Session.getActiveSession().getAccessToken();
                    String id = user.getId();
                    Object email = user.getProperty("email");
                    // The email property may be absent on the Graph user, in which case an empty
                    // string is sent.
                    String emailStr = email == null ? "" : email.toString();
                    String loginType = "Facebook";

                    AzureRequestHelper.LoginRequest(((BaseActivity)getActivity()).getSpiceManager(), azureRequestListener,
                                                    loginType, emailStr, token, id);
                    return;
                } catch(Exception e) {
                    Common.LogException(TAG, "Exception while getting facebook user data.", e);
                }
            }

            isLoginCheckFinished = true;
            isLoginSuccessful = false;
        }
    };

    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String response, Object srvId) {
            // With the activity gone the flags stay unset, and the splash thread also stops,
            // because its loop ends when getActivity() returns null.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            super.onSuccessListener(requestType, response, srvId);

            switch(requestType) {
            case "LOYALTY_LOGIN":
            case "FACEBOOK_LOGIN":
                // For both login types the server id is expected to be a Long that matches a local
                // User row stored by the request.
                Long srvUserId = (Long)srvId;
                User user = getUser(srvUserId);
                if (user == null) {
                    // A login reply without a local user row counts as a failed login.
                    isLoginCheckFinished = true;
                    isLoginSuccessful = false;
                } else {
                    isLoginSuccessful = true;
                    // The login check stays open until the notification registration answers, so
                    // navigation waits for it.
                    registerInBackground();
                }
                break;
            case "USER_NOTIFICATION_REGISTER":
                isLoginCheckFinished = true;
                break;

            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String error) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            super.onFailureListener(requestType, errorType, error);

            switch(requestType) {
            case "LOYALTY_LOGIN":
            case "FACEBOOK_LOGIN":
                isLoginCheckFinished = true;
                isLoginSuccessful = false;
                break;
            case "USER_NOTIFICATION_REGISTER":
                isLoginCheckFinished = true;
                // Failing to register for notifications doesn't undo a successful login.
                isLoginSuccessful = true;
                break;
            }
        }
    };

    /**
     * Must be implemented by the host activity; the fragment calls exactly one of these when the
     * splash ends.
     */
    public interface Callbacks {
        void goToLogInScreen();
        void goToHomeScreen();
        void goToUserNotificationDetailsScreen(Long srvUserNotificationId);
    }
}
