/*
 * Public-field payload that carries single-offer fields (userOfferId, cardId, data) alongside a
 * list of ActionOfferRequestEntity items, plus userId, cliData and officeId.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.List;

public class ActionRequestBody {

    public Long userId;
    public Long userOfferId;
    public Long cardId;
    public String data;
    public String cliData;
    public Long officeId;

    public List<ActionOfferRequestEntity> offers;
}
