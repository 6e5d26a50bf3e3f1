/*
 * Sends a generic user action, given as a free-form data string, together with client data and the
 * stored user id. Everything is captured in the constructor.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class ActionUserRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    private ActionUserRequestBody mActionUserRequestBody = new ActionUserRequestBody();

    public ActionUserRequest(String pData)
    {
        super(DefaultResponseBody.class, AzureAPI.class);
        mActionUserRequestBody.cliData = Common.getClientData();
        mActionUserRequestBody.userId = Preferences.getSrvUserId();
        // pData is forwarded unchanged; its meaning depends on what the caller and the
        // processUserAction endpoint agree on.
        mActionUserRequestBody.data = pData;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        // Runs on a RoboSpice worker thread through the Retrofit AzureAPI service.
        return getService().processUserAction(mActionUserRequestBody);
    }
}
