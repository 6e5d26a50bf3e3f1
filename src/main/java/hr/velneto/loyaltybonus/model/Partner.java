package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.ActionPointsDao;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.CommercialDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerCardsDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.PartnerExtPropertiesDao;
import hr.velneto.loyaltybonus.dao.UserPartnerDao;
import hr.velneto.loyaltybonus.dao.UserTransactionDao;
import hr.velneto.loyaltybonus.dao.WallMessageDao;

import java.util.List;

/**
 * Partner entity. It is the parent side of Office, Offer, Card and the other to-many relations
 * below. Like Office, it keeps a local key (id) and a server key (srvPartnerId) separately.
 */
public class Partner {

    /**
     * Local primary key, mapped from JSON "myId". The children's _queryPartner_* lookups use this
     * key, not srvPartnerId.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("aboutText")
    private String aboutText;
    @SerializedName("imageHeader")
    private String imageHeader;
    @SerializedName("imageLogo")
    private String imageLogo;
    @SerializedName("renderTemplate")
    private String renderTemplate;
    @SerializedName("backgroundColor")
    private String backgroundColor;
    /**
     * Boxed Long, so a JSON object without "order" leaves it null rather than 0.
     */
    @SerializedName("order")
    private Long order;
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModified;
    /**
     * Server-side partner id from JSON "id". Office.srvPartnerId refers to this value, while
     * Office.partnerId refers to the local id.
     */
    @SerializedName("id")
    private Long srvPartnerId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient PartnerDao myDao;

    /**
     * Each list below is a lazy cache, null until first read and again after its reset method. The
     * lists are not Gson-annotated, but they are not transient either, so default Gson
     * serialization still includes them.
     */
    private List<Commercial> Commercials;
    private List<ActionPoints> ActionPoints;
    private List<UserPartner> UserPartners;
    private List<Offer> Offers;
    private List<WallMessage> WallMessages;
    private List<PartnerExtProperties> PartnerExtProperties;
    private List<PartnerCards> PartnerCards;
    private List<Card> Cards;
    /**
     * Cached result of _queryPartner_Offices, so it can hold Office objects that are detached from
     * this Partner's own cache state. Setting Office.partnerId does not refresh this list; call
     * resetOffices.
     */
    private List<Office> Offices;
    private List<UserTransaction> Transactions;

    public Partner() {
    }

    public Partner(Long id) {
        this.id = id;
    }

