/*
 * Same shape as SyncRequestBody, except that its syncEntityes list holds
 * SyncWallMessagesRequestEntity items.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.List;

public class SyncWallMessagesRequestBody {

    public Long userId;

    public String cliData;

    public List<SyncWallMessagesRequestEntity> syncEntityes;

}
