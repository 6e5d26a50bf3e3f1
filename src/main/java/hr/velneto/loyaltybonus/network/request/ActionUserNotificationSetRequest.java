/*
 * Applies one action to one user notification on the server. The constructor wraps the
 * notification id and action string into a single-entry list inside the body and captures client
 * data and user id at that moment. The body is then sent unchanged when RoboSpice runs the
 * request.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserNotificationRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserNotificationRequestEntity;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ActionUserNotificationSetRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    private ActionUserNotificationRequestBody mActionUserNotificationRequestBody = new ActionUserNotificationRequestBody();

    public ActionUserNotificationSetRequest(String pAction, Long pSrvUserNotificationId)
    {
        super(DefaultResponseBody.class, AzureAPI.class);
        mActionUserNotificationRequestBody.cliData = Common.getClientData();
        mActionUserNotificationRequestBody.userId = Preferences.getSrvUserId();

        // The body takes a list so that several notifications could be processed together, but
        // this request always sends exactly one.
        List<ActionUserNotificationRequestEntity> userNotifications = new ArrayList<>();
        ActionUserNotificationRequestEntity actionUserNotificationRequestEntity = new ActionUserNotificationRequestEntity();
        actionUserNotificationRequestEntity.userNotificationId = pSrvUserNotificationId;
        // The action string is sent as the entry's data without checks, so the caller decides
        // which action values are valid.
        actionUserNotificationRequestEntity.data = pAction;
        userNotifications.add(actionUserNotificationRequestEntity);
        mActionUserNotificationRequestBody.userNotifications = userNotifications;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        // Returns the generic response body; any result checking is left to the request listener.
        return getService().processUserNotificationRequest(mActionUserNotificationRequestBody);
    }
}
