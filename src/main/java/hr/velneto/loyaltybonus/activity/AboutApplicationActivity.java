/*
 * Shows the about screen inside the shared drawer layout: it slides in, sets up the toolbar,
 * drawer and Up button, then places AboutApplicationFragment in the frame container.
 */
package hr.velneto.loyaltybonus.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import hr.velneto.loyaltybonus.R;

/**
 * Hosts the about screen. The drawer must be set up, because the fragment selects its drawer item.
 */
public class AboutApplicationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        setContentView(R.layout.activity_drawer_base);
        Toolbar toolbar = InitializeToolbar();
        InitialiseNavigationDrawer(toolbar);
        setDisplayHomeUp(true);

        // Only on a first start, because after recreation the fragment manager restores the
        // fragment itself and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            BaseFragment fragment = AboutApplicationFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }
}
