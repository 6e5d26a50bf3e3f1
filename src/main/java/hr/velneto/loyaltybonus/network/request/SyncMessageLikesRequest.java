/*
 * Asks the server for likes on one wall message that changed after the newest like stored locally.
 * The constructor reads the local database to find that timestamp and builds a single sync entity
 * for it. loadDataFromNetwork then only sends the prepared body, and the local query runs on
 * whichever thread creates the request.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.MessageLikeDao;
import hr.velneto.loyaltybonus.model.MessageLike;
import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.SyncRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.SyncRequestEntity;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncMessageLikesRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    private SyncRequestBody mSyncRequestBody;

    public SyncMessageLikesRequest(Long pSvrMessageId)
    {
        super(DefaultResponseBody.class, AzureAPI.class);

        DaoSession daoSession = DatabaseHelper.getInstance().daoSession;
        // This sorts by server modified date descending and takes one row, so the result is either
        // empty or the most recently modified local like for this message.
        List<MessageLike> messageLikeBySrvMod = daoSession.getMessageLikeDao().queryBuilder()
                .where(MessageLikeDao.Properties.SrvWallMessageId.eq(pSvrMessageId))
                .orderDesc(MessageLikeDao.Properties.SrvModifiedDate)
                .limit(1)
                .list();

        // If no likes are stored for the message, fromDate stays null, which presumably asks for
        // the full set rather than a delta.
        Date date = (messageLikeBySrvMod.isEmpty() ? null : messageLikeBySrvMod.get(0).getSrvModifiedDate());

        List<SyncRequestEntity> syncEntityList = new ArrayList<>();
        SyncRequestEntity syncEntity = new SyncRequestEntity();
        syncEntity.entity = "MessageLike";
        syncEntity.fromDate = date;
        // The filter narrows the sync to one message; for example, pSvrMessageId 42 gives
        // "wallMessageId=42".
        syncEntity.filter = "wallMessageId=" + pSvrMessageId;

        syncEntityList.add(syncEntity);

        mSyncRequestBody = new SyncRequestBody();
        mSyncRequestBody.cliData = Common.getClientData();
        mSyncRequestBody.userId = Preferences.getSrvUserId();
        mSyncRequestBody.syncEntityes = syncEntityList;

    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        // The response is the generic body; storing the returned likes is left to the caller.
        return getService().syncRequest(mSyncRequestBody);
    }
}
