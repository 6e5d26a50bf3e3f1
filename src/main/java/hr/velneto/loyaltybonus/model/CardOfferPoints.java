/*
 * Holds one card's points for one offer, with an optional validity window, as both a Gson-mapped
 * record and a greenDAO entity. Server-side ids and local ids sit side by side, and the local ones
 * come from the JSON keys prefixed with my. Once __setDaoSession attaches a session, getOffer and
 * getCard load their targets lazily and cache each one against the key it was loaded for, while
 * delete, update and refresh go through this entity's own DAO. The static getCardOfferPoints walks
 * an offer's cached point rows to find the one that applies to a given card at the current time.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.CardOfferPointsDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.util.Common;

import java.util.Iterator;
import java.util.List;

public class CardOfferPoints {

    /**
     * The local primary key is read from the JSON key myId, while the server's key under id goes
     * to srvCardOfferPointsId.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("points")
    private Long points;
    @SerializedName("pointsValue")
    private Long pointsValue;
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("id")
    private Long srvCardOfferPointsId;
    @SerializedName("cardId")
    private Long srvCardId;
    @SerializedName("offerId")
    private Long srvOfferId;
    /**
     * offerId and cardId are primitive longs, so every row points at a local offer and card, and
     * setOffer and setCard throw rather than accept null.
     */
    @SerializedName("myOfferId")
    private long offerId;
    @SerializedName("myCardId")
    private long cardId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CardOfferPointsDao myDao;

    /**
     * Cached target of offerId; offer__resolvedKey records which offerId it was loaded for, so a
     * later setOfferId with a different value makes getOffer load again.
     */
    private Offer offer;
    private Long offer__resolvedKey;

    private Card card;
    private Long card__resolvedKey;


    public CardOfferPoints() {
    }

    public CardOfferPoints(Long id) {
        this.id = id;
    }

    public CardOfferPoints(Long id, Long points, Long pointsValue, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModified, Long srvCardOfferPointsId, Long srvCardId, Long srvOfferId, long offerId, long cardId) {
        this.id = id;
        this.points = points;
        this.pointsValue = pointsValue;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvCardOfferPointsId = srvCardOfferPointsId;
        this.srvCardId = srvCardId;
        this.srvOfferId = srvOfferId;
        this.offerId = offerId;
        this.cardId = cardId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null as well, so delete, update, refresh
        // and the relation getters throw DaoException.
        myDao = daoSession != null ? daoSession.getCardOfferPointsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }

    public Long getPointsValue() {
        return pointsValue;
    }

    public void setPointsValue(Long pointsValue) {
        this.pointsValue = pointsValue;
    }

    public java.util.Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(java.util.Date validFrom) {
        this.validFrom = validFrom;
    }

    public java.util.Date getValidTo() {
        return validTo;
    }

    public void setValidTo(java.util.Date validTo) {
        this.validTo = validTo;
    }

    public java.util.Date getSrvModified() {
        return srvModified;
    }

    public void setSrvModified(java.util.Date srvModified) {
        this.srvModified = srvModified;
    }

    public Long getSrvCardOfferPointsId() {
        return srvCardOfferPointsId;
    }

    public void setSrvCardOfferPointsId(Long srvCardOfferPointsId) {
        this.srvCardOfferPointsId = srvCardOfferPointsId;
    }

    public Long getSrvCardId() {
        return srvCardId;
    }

    public void setSrvCardId(Long srvCardId) {
        this.srvCardId = srvCardId;
    }

    public Long getSrvOfferId() {
        return srvOfferId;
    }

    public void setSrvOfferId(Long srvOfferId) {
        this.srvOfferId = srvOfferId;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    /** To-one relationship, resolved on first access. */
    public Offer getOffer() {
        // The primitive key is boxed for the equals test against offer__resolvedKey, and a null
        // resolved key means nothing is cached yet.
        long __key = this.offerId;
        if (offer__resolvedKey == null || !offer__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferDao targetDao = daoSession.getOfferDao();
            // The load runs outside the lock, and only storing the result and its key is
            // synchronized, so the two fields change together.
            Offer offerNew = targetDao.load(__key);
            synchronized (this) {
                offer = offerNew;
                offer__resolvedKey = __key;
            }
        }
        return offer;
    }

    public void setOffer(Offer offer) {
        if (offer == null) {
            throw new DaoException("To-one property 'offerId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.offer = offer;
            // The offer must already carry an id, since getId returns a Long that is unboxed into
            // the primitive offerId; the resolved key is set too, so the next getOffer returns
            // this object without a query.
            offerId = offer.getId();
            offer__resolvedKey = offerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Card getCard() {
        // Same caching scheme as getOffer, keyed on cardId.
        long __key = this.cardId;
        if (card__resolvedKey == null || !card__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CardDao targetDao = daoSession.getCardDao();
            Card cardNew = targetDao.load(__key);
            synchronized (this) {
                card = cardNew;
                card__resolvedKey = __key;
            }
        }
        return card;
    }

    public void setCard(Card card) {
        if (card == null) {
            throw new DaoException("To-one property 'cardId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.card = card;
            // The resolved key follows the new cardId, so getCard returns this card without a
            // load.
            cardId = card.getId();
            card__resolvedKey = cardId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    // Additional methods





    public static CardOfferPoints getCardOfferPoints(Offer pOffer, Card pCard) {

        // Returns the first row of pOffer whose window covers the current time and whose cardId
        // equals pCard's id, or null when none does.
        java.util.Date currentDate = Common.getCurrentUTCDateTime();

        CardOfferPoints cardOfferPoints;

        // Uses the offer's cached to-many list, so pOffer must be attached to a session, and rows
        // added after that list was first loaded are not seen until resetCardOfferPoints is called
        // on the offer.
        List<CardOfferPoints> cardOfferPointsList = pOffer.getCardOfferPoints();

        Iterator<CardOfferPoints> iterator = cardOfferPointsList.iterator();
        while (iterator.hasNext()) {

            cardOfferPoints = iterator.next();

            // A null bound is open, validFrom is inclusive and validTo exclusive, so a row with
            // validFrom equal to now matches while one with validTo equal to now does not. Only
            // the first match in list order is returned, even if several windows overlap.
            if ((cardOfferPoints.getValidFrom() == null || cardOfferPoints.getValidFrom().compareTo(currentDate) <= 0) && (cardOfferPoints.getValidTo() == null || cardOfferPoints.getValidTo().compareTo(currentDate) > 0) && cardOfferPoints.getCardId() == pCard.getId()) {

                return cardOfferPoints; // found
            }
        }

        // No row for this card is in force at the current time.
        return null;
    }




}
