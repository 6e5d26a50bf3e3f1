/*
 * Public-field payload with email, loginType, extId, sicret and cliData strings; it carries no
 * user id.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class UserLoginRequestBody {

    public String email;

    public String loginType;

    public String extId;

    public String sicret;

    public String cliData;

}
