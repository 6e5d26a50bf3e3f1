/*
 * Sends a new message payload for the current user through the AzureAPI send endpoint. Client
 * data, user id and payload are fixed in the constructor, and loadDataFromNetwork only forwards
 * that body.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserNotificationSendMessageRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class ActionUserNotificationSendRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    private ActionUserNotificationSendMessageRequestBody mActionUserNotificationSendMessageRequestBody = new ActionUserNotificationSendMessageRequestBody();

    public ActionUserNotificationSendRequest(String pData)
    {
        super(DefaultResponseBody.class, AzureAPI.class);
        mActionUserNotificationSendMessageRequestBody.cliData = Common.getClientData();
        mActionUserNotificationSendMessageRequestBody.userId = Preferences.getSrvUserId();

        // The string is stored as given; this class does not validate or build it.
        mActionUserNotificationSendMessageRequestBody.data = pData;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        // This call differs from the reply request only in the endpoint, sendMessageRequest.
        return getService().sendMessageRequest(mActionUserNotificationSendMessageRequestBody);
    }
}
