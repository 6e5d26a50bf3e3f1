/*
 * Holds one City record. Gson annotations map JSON keys to fields, and the local id is kept apart
 * from the server id. The JSON key "myId" fills id, "id" fills srvCityId, and "modified" fills
 * srvModified.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "City".
 */
public class City {

    @SerializedName("myId")
    private Long id;
    @SerializedName("name")
    private String name;
    /**
     * The validity dates are plain nullable Dates; nothing in this class checks that validFrom
     * comes before validTo.
     */
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModified;
    /**
     * Stores the server identifier, taken from the JSON "id" key and not from the local id.
     */
    @SerializedName("id")
    private Long srvCityId;

    public City() {
    }

    public City(Long id) {
        this.id = id;
    }

    /**
     * Sets every field at once; each argument may be null.
     */
    public City(Long id, String name, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModified, Long srvCityId) {
        this.id = id;
        this.name = name;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModified = srvModified;
        this.srvCityId = srvCityId;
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

    public Long getSrvCityId() {
        return srvCityId;
    }

    public void setSrvCityId(Long srvCityId) {
        this.srvCityId = srvCityId;
    }

}
