/*
 * Sends a check-in for one office and one card through AzureAPI.checkInRequest, with the client
 * data and user id captured when the request is constructed.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class ActionCheckInRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private ActionRequestBody mActionRequestBody = new ActionRequestBody();

    public ActionCheckInRequest(
            Long pSrvOfficeId,
            Long pSrvCardId
    ) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mActionRequestBody.cliData = Common.getClientData();
        mActionRequestBody.userId = Preferences.getSrvUserId();
        // Only the office and card ids are set for this action; the offer and data fields of the
        // shared body are not touched here.
        mActionRequestBody.officeId = pSrvOfficeId;
        mActionRequestBody.cardId = pSrvCardId;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().checkInRequest(mActionRequestBody);
    }
}
