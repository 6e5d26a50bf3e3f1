/*
 * Records a staff entry's link to a partner, keeping the local partnerId beside the server ids
 * srvPartnerStaffId and srvPartnerId and the server's modified date. Gson maps the local keys to
 * "myId" and "myPartnerId" and leaves the plain "id" and "partnerId" keys to the server fields.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "PartnerStaff".
 */
public class PartnerStaff {

    @SerializedName("myId")
    private Long id;
    @SerializedName("modified")
    private java.util.Date srvModified;
    @SerializedName("id")
    private Long srvPartnerStaffId;
    @SerializedName("partnerId")
    private Long srvPartnerId;
    /**
     * Primitive, so it reads 0 until set, while the server ids stay null.
     */
    @SerializedName("myPartnerId")
    private long partnerId;

    public PartnerStaff() {
    }

    public PartnerStaff(Long id) {
        this.id = id;
    }

    /**
     * The two server ids are adjacent Long arguments, so passing them swapped still compiles.
     */
    public PartnerStaff(Long id, java.util.Date srvModified, Long srvPartnerStaffId, Long srvPartnerId, long partnerId) {
        this.id = id;
        this.srvModified = srvModified;
        this.srvPartnerStaffId = srvPartnerStaffId;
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

    public Long getSrvPartnerStaffId() {
        return srvPartnerStaffId;
    }

    public void setSrvPartnerStaffId(Long srvPartnerStaffId) {
        this.srvPartnerStaffId = srvPartnerStaffId;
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
