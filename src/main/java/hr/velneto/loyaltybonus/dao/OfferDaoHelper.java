/*
 * Answers questions about an offer's coupons and builds the status and expiry texts shown for
 * them. Each offer has per-user rows of two kinds: a single type 1 row, whose created and used
 * counters are checked against the offer's maximum usage, and type 2 rows, each a coupon with its
 * own bought, used, validity and expiry fields. Most checks walk the offer's loaded coupon list
 * against one current UTC time, while a few query the user offer and offer tables directly through
 * the greenDAO session. The text builders combine these checks with strings from the application's
 * resources, and the count helpers tally visible offers and live coupons for a card group or a
 * partner.
 */
package hr.velneto.loyaltybonus.dao;

import hr.velneto.loyaltybonus.LoyaltyBonus;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.util.Common;

import java.util.Date;
import java.util.List;

/**
 * Has only static methods and holds no state, so each call reads the data and the current time on
 * its own.
 */
public class OfferDaoHelper {

    /**
     * Looks up the single type 1 row for the offer. When the offer has a group ID, the lookup uses
     * it, so all offers in one group share one set of counters. greenDAO's unique() returns null
     * when no row matches, and the checks below treat a null row as nothing bought yet.
     */
    public static UserOffer getOfferDetails(Offer pOffer) {
        // Query UserOffer table to find details about Offer
        UserOfferDao userOfferDao = DatabaseHelper.getInstance().daoSession.getUserOfferDao();

        // If the Coupon belongs to a group, search by group ID
        UserOffer offerDetails;
        if (pOffer.getOfferGroupId() != null) {
            offerDetails = userOfferDao.queryBuilder()
                    .where(UserOfferDao.Properties.OfferGroupId.eq(pOffer.getOfferGroupId()),
                            UserOfferDao.Properties.UserOfferType.eq(1))
                    .unique();
        }
        else {
            offerDetails = userOfferDao.queryBuilder()
                    .where(UserOfferDao.Properties.OfferId.eq(pOffer.getId()),
                            UserOfferDao.Properties.UserOfferType.eq(1))
                    .unique();
        }

        return offerDetails;
    }

    // Check if user has bought all maximum number of offer
    public static Boolean isAllBoughtOffers(Offer pOffer, UserOffer pOfferDetails) {
        // A null details row or a maximum usage of 0 leaves the result false. Any negative maximum
        // counts as fully bought straight away, and a positive one is reached once timesCreated
        // meets it, so a maximum of 3 with timesCreated 3 gives true.
        Boolean result = false;
        if (pOfferDetails != null) {
            if (pOffer.getMaxUsage() != 0) {
                if (pOffer.getMaxUsage() <= 0
                        || pOfferDetails.getTimesCreated() >= pOffer.getMaxUsage()) {
                    result = true;
                }
            }
        }
        return result;
    }

    // Check if user has used all his (his group also) offers
    // If all used offers are expired than we also have to check if there are any new offer that can be used
    public static Boolean isAllUsedOffers(Offer pOffer, UserOffer pOfferDetails) {
        Boolean result = false;

        // One timestamp is taken here, so every expiry comparison in this method uses the same
        // instant.
        Date currentDate = Common.getCurrentUTCDateTime();

        if (pOfferDetails != null) {
            if (pOffer.getMaxUsage() != 0) {
                // A positive limit that is not yet reached leaves the result false. Once the limit
                // is reached, the offer is used up when timesUsed has caught up with timesCreated.
                // Otherwise it is still used up unless a bought, unused coupon inside its validity
                // window has not expired yet. Example: limit 2, created 2, used 1, and the
                // remaining coupon expired yesterday, gives true.
                if (pOffer.getMaxUsage() <= 0
                        || pOfferDetails.getTimesCreated() >= pOffer.getMaxUsage()) {
                    // Coupon was bought so check if Coupon is used
                    if (pOfferDetails.getTimesUsed() >= pOfferDetails.getTimesCreated()) {
                        result = true;
                    }
                    else {
                        if (OfferDaoHelper.hasNotExpiredUserOffersForUse(pOffer)) {
                            result = false;
                        }
                        else {
                            result = true;
                        }
                    }
                }
            }
            else {
                // A maximum of 0 skips the counters entirely, so only the offer's own expiry date
                // can mark it used up, and an expiry exactly at the current instant already
                // counts.
                if (pOffer.getExpiresDate() != null && pOffer.getExpiresDate().getTime() <= currentDate.getTime()) {
                    result = true;
                }
            }
        }
        else {
            // Without a details row nothing has been bought, so, as with a maximum of 0, only the
            // offer's expiry decides.
            if (pOffer.getExpiresDate() != null && pOffer.getExpiresDate().getTime() <= currentDate.getTime()) {
                result = true;
            }
        }

        return result;
    }

