/*
 * Holds a loyalty card's display data (title, descriptions, images, colour, ordering), its
 * validity window and the keys tying it to a loyalty and an owning partner. Gson maps each field
 * to the JSON key in its annotation. Two to-one relations (owner partner and loyalty) load lazily
 * by key through the attached DaoSession and are cached with the key they were loaded for. Seven
 * to-many lists load on first access by querying with this card's local id, and each has a reset
 * method that clears the cache. The session must be attached through __setDaoSession before any
 * relation or active operation, or DaoException is thrown.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.ActionPointsDao;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.CardExtPropertiesDao;
import hr.velneto.loyaltybonus.dao.CardOfferPointsDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.LoyaltyDao;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.PartnerCardsDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.dao.UserTransactionDao;

import java.util.List;

public class Card {

    /**
     * The local primary key is read from JSON key "myId"; the to-many queries below use this key.
     * JSON key "id" fills srvCardId instead.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("cardGroupId")
    private Long cardGroupId;
    @SerializedName("title")
    private String title;
    @SerializedName("cardType")
    private Long cardType;
    @SerializedName("billingPeriod")
    private Long billingPeriod;
    @SerializedName("order")
    private Long order;
    @SerializedName("backgroundColor")
    private String backgroundColor;
    @SerializedName("description1")
    private String description1;
    @SerializedName("description2")
    private String description2;
    @SerializedName("description3")
    private String description3;
    @SerializedName("image1")
    private String image1;
    @SerializedName("image2")
    private String image2;
    @SerializedName("image3")
    private String image3;
    @SerializedName("punchCardText")
    private String punchCardText;
    @SerializedName("canUserAdd")
    private Boolean canUserAdd;
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("id")
    private Long srvCardId;
    @SerializedName("loyaltyId")
    private Long srvLoyaltyId;
    /**
     * The JSON key "ownerId" fills srvOwner. The local owner key is read from "myOwnerId" into
     * ownerId, which getPartner loads by.
     */
    @SerializedName("ownerId")
    private Long srvOwner;    
    /**
     * List of ids under JSON key "partners". It is the only data field that the full constructor
     * does not take, so it is filled through Gson or its setter.
     */
    @SerializedName("partners")
    private List<Long> srvPartnerIdSyncList;
    /**
     * loyaltyId and ownerId are primitive longs, so they are never null and stay 0 when absent
     * from the JSON. For that reason setLoyalty and setPartner refuse null.
     */
    @SerializedName("myLoyaltyId")
    private long loyaltyId;
    @SerializedName("myOwnerId")
    private long ownerId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CardDao myDao;

    /**
     * The owner partner, cached together with the ownerId it was loaded for. The loyalty pair
     * below works the same way with loyaltyId.
     */
    private Partner partner;
    private Long partner__resolvedKey;

    private Loyalty loyalty;
    private Long loyalty__resolvedKey;

    /**
     * In each to-many cache, null means not loaded yet or reset. The fields share names with their
     * element types; Java tells them apart by context, so List<CardExtProperties> in a getter
     * still names the type.
     */
    private List<CardExtProperties> CardExtProperties;

    private List<PartnerCards> PartnerCards;

    private List<UserCard> UserCards;

    private List<Offer> Offers;

    private List<CardOfferPoints> CardOfferPoints;

    private List<ActionPoints> ActionPoints;

    /**
     * Holds UserTransaction rows, which getTransactions loads through the UserTransactionDao.
     */
    private List<UserTransaction> Transactions;


    /**
     * Leaves the session unset, so every relation getter and active operation throws until the
     * entity is attached.
     */
    public Card() {
    }

    public Card(Long id) {
        this.id = id;
    }

    /**
     * Sets all columns except srvPartnerIdSyncList. The relation caches and resolved keys stay
     * null, so the first getter calls query the DAOs.
     */
    public Card(Long id, Long cardGroupId, String title, Long cardType, Long billingPeriod, Long order, String backgroundColor, String description1, String description2, String description3, String image1, String image2, String image3, String punchCardText, Boolean canUserAdd, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModified, Long srvCardId, Long srvLoyaltyId, Long srvOwner, long loyaltyId, long ownerId) {
        this.id = id;
        this.cardGroupId = cardGroupId;
        this.title = title;
        this.cardType = cardType;
        this.billingPeriod = billingPeriod;
        this.order = order;
        this.backgroundColor = backgroundColor;
        this.description1 = description1;
        this.description2 = description2;
        this.description3 = description3;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.punchCardText = punchCardText;
        this.canUserAdd = canUserAdd;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvCardId = srvCardId;
        this.srvLoyaltyId = srvLoyaltyId;
        this.srvOwner = srvOwner;
        this.loyaltyId = loyaltyId;
        this.ownerId = ownerId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and delete, update and refresh
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getCardDao() : null;
    }
	
    public Long getId() 
    {
        return id;
    }

    public void setId(Long id) 
    {
        this.id = id;
    }

    public Long getCardGroupId() 
    {
        return cardGroupId;
    }

    public void setCardGroupId(Long cardGroupId) 
    {
        this.cardGroupId = cardGroupId;
    }

    public String getTitle() 
    {
        return title;
    }

    public void setTitle(String title) 
    {
        this.title = title;
    }

    public Long getCardType() 
    {
        return cardType;
    }

    public void setCardType(Long cardType) 
    {
        this.cardType = cardType;
    }

    public Long getBillingPeriod() 
    {
        return billingPeriod;
    }

    public void setBillingPeriod(Long billingPeriod) 
    {
        this.billingPeriod = billingPeriod;
    }

    public Long getOrder() 
    {
        return order;
    }

    public void setOrder(Long order) 
    {
        this.order = order;
    }

    public String getBackgroundColor() 
    {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) 
    {
        this.backgroundColor = backgroundColor;
    }

    public String getDescription1() 
    {
        return description1;
    }

    public void setDescription1(String description1) 
    {
        this.description1 = description1;
    }

    public String getDescription2() 
    {
        return description2;
    }

    public void setDescription2(String description2) 
    {
        this.description2 = description2;
    }

    public String getDescription3() 
    {
        return description3;
    }

    public void setDescription3(String description3) 
    {
        this.description3 = description3;
    }

    public String getImage1() 
    {
        return image1;
    }

    public void setImage1(String image1) 
    {
        this.image1 = image1;
    }

    public String getImage2() 
    {
        return image2;
    }

    public void setImage2(String image2) 
    {
        this.image2 = image2;
    }

    public String getImage3() 
    {
        return image3;
    }

    public void setImage3(String image3) 
    {
        this.image3 = image3;
    }

    public String getPunchCardText() 
    {
        return punchCardText;
    }

    public void setPunchCardText(String punchCardText) 
    {
        this.punchCardText = punchCardText;
    }

    public Boolean getCanUserAdd() 
    {
        return canUserAdd;
    }

    public void setCanUserAdd(Boolean canUserAdd) 
    {
        this.canUserAdd = canUserAdd;
    }

    public java.util.Date getValidFrom() 
    {
        return validFrom;
    }

    public void setValidFrom(java.util.Date validFrom) 
    {
        this.validFrom = validFrom;
    }

    public java.util.Date getValidTo() 
    {
        return validTo;
    }

    public void setValidTo(java.util.Date validTo) 
    {
        this.validTo = validTo;
    }

    public java.util.Date getSrvModified() 
    {
        return srvModified;
    }

    public void setSrvModified(java.util.Date srvModified) 
    {
        this.srvModified = srvModified;
    }

    public Long getSrvCardId() 
    {
        return srvCardId;
    }

    public void setSrvCardId(Long srvCardId) 
    {
        this.srvCardId = srvCardId;
    }

    public Long getSrvLoyaltyId() 
    {
        return srvLoyaltyId;
    }

    public void setSrvLoyaltyId(Long srvLoyaltyId) 
    {
        this.srvLoyaltyId = srvLoyaltyId;
    }

    public Long getSrvOwner() 
    {
        return srvOwner;
    }

    public void setSrvOwner(Long srvOwner) 
    {
        this.srvOwner = srvOwner;
    }

    public long getLoyaltyId() 
    {
        return loyaltyId;
    }

    public void setLoyaltyId(long loyaltyId) 
    {
        this.loyaltyId = loyaltyId;
    }

    public long getOwnerId() 
    {
        return ownerId;
    }

    public void setOwnerId(long ownerId) 
    {
        this.ownerId = ownerId;
    }

    /** To-one relationship, resolved on first access. */
    public Partner getPartner() 
    {
        // The partner is found through ownerId, since this class has no partnerId field. It
        // reloads when nothing is resolved yet or the cached key differs. For example, after
        // loading owner 3, setOwnerId(4) makes the next call load partner 4.
        long __key = this.ownerId;
        if (partner__resolvedKey == null || !partner__resolvedKey.equals(__key)) 
        {
            if (daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartnerDao targetDao = daoSession.getPartnerDao();
            // The load runs outside the lock; only the object and its key are stored together
            // under it. A null result is cached with its key, so repeated calls do not query again
            // for that ownerId.
            Partner partnerNew = targetDao.load(__key);
            synchronized (this) 
            {
                partner = partnerNew;
            	partner__resolvedKey = __key;
            }
        }
        return partner;
    }

    public void setPartner(Partner partner) 
    {
        if (partner == null) 
        {
            // ownerId is primitive and cannot represent a missing owner, so null is rejected
            // before anything changes.
            throw new DaoException("To-one property 'ownerId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) 
        {
            this.partner = partner;
            // Unboxes the partner's id, so a partner whose id is null throws NullPointerException
            // here. Caching ownerId as the resolved key lets getPartner return this object
            // directly.
            ownerId = partner.getId();
            partner__resolvedKey = ownerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Loyalty getLoyalty() 
    {
        // Uses the same lazy scheme as getPartner, keyed on the primitive loyaltyId.
        long __key = this.loyaltyId;
        if (loyalty__resolvedKey == null || !loyalty__resolvedKey.equals(__key)) 
        {
            if (daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            LoyaltyDao targetDao = daoSession.getLoyaltyDao();
            Loyalty loyaltyNew = targetDao.load(__key);
            synchronized (this) 
            {
                loyalty = loyaltyNew;
            	loyalty__resolvedKey = __key;
            }
        }
        return loyalty;
    }

    public void setLoyalty(Loyalty loyalty) 
    {
        if (loyalty == null) 
        {
            throw new DaoException("To-one property 'loyaltyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) 
        {
            this.loyalty = loyalty;
            // A loyalty with a null id fails during unboxing. Otherwise loyaltyId and the cache
            // key change together under the lock.
            loyaltyId = loyalty.getId();
            loyalty__resolvedKey = loyaltyId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CardExtProperties> getCardExtProperties() 
    {
        // This check runs unlocked, and the query runs by local id. The assignment below happens
        // under the lock only if the field is still null. When two threads race on the first call,
        // both return whichever list was stored first, and the other result is dropped. Callers
        // share the cached list instance.
        if (CardExtProperties == null) 
        {
            if (daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            CardExtPropertiesDao targetDao = daoSession.getCardExtPropertiesDao();
            // The query uses the local id, not srvCardId. The list reflects the rows at load time
            // and is kept until resetCardExtProperties is called.
            List<CardExtProperties> CardExtPropertiesNew = targetDao._queryCard_CardExtProperties(id);
            synchronized (this) 
            {
                if(CardExtProperties == null) 
                {
                    CardExtProperties = CardExtPropertiesNew;
                }
            }
        }
        return CardExtProperties;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCardExtProperties() 
    {
        // Synchronized on the same monitor as the getter's guarded assignment, so a reset and a
        // store cannot interleave. The next getCardExtProperties call runs a fresh query.
        CardExtProperties = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PartnerCards> getPartnerCards() 
    {
        if (PartnerCards == null) 
        {
            if (daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartnerCardsDao targetDao = daoSession.getPartnerCardsDao();
            // Uses the same lazy, double-checked load as getCardExtProperties, for the
            // PartnerCards rows that reference this card's id.
            List<PartnerCards> PartnerCardsNew = targetDao._queryCard_PartnerCards(id);
            synchronized (this) 
            {
                if(PartnerCards == null) 
                {
                    PartnerCards = PartnerCardsNew;
                }
            }
        }
        return PartnerCards;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPartnerCards() 
    {
        // Clears the cache so the next getPartnerCards call queries again by id.
        PartnerCards = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserCard> getUserCards() 
    {
        if(UserCards == null) 
        {
            if (daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserCardDao targetDao = daoSession.getUserCardDao();
            // Loads the UserCard rows for this card by its local id. The first stored list wins if
            // calls overlap.
            List<UserCard> UserCardsNew = targetDao._queryCard_UserCards(id);
            synchronized (this) 
            {
                if(UserCards == null) 
                {
                    UserCards = UserCardsNew;
                }
            }
        }
        return UserCards;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserCards() 
    {
        // Makes the next getUserCards call query again.
        UserCards = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Offer> getOffers() 
    {
        if(Offers == null) 
        {
            if (daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferDao targetDao = daoSession.getOfferDao();
            // Loads offers by this card's local id. The result stays cached until resetOffers is
            // called.
            List<Offer> OffersNew = targetDao._queryCard_Offers(id);
            synchronized (this) 
            {
                if(Offers == null) 
                {
                    Offers = OffersNew;
                }
            }
        }
        return Offers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOffers() 
    {
        // Clears the offers cache under the shared monitor.
        Offers = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CardOfferPoints> getCardOfferPoints() 
    {
        if (CardOfferPoints == null) 
        {
            if (daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            CardOfferPointsDao targetDao = daoSession.getCardOfferPointsDao();
            // Loads the CardOfferPoints rows for this card. The null check is repeated under the
            // lock so that an earlier stored list is not replaced.
            List<CardOfferPoints> CardOfferPointsNew = targetDao._queryCard_CardOfferPoints(id);
            synchronized (this) 
            {
                if(CardOfferPoints == null) 
                {
                    CardOfferPoints = CardOfferPointsNew;
                }
            }
        }
        return CardOfferPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCardOfferPoints() 
    {
        // Makes the next getCardOfferPoints call query again.
        CardOfferPoints = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ActionPoints> getActionPoints() 
    {
        if (ActionPoints == null) 
        {
            if (daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActionPointsDao targetDao = daoSession.getActionPointsDao();
            // Loads the ActionPoints entries whose card link points at this card's local id, using
            // the same lazy scheme.
            List<ActionPoints> ActionPointsNew = targetDao._queryCard_ActionPoints(id);
            synchronized (this) 
            {
                if(ActionPoints == null) 
                {
                    ActionPoints = ActionPointsNew;
                }
            }
        }
        return ActionPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetActionPoints() 
    {
        // Clears the ActionPoints cache so that the next getter call queries again.
        ActionPoints = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserTransaction> getTransactions() 
    {
        if (Transactions == null) 
        {
            if(daoSession == null) 
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserTransactionDao targetDao = daoSession.getUserTransactionDao();
            // Loads UserTransaction rows via _queryCard_Transactions by local id. The list is
            // exposed as getTransactions.
            List<UserTransaction> TransactionsNew = targetDao._queryCard_Transactions(id);
            synchronized (this) 
            {
                if(Transactions == null) 
                {
                    Transactions = TransactionsNew;
                }
            }
        }
        return Transactions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTransactions() 
    {
        // Makes the next getTransactions call query again.
        Transactions = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() 
    {
        if (myDao == null) 
        {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Throws DaoException if the entity was never attached or was detached with null. Cached
        // lists and related objects are not touched here.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() 
    {
        if (myDao == null) 
        {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Passes this entity to the attached CardDao. The to-many caches play no part in the call.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() 
    {
        if (myDao == null) 
        {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // If the refresh changes ownerId or loyaltyId, the next to-one getter sees a mismatched
        // resolved key and reloads. The to-many caches stay as they were until their reset methods
        // are called.
        myDao.refresh(this);
    }

	public List<Long> getSrvPartnerIdSyncList() 
	{
		// Returns the stored list reference, so changes a caller makes to it are visible through
		// this card.
		return srvPartnerIdSyncList;
	}

	public void setSrvPartnerIdSyncList(List<Long> srvPartnerIdSyncList) 
	{
		// Stores the given list reference as it is. Null is accepted.
		this.srvPartnerIdSyncList = srvPartnerIdSyncList;
	}
}
