package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.ActionPointsDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.UserTransactionDao;
import hr.velneto.loyaltybonus.dao.WallMessageDao;

import java.util.List;

/**
 * Entity mapped both to a local table through greenDAO and to server JSON through Gson. Local keys
 * (id, partnerId) and server keys (srvOfficeId, srvPartnerId) are kept apart, so a server record
 * can be matched to its local row without reusing the server numbers as primary keys.
 */
public class Office {

    /**
     * The JSON name "myId" holds the local key, while the JSON name "id" below holds the server
     * key. Swapping either annotation would write server ids into the local primary key.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("text")
    private String text;
    @SerializedName("address")
    private String address;
    @SerializedName("renderTemplate")
    private String renderTemplate;
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("businessHours")
    private String businessHours;
    @SerializedName("mapIcon")
    private String mapIcon;
    @SerializedName("image")
    private String image;
    @SerializedName("reservationImage")
    private String reservationImage;
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModified;
    /**
     * Server-side id of this office, read from the JSON "id" field.
     */
    @SerializedName("id")
    private Long srvOfficeId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    /**
     * Local foreign key to Partner. It is a primitive long, so it can never be null and defaults
     * to 0 when absent from JSON; getPartner then loads key 0.
     */
    @SerializedName("myPartnerId")
    private long partnerId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient OfficeDao myDao;

    /**
     * Cached Partner for getPartner, valid only while partner__resolvedKey equals partnerId.
     */
    private Partner partner;
    /**
     * Key the cached partner was loaded for. Null means never resolved. A later change to
     * partnerId makes it differ, which forces a reload.
     */
    private Long partner__resolvedKey;

    private List<Offer> Offers;
    private List<ActionPoints> ActionPoints;
    private List<UserTransaction> Transactions;
    private List<WallMessage> WallMessages;

    public Office() {
    }

    public Office(Long id) {
        this.id = id;
    }

    public Office(Long id, String text, String address, String renderTemplate, Double latitude, Double longitude, String businessHours, String mapIcon, String image, String reservationImage, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModified, Long srvOfficeId, Long srvPartnerId, long partnerId) {
        this.id = id;
        this.text = text;
        this.address = address;
        this.renderTemplate = renderTemplate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.businessHours = businessHours;
        this.mapIcon = mapIcon;
        this.image = image;
        this.reservationImage = reservationImage;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvOfficeId = srvOfficeId;
        this.srvPartnerId = srvPartnerId;
        this.partnerId = partnerId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, so delete, update and refresh throw after
        // detaching.
        myDao = daoSession != null ? daoSession.getOfficeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRenderTemplate() {
        return renderTemplate;
    }

    public void setRenderTemplate(String renderTemplate) {
        this.renderTemplate = renderTemplate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getMapIcon() {
        return mapIcon;
    }

    public void setMapIcon(String mapIcon) {
        this.mapIcon = mapIcon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReservationImage() {
        return reservationImage;
    }

    public void setReservationImage(String reservationImage) {
        this.reservationImage = reservationImage;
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

    public Long getSrvOfficeId() {
        return srvOfficeId;
    }

    public void setSrvOfficeId(Long srvOfficeId) {
        this.srvOfficeId = srvOfficeId;
    }

    public Long getSrvPartnerId() {
        return srvPartnerId;
    }

    public void setSrvPartnerId(Long srvPartnerId) {
        this.srvPartnerId = srvPartnerId;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    /** To-one relationship, resolved on first access. */
    public Partner getPartner() {
        // Compares the current partnerId with the key cached last time, so calling setPartnerId
        // alone is enough to make the next call load a different partner.
        long __key = this.partnerId;
        if (partner__resolvedKey == null || !partner__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartnerDao targetDao = daoSession.getPartnerDao();
            // The load runs outside the lock. Two threads may both load, but each stores a
            // matching pair of partner and key under the lock.
            Partner partnerNew = targetDao.load(__key);
            synchronized (this) {
                partner = partnerNew;
            	partner__resolvedKey = __key;
            }
        }
        return partner;
    }

    /**
     * Also moves partnerId, so the foreign key and the cached object never disagree. Nothing is
     * written to the database until update() is called.
     */
    public void setPartner(Partner partner) {
        if (partner == null) {
            throw new DaoException("To-one property 'partnerId' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.partner = partner;
            // Unboxes partner.getId(). A Partner that has not been inserted yet (null id) throws
            // NullPointerException here.
            partnerId = partner.getId();
            partner__resolvedKey = partnerId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Offer> getOffers() {
        // Queried by this office's local id. If id is still null (never inserted), the query runs
        // with a null key.
        if (Offers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferDao targetDao = daoSession.getOfferDao();
            List<Offer> OffersNew = targetDao._queryOffice_Offers(id);
            synchronized (this) {
                // Checked again under the lock, so a list stored by a concurrent call or reset is
                // not overwritten.
                if(Offers == null) {
                    // The cached list is returned directly. Adding to or removing from it changes
                    // only this in-memory copy, not the database.
                    Offers = OffersNew;
                }
            }
        }
        return Offers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOffers() {
        // Only drops the cache. The next getOffers call queries again and needs an attached
        // session.
        Offers = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ActionPoints> getActionPoints() {
        if (ActionPoints == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActionPointsDao targetDao = daoSession.getActionPointsDao();
            List<ActionPoints> ActionPointsNew = targetDao._queryOffice_ActionPoints(id);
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
            List<UserTransaction> TransactionsNew = targetDao._queryOffice_Transactions(id);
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
            List<WallMessage> WallMessagesNew = targetDao._queryOffice_WallMessages(id);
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

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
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
        myDao.refresh(this);
    }

}
