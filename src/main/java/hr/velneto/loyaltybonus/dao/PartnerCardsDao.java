/*
 * Maps PartnerCards rows to and from the SQLite table PartnerCards through greenDAO's AbstractDao.
 * Each row ties one partner to one card through the local PARTNER_ID and CARD_ID keys and also
 * holds nullable server-side ids. Its five columns keep one order across the Properties ordinals,
 * createTable, the bind indices and the cursor offsets. Rows can be listed per card or per partner
 * through two queries, each built once and cached. Deep loading left-joins only the Partner table,
 * so it fills the Partner and never reads the card.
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

import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.PartnerCards;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "PartnerCards".
*/
public class PartnerCardsDao extends AbstractDao<PartnerCards, Long> {

    public static final String TABLENAME = "PartnerCards";

    /**
     * Properties of entity PartnerCards.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column index in the table and in cursor reads; only Id is flagged as
         * primary key, and its column keeps the lowercase name id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property SrvPartnerId = new Property(1, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        public final static Property SrvCardId = new Property(2, Long.class, "srvCardId", false, "SRV_CARD_ID");
        /**
         * Both local keys are primitive long over NOT NULL columns, while the two server ids above
         * are nullable Long.
         */
        public final static Property PartnerId = new Property(3, long.class, "partnerId", false, "PARTNER_ID");
        public final static Property CardId = new Property(4, long.class, "cardId", false, "CARD_ID");
    };

    /**
     * Comes only from the two-argument constructor; attached entities receive it and the deep
     * methods use it to reach PartnerDao.
     */
    private DaoSession daoSession;

    /**
     * Two separate cached queries, one filtering on CARD_ID and one on PARTNER_ID, each created on
     * the first call of its own method.
     */
    private Query<PartnerCards> card_PartnerCardsQuery;
    private Query<PartnerCards> partner_PartnerCardsQuery;

    public PartnerCardsDao(DaoConfig config) {
        super(config);
    }
    
    public PartnerCardsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is the rowid alias, so a row inserted with a null id is given a fresh value.
        db.execSQL("CREATE TABLE " + constraint + "'PartnerCards' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SRV_PARTNER_ID' INTEGER," + // 1: srvPartnerId
                "'SRV_CARD_ID' INTEGER," + // 2: srvCardId
                "'PARTNER_ID' INTEGER NOT NULL ," + // 3: partnerId
                "'CARD_ID' INTEGER NOT NULL );"); // 4: cardId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PartnerCards'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PartnerCards entity) {
        // Clearing first means a null server id is written as NULL rather than the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(2, srvPartnerId);
        }
 
        Long srvCardId = entity.getSrvCardId();
        if (srvCardId != null) {
            stmt.bindLong(3, srvCardId);
        }
        // Indices 4 and 5 are always bound because both keys are primitives; a value never set
        // goes in as 0.
        stmt.bindLong(4, entity.getPartnerId());
        stmt.bindLong(5, entity.getCardId());
    }

    @Override
    protected void attachEntity(PartnerCards entity) {
        super.attachEntity(entity);
        // Passes this DAO's session to the entity, which is null when the one-argument constructor
        // was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PartnerCards readEntity(Cursor cursor, int offset) {
        // The first three columns are null-checked; partnerId and cardId are read directly because
        // their columns are NOT NULL.
        PartnerCards entity = new PartnerCards( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // srvPartnerId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // srvCardId
            cursor.getLong(offset + 3), // partnerId
            cursor.getLong(offset + 4) // cardId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PartnerCards entity, int offset) {
        // Refills an existing instance using the same offsets as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrvPartnerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSrvCardId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPartnerId(cursor.getLong(offset + 3));
        entity.setCardId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PartnerCards entity, long rowId) {
        // The insert's rowid equals id here, so it becomes both the entity's id and the returned
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PartnerCards entity) {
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
    
    /** Internal query to resolve the "partnerCards" to-many relationship of Card. */
    public List<PartnerCards> _queryCard_PartnerCards(long cardId) {
        // Only creation is synchronized; the finished query is shared by every caller of this
        // method.
        synchronized (this) {
            if (card_PartnerCardsQuery == null) {
                QueryBuilder<PartnerCards> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CardId.eq(null));
                card_PartnerCardsQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own instance, so setting parameter 0 is isolated; cardId 3, for
        // example, returns every link row for card 3, across all partners.
        Query<PartnerCards> query = card_PartnerCardsQuery.forCurrentThread();
        query.setParameter(0, cardId);
        return query.list();
    }

    /** Internal query to resolve the "partnerCards" to-many relationship of Partner. */
    public List<PartnerCards> _queryPartner_PartnerCards(long partnerId) {
        // Same pattern as the card lookup, with its own field, so each query is built
        // independently the first time it is needed.
        synchronized (this) {
            if (partner_PartnerCardsQuery == null) {
                QueryBuilder<PartnerCards> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_PartnerCardsQuery = queryBuilder.build();
            }
        }
        Query<PartnerCards> query = partner_PartnerCardsQuery.forCurrentThread();
        query.setParameter(0, partnerId);
        return query.list();
    }

    /**
     * SQL prefix for the deep methods, built on first call and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Only Partner columns are joined in, under alias T0, after this table's five columns
            // under T.
            SqlUtils.appendColumns(builder, "T0", daoSession.getPartnerDao().getAllColumns());
            builder.append(" FROM PartnerCards T");
            // LEFT JOIN keeps link rows whose PARTNER_ID has no Partner row; the trailing space
            // lets a WHERE clause be appended directly.
            builder.append(" LEFT JOIN Partner T0 ON T.'PARTNER_ID'=T0.'id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PartnerCards loadCurrentDeep(Cursor cursor, boolean lock) {
        PartnerCards entity = loadCurrent(cursor, 0, lock);
        // Partner columns begin after this table's five, so the Partner id is read from cursor
        // column 5.
        int offset = getAllColumns().length;

        Partner partner = loadCurrentOther(daoSession.getPartnerDao(), cursor, offset);
        // With no matching Partner, the entity's partner is left unchanged.
        if (partner != null) {
            entity.setPartner(partner);
        }

        return entity;    
    }

    public PartnerCards loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Adds a WHERE on T's key column, whose ? is bound to the key as a decimal string.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new PartnerCards objects. */
    public List<PartnerCards> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list without locking anything.
        int count = cursor.getCount();
        List<PartnerCards> list = new ArrayList<PartnerCards>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the batch and room is reserved for count
                // rows; each row is then loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps the scope usable after a failed row. The cursor is
                // left open; loadDeepAllAndCloseCursor closes it.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<PartnerCards> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PartnerCards> queryDeep(String where, String... selectionArg) {
        // where must start with its own keyword and may use the T and T0 aliases, e.g. "WHERE
        // T.'CARD_ID'=?" with selectionArg {"3"}.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
