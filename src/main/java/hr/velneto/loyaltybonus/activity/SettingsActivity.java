package hr.velneto.loyaltybonus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import hr.velneto.loyaltybonus.R;

/**
 * Hosts the settings and, pushed over them, the user profile.
 */
public class SettingsActivity extends BaseActivity implements SettingsFragment.Callbacks,
        UserProfileFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        setContentView(R.layout.activity_drawer_base);
        Toolbar toolbar = InitializeToolbar();
        InitialiseNavigationDrawer(toolbar);
        setDisplayHomeUp(true);
        // Select the settings menu item
        setDrawerSelectedItem(NavigationDrawerFragment.LIST_ITEM_SETTINGS);

        if (savedInstanceState == null) {
            BaseFragment fragment = SettingsFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }


    @Override
    public void onUserProfileSelected() {
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        BaseFragment newFragment = UserProfileFragment.newInstance();

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    /**
     * The language is stored and the local data were emptied (all but the user), so the app starts
     * over at home, which pulls the data again in the new language. Screens opened before show the
     * old language, so the whole task is replaced.
     */
    @Override
    public void onLanguageChanged() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.ARG_SYNC_DATA, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onUserDetailsDone() {
        // Back to the settings, which read the saved user again.
        getSupportFragmentManager().popBackStack();
    }
}
