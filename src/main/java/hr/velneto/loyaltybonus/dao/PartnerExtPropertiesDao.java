/*
 * Maps PartnerExtProperties objects to and from the eight-column table "PartnerExtProperties" for
 * the base DAO class. As in the other DAOs, the Properties ordinals, the CREATE column order, the
 * bind positions and the cursor offsets must stay in step. PARTNER_ID is NOT NULL and is handled
 * as a primitive long, so it is always bound and read without a null check.
 * _queryPartner_PartnerExtProperties returns the rows that carry one partner id, using a query
 * built once and then cached. The session goes only to the base class; this DAO neither keeps it
 * nor attaches it to entities.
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

import hr.velneto.loyaltybonus.model.PartnerExtProperties;

import java.util.List;

/** 
 * DAO for table "PartnerExtProperties".
*/
public class PartnerExtPropertiesDao extends AbstractDao<PartnerExtProperties, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "PartnerExtProperties";

    /**
     * Properties of entity PartnerExtProperties.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
        public final static Property SrvModified = new Property(4, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvPartnerExtPropertiesId = new Property(5, Long.class, "srvPartnerExtPropertiesId", false, "SRV_PARTNER_EXT_PROPERTIES_ID");
        public final static Property SrvPartnerId = new Property(6, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        /**
         * Declared as primitive long, matching the NOT NULL column and the unchecked bind and read
         * of partnerId.
         */
        public final static Property PartnerId = new Property(7, long.class, "partnerId", false, "PARTNER_ID");
    };

    /**
     * Built lazily on the first relation lookup and reused afterwards; it is written only while
     * holding this DAO's monitor.
     */
    private Query<PartnerExtProperties> partner_PartnerExtPropertiesQuery;

    public PartnerExtPropertiesDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class and is not stored, so entities from this DAO get no
     * session.
     */
    public PartnerExtPropertiesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PARTNER_ID is the only NOT NULL column; bindValues always binds it, so inserts do not
        // fail on it.
        db.execSQL("CREATE TABLE " + constraint + "'PartnerExtProperties' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'TITLE' TEXT," + // 2: title
                "'VALUE' TEXT," + // 3: value
                "'SRV_MODIFIED' INTEGER," + // 4: srvModified
                "'SRV_PARTNER_EXT_PROPERTIES_ID' INTEGER," + // 5: srvPartnerExtPropertiesId
                "'SRV_PARTNER_ID' INTEGER," + // 6: srvPartnerId
                "'PARTNER_ID' INTEGER NOT NULL );"); // 7: partnerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PartnerExtProperties'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PartnerExtProperties entity) {
        // Clearing is needed because null fields are skipped, not bound; otherwise the previous
        // entity's values would leak into this row.
        stmt.clearBindings();
 
        // Left unbound when null, so AUTOINCREMENT assigns the id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            // Stored as epoch milliseconds.
            stmt.bindLong(5, srvModified.getTime());
        }
 
        Long srvPartnerExtPropertiesId = entity.getSrvPartnerExtPropertiesId();
        if (srvPartnerExtPropertiesId != null) {
            stmt.bindLong(6, srvPartnerExtPropertiesId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(7, srvPartnerId);
        }
        // Bound without a null check because the column is NOT NULL and the property is a
        // primitive long.
        stmt.bindLong(8, entity.getPartnerId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, so the reader also works when this table's columns sit later in
        // a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PartnerExtProperties readEntity(Cursor cursor, int offset) {
        // The last argument, partnerId, is read without isNull because its column cannot be NULL.
        PartnerExtProperties entity = new PartnerExtProperties( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // value
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // srvModified
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // srvPartnerExtPropertiesId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // srvPartnerId
            cursor.getLong(offset + 7) // partnerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PartnerExtProperties entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSrvModified(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSrvPartnerExtPropertiesId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSrvPartnerId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPartnerId(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PartnerExtProperties entity, long rowId) {
        // The insert's row id equals the INTEGER PRIMARY KEY id, so it is written back into the
        // entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PartnerExtProperties entity) {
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
        // Marks entities as modifiable in place, as the setter-based readEntity needs.
        return true;
    }
    
    /** Internal query to resolve the "partnerExtProperties" to-many relationship of Partner. */
    public List<PartnerExtProperties> _queryPartner_PartnerExtProperties(long partnerId) {
        // The lock ensures that only one thread builds and stores the cached query, so it is built
        // once per DAO instance.
        synchronized (this) {
            if (partner_PartnerExtPropertiesQuery == null) {
                QueryBuilder<PartnerExtProperties> queryBuilder = queryBuilder();
                // eq(null) leaves parameter 0 as a placeholder that each call fills. A concrete
                // value here would freeze the first caller's partner id into the cached query.
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_PartnerExtPropertiesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setParameter on one thread
        // does not change another thread's lookup.
        Query<PartnerExtProperties> query = partner_PartnerExtPropertiesQuery.forCurrentThread();
        // For partnerId 7 this lists the rows whose PARTNER_ID is 7, or an empty list if there are
        // none.
        query.setParameter(0, partnerId);
        return query.list();
    }

}
