/*
 * Holds one wall message both as a Gson-mapped server payload and as a greenDAO entity. JSON keys
 * fill two sets of ids: the server's own ids ("id", "officeId", "partnerId", "userId") go into the
 * srv* fields, while the local keys ("myId", "myOfficeId", "myPartnerId", "myUserId") go into id,
 * officeId, partnerId and userId. Once __setDaoSession attaches a DaoSession, the office, partner
 * and user getters load and cache rows by the local foreign keys. In the same state,
 * getMessageLikes queries likes by the local id, and delete, update and refresh act through
 * WallMessageDao. Without a session, each of these calls throws DaoException.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.MessageLikeDao;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.dao.WallMessageDao;

import java.util.List;

public class WallMessage {

    /**
     * JSON key "myId" carries the local row key, while key "id" on the next field carries the
     * server's id, so the two identities stay separate after parsing.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("id")
    private Long srvWallMessageId;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("message")
    private String message;
    @SerializedName("type")
    private Long type;
    @SerializedName("likesCount")
    private Long likesCount;
    @SerializedName("userImage")
    private String userImage;
    @SerializedName("xxxxxxxxxxxxxxxxxxxxxTODO")
    private java.util.Date srvDeleteDate;
    @SerializedName("createDate")
    private java.util.Date srvCreatedDate;
    @SerializedName("modified")
    private java.util.Date srvModifiedDate;

    @SerializedName("officeId")
    private Long srvOfficeId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    @SerializedName("userId")
    private Long srvUserId;

    /**
     * Primitive long, so a payload without "myOfficeId" leaves 0 here; getOffice loads by this
     * value and setOffice overwrites it.
     */
    @SerializedName("myOfficeId")
    private long officeId;

    @SerializedName("myPartnerId")
    private long partnerId;

    @SerializedName("myUserId")
    private long userId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient WallMessageDao myDao;

    /**
     * Cached Office and the officeId it was loaded for; getOffice compares office__resolvedKey
     * with officeId, so changing officeId through setOfficeId forces a reload on the next access.
     */
    private Office office;
    private Long office__resolvedKey;

    private Partner partner;
    private Long partner__resolvedKey;

    private User user;
    private Long user__resolvedKey;

    /**
     * Gson fills this straight from the "likes" array; while it is non-null, getMessageLikes
     * returns it without touching the database.
     */
    @SerializedName("likes")
    private List<MessageLike> MessageLikes;

    public WallMessage() {
    }

    public WallMessage(Long id) {
        this.id = id;
    }

    /**
     * Arguments are not in field order: srvId, the server message id, is the eleventh argument,
     * after the three dates, and is stored in srvWallMessageId.
     */
    public WallMessage(Long id, String fullName, String imageUrl, String message, Long type, Long likeCount, String userImage, java.util.Date deleted, java.util.Date created, java.util.Date modified, Long srvId, Long srvOfficeId, Long srvPartnerId, Long srvUserId, long officeId, long partnerId, long userId) {
        this.id = id;
        this.fullName = fullName;
        this.imageUrl = imageUrl;
        this.message = message;
        this.type = type;
        this.likesCount = likeCount;
        this.userImage = userImage;
        this.srvDeleteDate = deleted;
        this.srvCreatedDate = created;
        this.srvModifiedDate = modified;
        this.srvWallMessageId = srvId;
        this.srvOfficeId = srvOfficeId;
        this.srvPartnerId = srvPartnerId;
        this.srvUserId = srvUserId;
        this.officeId = officeId;
        this.partnerId = partnerId;
        this.userId = userId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, so delete, update, refresh and the relation getters
        // throw until a session is attached again.
        myDao = daoSession != null ? daoSession.getWallMessageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(Long likeCount) {
        this.likesCount = likeCount;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public java.util.Date getSrvDeleteDate() {
        return srvDeleteDate;
    }

    public void setSrvDeleteDate(java.util.Date deleted) {
        this.srvDeleteDate = deleted;
    }

    public java.util.Date getSrvCreatedDate() {
        return srvCreatedDate;
    }

    public void setSrvCreatedDate(java.util.Date created) {
        this.srvCreatedDate = created;
    }

    public java.util.Date getSrvModifiedDate() {
        return srvModifiedDate;
    }

    public void setSrvModifiedDate(java.util.Date modified) {
        this.srvModifiedDate = modified;
    }

    public Long getSrvWallMessageId() {
        return srvWallMessageId;
    }

    public void setSrvWallMessageId(Long srvId) {
        this.srvWallMessageId = srvId;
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

    public Long getSrvUserId() {
        return srvUserId;
    }

    public void setSrvUserId(Long srvUserId) {
        this.srvUserId = srvUserId;
    }

    public long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Office getOffice() {
        // Example: with officeId 7 and office__resolvedKey 7 the cached office is returned; after
        // setOfficeId(9) the keys differ, so the row with key 9 is loaded and cached under 9. A
        // missing row is cached as null under that key and is not looked up again until the key
        // changes.
        long __key = officeId;
        if (office__resolvedKey == null || !office__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfficeDao targetDao = daoSession.getOfficeDao();
            Office officeNew = targetDao.load(__key);
            // The load runs outside the lock; only the two assignments are synchronized, so office
            // and its resolved key always change together.
            synchronized (this) {
                office = officeNew;
                office__resolvedKey = __key;
            }
        }
        return office;
    }

    public void setOffice(Office office) {
        // Null is refused because officeId is a primitive backed by a not-null column, so there is
        // no way to store "no office".
        if (office == null) {
            throw new DaoException("To-one property 'officeId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.office = office;
            officeId = office.getId();
            // Marking the new id as resolved lets the next getOffice return this exact object
            // without a database load.
            office__resolvedKey = officeId;
        }
    }

    public Partner getPartner() {
        // Same cache-by-key scheme as getOffice, keyed on partnerId.
        long __key = partnerId;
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
        if (partner == null) {
            throw new DaoException("To-one property 'partnerId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.partner = partner;
            partnerId = partner.getId();
            // As in setOffice, the resolved key matches partnerId so getPartner returns the given
            // object without a load.
            partner__resolvedKey = partnerId;
        }
    }

    public User getUser() {
        // Same cache-by-key scheme as getOffice, keyed on userId.
        long __key = userId;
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
        if (user == null) {
            throw new DaoException("To-one property 'userId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.user = user;
            userId = user.getId();
            // As in setOffice, the resolved key matches userId so getUser returns the given object
            // without a load.
            user__resolvedKey = userId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MessageLike> getMessageLikes() {
        if (MessageLikes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageLikeDao targetDao = daoSession.getMessageLikeDao();
            // The query uses the local id, not srvWallMessageId, so it finds only likes stored
            // locally against this row.
            List<MessageLike> MessageLikesNew = targetDao._queryWallMessage_MessageLikes(id);
            synchronized (this) {
                // Second null check under the lock: if another thread stored a list while this one
                // was querying, that list is kept and this result is dropped.
                if (MessageLikes == null) {
                    MessageLikes = MessageLikesNew;
                }
            }
        }
        return MessageLikes;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetMessageLikes() {
        // Synchronized with the check-and-set in getMessageLikes; the next get queries again,
        // which also replaces a list that came from JSON.
        MessageLikes = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Depends on myDao from __setDaoSession; an object built only by a constructor or by Gson
        // has none and throws here.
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
        // Writes the current field values, including any setter changes, to this entity's row.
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
        // Reloads the fields from this entity's row, overwriting changes made through setters but
        // not yet saved.
        myDao.refresh(this);
    }

}
