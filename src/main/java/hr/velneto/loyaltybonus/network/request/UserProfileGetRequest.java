/*
 * Fetches a user's profile from the backend via the AzureAPI getUserProfileRequest call, returning
 * a DefaultResponseBody. The caller supplies the user id instead of it being read from
 * Preferences, so any id can be requested.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.UserProfileRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;

public class UserProfileGetRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private UserProfileRequestBody mUserProfileRequestBody;

    public UserProfileGetRequest(Long pSrvUserId) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mUserProfileRequestBody = new UserProfileRequestBody();
        mUserProfileRequestBody.cliData = Common.getClientData();
        // The boxed Long is stored exactly as given, including null.
        mUserProfileRequestBody.userId = pSrvUserId;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().getUserProfileRequest(mUserProfileRequestBody);
    }

}
