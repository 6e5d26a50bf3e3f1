/*
 * Sync item like SyncRequestEntity, with a single fromDate and an Integer maxItems in place of
 * fromDate2.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.Date;

public class SyncWallMessagesRequestEntity {

    public String entity;
    public Date fromDate;
    public Integer maxItems;
    public String filter;
}
