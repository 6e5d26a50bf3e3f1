/*
 * Posts a text-only wall message for an office and partner as the Preferences user. The
 * constructor builds a single WallMessagePostRequestBody, and loadDataFromNetwork sends it whole
 * to postWallMessageRequest. WallImagePostRequest uses the same body type with a file attached.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.WallMessagePostRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class WallMessagePostRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private WallMessagePostRequestBody mWallMessagePostRequestBody;

    public WallMessagePostRequest(Long pOfficeSrvId, Long pPartnerSrvId, String pMessage) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mWallMessagePostRequestBody = new WallMessagePostRequestBody();
        mWallMessagePostRequestBody.cliData = Common.getClientData();
        mWallMessagePostRequestBody.userId = Preferences.getSrvUserId();
        // The attachment is explicitly null here; WallImagePostRequest is the variant that fills
        // this field with a file.
        mWallMessagePostRequestBody.attachment = null;
        mWallMessagePostRequestBody.officeId = pOfficeSrvId;
        mWallMessagePostRequestBody.partnerId = pPartnerSrvId;
        mWallMessagePostRequestBody.data = pMessage;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().postWallMessageRequest(mWallMessagePostRequestBody);
    }

}
