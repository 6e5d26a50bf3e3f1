/*
 * Holds one of the user's loyalty cards: display text, card number and barcode data, two images,
 * an actions string, points, ordering, validity dates and server ids, mapped to JSON by Gson.
 * Local keys go under "myId" and "myCardId", while the server's card-instance id and card id use
 * "id" and "cardId". Once a DaoSession is attached, getCard lazily loads and caches the Card for
 * cardId, and setCard replaces it and moves cardId with it. delete, update and refresh forward to
 * the session's UserCardDao, and without a session all of these throw DaoException.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.UserCardDao;

/**
 * Entity mapped to table "UserCard".
 */
public class UserCard {

    @SerializedName("myId")
    private Long id;
    @SerializedName("title")
    private String title;
    @SerializedName("cardNumber")
    private String cardNumber;
    @SerializedName("barcode")
    private String barcode;
    @SerializedName("barcodeType")
    private String barcodeType;
    @SerializedName("barcodeImage")
    private String barcodeImage;
    @SerializedName("image1")
    private String image1;
    @SerializedName("image2")
    private String image2;
    @SerializedName("actions")
    private String actions;
    /**
     * Nullable Double, so a missing points value stays null rather than 0; unboxing it without a
     * check throws NullPointerException.
     */
    @SerializedName("points")
    private Double points;
    @SerializedName("order")
    private Long order;
    /**
     * validFrom and validTo are stored as given; nothing here checks that validFrom comes before
     * validTo or that either is set.
     */
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("id")
    private Long srvUserCardId;
    @SerializedName("cardId")
    private Long srvCardId;
    /**
     * Local key of the Card that getCard loads; primitive, so it is 0 until set.
     */
    @SerializedName("myCardId")
    private long cardId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserCardDao myDao;

    private Card card;
    /**
     * Card id the cached card was loaded for, null until the first load; any mismatch with cardId
     * forces getCard to reload.
     */
    private Long card__resolvedKey;


    public UserCard() {
    }

    public UserCard(Long id) {
        this.id = id;
    }

    public UserCard(Long id, String title, String cardNumber, String barcode, String barcodeType, String barcodeImage, String image1, String image2, String actions, Double points, Long order, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModified, Long srvUserCardId, Long srvCardId, long cardId) {
        this.id = id;
        this.title = title;
        this.cardNumber = cardNumber;
        this.barcode = barcode;
        this.barcodeType = barcodeType;
        this.barcodeImage = barcodeImage;
        this.image1 = image1;
        this.image2 = image2;
        this.actions = actions;
        this.points = points;
        this.order = order;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvUserCardId = srvUserCardId;
        this.srvCardId = srvCardId;
        this.cardId = cardId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves both daoSession and myDao null, so getCard and the three
        // active-entity methods then throw.
        myDao = daoSession != null ? daoSession.getUserCardDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getBarcodeImage() {
        return barcodeImage;
    }

    public void setBarcodeImage(String barcodeImage) {
        this.barcodeImage = barcodeImage;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public Double getPoints() {
        return points;
    }

    public void setPoints(Double points) {
        this.points = points;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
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

    public Long getSrvUserCardId() {
        return srvUserCardId;
    }

    public void setSrvUserCardId(Long srvUserCardId) {
        this.srvUserCardId = srvUserCardId;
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

    /** To-one relationship, resolved on first access. */
    public Card getCard() {
        // Example: the card is loaded for cardId 3, then setCardId(8) is called. The resolved key
        // 3 differs from 8, so this call loads card 8 and caches it under key 8. A second call
        // while cardId is still 8 returns the cached object without a query.
        long __key = this.cardId;
        if (card__resolvedKey == null || !card__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CardDao targetDao = daoSession.getCardDao();
            Card cardNew = targetDao.load(__key);
            // The load runs unlocked; the lock only writes card and its key together as a pair.
            synchronized (this) {
                card = cardNew;
            	card__resolvedKey = __key;
            }
        }
        return card;
    }

    public void setCard(Card card) {
        // cardId is a not-null column, so a null card is rejected before any field changes.
        if (card == null) {
            throw new DaoException("To-one property 'cardId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.card = card;
            // Takes the key from the given card and marks it resolved, so getCard returns this
            // same instance without loading.
            cardId = card.getId();
            card__resolvedKey = cardId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires a prior __setDaoSession call with a non-null session.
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
