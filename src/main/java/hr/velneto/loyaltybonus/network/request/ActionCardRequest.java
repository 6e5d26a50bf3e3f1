/*
 * Wraps card actions for the ProccessCards endpoint. Each constructor fills in the client data and
 * user id, then puts one or more ActionCardRequestEntity items into the body's cards list.
 * loadDataFromNetwork posts that body once the spice manager runs the request. The action string
 * is passed through as given, so the caller decides what the server is asked to do.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.ActionCardRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.ActionCardRequestEntity;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ActionCardRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private ActionCardRequestBody mActionCardRequestBody = new ActionCardRequestBody();

    /**
     * One entity keyed by the card's server id, with no data value.
     */
    public ActionCardRequest(String pAction, Long pSrvCardId) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mActionCardRequestBody.cliData = Common.getClientData();
        mActionCardRequestBody.userId = Preferences.getSrvUserId();

        List<ActionCardRequestEntity> actionCardRequestEntityList = new ArrayList<>();
        ActionCardRequestEntity actionCardRequestEntity = new ActionCardRequestEntity();

        actionCardRequestEntity.action = pAction;
        actionCardRequestEntity.cardId = pSrvCardId;

        actionCardRequestEntityList.add(actionCardRequestEntity);
        mActionCardRequestBody.cards = actionCardRequestEntityList;
    }

    /**
     * Same as the two-argument form, plus a numeric data value attached to the entity.
     */
    public ActionCardRequest(String pAction, Long pSrvCardId, Long pData) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mActionCardRequestBody.cliData = Common.getClientData();
        mActionCardRequestBody.userId = Preferences.getSrvUserId();

        List<ActionCardRequestEntity> actionCardRequestEntityList = new ArrayList<>();
        ActionCardRequestEntity actionCardRequestEntity = new ActionCardRequestEntity();

        actionCardRequestEntity.action = pAction;
        actionCardRequestEntity.cardId = pSrvCardId;
        actionCardRequestEntity.data = pData;

        actionCardRequestEntityList.add(actionCardRequestEntity);
        mActionCardRequestBody.cards = actionCardRequestEntityList;
    }

    /**
     * Keys entities by user card id instead of card id, one per list element, all with the same
     * action; for ids 5 and 8 the body carries two entities. An empty list sends an empty cards
     * list, and a null list fails with NullPointerException in the loop.
     */
    public ActionCardRequest(String pAction, List<Long> pSrvUserCardIds) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mActionCardRequestBody.cliData = Common.getClientData();
        mActionCardRequestBody.userId = Preferences.getSrvUserId();

        List<ActionCardRequestEntity> actionCardRequestEntityList = new ArrayList<>();

        for (Long userCardId : pSrvUserCardIds) {
            ActionCardRequestEntity actionCardRequestEntity = new ActionCardRequestEntity();
            actionCardRequestEntity.action = pAction;
            actionCardRequestEntity.userCardId  = userCardId;
            actionCardRequestEntityList.add(actionCardRequestEntity);
        }

        mActionCardRequestBody.cards = actionCardRequestEntityList;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().processCardsRequest(mActionCardRequestBody);
    }
}
