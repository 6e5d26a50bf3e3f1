/*
 * Builds a request for a page of wall messages together with incremental Partner and Office
 * updates. The constructor reads the newest local server-modified timestamps of WallMessage,
 * Partner and Office. With a message id it adds a page query for older messages plus a catch-up
 * entry for changed ones; without an id it adds a single message query. Partner and Office entries
 * are appended in both cases. loadDataFromNetwork sends the prebuilt body through AzureAPI.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.WallMessageDao;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.SyncWallMessagesRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.SyncWallMessagesRequestEntity;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncWallMessagesRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    private SyncWallMessagesRequestBody mSyncWallMessagesRequestBody;

    /**
     * pSvrMessageId selects the branch: non-null asks for messages with smaller ids, null asks
     * without an id bound. pItemCount and pSrvPartnerId are optional and applied only when
     * non-null.
     */
    public SyncWallMessagesRequest(Long pSvrMessageId, Integer pItemCount, Long pSrvPartnerId)
    {
        super(DefaultResponseBody.class, AzureAPI.class);

        DaoSession                          daoSession                          = DatabaseHelper.getInstance().daoSession;
        List<SyncWallMessagesRequestEntity> syncWallMessagesRequestEntityList   = new ArrayList<>();
        Date                                wallMessagesSrvModDate              = null;
        Date                                partnersSrvModDate                  = null;
        Date                                officesSrvModDate                   = null;

        // All three lookups run in both branches, but the WallMessage date is placed in the
        // request only when pSvrMessageId is non-null.
        List<WallMessage> wallMessagesBySrvMod = daoSession.getWallMessageDao()
                .queryBuilder()
                .orderDesc(WallMessageDao.Properties.SrvModifiedDate)
                .limit(1)
                .list();

        if(!wallMessagesBySrvMod.isEmpty())
        {
            wallMessagesSrvModDate = wallMessagesBySrvMod.get(0).getSrvModifiedDate();
        }

        List<Partner> partners = daoSession.getPartnerDao()
                .queryBuilder()
                .orderDesc(PartnerDao.Properties.SrvModified)
                .limit(1)
                .list();

        if(!partners.isEmpty())
        {
            partnersSrvModDate = partners.get(0).getSrvModified();
        }

        List<Office> offices = daoSession.getOfficeDao()
                .queryBuilder()
                .orderDesc(OfficeDao.Properties.SrvModified)
                .limit(1)
                .list();

        if(!offices.isEmpty())
        {
            officesSrvModDate = offices.get(0).getSrvModified();
        }

        // tell server to return the max items for spec. filter
        // tell server also to return default items for no filter

        if(pSvrMessageId != null){

            SyncWallMessagesRequestEntity syncEntity = new SyncWallMessagesRequestEntity();
            syncEntity.entity = "WallMessage";

            if(pItemCount != null){
                syncEntity.maxItems = pItemCount;
            }

            if(pSrvPartnerId != null)
            {
                // Example: message id 500 and partner 7 give "id<500 && partnerId=7"; without a
                // partner the filter is "id<500".
                syncEntity.filter = "id<" + pSvrMessageId + " && partnerId=" + pSrvPartnerId;
            }
            else{
                syncEntity.filter = "id<" + pSvrMessageId;
            }

            syncWallMessagesRequestEntityList.add(syncEntity);

            // Second WallMessage entry in the same request, bounded by the newest stored
            // SrvModifiedDate rather than by id, with maxItems fixed at -1 and no filter, so it is
            // not limited to pSrvPartnerId.
            SyncWallMessagesRequestEntity syncEntity1 = new SyncWallMessagesRequestEntity();
            syncEntity1.entity = "WallMessage";
            syncEntity1.fromDate = wallMessagesSrvModDate;
            syncEntity1.maxItems = -1;
            syncWallMessagesRequestEntityList.add(syncEntity1);
        }
        else{

            SyncWallMessagesRequestEntity syncEntity = new SyncWallMessagesRequestEntity();
            syncEntity.entity = "WallMessage";

            if(pItemCount != null)
            {
                syncEntity.maxItems = pItemCount;
            }

            if(pSrvPartnerId != null)
            {
                // Without a partner id the filter field is left unassigned.
                syncEntity.filter = "partnerId=" + pSrvPartnerId;
            }

            syncWallMessagesRequestEntityList.add(syncEntity);
        }

        // Appended in both branches after the WallMessage entries, each with its table's newest
        // local timestamp, or null when that table is empty.
        SyncWallMessagesRequestEntity syncEntity2 = new SyncWallMessagesRequestEntity();
        syncEntity2.entity = "Partner";
        syncEntity2.fromDate = partnersSrvModDate;
        syncWallMessagesRequestEntityList.add(syncEntity2);

        SyncWallMessagesRequestEntity syncEntity3 = new SyncWallMessagesRequestEntity();
        syncEntity3.entity = "Office";
        syncEntity3.fromDate = officesSrvModDate;
        syncWallMessagesRequestEntityList.add(syncEntity3);

        mSyncWallMessagesRequestBody = new SyncWallMessagesRequestBody();
        mSyncWallMessagesRequestBody.cliData = Common.getClientData();
        mSyncWallMessagesRequestBody.userId = Preferences.getSrvUserId();
        // The list holds four entries when pSvrMessageId is non-null and three otherwise.
        mSyncWallMessagesRequestBody.syncEntityes = syncWallMessagesRequestEntityList;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        // Posts the body built in the constructor to syncWallMessagesRequest when RoboSpice
        // executes the request.
        return getService().syncWallMessagesRequest(mSyncWallMessagesRequestBody);
    }
}
