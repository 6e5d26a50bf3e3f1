/*
 * Maps UserCard objects to and from the seventeen-column table "UserCard" for the base DAO class.
 * Each row links to a Card through the NOT NULL CARD_ID column. _queryCard_UserCards lists the
 * user cards of one card id through a cached query with one parameter. The deep-load methods join
 * Card into the same SELECT and fill both objects from one cursor row, with UserCard's columns
 * first and Card's right after them. The stored session is used both to reach the Card DAO for
 * that join and to hand to each attached entity. Deep loading therefore needs the two-argument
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

import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.UserCard;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "UserCard".
*/
public class UserCardDao extends AbstractDao<UserCard, Long> {

    /**
     * Must match the quoted name in createTable, dropTable and the FROM clause of getSelectDeep.
     */
    public static final String TABLENAME = "UserCard";

    /**
     * Properties of entity UserCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property CardNumber = new Property(2, String.class, "cardNumber", false, "CARD_NUMBER");
        public final static Property Barcode = new Property(3, String.class, "barcode", false, "BARCODE");
        public final static Property BarcodeType = new Property(4, String.class, "barcodeType", false, "BARCODE_TYPE");
        public final static Property BarcodeImage = new Property(5, String.class, "barcodeImage", false, "BARCODE_IMAGE");
        public final static Property Image1 = new Property(6, String.class, "image1", false, "IMAGE1");
        public final static Property Image2 = new Property(7, String.class, "image2", false, "IMAGE2");
        public final static Property Actions = new Property(8, String.class, "actions", false, "ACTIONS");
        /**
         * Points is the only floating-point field; it is kept in a REAL column and bound with
         * bindDouble.
         */
        public final static Property Points = new Property(9, Double.class, "points", false, "POINTS");
        public final static Property Order = new Property(10, Long.class, "order", false, "ORDER");
        public final static Property ValidFrom = new Property(11, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(12, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(13, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvUserCardId = new Property(14, Long.class, "srvUserCardId", false, "SRV_USER_CARD_ID");
        public final static Property SrvCardId = new Property(15, Long.class, "srvCardId", false, "SRV_CARD_ID");
        /**
         * A primitive long for the NOT NULL CARD_ID column; the LEFT JOIN in getSelectDeep matches
         * it against Card's id.
         */
        public final static Property CardId = new Property(16, long.class, "cardId", false, "CARD_ID");
    };

    /**
     * Null after the one-argument constructor, which breaks getSelectDeep and loadCurrentDeep
     * because both call daoSession.getCardDao().
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call to _queryCard_UserCards and shared after that; it is assigned
     * only under this DAO's monitor.
     */
    private Query<UserCard> card_UserCardsQuery;

    public UserCardDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session for attachEntity and for the deep-load join.
     */
    public UserCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT gives the id when it is left NULL; CARD_ID is the one NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "'UserCard' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'CARD_NUMBER' TEXT," + // 2: cardNumber
                "'BARCODE' TEXT," + // 3: barcode
                "'BARCODE_TYPE' TEXT," + // 4: barcodeType
                "'BARCODE_IMAGE' TEXT," + // 5: barcodeImage
                "'IMAGE1' TEXT," + // 6: image1
                "'IMAGE2' TEXT," + // 7: image2
                "'ACTIONS' TEXT," + // 8: actions
                "'POINTS' REAL," + // 9: points
                "'ORDER' INTEGER," + // 10: order
                "'VALID_FROM' INTEGER," + // 11: validFrom
                "'VALID_TO' INTEGER," + // 12: validTo
                "'SRV_MODIFIED' INTEGER," + // 13: srvModified
                "'SRV_USER_CARD_ID' INTEGER," + // 14: srvUserCardId
                "'SRV_CARD_ID' INTEGER," + // 15: srvCardId
                "'CARD_ID' INTEGER NOT NULL );"); // 16: cardId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UserCard'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserCard entity) {
        // Clearing first matters because null fields are skipped rather than bound to NULL, so
        // values from the previous entity would otherwise remain.
        stmt.clearBindings();
 
        // Left unbound when null so that SQLite allocates the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(3, cardNumber);
        }
 
        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(4, barcode);
        }
 
        String barcodeType = entity.getBarcodeType();
        if (barcodeType != null) {
            stmt.bindString(5, barcodeType);
        }
 
        String barcodeImage = entity.getBarcodeImage();
        if (barcodeImage != null) {
            stmt.bindString(6, barcodeImage);
        }
 
        String image1 = entity.getImage1();
        if (image1 != null) {
            stmt.bindString(7, image1);
        }
 
        String image2 = entity.getImage2();
        if (image2 != null) {
            stmt.bindString(8, image2);
        }
 
        String actions = entity.getActions();
        if (actions != null) {
            stmt.bindString(9, actions);
        }
 
        Double points = entity.getPoints();
        if (points != null) {
            // Bound as a double to fit the REAL column.
            stmt.bindDouble(10, points);
        }
 
        Long order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(11, order);
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // Each Date is stored as epoch milliseconds, for example 1000 for one second after the
            // epoch.
            stmt.bindLong(12, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(13, validTo.getTime());
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(14, srvModified.getTime());
        }
 
        Long srvUserCardId = entity.getSrvUserCardId();
        if (srvUserCardId != null) {
            stmt.bindLong(15, srvUserCardId);
        }
 
        Long srvCardId = entity.getSrvCardId();
        if (srvCardId != null) {
            stmt.bindLong(16, srvCardId);
        }
        // Always bound, at position 17, because the column is NOT NULL.
        stmt.bindLong(17, entity.getCardId());
    }

    @Override
    protected void attachEntity(UserCard entity) {
        // Registers the entity with the base class and then gives it this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset; with offset 0 this is the first column of the joined row in
        // loadCurrentDeep.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserCard readEntity(Cursor cursor, int offset) {
        // Columns 0 to 16 in order; cardId alone is read without isNull because it cannot be NULL.
        UserCard entity = new UserCard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cardNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // barcode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // barcodeType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // barcodeImage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // image1
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image2
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // actions
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // points
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // order
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // validFrom
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // validTo
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // srvModified
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // srvUserCardId
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // srvCardId
            cursor.getLong(offset + 16) // cardId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserCard entity, int offset) {
        // Refreshes an existing instance in place from the same seventeen offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCardNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBarcode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBarcodeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBarcodeImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImage1(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage2(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setActions(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPoints(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setOrder(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setValidFrom(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setValidTo(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setSrvModified(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setSrvUserCardId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setSrvCardId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setCardId(cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserCard entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the row id returned by the insert is the id, so it is
        // written back to the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserCard entity) {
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
        // Declares entities modifiable in place, matching the setter-based readEntity.
        return true;
    }
    
    /** Internal query to resolve the "userCards" to-many relationship of Card. */
    public List<UserCard> _queryCard_UserCards(long cardId) {
        // Synchronizing on the DAO keeps two threads from building the cached query at the same
        // time.
        synchronized (this) {
            if (card_UserCardsQuery == null) {
                QueryBuilder<UserCard> queryBuilder = queryBuilder();
                // eq(null) leaves parameter 0 open so that the cached query can serve any card id.
                queryBuilder.where(Properties.CardId.eq(null));
                card_UserCardsQuery = queryBuilder.build();
            }
        }
        // A per-thread instance keeps the setParameter below from changing a lookup running on
        // another thread.
        Query<UserCard> query = card_UserCardsQuery.forCurrentThread();
        // For cardId 3 the list holds every UserCard whose CARD_ID is 3; it is empty if none
        // match.
        query.setParameter(0, cardId);
        return query.list();
    }

    /**
     * Caches the deep SELECT text once it has been built, since the column lists do not change.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // UserCard's columns come first under alias T, so they start at cursor index 0.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Card's columns follow under alias T0; loadCurrentDeep relies on this order when it
            // computes the offset.
            SqlUtils.appendColumns(builder, "T0", daoSession.getCardDao().getAllColumns());
            builder.append(" FROM UserCard T");
            // A LEFT JOIN keeps UserCards whose CARD_ID has no matching Card, and Card's columns
            // are then NULL.
            builder.append(" LEFT JOIN Card T0 ON T.'CARD_ID'=T0.'id'");
            // The trailing space lets loadDeep and queryDeep append their WHERE text directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserCard loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the UserCard from offset 0, with lock passed through to the base loader.
        UserCard entity = loadCurrent(cursor, 0, lock);
        // The Card columns begin right after UserCard's seventeen, so here the offset is 17.
        int offset = getAllColumns().length;

        // When the result is null the card is not set, and the entity keeps whatever card it had.
        Card card = loadCurrentOther(daoSession.getCardDao(), cursor, offset);
        if (card != null) {
            entity.setCard(card);
        }

        return entity;    
    }

    public UserCard loadDeep(Long key) {
        // Precedes the key check, so the single-key requirement is checked even when key is null.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a placeholder for each primary-key column under alias T,
        // which is id alone here.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key goes in as a string argument, for example 42 becomes "42", to fill the
        // placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means no UserCard with that id, so null is returned.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row for a single key is treated as an error, and the message
                // includes the row count.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because no lock is held here, unlike the bulk loader.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor in every case, including the early return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UserCard objects. */
    public List<UserCard> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list and reserves room in the identity scope before the loop.
        int count = cursor.getCount();
        List<UserCard> list = new ArrayList<UserCard>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope may be null, so both the lock and the unlock are guarded.
            if (identityScope != null) {
                identityScope.lock();
                // The lock is held for the whole loop so that all rows are loaded under a single
                // lock instead of one per row.
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes lock false because the loop already holds the identity-scope lock.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even when a row fails to load.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor returns an empty list without touching the identity scope.
        return list;
    }
    
    /**
     * Wraps the bulk loader so the cursor is closed even if loading throws.
     */
    protected List<UserCard> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserCard> queryDeep(String where, String... selectionArg) {
        // The where text is appended raw after the deep SELECT, so it must start with WHERE and
        // use the T and T0 aliases, for example "WHERE T.'CARD_ID'=?" with "3".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
