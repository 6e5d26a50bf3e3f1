/*
 * Sends a request marking one offer as favorite or not favorite for the stored server user. The
 * constructor builds the whole body, so client data and user id are read when the request is
 * created, not when RoboSpice later runs it.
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

public class ActionSetOfferFavoriteRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    private ActionRequestBody mActionRequestBody = new ActionRequestBody();

    public ActionSetOfferFavoriteRequest(Long pSrvOfferId, Long pSrvUserOfferId, Boolean pSetIsFavorite)
    {
        super(DefaultResponseBody.class, AzureAPI.class);
        mActionRequestBody.cliData = Common.getClientData();
        mActionRequestBody.userId = Preferences.getSrvUserId();
        // The body holds a list of offers, but this request always puts exactly one entry in it.
        List<ActionOfferRequestEntity> actionOfferRequestEntityList = new ArrayList<>();
        ActionOfferRequestEntity actionOfferRequestEntity = new ActionOfferRequestEntity();
        actionOfferRequestEntity.offerId = pSrvOfferId;
        actionOfferRequestEntity.userOfferId = pSrvUserOfferId;
        // pSetIsFavorite is unboxed here, so it must not be null; true sends "FAVORITE", false
        // sends "NOT_FAVORITE".
        actionOfferRequestEntity.data = pSetIsFavorite ? "FAVORITE" : "NOT_FAVORITE";
        actionOfferRequestEntityList.add(actionOfferRequestEntity);
        mActionRequestBody.offers = actionOfferRequestEntityList;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        // RoboSpice calls this off the UI thread and sends the body prepared in the constructor
        // unchanged.
        return getService().setOfferFavoriteRequest(mActionRequestBody);
    }
}
