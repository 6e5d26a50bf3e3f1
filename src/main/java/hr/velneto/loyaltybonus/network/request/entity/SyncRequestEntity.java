/*
 * Plain holder for one sync item: an entity string, two Date fields and a filter string.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.Date;

public class SyncRequestEntity {

    public String entity;
    public Date fromDate;
    public Date fromDate2;
    public String filter;
}
