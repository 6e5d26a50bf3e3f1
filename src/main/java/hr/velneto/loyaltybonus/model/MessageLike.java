/*
 * Holds one like on a wall message, both as a local database row and as a JSON object read or
 * written by Gson. Each record carries two sets of keys: the local id and wallMessageId, and the
 * server's ids, whose names start with srv. The SerializedName annotations put the local keys
 * under "myId" and "myWallMessageId" and give the plain "id" and "wallMessageId" keys to the
 * server fields. Values are only stored through the constructors and accessors, with no checks.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "MessageLike".
 */
public class MessageLike {

    /**
     * Local row key, under JSON "myId"; the plain "id" key belongs to srvMessageLikeId below, so
     * these two annotations must not be swapped.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("userImage")
    private String userImage;
    @SerializedName("createDate")
    private java.util.Date srvCreatedDate;
    @SerializedName("modified")
    private java.util.Date srvModifiedDate;
    @SerializedName("id")
    private Long srvMessageLikeId;
    @SerializedName("wallMessageId")
    private Long srvWallMessageId;
    @SerializedName("userId")
    private Long srvUserId;
    /**
     * Primitive long, so it reads 0 when absent from JSON or never set, unlike the nullable Long
     * server ids.
     */
    @SerializedName("myWallMessageId")
    private long wallMessageId;

    public MessageLike() {
    }

    public MessageLike(Long id) {
        this.id = id;
    }

    /**
     * Takes every column in field order; several Long arguments sit side by side, so passing two
     * of them swapped still compiles.
     */
    public MessageLike(Long id, String fullName, String userImage, java.util.Date srvCreatedDate, java.util.Date srvModifiedDate, Long srvMessageLikeId, Long srvWallMessageId, Long srvUserId, long wallMessageId) {
        this.id = id;
        this.fullName = fullName;
        this.userImage = userImage;
        this.srvCreatedDate = srvCreatedDate;
        this.srvModifiedDate = srvModifiedDate;
        this.srvMessageLikeId = srvMessageLikeId;
        this.srvWallMessageId = srvWallMessageId;
        this.srvUserId = srvUserId;
        this.wallMessageId = wallMessageId;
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

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public java.util.Date getSrvCreatedDate() {
        return srvCreatedDate;
    }

    public void setSrvCreatedDate(java.util.Date srvCreatedDate) {
        this.srvCreatedDate = srvCreatedDate;
    }

    public java.util.Date getSrvModifiedDate() {
        return srvModifiedDate;
    }

    public void setSrvModifiedDate(java.util.Date srvModifiedDate) {
        this.srvModifiedDate = srvModifiedDate;
    }

    public Long getSrvMessageLikeId() {
        return srvMessageLikeId;
    }

    public void setSrvMessageLikeId(Long srvMessageLikeId) {
        this.srvMessageLikeId = srvMessageLikeId;
    }

    public Long getSrvWallMessageId() {
        return srvWallMessageId;
    }

    public void setSrvWallMessageId(Long srvWallMessageId) {
        this.srvWallMessageId = srvWallMessageId;
    }

    public Long getSrvUserId() {
        return srvUserId;
    }

    public void setSrvUserId(Long srvUserId) {
        this.srvUserId = srvUserId;
    }

    public long getWallMessageId() {
        return wallMessageId;
    }

    public void setWallMessageId(long wallMessageId) {
        this.wallMessageId = wallMessageId;
    }

}