    // Check if Offer has any UserOffer that can be used
    public static Boolean hasUserOffersForUse(Offer pOffer) {
        // Stops at the first match, and an empty coupon list gives false. A coupon qualifies when
        // now lies between validFrom (inclusive) and validTo (exclusive), with null bounds left
        // open, when it has not expired (an expiry exactly at now still passes), and when it is
        // type 2, bought and not used. These are the same conditions hasNotExpiredUserOffersForUse
        // applies, in another order.
        Boolean hasUserOffersForUse = false;

        Date currentDate = Common.getCurrentUTCDateTime();

        List<UserOffer> userOffers = pOffer.getUserOffers();
        for (UserOffer uo : userOffers) {
            if ((uo.getValidFrom() == null || uo.getValidFrom().compareTo(currentDate) <= 0)
                    && (uo.getValidTo() == null || uo.getValidTo().compareTo(currentDate) > 0)
                    && (uo.getExpiresDate() == null || uo.getExpiresDate().getTime() >= currentDate.getTime())
                    && uo.getUserOfferType() == 2
                    && uo.getIsBought()
                    && !uo.getIsUsed()) {

                hasUserOffersForUse = true;
                break;
            }
        }

        return hasUserOffersForUse;
    }

    // Check if Offer has any UserOffers that are used
    public static Boolean hasUsedOffers(Offer pOffer) {
        // Unlike the availability checks, expiry is ignored here. A bought and used coupon counts
        // even after it has expired, as long as now is inside its validity window.
        Boolean hasUsedOffers = false;

        Date currentDate = Common.getCurrentUTCDateTime();

        List<UserOffer> userOffers = pOffer.getUserOffers();
        for (UserOffer uo : userOffers) {
            if ((uo.getValidFrom() == null || uo.getValidFrom().compareTo(currentDate) <= 0)
                    && (uo.getValidTo() == null || uo.getValidTo().compareTo(currentDate) > 0)
                    && uo.getUserOfferType() == 2
                    && uo.getIsBought()
                    && uo.getIsUsed()) {

                hasUsedOffers = true;
                break;
            }
        }

        return hasUsedOffers;
    }

    // Check if Offer has any bought UserOffers
    public static Boolean hasBoughtOffers(Offer pOffer) {
        // Counts any bought type 2 coupon in its validity window, whether used, unused or expired,
        // which makes it the broadest of the coupon scans; getStatusForOffer pairs it with
        // hasUsedOffers.
        Boolean hasBoughtOffers = false;
        Date currentDate = Common.getCurrentUTCDateTime();

        List<UserOffer> userOffers = pOffer.getUserOffers();
        for (UserOffer uo : userOffers) {
            if ((uo.getValidFrom() == null || uo.getValidFrom().compareTo(currentDate) <= 0)
                    && (uo.getValidTo() == null || uo.getValidTo().compareTo(currentDate) > 0)
                    && uo.getUserOfferType() == 2
                    && uo.getIsBought()) {

                hasBoughtOffers = true;
                break;
            }
        }

        return hasBoughtOffers;
    }

