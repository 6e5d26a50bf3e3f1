/*
 * Maps Card objects to rows of the Card table and back for greenDAO. Properties gives each
 * column's ordinal and name, createTable builds the matching schema, bindValues writes an entity
 * into an insert or update statement, and the two readEntity methods fill entities from a cursor
 * in the same column order. The session passed in is attached to loaded Cards and lets the deep
 * queries join Partner (by OWNER_ID) and Loyalty (by LOYALTY_ID) in one SELECT. The two _query
 * methods load the Card lists that Partner and Loyalty hold, using queries built once and reused.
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
import hr.velneto.loyaltybonus.model.Loyalty;
import hr.velneto.loyaltybonus.model.Partner;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "Card".
*/
public class CardDao extends AbstractDao<Card, Long> {

    /**
     * Table name used by greenDAO; the SQL strings below spell out 'Card' as well, so a rename has
     * to change both.
     */
    public static final String TABLENAME = "Card";

    /**
     * Properties of entity Card.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property is ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the column's index in a full-row cursor and one less than its bind index in
         * bindValues, so all three must stay in step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property CardGroupId = new Property(1, Long.class, "cardGroupId", false, "CARD_GROUP_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property CardType = new Property(3, Long.class, "cardType", false, "CARD_TYPE");
        public final static Property BillingPeriod = new Property(4, Long.class, "billingPeriod", false, "BILLING_PERIOD");
        /**
         * createTable quotes every column name, which lets this column be called ORDER, an SQL
         * keyword.
         */
        public final static Property Order = new Property(5, Long.class, "order", false, "ORDER");
        public final static Property BackgroundColor = new Property(6, String.class, "backgroundColor", false, "BACKGROUND_COLOR");
        public final static Property Description1 = new Property(7, String.class, "description1", false, "DESCRIPTION1");
        public final static Property Description2 = new Property(8, String.class, "description2", false, "DESCRIPTION2");
        public final static Property Description3 = new Property(9, String.class, "description3", false, "DESCRIPTION3");
        public final static Property Image1 = new Property(10, String.class, "image1", false, "IMAGE1");
        public final static Property Image2 = new Property(11, String.class, "image2", false, "IMAGE2");
        public final static Property Image3 = new Property(12, String.class, "image3", false, "IMAGE3");
        public final static Property PunchCardText = new Property(13, String.class, "punchCardText", false, "PUNCH_CARD_TEXT");
        public final static Property CanUserAdd = new Property(14, Boolean.class, "canUserAdd", false, "CAN_USER_ADD");
        /**
         * Dates are stored as INTEGER milliseconds from Date.getTime() and read back with new
         * Date(long).
         */
        public final static Property ValidFrom = new Property(15, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(16, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(17, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvCardId = new Property(18, Long.class, "srvCardId", false, "SRV_CARD_ID");
        public final static Property SrvLoyaltyId = new Property(19, Long.class, "srvLoyaltyId", false, "SRV_LOYALTY_ID");
        public final static Property SrvOwner = new Property(20, Long.class, "srvOwner", false, "SRV_OWNER");
        /**
         * LoyaltyId and OwnerId are primitive long and NOT NULL, so every Card row holds a value
         * for both; they are the foreign keys used by the joins and by the relation queries.
         */
        public final static Property LoyaltyId = new Property(21, long.class, "loyaltyId", false, "LOYALTY_ID");
        public final static Property OwnerId = new Property(22, long.class, "ownerId", false, "OWNER_ID");
    };

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * use it, so deep loading needs a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Null until the matching _query method first builds it, then reused.
     */
    private Query<Card> partner_CardsQuery;
    private Query<Card> loyalty_CardsQuery;

    public CardDao(DaoConfig config) {
        super(config);
    }
    
    public CardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Property ordinals. 'id' as INTEGER PRIMARY KEY is SQLite's
        // rowid, and AUTOINCREMENT keeps ids of deleted rows from being given out again.
        db.execSQL("CREATE TABLE " + constraint + "'Card' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CARD_GROUP_ID' INTEGER," + // 1: cardGroupId
                "'TITLE' TEXT," + // 2: title
                "'CARD_TYPE' INTEGER," + // 3: cardType
                "'BILLING_PERIOD' INTEGER," + // 4: billingPeriod
                "'ORDER' INTEGER," + // 5: order
                "'BACKGROUND_COLOR' TEXT," + // 6: backgroundColor
                "'DESCRIPTION1' TEXT," + // 7: description1
                "'DESCRIPTION2' TEXT," + // 8: description2
                "'DESCRIPTION3' TEXT," + // 9: description3
                "'IMAGE1' TEXT," + // 10: image1
                "'IMAGE2' TEXT," + // 11: image2
                "'IMAGE3' TEXT," + // 12: image3
                "'PUNCH_CARD_TEXT' TEXT," + // 13: punchCardText
                "'CAN_USER_ADD' INTEGER," + // 14: canUserAdd
                "'VALID_FROM' INTEGER," + // 15: validFrom
                "'VALID_TO' INTEGER," + // 16: validTo
                "'SRV_MODIFIED' INTEGER," + // 17: srvModified
                "'SRV_CARD_ID' INTEGER," + // 18: srvCardId
                "'SRV_LOYALTY_ID' INTEGER," + // 19: srvLoyaltyId
                "'SRV_OWNER' INTEGER," + // 20: srvOwner
                "'LOYALTY_ID' INTEGER NOT NULL ," + // 21: loyaltyId
                "'OWNER_ID' INTEGER NOT NULL );"); // 22: ownerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Card'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Card entity) {
        // Clearing first matters because the statement is reused: a field that is null below is
        // skipped, and it must go in as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The bind index is the ordinal plus one, since SQLite parameters count from 1. A null
            // id stays unbound, so SQLite assigns a new rowid on insert.
            stmt.bindLong(1, id);
        }
 
        Long cardGroupId = entity.getCardGroupId();
        if (cardGroupId != null) {
            stmt.bindLong(2, cardGroupId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Long cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindLong(4, cardType);
        }
 
        Long billingPeriod = entity.getBillingPeriod();
        if (billingPeriod != null) {
            stmt.bindLong(5, billingPeriod);
        }
 
        Long order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(6, order);
        }
 
        String backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            stmt.bindString(7, backgroundColor);
        }
 