    public Partner(Long id, String name, String aboutText, String imageHeader, String imageLogo, String renderTemplate, String backgroundColor, Long order, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModified, Long srvPartnerId) {
        this.id = id;
        this.name = name;
        this.aboutText = aboutText;
        this.imageHeader = imageHeader;
        this.imageLogo = imageLogo;
        this.renderTemplate = renderTemplate;
        this.backgroundColor = backgroundColor;
        this.order = order;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvPartnerId = srvPartnerId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches both relation loading and the delete, update and refresh calls.
        myDao = daoSession != null ? daoSession.getPartnerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAboutText() {
        return aboutText;
    }

    public void setAboutText(String aboutText) {
        this.aboutText = aboutText;
    }

    public String getImageHeader() {
        return imageHeader;
    }

    public void setImageHeader(String imageHeader) {
        this.imageHeader = imageHeader;
    }

    public String getImageLogo() {
        return imageLogo;
    }

    public void setImageLogo(String imageLogo) {
        this.imageLogo = imageLogo;
    }

    public String getRenderTemplate() {
        return renderTemplate;
    }

    public void setRenderTemplate(String renderTemplate) {
        this.renderTemplate = renderTemplate;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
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

    public Long getSrvPartnerId() {
        return srvPartnerId;
    }

    public void setSrvPartnerId(Long srvPartnerId) {
        this.srvPartnerId = srvPartnerId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PartnerExtProperties> getPartnerExtProperties() {
        if (PartnerExtProperties == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartnerExtPropertiesDao targetDao = daoSession.getPartnerExtPropertiesDao();
            // Queries by the local id. A Partner that has not been inserted has a null id, so the
            // query runs with a null key.
            List<PartnerExtProperties> PartnerExtPropertiesNew = targetDao._queryPartner_PartnerExtProperties(id);
            synchronized (this) {
                // The second check under the lock keeps the first stored list if another thread
                // finished loading earlier. The duplicate query result is discarded.
                if(PartnerExtProperties == null) {
                    PartnerExtProperties = PartnerExtPropertiesNew;
                }
            }
        }
        // The same list instance is returned on every call until reset. Callers that change it
        // affect what later getPartnerExtProperties calls see.
        return PartnerExtProperties;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPartnerExtProperties() {
        // Needed after children are inserted, deleted or reassigned elsewhere, because the cache
        // is never invalidated automatically.
        PartnerExtProperties = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserPartner> getUserPartners() {
        if (UserPartners == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserPartnerDao targetDao = daoSession.getUserPartnerDao();
            List<UserPartner> UserPartnersNew = targetDao._queryPartner_UserPartners(id);
            synchronized (this) {
                if(UserPartners == null) {
                    UserPartners = UserPartnersNew;
                }
            }
        }
        return UserPartners;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserPartners() {
        UserPartners = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Card> getCards() {
        if (Cards == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CardDao targetDao = daoSession.getCardDao();
            List<Card> CardsNew = targetDao._queryPartner_Cards(id);
            synchronized (this) {
                if(Cards == null) {
                    Cards = CardsNew;
                }
            }
        }
        return Cards;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCards() {
        Cards = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PartnerCards> getPartnerCards() {
        if (PartnerCards == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartnerCardsDao targetDao = daoSession.getPartnerCardsDao();
            List<PartnerCards> PartnerCardsNew = targetDao._queryPartner_PartnerCards(id);
            synchronized (this) {
                if(PartnerCards == null) {
                    PartnerCards = PartnerCardsNew;
                }
            }
        }
        return PartnerCards;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPartnerCards() {
        PartnerCards = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Office> getOffices() {
        if (Offices == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfficeDao targetDao = daoSession.getOfficeDao();
            // Queried by the local id, so offices whose partnerId was set from the server id
            // instead of the local id will not appear here.
            List<Office> OfficesNew = targetDao._queryPartner_Offices(id);
            synchronized (this) {
                if(Offices == null) {
                    Offices = OfficesNew;
                }
            }
        }
        return Offices;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOffices() {
        // Call this after changing an Office's partnerId, or the old membership stays cached.
        Offices = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Offer> getOffers() {
        if (Offers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferDao targetDao = daoSession.getOfferDao();
            List<Offer> OffersNew = targetDao._queryPartner_Offers(id);
            synchronized (this) {
                if(Offers == null) {
                    Offers = OffersNew;
                }
            }
        }
        return Offers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOffers() {
        Offers = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ActionPoints> getActionPoints() {
        if (ActionPoints == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActionPointsDao targetDao = daoSession.getActionPointsDao();
            List<ActionPoints> ActionPointsNew = targetDao._queryPartner_ActionPoints(id);
            synchronized (this) {
                if(ActionPoints == null) {
                    ActionPoints = ActionPointsNew;
                }
            }
        }
        return ActionPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetActionPoints() {
        ActionPoints = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserTransaction> getTransactions() {
        if (Transactions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserTransactionDao targetDao = daoSession.getUserTransactionDao();
            List<UserTransaction> TransactionsNew = targetDao._queryPartner_Transactions(id);
            synchronized (this) {
                if(Transactions == null) {
                    Transactions = TransactionsNew;
                }
            }
        }
        return Transactions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTransactions() {
        Transactions = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<WallMessage> getWallMessages() {
        if (WallMessages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WallMessageDao targetDao = daoSession.getWallMessageDao();
            List<WallMessage> WallMessagesNew = targetDao._queryPartner_WallMessages(id);
            synchronized (this) {
                if(WallMessages == null) {
                    WallMessages = WallMessagesNew;
                }
            }
        }
        return WallMessages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetWallMessages() {
        WallMessages = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Commercial> getCommercials() {
        if (Commercials == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CommercialDao targetDao = daoSession.getCommercialDao();
            List<Commercial> CommercialsNew = targetDao._queryPartner_Commercials(id);
            synchronized (this) {
                if(Commercials == null) {
                    Commercials = CommercialsNew;
                }
            }
        }
        return Commercials;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCommercials() {
        Commercials = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Deletes only this row. Cached child lists are left untouched, and whether child rows
        // remain depends on the DAO and schema.
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads the column values only. Cached to-many lists are kept, so each one must be reset
        // separately to see new children.
        myDao.refresh(this);
    }

}
