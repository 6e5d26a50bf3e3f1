/*
 * Public-field payload of cliData, userId and a notificationToken string.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class UserNotificationRegisterRequestBody {

    public String cliData;

    public Long userId;

    public String notificationToken;
}
