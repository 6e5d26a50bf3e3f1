/*
 * Stores one property of a partner, made of a type, a title and a value, both as a local row and
 * as Gson-mapped JSON. The local keys (id, partnerId) go under "myId" and "myPartnerId", while the
 * server's own id and partner id use the plain "id" and "partnerId" keys. Fields are only set and
 * read, and no value is validated.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "PartnerExtProperties".
 */
public class PartnerExtProperties {

    /**
     * JSON "myId" carries the local key; "id" is taken by srvPartnerExtPropertiesId, so the two
     * mappings must stay as they are.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("value")
    private String value;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("id")
    private Long srvPartnerExtPropertiesId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    /**
     * Primitive long, so it is 0 when missing from JSON or never set, whereas srvPartnerId stays
     * null.
     */
    @SerializedName("myPartnerId")
    private long partnerId;

    public PartnerExtProperties() {
    }

    public PartnerExtProperties(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order; type, title and value are three adjacent Strings, so
     * mixing up their order compiles without notice.
     */
    public PartnerExtProperties(Long id, String type, String title, String value, java.util.Date srvModified, Long srvPartnerExtPropertiesId, Long srvPartnerId, long partnerId) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.value = value;
        this.srvModified = srvModified;
        this.srvPartnerExtPropertiesId = srvPartnerExtPropertiesId;
        this.srvPartnerId = srvPartnerId;
        this.partnerId = partnerId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public java.util.Date getSrvModified() {
        return srvModified;
    }

    public void setSrvModified(java.util.Date srvModified) {
        this.srvModified = srvModified;
    }

    public Long getSrvPartnerExtPropertiesId() {
        return srvPartnerExtPropertiesId;
    }

    public void setSrvPartnerExtPropertiesId(Long srvPartnerExtPropertiesId) {
        this.srvPartnerExtPropertiesId = srvPartnerExtPropertiesId;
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

}
