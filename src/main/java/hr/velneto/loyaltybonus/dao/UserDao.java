/*
 * Maps User objects to rows of a SQLite table named User and back, as a greenDAO AbstractDao keyed
 * by a Long row id. Writes go through bindValues, which fills a prepared statement from the
 * entity's getters. Reads go through readKey and the two readEntity methods, which pull values
 * from a cursor. One column order links everything: the Properties ordinals, the CREATE TABLE
 * column list, the cursor offsets and the bind indexes (each ordinal plus one). After an insert,
 * updateKeyAfterInsert copies the new row id into the entity. Every entity this DAO attaches is
 * handed the session given to the constructor.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.User;

/** 
 * DAO for table "User".
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must match the table name used in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "User";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal of each Property (0 to 24) is its column position. It is also the cursor
         * offset that readEntity adds to its start offset, and one less than the statement index
         * used in bindValues. Changing one of these positions means changing all four places
         * together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "Id");
        public final static Property LoginType = new Property(1, String.class, "loginType", false, "LOGIN_TYPE");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property FacebookId = new Property(4, String.class, "facebookId", false, "FACEBOOK_ID");
        public final static Property FacebookToken = new Property(5, String.class, "facebookToken", false, "FACEBOOK_TOKEN");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property FirstName = new Property(7, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(8, String.class, "lastName", false, "LAST_NAME");
        public final static Property Gender = new Property(9, String.class, "gender", false, "GENDER");
        /**
         * Birthday is kept as a Date in memory but stored as an INTEGER column of epoch
         * milliseconds.
         */
        public final static Property Birthday = new Property(10, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property Phone = new Property(11, String.class, "phone", false, "PHONE");
        public final static Property Address = new Property(12, String.class, "address", false, "ADDRESS");
        public final static Property City = new Property(13, String.class, "city", false, "CITY");
        /**
         * The *Id columns hold plain Long values. The table declares no foreign-key constraint on
         * them.
         */
        public final static Property CityId = new Property(14, Long.class, "cityId", false, "CITY_ID");
        public final static Property Zip = new Property(15, String.class, "zip", false, "ZIP");
        public final static Property ZipId = new Property(16, Long.class, "zipId", false, "ZIP_ID");
        public final static Property County = new Property(17, String.class, "county", false, "COUNTY");
        public final static Property CountyId = new Property(18, Long.class, "countyId", false, "COUNTY_ID");
        public final static Property Country = new Property(19, String.class, "country", false, "COUNTRY");
        public final static Property CountryId = new Property(20, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property RecommendedBy = new Property(21, String.class, "recommendedBy", false, "RECOMMENDED_BY");
        public final static Property RecommendedByUserId = new Property(22, Long.class, "recommendedByUserId", false, "RECOMMENDED_BY_USER_ID");
        public final static Property Image = new Property(23, String.class, "image", false, "IMAGE");
        public final static Property SrvUserId = new Property(24, Long.class, "srvUserId", false, "SRV_USER_ID");
    };

    /**
     * Only set by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    /**
     * No session is kept, so entities attached through this instance receive a null session.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao and also keeps it, so attachEntity can give it to each
     * User.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins "CREATE TABLE IF NOT EXISTS 'User' (". With
        // false it begins "CREATE TABLE 'User' (", which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Property ordinal order, so a SELECT * cursor lines up with
        // readEntity offsets 0 to 24. Because Id is INTEGER PRIMARY KEY, it is the SQLite rowid,
        // and AUTOINCREMENT keeps new ids from reusing those of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'User' (" + //
                "'Id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LOGIN_TYPE' TEXT," + // 1: loginType
                "'EMAIL' TEXT," + // 2: email
                "'PASSWORD' TEXT," + // 3: password
                "'FACEBOOK_ID' TEXT," + // 4: facebookId
                "'FACEBOOK_TOKEN' TEXT," + // 5: facebookToken
                "'TITLE' TEXT," + // 6: title
                "'FIRST_NAME' TEXT," + // 7: firstName
                "'LAST_NAME' TEXT," + // 8: lastName
                "'GENDER' TEXT," + // 9: gender
                "'BIRTHDAY' INTEGER," + // 10: birthday
                "'PHONE' TEXT," + // 11: phone
                "'ADDRESS' TEXT," + // 12: address
                "'CITY' TEXT," + // 13: city
                "'CITY_ID' INTEGER," + // 14: cityId
                "'ZIP' TEXT," + // 15: zip
                "'ZIP_ID' INTEGER," + // 16: zipId
                "'COUNTY' TEXT," + // 17: county
                "'COUNTY_ID' INTEGER," + // 18: countyId
                "'COUNTRY' TEXT," + // 19: country
                "'COUNTRY_ID' INTEGER," + // 20: countryId
                "'RECOMMENDED_BY' TEXT," + // 21: recommendedBy
                "'RECOMMENDED_BY_USER_ID' INTEGER," + // 22: recommendedByUserId
                "'IMAGE' TEXT," + // 23: image
                "'SRV_USER_ID' INTEGER);"); // 24: srvUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'User'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The compiled statement can be reused across entities, and SQLite keeps old bindings
        // until they are cleared. Clearing first makes each skipped null field bind as NULL, so it
        // never carries over the value from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so an INSERT lets SQLite assign the next rowid.
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameter indexes start at 1, so each field binds at its Property ordinal
            // plus one. For example, id (ordinal 0) binds at 1 and srvUserId (ordinal 24) binds at
            // 25.
            stmt.bindLong(1, id);
        }
 
        String loginType = entity.getLoginType();
        if (loginType != null) {
            stmt.bindString(2, loginType);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String facebookId = entity.getFacebookId();
        if (facebookId != null) {
            stmt.bindString(5, facebookId);
        }
 
        String facebookToken = entity.getFacebookToken();
        if (facebookToken != null) {
            stmt.bindString(6, facebookToken);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(8, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(9, lastName);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(10, gender);
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            // The Date is stored as getTime(), milliseconds since the epoch. A Date of 86400000 ms
            // is stored as 86400000, and readEntity turns it back into the same instant.
            stmt.bindLong(11, birthday.getTime());
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(12, phone);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(14, city);
        }
 
        Long cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(15, cityId);
        }
 
        String zip = entity.getZip();
        if (zip != null) {
            stmt.bindString(16, zip);
        }
 
        Long zipId = entity.getZipId();
        if (zipId != null) {
            stmt.bindLong(17, zipId);
        }
 
        String county = entity.getCounty();
        if (county != null) {
            stmt.bindString(18, county);
        }
 
        Long countyId = entity.getCountyId();
        if (countyId != null) {
            stmt.bindLong(19, countyId);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(20, country);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(21, countryId);
        }
 
        String recommendedBy = entity.getRecommendedBy();
        if (recommendedBy != null) {
            stmt.bindString(22, recommendedBy);
        }
 
        Long recommendedByUserId = entity.getRecommendedByUserId();
        if (recommendedByUserId != null) {
            stmt.bindLong(23, recommendedByUserId);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(24, image);
        }
 
        Long srvUserId = entity.getSrvUserId();
        if (srvUserId != null) {
            // The last parameter, index 25, matches the 25 columns of the table. A new column
            // needs its own bind at index 26 and matching changes in createTable, Properties and
            // both readEntity methods.
            stmt.bindLong(25, srvUserId);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        // The base class registers the entity first, then the entity receives the session so it
        // can reach other DAOs through it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at the given offset is read. A NULL there gives a null key rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User from the row, starting at column offset. With offset 5, id comes from
        // column 5 and srvUserId from column 29, which lets this entity's columns sit after other
        // columns in a joined cursor. Every NULL column becomes a null argument, and getLong on a
        // NULL is never reached.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // facebookId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // facebookToken
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // firstName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // gender
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // birthday
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // address
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // city
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // cityId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // zip
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // zipId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // county
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // countyId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // country
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // countryId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // recommendedBy
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // recommendedByUserId
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // image
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24) // srvUserId
        );
        // Constructor arguments follow the same 0 to 24 order as the columns, so both lists must
        // change together.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing User, including setting it to null where the
        // column is NULL, so no stale value from before survives the refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFacebookId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFacebookToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFirstName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // A stored value of 0 becomes the Date at the epoch, not null. Only an SQL NULL gives a
        // null birthday.
        entity.setBirthday(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setPhone(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCity(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCityId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setZip(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setZipId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setCounty(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCountyId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setCountry(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCountryId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setRecommendedBy(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRecommendedByUserId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setImage(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // Reads all 25 columns. Any column added to the table is not loaded until a matching
        // setter call is added here.
        entity.setSrvUserId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // The rowid SQLite returns for the insert is the Id column's value, because Id is INTEGER
        // PRIMARY KEY. Writing it back lets later updates and deletes of this object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key instead of throwing. An entity that was never inserted
        // also gives null, from its unset id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that User rows may be updated after they are inserted.
        return true;
    }
    
}
