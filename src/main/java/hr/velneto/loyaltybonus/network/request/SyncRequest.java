/*
 * Builds and sends one incremental sync request for whichever local tables the caller names. The
 * constructor reads the local greenDAO database once per requested table to find the newest
 * server-modified timestamp already stored. It packs each timestamp into a SyncRequestEntity with
 * a server entity name and a filter, then wraps the list in a SyncRequestBody with client data and
 * the stored server user id. loadDataFromNetwork later posts that prebuilt body through the
 * AzureAPI Retrofit service, so all database reads happen when the request is constructed, not
 * when RoboSpice executes it.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.dao.ActionPointsDao;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.CardExtPropertiesDao;
import hr.velneto.loyaltybonus.dao.CardOfferPointsDao;
import hr.velneto.loyaltybonus.dao.CategoryDao;
import hr.velneto.loyaltybonus.dao.CityDao;
import hr.velneto.loyaltybonus.dao.CommercialDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.LoyaltyDao;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.PartnerExtPropertiesDao;
import hr.velneto.loyaltybonus.dao.PartnerStaffDao;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.dao.UserNotificationDao;
import hr.velneto.loyaltybonus.dao.UserOfferDao;
import hr.velneto.loyaltybonus.dao.UserPartnerDao;
import hr.velneto.loyaltybonus.dao.UserTransactionDao;
import hr.velneto.loyaltybonus.dao.WallMessageDao;
import hr.velneto.loyaltybonus.dao.ZipCodeDao;
import hr.velneto.loyaltybonus.model.ActionPoints;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.CardExtProperties;
import hr.velneto.loyaltybonus.model.CardOfferPoints;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.City;
import hr.velneto.loyaltybonus.model.Commercial;
import hr.velneto.loyaltybonus.model.Loyalty;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.PartnerExtProperties;
import hr.velneto.loyaltybonus.model.PartnerStaff;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.model.UserPartner;
import hr.velneto.loyaltybonus.model.UserTransaction;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.model.ZipCode;
import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.SyncRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.SyncRequestEntity;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * RoboSpice request bound to the AzureAPI Retrofit interface; its result is parsed into
 * DefaultResponseBody, the class passed to super below.
 */
public class SyncRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI>
{
    /**
     * Filled completely in the constructor and only read afterwards by loadDataFromNetwork, so one
     * request object reflects the database state at construction time; build a new instance to
     * pick up rows stored since then.
     */
    private SyncRequestBody mSyncRequestBody;

