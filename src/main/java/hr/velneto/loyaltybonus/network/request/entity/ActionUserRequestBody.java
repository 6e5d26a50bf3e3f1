/*
 * Public-field payload of userId, cliData and a String data field, shaped like
 * ActionUserNotificationSendMessageRequestBody.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class ActionUserRequestBody {

    public Long userId;

    public String cliData;

    public String data;
}
