/*
 * Public-field payload of only an email and cliData.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class UserPasswordResetRequestBody {

    public String email;

    public String cliData;

}
