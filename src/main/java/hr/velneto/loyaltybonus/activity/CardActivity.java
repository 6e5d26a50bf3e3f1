/*
 * Hosts the card screens in one container, frame_container, inside the drawer layout. It picks the
 * first fragment from the action type in the intent and then serves as the callback target for
 * every fragment it shows. Callbacks that stay within cards replace the container's fragment and
 * push the previous one onto the back stack under its own tag, so Back returns to it with the
 * reverse slide. Callbacks for offers, partners, offices and wall messages start other activities
 * instead. Finished forms return through the inherited back handling, except that a new custom
 * card leads to the home screen.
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

/**
 * Each method below answers one of these callback interfaces, either by replacing the fragment in
 * frame_container or by starting another activity.
 */
public class CardActivity extends BaseActivity implements
        CardDetailsFragment.Callbacks,
        NewCardListFragment.Callbacks,
        CustomCardDetailsFragment.Callbacks,
        CustomCardAddEditFragment.Callbacks,
        TableReservationFragment.Callbacks,
        OfficeListFragment.Callbacks {

    /**
     * Extra keys read back in onCreate; the action travels as a Serializable enum and the two ids
     * as primitive longs.
     */
    public static final String ARG_INIT_ACTION_TYPE = "ARG_INIT_ACTION_TYPE";
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";

    /**
     * Creates an intent that opens CardActivity
     */
    public static Intent newInstance(Context packageContext, InitActionType pInitActionType, Long pPartnerId, Long pUserCardId) {
        Intent intent = new Intent(packageContext, CardActivity.class);
        intent.putExtra(ARG_INIT_ACTION_TYPE, pInitActionType);
        // Null ids are stored as 0L, which onCreate treats like a missing id; for example
        // newInstance(ctx, CustomCardDetails, null, 5L) stores PARTNER_ID 0 and USER_CARD_ID 5,
        // and onCreate then shows CustomCardDetailsFragment for card 5.
        intent.putExtra(ARG_PARTNER_ID, pPartnerId != null ? pPartnerId : 0L);
        intent.putExtra(ARG_USER_CARD_ID, pUserCardId != null ? pUserCardId : 0L);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        setContentView(R.layout.activity_drawer_base);

        Toolbar toolbar = InitializeToolbar();
        // The toolbar returned by InitializeToolbar is handed to the drawer setup, so it has to be
        // created first.
        InitialiseNavigationDrawer(toolbar);
        this.setDisplayHomeUp(true);

        // The first fragment is built only on a fresh start; after recreation the fragment manager
        // restores the container and its back stack itself, and replacing again would throw that
        // state away.
        if (savedInstanceState == null) {

            // Retreive data from intent if exists
            Long partnerId = 0L;
            Long userCardId = 0L;
            InitActionType initActionType = InitActionType.CardDetails;
            // Without extras the defaults stand: CardDetails with both ids 0. Bundle.getLong
            // returns 0 for an absent key, so an intent missing an id still yields 0 rather than
            // failing.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                partnerId = extras.getLong("PARTNER_ID");
                userCardId = extras.getLong("USER_CARD_ID");
                initActionType = (InitActionType) extras.getSerializable(ARG_INIT_ACTION_TYPE);
            }

            BaseFragment fragment;
            // Each branch puts a single fragment into the container without adding a back-stack
            // entry, so Back from this first fragment leaves the activity. An action type that
            // matches no branch leaves the container empty.
            if (initActionType == InitActionType.CardDetails) {
                fragment = CardDetailsFragment.newInstance(partnerId, userCardId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                        .commit();
            } else if (initActionType == InitActionType.NewCardSelectList) {
                fragment = NewCardListFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                        .commit();
            } else if (initActionType == InitActionType.CustomCardDetails) {
                fragment = CustomCardDetailsFragment.newInstance(userCardId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                        .commit();
            } else if (initActionType == InitActionType.NewEditCustomCard) {
                fragment = CustomCardAddEditFragment.newInstance(userCardId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                        .commit();
            }
        }
        // Registered on every creation, recreation included, because the listener is this activity
        // instance; CardActivity does not declare the listener interface itself, so it comes
        // through BaseActivity.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCardPointsSelected(Long pUserCardId, Long pCardGroupId) {
        BaseFragment newFragment = CardPointsListFragment.newInstance(pUserCardId, pCardGroupId);
        // The fragment now in the container is looked up before it is replaced so that its tag can
        // name the back-stack entry; the last two animations play when Back pops this entry.
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onTableReservationSelected(Long pUserCardId) {
        // No reservation is passed, so the reservation form starts empty; onOfficeSelected later
        // rebuilds it with the reservation filled in.
        BaseFragment newFragment = TableReservationFragment.newInstance(pUserCardId, null);
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onCardStampsSelected(Long pUserCardId, Long pCardGroupId) {
        // Same replace-and-push navigation as onCardPointsSelected, here for the stamps list.
        BaseFragment newFragment = CardStampsListFragment.newInstance(pUserCardId, pCardGroupId);
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onCardMyCouponsSelected(Long pUserCardId, Long pCardGroupId) {
        // The three coupon callbacks open OfferActivity on CouponTabListFragment, named by its
        // simple class name. They differ only in MY_COUPONS_FILTER: this method sets it to
        // MY_COUPONS_SHOW_COUPONS, gifts to MY_COUPONS_SHOW_GIFTS, and the plain list leaves it out.
        Intent intent = new Intent(this, OfferActivity.class);
        intent.putExtra("USER_CARD_ID", pUserCardId);
        intent.putExtra("CARD_GROUP_ID", pCardGroupId);
        intent.putExtra("INIT_FRAGMENT_CLASS", CouponTabListFragment.class.getSimpleName());
        intent.putExtra("MY_COUPONS_FILTER", CouponTabListFragment.MY_COUPONS_SHOW_COUPONS);
        startActivity(intent);
        // Called after startActivity so that the slide applies to the transition just started.
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCardGiftsSelected(Long pUserCardId, Long pCardGroupId) {
        Intent intent = new Intent(this, OfferActivity.class);
        intent.putExtra("USER_CARD_ID", pUserCardId);
        intent.putExtra("CARD_GROUP_ID", pCardGroupId);
        intent.putExtra("INIT_FRAGMENT_CLASS", CouponTabListFragment.class.getSimpleName());
        intent.putExtra("MY_COUPONS_FILTER", CouponTabListFragment.MY_COUPONS_SHOW_GIFTS);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCardCouponsSelected(Long pUserCardId, Long pCardGroupId) {
        Intent intent = new Intent(this, OfferActivity.class);
        intent.putExtra("USER_CARD_ID", pUserCardId);
        intent.putExtra("CARD_GROUP_ID", pCardGroupId);
        intent.putExtra("INIT_FRAGMENT_CLASS", CouponTabListFragment.class.getSimpleName());
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onPartnerOffersSelected(Long pPartner) {
        // Only the partner id is passed, and OfferTabListFragment is chosen, so OfferActivity
        // opens on the offers tab list rather than on coupons.
        Intent intent = new Intent(this, OfferActivity.class);
        intent.putExtra("PARTNER_ID", pPartner);
        intent.putExtra("INIT_FRAGMENT_CLASS", OfferTabListFragment.class.getSimpleName());
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onAboutPartnerSelected(Long pPartnerId, Long pCardId, Long pCardGroupId) {
        Intent intent = AboutPartnerActivity.newInstance(this, pPartnerId, pCardId, pCardGroupId);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onOfficesListSelected(Long pPartnerId) {
        // Opens the office list for the partner with null and false as the other arguments;
        // onOfficesNearMapSelected differs by asking for OfficesMap and passing true.
        Intent intent = OfficeActivity.newInstance(this, OfficeActivity.InitActionType.OfficeList, null, pPartnerId, false);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onAboutPartnerTextSelected(Long pPartnerId) {
        // Stays inside this activity and pushes the partner text fragment the same way as the card
        // lists.
        BaseFragment newFragment = AboutPartnerTextFragment.newInstance(pPartnerId);
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onWallImageClick(String pImageUri) {
        // Opens the image viewer without a custom transition, unlike the other activity launches
        // here.
        Intent intent = new Intent(this, WallImageViewActivity.class);
        intent.putExtra("IMAGE_URI", pImageUri);
        startActivity(intent);
    }

    @Override
    public void onWallMessageWithPicturePostSelected(String pWallMessage, Long pSrvPartnerId, Long pSrvOffice) {
        // Both wall callbacks start WallMessageActivity with different extras: a new post passes
        // the text and the partner and office ids, while like details pass only the message id.
        Intent intent = new Intent(this, WallMessageActivity.class);
        intent.putExtra("WALL_MESSAGE", pWallMessage);
        intent.putExtra("SRV_PARTNER_ID", pSrvPartnerId);
        intent.putExtra("SRV_OFFICE_ID", pSrvOffice);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onWallMessageLikeDetailsSelected(Long pWallMessageId) {
        Intent intent = new Intent(this, WallMessageActivity.class);
        intent.putExtra("WALL_MESSAGE_ID", pWallMessageId);
        startActivity(intent);
    }

    @Override
    public void onWallMessageCommentsSelected(Long pWallMessageId) {
        //Currently not in use
    }

    @Override
    public void onCardCreated(Long pCardId) {
        // Uses the inherited back handling, so the card form is left just as pressing Back would
        // leave it; the slide is reversed to match a return.
        super.onBackPressed();//Go back to previous fragment
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCreateCustomCardSelected() {
        BaseFragment newFragment = CustomCardAddEditFragment.newInstance(null);
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onCustomCardEditSelected(Long pUserCardId) {
        BaseFragment newFragment = CustomCardAddEditFragment.newInstance(pUserCardId);
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onCustomCardCreated() {

        // A new custom card goes to HomeActivity, and this activity finishes so that Back from
        // home does not return to the form.
        Intent intent = new Intent(this, HomeActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    public void onCustomCardUpdated() {
        super.onBackPressed();//Go back to previous fragment
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onTableReserved() {
        // After reserving, the back handling returns from the reservation form to the fragment
        // beneath it on the back stack.
        super.onBackPressed();//Go back to previous fragment
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onSelectOfficeSelected(Long pPartnerId, TableReservation pTableReservation) {
        // The partly filled reservation goes into the office list so that onOfficeSelected can
        // hand it back with an office chosen.
        BaseFragment newFragment = OfficeListFragment.newInstance(pPartnerId, pTableReservation);
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onOfficeSelected(Long pOfficeId, TableReservation pTableReservation) {

        // Both fragments are found by the tag BaseFragment derives from their class; the
        // reservation fragment is absent when the office list was not reached from a reservation.
        OfficeListFragment officeListFragment = (OfficeListFragment) getSupportFragmentManager().findFragmentByTag(BaseFragment.getFragmentTag(OfficeListFragment.class));
        TableReservationFragment tableReservationFragment = (TableReservationFragment) getSupportFragmentManager().findFragmentByTag(BaseFragment.getFragmentTag(TableReservationFragment.class));

        if (tableReservationFragment != null) {
            // Remove the current OfficeListFragment and pop the back stack, then remove the previous
            // TableReservationFragment too, so that it is recreated below with the selected office
            getSupportFragmentManager().beginTransaction().remove(officeListFragment).commit();
            // popBackStack is asynchronous, so each pop is only queued and takes effect when the
            // fragment manager next runs its pending operations.
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction().remove(tableReservationFragment).commit();
            getSupportFragmentManager().popBackStack();
        }

        // The user card id for the rebuilt form comes from the reservation. Enter and pop
        // animations both slide from the left, so the move looks like a return to the form.
        BaseFragment newFragment = TableReservationFragment.newInstance(pTableReservation.getUserCardId(), pTableReservation);
        BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                .replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
                .addToBackStack(currFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onOfficesNearMapSelected(Long pPartnerId) {
        // Same launch as onOfficesListSelected but with the map action type and true as the last
        // argument.
        Intent intent = OfficeActivity.newInstance(this, OfficeActivity.InitActionType.OfficesMap, null, pPartnerId, true);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Enum for Cards init actions
     */
    public enum InitActionType {
        /**
         * Set in newInstance and read in onCreate to choose the first fragment. NewCardSelectList
         * ignores both ids, and NewEditCustomCard with card id 0 passes 0 to the add/edit form.
         */
        CardDetails,
        NewCardSelectList,
        CustomCardDetails,
        NewEditCustomCard
    }
}
