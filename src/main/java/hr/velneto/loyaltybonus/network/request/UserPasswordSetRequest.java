/*
 * Changes a user's password through the AzureAPI service as a RoboSpice request. The constructor
 * fills one body with client data, the user id from Preferences, the email and three password
 * strings. loadDataFromNetwork sends that body to setUserPasswordRequest and returns a
 * DefaultResponseBody.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.UserPasswordSetRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class UserPasswordSetRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private UserPasswordSetRequestBody mUserPasswordSetRequestBody;

    public UserPasswordSetRequest(String pEmail, String pPasswordOld, String pPasswordNew, String pPasswordNewConfirm) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mUserPasswordSetRequestBody = new UserPasswordSetRequestBody();
        mUserPasswordSetRequestBody.cliData = Common.getClientData();
        mUserPasswordSetRequestBody.userId = Preferences.getSrvUserId();
        mUserPasswordSetRequestBody.email = pEmail;
        // The mapping is old password to sicretOld, new password to sicret, and confirmation to
        // sicretNew. Swapping constructor arguments sends them in the wrong fields, and new and
        // confirmation are not compared here.
        mUserPasswordSetRequestBody.sicretOld = pPasswordOld;
        mUserPasswordSetRequestBody.sicret = pPasswordNew;
        mUserPasswordSetRequestBody.sicretNew = pPasswordNewConfirm;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().setUserPasswordRequest(mUserPasswordSetRequestBody);
    }

}
