/*
 * Public-field payload of a messageId, userId and cliData.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class WallLikeRequestBody {

    public Long messageId;

    public Long userId;

    public String cliData;
}
