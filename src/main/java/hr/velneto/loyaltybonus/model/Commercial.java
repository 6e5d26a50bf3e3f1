/*
 * Holds one Commercial record. Gson annotations map JSON keys to fields, and local and server ids
 * are paired for both the record and its partner. "myId" and "id" give the local and server record
 * ids, while "myPartnerId" and "partnerId" give the two partner ids.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "Commercial".
 */
public class Commercial {

    @SerializedName("myId")
    private Long id;
    @SerializedName("modified")
    private java.util.Date srvModified;
    /**
     * The JSON "id" key holds the server id of this record, not the local id.
     */
    @SerializedName("id")
    private Long srvCommercialId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    /**
     * A primitive long, unlike the nullable srvPartnerId, so a missing "myPartnerId" leaves it 0.
     */
    @SerializedName("myPartnerId")
    private long partnerId;

    public Commercial() {
    }

    public Commercial(Long id) {
        this.id = id;
    }

    /**
     * Sets all five fields; partnerId cannot be passed as null.
     */
    public Commercial(Long id, java.util.Date srvModified, Long srvCommercialId, Long srvPartnerId, long partnerId) {
        this.id = id;
        this.srvModified = srvModified;
        this.srvCommercialId = srvCommercialId;
        this.srvPartnerId = srvPartnerId;
        this.partnerId = partnerId;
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

    public Long getSrvCommercialId() {
        return srvCommercialId;
    }

    public void setSrvCommercialId(Long srvCommercialId) {
        this.srvCommercialId = srvCommercialId;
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
