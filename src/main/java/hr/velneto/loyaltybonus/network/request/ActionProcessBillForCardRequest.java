/*
 * Sends a scanned bill for one card through AzureAPI.processBillForCardRequest, putting the scan
 * text in the body's data field and reading the client data and user id when the request is built.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class ActionProcessBillForCardRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private ActionRequestBody mActionRequestBody = new ActionRequestBody();

    public ActionProcessBillForCardRequest(
            Long pSrvCardId,
            String pScanResult
    ) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mActionRequestBody.cliData = Common.getClientData();
        mActionRequestBody.userId = Preferences.getSrvUserId();
        // Keyed by card id rather than user offer id, which separates this body from the two
        // offer-use requests that share ActionRequestBody.
        mActionRequestBody.cardId = pSrvCardId;
        mActionRequestBody.data = pScanResult;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().processBillForCardRequest(mActionRequestBody);
    }
}
