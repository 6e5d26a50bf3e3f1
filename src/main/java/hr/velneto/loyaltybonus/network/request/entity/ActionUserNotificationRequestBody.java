/*
 * Public-field payload pairing userId and cliData with a list of
 * ActionUserNotificationRequestEntity items.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.List;

public class ActionUserNotificationRequestBody {

    public Long userId;

    public String cliData;

    public List<ActionUserNotificationRequestEntity> userNotifications;
}
