/*
 * Shows one offer read from the local database by the id in the fragment's arguments. Offers of
 * type 2 or 3 also get a coupon panel. Its status, colours, background and Buy, Use and Gift
 * buttons follow either a single UserOffer, when a nonzero user offer id was passed, or the
 * combined state of the offer's user offers. onCreateView fills the static parts once, and
 * setCouponData redraws the coupon panel: from onResume for type 2, and after each successful buy
 * or use request. Buying, using after a barcode scan returns to onActivityResult, and toggling the
 * favourite all go through AzureRequestHelper with the shared azureRequestListener, which closes
 * the activity's progress dialog and updates mIsFavorite or the coupon panel. The host activity is
 * cast to both Callbacks and BaseActivity, so it must be both.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.OfferDaoHelper;
import hr.velneto.loyaltybonus.dao.UserOfferDao;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.CardOfferPoints;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyAlertDialog;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.Date;

public class OfferDetailsFragment extends BaseFragment {

    /**
     * Argument key for the id of the Offer row to show; a value of 0 makes onCreateView log an
     * error and return the empty layout.
     */
    public static final String ARG_OFFER_ID = "OFFER_ID";
    /**
     * Argument key for the id of a single UserOffer; newInstance stores 0 when none is given,
     * which makes setCouponData show the offer's combined coupon state instead.
     */
    public static final String ARG_USER_OFFER_ID = "USER_OFFER_ID";

    /**
     * Set in onAttach when the activity implements Callbacks and cleared in onDetach; the click
     * listeners and the buy success branch call it directly, so they need the fragment to be
     * attached.
     */
    private Callbacks mCallbacks;

    /**
     * Loaded by GetOffer in onCreateView and loaded again after a successful buy or use request;
     * the listeners and setCouponData all read it.
     */
    Offer mOffer;
    /**
     * Details row returned by OfferDaoHelper.getOfferDetails for the offer in onCreateView; here
     * it only sets the starting value of mIsFavorite.
     */
    UserOffer mOfferDetails;
    /**
     * Set only in setCouponData when a nonzero user offer id was passed, otherwise null;
     * changeFavorites and onActivityResult use null to choose the offer-wide path.
     */
    UserOffer mUserOffer;
    /**
     * Favourite flag shown by the star icon; set from mOfferDetails in onCreateView, replaced from
     * mUserOffer in setCouponData, and flipped only when the server confirms
     * ACTION_SET_OFFER_FAVORITE.
     */
    Boolean mIsFavorite = false;
    Long mCardGroupId;


    /**
     * Work the host activity does for this fragment: opening the partner and offices map screens,
     * handling a gift, and reacting after a buy; onAttach casts the activity to this interface.
     */
    public interface Callbacks {
        void onAboutPartnerSelected(Long pPartnerId, Long pCardId, Long pCardGroupId);
        void onOfficesMapSelected(Long partnerId);
        /**
         * Called after a successful ACTION_BUY_OFFER reply, once the coupon panel has been redrawn
         * from the reloaded offer.
         */
        void onBuyOfferSelected();
        /**
         * Called when the user confirms the gift dialog; no server request is sent from this
         * fragment for a gift.
         */
        void onBuyOfferAsGiftSelected();
        void onUseOfferUsed();
    }

    /**
     * Puts both ids in the arguments bundle; putLong unboxes pOfferId, so it must not be null,
     * while a null pUserOfferId is stored as 0. For example, newInstance(7L, null) gives OFFER_ID
     * 7 and USER_OFFER_ID 0.
     */
    public static OfferDetailsFragment newInstance(Long pOfferId, Long pUserOfferId) {

        OfferDetailsFragment fragment = new OfferDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_OFFER_ID, pOfferId);
        args.putLong(ARG_USER_OFFER_ID, pUserOfferId==null ? 0 : pUserOfferId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Public no-argument constructor that the framework uses to recreate the fragment; all input
     * comes through the arguments bundle set in newInstance.
     */
    public OfferDetailsFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_offer_details, container, false);

        // Starts at 0 so that a missing bundle is treated the same as an unset id.
        Long offerId = 0L;
        if (getArguments() != null) {
            offerId = getArguments().getLong(ARG_OFFER_ID, 0);
        }
        // With no offer id, only the error is logged and the bare inflated layout is returned; no
        // fields, texts or listeners are set.
        if (offerId == 0) {
            Common.LogException(TAG, "OnCreateView called: OFFER_ID is null.");
        }
        else {
            // GetOffer reads the id from the arguments again; the lines below dereference mOffer,
            // so the row must exist in the database.
            mOffer = GetOffer();
            mOfferDetails = OfferDaoHelper.getOfferDetails(mOffer);
            mCardGroupId = mOffer.getCardGroupId();

            // A missing details row counts as not favourite; setCouponData may overwrite this when
            // a single UserOffer is shown.
            mIsFavorite = mOfferDetails == null ? false : mOfferDetails.getIsFavorite();

            RelativeLayout rlFavorites = (RelativeLayout) rootView.findViewById(R.id.rlFavorites);
            rlFavorites.setOnClickListener(favoritesOnClickListener);
            ImageView ivFavoritesIcon = (ImageView) rootView.findViewById(R.id.ivFavoritesIcon);
            ivFavoritesIcon.setImageResource(mIsFavorite ? R.drawable.favorites_green : R.drawable.favorites_grey);

            TextView tvOfferPartnerTitle = (TextView) rootView.findViewById(R.id.tvOfferPartnerTitle);
            String partnerTitle;
            // The significant title is added only when it is non-empty, so partner Shop with title
            // Weekend shows "Shop / Weekend", and with an empty title just "Shop".
            if (mOffer.getSignificantTitle() != null && !mOffer.getSignificantTitle().isEmpty())
                partnerTitle = mOffer.getPartner().getName() + " / " + mOffer.getSignificantTitle();
            else
                partnerTitle = mOffer.getPartner().getName();
            tvOfferPartnerTitle.setText(partnerTitle);

            TextView tvOfferTitle = (TextView) rootView.findViewById(R.id.tvOfferTitle);
            tvOfferTitle.setText(mOffer.getTitle());

            ImageView ivOfferImage = (ImageView) rootView.findViewById(R.id.ivOfferImage);
            // When getImageUrl returns null, no load starts and the image view keeps whatever the
            // layout gives it.
            String offerImageUri = Common.getImageUrl(mOffer.getImage(), Offer.class);
            if (offerImageUri != null)
                ImageLoader.getInstance().displayImage(offerImageUri, ivOfferImage, Common.getDisplayImageOptions());

            TextView tvOfferDescription = (TextView) rootView.findViewById(R.id.tvOfferDescription);
            tvOfferDescription.setText(mOffer.getDetailsText());

            TextView tvContact = (TextView) rootView.findViewById(R.id.tvContact);
            tvContact.setText(mOffer.getContactText());

            RelativeLayout rlPartnerInfo = (RelativeLayout) rootView.findViewById(R.id.rlPartnerInfo);
            rlPartnerInfo.setOnClickListener(partnerInfoOnClickListener);

            TextView tvPartnerInfo = (TextView) rootView.findViewById(R.id.tvPartnerInfo);
            tvPartnerInfo.setText(mOffer.getPartner().getName());

            ImageView ivNearOfficesMap = (ImageView) rootView.findViewById(R.id.ivNearOfficesMap);
            ivNearOfficesMap.setOnClickListener(officesMapClickListener);

            RelativeLayout rlCouponDetails = (RelativeLayout) rootView.findViewById(R.id.rlCouponDetails);
            RelativeLayout rlCouponStatusDetails = (RelativeLayout) rootView.findViewById(R.id.rlCouponStatusDetails);
            RelativeLayout rlCouponValue = (RelativeLayout) rootView.findViewById(R.id.rlCouponValue);
            TextView tvContactTxt = (TextView) rootView.findViewById(R.id.tvContactTxt);
            LinearLayout llCoupon = (LinearLayout) rootView.findViewById(R.id.llCoupon);


            // Offer types 2 and 3 get the coupon layout with Gift, Buy and Use actions; any other
            // type gets the plain layout, which only shows an expiry date.
            if (mOffer.getOfferType() == 2L || mOffer.getOfferType() == 3L) {
                // Display coupon
                ((BaseActivity)getActivity()).setActionBarTitle(R.string.title_coupon);
                tvContactTxt.setText(R.string.text_coupon_contact);

                LinearLayout llCouponGift = (LinearLayout) rootView.findViewById(R.id.llCouponGift);
                llCouponGift.setClickable(true);
                llCouponGift.setOnClickListener(giftOnClickListener);
                LinearLayout llCouponBuy = (LinearLayout) rootView.findViewById(R.id.llCouponBuy);
                llCouponBuy.setClickable(true);
                llCouponBuy.setOnClickListener(buyOnClickListener);
                LinearLayout llCouponUse = (LinearLayout) rootView.findViewById(R.id.llCouponUse);
                llCouponUse.setClickable(true);
                llCouponUse.setOnClickListener(useOnClickListener);
                rlCouponDetails.setOnClickListener(couponInfoOnClickListener);

                // The coupon sections are made visible here, and setCouponData then fills them and
                // decides which actions are enabled.
                llCoupon.setVisibility(View.VISIBLE);
                rlCouponStatusDetails.setVisibility(View.VISIBLE);
                rlCouponValue.setVisibility(View.VISIBLE);

                // Set data
                setCouponData(rootView);
            }
            else {
                // Display offer
                ((BaseActivity)getActivity()).setActionBarTitle(R.string.title_offer);
                tvContactTxt.setText(R.string.text_offer_contact);

                // Set data
                TextView tvExpiresDate = (TextView) rootView.findViewById(R.id.tvExpiresDate);
                // For plain offers the expiry text comes straight from the offer; for coupons
                // setCouponData sets the same view with a coupon-specific expiry.
                String expires = OfferDaoHelper.getExpireOfferDate(mOffer);
                tvExpiresDate.setText(expires);

                llCoupon.setVisibility(View.GONE);
                rlCouponStatusDetails.setVisibility(View.GONE);
                rlCouponValue.setVisibility(View.GONE);
            }
            // Hidden for both kinds of offer, after the branch, so its empty click listener never
            // gets taps.
            rlCouponDetails.setVisibility(View.GONE);
        }

        return rootView;
    }


    /* Offer data */
    private Offer GetOffer() {

        // Reads the id from the arguments again instead of keeping it; the query by primary key
        // gives the single matching Offer, or null when no row has that id.
        Long offerId = getArguments().getLong(ARG_OFFER_ID);

        OfferDao offerDao = DatabaseHelper.getInstance().daoSession.getOfferDao();
        Offer offer = offerDao.queryBuilder()
                .where(OfferDao.Properties.Id.eq(offerId))
                .unique();

        return offer;
    }
    /**
     * Looks up the UserOffer row of type 1 for the current offer id, so mOffer must already be
     * loaded.
     */
    private UserOffer GetOfferDetails() {
        UserOfferDao userOfferDao = DatabaseHelper.getInstance().daoSession.getUserOfferDao();
        UserOffer offerDetails = userOfferDao.queryBuilder()
                .where(UserOfferDao.Properties.OfferId.eq(mOffer.getId()),
                        UserOfferDao.Properties.UserOfferType.eq(1))
                .unique();

        return offerDetails;
    }



    // ========================================
    private void setCouponData(View view) {
        // Shows a single UserOffer when USER_OFFER_ID is set, otherwise the coupon state of the Offer

        Date currentDate = Common.getCurrentUTCDateTime();

        // USER_OFFER_ID chooses the mode: a nonzero value shows one UserOffer, and 0, which
        // newInstance stores for null, shows the offer's combined state.
        Long userOfferId = 0L;
        if (getArguments() != null) {
            userOfferId = getArguments().getLong(ARG_USER_OFFER_ID);
        }

        // Every view is looked up under the given root, so callers pass the fragment's view; the
        // server listener and setData pass getView().
        LinearLayout llCoupon = (LinearLayout) view.findViewById(R.id.llCoupon);
        LinearLayout llCouponBuy = (LinearLayout) view.findViewById(R.id.llCouponBuy);
        TextView tvCouponBuy = (TextView) view.findViewById(R.id.tvCouponBuy);
        ImageView ivCouponBuy = (ImageView) view.findViewById(R.id.ivCouponBuy);
        LinearLayout llCouponUse = (LinearLayout) view.findViewById(R.id.llCouponUse);
        TextView tvCouponUse = (TextView) view.findViewById(R.id.tvCouponUse);
        ImageView ivCouponUse = (ImageView) view.findViewById(R.id.ivCouponUse);
        LinearLayout llCouponGift = (LinearLayout) view.findViewById(R.id.llCouponGift);
        TextView tvCouponGift = (TextView) view.findViewById(R.id.tvCouponGift);
        ImageView ivCouponGift = (ImageView) view.findViewById(R.id.ivCouponGift);
        TextView tvCouponStatus = (TextView) view.findViewById(R.id.tvCouponStatus);
        TextView tvCouponStatusDate = (TextView) view.findViewById(R.id.tvCouponStatusDate);
        RelativeLayout rlCouponValue = (RelativeLayout) view.findViewById(R.id.rlCouponValue);
        TextView tvCouponValue = (TextView) view.findViewById(R.id.tvCouponValue);

        TextView tvExpiresDate = (TextView) view.findViewById(R.id.tvExpiresDate);



        if (userOfferId != 0) {
            // Display data for single UserOffer
            UserOfferDao userOfferDao = DatabaseHelper.getInstance().daoSession.getUserOfferDao();
            // Kept in mUserOffer so that changeFavorites and onActivityResult later act on this
            // same user offer; the code below dereferences it, so the row must exist.
            mUserOffer = userOfferDao.queryBuilder()
                    .where(UserOfferDao.Properties.Id.eq(userOfferId))
                    .unique();

            // A single UserOffer has its own favourite flag, which replaces the one onCreateView
            // took from the offer details.
            mIsFavorite = mUserOffer == null ? false : mUserOffer.getIsFavorite();
            ImageView ivFavoritesIcon = (ImageView) view.findViewById(R.id.ivFavoritesIcon);
            ivFavoritesIcon.setImageResource(mIsFavorite ? R.drawable.favorites_green : R.drawable.favorites_grey);


            String expires = OfferDaoHelper.getExpiryCouponDateForUserOffer(mUserOffer, false, false);
            tvExpiresDate.setText(expires);

            // Expired means not used and an expiry time strictly before now; for example, expiry
            // 10:00 with now 10:05 shows the expired text, while a used coupon keeps its own
            // status text even after expiry.
            if (!mUserOffer.getIsUsed() && mUserOffer.getExpiresDate() != null && mUserOffer.getExpiresDate().getTime() < currentDate.getTime())
                tvCouponStatus.setText(R.string.offer_details_status_expired);
            else
                tvCouponStatus.setText(mUserOffer.getStatusText());

            // Colour and background are checked in this order: used, then expired, then active, so
            // a coupon that is both used and past expiry is shown as used.
            if (mUserOffer.getIsUsed()) {
                // USED
                tvCouponStatus.setTextColor(getResources().getColor(R.color.app_text_red));
                tvCouponStatusDate.setTextColor(getResources().getColor(R.color.app_text_red));
                tvCouponStatusDate.setText(Common.getDateTimeFormatString(mUserOffer.getUsedDate(), true));
                llCoupon.setBackgroundResource(R.drawable.coupon_background_used);
            }
            else if (mUserOffer.getExpiresDate() != null && mUserOffer.getExpiresDate().getTime() < currentDate.getTime()) {
                // EXPIRED
                tvCouponStatus.setTextColor(getResources().getColor(R.color.app_text_red));
                tvCouponStatusDate.setTextColor(getResources().getColor(R.color.app_text_red));
                tvCouponStatusDate.setText(Common.getDateTimeFormatString(mUserOffer.getExpiresDate(), true));
                llCoupon.setBackgroundResource(R.drawable.coupon_background_expired);
            }
            else {
                // Active
                if (mUserOffer.getIsBought()) {
                    tvCouponStatus.setTextColor(getResources().getColor(R.color.app_text_green));
                    tvCouponStatusDate.setTextColor(getResources().getColor(R.color.app_text_dark_gray));
                    tvCouponStatusDate.setText(Common.getDateTimeFormatString(mUserOffer.getBoughtDate(), true));
                    llCoupon.setBackgroundResource(R.drawable.coupon_background_available_bought);
                }
                else {
                    tvCouponStatus.setTextColor(getResources().getColor(R.color.app_text_blue));
                    tvCouponStatusDate.setTextColor(getResources().getColor(R.color.app_text_dark_gray));
                    tvCouponStatusDate.setText("");
                    llCoupon.setBackgroundResource(R.drawable.coupon_background_available_bought);
                }
            }

            // Gift coupons hide the value row; other coupons show the points they were bought for.
            if (mUserOffer.getIsGift()) {
                rlCouponValue.setVisibility(View.GONE);
            }
            else {
                rlCouponValue.setVisibility(View.VISIBLE);
                int points = mUserOffer.getPointsBought().intValue();
                // The count is passed twice: first to choose the plural form, then as the format
                // argument; intValue narrows the stored Long.
                String couponValue = getResources().getQuantityString(R.plurals.card_offer_points_value, points, points);
                tvCouponValue.setText(couponValue);
            }



            llCoupon.setVisibility(View.VISIBLE);

            // option Buy not available
            llCouponBuy.setEnabled(false);
            tvCouponBuy.setTextColor(getResources().getColor(R.color.app_text_light_gray));
            ivCouponBuy.setImageResource(R.drawable.coupon_buy_disabled2);

            // option Use available, Gift not available
            if (!mUserOffer.getIsUsed()
                    && (mUserOffer.getExpiresDate() == null || mUserOffer.getExpiresDate().getTime() >= currentDate.getTime())) {
                // Use is enabled when the coupon is not used and has no expiry or an expiry at or
                // after now, the reverse of the expired test above; an expiry exactly equal to now
                // still counts as usable.
                llCouponUse.setEnabled(true);
                tvCouponUse.setTextColor(getResources().getColor(R.color.app_text_green));
                ivCouponUse.setImageResource(R.drawable.coupon_use_enabled);

                llCouponGift.setEnabled(false);
                tvCouponGift.setTextColor(getResources().getColor(R.color.app_text_light_gray));
                ivCouponGift.setImageResource(R.drawable.coupon_give_disabled2);
            }
            else {
                // options Use, Gift not available
                llCouponUse.setEnabled(false);
                tvCouponUse.setTextColor(getResources().getColor(R.color.app_text_light_gray));
                ivCouponUse.setImageResource(R.drawable.coupon_use_disabled2);

                llCouponGift.setEnabled(false);
                tvCouponGift.setTextColor(getResources().getColor(R.color.app_text_light_gray));
                ivCouponGift.setImageResource(R.drawable.coupon_give_disabled2);
            }
        }
        else {
            // Display coupon for Offer

            String expires = OfferDaoHelper.getExpiryCouponDateForOffer(mOffer, false, false);
            tvExpiresDate.setText(expires);

            // Computed again here instead of reusing mOfferDetails, so the status follows the
            // Offer that was reloaded after a buy or use.
            UserOffer userOfferDetails = OfferDaoHelper.getOfferDetails(mOffer);
            tvCouponStatus.setText(OfferDaoHelper.getStatusForOffer(mOffer, userOfferDetails));


            // There are three exclusive cases: all user offers used (red), otherwise an auto-buy
            // offer with unexpired user offers left to use (green), otherwise blue with no date.
            if (OfferDaoHelper.isAllUsedOffers(mOffer, userOfferDetails)) {
                // USED
                tvCouponStatus.setTextColor(getResources().getColor(R.color.app_text_red));
                tvCouponStatusDate.setTextColor(getResources().getColor(R.color.app_text_red));
                // For auto-buy offers the date shown is taken from the latest used user offer,
                // otherwise from the latest expired one, otherwise from the offer's own expiry if
                // it has passed, otherwise no date is shown.
                if (mOffer.getIsAutoBuy()) {
                    // AutoBuy
                    Boolean hasUsedOffers = OfferDaoHelper.hasUsedOffers(mOffer);
                    // The expired background is used only when nothing was used and at least one
                    // coupon expired: 0 used and 2 expired gives expired, 1 used and 2 expired
                    // gives used.
                    int numberOfExpiredCoupons = OfferDaoHelper.getNumberOfExpiredCoupons(mOffer);
                    // Is there any used offer?
                    if (!hasUsedOffers && numberOfExpiredCoupons > 0)
                        llCoupon.setBackgroundResource(R.drawable.coupon_background_expired);
                    else
                        llCoupon.setBackgroundResource(R.drawable.coupon_background_used);

                    if (hasUsedOffers) {
                        // used
                        UserOffer lastUsedUserOffer = OfferDaoHelper.getLastUsedUserOffer(mOffer);
                        tvCouponStatusDate.setText(Common.getDateTimeFormatString(lastUsedUserOffer.getUsedDate(), true));
                    }
                    else if (numberOfExpiredCoupons > 0) {
                        // expired
                        UserOffer lastExpiredUserOffer = OfferDaoHelper.getLastExpiredUserOffer(mOffer);
                        tvCouponStatusDate.setText(Common.getDateTimeFormatString(lastExpiredUserOffer.getExpiresDate(), true));
                    }
                    else if (mOffer.getExpiresDate() != null && mOffer.getExpiresDate().getTime() < currentDate.getTime()) {
                        // expired
                        tvCouponStatusDate.setText(Common.getDateTimeFormatString(mOffer.getExpiresDate(), true));
                    }
                    else {
                        tvCouponStatusDate.setText("");
                    }
                }
                else {
                    // NoAutoBuy
                    Boolean hasBoughtAllOffers = OfferDaoHelper.hasBoughtAllOffers(mOffer, userOfferDetails);
                    // Is expired?
                    if (!hasBoughtAllOffers && mOffer.getExpiresDate() != null && mOffer.getExpiresDate().getTime() < currentDate.getTime()) {
                        // expired
                        tvCouponStatusDate.setText(Common.getDateTimeFormatString(mOffer.getExpiresDate(), true));
                        // For offers without auto-buy, the offer's expiry is shown only when not
                        // everything was bought; once all are bought, the last buy date is shown,
                        // even after the offer has expired.
                        llCoupon.setBackgroundResource(R.drawable.coupon_background_expired);
                    }
                    else if(hasBoughtAllOffers) {
                        // used
                        UserOffer lastBoughtUserOffer = OfferDaoHelper.getLastBoughtUserOffer(mOffer);
                        tvCouponStatusDate.setText(Common.getDateTimeFormatString(lastBoughtUserOffer.getBoughtDate(), true));
                        llCoupon.setBackgroundResource(R.drawable.coupon_background_used);
                    }
                    else {
                        tvCouponStatusDate.setText("");
                        // Even with no date to show, this all-used case keeps the used background.
                        llCoupon.setBackgroundResource(R.drawable.coupon_background_used);
                    }
                }
            }
            else if (OfferDaoHelper.hasNotExpiredUserOffersForUse(mOffer) && mOffer.getIsAutoBuy()) {
                // AutoBuy
                // active
                tvCouponStatus.setTextColor(getResources().getColor(R.color.app_text_green));
                tvCouponStatusDate.setTextColor(getResources().getColor(R.color.app_text_dark_gray));
                // Shows the buy date of the first user offer available for use, or an empty string
                // when the helper returns none.
                UserOffer firstUserOfferForUse = OfferDaoHelper.getFirstUserOfferForUse(mOffer);
                tvCouponStatusDate.setText(firstUserOfferForUse != null ? Common.getDateTimeFormatString(firstUserOfferForUse.getBoughtDate(), true) : "");
                llCoupon.setBackgroundResource(R.drawable.coupon_background_available_bought);
            }
            else {
                // NoAutoBuy
                // active
                tvCouponStatus.setTextColor(getResources().getColor(R.color.app_text_blue));
                tvCouponStatusDate.setTextColor(getResources().getColor(R.color.app_text_dark_gray));
                tvCouponStatusDate.setText("");
                // This fallback uses coupon_background_available, while the other active cases use
                // the available_bought background.
                llCoupon.setBackgroundResource(R.drawable.coupon_background_available);
            }


            // The value comes from the last bought user offer when there is one; otherwise it
            // comes from the card's points for this offer, and stays empty when no CardOfferPoints
            // exists.
            if (mOffer.getIsGift()) {
                rlCouponValue.setVisibility(View.GONE);
            }
            else {
                rlCouponValue.setVisibility(View.VISIBLE);
                UserOffer lastBoughtUserOffer = OfferDaoHelper.getLastBoughtUserOffer(mOffer);
                if (lastBoughtUserOffer != null) {
                    int points = lastBoughtUserOffer.getPointsBought().intValue();
                    String couponValue = getResources().getQuantityString(R.plurals.card_offer_points_value, points, points);
                    tvCouponValue.setText(couponValue);
                }
                else {
                    CardOfferPoints cardOfferPoints = CardOfferPoints.getCardOfferPoints(mOffer, mOffer.getCard());
                    // Here the plural form is chosen by the int value, while the format argument
                    // is the Long value itself.
                    tvCouponValue.setText(cardOfferPoints == null ? "" : getResources().getQuantityString(R.plurals.card_offer_points_value, cardOfferPoints.getPointsValue().intValue(), cardOfferPoints.getPointsValue()));
                }
            }
            llCoupon.setVisibility(View.VISIBLE);



            // Buy is enabled only for offers without auto-buy that are not fully bought, so an
            // auto-buy offer never shows an enabled Buy button.
            if (mOffer.getIsAutoBuy() || OfferDaoHelper.isAllBoughtOffers(mOffer, userOfferDetails)) {
                // option Buy not available
                llCouponBuy.setEnabled(false);
                tvCouponBuy.setTextColor(getResources().getColor(R.color.app_text_light_gray));
                ivCouponBuy.setImageResource(R.drawable.coupon_buy_disabled2);
            }
            else {
                // option Buy available
                llCouponBuy.setEnabled(true);
                tvCouponBuy.setTextColor(getResources().getColor(R.color.app_text_green));
                ivCouponBuy.setImageResource(R.drawable.coupon_buy_enabled);
            }

            // Use depends only on whether some user offer is available for use, not on which
            // status case was chosen above.
            if (OfferDaoHelper.hasUserOffersForUse(mOffer)) {
                // option Use available
                llCouponUse.setEnabled(true);
                tvCouponUse.setTextColor(getResources().getColor(R.color.app_text_green));
                ivCouponUse.setImageResource(R.drawable.coupon_use_enabled);
            }
            else {
                // option Use not available
                llCouponUse.setEnabled(false);
                tvCouponUse.setTextColor(getResources().getColor(R.color.app_text_light_gray));
                ivCouponUse.setImageResource(R.drawable.coupon_use_disabled2);
            }

            // option Gift is never available
            llCouponGift.setEnabled(false);
            tvCouponGift.setTextColor(getResources().getColor(R.color.app_text_light_gray));
            ivCouponGift.setImageResource(R.drawable.coupon_give_disabled2);
        }
    }
    // ========================================


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, the error is only logged and mCallbacks stays null for the
            // listeners that call it.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment keeps no reference to the old activity.
        mCallbacks = null;
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the coupon panel each time the fragment comes back to the foreground, for
        // example after the scanner activity finishes.
        setData(null);
    }

    /**
     * A null view is replaced by getView(); only offers of type 2 are redrawn here, while type 3
     * coupons are filled in onCreateView and after server replies.
     */
    private void setData(View pView) {


        if (pView == null)
            pView = getView();

        if (mOffer.getOfferType() == 2L) {
            // Display coupon data for Offer
            setCouponData(getView());
        }
    }



    // ====================================================================
    View.OnClickListener partnerInfoOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Passes the partner, card and card group ids from the loaded offer to the activity.
            mCallbacks.onAboutPartnerSelected(mOffer.getPartnerId(), mOffer.getCardId(), mOffer.getCardGroupId());
        }
    };

    View.OnClickListener couponInfoOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        }
    };

    View.OnClickListener favoritesOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Only sends a toggle request; the icon and mIsFavorite change later, in the success
            // listener.
            changeFavorites();
        }
    };

    View.OnClickListener officesMapClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The offices map needs only the partner id.
            mCallbacks.onOfficesMapSelected(mOffer.getPartnerId());
        }
    };




    // ====================================================================
    private View.OnClickListener giftOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Confirm gift
            MyAlertDialog builder = new MyAlertDialog(getActivity());
            // Cancel closes the dialog without any action; OK calls okBuyGiftAlertListener.
            AlertDialog alertDialog =
                    builder
                            .setMessage(getResources().getString(R.string.alert_dialog_msg_gift))
                            .setTitle(getResources().getString(R.string.alert_dialog_title_gift))
                            .setNegativeButton(R.string.action_cancel, null)
                            .setPositiveButton(R.string.action_ok, okBuyGiftAlertListener)
                            .create();
            alertDialog.show();
            // An AlertDialog creates its button views only when shown, so styling follows show().
            builder.setButtonStyle(alertDialog);

        }
    };

    DialogInterface.OnClickListener okBuyGiftAlertListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Buy gift
            mCallbacks.onBuyOfferAsGiftSelected();
        }
    };
    // ====================================================================


    // ====================================================================
    private View.OnClickListener buyOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Confirm buy
            MyAlertDialog builder = new MyAlertDialog(getActivity());
            // Asks for confirmation first; only OK, through okBuyOfferAlertListener, sends the buy
            // request.
            AlertDialog alertDialog =
                    builder
                            .setMessage(getResources().getString(R.string.alert_dialog_msg_buy_coupon))
                            .setTitle(getResources().getString(R.string.alert_dialog_title_buy_coupon))
                            .setNegativeButton(R.string.action_cancel, null)
                            .setPositiveButton(R.string.action_ok, okBuyOfferAlertListener)
                            .create();
            alertDialog.show();
            builder.setButtonStyle(alertDialog);

        }
    };

    DialogInterface.OnClickListener okBuyOfferAlertListener = new DialogInterface.OnClickListener() {
        // The request is sent only when the offer and its card are loaded, using the card's and
        // the offer's server ids. The progress dialog shown before it is closed by
        // azureRequestListener when the reply arrives.
        public void onClick(DialogInterface dialog, int which) {
            // Buy offer
            if (mOffer != null && mOffer.getCard() != null) {

                Card card = mOffer.getCard();

                ((BaseActivity) getActivity()).getProgressDialog().Show();
                AzureRequestHelper.BuyOfferRequest(
                        ((BaseActivity) getActivity()).getSpiceManager(),
                        azureRequestListener,
                        card.getSrvCardId(),
                        mOffer.getSrvOfferId());
            }
        }
    };
    // ====================================================================



    private View.OnClickListener useOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Lists exactly the three barcode formats that onActivityResult sends to a server
            // request.
            String SCAN_FORMATS = "PDF_417,QR_CODE,CODE_39";
            Intent intent = new Intent("hr.velneto.zxing.client.android.SCAN");
            intent.putExtra("SCAN_FORMATS", SCAN_FORMATS);

            // Request code 0 is matched in onActivityResult; starting the scan from the fragment
            // sends the result back to this fragment.
            startActivityForResult(intent, 0);
        }
    };








    // ====================================
    // Barcode scan result
    // ====================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {


            // A cancelled scan does nothing, and no request is sent.
            if (resultCode == Activity.RESULT_OK) {

                // The barcode format reported by the scanner picks the server request below, and
                // contents carries the scanned payload.
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                String contents = intent.getStringExtra("SCAN_RESULT");


                // Uses the UserOffer on screen when there is one; otherwise it uses the first user
                // offer available for use on the offer, which the Use button requires through
                // hasUserOffersForUse.
                Long srvUserOfferId;
                if (mUserOffer != null)
                    // Coupon shown for a single UserOffer
                    srvUserOfferId = mUserOffer.getSrvUserOfferId();
                else {
                    // Coupon shown for the Offer
                    UserOffer firstUserOfferForUse = OfferDaoHelper.getFirstUserOfferForUse(mOffer);
                    srvUserOfferId = firstUserOfferForUse.getSrvUserOfferId();
                }

                // QR codes go to ProcessUseOfferQRRequest, and PDF_417 or CODE_39 go to
                // ProcessUseOfferWithBillRequest, both with the scanned contents and the shared
                // listener; any other format sends nothing and leaves no progress dialog open.
                if (format.equals("QR_CODE")) {
                    ((BaseActivity) getActivity()).getProgressDialog().Show();
                    AzureRequestHelper.ProcessUseOfferQRRequest(
                            ((BaseActivity) getActivity()).getSpiceManager(),
                            azureRequestListener,
                            srvUserOfferId,
                            contents);
                }
                else if (format.equals("PDF_417") || format.equals("CODE_39")) {
                    ((BaseActivity) getActivity()).getProgressDialog().Show();
                    AzureRequestHelper.ProcessUseOfferWithBillRequest(
                            ((BaseActivity) getActivity()).getSpiceManager(),
                            azureRequestListener,
                            srvUserOfferId,
                            contents);
                }
            }
        }
    }
    // ====================================




    // ====================================================================
    // Server
    // ====================================================================
    private void changeFavorites() {
        ((BaseActivity) getActivity()).getProgressDialog().Show();
        // The user offer's server id is sent only when a single UserOffer is shown, otherwise
        // null, so the request is about the whole offer; the value sent is the opposite of the
        // current flag.
        if (mUserOffer != null)
            AzureRequestHelper.SetOfferFavoriteRequest(
                    ((BaseActivity) getActivity()).getSpiceManager(),
                    azureRequestListener,
                    mOffer.getSrvOfferId(),
                    mUserOffer.getSrvUserOfferId(),
                    !mIsFavorite);
        else
            AzureRequestHelper.SetOfferFavoriteRequest(
                    ((BaseActivity) getActivity()).getSpiceManager(),
                    azureRequestListener,
                    mOffer.getSrvOfferId(),
                    null,
                    !mIsFavorite);

    }



    // ====================================================================
    // Server listeners
    // ====================================================================
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {

        @Override
        public void onSuccessListener(String requestType, String message, Object target) {
            // Replies that arrive after the activity is gone or finishing are ignored, so no views
            // or dialogs are touched then.
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, message, target);

                MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();

                // A non-empty server message turns the progress dialog into an alert, except for
                // SYNC; the two use requests get the coupon-bought title, and all other requests
                // get the info title.
                if (message != null && !message.isEmpty() && !requestType.equals("SYNC"))
                    if (requestType.equals("ACTION_PROCESS_USE_OFFER_WITH_BILL") || requestType.equals("ACTION_PROCESS_USE_OFFER_QR"))
                        progressDialog.setDismissAlert(message, R.string.alert_dialog_title_coupon_bought);
                    else
                        progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);

                switch (requestType) {
                    case "ACTION_SET_OFFER_FAVORITE":
                        // The flag flips only here, after the server accepts the change; for
                        // example, false becomes true and the icon turns green.
                        mIsFavorite = !mIsFavorite;
                        // Found through the activity's view tree, so the fragment's view must be
                        // attached to it.
                        ImageView ivFavoritesIcon = (ImageView) getActivity().findViewById(R.id.ivFavoritesIcon);
                        ivFavoritesIcon.setImageResource(mIsFavorite ? R.drawable.favorites_green : R.drawable.favorites_grey);

                        // Refresh Options menu
                        getActivity().invalidateOptionsMenu();

                        progressDialog.Dismiss();
                        break;
                    case "ACTION_BUY_OFFER":
                        // Refresh coupon info
                        mOffer = GetOffer();
                        setCouponData(getView());
                        progressDialog.Dismiss();
                        // Notify the activity
                        mCallbacks.onBuyOfferSelected();
                        break;
                    case "ACTION_PROCESS_USE_OFFER_WITH_BILL":
                    case "ACTION_PROCESS_USE_OFFER_QR":
                        // Refresh coupon info
                        mOffer = GetOffer();
                        setCouponData(getView());
                        progressDialog.Dismiss();
                        break;
                    default:
                        // Any other request type only closes the progress dialog.
                        progressDialog.Dismiss();
                        break;
                }
            }
        }
        @Override
        public void onFailureListener(String requestType, String error, String exceptionMassage) {
            // Failures are handled only by the base listener, and only while the activity is alive
            // and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onFailureListener(requestType, error, exceptionMassage);
            }
        }
    };

}