    // Check if Offer has bought all possible UserOffers
    public static Boolean hasBoughtAllOffers(Offer pOffer, UserOffer pOfferDetails) {
        // Unlike isAllBoughtOffers, this accepts a null details row. A negative maximum gives true
        // even without a row, a positive maximum needs a row whose timesCreated reaches it, and a
        // maximum of 0 always gives false.
        Boolean hasBoughtAll = false;

        if (pOffer.getMaxUsage() != 0) {
            if (pOffer.getMaxUsage() <= 0
                    || (pOfferDetails != null && pOfferDetails.getTimesCreated() >= pOffer.getMaxUsage())) {
                hasBoughtAll = true;
            }
        }

        return hasBoughtAll;
    }

    // Check if Offer has any UserOffers that are not expired and can be used
    public static Boolean hasNotExpiredUserOffersForUse(Offer pOffer) {
        // isAllUsedOffers calls this to decide whether a reached limit still leaves a coupon to
        // use. Here too, a coupon expiring at exactly the current instant still counts as
        // available.
        Boolean hasNotExpiredUserOffersForUse = false;
        Date currentDate = Common.getCurrentUTCDateTime();

        List<UserOffer> userOffers = pOffer.getUserOffers();
        for (UserOffer uo : userOffers) {
            if ((uo.getValidFrom() == null || uo.getValidFrom().compareTo(currentDate) <= 0)
                    && (uo.getValidTo() == null || uo.getValidTo().compareTo(currentDate) > 0)
                    && uo.getUserOfferType() == 2
                    && uo.getIsBought()
                    && !uo.getIsUsed()
                    && (uo.getExpiresDate() == null || uo.getExpiresDate().getTime() >= currentDate.getTime())) {

                hasNotExpiredUserOffersForUse = true;
                break;
            }
        }

        return hasNotExpiredUserOffersForUse;
    }

    // Stops at the first expired unused coupon, so the result is 0 or 1
    public static int getNumberOfExpiredCoupons(Offer pOffer) {
        // A coupon counts only when it is type 2, unused, inside its validity window and has an
        // expiry strictly before now. A null expiry never counts, and the bought flag is not
        // checked.
        Integer expiredCoupons = 0;
        Date currentDate = Common.getCurrentUTCDateTime();

        List<UserOffer> userOffers = pOffer.getUserOffers();
        for (UserOffer uo : userOffers) {
            if ((uo.getValidFrom() == null || uo.getValidFrom().compareTo(currentDate) <= 0)
                    && (uo.getValidTo() == null || uo.getValidTo().compareTo(currentDate) > 0)
                    && uo.getUserOfferType() == 2
                    && !uo.getIsUsed()
                    && uo.getExpiresDate() != null
                    && uo.getExpiresDate().getTime() < currentDate.getTime()) {
                expiredCoupons++;
                break;
            }
        }

        return expiredCoupons;
    }

    /**
     * Queries the table rather than the loaded list. It returns the bought type 2 coupon with this
     * offer ID and the latest BoughtDate, or null when there is none. The query keys on offer ID
     * only, not on group ID, and its ValidTo bound also admits a coupon whose end equals now.
     */
    public static UserOffer getLastBoughtUserOffer(Offer pOffer) {
        Date currentDate = Common.getCurrentUTCDateTime();

        UserOfferDao userOfferDao = DatabaseHelper.getInstance().daoSession.getUserOfferDao();

        // Each whereOr adds one OR clause that is ANDed with the where conditions, so a null bound
        // places no limit on that side. The descending order with limit(1) keeps only the newest
        // purchase.
        List<UserOffer> userOfferList = userOfferDao.queryBuilder()
                .where(UserOfferDao.Properties.OfferId.eq(pOffer.getId()),
                        UserOfferDao.Properties.UserOfferType.eq(2),
                        UserOfferDao.Properties.IsBought.eq(true))
                .whereOr(UserOfferDao.Properties.ValidFrom.isNull(),
                        UserOfferDao.Properties.ValidFrom.le(currentDate))
                .whereOr(UserOfferDao.Properties.ValidTo.isNull(),
                        UserOfferDao.Properties.ValidTo.ge(currentDate))
                .orderDesc(UserOfferDao.Properties.BoughtDate)
                .limit(1)
                .list();

        UserOffer lastUserOffer = null;
        if (userOfferList != null && userOfferList.size() > 0) {
            lastUserOffer = userOfferList.get(0);
        }
        return lastUserOffer;
    }


