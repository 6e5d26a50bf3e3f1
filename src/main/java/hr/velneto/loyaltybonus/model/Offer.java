/*
 * Represents one offer as a Gson-mapped record and a greenDAO entity, keeping server ids in the
 * srv fields alongside local foreign keys read from my-prefixed JSON keys. After __setDaoSession
 * attaches a session, five to-one getters load category, office, card, parent offer and partner
 * lazily and cache each against the key it was loaded for. Three to-many getters query child
 * offers, card point rows and user offers by this offer's id and keep each list until the matching
 * reset method clears it. Among the to-one links only the card one is required, and the other
 * setters accept null and clear their key.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.CardOfferPointsDao;
import hr.velneto.loyaltybonus.dao.CategoryDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.UserOfferDao;

import java.util.List;

public class Offer {

    /**
     * The local primary key comes from JSON key myId, while the server key under id goes to
     * srvOfferId.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("offerGroupId")
    private Long offerGroupId;
    @SerializedName("cardGroupId")
    private Long cardGroupId;
    @SerializedName("title")
    private String title;
    @SerializedName("offerType")
    private Long offerType;
    @SerializedName("contactText")
    private String contactText;
    @SerializedName("detailsText")
    private String detailsText;
    @SerializedName("image")
    private String image;
    @SerializedName("condition")
    private String condition;
    /**
     * isVisible, isAutoBuy and isGift are Boolean objects, so they stay null when the JSON leaves
     * them out.
     */
    @SerializedName("isVisible")
    private Boolean isVisible;
    @SerializedName("isAutoBuy")
    private Boolean isAutoBuy;
    @SerializedName("isGift")
    private Boolean isGift;
    @SerializedName("statusText")
    private String statusText;
    @SerializedName("order1")
    private Long order1;
    @SerializedName("order2")
    private Long order2;
    @SerializedName("maxUsage")
    private Long maxUsage;
    @SerializedName("significantTitle")
    private String significantTitle;
    @SerializedName("expires")
    private java.util.Date expiresDate;
    /**
     * These validity dates are stored as given; the time check in
     * CardOfferPoints.getCardOfferPoints uses the point row's own window, not these.
     */
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("modified2")
    private java.util.Date srvModified2;
    /**
     * The fields from here to srvOfficeId hold server-side ids as received, and only the
     * my-prefixed local keys below drive the relation getters.
     */
    @SerializedName("id")
    private Long srvOfferId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    @SerializedName("parentId")
    private Long srvParentOfferId;
    @SerializedName("cardId")
    private Long srvCardId;
    @SerializedName("categoryId")
    private Long srvCategoryId;
    @SerializedName("officeId")
    private Long srvOfficeId;
    /**
     * cardId is a primitive long, so an offer always holds a local card key, while the other local
     * foreign keys are nullable Longs.
     */
    @SerializedName("myCardId")
    private long cardId;
    @SerializedName("myParentOfferId")
    private Long parentOfferId;
    @SerializedName("myPartnerId")
    private Long partnerId;
    @SerializedName("myCategoryId")
    private Long categoryId;
    @SerializedName("myOfficeId")
    private Long officeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OfferDao myDao;

    /**
     * Each to-one cache pairs the loaded object with the key it was loaded for; a null resolved
     * key counts as not loaded, and a key that no longer equals the current foreign key makes the
     * getter load again.
     */
    private Category category;
    private Long category__resolvedKey;

    private Office office;
    private Long office__resolvedKey;

    private Card card;
    private Long card__resolvedKey;

    private Offer ParentOffer;
    private Long ParentOffer__resolvedKey;

    private Partner partner;
    private Long partner__resolvedKey;

    /**
     * To-many caches stay null until first read or after a reset; they are named like their
     * element types, so inside methods CardOfferPoints refers to the list field.
     */
    private List<Offer> ChildOffers;

    private List<CardOfferPoints> CardOfferPoints;

    private List<UserOffer> UserOffers;


    /**
     * The no-argument constructor leaves object fields null and cardId zero, and Gson fills in the
     * fields from JSON after it.
     */
    public Offer() {
    }

    public Offer(Long id) {
        this.id = id;
    }

    /**
     * Sets every column directly, but no relation is resolved and no session is attached, so any
     * relation getter that needs a load throws until __setDaoSession is called.
     */
    public Offer(Long id, Long offerGroupId, Long cardGroupId, String title, Long offerType, String contactText, String detailsText, String image, String condition, Boolean isVisible, Boolean isAutoBuy, Boolean isGift, String statusText, Long order1, Long order2, Long maxUsage, String significantTitle, java.util.Date expiresDate, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModified, java.util.Date srvModified2, Long srvOfferId, Long srvPartnerId, Long srvParentOfferId, Long srvCardId, Long srvCategoryId, Long srvOfficeId, long cardId, Long parentOfferId, Long partnerId, Long categoryId, Long officeId) {
        this.id = id;
        this.offerGroupId = offerGroupId;
        this.cardGroupId = cardGroupId;
        this.title = title;
        this.offerType = offerType;
        this.contactText = contactText;
        this.detailsText = detailsText;
        this.image = image;
        this.condition = condition;
        this.isVisible = isVisible;
        this.isAutoBuy = isAutoBuy;
        this.isGift = isGift;
        this.statusText = statusText;
        this.order1 = order1;
        this.order2 = order2;
        this.maxUsage = maxUsage;
        this.significantTitle = significantTitle;
        this.expiresDate = expiresDate;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvModified2 = srvModified2;
        this.srvOfferId = srvOfferId;
        this.srvPartnerId = srvPartnerId;
        this.srvParentOfferId = srvParentOfferId;
        this.srvCardId = srvCardId;
        this.srvCategoryId = srvCategoryId;
        this.srvOfficeId = srvOfficeId;
        this.cardId = cardId;
        this.parentOfferId = parentOfferId;
        this.partnerId = partnerId;
        this.categoryId = categoryId;
        this.officeId = officeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update, refresh and every relation getter
        // that needs a load throw DaoException.
        myDao = daoSession != null ? daoSession.getOfferDao() : null;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getOfferType() {
        return offerType;
    }

    public void setOfferType(Long offerType) {
        this.offerType = offerType;
    }

    public String getContactText() {
        return contactText;
    }

    public void setContactText(String contactText) {
        this.contactText = contactText;
    }

    public String getDetailsText() {
        return detailsText;
    }

    public void setDetailsText(String detailsText) {
        this.detailsText = detailsText;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public Boolean getIsAutoBuy() {
        return isAutoBuy;
    }

    public void setIsAutoBuy(Boolean isAutoBuy) {
        this.isAutoBuy = isAutoBuy;
    }

    public Boolean getIsGift() {
        return isGift;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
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

    public Long getMaxUsage() {
        return maxUsage;
    }

    public void setMaxUsage(Long maxUsage) {
        this.maxUsage = maxUsage;
    }

    public String getSignificantTitle() {
        return significantTitle;
    }

    public void setSignificantTitle(String significantTitle) {
        this.significantTitle = significantTitle;
    }

    public java.util.Date getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(java.util.Date expiresDate) {
        this.expiresDate = expiresDate;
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

    public java.util.Date getSrvModified2() {
        return srvModified2;
    }

    public void setSrvModified2(java.util.Date srvModified2) {
        this.srvModified2 = srvModified2;
    }

    public Long getSrvOfferId() {
        return srvOfferId;
    }

    public void setSrvOfferId(Long srvOfferId) {
        this.srvOfferId = srvOfferId;
    }

    public Long getSrvPartnerId() {
        return srvPartnerId;
    }

    public void setSrvPartnerId(Long srvPartnerId) {
        this.srvPartnerId = srvPartnerId;
    }

    public Long getSrvParentOfferId() {
        return srvParentOfferId;
    }

    public void setSrvParentOfferId(Long srvParentOfferId) {
        this.srvParentOfferId = srvParentOfferId;
    }

    public Long getSrvCardId() {
        return srvCardId;
    }

    public void setSrvCardId(Long srvCardId) {
        this.srvCardId = srvCardId;
    }

    public Long getSrvCategoryId() {
        return srvCategoryId;
    }

    public void setSrvCategoryId(Long srvCategoryId) {
        this.srvCategoryId = srvCategoryId;
    }

    public Long getSrvOfficeId() {
        return srvOfficeId;
    }

    public void setSrvOfficeId(Long srvOfficeId) {
        this.srvOfficeId = srvOfficeId;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public Long getParentOfferId() {
        return parentOfferId;
    }

    public void setParentOfferId(Long parentOfferId) {
        this.parentOfferId = parentOfferId;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(Long officeId) {
        this.officeId = officeId;
    }

    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        // The boxed key may be null, and because a null resolved key counts as not loaded, each
        // call after setCategory(null) goes back to the DAO with a null key.
        Long __key = this.categoryId;
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryDao targetDao = daoSession.getCategoryDao();
            // The load runs outside the lock, and only the two cache fields are written under
            // synchronized, so they are updated together.
            Category categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    public void setCategory(Category category) {
        synchronized (this) {
            this.category = category;
            // Unlike setCard, null is accepted here; it clears categoryId, and the resolved key
            // follows it.
            categoryId = category == null ? null : category.getId();
            category__resolvedKey = categoryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Office getOffice() {
        // Same scheme as getCategory, keyed on the nullable officeId.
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
            // As with setCategory, null unlinks the office.
            officeId = office == null ? null : office.getId();
            office__resolvedKey = officeId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Card getCard() {
        // The primitive cardId is boxed for the equals test, so a new value from setCardId
        // triggers a fresh load.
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
        // Null is refused because the primitive cardId cannot hold it, and the resolved key is set
        // to the new id so getCard returns this card without a query.
        if (card == null) {
            throw new DaoException("To-one property 'cardId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.card = card;
            cardId = card.getId();
            card__resolvedKey = cardId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Offer getParentOffer() {
        // The parent resolves through the same OfferDao as this entity, and parentOfferId may be
        // null.
        Long __key = this.parentOfferId;
        if (ParentOffer__resolvedKey == null || !ParentOffer__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferDao targetDao = daoSession.getOfferDao();
            Offer ParentOfferNew = targetDao.load(__key);
            synchronized (this) {
                ParentOffer = ParentOfferNew;
                ParentOffer__resolvedKey = __key;
            }
        }
        return ParentOffer;
    }

    public void setParentOffer(Offer ParentOffer) {
        synchronized (this) {
            this.ParentOffer = ParentOffer;
            // Null detaches the parent and clears parentOfferId along with its resolved key.
            parentOfferId = ParentOffer == null ? null : ParentOffer.getId();
            ParentOffer__resolvedKey = parentOfferId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Partner getPartner() {
        // Same lazy load as getCategory, done through PartnerDao.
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
            // As with the other optional links, null clears partnerId and its resolved key.
            partnerId = partner == null ? null : partner.getId();
            partner__resolvedKey = partnerId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Offer> getChildOffers() {
        // The query uses id as it stands at the first call, and the resulting list is kept until
        // resetChildOffers.
        if (ChildOffers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferDao targetDao = daoSession.getOfferDao();
            List<Offer> ChildOffersNew = targetDao._queryOffer_ChildOffers(id);
            synchronized (this) {
                // Checked again under the lock so that when two threads query at once, the first
                // stored list wins and the later result is dropped.
                if(ChildOffers == null) {
                    ChildOffers = ChildOffersNew;
                }
            }
        }
        return ChildOffers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetChildOffers() {
        // The next getChildOffers call queries again, so changes made in the database in the
        // meantime are seen only after this.
        ChildOffers = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CardOfferPoints> getCardOfferPoints() {
        if (CardOfferPoints == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CardOfferPointsDao targetDao = daoSession.getCardOfferPointsDao();
            // CardOfferPoints.getCardOfferPoints reads this list, and until resetCardOfferPoints
            // is called it keeps returning the rows found by the first query.
            List<CardOfferPoints> CardOfferPointsNew = targetDao._queryOffer_CardOfferPoints(id);
            synchronized (this) {
                if(CardOfferPoints == null) {
                    CardOfferPoints = CardOfferPointsNew;
                }
            }
        }
        return CardOfferPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCardOfferPoints() {
        // Call this after point rows for this offer are added or removed so that later lookups
        // query them afresh.
        CardOfferPoints = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserOffer> getUserOffers() {
        if (UserOffers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserOfferDao targetDao = daoSession.getUserOfferDao();
            // Queried with this offer's id like the other to-many lists, and cached the same way.
            List<UserOffer> UserOffersNew = targetDao._queryOffer_UserOffers(id);
            synchronized (this) {
                if(UserOffers == null) {
                    UserOffers = UserOffersNew;
                }
            }
        }
        return UserOffers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserOffers() {
        UserOffers = null;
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


}
