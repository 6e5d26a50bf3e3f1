/*
 * Public-field payload of just userId and cliData.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class UserProfileRequestBody {

    public Long userId;

    public String cliData;

}
