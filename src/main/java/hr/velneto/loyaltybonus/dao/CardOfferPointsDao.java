/*
 * Maps CardOfferPoints objects to an eleven-column SQLite table for greenDAO's AbstractDao; each
 * row carries point and date fields plus a required offer id and card id. The binding, reading and
 * key hooks work as in the other DAOs, with dates stored as millisecond longs. Two cached queries
 * list the rows for one card or for one offer. The deep-load path builds one SELECT that
 * left-joins Offer and Card, reads the three column groups from each cursor row in that fixed
 * order and attaches the related objects to the entity. It relies on the DaoSession passed to the
 * two-argument constructor.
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
import hr.velneto.loyaltybonus.model.CardOfferPoints;
import hr.velneto.loyaltybonus.model.Offer;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "CardOfferPoints".
*/
public class CardOfferPointsDao extends AbstractDao<CardOfferPoints, Long> {

    public static final String TABLENAME = "CardOfferPoints";

    /**
     * Properties of entity CardOfferPoints.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indices 0 to 10 fix the column order that createTable, bindValues, readEntity and the
         * deep-load offsets all assume.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Points = new Property(1, Long.class, "points", false, "POINTS");
        public final static Property PointsValue = new Property(2, Long.class, "pointsValue", false, "POINTS_VALUE");
        public final static Property ValidFrom = new Property(3, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(4, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(5, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvCardOfferPointsId = new Property(6, Long.class, "srvCardOfferPointsId", false, "SRV_CARD_OFFER_POINTS_ID");
        public final static Property SrvCardId = new Property(7, Long.class, "srvCardId", false, "SRV_CARD_ID");
        public final static Property SrvOfferId = new Property(8, Long.class, "srvOfferId", false, "SRV_OFFER_ID");
        /**
         * OFFER_ID and CARD_ID are primitive longs declared NOT NULL, so every row names one offer
         * and one card; an unset value is stored as 0.
         */
        public final static Property OfferId = new Property(9, long.class, "offerId", false, "OFFER_ID");
        public final static Property CardId = new Property(10, long.class, "cardId", false, "CARD_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity then hands null to
     * entities, and the deep-load methods, which call daoSession.getOfferDao(), need the
     * two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by the two relationship lookups and then shared; each one is created
     * under this object's monitor.
     */
    private Query<CardOfferPoints> card_CardOfferPointsQuery;
    private Query<CardOfferPoints> offer_CardOfferPointsQuery;

    public CardOfferPointsDao(DaoConfig config) {
        super(config);
    }
    
    public CardOfferPointsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The date fields use INTEGER columns because bindValues stores them as epoch
        // milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'CardOfferPoints' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'POINTS' INTEGER," + // 1: points
                "'POINTS_VALUE' INTEGER," + // 2: pointsValue
                "'VALID_FROM' INTEGER," + // 3: validFrom
                "'VALID_TO' INTEGER," + // 4: validTo
                "'SRV_MODIFIED' INTEGER," + // 5: srvModified
                "'SRV_CARD_OFFER_POINTS_ID' INTEGER," + // 6: srvCardOfferPointsId
                "'SRV_CARD_ID' INTEGER," + // 7: srvCardId
                "'SRV_OFFER_ID' INTEGER," + // 8: srvOfferId
                "'OFFER_ID' INTEGER NOT NULL ," + // 9: offerId
                "'CARD_ID' INTEGER NOT NULL );"); // 10: cardId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CardOfferPoints'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CardOfferPoints entity) {
        // Clearing stops a previous entity's values from staying bound where this entity's field
        // is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Each position is the property index plus one, from id at 1 through cardId at 11.
            stmt.bindLong(1, id);
        }
 
        Long points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(2, points);
        }
 
        Long pointsValue = entity.getPointsValue();
        if (pointsValue != null) {
            stmt.bindLong(3, pointsValue);
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // A validFrom whose getTime() is 2000 is stored as 2000 and read back as new
            // Date(2000).
            stmt.bindLong(4, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(5, validTo.getTime());
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(6, srvModified.getTime());
        }
 
        Long srvCardOfferPointsId = entity.getSrvCardOfferPointsId();
        if (srvCardOfferPointsId != null) {
            stmt.bindLong(7, srvCardOfferPointsId);
        }
 
        Long srvCardId = entity.getSrvCardId();
        if (srvCardId != null) {
            stmt.bindLong(8, srvCardId);
        }
 
        Long srvOfferId = entity.getSrvOfferId();
        if (srvOfferId != null) {
            stmt.bindLong(9, srvOfferId);
        }
        // Bound without a null check because these getters return primitives.
        stmt.bindLong(10, entity.getOfferId());
        stmt.bindLong(11, entity.getCardId());
    }

    @Override
    protected void attachEntity(CardOfferPoints entity) {
        // The base class handles the entity first; after that the entity receives the session kept
        // from the two-argument constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset is read; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CardOfferPoints readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, and also
        // 0 in loadCurrentDeep, because this table's columns come first in the joined select.
        CardOfferPoints entity = new CardOfferPoints( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // points
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // pointsValue
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // validFrom
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // validTo
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // srvModified
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // srvCardOfferPointsId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // srvCardId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // srvOfferId
            cursor.getLong(offset + 9), // offerId
            cursor.getLong(offset + 10) // cardId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CardOfferPoints entity, int offset) {
        // Overwrites every field of an existing object in the same order as the constructor call
        // above; isEntityUpdateable returning true lets the base class use this to refresh
        // entities.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPoints(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPointsValue(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setValidFrom(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setValidTo(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSrvModified(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setSrvCardOfferPointsId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSrvCardId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSrvOfferId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setOfferId(cursor.getLong(offset + 9));
        entity.setCardId(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CardOfferPoints entity, long rowId) {
        // SQLite's row id is the id column, so it becomes the new object's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CardOfferPoints entity) {
        // A null entity gives a null key.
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
    
    /** Internal query to resolve the "cardOfferPoints" to-many relationship of Card. */
    public List<CardOfferPoints> _queryCard_CardOfferPoints(long cardId) {
        // Only the one-time build is synchronized; each call then works on a per-thread copy of
        // the shared query.
        synchronized (this) {
            if (card_CardOfferPointsQuery == null) {
                QueryBuilder<CardOfferPoints> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which is filled with cardId on each call.
                queryBuilder.where(Properties.CardId.eq(null));
                card_CardOfferPointsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps setParameter from clashing with calls on other threads.
        Query<CardOfferPoints> query = card_CardOfferPointsQuery.forCurrentThread();
        query.setParameter(0, cardId);
        // A cardId with no matching rows gives an empty list.
        return query.list();
    }

    /** Internal query to resolve the "cardOfferPoints" to-many relationship of Offer. */
    public List<CardOfferPoints> _queryOffer_CardOfferPoints(long offerId) {
        // Follows the same pattern as the card lookup, but filters on OFFER_ID and has its own
        // cached query.
        synchronized (this) {
            if (offer_CardOfferPointsQuery == null) {
                QueryBuilder<CardOfferPoints> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OfferId.eq(null));
                offer_CardOfferPointsQuery = queryBuilder.build();
            }
        }
        Query<CardOfferPoints> query = offer_CardOfferPointsQuery.forCurrentThread();
        query.setParameter(0, offerId);
        return query.list();
    }

    /**
     * Holds the joined SELECT text, built on the first call to getSelectDeep and reused
     * afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The column order here is this table's columns, then Offer's, then Card's, under the
            // aliases T, T0 and T1; loadCurrentDeep reads them in exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOfferDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getCardDao().getAllColumns());
            builder.append(" FROM CardOfferPoints T");
            // LEFT JOIN keeps a CardOfferPoints row even when no offer or card row matches; the
            // joined columns then come back NULL.
            builder.append(" LEFT JOIN Offer T0 ON T.'OFFER_ID'=T0.'id'");
            builder.append(" LEFT JOIN Card T1 ON T.'CARD_ID'=T1.'id'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected CardOfferPoints loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock tells the base class whether to take the identity scope lock for this row;
        // loadAllDeepFromCursor passes false because it already holds that lock.
        CardOfferPoints entity = loadCurrent(cursor, 0, lock);
        // Offer's columns start right after this table's own columns, so offset is 11 here.
        int offset = getAllColumns().length;

        // The null check covers loadCurrentOther returning null, as for a row with no joined
        // offer; in that case setOffer is not called.
        Offer offer = loadCurrentOther(daoSession.getOfferDao(), cursor, offset);
        if (offer != null) {
            entity.setOffer(offer);
        }
        // Card's group begins after Offer's: if Offer had 8 columns, Card would start at 11 + 8 =
        // 19.
        offset += daoSession.getOfferDao().getAllColumns().length;

        Card card = loadCurrentOther(daoSession.getCardDao(), cursor, offset);
        if (card != null) {
            entity.setCard(card);
        }

        return entity;    
    }

    public CardOfferPoints loadDeep(Long key) {
        // Deep loading supports only a single-column primary key; assertSinglePk fails otherwise.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder for each key column, prefixed with alias
        // T, so only this table's id is matched.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument and fills that single placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means there is no entity with this key, so null is returned.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row for a primary key is treated as an error.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because no identity scope lock is held on this path.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every exit, including the exception path.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new CardOfferPoints objects. */
    public List<CardOfferPoints> loadAllDeepFromCursor(Cursor cursor) {
        // Sizing the list, and reserving identity scope room, from the row count avoids regrowth
        // for large results.
        int count = cursor.getCount();
        List<CardOfferPoints> list = new ArrayList<CardOfferPoints>(count);
        
        // An empty cursor returns an empty list and never takes the lock.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The lock is taken once for the whole loop rather than once per row, and the
                // finally block releases it even if a row fails to load.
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
    
    /**
     * Unlike loadAllDeepFromCursor, this closes the cursor, so the caller must not use it
     * afterwards.
     */
    protected List<CardOfferPoints> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<CardOfferPoints> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the joined SELECT, so it must start with a keyword such
        // as WHERE and refer to columns through the aliases T, T0 and T1; selectionArg fills its ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
