/*
 * Plain holder for an outgoing message: two Long ids, toEmails and toIds strings, a title and a
 * message.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class ActionUserNotificationSendEntity {

    public Long parentMessageId;
    public Long fromId;
    public String toEmails;
    public String toIds;
    public String title;
    public String message;

}
