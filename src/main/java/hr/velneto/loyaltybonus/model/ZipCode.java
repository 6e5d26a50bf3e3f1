/*
 * Holds one zip code row as Gson fills it from a server answer: the postal code, its name, its
 * validity dates and the server's modification date, with no relations or DAO session of its own.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "ZipCode".
 */
public class ZipCode {

    /**
     * The local key comes from "myId"; the server's own "id" goes to srvZipCodeId instead.
     */
    @SerializedName("myId")
    private Long id;
    @SerializedName("zip")
    private String zip;
    @SerializedName("name")
    private String name;
    /**
     * validFrom and validTo are stored as given; nothing here checks that a date is set or that
     * the period is ordered.
     */
    @SerializedName("validFrom")
    private java.util.Date validFrom;
    @SerializedName("validTo")
    private java.util.Date validTo;
    @SerializedName("modified")
    private java.util.Date srvModifiedDate;
    @SerializedName("id")
    private Long srvZipCodeId;
    /**
     * The server's city id, kept as a bare number with no link to a local City row.
     */
    @SerializedName("cityId")
    private Long srvCityId;

    public ZipCode() {
    }

    public ZipCode(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order, and any of them may be null.
     */
    public ZipCode(Long id, String zip, String name, java.util.Date validFrom, java.util.Date validTo, java.util.Date srvModifiedDate, Long srvZipCodeId, Long srvCityId) {
        this.id = id;
        this.zip = zip;
        this.name = name;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.srvModifiedDate = srvModifiedDate;
        this.srvZipCodeId = srvZipCodeId;
        this.srvCityId = srvCityId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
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

    public java.util.Date getSrvModifiedDate() {
        return srvModifiedDate;
    }

    public void setSrvModifiedDate(java.util.Date srvModifiedDate) {
        this.srvModifiedDate = srvModifiedDate;
    }

    public Long getSrvZipCodeId() {
        return srvZipCodeId;
    }

    public void setSrvZipCodeId(Long srvZipCodeId) {
        this.srvZipCodeId = srvZipCodeId;
    }

    public Long getSrvCityId() {
        return srvCityId;
    }

    public void setSrvCityId(Long srvCityId) {
        this.srvCityId = srvCityId;
    }

}
