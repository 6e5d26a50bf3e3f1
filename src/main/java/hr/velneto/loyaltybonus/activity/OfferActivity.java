/*
 * Shows one of three fragments in a single container, picked once from the launching intent's
 * extras: offer details, a coupon list or an offer list. It then handles those fragments'
 * callbacks, either by swapping a details fragment into the container on the back stack or by
 * starting partner and office activities. The drawer layout, toolbar and navigation drawer are set
 * up before any fragment is added. Each screen change is paired with an overridePendingTransition
 * call or custom transaction animations.
 */
package hr.velneto.loyaltybonus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import hr.velneto.loyaltybonus.R;

public class OfferActivity extends BaseActivity
        implements OfferDetailsFragment.Callbacks, OfferTabListFragment.Callbacks, CouponTabListFragment.Callbacks {

    /**
     * Intent extra keys read in onCreate: a positive offer id opens the details view, and the init
     * fragment class name selects the coupon list.
     */
    public static final String ARG_OFFER_ID = "OFFER_ID";
    public static final String ARG_USER_OFFER_ID = "USER_OFFER_ID";
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";
    public static final String ARG_CARD_GROUP_ID = "CARD_GROUP_ID";
    public static final String ARG_MY_COUPONS_FILTER = "MY_COUPONS_FILTER";
    public static final String ARG_INIT_FRAGMENT_CLASS = "INIT_FRAGMENT_CLASS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        setContentView(R.layout.activity_drawer_base);

        Toolbar toolbar = InitializeToolbar();
        InitialiseNavigationDrawer(toolbar);
        setDisplayHomeUp(true);

        // Builds the first fragment only on a fresh start, because after recreation the fragment
        // manager restores the one already in the container, and replacing it again would discard
        // that restored state.
        if (savedInstanceState == null) {
            BaseFragment fragment;
            //Create the initial fragment and add it to the activity using a fragment transaction.
            Long offerId = 0L;
            Long userOfferId = 0L;
            Long userCardId = 0L;
            Long cardGroupId = 0L;
            Long partnerId = 0L;
            String initFragmnetClass = null;
            Integer mMyCouponsFilter = null; //coupons filter on my coupons tab
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // getLong returns 0 for a missing key, so an intent without an offer id falls
                // through to the list branches.
                offerId = extras.getLong(ARG_OFFER_ID);
                userOfferId = extras.getLong(ARG_USER_OFFER_ID);
                partnerId = extras.getLong(ARG_PARTNER_ID);
                userCardId = extras.getLong(ARG_USER_CARD_ID);
                cardGroupId = extras.getLong(ARG_CARD_GROUP_ID);
                // getInt returns 0 when the key is absent, so the filter is null only when the
                // intent carries no extras at all.
                mMyCouponsFilter = extras.getInt(ARG_MY_COUPONS_FILTER);
                initFragmnetClass = extras.getString(ARG_INIT_FRAGMENT_CLASS);
            }

            // A null filter becomes 0, so the coupon list factory always receives a number.
            mMyCouponsFilter = (mMyCouponsFilter == null? 0: mMyCouponsFilter.intValue()); //coupons filter on my coupons tab

            // The offer id takes priority over the init fragment class: offerId 5 combined with
            // the coupon list class name still opens the details view.
            if(offerId > 0) {
                fragment = OfferDetailsFragment.newInstance(offerId, userOfferId);
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                    .commit();
            } else {
                // The extra is compared with the simple class name, so a caller must pass
                // CouponTabListFragment.class.getSimpleName(); a missing or different value gives
                // the offer list for partnerId.
                if(initFragmnetClass != null && initFragmnetClass.equals(CouponTabListFragment.class.getSimpleName())){
                    fragment = CouponTabListFragment.newInstance(partnerId, userCardId, cardGroupId, mMyCouponsFilter);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                            .commit();
                }else {
                    fragment = OfferTabListFragment.newInstance(partnerId);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                            .commit();
                }
            }

        }

        // Registered on every creation, recreation included, since a listener added to the old
        // instance's fragment manager does not carry over.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Nothing is inflated, but returning true still lets the empty menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the reverse slide replaces the default exit
        // animation.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    // OfferDetailsFragment callbacks
    @Override
    public void onBuyOfferSelected() {
    }

    @Override
    public void onBuyOfferAsGiftSelected() {
    }

    @Override
    public void onUseOfferUsed() {
        // After the offer is used, the whole activity closes instead of popping back to the list.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    // OfferTabListFragment callbacks implementation
    @Override
    public void onAboutPartnerSelected(Long pPartnerId, Long pCardId, Long pCardGroupId) {
        Intent intent = AboutPartnerActivity.newInstance(this, pPartnerId, pCardId, pCardGroupId);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onOfficesMapSelected(Long pPartnerId) {
        // Same call as onOfficesNearMapSelected except that the last argument is false here.
        Intent intent = OfficeActivity.newInstance(this, OfficeActivity.InitActionType.OfficesMap, null, pPartnerId, false);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Opens details with a null user offer id, whereas onCouponSelected passes both ids.
     */
    @Override
    public void onOfferSelected(Long pOfferId) {
        // detail fragment creation
        BaseFragment newfragment = OfferDetailsFragment.newInstance(pOfferId, null);

        // The current fragment is read before the replace so that its tag can name the back stack
        // entry. A BaseFragment must already be in the container, as the cast and the
        // getFragmentTag call rely on it.
        BaseFragment currFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newfragment, newfragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag()) //add current fragment (offers list) to backstack so it can be reused when going back
                .commit();
    }

    @Override
    public void onOfficesNearMapSelected(Long pPartnerId) {
        Intent intent = OfficeActivity.newInstance(this, OfficeActivity.InitActionType.OfficesMap, null, pPartnerId, true);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    // CouponTabListFragment callbacks implementation
    @Override
    public void onCouponSelected(Long pOfferId, Long pUserOfferId) {
        // detail fragment creation
        BaseFragment newfragment = OfferDetailsFragment.newInstance(pOfferId, pUserOfferId);

        // Same sequence as onOfferSelected, so back returns to the coupon list with its reverse
        // slide animation.
        BaseFragment currFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newfragment, newfragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag()) //add current fragment (coupons list) to backstack so it can be reused when going back
                .commit();
    }
}