    /**
     * Scans the loaded coupons for the bought, used type 2 coupon with the latest used date.
     * Unlike the other scans, it ignores validity windows and expiry. On equal dates the coupon
     * met first is kept, because only a strictly later date replaces it.
     */
    public static UserOffer getLastUsedUserOffer(Offer pOffer) {
        UserOffer usedLastOffer = null;

        List<UserOffer> userOffers = pOffer.getUserOffers();

        for (UserOffer uo : userOffers) {
            if (uo.getIsBought()
                    && uo.getIsUsed()
                    && uo.getUserOfferType() == 2) {

                if (usedLastOffer == null) {
                    usedLastOffer = uo;
                }
                // If this offer was used later than the current last one, set it as last offer
                else if (usedLastOffer.getUsedDate().compareTo(uo.getUsedDate()) < 0) {
                    usedLastOffer = uo;
                }
            }
        }

        return usedLastOffer;
    }

    public static UserOffer getLastExpiredUserOffer(Offer pOffer) {
        // Among unused type 2 coupons inside their validity window whose expiry is strictly before
        // now, picks the one that expired latest; the bought flag is not checked. The current time
        // is read again on each pass of the loop.
        UserOffer lastExpiredOffer = null;

        List<UserOffer> userOffers = pOffer.getUserOffers();

        for (UserOffer uo : userOffers) {
            Date currentDate = Common.getCurrentUTCDateTime();

            if (((uo.getValidFrom() == null || uo.getValidFrom().compareTo(currentDate) <= 0)
                    && (uo.getValidTo() == null || uo.getValidTo().compareTo(currentDate) > 0))
                    && uo.getExpiresDate() != null
                    && uo.getExpiresDate().getTime() < currentDate.getTime()
                    && uo.getUserOfferType() == 2
                    && !uo.getIsUsed()) {

                if (lastExpiredOffer == null) {
                    lastExpiredOffer = uo;
                }
                // If this offer expired later than the current last one, set it as last offer
                else if (lastExpiredOffer.getExpiresDate().getTime() < uo.getExpiresDate().getTime()) {
                    lastExpiredOffer = uo;
                }
            }
        }

        return lastExpiredOffer;
    }

    public static UserOffer getFirstUserOfferForUse(Offer pOffer) {
        // Uses the same usability test as hasUserOffersForUse, but instead of stopping at the
        // first match it returns the usable coupon bought earliest. Example: usable coupons bought
        // on day 3 and on day 1 yield the day 1 coupon.
        UserOffer offerForUse = null;

        Date currentDate = Common.getCurrentUTCDateTime();

        List<UserOffer> userOffers = pOffer.getUserOffers();

        for (UserOffer uo : userOffers) {
            if (((uo.getValidFrom() == null || uo.getValidFrom().compareTo(currentDate) <= 0)
                    && (uo.getValidTo() == null || uo.getValidTo().compareTo(currentDate) > 0))
                    && ((uo.getExpiresDate() == null || uo.getExpiresDate().getTime() >= currentDate.getTime()))
                    && uo.getUserOfferType() == 2
                    && uo.getIsBought()
                    && !uo.getIsUsed()) {

                if (offerForUse == null) {
                    offerForUse = uo;
                }
                // Keep the earliest bought offer
                else if (offerForUse.getBoughtDate().getTime() > uo.getBoughtDate().getTime()) {
                    offerForUse = uo;
                }
            }
        }

        return offerForUse;
    }

