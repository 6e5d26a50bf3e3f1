/*
 * Gathers every DAO of the schema. Static methods create or drop all their tables in one pass, and
 * the OpenHelper classes hook those methods into the SQLiteOpenHelper life cycle. An instance
 * registers each DAO class so that newSession can hand their configurations to a DaoSession.
 * SCHEMA_VERSION ties these together: it is given both to SQLiteOpenHelper and to the master, so
 * when the tables change it must be raised for existing databases to be upgraded.
 */
package hr.velneto.loyaltybonus.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 14): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file and calls
     * onUpgrade when the stored one is lower.
     */
    public static final int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Calls each DAO's createTable with the same flag. A new DAO has to be added here, in
        // dropAllTables and in the constructor below.
        ActionPointsDao.createTable(db, ifNotExists);
        CardDao.createTable(db, ifNotExists);
        CardExtPropertiesDao.createTable(db, ifNotExists);
        CardOfferPointsDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        CommercialDao.createTable(db, ifNotExists);
        LoyaltyDao.createTable(db, ifNotExists);
        MessageLikeDao.createTable(db, ifNotExists);
        OfferDao.createTable(db, ifNotExists);
        OfficeDao.createTable(db, ifNotExists);
        PartnerDao.createTable(db, ifNotExists);
        PartnerCardsDao.createTable(db, ifNotExists);
        PartnerExtPropertiesDao.createTable(db, ifNotExists);
        PartnerStaffDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        UserCardDao.createTable(db, ifNotExists);
        UserNotificationDao.createTable(db, ifNotExists);
        UserOfferDao.createTable(db, ifNotExists);
        UserPartnerDao.createTable(db, ifNotExists);
        UserTransactionDao.createTable(db, ifNotExists);
        WallMessageDao.createTable(db, ifNotExists);
        ZipCodeDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a table missing from an older database is skipped instead of raising
        // an error partway through the list.
        ActionPointsDao.dropTable(db, ifExists);
        CardDao.dropTable(db, ifExists);
        CardExtPropertiesDao.dropTable(db, ifExists);
        CardOfferPointsDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        CityDao.dropTable(db, ifExists);
        CommercialDao.dropTable(db, ifExists);
        LoyaltyDao.dropTable(db, ifExists);
        MessageLikeDao.dropTable(db, ifExists);
        OfferDao.dropTable(db, ifExists);
        OfficeDao.dropTable(db, ifExists);
        PartnerDao.dropTable(db, ifExists);
        PartnerCardsDao.dropTable(db, ifExists);
        PartnerExtPropertiesDao.dropTable(db, ifExists);
        PartnerStaffDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        UserCardDao.dropTable(db, ifExists);
        UserNotificationDao.dropTable(db, ifExists);
        UserOfferDao.dropTable(db, ifExists);
        UserPartnerDao.dropTable(db, ifExists);
        UserTransactionDao.dropTable(db, ifExists);
        WallMessageDao.dropTable(db, ifExists);
        ZipCodeDao.dropTable(db, ifExists);
    }
    
    /**
     * Declared abstract because it implements only onCreate; a subclass must supply onUpgrade, as
     * SQLiteOpenHelper requires.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // SQLiteOpenHelper calls onCreate when the database is first created, so the flag is
            // false and a table that already exists raises an error rather than being silently
            // kept.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // On an upgrade, for example from version 13 to 14, every stored row in all tables is
            // discarded. Dropping with ifExists true and then calling onCreate rebuilds the empty
            // schema at SCHEMA_VERSION.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // The superclass keeps db and daoConfigMap. Each registerDaoClass call adds a DaoConfig
        // for that DAO to the map, which newSession later passes on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ActionPointsDao.class);
        registerDaoClass(CardDao.class);
        registerDaoClass(CardExtPropertiesDao.class);
        registerDaoClass(CardOfferPointsDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(CityDao.class);
        registerDaoClass(CommercialDao.class);
        registerDaoClass(LoyaltyDao.class);
        registerDaoClass(MessageLikeDao.class);
        registerDaoClass(OfferDao.class);
        registerDaoClass(OfficeDao.class);
        registerDaoClass(PartnerDao.class);
        registerDaoClass(PartnerCardsDao.class);
        registerDaoClass(PartnerExtPropertiesDao.class);
        registerDaoClass(PartnerStaffDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserCardDao.class);
        registerDaoClass(UserNotificationDao.class);
        registerDaoClass(UserOfferDao.class);
        registerDaoClass(UserPartnerDao.class);
        registerDaoClass(UserTransactionDao.class);
        registerDaoClass(WallMessageDao.class);
        registerDaoClass(ZipCodeDao.class);
    }
    
    public DaoSession newSession() {
        // The no-argument form uses IdentityScopeType.Session, so an entity loaded twice by the
        // same key within one session comes back as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Same as above, but the caller picks the identity scope type given to every DAO in the
        // new session.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
