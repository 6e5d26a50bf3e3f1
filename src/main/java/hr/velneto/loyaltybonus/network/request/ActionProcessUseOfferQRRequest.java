/*
 * Redeems a user's offer from a scanned QR code through AzureAPI.processUseOfferQRRequest, with
 * the client data and user id taken at construction.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class ActionProcessUseOfferQRRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private ActionRequestBody mActionRequestBody = new ActionRequestBody();

    public ActionProcessUseOfferQRRequest(
            Long pSrvUserOfferId,
            String pScanResult
    ) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mActionRequestBody.cliData = Common.getClientData();
        mActionRequestBody.userId = Preferences.getSrvUserId();
        // Builds the same body as ActionProcessUseOfferWithBillRequest, a user offer id plus the
        // scan text; only the endpoint chosen in loadDataFromNetwork differs.
        mActionRequestBody.userOfferId = pSrvUserOfferId;
        mActionRequestBody.data = pScanResult;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().processUseOfferQRRequest(mActionRequestBody);
    }
}
