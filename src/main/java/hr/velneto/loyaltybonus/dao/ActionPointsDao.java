/*
 * Maps ActionPoints entities to and from rows of a SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id. bindValues writes an entity's fields into a statement in column order, and
 * the readEntity methods read them back from a cursor at the same positions. Both must stay in
 * step with the ordinals in Properties and with the CREATE TABLE statement. Three lazily built
 * queries fetch the rows that belong to one card, partner or office. The deep-load methods join
 * Card, Partner and Office onto each row, and they need the DaoSession passed to the two-argument
 * constructor.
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

import hr.velneto.loyaltybonus.model.ActionPoints;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "ActionPoints".
 */
public class ActionPointsDao extends AbstractDao<ActionPoints, Long> {

    public static final String TABLENAME = "ActionPoints";

    /**
     * Properties of entity ActionPoints.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. It must equal the cursor offset
         * used in readEntity and be one less than the 1-based index used in bindValues (points:
         * ordinal 2, bind index 3). Only Id is marked as primary key, and its column name stays
         * lowercase "id" to match the table definition.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Action = new Property(1, String.class, "action", false, "ACTION");
        public final static Property Points = new Property(2, Double.class, "points", false, "POINTS");
        public final static Property ValidFrom = new Property(3, Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(4, Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(5, Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvActionPointsId = new Property(6, Long.class, "srvActionPointsId", false, "SRV_ACTION_POINTS_ID");
        public final static Property SrvPartnerId = new Property(7, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        public final static Property SrvOfficeId = new Property(8, Long.class, "srvOfficeId", false, "SRV_OFFICE_ID");
        public final static Property SrvCardId = new Property(9, Long.class, "srvCardId", false, "SRV_CARD_ID");
        /**
         * CardId uses primitive long, so every entity carries a card id. This matches the NOT NULL
         * column and the unconditional bind in bindValues.
         */
        public final static Property CardId = new Property(10, long.class, "cardId", false, "CARD_ID");
        public final static Property PartnerId = new Property(11, Long.class, "partnerId", false, "PARTNER_ID");
        public final static Property OfficeId = new Property(12, Long.class, "officeId", false, "OFFICE_ID");
    };

    /**
     * Stays null when the one-argument constructor is used. getSelectDeep and loadCurrentDeep call
     * methods on it, so deep loading needs the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Each query below is built on first use and then reused; creation is guarded by synchronizing
     * on this DAO.
     */
    private Query<ActionPoints> card_ActionPointsQuery;
    private Query<ActionPoints> partner_ActionPointsQuery;
    private Query<ActionPoints> office_ActionPointsQuery;

    public ActionPointsDao(DaoConfig config) {
        super(config);
    }
    
    public ActionPointsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are stored as INTEGER milliseconds and POINTS as REAL, and only CARD_ID is NOT
        // NULL. Because id is AUTOINCREMENT, SQLite assigns a key when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "'ActionPoints' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ACTION' TEXT," + // 1: action
                "'POINTS' REAL," + // 2: points
                "'VALID_FROM' INTEGER," + // 3: validFrom
                "'VALID_TO' INTEGER," + // 4: validTo
                "'SRV_MODIFIED' INTEGER," + // 5: srvModified
                "'SRV_ACTION_POINTS_ID' INTEGER," + // 6: srvActionPointsId
                "'SRV_PARTNER_ID' INTEGER," + // 7: srvPartnerId
                "'SRV_OFFICE_ID' INTEGER," + // 8: srvOfficeId
                "'SRV_CARD_ID' INTEGER," + // 9: srvCardId
                "'CARD_ID' INTEGER NOT NULL ," + // 10: cardId
                "'PARTNER_ID' INTEGER," + // 11: partnerId
                "'OFFICE_ID' INTEGER);"); // 12: officeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ActionPoints'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActionPoints entity) {
        // Bindings persist on a statement until cleared. Clearing first means a field skipped
        // below because it is null is written as NULL, not as the value the previous entity bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound (NULL), so the autoincrement column supplies the key on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(2, action);
        }
 
        Double points = entity.getPoints();
        if (points != null) {
            stmt.bindDouble(3, points);
        }
 
        Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // Dates become milliseconds since the epoch via getTime; readEntity rebuilds them with
            // new Date(long).
            stmt.bindLong(4, validFrom.getTime());
        }
 
        Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(5, validTo.getTime());
        }
 
        Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(6, srvModified.getTime());
        }
 
        Long srvActionPointsId = entity.getSrvActionPointsId();
        if (srvActionPointsId != null) {
            stmt.bindLong(7, srvActionPointsId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(8, srvPartnerId);
        }
 
        Long srvOfficeId = entity.getSrvOfficeId();
        if (srvOfficeId != null) {
            stmt.bindLong(9, srvOfficeId);
        }
 
        Long srvCardId = entity.getSrvCardId();
        if (srvCardId != null) {
            stmt.bindLong(10, srvCardId);
        }
        // cardId is primitive, so it is bound without a null check; an unset card id is stored as
        // 0, not NULL.
        stmt.bindLong(11, entity.getCardId());
 
        Long partnerId = entity.getPartnerId();
        if (partnerId != null) {
            stmt.bindLong(12, partnerId);
        }
 
        Long officeId = entity.getOfficeId();
        if (officeId != null) {
            stmt.bindLong(13, officeId);
        }
    }

    @Override
    protected void attachEntity(ActionPoints entity) {
        super.attachEntity(entity);
        // Hands the attached entity this DAO's session, which is null if the one-argument
        // constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; offset is nonzero when this entity's columns
        // follow other columns in one row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActionPoints readEntity(Cursor cursor, int offset) {
        // getLong and getDouble return primitives, so each nullable column is tested with isNull
        // first to keep NULL as null in the boxed fields. Column 10 (cardId) skips the test
        // because the column is NOT NULL.
        ActionPoints entity = new ActionPoints( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // action
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // points
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // validFrom
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // validTo
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // srvModified
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // srvActionPointsId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // srvPartnerId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // srvOfficeId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // srvCardId
            cursor.getLong(offset + 10), // cardId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // partnerId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // officeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActionPoints entity, int offset) {
        // Uses the same column positions as the constructor-based readEntity, but refreshes an
        // existing instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAction(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPoints(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setValidFrom(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setValidTo(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setSrvModified(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setSrvActionPointsId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSrvPartnerId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSrvOfficeId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSrvCardId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCardId(cursor.getLong(offset + 10));
        entity.setPartnerId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setOfficeId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActionPoints entity, long rowId) {
        // The row id produced by the insert becomes the entity's id, so an entity inserted with a
        // null id carries its assigned key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActionPoints entity) {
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
        return true;
    }
    
    /** Internal query to resolve the action points to-many relationship of Card. */
    public List<ActionPoints> _queryCard_ActionPoints(long cardId) {
        synchronized (this) {
            if (card_ActionPointsQuery == null) {
                QueryBuilder<ActionPoints> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder in the WHERE clause; the real value is
                // bound on each call through setParameter(0, ...).
                queryBuilder.where(Properties.CardId.eq(null));
                card_ActionPointsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance of the shared cached query, so
        // setting its parameter does not disturb other threads.
        Query<ActionPoints> query = card_ActionPointsQuery.forCurrentThread();
        query.setParameter(0, cardId);
        return query.list();
    }

    /** Internal query to resolve the action points to-many relationship of Partner. */
    public List<ActionPoints> _queryPartner_ActionPoints(Long partnerId) {
        synchronized (this) {
            if (partner_ActionPointsQuery == null) {
                QueryBuilder<ActionPoints> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_ActionPointsQuery = queryBuilder.build();
            }
        }
        Query<ActionPoints> query = partner_ActionPointsQuery.forCurrentThread();
        query.setParameter(0, partnerId);
        return query.list();
    }

    /** Internal query to resolve the action points to-many relationship of Office. */
    public List<ActionPoints> _queryOffice_ActionPoints(Long officeId) {
        synchronized (this) {
            if (office_ActionPointsQuery == null) {
                QueryBuilder<ActionPoints> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OfficeId.eq(null));
                office_ActionPointsQuery = queryBuilder.build();
            }
        }
        Query<ActionPoints> query = office_ActionPointsQuery.forCurrentThread();
        query.setParameter(0, officeId);
        return query.list();
    }

    /**
     * Built once by getSelectDeep and then reused for every deep query.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The columns are listed as this table's, then Card's, Partner's and Office's, under
            // the aliases T, T0, T1 and T2. loadCurrentDeep relies on exactly this order when it
            // advances its offset.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCardDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getPartnerDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getOfficeDao().getAllColumns());
            // LEFT JOIN keeps an ActionPoints row even when its partner or office id is null or
            // matches no row; the joined columns are then NULL.
            builder.append(" FROM ActionPoints T");
            builder.append(" LEFT JOIN Card T0 ON T.'CARD_ID'=T0.'id'");
            builder.append(" LEFT JOIN Partner T1 ON T.'PARTNER_ID'=T1.'id'");
            builder.append(" LEFT JOIN Office T2 ON T.'OFFICE_ID'=T2.'id'");
            // The trailing space lets loadDeep and queryDeep append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ActionPoints loadCurrentDeep(Cursor cursor, boolean lock) {
        // The ActionPoints columns start at index 0, so the Card columns begin right after them.
        // With the 13 columns declared here, Card starts at index 13.
        ActionPoints entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Card card = loadCurrentOther(daoSession.getCardDao(), cursor, offset);
         // Only the card is guarded: setCard is skipped when no card row was joined, while partner
         // and office are set even when null.
         if(card != null) {
            entity.setCard(card);
        }
        // Advancing by each joined DAO's column count keeps the offset aligned with getSelectDeep.
        // Reordering the joins there requires the same reordering here.
        offset += daoSession.getCardDao().getAllColumns().length;

        Partner partner = loadCurrentOther(daoSession.getPartnerDao(), cursor, offset);
        entity.setPartner(partner);
        offset += daoSession.getPartnerDao().getAllColumns().length;

        Office office = loadCurrentOther(daoSession.getOfficeDao(), cursor, offset);
        entity.setOffice(office);

        return entity;    
    }

    public ActionPoints loadDeep(Long key) {
        // The WHERE clause below binds a single value, so exactly one primary key column is
        // required.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument, and SQLite compares it against the INTEGER id
        // column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws. A lookup by primary key must match
            // at most one row.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no identity-scope lock is already held, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the early null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ActionPoints objects. */
    public List<ActionPoints> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Pre-sized to the row count, so an empty cursor returns an empty list, never null.
        List<ActionPoints> list = new ArrayList<ActionPoints>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries.
            // Each row is then loaded with lock false, because the lock is already held. The scope
            // may be null, in which case no locking happens.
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
                    // Unlocking in finally means an exception while reading a row cannot leave the
                    // scope locked.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<ActionPoints> loadDeepAllAndCloseCursor(Cursor cursor) {
        // This method owns the cursor and closes it even if reading throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ActionPoints> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the deep SELECT. It must begin with a keyword such as
        // WHERE and refer to columns through the aliases T, T0, T1 or T2; selectionArg fills its ?
        // placeholders in order. Example: queryDeep("WHERE T.'CARD_ID'=?", "5") returns the joined
        // rows for card 5.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
