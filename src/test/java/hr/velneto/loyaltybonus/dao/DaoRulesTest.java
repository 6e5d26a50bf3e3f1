/*
 * Stores rows through the shared DatabaseHelper session's DAOs into the real SQLite database and
 * checks what CardDaoHelper, OfferDaoHelper and Common work out from them. The helpers at the
 * bottom insert partners, cards, user cards, offers and user offers with chosen validity windows,
 * then write back any later change. reload clears the session before loading, so relations are
 * read from the database rather than from cached entities. past and future sit ten days either
 * side of the moment the test object is made, so open and closed windows stay stable whatever day
 * the tests run. emptyDatabase runs before and after each test.
 */
package hr.velneto.loyaltybonus.dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.util.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens read from the local database, on rows stored through the DAOs into the real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    /**
     * One day in milliseconds, 86,400,000, computed as a long so multiples such as 10 * DAY stay
     * in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * JUnit makes a new test object for each test, so past and future are taken afresh for every
     * test.
     */
    private final Date past = new Date(System.currentTimeMillis() - 10 * DAY);
    private final Date future = new Date(System.currentTimeMillis() + 10 * DAY);
    private DaoSession session;

    // The session outlives a test in this JVM: each test starts from, and leaves, an empty database.
    @Before
    @After
    public void emptyDatabase() {
        // Reads the session again each time so the tests and the clear act on the helper's current
        // session.
        session = DatabaseHelper.getInstance().daoSession;
        Common.clearDBData();
    }

    @Test
    public void aPartnerHasAValidUserCardOnlyWhenCardAndUserCardAreBothInTheirWindows() {
        Partner partner = partner();
        // A partner with no cards at all has no valid user card.
        assertFalse(CardDaoHelper.hasValidUserCard(reload(partner)));

        userCard(card(partner, null, past), null, null);      // the card has ended
        userCard(card(partner, future, null), null, null);    // the card has not started
        Card card = card(partner, past, null);
        userCard(card, future, null);                          // the user card has not started
        userCard(card, null, past);                            // the user card has ended
        // None of the four user cards counts: each fails either its card's window or its own.
        assertFalse(CardDaoHelper.hasValidUserCard(reload(partner)));

        // Card valid from ten days ago with no end and a user card running from ten days ago to
        // ten days ahead: both windows are open, so the partner now qualifies.
        userCard(card, past, future);
        assertTrue(CardDaoHelper.hasValidUserCard(reload(partner)));
    }

    @Test
    public void theUtcClockAndShownTimesAddDaylightSavingOnlyWhileItIsInEffect() {
        TimeZone zone = TimeZone.getDefault();
        // UTC+1 with an hour of daylight saving in a month that is not now
        TimeZone winter = new SimpleTimeZone(3600000, "Winter", Calendar.JANUARY, 1, 0, 0, Calendar.FEBRUARY, 1, 0, 0);
        // If the test runs in January, the rule moves to July–August so the zone is on standard
        // time now.
        if (winter.inDaylightTime(new Date())) {
            winter = new SimpleTimeZone(3600000, "Winter", Calendar.JULY, 1, 0, 0, Calendar.AUGUST, 1, 0, 0);
        }
        // The default zone is global to the JVM, so the finally block restores it for the tests
        // that follow.
        TimeZone.setDefault(winter);
        try {
            // the UTC wall clock, read in the device zone as the app reads the server's times
            assertEquals(System.currentTimeMillis() - 3600000, Common.getCurrentUTCDateTime().getTime(), 1000);
            // a time the server sends as 10:00 UTC on a day without daylight saving
            Date tenUtc = new GregorianCalendar(2015, Calendar.APRIL, 10, 10, 0).getTime();
            // The shown time adds the zone's one-hour raw offset and no daylight hour: 10:00 +
            // 1:00 = 11:00.
            assertEquals("11:00", Common.getTimeFormatString(tenUtc, true));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theFirstValidUserCardIsTheOneInItsWindow() {
        Partner partner = partner();
        userCard(card(partner, null, past), past, null);       // on a card that has ended
        Card card = card(partner, past, null);
        userCard(card, null, past);
        userCard(card, future, null);
        // Neither the user card on the ended card nor the two outside their own windows qualifies,
        // so no first valid user card is found.
        assertNull(CardDaoHelper.getFirstValidUserCard(reload(partner)));

        // Started ten days ago, with no end, on a current card: the only user card inside every
        // window.
        UserCard valid = userCard(card, past, null);
        assertEquals(valid.getId(), CardDaoHelper.getFirstValidUserCard(reload(partner)).getId());
    }

    @Test
    public void anOfferIsAllBoughtWhenItsDetailsReachTheLimitAndAGroupSharesOneDetailsRow() {
        // Type 2, card group 1, limit 3, expiring in ten days; 2 created is below the limit, and
        // raising it to 3 reaches the limit.
        Offer limited = offer(2, 1L, 3, future);
        UserOffer details = details(limited, 2, 0);
        assertFalse(OfferDaoHelper.isAllBoughtOffers(limited, OfferDaoHelper.getOfferDetails(limited)));
        details.setTimesCreated(3L);
        session.getUserOfferDao().update(details);
        assertTrue(OfferDaoHelper.isAllBoughtOffers(limited, OfferDaoHelper.getOfferDetails(limited)));

        // A limit of 0 acts as no limit: even 5 created is not all bought.
        Offer unlimited = offer(2, 1L, 0, future);
        details(unlimited, 5, 0);
        assertFalse(OfferDaoHelper.isAllBoughtOffers(unlimited, OfferDaoHelper.getOfferDetails(unlimited)));

        Offer neverBought = offer(2, 1L, 1, future);
        // With no type 1 row the details are null, and both checks treat a null details row as not
        // done.
        assertNull(OfferDaoHelper.getOfferDetails(neverBought));
        assertFalse(OfferDaoHelper.isAllBoughtOffers(neverBought, null));
        assertFalse(OfferDaoHelper.hasBoughtAllOffers(neverBought, null));

        Offer first = offer(2, 1L, 2, future);
        Offer second = offer(2, 1L, 2, future);
        first.setOfferGroupId(7L);
        second.setOfferGroupId(7L);
        // offer() has already inserted the rows, so the group id must be written back for the
        // group lookup to find them.
        session.getOfferDao().update(first);
        session.getOfferDao().update(second);
        UserOffer groupDetails = details(first, 2, 0);
        groupDetails.setOfferGroupId(7L);
        session.getUserOfferDao().update(groupDetails);
        // Only the first offer has a details row, but it carries group 7, so the second offer
        // reads it too: 2 created reaches the second offer's limit of 2.
        assertTrue(OfferDaoHelper.isAllBoughtOffers(second, OfferDaoHelper.getOfferDetails(second)));
    }

    @Test
    public void anOfferIsAllUsedWhenNoUsableCouponRemainsAtTheLimitOrItHasExpired() {
        Offer usedUp = offer(2, 1L, 2, future);
        // Created 2 and used 2 against a limit of 2: nothing is left to use.
        details(usedUp, 2, 2);
        assertTrue(OfferDaoHelper.isAllUsedOffers(usedUp, OfferDaoHelper.getOfferDetails(usedUp)));

        Offer oneLeft = offer(2, 1L, 2, future);
        details(oneLeft, 2, 1);
        coupon(oneLeft, true, true, null);
        UserOffer left = coupon(oneLeft, true, false, future);
        // Created reaches the limit but only 1 is used, and one bought, unused coupon expiring
        // later remains, so the offer is not all used until that coupon is given a past expiry.
        assertFalse(OfferDaoHelper.isAllUsedOffers(reload(oneLeft), OfferDaoHelper.getOfferDetails(oneLeft)));
        left.setExpiresDate(past);
        session.getUserOfferDao().update(left);
        assertTrue(OfferDaoHelper.isAllUsedOffers(reload(oneLeft), OfferDaoHelper.getOfferDetails(oneLeft)));

        Offer belowLimit = offer(2, 1L, 2, future);
        // Only 1 of 2 created, so more coupons can still come and the offer is not all used.
        details(belowLimit, 1, 1);
        assertFalse(OfferDaoHelper.isAllUsedOffers(belowLimit, OfferDaoHelper.getOfferDetails(belowLimit)));

        Offer unlimited = offer(2, 1L, 0, future);
        // With no limit even 4 used of 4 leaves the offer open; once the offer itself has expired
        // it is all used, even at 0 of 0.
        details(unlimited, 4, 4);
        assertFalse(OfferDaoHelper.isAllUsedOffers(unlimited, OfferDaoHelper.getOfferDetails(unlimited)));
        Offer unlimitedExpired = offer(2, 1L, 0, past);
        details(unlimitedExpired, 0, 0);
        assertTrue(OfferDaoHelper.isAllUsedOffers(unlimitedExpired, OfferDaoHelper.getOfferDetails(unlimitedExpired)));
        // Without a details row, the offer's own expiry alone decides: expired is all used,
        // unexpired is not.
        assertTrue(OfferDaoHelper.isAllUsedOffers(offer(2, 1L, 3, past), null));
        assertFalse(OfferDaoHelper.isAllUsedOffers(offer(2, 1L, 3, future), null));
    }

    @Test
    public void aCouponIsUsableWhenBoughtUnusedUnexpiredAndInItsWindow() {
        Offer offer = offer(2, 1L, 0, future);
        details(offer, 1, 0);
        coupon(offer, true, true, future);                      // used
        coupon(offer, false, false, future);                    // not bought
        coupon(offer, true, false, past);                       // expired
        window(coupon(offer, true, false, future), future, null);  // not started
        window(coupon(offer, true, false, future), null, past);    // ended
        // Each coupon fails one condition (used, not bought, expired, window not started, window
        // ended), so none is usable.
        assertFalse(OfferDaoHelper.hasUserOffersForUse(reload(offer)));

        // Bought, unused and with no expiry or window: a null expiry counts as unexpired, so this
        // coupon makes the offer usable.
        coupon(offer, true, false, null);
        assertTrue(OfferDaoHelper.hasUserOffersForUse(reload(offer)));
    }

    @Test
    public void anAutoBuyOfferWithoutExpiryShowsTheExpiryOfItsLastBoughtCoupon() {
        Offer offer = offer(2, 1L, 0, null);
        offer.setIsAutoBuy(true);
        session.getOfferDao().update(offer);
        // This coupon expires latest (fifteen days ahead) but was bought first, so picking by
        // expiry instead of by bought date would choose it.
        UserOffer used = coupon(offer, true, true, new Date(future.getTime() + 5 * DAY));
        used.setBoughtDate(past);
        used.setUsedDate(new Date(past.getTime() + DAY));
        session.getUserOfferDao().update(used);
        UserOffer last = coupon(offer, true, false, future);
        // Bought two days after the used coupon, so it is the last bought.
        last.setBoughtDate(new Date(past.getTime() + 2 * DAY));
        session.getUserOfferDao().update(last);

        assertEquals(last.getId(), OfferDaoHelper.getLastBoughtUserOffer(offer).getId());
        // The offer has no expiry of its own, so the shown date is the last bought coupon's
        // expiry, ten days ahead.
        assertEquals(Common.getDateFormatString(future, true), OfferDaoHelper.getExpiryCouponDateForOffer(reload(offer), true, true));
    }

    @Test
    public void aCardGroupCountsItsCurrentVisibleOffersAndTheUsersUsableCouponsAndGifts() {
        // Card group 5 ends with three current visible offers (this type 2, the type 3 below and
        // one type 1). The expected counts put the type 1 offer under offers and the type 2 and
        // type 3 ones under coupons, all three under allAdvantages.
        Offer coupons = offer(2, 5L, 0, future);
        coupon(coupons, true, false, future);                   // my coupon
        coupon(coupons, true, false, null);                     // my coupon
        coupon(coupons, true, true, future);                    // used
        coupon(coupons, true, false, past);                     // expired
        // Not bought but flagged as a gift and unexpired: counted as one gift and not among my
        // coupons.
        UserOffer gift = coupon(coupons, false, false, future);
        gift.setIsGift(true);
        session.getUserOfferDao().update(gift);
        // No expiry date, so this type 3 offer stays current.
        offer(3, 5L, 1, null);
        offer(1, 5L, 0, future);
        Offer hidden = offer(1, 5L, 0, future);
        hidden.setIsVisible(false);
        session.getOfferDao().update(hidden);
        Offer notStarted = offer(1, 5L, 0, future);
        notStarted.setValidFrom(future);
        session.getOfferDao().update(notStarted);
        offer(2, 5L, 0, past);                                   // expired
        offer(1, 6L, 0, future);                                 // another card group

        OfferDaoHelper.OfferCount count = OfferDaoHelper.getCardOfferCount(5L);
        // myCoupons is 2: only the two bought, unused coupons expiring in the future or never.
        assertEquals(2, count.coupons);
        assertEquals(1, count.offers);
        assertEquals(2, count.myCoupons);
        assertEquals(1, count.gifts);
        assertEquals(3, count.allAdvantages);
    }

    @Test
    public void relationsReadBackThroughTheEntities() {
        // Two partners, each with cards and an office, and a coupon on a second offer, so each
        // relation must return only its own rows.
        Partner partner = partner();
        Partner other = partner();
        Card first = card(partner, past, null);
        Card second = card(partner, past, null);
        card(other, past, null);
        Office office = new Office();
        office.setPartnerId(partner.getId());
        session.getOfficeDao().insert(office);
        Office otherOffice = new Office();
        otherOffice.setPartnerId(other.getId());
        session.getOfficeDao().insert(otherOffice);
        Offer offer = offer(2, 1L, 0, future);
        UserOffer bought = coupon(offer, true, false, future);
        UserOffer used = coupon(offer, true, true, future);
        coupon(offer(2, 1L, 0, future), true, false, future);

        Partner read = reload(partner);
        // The partner's cards come back as its two cards in insertion order; the other partner's
        // card is left out.
        assertEquals(Arrays.asList(first.getId(), second.getId()), cardIds(read.getCards()));
        assertEquals(1, read.getOffices().size());
        assertEquals(office.getId(), read.getOffices().get(0).getId());
        // The card's partner relation resolves back to the same partner through the owner id.
        assertEquals(read.getId(), read.getCards().get(0).getPartner().getId());
        List<Long> userOfferIds = new ArrayList<>();
        for (UserOffer userOffer : reload(offer).getUserOffers()) {
            userOfferIds.add(userOffer.getId());
            assertEquals(offer.getId(), userOffer.getOffer().getId());
        }
        // Only the two coupons of this offer, in insertion order; the coupon on the other offer is
        // left out.
        assertEquals(Arrays.asList(bought.getId(), used.getId()), userOfferIds);
    }

    private Partner partner() {
        Partner partner = new Partner();
        // insert assigns the id that cards and offices then point to.
        session.getPartnerDao().insert(partner);
        return partner;
    }

    private Card card(Partner owner, Date validFrom, Date validTo) {
        Card card = new Card();
        card.setOwnerId(owner.getId());
        card.setValidFrom(validFrom);
        card.setValidTo(validTo);
        session.getCardDao().insert(card);
        return card;
    }

    private UserCard userCard(Card card, Date validFrom, Date validTo) {
        UserCard userCard = new UserCard();
        userCard.setCardId(card.getId());
        userCard.setValidFrom(validFrom);
        userCard.setValidTo(validTo);
        session.getUserCardDao().insert(userCard);
        return userCard;
    }

    /**
     * Every offer starts valid from ten days ago, visible, not auto-buy and not a gift; tests that
     * need otherwise change a field and update the row.
     */
    private Offer offer(long type, Long cardGroupId, long maxUsage, Date expires) {
        Offer offer = new Offer();
        offer.setOfferType(type);
        offer.setCardGroupId(cardGroupId);
        offer.setMaxUsage(maxUsage);
        offer.setExpiresDate(expires);
        offer.setValidFrom(past);
        offer.setIsVisible(true);
        offer.setIsAutoBuy(false);
        offer.setIsGift(false);
        session.getOfferDao().insert(offer);
        return offer;
    }

    /** The type 1 row that holds the offer's totals. */
    private UserOffer details(Offer offer, long timesCreated, long timesUsed) {
        // userOffer has already inserted the row, so the totals are written with a second update.
        UserOffer details = userOffer(offer, 1);
        details.setTimesCreated(timesCreated);
        details.setTimesUsed(timesUsed);
        session.getUserOfferDao().update(details);
        return details;
    }

    /** A type 2 row: one coupon of the user. */
    private UserOffer coupon(Offer offer, boolean bought, boolean used, Date expires) {
        UserOffer coupon = userOffer(offer, 2);
        coupon.setIsBought(bought);
        coupon.setIsUsed(used);
        coupon.setExpiresDate(expires);
        session.getUserOfferDao().update(coupon);
        return coupon;
    }

    private void window(UserOffer userOffer, Date validFrom, Date validTo) {
        userOffer.setValidFrom(validFrom);
        userOffer.setValidTo(validTo);
        session.getUserOfferDao().update(userOffer);
    }

    /**
     * Copies the offer, offer group and card group ids so lookups by offer, by group or by card
     * group all find the row; all four flags start false.
     */
    private UserOffer userOffer(Offer offer, long type) {
        UserOffer userOffer = new UserOffer();
        userOffer.setOfferId(offer.getId());
        userOffer.setOfferGroupId(offer.getOfferGroupId());
        userOffer.setCardGroupId(offer.getCardGroupId());
        userOffer.setUserOfferType(type);
        userOffer.setIsBought(false);
        userOffer.setIsUsed(false);
        userOffer.setIsGift(false);
        userOffer.setIsFavorite(false);
        session.getUserOfferDao().insert(userOffer);
        return userOffer;
    }

    /** The entity as a screen reads it after the rows changed: a fresh load with fresh relations. */
    private Partner reload(Partner partner) {
        // Clearing drops the session's cached entities and resolved relations, so the load reads
        // the rows as they are now.
        session.clear();
        return session.getPartnerDao().load(partner.getId());
    }

    private Offer reload(Offer offer) {
        session.clear();
        return session.getOfferDao().load(offer.getId());
    }

    /**
     * Ids in list order, so the test also checks the order of the relation.
     */
    private static List<Long> cardIds(List<Card> cards) {
        List<Long> ids = new ArrayList<>();
        for (Card card : cards) {
            ids.add(card.getId());
        }
        return ids;
    }
}
