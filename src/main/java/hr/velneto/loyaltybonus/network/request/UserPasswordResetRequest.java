/*
 * Asks the backend to reset the password for an email address, as a RoboSpice request run through
 * the AzureAPI Retrofit service. The constructor prepares the body, and loadDataFromNetwork posts
 * it to resetUserPasswordRequest and returns a DefaultResponseBody.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.UserPasswordResetRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;

public class UserPasswordResetRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private UserPasswordResetRequestBody mUserPasswordResetRequestBody;

    public UserPasswordResetRequest(String pEmail) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mUserPasswordResetRequestBody = new UserPasswordResetRequestBody();
        mUserPasswordResetRequestBody.cliData = Common.getClientData();
        // No user id is set, unlike most requests in this package, so the body carries only client
        // data and the email.
        mUserPasswordResetRequestBody.email = pEmail;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().resetUserPasswordRequest(mUserPasswordResetRequestBody);
    }

}
