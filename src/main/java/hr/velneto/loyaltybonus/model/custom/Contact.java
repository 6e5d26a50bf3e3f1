/*
 * Carries a contact's display data (name, email, image) together with the ids needed to address
 * it, tagged with a ContactType. Which ids are filled depends on the constructor used: one sets a
 * partner id, the other sets to, from and parent-notification ids. It implements Serializable, so
 * it can be written with Java serialization.
 */
package hr.velneto.loyaltybonus.model.custom;

import java.io.Serializable;

public class Contact implements Serializable {

    public enum ContactType {
        Partner,
        ReplyUser,
        User
    }

    private Long toId;
    private String name;
    private String email;
    private String image;
    private Long srvPartnerId;
    private Long parentSrvUserNotificationId;
    private Long fromId;
    private ContactType contactType;

    /**
     * Partner form: sets srvPartnerId and leaves toId, fromId and parentSrvUserNotificationId
     * null.
     */
    public Contact(String pName, String pEmail, String pImage, Long pSrvPartnerId,ContactType pContactType) {

        this.name = pName;
        this.email = pEmail;
        this.srvPartnerId = pSrvPartnerId;
        this.image = pImage;
        this.contactType = pContactType;
    }

    /**
     * Reply or user form: sets toId, fromId and the parent notification id, leaving srvPartnerId
     * null; neither constructor checks that the type matches the ids it fills.
     */
    public Contact(String pName, String pEmail, String pImage, Long pToId, Long pFromId, Long pParentSrvUserNotificationId, ContactType pContactType) {
        this.name = pName;
        this.email = pEmail;
        this.toId = pToId;
        this.fromId = pFromId;
        this.parentSrvUserNotificationId = pParentSrvUserNotificationId;
        this.image = pImage;
        this.contactType = pContactType;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public Long getSrvPartnerId() {
        return srvPartnerId;
    }

    public Long getToId() {
        return toId;
    }

    public Long getFromId() {
        return fromId;
    }

    public Long getParentSrvUserNotificationId() {
        return parentSrvUserNotificationId;
    }

    public ContactType getContactType() {
        return contactType;
    }

    /**
     * Returns only the name, so any view that renders the contact through toString shows just the
     * name.
     */
    @Override
    public String toString() {
        return name;
    }
}
