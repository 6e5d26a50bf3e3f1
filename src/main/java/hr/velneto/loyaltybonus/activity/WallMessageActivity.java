/*
 * Opens one of two screens in the drawer layout, chosen from the launching intent's extras: a list
 * of likes when a positive wall message id is given, otherwise a form for posting a new wall
 * message prefilled with the given text, partner id and office id. The posting fragment reports
 * completion through onMessagePostDone, which leaves the screen with the same reverse slide used
 * for the back key.
 */
package hr.velneto.loyaltybonus.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import hr.velneto.loyaltybonus.R;

/**
 * Also serves as the post fragment's callback target, so that fragment must be hosted here or in
 * another implementer.
 */
public class WallMessageActivity extends BaseActivity implements WallMessagePostFragment.Callbacks {
    public static final String ARG_WALL_MESSAGE_ID = "WALL_MESSAGE_ID";
    public static final String ARG_WALL_MESSAGE = "WALL_MESSAGE";
    public static final String ARG_SRV_PARTNER_ID = "SRV_PARTNER_ID";
    public static final String ARG_SRV_OFFICE_ID = "SRV_OFFICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        setContentView(R.layout.activity_drawer_base);
        Toolbar toolbar = InitializeToolbar();
        InitialiseNavigationDrawer(toolbar);
        setDisplayHomeUp(true);

        // On recreation the fragment manager restores the existing fragment itself; replacing it
        // again here would discard that restored instance and its state.
        if (savedInstanceState == null) {
            Long wallMessageId = 0L;
            String wallMessage = null;
            Long srvPartnerId = 0L;
            Long srvOfficeId = 0L;
            //check arguments
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // get id if provided
                wallMessageId = extras.getLong(ARG_WALL_MESSAGE_ID, 0);
                // With extras present but no text key the message is "", while with no extras at
                // all it stays null.
                wallMessage = extras.getString(ARG_WALL_MESSAGE, "");
                srvPartnerId = extras.getLong(ARG_SRV_PARTNER_ID, 0);
                srvOfficeId = extras.getLong(ARG_SRV_OFFICE_ID, 0);
            }
            // if id provided
            if (wallMessageId > 0) {
                // initialize like list fragment with wall message id
                BaseFragment fragment = WallMessageLikeListFragment.newInstance(wallMessageId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                        .commit();
            } else {
                // initialize post fragment to post new wall message
                BaseFragment fragment = WallMessagePostFragment.newInstance(wallMessage, srvPartnerId, srvOfficeId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                        .commit();
            }
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing slide mirrors the slide-in set in onCreate.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onMessagePostDone() {
        // go back where you come from
        onBackPressed();
    }

}
