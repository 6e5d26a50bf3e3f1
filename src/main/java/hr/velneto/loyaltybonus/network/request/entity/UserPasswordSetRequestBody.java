/*
 * Public-field payload with two groups of fields, userId with sicretOld and sicretNew, and email
 * with sicret, plus a shared cliData.
 */
package hr.velneto.loyaltybonus.network.request.entity;

public class UserPasswordSetRequestBody {

    public Long userId;

    public String sicretOld;

    public String sicretNew;

    public String cliData;


    public String email;
    public String sicret;

}
