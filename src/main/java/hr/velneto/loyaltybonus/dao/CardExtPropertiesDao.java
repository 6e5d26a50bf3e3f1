/*
 * Maps CardExtProperties objects to rows of a five-column SQLite table and back, as a greenDAO
 * AbstractDao whose base class runs insert, load and update and calls the hooks defined here.
 * bindValues writes an object into a statement by column position, readEntity and readKey read it
 * back from a cursor starting at a given column offset, and updateKeyAfterInsert copies the new
 * row id into the object. Dates are kept as millisecond longs. _queryCard_CardExtProperties lists
 * the rows that carry one card id, building its query once and then reusing it.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import hr.velneto.loyaltybonus.model.CardExtProperties;

import java.util.List;

/** 
 * DAO for table "CardExtProperties".
*/
public class CardExtPropertiesDao extends AbstractDao<CardExtProperties, Long> {

    public static final String TABLENAME = "CardExtProperties";

    /**
     * Properties of entity CardExtProperties.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indices 0 to 4 must match the column order used by createTable, bindValues (which binds
         * at index plus one) and readEntity; reordering one without the others shifts every value
         * into the wrong field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property SrvModified = new Property(1, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvCardExtPropertiesId = new Property(2, Long.class, "srvCardExtPropertiesId", false, "SRV_CARD_EXT_PROPERTIES_ID");
        public final static Property SrvCardId = new Property(3, Long.class, "srvCardId", false, "SRV_CARD_ID");
        /**
         * Primitive long, so unlike the other fields cardId is never null; the table declares
         * CARD_ID NOT NULL and bindValues binds it with no check, so an unset value is stored as
         * 0.
         */
        public final static Property CardId = new Property(4, long.class, "cardId", false, "CARD_ID");
    };

    /**
     * Built on first use by _queryCard_CardExtProperties and then shared; creation is guarded by
     * this object's monitor.
     */
    private Query<CardExtProperties> card_CardExtPropertiesQuery;

    public CardExtPropertiesDao(DaoConfig config) {
        super(config);
    }
    
    public CardExtPropertiesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CardExtProperties' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SRV_MODIFIED' INTEGER," + // 1: srvModified
                "'SRV_CARD_EXT_PROPERTIES_ID' INTEGER," + // 2: srvCardExtPropertiesId
                "'SRV_CARD_ID' INTEGER," + // 3: srvCardId
                "'CARD_ID' INTEGER NOT NULL );"); // 4: cardId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CardExtProperties'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CardExtProperties entity) {
        // The statement is reused, and a null field skips its bind; without clearing, the previous
        // entity's value would stay bound instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the column NULL, so SQLite assigns the next row id through
            // AUTOINCREMENT.
            stmt.bindLong(1, id);
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            // Stored as milliseconds since the epoch: a Date whose getTime() is 1500 is stored as
            // 1500, and readEntity turns it back into new Date(1500).
            stmt.bindLong(2, srvModified.getTime());
        }
 
        Long srvCardExtPropertiesId = entity.getSrvCardExtPropertiesId();
        if (srvCardExtPropertiesId != null) {
            stmt.bindLong(3, srvCardExtPropertiesId);
        }
 
        Long srvCardId = entity.getSrvCardId();
        if (srvCardId != null) {
            stmt.bindLong(4, srvCardId);
        }
        stmt.bindLong(5, entity.getCardId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CardExtProperties readEntity(Cursor cursor, int offset) {
        CardExtProperties entity = new CardExtProperties( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // srvModified
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // srvCardExtPropertiesId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // srvCardId
            cursor.getLong(offset + 4) // cardId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CardExtProperties entity, int offset) {
        // Overwrites an existing object field by field, in the same column order as the
        // constructor call above; isEntityUpdateable returning true lets the base class refresh
        // entities this way.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrvModified(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSrvCardExtPropertiesId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSrvCardId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCardId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CardExtProperties entity, long rowId) {
        // id is the table's INTEGER PRIMARY KEY, which SQLite treats as the row id, so the
        // insert's rowId is the entity's new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CardExtProperties entity) {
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
    
    /** Internal query to resolve the "cardExtProperties" to-many relationship of Card. */
    public List<CardExtProperties> _queryCard_CardExtProperties(long cardId) {
        // The monitor only covers the one-time build; running the query happens outside it.
        synchronized (this) {
            if (card_CardExtPropertiesQuery == null) {
                QueryBuilder<CardExtProperties> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder; setParameter fills it on every
                // call.
                queryBuilder.where(Properties.CardId.eq(null));
                card_CardExtPropertiesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not disturb a concurrent call on another thread.
        Query<CardExtProperties> query = card_CardExtPropertiesQuery.forCurrentThread();
        query.setParameter(0, cardId);
        // A cardId with no rows gives an empty list.
        return query.list();
    }

}
