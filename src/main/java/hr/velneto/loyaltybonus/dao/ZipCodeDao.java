/*
 * Maps ZipCode entities to and from rows of the SQLite table "ZipCode" for the greenDAO framework.
 * Each of the eight fields has a fixed position, and four places must agree on it: the Properties
 * ordinals, the column order in createTable, the 1-based statement indexes in bindValues and the
 * cursor offsets in readEntity. Dates are stored as INTEGER millisecond values and turned back
 * into Date objects on read. Null fields are left unbound so they are written as NULL. After an
 * insert, updateKeyAfterInsert copies the generated row id into the entity.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.ZipCode;

/** 
 * DAO for table "ZipCode".
*/
public class ZipCodeDao extends AbstractDao<ZipCode, Long> {

    /**
     * Must match the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "ZipCode";

    /**
     * Properties of entity ZipCode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used by readEntity; the fourth marks id as the
         * primary key, and its column name is lowercase "id", unlike the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Zip = new Property(1, String.class, "zip", false, "ZIP");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * The three Date properties are stored in INTEGER columns as milliseconds.
         */
        public final static Property ValidFrom = new Property(3, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(4, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModifiedDate = new Property(5, java.util.Date.class, "srvModifiedDate", false, "SRV_MODIFIED_DATE");
        public final static Property SrvZipCodeId = new Property(6, Long.class, "srvZipCodeId", false, "SRV_ZIP_CODE_ID");
        public final static Property SrvCityId = new Property(7, Long.class, "srvCityId", false, "SRV_CITY_ID");
    };

    public ZipCodeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes the session as well as the config and hands both to AbstractDao.
     */
    public ZipCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring id as INTEGER PRIMARY KEY makes it the SQLite row id, which
        // updateKeyAfterInsert relies on; reordering these columns requires changing every index
        // in this class.
        db.execSQL("CREATE TABLE " + constraint + "'ZipCode' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ZIP' TEXT," + // 1: zip
                "'NAME' TEXT," + // 2: name
                "'VALID_FROM' INTEGER," + // 3: validFrom
                "'VALID_TO' INTEGER," + // 4: validTo
                "'SRV_MODIFIED_DATE' INTEGER," + // 5: srvModifiedDate
                "'SRV_ZIP_CODE_ID' INTEGER," + // 6: srvZipCodeId
                "'SRV_CITY_ID' INTEGER);"); // 7: srvCityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZipCode'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ZipCode entity) {
        // Clearing first sets every parameter to NULL, so a null field skipped below is stored as
        // NULL instead of a value left over from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes are 1-based, one above the Property ordinal: id has ordinal 0 and
            // binds at 1, srvCityId has ordinal 7 and binds at 8.
            stmt.bindLong(1, id);
        }
 
        String zip = entity.getZip();
        if (zip != null) {
            stmt.bindString(2, zip);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // Stored as Date.getTime(), for example new Date(1000) is written as 1000.
            stmt.bindLong(4, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(5, validTo.getTime());
        }
 
        java.util.Date srvModifiedDate = entity.getSrvModifiedDate();
        if (srvModifiedDate != null) {
            stmt.bindLong(6, srvModifiedDate.getTime());
        }
 
        Long srvZipCodeId = entity.getSrvZipCodeId();
        if (srvZipCodeId != null) {
            stmt.bindLong(7, srvZipCodeId);
        }
 
        Long srvCityId = entity.getSrvCityId();
        if (srvCityId != null) {
            stmt.bindLong(8, srvCityId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first ZipCode column at offset; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ZipCode readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so column k is read at
        // offset + k; NULL gives null, and INTEGER dates become new Date(millis).
        ZipCode entity = new ZipCode( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // zip
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // validFrom
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // validTo
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // srvModifiedDate
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // srvZipCodeId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // srvCityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ZipCode entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column mapping
        // as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setZip(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValidFrom(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setValidTo(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSrvModifiedDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setSrvZipCodeId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSrvCityId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ZipCode entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so later update and delete
        // calls can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ZipCode entity) {
        // A null entity gives a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update operations for this entity type.
        return true;
    }
    
}
