/*
 * Holds one notification record as a plain bean that Gson fills from and writes to JSON through
 * the @SerializedName keys on each field. It groups a sender side (from, fromImage, fromEmail,
 * fromId), a recipient side (to, toImage, toEmail, toId), display content (image, title, url,
 * message), expiry, read, delete and validity dates, and server-side timestamps and ids. The class
 * enforces no rule between fields; for example isRead and readDate are set independently, so
 * keeping such pairs consistent is up to the caller.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserNotification {

    /**
     * JSON key "myId" fills this field, while the key "id" fills srvUserNotificationId further
     * down, so the two identifiers are separate values and must not be swapped when mapping JSON.
     */
    @SerializedName("myId")
    private Long id;

    @SerializedName("from")
    private String from;

    @SerializedName("fromImage")
    private String fromImage;

    @SerializedName("fromEmail")
    private String fromEmail;

    @SerializedName("to")
    private String to;

    @SerializedName("toImage")
    private String toImage;

    @SerializedName("toEmail")
    private String toEmail;

    @SerializedName("image")
    private String image;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("message")
    private String message;

    /**
     * Dates are parsed by whatever date handling the Gson instance is configured with; a key
     * missing from the JSON leaves the field null, as with every wrapper-typed field in this
     * class.
     */
    @SerializedName("badgeExpires")
    private Date badgeExpiresDate;

    @SerializedName("badgeGlobalExpires")
    private Date badgeGlobalExpiresDate;

    /**
     * Boxed Boolean with three states: true, false, or null when the key was absent, so unboxing
     * it directly into a boolean throws NullPointerException on null.
     */
    @SerializedName("isRead")
    private Boolean isRead;

    /**
     * Set independently of isRead; nothing here keeps the flag and the date in agreement.
     */
    @SerializedName("read")
    private Date readDate;

    /**
     * A second read flag and date pair beside isRead/readDate, with no link between the two pairs
     * either.
     */
    @SerializedName("isReadGlobal")
    private Boolean isReadGlobal;

    @SerializedName("readGlobal")
    private Date readGlobalDate;

    @SerializedName("deleted")
    private Date deleteDate;

    @SerializedName("validFrom")
    private Date validFrom;

    @SerializedName("validTo")
    private Date validTo;

    /**
     * The keys "created", "modified", "id", "fromId" and "toId" all map to fields with the srv
     * prefix.
     */
    @SerializedName("created")
    private Date srvCreatedDate;

    @SerializedName("modified")
    private Date srvModifiedDate;

    @SerializedName("id")
    private Long srvUserNotificationId;

    @SerializedName("fromId")
    private Long srvFromId;

    @SerializedName("toId")
    private Long srvToId;

    /**
     * Leaves every field null; Gson can construct through this before assigning the fields present
     * in the JSON.
     */
    public UserNotification() {
    }

    /**
     * Sets only id and leaves every other field null.
     */
    public UserNotification(Long id) {
        this.id = id;
    }

    /**
     * Positional constructor in field declaration order; many neighbouring parameters share a type
     * (String, Date, Long), so swapped arguments still compile and call sites must keep this exact
     * order.
     */
    public UserNotification(Long id, String from, String fromImage, String fromEmail, String to, String toImage, String toEmail, String image, String title, String url, String message, Date badgeExpiresDate, Date badgeGlobalExpiresDate, Boolean isRead, Date readDate, Boolean isReadGlobal, Date readGlobalDate, Date deleteDate, Date validFrom, Date validTo, Date srvCreatedDate, Date srvModifiedDate, Long srvUserNotificationId, Long srvFromId, Long srvToId) {
        this.id = id;
        this.from = from;
        this.fromImage = fromImage;
        this.fromEmail = fromEmail;
        this.to = to;
        this.toImage = toImage;
        this.toEmail = toEmail;
        this.image = image;
        this.title = title;
        this.url = url;
        this.message = message;
        this.badgeExpiresDate = badgeExpiresDate;
        this.badgeGlobalExpiresDate = badgeGlobalExpiresDate;
        this.isRead = isRead;
        this.readDate = readDate;
        this.isReadGlobal = isReadGlobal;
        this.readGlobalDate = readGlobalDate;
        this.deleteDate = deleteDate;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvCreatedDate = srvCreatedDate;
        this.srvModifiedDate = srvModifiedDate;
        this.srvUserNotificationId = srvUserNotificationId;
        this.srvFromId = srvFromId;
        this.srvToId = srvToId;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromImage() {
        return fromImage;
    }

    public void setFromImage(String fromImage) {
        this.fromImage = fromImage;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getToImage() {
        return toImage;
    }

    public void setToImage(String toImage) {
        this.toImage = toImage;
    }

    public String getToEmail() {
        return toEmail;
    }

    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getBadgeExpiresDate() {
        return badgeExpiresDate;
    }

    public void setBadgeExpiresDate(Date badgeExpiresDate) {
        this.badgeExpiresDate = badgeExpiresDate;
    }

    public Date getBadgeGlobalExpiresDate() {
        return badgeGlobalExpiresDate;
    }

    public void setBadgeGlobalExpiresDate(Date badgeGlobalExpiresDate) {
        this.badgeGlobalExpiresDate = badgeGlobalExpiresDate;
    }

    /**
     * Returns the boxed value, which may be null as described on the field.
     */
    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Date getReadDate() {
        return readDate;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }

    /**
     * May be null independently of getIsRead; the two flags are not derived from each other.
     */
    public Boolean getIsReadGlobal() {
        return isReadGlobal;
    }

    public void setIsReadGlobal(Boolean isReadGlobal) {
        this.isReadGlobal = isReadGlobal;
    }

    public Date getReadGlobalDate() {
        return readGlobalDate;
    }

    public void setReadGlobalDate(Date readGlobalDate) {
        this.readGlobalDate = readGlobalDate;
    }

    public Date getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(Date deleteDate) {
        this.deleteDate = deleteDate;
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

    public Date getSrvCreatedDate() {
        return srvCreatedDate;
    }

    public void setSrvCreatedDate(Date srvCreatedDate) {
        this.srvCreatedDate = srvCreatedDate;
    }

    public Date getSrvModifiedDate() {
        return srvModifiedDate;
    }

    public void setSrvModifiedDate(Date srvModifiedDate) {
        this.srvModifiedDate = srvModifiedDate;
    }

    /**
     * Returns the value read from JSON key "id", which differs from getId, whose value comes from
     * "myId".
     */
    public Long getSrvUserNotificationId() {
        return srvUserNotificationId;
    }

    public void setSrvUserNotificationId(Long srvUserNotificationId) {
        this.srvUserNotificationId = srvUserNotificationId;
    }

    public Long getSrvFromId() {
        return srvFromId;
    }

    public void setSrvFromId(Long srvFromId) {
        this.srvFromId = srvFromId;
    }

    /**
     * Recipient id from JSON key "toId"; null when the key was absent.
     */
    public Long getSrvToId() {
        return srvToId;
    }

    public void setSrvToId(Long srvToId) {
        this.srvToId = srvToId;
    }
}
