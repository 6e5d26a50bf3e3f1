/*
 * Public-field payload pairing userId and cliData with a list of ActionCardRequestEntity items.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.List;

public class ActionCardRequestBody {

    public Long userId;

    public String cliData;

    public List<ActionCardRequestEntity> cards;
}
