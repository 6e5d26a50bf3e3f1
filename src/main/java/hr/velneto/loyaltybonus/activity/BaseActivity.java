/*
 * Base for the app's activities. It holds a RoboSpice manager that runs between onStart and
 * onStop, a progress dialog created in onCreate, the custom toolbar title and the optional
 * navigation drawer. InitializeToolbar sets up the toolbar and InitialiseNavigationDrawer sets up
 * the drawer with it; until those run, mTitle and the drawer fields are null and most title
 * setters and drawer helpers skip their work. Drawer callbacks either move HomeActivity's pager or
 * start HomeActivity and finish the current screen. The inner listener turns failed web-service
 * calls into a version check or a warning alert, then dismisses the progress dialog.
 */
package hr.velneto.loyaltybonus.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.network.AzureRequestListener;
import hr.velneto.loyaltybonus.network.MyRetrofitGsonSpiceService;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

public abstract class BaseActivity extends ActionBarActivity implements FragmentManager.OnBackStackChangedListener, NavigationDrawerFragment.Callbacks {

    /**
     * Static, so one value is shared by every activity instance. Each constructor overwrites it,
     * so it holds the simple name of the most recently constructed subclass, which is not
     * necessarily this one.
     */
    protected static String TAG;

    /**
     * Mirrors the last value passed to setDisplayHomeUp.
     */
    protected Boolean mUpButtonEnabled = false;

    /**
     * Stays null when the layout has no DrawerLayout with id drawer_layout; onBackPressed checks
     * for that case.
     */
    protected DrawerLayout mDrawerLayout;
    public NavigationDrawerFragment mNavigationDrawerFragment;

    protected TextView mTitle;

    // Stuff for Progress Dialog //
    protected MyProgressDialog progressDialog;

