/*
 * Drawer-based activity that shows a partner's details and routes the AboutPartnerFragment
 * callbacks. newInstance packs a partner id, a card id and a card-group id into the intent.
 * onCreate reads them back and, on a fresh start with a nonzero partner id, puts
 * AboutPartnerFragment into frame_container. Partner and card text screens replace that fragment
 * on the back stack. Offices, offers, coupons, card details and card creation instead start other
 * activities with slide animations.
 */
package hr.velneto.loyaltybonus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.util.Common;

public class AboutPartnerActivity extends BaseActivity implements AboutPartnerFragment.Callbacks {
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_CARD_ID = "CARD_ID";
    public static final String ARG_CARD_GROUP_ID = "CARD_GROUP_ID";

    /**
     * Null ids become 0L so onCreate can treat 0 as absent; for example, newInstance(ctx, 5L,
     * null, null) carries 5, 0 and 0.
     */
    public static Intent newInstance(Context packageContext, Long pPartnerId, Long pCardId, Long pCardGroupId) {
        Intent intent = new Intent(packageContext, AboutPartnerActivity.class);
        intent.putExtra(ARG_PARTNER_ID, pPartnerId != null ? pPartnerId : 0L);
        intent.putExtra(ARG_CARD_ID, pCardId != null ? pCardId : 0L);
        intent.putExtra(ARG_CARD_GROUP_ID, pCardGroupId != null ? pCardGroupId : 0L);
        return intent;
    }

    // ACTIVITY EVENTS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides this screen in from the right on entry; onBackPressed plays the mirror pair.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        setContentView(R.layout.activity_drawer_base);

        // The toolbar is created first because the navigation drawer is set up with it.
        Toolbar toolbar = InitializeToolbar();
        InitialiseNavigationDrawer(toolbar);
        setDisplayHomeUp(true);

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and replacing it would discard that restored state.
        if (savedInstanceState == null) {
            Long partnerId = 0L;
            Long cardId = 0L;
            Long cardGroupId = 0L;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                partnerId = extras.getLong(ARG_PARTNER_ID, 0L);
                cardId = extras.getLong(ARG_CARD_ID, 0L);
                cardGroupId = extras.getLong(ARG_CARD_GROUP_ID, 0L);
            }

            // Only the partner id is tested; with 0 nothing is added and the container stays
            // empty.
            if (partnerId == 0L) {
                Common.LogException(TAG, "OnCreate called: " + ARG_PARTNER_ID + " or " + ARG_CARD_ID + " is null.");
            } else {
                BaseFragment fragment = AboutPartnerFragment.newInstance(partnerId, cardId, cardGroupId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                        .commit();
            }
        }

        // Registered on every creation, recreations included, with the activity itself as the
        // back-stack listener.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed and takes effect when the back press finishes this
        // activity.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    // CALLBACK EVENTS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onAboutPartnerSelected(Long pPartnerId) {
        BaseFragment currFragment;

        BaseFragment newfragment = AboutPartnerTextFragment.newInstance(pPartnerId);
        currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);

        // Replaces the visible fragment with the partner text screen. The four animations are
        // enter, exit, pop-enter and pop-exit, so Back slides the previous screen in from the
        // left. The back-stack entry is named with the outgoing fragment's tag.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newfragment, newfragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onOfficesMapSelected(Long pPartnerId) {
        // Opens OfficeActivity with the OfficesMap action and the partner id, passing null and
        // false for the remaining arguments.
        Intent intent = OfficeActivity.newInstance(this, OfficeActivity.InitActionType.OfficesMap, null, pPartnerId, false);

        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onAboutCardSelected(Long pPartnerId, Long pCardId) {
        BaseFragment currFragment;

        BaseFragment newfragment = AboutCardTextFragment.newInstance(pPartnerId, pCardId);
        currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);

        // Same transaction as onAboutPartnerSelected, but with the card text fragment carrying
        // both ids.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newfragment, newfragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onPartnerSelected(Long pPartnerId) {
        Intent intent = CardActivity.newInstance(this, CardActivity.InitActionType.CardDetails, pPartnerId, null);

        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCardCreated(Long pPartnerId, Long pCardId) {
        // Both ids are ignored; after a card is created the app goes to HomeActivity.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onPartnerOffersSelected(Long pPartnerId) {
        Intent intent = new Intent(this, OfferActivity.class);
        // The key is the literal PARTNER_ID, the same string as this class's ARG_PARTNER_ID.
        intent.putExtra("PARTNER_ID", pPartnerId);

        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onPartnerCouponsSelected(Long pPartnerId) {
        Intent intent = new Intent(this, OfferActivity.class);
        intent.putExtra("PARTNER_ID", pPartnerId);
        // Same launch as onPartnerOffersSelected, plus INIT_FRAGMENT_CLASS holding
        // CouponTabListFragment's simple class name.
        intent.putExtra("INIT_FRAGMENT_CLASS", CouponTabListFragment.class.getSimpleName());

        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }
}
