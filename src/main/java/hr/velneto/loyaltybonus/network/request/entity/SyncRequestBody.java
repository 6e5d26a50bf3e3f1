/*
 * Public-field payload pairing userId and cliData with a list of SyncRequestEntity items in
 * syncEntityes.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.List;

public class SyncRequestBody {

    public Long userId;

    public String cliData;

    public List<SyncRequestEntity> syncEntityes;

}
