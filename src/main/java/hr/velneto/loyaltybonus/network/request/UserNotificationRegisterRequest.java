/*
 * Registers a push-notification token for the current user with the backend, as a RoboSpice
 * request run through the Retrofit AzureAPI service. The constructor builds the request body once.
 * loadDataFromNetwork then sends that prepared body to registerOnNotificationHub and returns the
 * parsed DefaultResponseBody.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.UserNotificationRegisterRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class UserNotificationRegisterRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private UserNotificationRegisterRequestBody mUserNotificationRegisterRequestBody;

    public UserNotificationRegisterRequest(String pNotificationToken) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mUserNotificationRegisterRequestBody = new UserNotificationRegisterRequestBody();
        mUserNotificationRegisterRequestBody.cliData = Common.getClientData();
        // The user id is read from Preferences when the request is constructed, not when it runs.
        // A request created before that id is stored carries whatever value Preferences held at
        // that moment.
        mUserNotificationRegisterRequestBody.userId = Preferences.getSrvUserId();
        mUserNotificationRegisterRequestBody.notificationToken = pNotificationToken;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().registerOnNotificationHub(mUserNotificationRegisterRequestBody);
    }

}
