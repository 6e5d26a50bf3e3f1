/*
 * Sends a login request: the constructor copies the login type, email, secret and external id,
 * plus client data, into a body that loadDataFromNetwork posts through AzureAPI.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.UserLoginRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;

public class UserLoginRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    /**
     * Created at field initialisation, before the constructor body fills it, so it is not null
     * when loadDataFromNetwork runs.
     */
    private UserLoginRequestBody mUserLoginRequestBody = new UserLoginRequestBody();

    public UserLoginRequest(String pLoginType, String pEmail, String pSecret, String pExtId)
    {
        super(DefaultResponseBody.class, AzureAPI.class);

        mUserLoginRequestBody.cliData = Common.getClientData();
        mUserLoginRequestBody.sicret = pSecret;
        mUserLoginRequestBody.loginType = pLoginType;
        mUserLoginRequestBody.email = pEmail;
        mUserLoginRequestBody.extId = pExtId;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        return getService().loginRequest(mUserLoginRequestBody);
    }
}