    public MyProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * The SpiceManager is created here, bound to MyRetrofitGsonSpiceService, so it already exists
     * when onStart starts it.
     */
    public BaseActivity() {
        TAG = getClass().getSimpleName();

        spiceManager = new SpiceManager(MyRetrofitGsonSpiceService.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new MyProgressDialog(this);
    }

    @Override
    protected void onStart() {
        // Each onStart starts the manager and each onStop pairs it with shouldStop, so requests
        // are tied to the visible period of the activity.
        spiceManager.start(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press: the drawer closes and the activity stays. Normal
        // back handling and the slide-out animation run only when there is no drawer or it is
        // closed.
        if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        else {
            super.onBackPressed();
            //Standard consistent transition animation all over the app
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Returns true for the two handled items and hands any other id to the superclass.
        switch(id){

            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);

                //Standard consistent transition animation across all activites etc
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                break;

            case R.id.action_log_out:
                LogOut();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    ///////////// Spice lib - start ///////////
    private SpiceManager spiceManager;

    public SpiceManager getSpiceManager(){
        return spiceManager;
    }
    ///////////// Spice lib - end ///////////

    //
    // Following code handles up navigation clicks
    // including support to old api versions
    //

    @Override
    public void onBackStackChanged()
    {
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up pops one fragment transaction when the support back stack has entries; for example,
        // with 2 entries it leaves 1. With 0 entries it falls back to onBackPressed, which may
        // close the drawer or leave the activity. Returning true marks the event handled either
        // way.
        boolean backStackExist = getSupportFragmentManager().getBackStackEntryCount() > 0;

        if (backStackExist)
        {
            getSupportFragmentManager().popBackStack();
        }
        else {
            onBackPressed();
        }

        return true;
    }


    @Override
    public boolean onNavigateUp()
    {
        // Same handling as onSupportNavigateUp, for the framework's own up callback, so both paths
        // behave alike.
        boolean canPop = getSupportFragmentManager().getBackStackEntryCount() > 0;
        if (canPop)
        {
            getSupportFragmentManager().popBackStack();
        }
        else {
            onBackPressed();
        }

        return true;
    }

    ////////////// END - Navigation up event tweaking ////////

    private void LogOut() {

        // Clear preferences when logging out
        Preferences.clearUserPreferences();

        //return to log in activity screen
        Intent intent = new Intent(this, LogInActivity.class);
        // Preferences are cleared before the log-in screen starts, so it opens with no stored
        // user; finish removes only this activity.
        startActivity(intent);

        //Finish activity
        finish();
    }

    public void setDisplayHomeUp(Boolean visible) {

        // Showing the up arrow turns the drawer indicator off, and hiding it turns the indicator
        // on. setHomeButtonEnabled follows visible, while setDisplayHomeAsUpEnabled is passed true
        // regardless.
        mUpButtonEnabled = visible;

        SetDrawerIndicatorEnabled(!visible);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(visible);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    //Initialize toolbar
    public Toolbar InitializeToolbar() {
        // Needs the layout to contain myToolbar and myTitle. The default title is hidden, and the
        // font asset is loaded on each call and applied to the custom title TextView instead.
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);

        this.setSupportActionBar(toolbar);

        //Hide default title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Exo-Bold.ttf");

        mTitle = (TextView)findViewById(R.id.myTitle);
        mTitle.setTypeface(font);

        return toolbar;
    }

    public void toolbarVisible(boolean isVisible) {
        // Looks the toolbar up again rather than keeping a field, and does nothing when the layout
        // has none.
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);

        if (toolbar != null) {
            toolbar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    //Set title of the header
    public void setActionBarTitle(String pTitle, Integer pColorResId, Integer pTextSize) {

        // Returns early before InitializeToolbar has set mTitle. Each null argument leaves that
        // attribute unchanged; for example, (null, null, 16) only changes the size, which
        // setTextSize takes in scaled pixels.
        if (mTitle == null)
            return;

        if (pTitle != null)
            mTitle.setText(pTitle);

        if (pColorResId != null)
            mTitle.setTextColor(getResources().getColor(pColorResId));

        if (pTextSize != null)
            mTitle.setTextSize(pTextSize);
    }

    public void setActionBarTitle(String pTitle) {
        // Defaults to the green text colour at size 20.
        setActionBarTitle(pTitle, R.color.app_text_green, 20);
    }

    //Set title of the header
    public void setActionBarTitle(Integer pTitleResId, Integer pColorResId, Integer pTextSize) {

        if (mTitle == null)
            return;

        if (pTitleResId != null)
            mTitle.setText(pTitleResId);

        if (pColorResId != null)
            mTitle.setTextColor(getResources().getColor(pColorResId));

        if (pTextSize != null)
            mTitle.setTextSize(pTextSize);
    }

    public void setActionBarTitle(int pResId){
        // Calls the Integer overload through autoboxing, so the int is treated as a string
        // resource id with the same green, size 20 defaults.
        setActionBarTitle(pResId, R.color.app_text_green, 20);
    }


    /**
     * Initializing navigation drawers
     */
    public void InitialiseNavigationDrawer(Toolbar pToolbar){
        // Set up DrawerLayout with Drawer Toggle
        View v = findViewById(R.id.drawer_layout);
        // The instanceof check also rejects null, leaving mDrawerLayout null for layouts without a
        // drawer.
        if(v instanceof DrawerLayout) {
            mDrawerLayout = (DrawerLayout) v;
        }

        // Set up navigation drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_left_navigation_drawer);

        // The drawer fragment is optional as well; when it is found, it is handed the toolbar.
        if(mNavigationDrawerFragment != null){
            mNavigationDrawerFragment.InitialiseNavigationDrawer(pToolbar);
        }
    }


    public void SetDrawerIndicatorEnabled(boolean pEnabled){
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.SetDrawerIndicatorEnabled(pEnabled);
    }


    /**
     * * * * * * * * * * * NAVIGATION DRAWER - START * * * * * * * * * * *
     */
    @Override
    public void onDrawerMessageSelected() {
        // Passes null for both extra arguments of UserNotificationActivity.newInstance.
        Intent intent = UserNotificationActivity.newInstance(this, null, null);
        startActivity(intent);
    }

    @Override
    public void onDrawerCardSelected() {
        // Inside HomeActivity, the home pager switches to page 0. The lookup returns null unless
        // HomeFragment was added with its class simple name as tag. In any other activity,
        // HomeActivity is started and this activity finishes.
        if (this instanceof HomeActivity) {
            HomeFragment fragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());

            fragment.getViewPager().setCurrentItem(0);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDrawerOfferSelected() {
        // Same pattern as the card item, targeting pager page 2.
        if (this instanceof HomeActivity) {
            HomeFragment fragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());

            fragment.getViewPager().setCurrentItem(2);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDrawerCouponSelected() {
        // Same pattern, targeting pager page 1.
        if (this instanceof HomeActivity) {
            HomeFragment fragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());

            fragment.getViewPager().setCurrentItem(1);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDrawerWallSelected() {
        // Same pattern, targeting pager page 3.
        if (this instanceof HomeActivity) {
            HomeFragment fragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());

            fragment.getViewPager().setCurrentItem(3);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public void onDrawerLogOutSelected() {
        LogOut();
    }

    @Override
    public void onDrawerSettingsSelected() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onDrawerAboutSelected() {
        Intent intent = new Intent(this, AboutApplicationActivity.class);
        startActivity(intent);
        //Standard consistent transition animation across all activites etc
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    //Set correct section on drawer
    public void setDrawerSelectedItem(int pDrawerPosition){
        // Unlike the other drawer helpers, this one has no null check, so
        // InitialiseNavigationDrawer must already have found the drawer fragment.
        mNavigationDrawerFragment.SetSelectedItem(pDrawerPosition);
    }

    public void RefreshNavigationDrawerNotificationCounter() {
        if(mNavigationDrawerFragment != null){
            mNavigationDrawerFragment.SetNavigationDrawerNotificationCounter();
        }
    }

    ///////////////////////////////
    /////// Azure WS Listener /////
    ///////////////////////////////
    class BaseAzureRequestListener implements AzureRequestListener {

        /**
         * Success does nothing at this level.
         */
        @Override
        public void onSuccessListener(String requestType, String message, Object response) {

        }

        /**
         * As a non-static inner class, the listener reads this activity's progress dialog. A
         * wrong-version error goes to Common.manageVersion; any other error shows its message in a
         * warning alert only when the message is non-empty. The dialog is dismissed in both cases.
         */
        @Override
        public void onFailureListener(String requestType, String errorType, String message) {

            MyProgressDialog progressDialog = getProgressDialog();
            //PROGRESS DIALOG CONTROLL
            switch (errorType) {
                // A switch on a String compares with equals, so only this exact error type takes
                // the version branch.
                case "AZURE_CODE_WRONG_VERSION":
                    Common.manageVersion(BaseActivity.this, message);
                    break;
                default:

                    if (message != null && !message.isEmpty()) {
                        progressDialog.setDismissAlert(message, R.string.alert_dialog_title_warning);
                    }
            }
            progressDialog.Dismiss();
        }
    }
    ///////////////////////////////////
}
