/*
 * Links the user to a partner, storing the local partnerId, the server's link id and partner id,
 * and its modified date. Gson maps it to JSON with the local keys under "myId" and "myPartnerId".
 * With a DaoSession attached through __setDaoSession, getPartner lazily loads and caches the
 * Partner for partnerId, and setPartner swaps the partner and its key together. delete, update and
 * refresh forward to the session's UserPartnerDao, and all of these throw DaoException when no
 * session is attached.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.UserPartnerDao;

/**
 * Entity mapped to table "UserPartner".
 */
public class UserPartner {

    @SerializedName("myId")
    private Long id;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("id")
    private Long srvUserPartnerId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    /**
     * Key that getPartner resolves; primitive, so it reads 0 before being set, while srvPartnerId
     * stays null.
     */
    @SerializedName("myPartnerId")
    private long partnerId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserPartnerDao myDao;

    private Partner partner;
    /**
     * Key of the cached partner, null before the first load; getPartner reloads whenever it
     * differs from partnerId.
     */
    private Long partner__resolvedKey;


    public UserPartner() {
    }

    public UserPartner(Long id) {
        this.id = id;
    }

    public UserPartner(Long id, java.util.Date srvModified, Long srvUserPartnerId, Long srvPartnerId, long partnerId) {
        this.id = id;
        this.srvModified = srvModified;
        this.srvUserPartnerId = srvUserPartnerId;
        this.srvPartnerId = srvPartnerId;
        this.partnerId = partnerId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao too, so the active-entity methods then throw instead of using
        // a stale DAO.
        myDao = daoSession != null ? daoSession.getUserPartnerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getSrvModified() {
        return srvModified;
    }

    public void setSrvModified(java.util.Date srvModified) {
        this.srvModified = srvModified;
    }

    public Long getSrvUserPartnerId() {
        return srvUserPartnerId;
    }

    public void setSrvUserPartnerId(Long srvUserPartnerId) {
        this.srvUserPartnerId = srvUserPartnerId;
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
        // Example: the partner is cached for partnerId 2; after setPartnerId(4) the keys differ,
        // so partner 4 is loaded and cached under key 4. Later calls with partnerId 4 skip the
        // load.
        long __key = this.partnerId;
        if (partner__resolvedKey == null || !partner__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartnerDao targetDao = daoSession.getPartnerDao();
            Partner partnerNew = targetDao.load(__key);
            // Only the cache write is locked, keeping partner and its key written as a pair; the
            // load itself runs unlocked.
            synchronized (this) {
                partner = partnerNew;
            	partner__resolvedKey = __key;
            }
        }
        return partner;
    }

    public void setPartner(Partner partner) {
        // The null check comes before the lock, so a rejected call leaves the previous partner and
        // key untouched.
        if (partner == null) {
            throw new DaoException("To-one property 'partnerId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.partner = partner;
            // Copying the partner's id into partnerId and into the resolved key keeps the next
            // getPartner from loading again.
            partnerId = partner.getId();
            partner__resolvedKey = partnerId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires a prior __setDaoSession call with a non-null session, as do update and refresh
        // below.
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
