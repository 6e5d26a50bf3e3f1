/*
 * Holds one instance of each DAO for a single session over one database. For each DAO, the
 * constructor copies its DaoConfig from the master's map, gives the copy an identity scope of the
 * requested type, builds the DAO on that copy and registers it under its entity class. Both the
 * typed getters and the generic entity methods of AbstractDaoSession therefore reach the same DAO.
 * Because the configs are copies, identity caches belong to one session: two sessions over the
 * same database keep separate caches, and clear empties only this session's caches. The order of
 * the constructor's blocks is fixed, since every config must have its scope before the DAO built
 * on it exists.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.ActionPoints;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.CardExtProperties;
import hr.velneto.loyaltybonus.model.CardOfferPoints;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.City;
import hr.velneto.loyaltybonus.model.Commercial;
import hr.velneto.loyaltybonus.model.Loyalty;
import hr.velneto.loyaltybonus.model.MessageLike;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.PartnerCards;
import hr.velneto.loyaltybonus.model.PartnerExtProperties;
import hr.velneto.loyaltybonus.model.PartnerStaff;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.model.UserPartner;
import hr.velneto.loyaltybonus.model.UserTransaction;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.model.ZipCode;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-private copies of the master's configurations. Each carries the identity scope that
     * its DAO uses to cache loaded entities.
     */
    private final DaoConfig actionPointsDaoConfig;
    private final DaoConfig cardDaoConfig;
    private final DaoConfig cardExtPropertiesDaoConfig;
    private final DaoConfig cardOfferPointsDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig commercialDaoConfig;
    private final DaoConfig loyaltyDaoConfig;
    private final DaoConfig messageLikeDaoConfig;
    private final DaoConfig offerDaoConfig;
    private final DaoConfig officeDaoConfig;
    private final DaoConfig partnerDaoConfig;
    private final DaoConfig partnerCardsDaoConfig;
    private final DaoConfig partnerExtPropertiesDaoConfig;
    private final DaoConfig partnerStaffDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig userCardDaoConfig;
    private final DaoConfig userNotificationDaoConfig;
    private final DaoConfig userOfferDaoConfig;
    private final DaoConfig userPartnerDaoConfig;
    private final DaoConfig userTransactionDaoConfig;
    private final DaoConfig wallMessageDaoConfig;
    private final DaoConfig zipCodeDaoConfig;

    /**
     * One DAO per entity type, created once in the constructor and returned by the getters for the
     * whole life of the session.
     */
    private final ActionPointsDao actionPointsDao;
    private final CardDao cardDao;
    private final CardExtPropertiesDao cardExtPropertiesDao;
    private final CardOfferPointsDao cardOfferPointsDao;
    private final CategoryDao categoryDao;
    private final CityDao cityDao;
    private final CommercialDao commercialDao;
    private final LoyaltyDao loyaltyDao;
    private final MessageLikeDao messageLikeDao;
    private final OfferDao offerDao;
    private final OfficeDao officeDao;
    private final PartnerDao partnerDao;
    private final PartnerCardsDao partnerCardsDao;
    private final PartnerExtPropertiesDao partnerExtPropertiesDao;
    private final PartnerStaffDao partnerStaffDao;
    private final UserDao userDao;
    private final UserCardDao userCardDao;
    private final UserNotificationDao userNotificationDao;
    private final UserOfferDao userOfferDao;
    private final UserPartnerDao userPartnerDao;
    private final UserTransactionDao userTransactionDao;
    private final WallMessageDao wallMessageDao;
    private final ZipCodeDao zipCodeDao;

    /**
     * daoConfigMap is the map filled by DaoMaster's registerDaoClass calls, and type decides how
     * every DAO in this session caches entities.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The superclass keeps db for the session's generic operations.
        super(db);

        // clone gives this session its own DaoConfig, so initIdentityScope below does not replace
        // the scope held in the master's shared entry. If the map has no entry for a class, get
        // returns null and the constructor fails with a NullPointerException.
        actionPointsDaoConfig = daoConfigMap.get(ActionPointsDao.class).clone();
        // Attaches the entity cache that type calls for. This must happen before the DAO is built
        // on this config, because the DAO takes its scope from the config when it is constructed.
        actionPointsDaoConfig.initIdentityScope(type);

        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        cardDaoConfig.initIdentityScope(type);

        cardExtPropertiesDaoConfig = daoConfigMap.get(CardExtPropertiesDao.class).clone();
        cardExtPropertiesDaoConfig.initIdentityScope(type);

        cardOfferPointsDaoConfig = daoConfigMap.get(CardOfferPointsDao.class).clone();
        cardOfferPointsDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        // The same copy-then-scope step for City, so the City cache here is separate from that of
        // any other session.
        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        commercialDaoConfig = daoConfigMap.get(CommercialDao.class).clone();
        commercialDaoConfig.initIdentityScope(type);

        loyaltyDaoConfig = daoConfigMap.get(LoyaltyDao.class).clone();
        loyaltyDaoConfig.initIdentityScope(type);

        messageLikeDaoConfig = daoConfigMap.get(MessageLikeDao.class).clone();
        messageLikeDaoConfig.initIdentityScope(type);

        offerDaoConfig = daoConfigMap.get(OfferDao.class).clone();
        offerDaoConfig.initIdentityScope(type);

        officeDaoConfig = daoConfigMap.get(OfficeDao.class).clone();
        officeDaoConfig.initIdentityScope(type);

        partnerDaoConfig = daoConfigMap.get(PartnerDao.class).clone();
        partnerDaoConfig.initIdentityScope(type);

        partnerCardsDaoConfig = daoConfigMap.get(PartnerCardsDao.class).clone();
        partnerCardsDaoConfig.initIdentityScope(type);

        partnerExtPropertiesDaoConfig = daoConfigMap.get(PartnerExtPropertiesDao.class).clone();
        partnerExtPropertiesDaoConfig.initIdentityScope(type);

        partnerStaffDaoConfig = daoConfigMap.get(PartnerStaffDao.class).clone();
        partnerStaffDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userCardDaoConfig = daoConfigMap.get(UserCardDao.class).clone();
        userCardDaoConfig.initIdentityScope(type);

        userNotificationDaoConfig = daoConfigMap.get(UserNotificationDao.class).clone();
        userNotificationDaoConfig.initIdentityScope(type);

        userOfferDaoConfig = daoConfigMap.get(UserOfferDao.class).clone();
        userOfferDaoConfig.initIdentityScope(type);

        userPartnerDaoConfig = daoConfigMap.get(UserPartnerDao.class).clone();
        userPartnerDaoConfig.initIdentityScope(type);

        userTransactionDaoConfig = daoConfigMap.get(UserTransactionDao.class).clone();
        userTransactionDaoConfig.initIdentityScope(type);

        wallMessageDaoConfig = daoConfigMap.get(WallMessageDao.class).clone();
        wallMessageDaoConfig.initIdentityScope(type);

        zipCodeDaoConfig = daoConfigMap.get(ZipCodeDao.class).clone();
        zipCodeDaoConfig.initIdentityScope(type);

        // Built only after every config has its scope. Passing this gives each DAO a reference
        // back to the session that owns it.
        actionPointsDao = new ActionPointsDao(actionPointsDaoConfig, this);
        cardDao = new CardDao(cardDaoConfig, this);
        cardExtPropertiesDao = new CardExtPropertiesDao(cardExtPropertiesDaoConfig, this);
        cardOfferPointsDao = new CardOfferPointsDao(cardOfferPointsDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        // This CityDao reads and writes through cityDaoConfig, so its loads fill the cache that
        // clear later empties.
        cityDao = new CityDao(cityDaoConfig, this);
        commercialDao = new CommercialDao(commercialDaoConfig, this);
        loyaltyDao = new LoyaltyDao(loyaltyDaoConfig, this);
        messageLikeDao = new MessageLikeDao(messageLikeDaoConfig, this);
        offerDao = new OfferDao(offerDaoConfig, this);
        officeDao = new OfficeDao(officeDaoConfig, this);
        partnerDao = new PartnerDao(partnerDaoConfig, this);
        partnerCardsDao = new PartnerCardsDao(partnerCardsDaoConfig, this);
        partnerExtPropertiesDao = new PartnerExtPropertiesDao(partnerExtPropertiesDaoConfig, this);
        partnerStaffDao = new PartnerStaffDao(partnerStaffDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userCardDao = new UserCardDao(userCardDaoConfig, this);
        userNotificationDao = new UserNotificationDao(userNotificationDaoConfig, this);
        userOfferDao = new UserOfferDao(userOfferDaoConfig, this);
        userPartnerDao = new UserPartnerDao(userPartnerDaoConfig, this);
        userTransactionDao = new UserTransactionDao(userTransactionDaoConfig, this);
        wallMessageDao = new WallMessageDao(wallMessageDaoConfig, this);
        zipCodeDao = new ZipCodeDao(zipCodeDaoConfig, this);

        // Maps each entity class to its DAO, which is how generic session calls such as
        // insert(entity) or load(Class, key) find the right DAO. An entity class left out here
        // would make those calls fail for that type.
        registerDao(ActionPoints.class, actionPointsDao);
        registerDao(Card.class, cardDao);
        registerDao(CardExtProperties.class, cardExtPropertiesDao);
        registerDao(CardOfferPoints.class, cardOfferPointsDao);
        registerDao(Category.class, categoryDao);
        registerDao(City.class, cityDao);
        registerDao(Commercial.class, commercialDao);
        registerDao(Loyalty.class, loyaltyDao);
        registerDao(MessageLike.class, messageLikeDao);
        registerDao(Offer.class, offerDao);
        registerDao(Office.class, officeDao);
        registerDao(Partner.class, partnerDao);
        registerDao(PartnerCards.class, partnerCardsDao);
        registerDao(PartnerExtProperties.class, partnerExtPropertiesDao);
        registerDao(PartnerStaff.class, partnerStaffDao);
        registerDao(User.class, userDao);
        registerDao(UserCard.class, userCardDao);
        registerDao(UserNotification.class, userNotificationDao);
        registerDao(UserOffer.class, userOfferDao);
        registerDao(UserPartner.class, userPartnerDao);
        registerDao(UserTransaction.class, userTransactionDao);
        registerDao(WallMessage.class, wallMessageDao);
        registerDao(ZipCode.class, zipCodeDao);
    }
    
    /**
     * Empties every identity cache of this session, so the next load by key reads the row from the
     * database instead of returning an object cached earlier. Entity objects already handed out
     * and the rows in the database are left unchanged.
     */
    public void clear() {
        actionPointsDaoConfig.getIdentityScope().clear();
        cardDaoConfig.getIdentityScope().clear();
        cardExtPropertiesDaoConfig.getIdentityScope().clear();
        cardOfferPointsDaoConfig.getIdentityScope().clear();
        categoryDaoConfig.getIdentityScope().clear();
        cityDaoConfig.getIdentityScope().clear();
        commercialDaoConfig.getIdentityScope().clear();
        loyaltyDaoConfig.getIdentityScope().clear();
        messageLikeDaoConfig.getIdentityScope().clear();
        offerDaoConfig.getIdentityScope().clear();
        officeDaoConfig.getIdentityScope().clear();
        partnerDaoConfig.getIdentityScope().clear();
        partnerCardsDaoConfig.getIdentityScope().clear();
        partnerExtPropertiesDaoConfig.getIdentityScope().clear();
        partnerStaffDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        userCardDaoConfig.getIdentityScope().clear();
        userNotificationDaoConfig.getIdentityScope().clear();
        userOfferDaoConfig.getIdentityScope().clear();
        userPartnerDaoConfig.getIdentityScope().clear();
        userTransactionDaoConfig.getIdentityScope().clear();
        wallMessageDaoConfig.getIdentityScope().clear();
        zipCodeDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the instance created in the constructor, so every call within one session gives the
     * same object.
     */
    public ActionPointsDao getActionPointsDao() {
        return actionPointsDao;
    }

    public CardDao getCardDao() {
        return cardDao;
    }

    public CardExtPropertiesDao getCardExtPropertiesDao() {
        return cardExtPropertiesDao;
    }

    public CardOfferPointsDao getCardOfferPointsDao() {
        return cardOfferPointsDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    /**
     * A City loaded through this DAO and one loaded by the session's generic load share the City
     * cache, so under the Session scope they are the same object.
     */
    public CityDao getCityDao() {
        return cityDao;
    }

    /**
     * Rows returned by this DAO's partner lookup are read through the session's Commercial cache
     * as well.
     */
    public CommercialDao getCommercialDao() {
        return commercialDao;
    }

    public LoyaltyDao getLoyaltyDao() {
        return loyaltyDao;
    }

    public MessageLikeDao getMessageLikeDao() {
        return messageLikeDao;
    }

    public OfferDao getOfferDao() {
        return offerDao;
    }

    public OfficeDao getOfficeDao() {
        return officeDao;
    }

    public PartnerDao getPartnerDao() {
        return partnerDao;
    }

    public PartnerCardsDao getPartnerCardsDao() {
        return partnerCardsDao;
    }

    public PartnerExtPropertiesDao getPartnerExtPropertiesDao() {
        return partnerExtPropertiesDao;
    }

    public PartnerStaffDao getPartnerStaffDao() {
        return partnerStaffDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserCardDao getUserCardDao() {
        return userCardDao;
    }

    public UserNotificationDao getUserNotificationDao() {
        return userNotificationDao;
    }

    public UserOfferDao getUserOfferDao() {
        return userOfferDao;
    }

    public UserPartnerDao getUserPartnerDao() {
        return userPartnerDao;
    }

    public UserTransactionDao getUserTransactionDao() {
        return userTransactionDao;
    }

    public WallMessageDao getWallMessageDao() {
        return wallMessageDao;
    }

    /**
     * Like the other getters, returns the single ZipCodeDao built for this session, bound to this
     * session's config and cache.
     */
    public ZipCodeDao getZipCodeDao() {
        return zipCodeDao;
    }
}