    /**
     * Each recognised key in pSyncEntities adds one entry; contains matches keys exactly and
     * case-sensitively, and keys that match no check are ignored. An empty set still produces a
     * body with an empty entity list. Entries are appended in the fixed order of the checks below,
     * not in the set's iteration order: passing {"CARDS", "PARTNERS"} yields Partner first, then
     * Card. A null set throws NullPointerException at the first contains call.
     */
    public SyncRequest(Set<String> pSyncEntities)
    {
        // Registers the response class and service interface that RoboSpice needs for getService
        // and result parsing; as a super call it must come first.
        super(DefaultResponseBody.class, AzureAPI.class);

        // Shared session from the database singleton; every per-table query below goes through it
        // on the thread that constructs this request.
        DaoSession              daoSession      = DatabaseHelper.getInstance().daoSession;
        List<SyncRequestEntity> syncEntityes    = new ArrayList<>();
        // Read once here and reused in the filters of the user-scoped tables below.
        Long                    srvUserId       = Preferences.getSrvUserId();

        // Each block follows the same pattern: sort the table descending by its server-modified
        // column, take at most one row, and use that row's timestamp as the entry's fromDate; with
        // an empty table fromDate stays null.
        if (pSyncEntities.contains("PARTNERS"))
        {
            Date partnerSrvModDate = null;

            // orderDesc with limit(1) fetches only the newest row instead of loading the whole
            // table to find the maximum.
            List<Partner> partnerBySrvMod = daoSession.getPartnerDao()
                    .queryBuilder()
                    .orderDesc(PartnerDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            // list() returns an empty list for an empty table, and get(0) on it would throw
            // IndexOutOfBoundsException, so the date is read only when a row came back.
            if(!partnerBySrvMod.isEmpty())
            {
                partnerSrvModDate = partnerBySrvMod.get(0).getSrvModified();
            }

            // The entity string is the server-side name, which differs from the key: "PARTNERS"
            // maps to "Partner". An empty filter is sent for tables that are not restricted to the
            // current user.
            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = partnerSrvModDate;
            syncEntity.entity = "Partner";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }
        // Each entity's bound comes only from its own table, so a newly stored Partner row does
        // not move the Card bound, and the reverse.
        if (pSyncEntities.contains("CARDS"))
        {
            Date cardSrvModDate = null;

            List<Card> cardBySrvMod = daoSession.getCardDao()
                    .queryBuilder()
                    .orderDesc(CardDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!cardBySrvMod.isEmpty())
            {
                cardSrvModDate = cardBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = cardSrvModDate;
            syncEntity.entity = "Card";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }
        if (pSyncEntities.contains("CARD_OFFER_POINTS"))
        {
            Date cardOfferPointsSrvModDate = null;

            List<CardOfferPoints> cardOfferPointsBySrvMod = daoSession.getCardOfferPointsDao()
                    .queryBuilder()
                    .orderDesc(CardOfferPointsDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!cardOfferPointsBySrvMod.isEmpty())
            {
                cardOfferPointsSrvModDate = cardOfferPointsBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = cardOfferPointsSrvModDate;
            syncEntity.entity = "CardOfferPoints";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }
        if (pSyncEntities.contains("LOYALTIES"))
        {
            Date loyaltySrvModDate = null;

            List<Loyalty> loyaltyBySrvMod = daoSession.getLoyaltyDao()
                    .queryBuilder()
                    .orderDesc(LoyaltyDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!loyaltyBySrvMod.isEmpty())
            {
                loyaltySrvModDate = loyaltyBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = loyaltySrvModDate;
            syncEntity.entity = "Loyalty";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }
        // Offers carry two server-modified columns, so two separate queries run, each picking the
        // newest value of its own column; the two dates can therefore come from different rows.
        // Example: row A with SrvModified 10:00 and SrvModified2 08:00, and row B with 09:00 and
        // 11:00, give fromDate 10:00 and fromDate2 11:00.
        if (pSyncEntities.contains("OFFERS"))
        {
            Date offerSrvModDate = null;
            Date offerSrvModDate2 = null;

            List<Offer> offersBySrvMod = daoSession.getOfferDao()
                    .queryBuilder()
                    .orderDesc(OfferDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!offersBySrvMod.isEmpty())
            {
                offerSrvModDate = offersBySrvMod.get(0).getSrvModified();
            }

            List<Offer> offersBySrvMod2 = daoSession.getOfferDao()
                    .queryBuilder()
                    .orderDesc(OfferDao.Properties.SrvModified2)
                    .limit(1)
                    .list();

            if(!offersBySrvMod2.isEmpty())
            {
                offerSrvModDate2 = offersBySrvMod2.get(0).getSrvModified2();
            }

            // One entry carries both bounds; with an empty Offer table both stay null, and a
            // column holding no value on the returned row leaves its own bound null.
            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = offerSrvModDate;
            syncEntity.fromDate2 = offerSrvModDate2;
            syncEntity.entity = "Offer";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }
        if (pSyncEntities.contains("OFFICES"))
        {
            Date officeSrvModDate = null;

            List<Office> officeBySrvMod = daoSession.getOfficeDao()
                    .queryBuilder()
                    .orderDesc(OfficeDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!officeBySrvMod.isEmpty())
            {
                officeSrvModDate = officeBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = officeSrvModDate;
            syncEntity.entity = "Office";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }
        // UserCard, UserOffer, UserPartner and UserTransaction are restricted to the current user
        // through a filter built from srvUserId.
        if (pSyncEntities.contains("USER_CARDS"))
        {
            Date userCardSrvModDate = null;

            List<UserCard> userCardBySrvMod = daoSession.getUserCardDao()
                    .queryBuilder()
                    .orderDesc(UserCardDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!userCardBySrvMod.isEmpty())
            {
                userCardSrvModDate = userCardBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = userCardSrvModDate;
            syncEntity.entity = "UserCard";
            // The filter is a text expression; for a stored user id of 42 it reads "userId = 42".
            syncEntity.filter = "userId = " + srvUserId;
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("USER_OFFERS"))
        {
            Date userOfferSrvModDate = null;

            List<UserOffer> userOfferBySrvMod = daoSession.getUserOfferDao()
                    .queryBuilder()
                    .orderDesc(UserOfferDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!userOfferBySrvMod.isEmpty())
            {
                userOfferSrvModDate = userOfferBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = userOfferSrvModDate;
            // Both date fields of this entry take the same value, the newest UserOffer
            // SrvModified; no second column is queried for this table.
            syncEntity.fromDate2 = userOfferSrvModDate;
            syncEntity.entity = "UserOffer";
            syncEntity.filter = "userId = " + srvUserId;
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("USER_PARTNERS"))
        {
            Date userPartnerSrvModDate = null;

            List<UserPartner> userPartnerBySrvMod = daoSession.getUserPartnerDao()
                    .queryBuilder()
                    .orderDesc(UserPartnerDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!userPartnerBySrvMod.isEmpty())
            {
                userPartnerSrvModDate = userPartnerBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = userPartnerSrvModDate;
            syncEntity.entity = "UserPartner";
            syncEntity.filter = "userId = " + srvUserId;
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("TRANSACTIONS"))
        {
            Date userTransactionSrvModDate = null;

            List<UserTransaction> userTransactionBySrvMod = daoSession.getUserTransactionDao()
                    .queryBuilder()
                    .orderDesc(UserTransactionDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!userTransactionBySrvMod.isEmpty())
            {
                userTransactionSrvModDate = userTransactionBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = userTransactionSrvModDate;
            syncEntity.entity = "UserTransaction";
            syncEntity.filter = "userId = " + srvUserId;
            syncEntityes.add(syncEntity);
        }

        // WallMessage, ZipCode and UserNotification keep their timestamp in SrvModifiedDate
        // instead of SrvModified, so both the sort property and the getter differ in these blocks.
        if (pSyncEntities.contains("WALL_MESSAGES"))
        {
            Date wallMessageSrvModDate = null;

            List<WallMessage> wallMessageBySrvMod = daoSession.getWallMessageDao()
                    .queryBuilder()
                    .orderDesc(WallMessageDao.Properties.SrvModifiedDate)
                    .limit(1)
                    .list();

            if(!wallMessageBySrvMod.isEmpty())
            {
                wallMessageSrvModDate = wallMessageBySrvMod.get(0).getSrvModifiedDate();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = wallMessageSrvModDate;
            syncEntity.entity = "WallMessage";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("COMMERCIALS"))
        {
            Date commercialSrvModDate = null;

            List<Commercial> commercialBySrvMod = daoSession.getCommercialDao()
                    .queryBuilder()
                    .orderDesc(CommercialDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!commercialBySrvMod.isEmpty())
            {
                commercialSrvModDate = commercialBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = commercialSrvModDate;
            syncEntity.entity = "Commercial";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        // Partner and card extended properties are separate entities, each bounded by the newest
        // row of its own table.
        if (pSyncEntities.contains("PARTNER_EXT_PROPERTIES"))
        {
            Date partnerExtPropertiesSrvModDate = null;

            List<PartnerExtProperties> partnerExtPropertiesBySrvMod = daoSession.getPartnerExtPropertiesDao()
                    .queryBuilder()
                    .orderDesc(PartnerExtPropertiesDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!partnerExtPropertiesBySrvMod.isEmpty())
            {
                partnerExtPropertiesSrvModDate = partnerExtPropertiesBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = partnerExtPropertiesSrvModDate;
            syncEntity.entity = "PartnerExtProperties";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("CARD_EXT_PROPERTIES"))
        {
            Date cardExtPropertiesSrvModDate = null;

            List<CardExtProperties> cardExtPropertiesBySrvMod = daoSession.getCardExtPropertiesDao()
                    .queryBuilder()
                    .orderDesc(CardExtPropertiesDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!cardExtPropertiesBySrvMod.isEmpty())
            {
                cardExtPropertiesSrvModDate = cardExtPropertiesBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = cardExtPropertiesSrvModDate;
            syncEntity.entity = "CardExtProperties";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("ACTION_POINTS"))
        {
            Date actionPointsSrvModDate = null;

            List<ActionPoints> actionPointsBySrvMod = daoSession.getActionPointsDao()
                    .queryBuilder()
                    .orderDesc(ActionPointsDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!actionPointsBySrvMod.isEmpty())
            {
                actionPointsSrvModDate = actionPointsBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = actionPointsSrvModDate;
            syncEntity.entity = "ActionPoints";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("CATEGORIES"))
        {
            Date categorySrvModDate = null;

            List<Category> categoryBySrvMod = daoSession.getCategoryDao()
                    .queryBuilder()
                    .orderDesc(CategoryDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!categoryBySrvMod.isEmpty())
            {
                categorySrvModDate = categoryBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = categorySrvModDate;
            syncEntity.entity = "Category";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        // Keys from here on are singular ("CITY", "ZIP_CODE", "PARTNER_STAFF",
        // "USER_NOTIFICATION") while most earlier ones are plural, so callers must pass these
        // exact strings.
        if (pSyncEntities.contains("CITY"))
        {
            Date citySrvModDate = null;

            List<City> cityBySrvMod = daoSession.getCityDao()
                    .queryBuilder()
                    .orderDesc(CityDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!cityBySrvMod.isEmpty())
            {
                citySrvModDate = cityBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = citySrvModDate;
            syncEntity.entity = "City";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("ZIP_CODE"))
        {
            Date zipCodeSrvModDate = null;

            List<ZipCode> zipCodeBySrvMod = daoSession.getZipCodeDao()
                    .queryBuilder()
                    .orderDesc(ZipCodeDao.Properties.SrvModifiedDate)
                    .limit(1)
                    .list();

            if(!zipCodeBySrvMod.isEmpty())
            {
                zipCodeSrvModDate = zipCodeBySrvMod.get(0).getSrvModifiedDate();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = zipCodeSrvModDate;
            // The key "ZIP_CODE" maps to the server name "ZIPCode", with that capitalisation.
            syncEntity.entity = "ZIPCode";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        if (pSyncEntities.contains("PARTNER_STAFF"))
        {
            Date partnerStaffSrvModDate = null;

            List<PartnerStaff> partnerStaffBySrvMod = daoSession.getPartnerStaffDao()
                    .queryBuilder()
                    .orderDesc(PartnerStaffDao.Properties.SrvModified)
                    .limit(1)
                    .list();

            if(!partnerStaffBySrvMod.isEmpty())
            {
                partnerStaffSrvModDate = partnerStaffBySrvMod.get(0).getSrvModified();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = partnerStaffSrvModDate;
            syncEntity.entity = "PartnerStaff";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        // User notifications are sent with an empty filter, unlike the four user-scoped tables
        // above.
        if (pSyncEntities.contains("USER_NOTIFICATION"))
        {
            Date userNotificationSrvModDate = null;

            List<UserNotification> userNotificationBySrvMod = daoSession.getUserNotificationDao()
                    .queryBuilder()
                    .orderDesc(UserNotificationDao.Properties.SrvModifiedDate)
                    .limit(1)
                    .list();

            if(!userNotificationBySrvMod.isEmpty())
            {
                userNotificationSrvModDate = userNotificationBySrvMod.get(0).getSrvModifiedDate();
            }

            SyncRequestEntity syncEntity = new SyncRequestEntity();
            syncEntity.fromDate = userNotificationSrvModDate;
            syncEntity.entity = "UserNotification";
            syncEntity.filter = "";
            syncEntityes.add(syncEntity);
        }

        // Assembled only after every block has run, so syncEntityes holds all requested entries;
        // userId is read from Preferences again here rather than taken from srvUserId.
        mSyncRequestBody = new SyncRequestBody();
        mSyncRequestBody.cliData = Common.getClientData();
        mSyncRequestBody.userId = Preferences.getSrvUserId();
        mSyncRequestBody.syncEntityes = syncEntityes;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork()
    {
        // RoboSpice calls this when it executes the request; getService returns the Retrofit proxy
        // for AzureAPI, and the call posts the body built in the constructor and returns the
        // parsed response. Exceptions from the call are not caught here and propagate to
        // RoboSpice.
        return getService().syncRequest(mSyncRequestBody);
    }
}
