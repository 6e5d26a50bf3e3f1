/*
 * Redeems a user's offer against a scanned bill through AzureAPI.processUseOfferWithBillRequest;
 * the client data and user id are read when the request is constructed, not when it runs.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class ActionProcessUseOfferWithBillRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private ActionRequestBody mActionRequestBody = new ActionRequestBody();

    public ActionProcessUseOfferWithBillRequest(
            Long pSrvUserOfferId,
            String pScanResult
    ) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mActionRequestBody.cliData = Common.getClientData();
        mActionRequestBody.userId = Preferences.getSrvUserId();
        mActionRequestBody.userOfferId = pSrvUserOfferId;
        // The scan result goes into the data field as given, without any parsing or checking in
        // this class.
        mActionRequestBody.data = pScanResult;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().processUseOfferWithBillRequest(mActionRequestBody);
    }
}
