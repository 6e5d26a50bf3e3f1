/*
 * Builds a one-offer purchase request and sends it through AzureAPI.buyOfferRequest when the spice
 * service runs it. The client data and user id are read once in the constructor, so a request
 * built before a login or user change sends the values of that moment.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionOfferRequestEntity;
import hr.velneto.loyaltybonus.network.request.entity.ActionRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ActionBuyOfferRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private ActionRequestBody mActionRequestBody = new ActionRequestBody();

    public ActionBuyOfferRequest(Long srvCardId, Long srvOfferId) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mActionRequestBody.cliData = Common.getClientData();
        mActionRequestBody.userId = Preferences.getSrvUserId();

        List<ActionOfferRequestEntity> actionOfferRequestEntityList = new ArrayList<>();
        ActionOfferRequestEntity actionOfferRequestEntity = new ActionOfferRequestEntity();
        actionOfferRequestEntity.cardId = srvCardId;
        actionOfferRequestEntity.offerId = srvOfferId;

        // "BUY" is the only value here that names the action, since setOfferFavoriteRequest posts
        // to the same path.
        actionOfferRequestEntity.data = "BUY";
        actionOfferRequestEntityList.add(actionOfferRequestEntity);
        mActionRequestBody.offers = actionOfferRequestEntityList;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().buyOfferRequest(mActionRequestBody);
    }
}
