/*
 * Public-field payload of userId, cliData and a single String data field.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class ActionUserNotificationSendMessageRequestBody {

    public Long userId;

    public String cliData;

    public String data;
}
