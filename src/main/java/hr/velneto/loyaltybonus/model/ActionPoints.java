/*
 * Holds one points entry for an action on a card, with a validity window, and its links to a card,
 * a partner and an office. Gson reads and writes every field under the JSON key in its annotation.
 * The greenDAO DaoSession resolves the three to-one relations lazily. The session must be attached
 * through __setDaoSession before any relation getter or delete, update or refresh is called; a
 * detached entity throws DaoException. Each relation caches its loaded object together with the
 * key it was loaded for, so changing the foreign key makes the next getter call load again.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.ActionPointsDao;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;

public class ActionPoints {

    /**
     * The local primary key uses JSON key "myId", while JSON key "id" fills srvActionPointsId
     * below. The same "my" prefix pairs the local keys cardId, partnerId and officeId with their
     * srv counterparts.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("action")
    private String action;
    @SerializedName("points")
    private Double points;
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("id")
    private Long srvActionPointsId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    @SerializedName("locationId")
    private Long srvOfficeId;
    @SerializedName("cardId")
    private Long srvCardId;
    /**
     * A primitive long, so it is never null and stays 0 when the JSON omits "myCardId". getCard
     * loads by this value, which is why setCard refuses null.
     */
    @SerializedName("myCardId")
    private long cardId;
    @SerializedName("myPartnerId")
    private Long partnerId;
    @SerializedName("myOfficeId")
    private Long officeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ActionPointsDao myDao;

    /**
     * Cached result of getCard. card__resolvedKey holds the cardId it was loaded for, and null
     * means nothing has been resolved yet. The partner and office pairs below follow the same
     * scheme.
     */
    private Card card;
    private Long card__resolvedKey;

    private Partner partner;
    private Long partner__resolvedKey;

    private Office office;
    private Long office__resolvedKey;


    /**
     * Leaves the session unset, so relation getters and the delete, update and refresh methods
     * throw until __setDaoSession is called.
     */
    public ActionPoints() {
    }

    public ActionPoints(Long id) {
        this.id = id;
    }

    /**
     * Sets every column but no relation cache. The resolved keys stay null, so the first call to
     * each getter queries the DAO.
     */
    public ActionPoints(Long id, String action, Double points, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModified, Long srvActionPointsId, Long srvPartnerId, Long srvOfficeId, Long srvCardId, long cardId, Long partnerId, Long officeId) {
        this.id = id;
        this.action = action;
        this.points = points;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvActionPointsId = srvActionPointsId;
        this.srvPartnerId = srvPartnerId;
        this.srvOfficeId = srvOfficeId;
        this.srvCardId = srvCardId;
        this.cardId = cardId;
        this.partnerId = partnerId;
        this.officeId = officeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and the active operations below
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getActionPointsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Double getPoints() {
        return points;
    }

    public void setPoints(Double points) {
        this.points = points;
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

    public Long getSrvActionPointsId() {
        return srvActionPointsId;
    }

    public void setSrvActionPointsId(Long srvActionPointsId) {
        this.srvActionPointsId = srvActionPointsId;
    }

    public Long getSrvPartnerId() {
        return srvPartnerId;
    }

    public void setSrvPartnerId(Long srvPartnerId) {
        this.srvPartnerId = srvPartnerId;
    }

    public Long getSrvOfficeId() {
        return srvOfficeId;
    }

    public void setSrvOfficeId(Long srvOfficeId) {
        this.srvOfficeId = srvOfficeId;
    }

    public Long getSrvCardId() {
        return srvCardId;
    }

    public void setSrvCardId(Long srvCardId) {
        this.srvCardId = srvCardId;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    public Long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(Long officeId) {
        this.officeId = officeId;
    }

    /** To-one relationship, resolved on first access. */
    public Card getCard() {
        // Reloads when nothing is resolved yet or the cached key differs from cardId. For example,
        // after resolving card 5, setCardId(7) makes the next call load card 7. The long key is
        // autoboxed for equals.
        long __key = this.cardId;
        if (card__resolvedKey == null || !card__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CardDao targetDao = daoSession.getCardDao();
            // Only the load runs outside the lock; the two cache fields are written together under
            // it. If the load yields null, the key is still cached, so later calls return null
            // without querying again.
            Card cardNew = targetDao.load(__key);
            synchronized (this) {
                card = cardNew;
            	card__resolvedKey = __key;
            }
        }
        return card;
    }

    public void setCard(Card card) {
        // cardId is a primitive long and cannot record an absent card, so null is refused.
        if (card == null) {
            throw new DaoException("To-one property 'cardId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.card = card;
            // Unboxes the card's Long id, so a card whose id is still null throws
            // NullPointerException here. Storing the key as resolved keeps getCard from querying
            // again for this card.
            cardId = card.getId();
            card__resolvedKey = cardId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Partner getPartner() {
        // partnerId is nullable. While it is null, partner__resolvedKey also stays null and the
        // condition keeps holding, so every call goes back to the DAO.
        Long __key = this.partnerId;
        if (partner__resolvedKey == null || !partner__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartnerDao targetDao = daoSession.getPartnerDao();
            Partner partnerNew = targetDao.load(__key);
            synchronized (this) {
                partner = partnerNew;
            	partner__resolvedKey = __key;
            }
        }
        return partner;
    }

    public void setPartner(Partner partner) {
        synchronized (this) {
            this.partner = partner;
            // Unlike setCard, null is accepted here and clears partnerId.
            partnerId = partner == null ? null : partner.getId();
            partner__resolvedKey = partnerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Office getOffice() {
        // Uses the same lazy scheme as getPartner, keyed on the nullable officeId.
        Long __key = this.officeId;
        if (office__resolvedKey == null || !office__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfficeDao targetDao = daoSession.getOfficeDao();
            Office officeNew = targetDao.load(__key);
            synchronized (this) {
                office = officeNew;
            	office__resolvedKey = __key;
            }
        }
        return office;
    }

    public void setOffice(Office office) {
        synchronized (this) {
            this.office = office;
            // Sets the cache key to the new officeId so that getOffice returns this object without
            // a lookup.
            officeId = office == null ? null : office.getId();
            office__resolvedKey = officeId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity created through a constructor must be
        // attached first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Hands this whole entity to the DAO. The cached relation objects are not read; only the
        // key fields such as cardId represent the links.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // If the refresh changes cardId, partnerId or officeId, the next relation getter sees a
        // mismatched resolved key and loads the related object again.
        myDao.refresh(this);
    }

}