    // Get status text for offer
    public static String getStatusForOffer(Offer pOffer, UserOffer pOfferDetails) {

        Date currentDate = Common.getCurrentUTCDateTime();

        String status;

        // hasBoughtOffers and hasUsedOffers look only at coupons inside their validity windows, so
        // coupons outside those windows count as neither bought nor used in the choice below.
        Boolean hasBoughtOffers = hasBoughtOffers(pOffer);

        Boolean hasUsedOffers = hasUsedOffers(pOffer);

        // Auto buy offers without used coupons are expired if a bought coupon or the offer itself has expired
        if (pOffer.getIsAutoBuy() && !hasUsedOffers && ( (hasBoughtOffers && getNumberOfExpiredCoupons(pOffer) > 0)
                || (!hasBoughtOffers && pOffer.getExpiresDate() != null && pOffer.getExpiresDate().getTime() < currentDate.getTime()))) {
            status = LoyaltyBonus.getInstance().getResources().getString(R.string.coupons_list_status_expired);
        }
        // If Coupon is not auto buy but expired date is passed set Coupon status
        else if (!pOffer.getIsAutoBuy() && !hasBoughtAllOffers(pOffer, pOfferDetails) && pOffer.getExpiresDate() != null && pOffer.getExpiresDate().getTime() < currentDate.getTime()) {
            // A non-auto-buy offer whose purchase limit is reached never gets the expired label
            // from this branch, so a fully bought offer falls through to its stored status text
            // even after its expiry date.
            status = LoyaltyBonus.getInstance().getResources().getString(R.string.coupons_list_status_expired);
        }
        // In other cases check if there is status defined for Coupon
        else {
            List<UserOffer> userOffers;
            UserOfferDao userOfferDao = DatabaseHelper.getInstance().daoSession.getUserOfferDao();
            // When the offer has a group, status texts are searched across the whole group, so a
            // status set on a coupon of a sibling offer applies here too. Null and empty texts are
            // filtered out in the query itself.
            if (pOffer.getOfferGroupId() != null) {
                userOffers = userOfferDao.queryBuilder()
                        .where(UserOfferDao.Properties.OfferGroupId.eq(pOffer.getOfferGroupId()),
                                UserOfferDao.Properties.UserOfferType.eq(2),
                                UserOfferDao.Properties.StatusText.isNotNull(),
                                UserOfferDao.Properties.StatusText.notEq(""))
                        .list();
            }
            else {
                userOffers = userOfferDao.queryBuilder()
                        .where(UserOfferDao.Properties.OfferId.eq(pOffer.getId()),
                                UserOfferDao.Properties.UserOfferType.eq(2),
                                UserOfferDao.Properties.StatusText.isNotNull(),
                                UserOfferDao.Properties.StatusText.notEq(""))
                        .list();
            }

            // With several matches the first row returned wins, since the query sets no order.
            // With none, the offer's own status text is returned.
            if (userOffers.size() > 0) {
                status = userOffers.get(0).getStatusText();
            }
            else {
                status = pOffer.getStatusText();
            }
        }

        return status;
    }

