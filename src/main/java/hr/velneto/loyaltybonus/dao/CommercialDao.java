/*
 * Maps Commercial entities to the Commercial table in the same way as the other DAOs, with one
 * difference. partnerId is a primitive long held in a NOT NULL column, so it is always bound and
 * read without a null check. The class also answers the to-many lookup from a partner to its
 * commercials: _queryPartner_Commercials filters rows on PARTNER_ID, builds its query on the first
 * call and reuses it afterwards. Column positions in Properties, createTable, bindValues and both
 * readEntity methods must stay aligned.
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

import hr.velneto.loyaltybonus.model.Commercial;

import java.util.List;

/** 
 * DAO for table "Commercial".
*/
public class CommercialDao extends AbstractDao<Commercial, Long> {

    public static final String TABLENAME = "Commercial";

    /**
     * Properties of entity Commercial.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property SrvModified = new Property(1, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvCommercialId = new Property(2, Long.class, "srvCommercialId", false, "SRV_COMMERCIAL_ID");
        public final static Property SrvPartnerId = new Property(3, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        /**
         * PartnerId uses long.class rather than Long.class, which is why bindValues and readEntity
         * treat it as never null.
         */
        public final static Property PartnerId = new Property(4, long.class, "partnerId", false, "PARTNER_ID");
    };

    /**
     * Built lazily on the first call of _queryPartner_Commercials and kept for the DAO's lifetime.
     * It is assigned only while the DAO's monitor is held.
     */
    private Query<Commercial> partner_CommercialsQuery;

    public CommercialDao(DaoConfig config) {
        super(config);
    }
    
    public CommercialDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PARTNER_ID is declared NOT NULL to match the primitive field; every other column,
        // including SRV_PARTNER_ID, accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'Commercial' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SRV_MODIFIED' INTEGER," + // 1: srvModified
                "'SRV_COMMERCIAL_ID' INTEGER," + // 2: srvCommercialId
                "'SRV_PARTNER_ID' INTEGER," + // 3: srvPartnerId
                "'PARTNER_ID' INTEGER NOT NULL );"); // 4: partnerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Commercial'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Commercial entity) {
        // Resets all parameters to NULL, so null fields skipped below are not filled with values
        // from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(2, srvModified.getTime());
        }
 
        Long srvCommercialId = entity.getSrvCommercialId();
        if (srvCommercialId != null) {
            stmt.bindLong(3, srvCommercialId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(4, srvPartnerId);
        }
        // There is no null check because a primitive cannot be null. An unset field holds 0 and is
        // bound as 0, not as NULL.
        stmt.bindLong(5, entity.getPartnerId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Commercial readEntity(Cursor cursor, int offset) {
        // Builds a Commercial from columns offset to offset+4. Column 4 is read straight with
        // getLong because the NOT NULL constraint keeps it from being NULL.
        Commercial entity = new Commercial( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // srvModified
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // srvCommercialId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // srvPartnerId
            cursor.getLong(offset + 4) // partnerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Commercial entity, int offset) {
        // Overwrites every field of the given object, including partnerId, from the same five
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrvModified(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSrvCommercialId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSrvPartnerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPartnerId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Commercial entity, long rowId) {
        // Copies the rowid assigned on insert into the entity, so the object carries its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Commercial entity) {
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
    
    /** Internal query to resolve the "commercials" to-many relationship of Partner. */
    public List<Commercial> _queryPartner_Commercials(long partnerId) {
        // The lock stops two threads from both seeing null and building the query twice. Only
        // construction is guarded; running the query below happens outside the lock.
        synchronized (this) {
            if (partner_CommercialsQuery == null) {
                QueryBuilder<Commercial> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder parameter at index 0 that is filled on each call,
                // so one built query serves every partner id.
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_CommercialsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns the Query instance belonging to the calling thread. Setting its
        // parameter therefore does not disturb the same query in use on another thread.
        Query<Commercial> query = partner_CommercialsQuery.forCurrentThread();
        // Example: partnerId 7 fills parameter 0, and list() returns the Commercial rows whose
        // PARTNER_ID is 7, or an empty list if there are none.
        query.setParameter(0, partnerId);
        return query.list();
    }

}
