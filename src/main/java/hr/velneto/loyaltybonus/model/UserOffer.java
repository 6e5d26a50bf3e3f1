/*
 * Represents a user's offer as a greenDAO entity that also maps to JSON through Gson
 * @SerializedName keys. Besides its column fields it carries to-one links to Offer and User, keyed
 * by the primitive offerId and userId, which are loaded lazily through the DaoSession attached via
 * __setDaoSession and cached together with the key they were loaded for. delete, update and
 * refresh forward to the entity's own DAO. Like loading an unresolved relation, they require that
 * a non-null session has been attached first, otherwise they throw DaoException.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.dao.UserOfferDao;

import java.util.Date;

public class UserOffer {

    /**
     * JSON "myId" fills id while "id" fills srvUserOfferId; likewise "offerId" and "userId" go to
     * srvOfferId and srvUserId, whereas "myOfferId" and "myUserId" go to offerId and userId, the
     * keys the relation getters use.
     */
    @SerializedName("myId")
    private Long id;

    @SerializedName("offerGroupId")
    private Long offerGroupId;

    @SerializedName("cardGroupId")
    private Long cardGroupId;

    @SerializedName("userOfferType")
    private Long userOfferType;

    @SerializedName("statusText")
    private String statusText;

    /**
     * Boxed flags are null when their key is absent from the JSON, so check for null before
     * unboxing.
     */
    @SerializedName("isFavorite")
    private Boolean isFavorite;

    @SerializedName("isGift")
    private Boolean isGift;

    @SerializedName("isBought")
    private Boolean isBought;

    @SerializedName("isUsed")
    private Boolean isUsed;

    @SerializedName("order1")
    private Long order1;

    @SerializedName("order2")
    private Long order2;

    @SerializedName("pointsBought")
    private Long pointsBought;

    @SerializedName("timesUsed")
    private Long timesUsed;

    @SerializedName("timesCreated")
    private Long timesCreated;

    @SerializedName("bought")
    private Date boughtDate;

    @SerializedName("used")
    private Date usedDate;

    @SerializedName("expires")
    private Date expiresDate;

    @SerializedName("validFrom")
    private Date validFrom;

    @SerializedName("validTo")
    private Date validTo;

    @SerializedName("modified")
    private Date srvModified;

    @SerializedName("id")
    private Long srvUserOfferId;

    @SerializedName("offerId")
    private Long srvOfferId;

    @SerializedName("userId")
    private Long srvUserId;

    /**
     * Primitive long, so JSON without "myOfferId" leaves 0, and getOffer would then try to load
     * key 0 rather than skip loading; the same holds for userId below.
     */
    @SerializedName("myOfferId")
    private long offerId;

    @SerializedName("myUserId")
    private long userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserOfferDao myDao;

    /**
     * Cached Offer from the last load or setOffer; it is only reused while offer__resolvedKey
     * equals offerId.
     */
    private Offer offer;
    /**
     * Key the cached offer belongs to; null means never resolved, so the first getOffer call
     * always goes to the DAO.
     */
    private Long offer__resolvedKey;

    /**
     * Same cache pair for the User relation, checked against userId.
     */
    private User user;
    private Long user__resolvedKey;


    /**
     * No session is attached here, so relation loading and delete/update/refresh throw
     * DaoException until __setDaoSession is called.
     */
    public UserOffer() {
    }

    public UserOffer(Long id) {
        this.id = id;
    }

    /**
     * Sets column fields only; the relation caches stay null, so the first getOffer or getUser
     * call loads from the DAO.
     */
    public UserOffer(Long id, Long offerGroupId, Long cardGroupId, Long userOfferType, String statusText, Boolean isFavorite, Boolean isGift, Boolean isBought, Boolean isUsed, Long order1, Long order2, Long pointsBought, Long timesUsed, Long timesCreated, Date boughtDate, Date usedDate, Date expiresDate, Date validFrom, Date validTo, Date srvModified, Long srvUserOfferId, Long srvOfferId, Long srvUserId, long offerId, long userId) {
        this.id = id;
        this.offerGroupId = offerGroupId;
        this.cardGroupId = cardGroupId;
        this.userOfferType = userOfferType;
        this.statusText = statusText;
        this.isFavorite = isFavorite;
        this.isGift = isGift;
        this.isBought = isBought;
        this.isUsed = isUsed;
        this.order1 = order1;
        this.order2 = order2;
        this.pointsBought = pointsBought;
        this.timesUsed = timesUsed;
        this.timesCreated = timesCreated;
        this.boughtDate = boughtDate;
        this.usedDate = usedDate;
        this.expiresDate = expiresDate;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvUserOfferId = srvUserOfferId;
        this.srvOfferId = srvOfferId;
        this.srvUserId = srvUserId;
        this.offerId = offerId;
        this.userId = userId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null as well, so later delete, update
        // and refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserOfferDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOfferGroupId() {
        return offerGroupId;
    }

    public void setOfferGroupId(Long offerGroupId) {
        this.offerGroupId = offerGroupId;
    }

    public Long getCardGroupId() {
        return cardGroupId;
    }

    public void setCardGroupId(Long cardGroupId) {
        this.cardGroupId = cardGroupId;
    }

    public Long getUserOfferType() {
        return userOfferType;
    }

    public void setUserOfferType(Long userOfferType) {
        this.userOfferType = userOfferType;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Boolean getIsGift() {
        return isGift;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public Boolean getIsBought() {
        return isBought;
    }

    public void setIsBought(Boolean isBought) {
        this.isBought = isBought;
    }

    public Boolean getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(Boolean isUsed) {
        this.isUsed = isUsed;
    }

    public Long getOrder1() {
        return order1;
    }

    public void setOrder1(Long order1) {
        this.order1 = order1;
    }

    public Long getOrder2() {
        return order2;
    }

    public void setOrder2(Long order2) {
        this.order2 = order2;
    }

    public Long getPointsBought() {
        return pointsBought;
    }

    public void setPointsBought(Long pointsBought) {
        this.pointsBought = pointsBought;
    }

    public Long getTimesUsed() {
        return timesUsed;
    }

    public void setTimesUsed(Long timesUsed) {
        this.timesUsed = timesUsed;
    }

    public Long getTimesCreated() {
        return timesCreated;
    }

    public void setTimesCreated(Long timesCreated) {
        this.timesCreated = timesCreated;
    }

    public Date getBoughtDate() {
        return boughtDate;
    }

    public void setBoughtDate(Date boughtDate) {
        this.boughtDate = boughtDate;
    }

    public Date getUsedDate() {
        return usedDate;
    }

    public void setUsedDate(Date usedDate) {
        this.usedDate = usedDate;
    }

    public Date getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public Date getSrvModified() {
        return srvModified;
    }

    public void setSrvModified(Date srvModified) {
        this.srvModified = srvModified;
    }

    public Long getSrvUserOfferId() {
        return srvUserOfferId;
    }

    public void setSrvUserOfferId(Long srvUserOfferId) {
        this.srvUserOfferId = srvUserOfferId;
    }

    public Long getSrvOfferId() {
        return srvOfferId;
    }

    public void setSrvOfferId(Long srvOfferId) {
        this.srvOfferId = srvOfferId;
    }

    public Long getSrvUserId() {
        return srvUserId;
    }

    public void setSrvUserId(Long srvUserId) {
        this.srvUserId = srvUserId;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public Offer getOffer() {
        // Example: offerId 5 with resolved key 5 returns the cached offer without a DAO call;
        // after setOfferId(7) the keys differ, so the next call loads key 7 and caches it.
        long __key = this.offerId;
        if (offer__resolvedKey == null || !offer__resolvedKey.equals(__key)) {
            // The detached check only runs when a reload is needed, so an already cached relation
            // is still returned without a session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferDao targetDao = daoSession.getOfferDao();
            // The load runs outside the lock, so two threads may both load; the lock only makes
            // the offer and its key change together. Whatever load returns, even null, is cached
            // under this key and not reloaded until offerId changes.
            Offer offerNew = targetDao.load(__key);
            synchronized (this) {
                offer = offerNew;
            	offer__resolvedKey = __key;
            }
        }
        return offer;
    }

    public void setOffer(Offer offer) {
        // Rejected because offerId is a primitive long and cannot express a missing link.
        if (offer == null) {
            throw new DaoException("To-one property 'offerId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.offer = offer;
            // Sets the foreign key and the resolved key together, so the next getOffer returns
            // this same object without a DAO load; the new offerId is only in memory until
            // update() writes it.
            offerId = offer.getId();
            offer__resolvedKey = offerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        long __key = this.userId;
        // Same key comparison and caching as getOffer, against userId and the UserDao.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        // Rejected for the same reason as in setOffer: userId is primitive.
        if (user == null) {
            throw new DaoException("To-one property 'userId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.user = user;
            // Copies the id so the foreign key and the cache agree; as with setOffer, the change
            // is in memory only until update() persists it.
            userId = user.getId();
            user__resolvedKey = userId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only non-null after __setDaoSession was given a non-null session.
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
        // Writes the current field values, including offerId or userId changed through
        // setOffer/setUser.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads the fields from the database, overwriting unsaved changes; the relation caches
        // are not cleared here, but if offerId or userId changed, the next getOffer or getUser
        // sees a key mismatch and reloads.
        myDao.refresh(this);
    }

}
