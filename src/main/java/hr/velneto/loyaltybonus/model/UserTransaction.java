/*
 * Holds one user transaction both as the object Gson fills from a server answer and as a database
 * entity. The JSON keys "myId", "myCardId", "myPartnerId" and "myOfficeId" fill the local keys,
 * while "id", "cardId", "partnerId" and "officeId" fill the srv fields. Once __setDaoSession has
 * attached a session, getCard loads the linked card by cardId and caches it, and delete, update
 * and refresh hand the entity to the transaction DAO. On a detached entity all four of these throw
 * DaoException.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.UserTransactionDao;

/**
 * Entity mapped to table "UserTransaction".
 */
public class UserTransaction {

    /**
     * The JSON key "myId" fills the local key, while the plain "id" key goes to
     * srvUserTransactionId below, so renaming either key swaps local and server ids.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("details")
    private String details;
    @SerializedName("points")
    private Double points;
    @SerializedName("cardGroupId")
    private Long cardGroupId;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("id")
    private Long srvUserTransactionId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    @SerializedName("officeId")
    private Long srvOfficeId;
    @SerializedName("cardId")
    private Long srvCardId;
    /**
     * A primitive, so a JSON answer without "myCardId" leaves 0 here rather than null, and getCard
     * then looks up card 0.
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
    private transient UserTransactionDao myDao;

    private Card card;
    /**
     * The cardId the cached card belongs to; it is null until the first getCard or setCard, which
     * forces a load.
     */
    private Long card__resolvedKey;


    public UserTransaction() {
    }

    public UserTransaction(Long id) {
        this.id = id;
    }

    public UserTransaction(Long id, String details, Double points, Long cardGroupId, java.util.Date srvModified, Long srvUserTransactionId, Long srvPartnerId, Long srvOfficeId, Long srvCardId, long cardId, Long partnerId, Long officeId) {
        this.id = id;
        this.details = details;
        this.points = points;
        this.cardGroupId = cardGroupId;
        this.srvModified = srvModified;
        this.srvUserTransactionId = srvUserTransactionId;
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
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw.
        myDao = daoSession != null ? daoSession.getUserTransactionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Double getPoints() {
        return points;
    }

    public void setPoints(Double points) {
        this.points = points;
    }

    public Long getCardGroupId() {
        return cardGroupId;
    }

    public void setCardGroupId(Long cardGroupId) {
        this.cardGroupId = cardGroupId;
    }

    public java.util.Date getSrvModified() {
        return srvModified;
    }

    public void setSrvModified(java.util.Date srvModified) {
        this.srvModified = srvModified;
    }

    public Long getSrvUserTransactionId() {
        return srvUserTransactionId;
    }

    public void setSrvUserTransactionId(Long srvUserTransactionId) {
        this.srvUserTransactionId = srvUserTransactionId;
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
        long __key = this.cardId;
        // Reloads whenever cardId changed since the last load: with card 3 cached and setCardId(5)
        // called, the key 3 differs from 5 and card 5 is loaded, while a second call with 5
        // returns the cache without touching the database.
        if (card__resolvedKey == null || !card__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CardDao targetDao = daoSession.getCardDao();
            // The load runs outside the lock, so two threads may both load; only the pair
            // assignment below is kept together.
            Card cardNew = targetDao.load(__key);
            // Card and key are set under the same lock as in setCard, so neither method leaves a
            // card paired with another card's key.
            synchronized (this) {
                card = cardNew;
            	card__resolvedKey = __key;
            }
        }
        return card;
    }

    public void setCard(Card card) {
        // Null is refused because cardId is a not-null long column with no value for a missing
        // card.
        if (card == null) {
            throw new DaoException("To-one property 'cardId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.card = card;
            // cardId follows the card's own id and the key is set to match, so the next getCard
            // returns this card without a database load.
            cardId = card.getId();
            card__resolvedKey = cardId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The three active operations need a session from __setDaoSession; an entity built by Gson
        // or by a constructor has none.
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
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
