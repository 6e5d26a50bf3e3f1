/*
 * Maps UserTransaction rows onto UserTransaction objects for greenDAO's AbstractDao. bindValues
 * supplies insert and update values, the two readEntity methods and readKey turn cursor rows back
 * into objects, and updateKeyAfterInsert stores the new key. Only CARD_ID is mandatory among the
 * link columns; PARTNER_ID and OFFICE_ID may be NULL. Three cached queries list transactions by
 * card, office or partner, and the deep loaders join the Card row onto each transaction. The
 * Properties ordinals, CREATE TABLE order, bind indexes and cursor offsets all follow the same
 * twelve-column order.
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

import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.UserTransaction;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "UserTransaction".
*/
public class UserTransactionDao extends AbstractDao<UserTransaction, Long> {

    public static final String TABLENAME = "UserTransaction";

    /**
     * Properties of entity UserTransaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Details = new Property(1, String.class, "details", false, "DETAILS");
        /**
         * Points is a nullable Double stored in a REAL column; the Srv fields below are nullable
         * as well.
         */
        public final static Property Points = new Property(2, Double.class, "points", false, "POINTS");
        public final static Property CardGroupId = new Property(3, Long.class, "cardGroupId", false, "CARD_GROUP_ID");
        public final static Property SrvModified = new Property(4, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvUserTransactionId = new Property(5, Long.class, "srvUserTransactionId", false, "SRV_USER_TRANSACTION_ID");
        public final static Property SrvPartnerId = new Property(6, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        public final static Property SrvOfficeId = new Property(7, Long.class, "srvOfficeId", false, "SRV_OFFICE_ID");
        public final static Property SrvCardId = new Property(8, Long.class, "srvCardId", false, "SRV_CARD_ID");
        /**
         * CardId alone uses primitive long, matching the NOT NULL CARD_ID column; PartnerId and
         * OfficeId stay nullable Long.
         */
        public final static Property CardId = new Property(9, long.class, "cardId", false, "CARD_ID");
        public final static Property PartnerId = new Property(10, Long.class, "partnerId", false, "PARTNER_ID");
        public final static Property OfficeId = new Property(11, Long.class, "officeId", false, "OFFICE_ID");
    };

    /**
     * Set only by the two-argument constructor; attachEntity and the deep loaders read it.
     */
    private DaoSession daoSession;

    /**
     * Each of these three queries is built on its first use and kept for later calls, under this
     * instance's monitor.
     */
    private Query<UserTransaction> card_TransactionsQuery;
    private Query<UserTransaction> office_TransactionsQuery;
    private Query<UserTransaction> partner_TransactionsQuery;

    public UserTransactionDao(DaoConfig config) {
        super(config);
    }
    
    public UserTransactionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing false makes a second call on an existing table fail with an SQL error, while
        // passing true makes it a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'UserTransaction' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DETAILS' TEXT," + // 1: details
                "'POINTS' REAL," + // 2: points
                "'CARD_GROUP_ID' INTEGER," + // 3: cardGroupId
                "'SRV_MODIFIED' INTEGER," + // 4: srvModified
                "'SRV_USER_TRANSACTION_ID' INTEGER," + // 5: srvUserTransactionId
                "'SRV_PARTNER_ID' INTEGER," + // 6: srvPartnerId
                "'SRV_OFFICE_ID' INTEGER," + // 7: srvOfficeId
                "'SRV_CARD_ID' INTEGER," + // 8: srvCardId
                "'CARD_ID' INTEGER NOT NULL ," + // 9: cardId
                "'PARTNER_ID' INTEGER," + // 10: partnerId
                "'OFFICE_ID' INTEGER);"); // 11: officeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UserTransaction'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserTransaction entity) {
        // The statement is reused across entities, so earlier values are cleared first; each null
        // field is then simply skipped and goes in as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Indexes run one above the ordinals, from 1 to 12; leaving id unbound lets
            // AUTOINCREMENT assign it.
            stmt.bindLong(1, id);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(2, details);
        }
 
        Double points = entity.getPoints();
        if (points != null) {
            // A null points value stays NULL, which readEntity reads back as null rather than 0.0.
            stmt.bindDouble(3, points);
        }
 
        Long cardGroupId = entity.getCardGroupId();
        if (cardGroupId != null) {
            stmt.bindLong(4, cardGroupId);
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            // Stored as epoch milliseconds through getTime().
            stmt.bindLong(5, srvModified.getTime());
        }
 
        Long srvUserTransactionId = entity.getSrvUserTransactionId();
        if (srvUserTransactionId != null) {
            stmt.bindLong(6, srvUserTransactionId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(7, srvPartnerId);
        }
 
        Long srvOfficeId = entity.getSrvOfficeId();
        if (srvOfficeId != null) {
            stmt.bindLong(8, srvOfficeId);
        }
 
        Long srvCardId = entity.getSrvCardId();
        if (srvCardId != null) {
            stmt.bindLong(9, srvCardId);
        }
        // Always bound, because the getter returns a primitive and the column rejects NULL.
        stmt.bindLong(10, entity.getCardId());
 
        Long partnerId = entity.getPartnerId();
        if (partnerId != null) {
            // Partner and office links are optional here, unlike cardId.
            stmt.bindLong(11, partnerId);
        }
 
        Long officeId = entity.getOfficeId();
        if (officeId != null) {
            stmt.bindLong(12, officeId);
        }
    }

    @Override
    protected void attachEntity(UserTransaction entity) {
        super.attachEntity(entity);
        // Stores the session in each entity the base class attaches.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserTransaction readEntity(Cursor cursor, int offset) {
        // Every nullable column is checked with isNull before reading, so a NULL becomes null
        // instead of a default number. The offset lets the mapping start partway through a row, as
        // loadCurrentDeep does.
        UserTransaction entity = new UserTransaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // details
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // points
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // cardGroupId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // srvModified
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // srvUserTransactionId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // srvPartnerId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // srvOfficeId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // srvCardId
            cursor.getLong(offset + 9), // cardId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // partnerId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // officeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserTransaction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDetails(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPoints(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setCardGroupId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSrvModified(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSrvUserTransactionId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSrvPartnerId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSrvOfficeId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSrvCardId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Read with no null check, matching the NOT NULL column.
        entity.setCardId(cursor.getLong(offset + 9));
        entity.setPartnerId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setOfficeId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserTransaction entity, long rowId) {
        // The SQLite row id equals the INTEGER PRIMARY KEY value, so it becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserTransaction entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "transactions" to-many relationship of Card. */
    public List<UserTransaction> _queryCard_Transactions(long cardId) {
        synchronized (this) {
            // The eq(null) argument is only a placeholder so the query has one parameter; the call
            // below fills it in.
            if (card_TransactionsQuery == null) {
                QueryBuilder<UserTransaction> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CardId.eq(null));
                card_TransactionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so the parameter set next is
        // not shared with other threads. A cardId of 3 lists every transaction whose CARD_ID is 3.
        Query<UserTransaction> query = card_TransactionsQuery.forCurrentThread();
        query.setParameter(0, cardId);
        return query.list();
    }

    /** Internal query to resolve the "transactions" to-many relationship of Office. */
    public List<UserTransaction> _queryOffice_Transactions(Long officeId) {
        synchronized (this) {
            // Same lazy build as the card query, on the OFFICE_ID column.
            if (office_TransactionsQuery == null) {
                QueryBuilder<UserTransaction> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OfficeId.eq(null));
                office_TransactionsQuery = queryBuilder.build();
            }
        }
        Query<UserTransaction> query = office_TransactionsQuery.forCurrentThread();
        // officeId is a Long here because the column is nullable, and the value is passed to the
        // query as given.
        query.setParameter(0, officeId);
        return query.list();
    }

    /** Internal query to resolve the "transactions" to-many relationship of Partner. */
    public List<UserTransaction> _queryPartner_Transactions(Long partnerId) {
        synchronized (this) {
            // Same lazy build, on the nullable PARTNER_ID column.
            if (partner_TransactionsQuery == null) {
                QueryBuilder<UserTransaction> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_TransactionsQuery = queryBuilder.build();
            }
        }
        Query<UserTransaction> query = partner_TransactionsQuery.forCurrentThread();
        query.setParameter(0, partnerId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Transaction columns come first under alias T, then Card columns under T0;
            // loadCurrentDeep uses that order to locate the Card part.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCardDao().getAllColumns());
            builder.append(" FROM UserTransaction T");
            // With the LEFT JOIN, a transaction whose CARD_ID has no Card row still appears, with
            // NULL Card columns. The trailing space allows a WHERE clause to follow.
            builder.append(" LEFT JOIN Card T0 ON T.'CARD_ID'=T0.'id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserTransaction loadCurrentDeep(Cursor cursor, boolean lock) {
        UserTransaction entity = loadCurrent(cursor, 0, lock);
        // The transaction has 12 columns, so the Card columns start at cursor index 12.
        int offset = getAllColumns().length;

        Card card = loadCurrentOther(daoSession.getCardDao(), cursor, offset);
        // A null result, as when the joined Card part is empty, leaves the card unset.
        if (card != null) {
            entity.setCard(card);
        }

        return entity;    
    }

    public UserTransaction loadDeep(Long key) {
        // The WHERE built below binds exactly one key value, so composite keys are rejected here.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // This appends T.'id'=? and the key is bound as text, so key 40 is passed as "40".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row yields null. A first row that is not also the last means several rows
            // matched, which the exception reports with the total count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because no identity-scope lock is held for this single-row read.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UserTransaction objects. */
    public List<UserTransaction> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<UserTransaction> list = new ArrayList<UserTransaction>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for all rows and given room for count entries, so
            // each row loads with lock false. The finally block releases the lock even if a row
            // throws; with zero rows no lock is taken and the empty list is returned.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<UserTransaction> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor on success and on failure alike.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserTransaction> queryDeep(String where, String... selectionArg) {
        // The caller's text follows the SELECT directly and must use the T and T0 aliases, e.g.
        // "WHERE T.'CARD_ID'=?" with argument "3".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
