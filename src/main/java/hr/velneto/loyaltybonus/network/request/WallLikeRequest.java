/*
 * Sends a like for a wall message, identified by its server id, on behalf of the Preferences user.
 * Unlike the other requests here, it returns a LikeResponseBody from the AzureAPI likeRequest
 * call.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.WallLikeRequestBody;
import hr.velneto.loyaltybonus.network.response.LikeResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

public class WallLikeRequest extends RetrofitSpiceRequest<LikeResponseBody, AzureAPI> {

    private WallLikeRequestBody mWallLikeRequestBody;

    public WallLikeRequest(Long srvMessageId) {
        // The class passed to super has to match the LikeResponseBody type parameter, since
        // RoboSpice uses it as the declared result type.
        super(LikeResponseBody.class, AzureAPI.class);

        mWallLikeRequestBody = new WallLikeRequestBody();
        mWallLikeRequestBody.cliData = Common.getClientData();
        mWallLikeRequestBody.userId = Preferences.getSrvUserId();
        mWallLikeRequestBody.messageId = srvMessageId;
    }

    @Override
    public LikeResponseBody loadDataFromNetwork() {
        return getService().likeRequest(mWallLikeRequestBody);
    }

}