    // Get expiry date text for Coupon
    public static String getExpiryCouponDateForOffer(Offer pOffer, boolean pOnlyDate, boolean pHideWhenExpiredOrUsed) {
        // Returns a title followed by a date text, and either part may be empty. The branches are
        // tested in order, and the first one that matches decides.
        Date currentDate = Common.getCurrentUTCDateTime();

        String expiryDateTitle;
        String expiryDate;

        // Find offer details (so we can know if offer limit is reached)
        UserOffer userOfferDetails = OfferDaoHelper.getOfferDetails(pOffer);

        // Find last bought offer (its expiry date is shown for auto buy offers)
        UserOffer lastBoughtUserOffer = OfferDaoHelper.getLastBoughtUserOffer(pOffer);

        // A null last bought coupon means there is no bought, in-window type 2 coupon with this
        // offer ID.
        Boolean hasBoughtOffers = lastBoughtUserOffer != null;

        // Auto buy Coupon without expiry date on the last bought Coupon, or on the offer when nothing is bought
        if (pOffer.getIsAutoBuy() && ((hasBoughtOffers && lastBoughtUserOffer.getExpiresDate() == null) ||
                (!hasBoughtOffers && pOffer.getExpiresDate() == null))) {
            expiryDateTitle = "";
            expiryDate = "";
        }
        // If Offer is not auto buy and has no expiry date
        else if (!pOffer.getIsAutoBuy() && pOffer.getExpiresDate() == null) {
            expiryDateTitle = "";
            expiryDate = "";
        }
        // If all offers are used or the offer has expired don't show offer expiring text
        else if (pHideWhenExpiredOrUsed && (isAllUsedOffers(pOffer, userOfferDetails) || (pOffer.getExpiresDate() != null && pOffer.getExpiresDate().getTime() < currentDate.getTime()))) {
            expiryDateTitle = "";
            expiryDate = "";
        }
        // Check if it is auto buy Coupon and if there is bought offer
        else if (pOffer.getIsAutoBuy() && hasBoughtOffers) {
            // Calculate how many days are between now and expiry date
            long remainingDays = Common.getDaysBetweenDates(currentDate, lastBoughtUserOffer.getExpiresDate());
            // A remaining-day count from 1 to 6 shows the expires-in title with a plural
            // countdown, while 0, negative counts and 7 or more show the expires title with the
            // formatted date. pOnlyDate blanks the title in both forms. Example: if
            // getDaysBetweenDates returns 3, the result is the expires-in title plus the
            // expire_days text for 3; if it returns 10, the result is the expires title plus the
            // formatted expiry date.
            if (remainingDays > 0 && remainingDays < 7) {
                expiryDateTitle = pOnlyDate
                        ? ""
                        : LoyaltyBonus.getInstance().getResources()
                                .getString(R.string.coupons_list_expires_in);
                expiryDate = getRemainingTimeText(remainingDays);
            }
            else {
                expiryDateTitle = pOnlyDate
                        ? ""
                        : LoyaltyBonus.getInstance().getResources()
                                .getString(R.string.coupons_list_expires) ;
                if (lastBoughtUserOffer.getExpiresDate() != null)
                    expiryDate = Common.getDateFormatString(lastBoughtUserOffer.getExpiresDate(), true) ;
                else
                    expiryDate = "-";
            }
        }
        else {
            // Calculate how many days are between now and expiry date
            long remainingDays = Common.getDaysBetweenDates(currentDate, pOffer.getExpiresDate());
            // This branch is reached by non-auto-buy offers and by auto-buy offers with nothing
            // bought. The earlier branches have already returned empty text when the offer's
            // expiry is null, so the offer's expiry is set on this path.
            if (remainingDays > 0 && remainingDays < 7) {
                expiryDateTitle = pOnlyDate
                        ? ""
                        : LoyaltyBonus.getInstance().getResources()
                        .getString(R.string.coupons_list_expires_in);
                expiryDate = getRemainingTimeText(remainingDays);
            }
            else {
                expiryDateTitle = pOnlyDate
                        ? ""
                        : LoyaltyBonus.getInstance().getResources()
                                .getString(R.string.coupons_list_expires);
                if (pOffer.getExpiresDate() != null)
                    expiryDate = Common.getDateFormatString(pOffer.getExpiresDate(), true);
                else
                    expiryDate = "-";
            }
        }

        return expiryDateTitle + expiryDate;
    }

