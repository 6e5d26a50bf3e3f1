/*
 * Sends a caller-supplied reply payload for the current user through the AzureAPI reply endpoint.
 * The body is filled once in the constructor and sent as-is when RoboSpice executes the request.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserNotificationSendMessageRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class ActionUserNotificationReplyRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    private ActionUserNotificationSendMessageRequestBody mActionUserNotificationSendMessageRequestBody = new ActionUserNotificationSendMessageRequestBody();

    public ActionUserNotificationReplyRequest(String pData)
    {
        super(DefaultResponseBody.class, AzureAPI.class);
        mActionUserNotificationSendMessageRequestBody.cliData = Common.getClientData();
        mActionUserNotificationSendMessageRequestBody.userId = Preferences.getSrvUserId();

        // pData is passed through without checks or formatting, so the caller must supply the
        // payload in the form the endpoint expects.
        mActionUserNotificationSendMessageRequestBody.data = pData;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        // This uses the same body type as the send request, but a different endpoint,
        // replyMessageRequest.
        return getService().replyMessageRequest(mActionUserNotificationSendMessageRequestBody);
    }
}
