/*
 * Plain holder with office, resource group and resource ids, a from/to Date pair, a persons value,
 * an action string and a message.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.Date;

public class ActionUserRequestReserveTable {

    public Long officeId;
    public Long resourceGroupId;
    public Long resourceId;
    public Date from;
    public Date to;
    public Long persons;
    public String action;
    public String message;
}
