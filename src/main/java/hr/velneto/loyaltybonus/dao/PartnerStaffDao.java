/*
 * Maps PartnerStaff objects to and from the five-column table "PartnerStaff" for the base DAO
 * class. The columns are an auto-assigned id, a modification date in milliseconds, two nullable
 * server ids and a required PARTNER_ID. The Properties ordinals, the CREATE column order, the bind
 * positions and the cursor offsets must change together. The session reaches only the base class,
 * and no relation query is defined here.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.PartnerStaff;

/** 
 * DAO for table "PartnerStaff".
*/
public class PartnerStaffDao extends AbstractDao<PartnerStaff, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "PartnerStaff";

    /**
     * Properties of entity PartnerStaff.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property SrvModified = new Property(1, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvPartnerStaffId = new Property(2, Long.class, "srvPartnerStaffId", false, "SRV_PARTNER_STAFF_ID");
        public final static Property SrvPartnerId = new Property(3, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        /**
         * A primitive long, matching the NOT NULL PARTNER_ID column that is always bound and read
         * without a null check.
         */
        public final static Property PartnerId = new Property(4, long.class, "partnerId", false, "PARTNER_ID");
    };

    public PartnerStaffDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the base class only; entities of this DAO are not given it.
     */
    public PartnerStaffDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT assigns the id when it is left NULL; PARTNER_ID must always receive a
        // value.
        db.execSQL("CREATE TABLE " + constraint + "'PartnerStaff' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SRV_MODIFIED' INTEGER," + // 1: srvModified
                "'SRV_PARTNER_STAFF_ID' INTEGER," + // 2: srvPartnerStaffId
                "'SRV_PARTNER_ID' INTEGER," + // 3: srvPartnerId
                "'PARTNER_ID' INTEGER NOT NULL );"); // 4: partnerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PartnerStaff'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PartnerStaff entity) {
        // Clearing is required because null fields are skipped, so stale values from the last
        // bound entity would otherwise be written.
        stmt.clearBindings();
 
        // Left unbound when null so that SQLite assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            // Stored as epoch milliseconds, the same form readEntity turns back into a Date.
            stmt.bindLong(2, srvModified.getTime());
        }
 
        Long srvPartnerStaffId = entity.getSrvPartnerStaffId();
        if (srvPartnerStaffId != null) {
            stmt.bindLong(3, srvPartnerStaffId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(4, srvPartnerId);
        }
        // Always bound, at position 5, the last column.
        stmt.bindLong(5, entity.getPartnerId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset, so this also works when the row is part of a wider
        // join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PartnerStaff readEntity(Cursor cursor, int offset) {
        // partnerId is the only field read without an isNull check, since its column is NOT NULL.
        PartnerStaff entity = new PartnerStaff( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // srvModified
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // srvPartnerStaffId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // srvPartnerId
            cursor.getLong(offset + 4) // partnerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PartnerStaff entity, int offset) {
        // Updates an existing instance in place with the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrvModified(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSrvPartnerStaffId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSrvPartnerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPartnerId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PartnerStaff entity, long rowId) {
        // The row id of an INTEGER PRIMARY KEY table equals the id, so it becomes the entity's
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PartnerStaff entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares entities modifiable in place, as the setter-based readEntity requires.
        return true;
    }
    
}