    public static String getExpiryCouponDateForUserOffer(UserOffer pUserOffer, boolean pOnlyDate, boolean pHideWhenExpiredOrUsed) {
        // Applies the same title-plus-date scheme to a single coupon, using that coupon's own
        // expiry and used flag instead of the offer's.
        Date currentDate = Common.getCurrentUTCDateTime();

        String expiryDateTitle;
        String expiryDate;

        // Without expiry date there is no expiring text
        if (pUserOffer.getExpiresDate() == null) {
            expiryDateTitle = "";
            expiryDate = "";
        }
        else if (pHideWhenExpiredOrUsed && (pUserOffer.getIsUsed() || pUserOffer.getExpiresDate().getTime() < currentDate.getTime())) {
            // With hiding on, a used coupon or a coupon already past its expiry shows nothing. An
            // expiry exactly at the current instant is not hidden yet.
            expiryDateTitle = "";
            expiryDate = "";
        }
        else {
            // Calculate how many days are between now and expiry date
            long remainingDays = Common.getDaysBetweenDates(currentDate, pUserOffer.getExpiresDate());
            if (remainingDays > 0 && remainingDays < 7) {
                // pOnlyDate affects the title only for an unused coupon that is already past its
                // expiry, where it blanks the title. In every other case the expires-in title is
                // shown, even when pOnlyDate is set.
                if (pUserOffer.getIsUsed()) {
                    expiryDateTitle = LoyaltyBonus.getInstance().getResources().getString(R.string.coupons_list_expires_in);
                }
                else {
                    if (pUserOffer.getExpiresDate().getTime() < currentDate.getTime()) {
                        if (pOnlyDate) {
                            expiryDateTitle = "";
                        }
                        else {
                            expiryDateTitle = LoyaltyBonus.getInstance().getResources()
                                    .getString(R.string.coupons_list_expires_in);
                        }
                    }
                    else {
                        expiryDateTitle = LoyaltyBonus.getInstance().getResources()
                                .getString(R.string.coupons_list_expires_in);
                    }
                }
                expiryDate = getRemainingTimeText(remainingDays);
            }
            else {
                // The same title rule holds here: the expires title is blanked only for an unused,
                // already expired coupon with pOnlyDate set.
                if (pUserOffer.getIsUsed()) {
                    expiryDateTitle = LoyaltyBonus.getInstance().getResources().getString(R.string.coupons_list_expires);
                }
                else {
                    if (pUserOffer.getExpiresDate() != null && pUserOffer.getExpiresDate().getTime() < currentDate.getTime()) {
                        if (pOnlyDate) {
                            expiryDateTitle = "";
                        }
                        else {
                            expiryDateTitle = LoyaltyBonus.getInstance().getResources()
                                    .getString(R.string.coupons_list_expires);
                        }
                    }
                    else {
                        expiryDateTitle = LoyaltyBonus.getInstance().getResources()
                                .getString(R.string.coupons_list_expires);
                    }
                }
                if (pUserOffer.getExpiresDate() != null) {
                    expiryDate = Common.getDateFormatString(pUserOffer.getExpiresDate(), true);
                }
                else {
                    expiryDate = "-";
                }
            }
        }

        return expiryDateTitle + expiryDate;
    }

    public static String getExpireOfferDate(Offer pOffer) {
        // Unlike the coupon variants, this never hides or blanks anything. It shows either the
        // expires-in title with a countdown for 1 to 6 remaining days, or the expires title with
        // the formatted expiry date, or with "-" when the offer has no expiry.
        Date currentDate = Common.getCurrentUTCDateTime();

        String expiryDateTitle;
        String expiryDate;
        // Calculate how many days are between now and expiry date
        long remainingDays = Common.getDaysBetweenDates(currentDate, pOffer.getExpiresDate());
        if (pOffer.getExpiresDate() != null && remainingDays > 0 && remainingDays < 7) {
            expiryDateTitle = LoyaltyBonus.getInstance().getResources()
                    .getString(R.string.coupons_list_expires_in);
            expiryDate = getRemainingTimeText(remainingDays);
        }
        else {
            expiryDateTitle = LoyaltyBonus.getInstance().getResources()
                    .getString(R.string.coupons_list_expires);
            if (pOffer.getExpiresDate() != null) {
                expiryDate = Common.getDateFormatString(pOffer.getExpiresDate(), true);
            }
            else {
                expiryDate = "-";
            }
        }

        return expiryDateTitle + expiryDate;
    }

    public static String getRemainingTimeText(long pRemainingDays) {
        // The count both selects the expire_days plural form under the current language's quantity
        // rules and fills the format argument. The long is cast to int, and every caller here
        // passes only values from 1 to 6.
        return LoyaltyBonus.getInstance().getResources().getQuantityString(R.plurals.expire_days, (int)pRemainingDays, (int)pRemainingDays);
    }

