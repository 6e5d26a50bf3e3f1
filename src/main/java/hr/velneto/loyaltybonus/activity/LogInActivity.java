package hr.velneto.loyaltybonus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.User;

/**
 * Launcher: shows the splash screen (automatic log in), then the log in and register screens, and
 * leaves for the home screen or for the notification the app was opened with.
 */
public class LogInActivity extends BaseActivity implements SplashScreenFragment.Callbacks,
        LogInFragment.Callbacks,
        RegisterFragment.Callbacks {

    public static final String ARG_USER_NOTIFICATION_SRV_ID = "USER_NOTIFICATION_SRV_ID";

    /**
     * A null id is stored as 0, which the splash screen reads as "no notification to open".
     */
    public static Intent newInstance(Context packageContext, Long pSrvUserNotificationId) {
        Intent intent = new Intent(packageContext, LogInActivity.class);
        intent.putExtra(ARG_USER_NOTIFICATION_SRV_ID, pSrvUserNotificationId != null ? pSrvUserNotificationId : 0L);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_base);
        Toolbar toolbar = InitializeToolbar();
        InitialiseNavigationDrawer(toolbar);
        // Nobody is logged in yet, so the drawer stays shut and only Up (on the register screen)
        // is shown.
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        showUpButton(getSupportFragmentManager().getBackStackEntryCount() > 0);

        if (savedInstanceState == null) {
            Long srvUserNotificationId = 0L;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                srvUserNotificationId = extras.getLong(ARG_USER_NOTIFICATION_SRV_ID, 0L);
            }

            BaseFragment fragment = SplashScreenFragment.newInstance(srvUserNotificationId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        showUpButton(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    private void showUpButton(boolean pVisible) {
        if (pVisible) {
            setDisplayHomeUp(true);
        } else if (getSupportActionBar() != null) {
            // setDisplayHomeUp(false) would show the drawer indicator, so both are hidden here.
            SetDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Home pulls all data from the server first.
     */
    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.ARG_SYNC_DATA, true);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }

    // SPLASH SCREEN
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void goToLogInScreen() {
        // The splash screen is replaced without a back stack entry, so Back leaves the app.
        BaseFragment fragment = LogInFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left)
                .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                .commit();
    }

    @Override
    public void goToHomeScreen() {
        goHome();
    }

    @Override
    public void goToUserNotificationDetailsScreen(Long srvUserNotificationId) {
        Intent intent = UserNotificationActivity.newInstance(this, null, srvUserNotificationId);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }

    // LOG IN
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onLoginSuccessful() {
        goHome();
    }

    @Override
    public void onRegisterSelected(User userOfFacebook) {
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        BaseFragment newFragment = RegisterFragment.newInstance(userOfFacebook);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    // REGISTER
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onRegisterSuccessful() {
        goHome();
    }
}
