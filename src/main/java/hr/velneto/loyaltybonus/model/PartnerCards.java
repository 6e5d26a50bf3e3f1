/*
 * Links a partner to a card as a greenDAO entity, keeping the local keys (partnerId, cardId)
 * beside the server's srvPartnerId and srvCardId. Once __setDaoSession attaches a session,
 * getPartner lazily loads and caches the Partner for partnerId. setPartner replaces the cached
 * partner and its key together. delete, update and refresh forward to the session's
 * PartnerCardsDao, and all of these throw DaoException without a session.
 */
package hr.velneto.loyaltybonus.model;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.PartnerCardsDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;

/**
 * Entity mapped to table "PartnerCards".
 */
public class PartnerCards {

    private Long id;
    private Long srvPartnerId;
    private Long srvCardId;
    /**
     * Key that getPartner resolves; it is a primitive, so it is 0 until set.
     */
    private long partnerId;
    private long cardId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PartnerCardsDao myDao;

    private Partner partner;
    /**
     * Key the cached partner was loaded for, null before the first load; getPartner compares it
     * with partnerId, so calling setPartnerId alone is enough to force a reload.
     */
    private Long partner__resolvedKey;


    public PartnerCards() {
    }

    public PartnerCards(Long id) {
        this.id = id;
    }

    public PartnerCards(Long id, Long srvPartnerId, Long srvCardId, long partnerId, long cardId) {
        this.id = id;
        this.srvPartnerId = srvPartnerId;
        this.srvCardId = srvCardId;
        this.partnerId = partnerId;
        this.cardId = cardId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null as well, so the relation and the active-entity methods
        // then throw.
        myDao = daoSession != null ? daoSession.getPartnerCardsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSrvPartnerId() {
        return srvPartnerId;
    }

    public void setSrvPartnerId(Long srvPartnerId) {
        this.srvPartnerId = srvPartnerId;
    }

    public Long getSrvCardId() {
        return srvCardId;
    }

    public void setSrvCardId(Long srvCardId) {
        this.srvCardId = srvCardId;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    /** To-one relationship, resolved on first access. */
    public Partner getPartner() {
        // Example: the partner is cached for partnerId 5; after setPartnerId(7) the keys differ,
        // so this call loads partner 7 and caches it under key 7.
        long __key = this.partnerId;
        if (partner__resolvedKey == null || !partner__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartnerDao targetDao = daoSession.getPartnerDao();
            Partner partnerNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes partner and its key get written
            // as a pair.
            synchronized (this) {
                partner = partnerNew;
            	partner__resolvedKey = __key;
            }
        }
        return partner;
    }

    public void setPartner(Partner partner) {
        if (partner == null) {
            throw new DaoException("To-one property 'partnerId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.partner = partner;
            // The resolved key follows the new id, so the next getPartner returns this object
            // without a database load.
            partnerId = partner.getId();
            partner__resolvedKey = partnerId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
