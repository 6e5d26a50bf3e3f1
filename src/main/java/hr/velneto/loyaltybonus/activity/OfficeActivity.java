/*
 * Hosts one office screen inside the shared drawer layout, choosing the first fragment from the
 * launch intent and swapping in later ones as the office list reports selections. newInstance
 * packs the office id, partner id, start screen and near-me flag into extras. onCreate reads them
 * back and places the map, list or details fragment in frame_container. Later navigation goes
 * through the OfficeListFragment.Callbacks methods, which replace the current fragment and push it
 * on the back stack so Back returns to it. Matching slide animations run on entry and on Back.
 */
package hr.velneto.loyaltybonus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.custom.TableReservation;

public class OfficeActivity extends BaseActivity implements OfficeListFragment.Callbacks {
    public static final String ARG_OFFICE_ID = "OFFICE_ID";
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_INIT_ACTION_TYPE = "ARG_INIT_ACTION_TYPE";
    public static final String ARG_OFFICE_MAP_ZOOM_NEAR_ME = "OFFICE_MAP_ZOOM_NEAR_ME";
    public enum InitActionType { OfficesMap, OfficeList, OfficeDetails };

    /**
     * Null ids are stored as 0, which the list fragment treats as no partner filter and the
     * details fragment as no office. The enum travels as a Serializable extra.
     */
    public static Intent newInstance(Context packageContext, InitActionType pInitActionType, Long pOfficeId, Long pPartnerId, boolean pOfficeMapZoomNearMe) {
        Intent intent = new Intent(packageContext, OfficeActivity.class);
        intent.putExtra(ARG_OFFICE_ID, pOfficeId != null ? pOfficeId : 0);
        intent.putExtra(ARG_PARTNER_ID, pPartnerId != null ? pPartnerId : 0);
        intent.putExtra(ARG_INIT_ACTION_TYPE, pInitActionType);
        intent.putExtra(ARG_OFFICE_MAP_ZOOM_NEAR_ME, pOfficeMapZoomNearMe);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the forward slide; onBackPressed plays the reverse pair so entering and leaving
        // mirror each other.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        setContentView(R.layout.activity_drawer_base);

        Toolbar toolbar = InitializeToolbar();
        InitialiseNavigationDrawer(toolbar);
        setDisplayHomeUp(true);

        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // that was showing, and adding one here would replace it.
        if (savedInstanceState == null) {
            Long officeId = 0L;
            Long partnerId = 0L;
            boolean officeMapZoomNearMe = false;
            // Defaults used when the activity is started without extras. For example, a plain
            // intent opens the full office list with partner 0.
            InitActionType initActionType = InitActionType.OfficeList;
            Bundle args = getIntent().getExtras();
            if (args != null) {
                officeId = args.getLong(ARG_OFFICE_ID, 0);
                partnerId = args.getLong(ARG_PARTNER_ID, 0);
                officeMapZoomNearMe = args.getBoolean(ARG_OFFICE_MAP_ZOOM_NEAR_ME, false);
                initActionType = (InitActionType)args.getSerializable(ARG_INIT_ACTION_TYPE);
            }

            // Each case puts exactly one fragment in frame_container without a back-stack entry,
            // so Back from this first screen leaves the activity.
            switch (initActionType) {
                case OfficesMap:
                    BaseFragment officeMapFragment = OfficesMapFragment.newInstance(partnerId, officeMapZoomNearMe);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, officeMapFragment, officeMapFragment.getFragmentTag())
                            .commit();
                    break;
                case OfficeList:
                    BaseFragment officeListFragment = OfficeListFragment.newInstance(partnerId, null);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, officeListFragment, officeListFragment.getFragmentTag())
                            .commit();
                    break;
                case OfficeDetails:
                    BaseFragment officeDetailsFragment = OfficeDetailsFragment.newInstance(officeId);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, officeDetailsFragment, officeDetailsFragment.getFragmentTag())
                            .commit();
                    break;
            }
        }
        // Registered on every creation, including recreation, so the activity is told about
        // back-stack changes made by the navigation methods below.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Opens the details of the chosen office. The current fragment's tag names the back-stack
     * entry. The four animations cover enter, exit, pop-enter and pop-exit, so Back slides the
     * previous fragment in again from the left.
     */
    @Override
    public void onOfficeSelected(Long pOfficeId, TableReservation pTableReservation) {
        BaseFragment newFragment = OfficeDetailsFragment.newInstance(pOfficeId);
        BaseFragment currFragment =
                (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onOfficesNearMapSelected(Long pPartnerId) {
        // Shows the partner's offices on a map zoomed near the user, because the flag is passed as
        // true. It is stacked the same way as onOfficeSelected.
        BaseFragment newFragment = OfficesMapFragment.newInstance(pPartnerId, true);
        BaseFragment currFragment =
                (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }
}
