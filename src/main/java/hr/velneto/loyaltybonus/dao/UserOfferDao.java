/*
 * Maps UserOffer objects to and from rows of a SQLite table through greenDAO's AbstractDao, keyed
 * by a nullable Long id that SQLite assigns on insert. One column order is shared by the
 * Properties ordinals, the CREATE TABLE statement, the 1-based bind indexes in bindValues and the
 * cursor offsets in readEntity, so a column added or moved in one place must change in all of
 * them. Entities attached to the DAO receive the DaoSession, and two cached, per-thread
 * parameterised queries list the user offers for a given offer id or user id. The deep-load
 * methods fetch each row together with its Offer and User in one LEFT JOIN query and split the
 * cursor by each DAO's column count.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.UserOffer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "UserOffer".
*/
public class UserOfferDao extends AbstractDao<UserOffer, Long> {

    /**
     * Must agree with the literal 'UserOffer' written into createTable, dropTable and the FROM
     * clause of getSelectDeep, which spell the name out instead of using this constant.
     */
    public static final String TABLENAME = "UserOffer";

    /**
     * Properties of entity UserOffer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make this the primary key; its column is the lowercase "id",
         * unlike the upper-case names of every other column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property OfferGroupId = new Property(1, Long.class, "offerGroupId", false, "OFFER_GROUP_ID");
        public final static Property CardGroupId = new Property(2, Long.class, "cardGroupId", false, "CARD_GROUP_ID");
        public final static Property UserOfferType = new Property(3, Long.class, "userOfferType", false, "USER_OFFER_TYPE");
        public final static Property StatusText = new Property(4, String.class, "statusText", false, "STATUS_TEXT");
        public final static Property IsFavorite = new Property(5, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property IsGift = new Property(6, Boolean.class, "isGift", false, "IS_GIFT");
        public final static Property IsBought = new Property(7, Boolean.class, "isBought", false, "IS_BOUGHT");
        public final static Property IsUsed = new Property(8, Boolean.class, "isUsed", false, "IS_USED");
        public final static Property Order1 = new Property(9, Long.class, "order1", false, "ORDER1");
        public final static Property Order2 = new Property(10, Long.class, "order2", false, "ORDER2");
        public final static Property PointsBought = new Property(11, Long.class, "pointsBought", false, "POINTS_BOUGHT");
        public final static Property TimesUsed = new Property(12, Long.class, "timesUsed", false, "TIMES_USED");
        public final static Property TimesCreated = new Property(13, Long.class, "timesCreated", false, "TIMES_CREATED");
        /**
         * Date properties are kept in INTEGER columns as milliseconds since the epoch, converted
         * with getTime on write and new Date(long) on read.
         */
        public final static Property BoughtDate = new Property(14, java.util.Date.class, "boughtDate", false, "BOUGHT_DATE");
        public final static Property UsedDate = new Property(15, java.util.Date.class, "usedDate", false, "USED_DATE");
        public final static Property ExpiresDate = new Property(16, java.util.Date.class, "expiresDate", false, "EXPIRES_DATE");
        public final static Property ValidFrom = new Property(17, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(18, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(19, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvUserOfferId = new Property(20, Long.class, "srvUserOfferId", false, "SRV_USER_OFFER_ID");
        public final static Property SrvOfferId = new Property(21, Long.class, "srvOfferId", false, "SRV_OFFER_ID");
        public final static Property SrvUserId = new Property(22, Long.class, "srvUserId", false, "SRV_USER_ID");
        /**
         * offerId and userId are declared with primitive long and map to NOT NULL columns, so they
         * are bound and read without the null checks the other columns get.
         */
        public final static Property OfferId = new Property(23, long.class, "offerId", false, "OFFER_ID");
        public final static Property UserId = new Property(24, long.class, "userId", false, "USER_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity hands it to every entity
     * and the deep-load methods call it for the Offer and User DAOs, so those paths need the
     * two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use under the DAO's lock and then reused, with only the parameter
     * value changing per call.
     */
    private Query<UserOffer> offer_UserOffersQuery;
    private Query<UserOffer> user_UserOffersQuery;

    public UserOfferDao(DaoConfig config) {
        super(config);
    }
    
    public UserOfferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'UserOffer'
        // (...)", so running it against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here is the cursor order that readEntity assumes; booleans are stored
        // as 0/1 INTEGERs, and AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'UserOffer' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OFFER_GROUP_ID' INTEGER," + // 1: offerGroupId
                "'CARD_GROUP_ID' INTEGER," + // 2: cardGroupId
                "'USER_OFFER_TYPE' INTEGER," + // 3: userOfferType
                "'STATUS_TEXT' TEXT," + // 4: statusText
                "'IS_FAVORITE' INTEGER," + // 5: isFavorite
                "'IS_GIFT' INTEGER," + // 6: isGift
                "'IS_BOUGHT' INTEGER," + // 7: isBought
                "'IS_USED' INTEGER," + // 8: isUsed
                "'ORDER1' INTEGER," + // 9: order1
                "'ORDER2' INTEGER," + // 10: order2
                "'POINTS_BOUGHT' INTEGER," + // 11: pointsBought
                "'TIMES_USED' INTEGER," + // 12: timesUsed
                "'TIMES_CREATED' INTEGER," + // 13: timesCreated
                "'BOUGHT_DATE' INTEGER," + // 14: boughtDate
                "'USED_DATE' INTEGER," + // 15: usedDate
                "'EXPIRES_DATE' INTEGER," + // 16: expiresDate
                "'VALID_FROM' INTEGER," + // 17: validFrom
                "'VALID_TO' INTEGER," + // 18: validTo
                "'SRV_MODIFIED' INTEGER," + // 19: srvModified
                "'SRV_USER_OFFER_ID' INTEGER," + // 20: srvUserOfferId
                "'SRV_OFFER_ID' INTEGER," + // 21: srvOfferId
                "'SRV_USER_ID' INTEGER," + // 22: srvUserId
                "'OFFER_ID' INTEGER NOT NULL ," + // 23: offerId
                "'USER_ID' INTEGER NOT NULL );"); // 24: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the DROP fails when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UserOffer'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserOffer entity) {
        // Nullable fields that are null are simply not bound, so clearing first is what makes them
        // NULL instead of keeping a value bound for the previous entity on a reused statement.
        stmt.clearBindings();
 
        // A null id is left unbound, so the insert gets NULL and SQLite assigns a new rowid, which
        // updateKeyAfterInsert then writes back.
        Long id = entity.getId();
        if (id != null) {
            // Each bind index is the property ordinal plus one because SQLite statement parameters
            // start at 1; id is ordinal 0 and so index 1.
            stmt.bindLong(1, id);
        }
 
        Long offerGroupId = entity.getOfferGroupId();
        if (offerGroupId != null) {
            stmt.bindLong(2, offerGroupId);
        }
 
        Long cardGroupId = entity.getCardGroupId();
        if (cardGroupId != null) {
            stmt.bindLong(3, cardGroupId);
        }
 
        Long userOfferType = entity.getUserOfferType();
        if (userOfferType != null) {
            stmt.bindLong(4, userOfferType);
        }
 
        String statusText = entity.getStatusText();
        if (statusText != null) {
            stmt.bindString(5, statusText);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            // Booleans are written as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(6, isFavorite ? 1L: 0L);
        }
 
        Boolean isGift = entity.getIsGift();
        if (isGift != null) {
            stmt.bindLong(7, isGift ? 1L: 0L);
        }
 
        Boolean isBought = entity.getIsBought();
        if (isBought != null) {
            stmt.bindLong(8, isBought ? 1L: 0L);
        }
 
        Boolean isUsed = entity.getIsUsed();
        if (isUsed != null) {
            stmt.bindLong(9, isUsed ? 1L: 0L);
        }
 
        Long order1 = entity.getOrder1();
        if (order1 != null) {
            stmt.bindLong(10, order1);
        }
 
        Long order2 = entity.getOrder2();
        if (order2 != null) {
            stmt.bindLong(11, order2);
        }
 
        Long pointsBought = entity.getPointsBought();
        if (pointsBought != null) {
            stmt.bindLong(12, pointsBought);
        }
 
        Long timesUsed = entity.getTimesUsed();
        if (timesUsed != null) {
            stmt.bindLong(13, timesUsed);
        }
 
        Long timesCreated = entity.getTimesCreated();
        if (timesCreated != null) {
            stmt.bindLong(14, timesCreated);
        }
 
        java.util.Date boughtDate = entity.getBoughtDate();
        if (boughtDate != null) {
            // A Date is stored as its millisecond value, e.g. new Date(1000L) is stored as 1000
            // and read back as new Date(1000L).
            stmt.bindLong(15, boughtDate.getTime());
        }
 
        java.util.Date usedDate = entity.getUsedDate();
        if (usedDate != null) {
            stmt.bindLong(16, usedDate.getTime());
        }
 
        java.util.Date expiresDate = entity.getExpiresDate();
        if (expiresDate != null) {
            stmt.bindLong(17, expiresDate.getTime());
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            stmt.bindLong(18, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(19, validTo.getTime());
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(20, srvModified.getTime());
        }
 
        Long srvUserOfferId = entity.getSrvUserOfferId();
        if (srvUserOfferId != null) {
            stmt.bindLong(21, srvUserOfferId);
        }
 
        Long srvOfferId = entity.getSrvOfferId();
        if (srvOfferId != null) {
            stmt.bindLong(22, srvOfferId);
        }
 
        Long srvUserId = entity.getSrvUserId();
        if (srvUserId != null) {
            stmt.bindLong(23, srvUserId);
        }
        // The last two parameters, 24 and 25, are always bound, matching their NOT NULL columns.
        stmt.bindLong(24, entity.getOfferId());
        stmt.bindLong(25, entity.getUserId());
    }

    @Override
    protected void attachEntity(UserOffer entity) {
        super.attachEntity(entity);
        // After the base class has attached the entity, it also receives the session so it can
        // reach other DAOs through it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; the offset lets this work on cursors where the UserOffer
        // columns do not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserOffer readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before reading, so a NULL column becomes null
        // in the entity instead of a number from getLong or getShort.
        UserOffer entity = new UserOffer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // offerGroupId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // cardGroupId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // userOfferType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // statusText
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isFavorite
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isGift
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isBought
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isUsed
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // order1
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // order2
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // pointsBought
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // timesUsed
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // timesCreated
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // boughtDate
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // usedDate
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // expiresDate
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // validFrom
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // validTo
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // srvModified
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // srvUserOfferId
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // srvOfferId
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // srvUserId
            cursor.getLong(offset + 23), // offerId
            cursor.getLong(offset + 24) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserOffer entity, int offset) {
        // Overwrites every field of an existing instance, id included, from the row at the given
        // offset, using the same column positions and null rules as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOfferGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCardGroupId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserOfferType(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStatusText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsFavorite(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsGift(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsBought(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsUsed(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setOrder1(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setOrder2(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setPointsBought(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setTimesUsed(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setTimesCreated(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setBoughtDate(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setUsedDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setExpiresDate(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setValidFrom(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setValidTo(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setSrvModified(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setSrvUserOfferId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setSrvOfferId(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setSrvUserId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setOfferId(cursor.getLong(offset + 23));
        entity.setUserId(cursor.getLong(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserOffer entity, long rowId) {
        // The rowid that SQLite returned for the insert becomes the entity's id, so later updates
        // and deletes address the right row; it is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserOffer entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets this DAO update existing rows, not only insert and delete.
        return true;
    }
    
    /** Internal query to resolve the "userOffers" to-many relationship of Offer. */
    public List<UserOffer> _queryOffer_UserOffers(long offerId) {
        // Holding the DAO's lock means only one thread builds and stores the shared query while
        // others wait and then reuse it.
        synchronized (this) {
            if (offer_UserOffersQuery == null) {
                QueryBuilder<UserOffer> queryBuilder = queryBuilder();
                // eq(null) only reserves a bind parameter at index 0; the real offer id is
                // supplied per call through setParameter.
                queryBuilder.where(Properties.OfferId.eq(null));
                offer_UserOffersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting the parameter
        // below does not clash with other threads using the same query.
        Query<UserOffer> query = offer_UserOffersQuery.forCurrentThread();
        query.setParameter(0, offerId);
        // Returns every row whose OFFER_ID equals the argument, or an empty list when none match.
        return query.list();
    }

    /** Internal query to resolve the "userOffers" to-many relationship of User. */
    public List<UserOffer> _queryUser_UserOffers(long userId) {
        // Same lazy, locked build as the offer query, but filtering on USER_ID.
        synchronized (this) {
            if (user_UserOffersQuery == null) {
                QueryBuilder<UserOffer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                user_UserOffersQuery = queryBuilder.build();
            }
        }
        // Per-thread copy again, so concurrent callers with different user ids do not overwrite
        // each other's parameter.
        Query<UserOffer> query = user_UserOffersQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

    /**
     * Cached SELECT ... FROM ... JOIN prefix for the deep queries, built on the first call to
     * getSelectDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The cursor columns come in three runs under the aliases T, T0 and T1: all UserOffer
            // columns, then all Offer columns, then all User columns; loadCurrentDeep walks the
            // cursor in this same order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOfferDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserDao().getAllColumns());
            builder.append(" FROM UserOffer T");
            // LEFT JOIN keeps a UserOffer row even when no matching offer or user exists; their
            // columns are then NULL.
            builder.append(" LEFT JOIN Offer T0 ON T.'OFFER_ID'=T0.'id'");
            builder.append(" LEFT JOIN User T1 ON T.'USER_ID'=T1.'Id'");
            // The trailing space lets callers append "WHERE ..." directly after the prefix.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserOffer loadCurrentDeep(Cursor cursor, boolean lock) {
        // The UserOffer part starts at cursor index 0; lock tells the base class whether to take
        // the identity-scope lock for this single row.
        UserOffer entity = loadCurrent(cursor, 0, lock);
        // The Offer columns begin right after the UserOffer ones, at index 25; if the Offer DAO
        // has N columns, the User columns begin at 25 + N.
        int offset = getAllColumns().length;

        Offer offer = loadCurrentOther(daoSession.getOfferDao(), cursor, offset);
        // When the joined Offer columns are empty, no Offer object comes back and the entity's
        // offer is left as it was.
        if (offer != null) {
            entity.setOffer(offer);
        }
        // Advances past all Offer columns so the User read starts at its first column.
        offset += daoSession.getOfferDao().getAllColumns().length;

        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        if (user != null) {
            entity.setUser(user);
        }

        return entity;    
    }

    public UserOffer loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column, since the WHERE clause
        // below binds a single key value.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends a condition on T's primary-key column with a ? placeholder, giving a clause like
        // WHERE T.'id'=?.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as text, e.g. key 42 becomes the argument "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row for the key gives null; more than one row throws with the row count in the
            // message.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock = true because this single-row path does not already hold the
            // identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UserOffer objects. */
    public List<UserOffer> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count up front; an empty cursor skips the loop and returns
        // an empty list.
        int count = cursor.getCount();
        List<UserOffer> list = new ArrayList<UserOffer>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and given room for count
            // entries, which is why each row below is loaded with lock = false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even when loading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after reading it, whether or not reading succeeds.
     */
    protected List<UserOffer> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserOffer> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the deep SELECT prefix, so it must start with its
        // own keyword and refer to columns through the aliases T, T0 and T1, e.g. queryDeep("WHERE
        // T.'USER_ID'=?", "7"); each selectionArg fills one ? in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 

}