    public static OfferCount getCardOfferCount(Long pCardGroupId) {
        // Loads the visible offers of the card group whose validity window contains now, with both
        // bounds inclusive, and whose expiry has not passed, then hands them to getOfferCount.
        Date currentDate = Common.getCurrentUTCDateTime();

        OfferDao offerDao = DatabaseHelper.getInstance().daoSession.getOfferDao();

        List<Offer> offerList = offerDao.queryBuilder()
                .where(OfferDao.Properties.CardGroupId.eq(pCardGroupId),
                        OfferDao.Properties.IsVisible.eq(true))
                .whereOr(OfferDao.Properties.ValidFrom.isNull(),
                        OfferDao.Properties.ValidFrom.le(currentDate))
                .whereOr(OfferDao.Properties.ValidTo.isNull(),
                        OfferDao.Properties.ValidTo.ge(currentDate))
                .whereOr(OfferDao.Properties.ExpiresDate.isNull(),
                        OfferDao.Properties.ExpiresDate.ge(currentDate))
                .list();

        return getOfferCount(offerList);
    }

    public static OfferCount getPartnerOfferCount(Long pPartnerId) {
        // Applies the same filters as getCardOfferCount, keyed by partner ID instead of card group
        // ID.
        Date currentDate = Common.getCurrentUTCDateTime();

        OfferDao offerDao = DatabaseHelper.getInstance().daoSession.getOfferDao();

        List<Offer> offerList = offerDao.queryBuilder()
                .where(OfferDao.Properties.PartnerId.eq(pPartnerId),
                        OfferDao.Properties.IsVisible.eq(true))
                .whereOr(OfferDao.Properties.ValidFrom.isNull(),
                        OfferDao.Properties.ValidFrom.le(currentDate))
                .whereOr(OfferDao.Properties.ValidTo.isNull(),
                        OfferDao.Properties.ValidTo.ge(currentDate))
                .whereOr(OfferDao.Properties.ExpiresDate.isNull(),
                        OfferDao.Properties.ExpiresDate.ge(currentDate))
                .list();

        return getOfferCount(offerList);
    }

    public static OfferCount getOfferCount(List<Offer> offerList) {
        // A new OfferCount is created per call. Offers of type 2 or 3 are treated as coupon
        // offers, and type 1 as plain offers. Every offer in the list adds to allAdvantages,
        // whatever its type or visibility.
        OfferCount offerCount = new OfferCount();
        Date currentDate = Common.getCurrentUTCDateTime();

        for (Offer offer:offerList) {
            if (offer.getOfferType() == 2 || offer.getOfferType() == 3) {
                // Within a list passed in directly, an invisible coupon offer is not counted in
                // coupons, but its coupons are still tallied below.
                if (offer.getIsVisible()) {
                    offerCount.coupons++;
                }
                List<UserOffer> userOfferList = offer.getUserOffers();
                for (UserOffer userOffer:userOfferList) {
                    if ((userOffer.getValidFrom() == null || userOffer.getValidFrom().compareTo(currentDate) <= 0)
                            && (userOffer.getValidTo() == null || userOffer.getValidTo().compareTo(currentDate) > 0)
                            && userOffer.getUserOfferType() == 2) {
                        // Count only coupons that have not expired
                        if ((userOffer.getExpiresDate() == null || userOffer.getExpiresDate().getTime() > currentDate.getTime())) {
                            // Expiry is strict here, so a coupon expiring exactly now is left out.
                            // A gift goes into gifts whether or not it is bought, and never into
                            // myCoupons, while used coupons count in neither. Example: one bought
                            // unused coupon, one unused gift and one used coupon give myCoupons 1
                            // and gifts 1.
                            if (!userOffer.getIsUsed() && userOffer.getIsBought() && !userOffer.getIsGift()){
                                offerCount.myCoupons++;
                            }
                            else if (!userOffer.getIsUsed() && userOffer.getIsGift()){
                                offerCount.gifts++;
                            }
                        }
                    }
                }
            }
            else if (offer.getOfferType() == 1) {
                if (offer.getIsVisible()) {
                    offerCount.offers++;
                }
            }
            offerCount.allAdvantages++;
        }

        return offerCount;
    }

    /**
     * A mutable tally that getOfferCount fills in; all counters start at 0.
     */
    public static class OfferCount {
        public int myCoupons = 0;
        public int gifts = 0;
        public int coupons = 0;
        public int offers = 0;
        public int allAdvantages = 0;
    }
}
