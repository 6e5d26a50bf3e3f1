/*
 * Plain holder for one item: a userNotificationId and a String data field.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class ActionUserNotificationRequestEntity {

    public Long userNotificationId;

    public String data;
}
