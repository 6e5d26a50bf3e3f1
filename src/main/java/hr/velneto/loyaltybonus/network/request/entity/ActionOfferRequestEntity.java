/*
 * Plain holder for one offer item: three Long fields and a String data field.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class ActionOfferRequestEntity {
    public Long userOfferId;
    public Long cardId;
    public Long offerId;
    public String data;
}