        String description1 = entity.getDescription1();
        if (description1 != null) {
            stmt.bindString(8, description1);
        }
 
        String description2 = entity.getDescription2();
        if (description2 != null) {
            stmt.bindString(9, description2);
        }
 
        String description3 = entity.getDescription3();
        if (description3 != null) {
            stmt.bindString(10, description3);
        }
 
        String image1 = entity.getImage1();
        if (image1 != null) {
            stmt.bindString(11, image1);
        }
 
        String image2 = entity.getImage2();
        if (image2 != null) {
            stmt.bindString(12, image2);
        }
 
        String image3 = entity.getImage3();
        if (image3 != null) {
            stmt.bindString(13, image3);
        }
 
        String punchCardText = entity.getPunchCardText();
        if (punchCardText != null) {
            stmt.bindString(14, punchCardText);
        }
 
        Boolean canUserAdd = entity.getCanUserAdd();
        if (canUserAdd != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(15, canUserAdd ? 1L: 0L);
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            stmt.bindLong(16, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(17, validTo.getTime());
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(18, srvModified.getTime());
        }
 
        Long srvCardId = entity.getSrvCardId();
        if (srvCardId != null) {
            stmt.bindLong(19, srvCardId);
        }
 
        Long srvLoyaltyId = entity.getSrvLoyaltyId();
        if (srvLoyaltyId != null) {
            stmt.bindLong(20, srvLoyaltyId);
        }
 
        Long srvOwner = entity.getSrvOwner();
        if (srvOwner != null) {
            stmt.bindLong(21, srvOwner);
        }
        // The two NOT NULL foreign keys are always bound, with no null check, because they are
        // primitives on the entity.
        stmt.bindLong(22, entity.getLoyaltyId());
        stmt.bindLong(23, entity.getOwnerId());
    }

