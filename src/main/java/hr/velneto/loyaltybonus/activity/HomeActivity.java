/*
 * Runs the home screen: it sets up the toolbar and navigation drawer and, on first creation only,
 * places HomeFragment in frame_container. It handles callbacks from the card, offer, coupon and
 * wall tab fragments. Most of them start a detail activity with the ids as intent extras, and all
 * but the wall image and like-details ones add a slide transition. A boolean extra can start a
 * full sync. On success, the sync listener refreshes the drawer's notification counter and a
 * visible HomeFragment, then removes the flag from the intent.
 */
package hr.velneto.loyaltybonus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.TabPagerAdapter;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

public class HomeActivity extends BaseActivity
        implements  CardTabListFragment.Callbacks,
                    OfferTabListFragment.Callbacks,
                    CouponTabListFragment.Callbacks,
                    WallTabFragment.Callbacks {
    /**
     * Intent extra key that requests a full sync on creation. It is removed after a successful
     * sync.
     */
    static final String ARG_SYNC_DATA = "SYNC_DATA";

    TabPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_base);
        Toolbar toolbar = InitializeToolbar();
        InitialiseNavigationDrawer(toolbar);
        setDisplayHomeUp(false);
        // Select first menu item
        mNavigationDrawerFragment.SetSelectedItem(1);

        Boolean syncData = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key reads as false, so no sync happens unless the flag is set.
            syncData = extras.getBoolean(ARG_SYNC_DATA);
        }
        if(syncData) {
            // The result arrives in azureRequestListener, whose SYNC case does the follow-up
            // refreshes.
            AzureRequestHelper.SyncRequest(getSpiceManager(),
                    azureRequestListener,
                    Constants.Sync.SYNC_ALL_ENTITIES);
        }

        // After recreation the fragment manager restores the existing fragment, so HomeFragment is
        // added only on first creation and is never duplicated.
        if (savedInstanceState == null) {
            // Display the first navigation drawer view on startup.
            BaseFragment fragment = new HomeFragment();
            // update the main content by replacing fragments
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu display, but no items are inflated here.
        return true;
    }

    @Override
    public void onOfferSelected(Long pOfferID) {
        Intent intent = new Intent(this, OfferActivity.class);
        intent.putExtra("OFFER_ID", pOfferID);
        intent.putExtra("INIT_FRAGMENT_CLASS", OfferDetailsFragment.class.getSimpleName());
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onOfficesNearMapSelected(Long pPartnerId) {
        // Opens the offices map filtered to pPartnerId with the final flag true;
        // onOfficesMapSelected passes no partner and false.
        Intent intent = OfficeActivity.newInstance(this,
                OfficeActivity.InitActionType.OfficesMap,
                null,
                pPartnerId,
                true);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCouponSelected(Long pOfferID, Long pUserOfferID) {
        // Same as onOfferSelected, plus USER_OFFER_ID for the user's own coupon.
        Intent intent = new Intent(this, OfferActivity.class);
        intent.putExtra("OFFER_ID", pOfferID);
        intent.putExtra("USER_OFFER_ID", pUserOfferID);
        intent.putExtra("INIT_FRAGMENT_CLASS", OfferDetailsFragment.class.getSimpleName());
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onUserCardSelected(Long pUserCardId, Long pPartnerId) {
        // A partner card opens CardDetails with both ids, while onCustomUserCardSelected passes a
        // null partner.
        Intent intent = CardActivity.newInstance(this,
                CardActivity.InitActionType.CardDetails,
                pPartnerId,
                pUserCardId);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCustomUserCardSelected(Long pUserCardId) {
        Intent intent = CardActivity.newInstance(this,
                CardActivity.InitActionType.CustomCardDetails,
                null,
                pUserCardId);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onNewCardSelected() {
        // A new card starts from the selection list, so neither id is known yet.
        Intent intent = CardActivity.newInstance(this,
                CardActivity.InitActionType.NewCardSelectList,
                null,
                null);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCardWithoutUserCardSelected(Long pCardId, Long pPartnerId, Long pCardGroupId) {
        // A card the user does not hold opens the partner page with the partner, card and
        // card-group ids.
        Intent intent = AboutPartnerActivity.newInstance(this,
                pPartnerId,
                pCardId,
                pCardGroupId);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onOfficesMapSelected() {
        Intent intent = OfficeActivity.newInstance(this,
                OfficeActivity.InitActionType.OfficesMap,
                null,
                null,
                false);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onWallMessageWithPictureSelected(String wallMessage) {
        Intent intent = new Intent(this, WallMessageActivity.class);
        intent.putExtra("WALL_MESSAGE", wallMessage);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onWallMessageCommentsSelected(Long pWallMessageId) {

    }

    @Override
    public void onWallImageClick(String pImageUri) {
        // Unlike the other navigation handlers, this one starts the activity without overriding
        // the transition.
        Intent intent = new Intent(this, WallImageViewActivity.class);
        intent.putExtra("IMAGE_URI", pImageUri);
        startActivity(intent);
    }

    @Override
    public void onWallMessageLikeDetailsSelected(Long pWallMessageId) {
        // Opens WallMessageActivity by message id, while onWallMessageWithPictureSelected passes
        // the whole message string under WALL_MESSAGE.
        Intent intent = new Intent(this, WallMessageActivity.class);
        intent.putExtra("WALL_MESSAGE_ID", pWallMessageId);
        startActivity(intent);
    }

    /**
     * Handles success for requests started with getSpiceManager() here, currently the sync started
     * in onCreate.
     */
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            MyProgressDialog progressDialog = getProgressDialog();
            // A non-empty message is shown trimmed in an info alert for every request type except
            // SYNC.
            if(message != null && !message.isEmpty() && !"SYNC".equals(requestType)) {
                progressDialog.setDismissAlert(message.trim(), R.string.alert_dialog_title_info);
            }

            switch (requestType) {
                case "SYNC":
                    // Refresh notification count
                    RefreshNavigationDrawerNotificationCounter();
                    // Refresh the home fragment if it is shown.
                    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
                    // findFragmentById may return another fragment type or null; instanceof is
                    // false in both cases, so only a shown HomeFragment is refreshed.
                    if(fragment instanceof HomeFragment) {
                        ((HomeFragment)fragment).RefreshData();
                    }
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        // getExtras returns a copy, so the copy without the flag is put back and a
                        // recreated screen does not sync again.
                        extras.remove(ARG_SYNC_DATA);
                        getIntent().replaceExtras(extras);
                    }
                    // The progress dialog is dismissed after the refreshes; the default branch
                    // dismisses it directly.
                    progressDialog.Dismiss();
                    break;

                default: {
                    progressDialog.Dismiss();
                    break;
                }
            }
        }
    };
}
