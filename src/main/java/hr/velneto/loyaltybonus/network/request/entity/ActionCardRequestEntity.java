/*
 * Plain holder for one card item: an action string plus three Long fields.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class ActionCardRequestEntity {
    public String action;
    public Long userCardId;
    public Long cardId;
    public Long data;
}