    @Override
    protected void attachEntity(Card entity) {
        super.attachEntity(entity);
        // Besides greenDAO's own attach step, the Card receives this DAO's session; with the
        // one-argument constructor that session is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the row's first column at offset; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Card readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus the Property ordinal. Offset is 0 for a plain query and
        // larger when this row follows another table's columns in a join.
        Card entity = new Card( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cardGroupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // cardType
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // billingPeriod
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // order
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // backgroundColor
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description1
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description2
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // description3
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // image1
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // image2
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // image3
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // punchCardText
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // canUserAdd
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // validFrom
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // validTo
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // srvModified
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // srvCardId
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // srvLoyaltyId
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // srvOwner
            cursor.getLong(offset + 21), // loyaltyId
            cursor.getLong(offset + 22) // ownerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Card entity, int offset) {
        // Fills an existing entity instead of making a new one, with the same column order and
        // null handling as the method above, as greenDAO does when refreshing an entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCardGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCardType(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setBillingPeriod(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setOrder(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setBackgroundColor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription1(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDescription2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDescription3(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImage1(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImage2(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImage3(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPunchCardText(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCanUserAdd(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setValidFrom(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setValidTo(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setSrvModified(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setSrvCardId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setSrvLoyaltyId(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setSrvOwner(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        // Read without an isNull check because the schema makes these columns NOT NULL.
        entity.setLoyaltyId(cursor.getLong(offset + 21));
        entity.setOwnerId(cursor.getLong(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Card entity, long rowId) {
        // The row id SQLite returns after the insert is the id column, since that column is the
        // INTEGER PRIMARY KEY. Writing it back lets the entity be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Card entity) {
        // A null entity, or one not yet inserted, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets update() write changed entities back to their row.
        return true;
    }
    
    /** Internal query to resolve the "cards" to-many relationship of Partner. */
    public List<Card> _queryPartner_Cards(long ownerId) {
        // The query is built once under this DAO's lock, so two threads cannot both build it.
        synchronized (this) {
            if (partner_CardsQuery == null) {
                QueryBuilder<Card> queryBuilder = queryBuilder();
                // eq(null) only leaves a placeholder parameter; the real id is set below through
                // setParameter(0, ...).
                queryBuilder.where(Properties.OwnerId.eq(null));
                partner_CardsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy of the query for the calling thread, so setting the
        // parameter does not disturb another thread running the same query.
        Query<Card> query = partner_CardsQuery.forCurrentThread();
        query.setParameter(0, ownerId);
        // Returns every Card whose OWNER_ID equals ownerId, or an empty list when none match.
        return query.list();
    }

    /** Internal query to resolve the "cards" to-many relationship of Loyalty. */
    public List<Card> _queryLoyalty_Cards(long loyaltyId) {
        synchronized (this) {
            if (loyalty_CardsQuery == null) {
                QueryBuilder<Card> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LoyaltyId.eq(null));
                loyalty_CardsQuery = queryBuilder.build();
            }
        }
        Query<Card> query = loyalty_CardsQuery.forCurrentThread();
        query.setParameter(0, loyaltyId);
        // Same pattern as above, matching LOYALTY_ID instead.
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns come in three blocks: Card as T, then Partner as T0, then Loyalty as T1.
            // loadCurrentDeep reads them in this same order, so the two must change together.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPartnerDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getLoyaltyDao().getAllColumns());
            builder.append(" FROM Card T");
            // LEFT JOIN keeps a Card even when no Partner or Loyalty row matches; the missing
            // table's columns then come back NULL.
            builder.append(" LEFT JOIN Partner T0 ON T.'OWNER_ID'=T0.'id'");
            builder.append(" LEFT JOIN Loyalty T1 ON T.'LOYALTY_ID'=T1.'id'");
            // The trailing space lets a WHERE clause be appended directly; the finished string is
            // cached for later calls.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Card loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is passed on to greenDAO's identity scope. loadDeep passes true, and
        // loadAllDeepFromCursor passes false because it already holds the lock.
        Card entity = loadCurrent(cursor, 0, lock);
        // Partner columns start right after Card's 23 columns, so offset is 23 here; Loyalty's
        // columns start at 23 plus the number of Partner columns.
        int offset = getAllColumns().length;

        Partner partner = loadCurrentOther(daoSession.getPartnerDao(), cursor, offset);
        // A Partner the join did not find comes back null and is not set, so the Card's partner is
        // left as it was.
        if (partner != null) {
            entity.setPartner(partner);
        }
        offset += daoSession.getPartnerDao().getAllColumns().length;

        Loyalty loyalty = loadCurrentOther(daoSession.getLoyaltyDao(), cursor, offset);
        if (loyalty != null) {
            entity.setLoyalty(loyalty);
        }

        return entity;    
    }

    public Card loadDeep(Long key) {
        // Deep loading works only with a single-column primary key, which Card has in id.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? for each key column, here only id, so keyArray holds the
        // key as text.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row for a single id is treated as an error.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Card objects. */
    public List<Card> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Card> list = new ArrayList<Card>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, and room for count entries is
            // reserved, instead of locking for each row.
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
        // An empty cursor gives an empty list without touching the identity scope.
        return list;
    }
    
    protected List<Card> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Card> queryDeep(String where, String... selectionArg) {
        // where is appended after the joins as given, so it should begin with its own keyword and
        // name columns through T, T0 or T1, while selectionArg fills its ? marks. For example,
        // queryDeep("WHERE T.'OWNER_ID'=?", "5") returns all Cards of Partner 5, each with its
        // Partner and Loyalty set.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
