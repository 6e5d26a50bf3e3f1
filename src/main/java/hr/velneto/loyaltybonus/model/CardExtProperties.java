/*
 * Holds one CardExtProperties record. Gson annotations map JSON keys to fields, and local ids are
 * kept apart from server ids. The JSON key "myId" fills the local id, while "id" fills
 * srvCardExtPropertiesId.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "CardExtProperties".
 */
public class CardExtProperties {

    @SerializedName("myId")
    private Long id;
    @SerializedName("modified")
    private java.util.Date srvModified;
    /**
     * The JSON "id" key holds the server identifier and not the local id field.
     */
    @SerializedName("id")
    private Long srvCardExtPropertiesId;
    @SerializedName("cardId")
    private Long srvCardId;
    /**
     * A primitive, unlike srvCardId, so it cannot be null and is 0 when the JSON has no "myCardId"
     * key.
     */
    @SerializedName("myCardId")
    private long cardId;

    public CardExtProperties() {
    }

    public CardExtProperties(Long id) {
        this.id = id;
    }

    /**
     * Sets all five fields; cardId must be given as a non-null long.
     */
    public CardExtProperties(Long id, java.util.Date srvModified, Long srvCardExtPropertiesId, Long srvCardId, long cardId) {
        this.id = id;
        this.srvModified = srvModified;
        this.srvCardExtPropertiesId = srvCardExtPropertiesId;
        this.srvCardId = srvCardId;
        this.cardId = cardId;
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

    public Long getSrvCardExtPropertiesId() {
        return srvCardExtPropertiesId;
    }

    public void setSrvCardExtPropertiesId(Long srvCardExtPropertiesId) {
        this.srvCardExtPropertiesId = srvCardExtPropertiesId;
    }

    public Long getSrvCardId() {
        return srvCardId;
    }

    public void setSrvCardId(Long srvCardId) {
        this.srvCardId = srvCardId;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

}
