/*
 * Maps City entities to and from the City table of an SQLite database through greenDAO. The static
 * methods create and drop the table, bindValues writes an entity's fields into a prepared
 * statement, and readKey and the two readEntity methods rebuild the key or the whole entity from a
 * cursor row. Every part shares one column order, and it must stay in step: the Properties
 * ordinals 0 to 5, the CREATE TABLE column order, the one-based bind indexes and the zero-based
 * cursor offsets. Dates are stored as INTEGER milliseconds and turned back into Date objects on
 * reading.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.City;

/** 
 * DAO for table "City".
*/
public class CityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "City";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives an ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position in createTable, so adding a column means changing
         * Properties, createTable, bindValues and both readEntity methods together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ValidFrom = new Property(2, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(3, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(4, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvCityId = new Property(5, Long.class, "srvCityId", false, "SRV_CITY_ID");
    };

    public CityDao(DaoConfig config) {
        super(config);
    }
    
    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false a second call makes
        // SQLite report an error instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The id column is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a NULL id
        // gets a new rowid that has never been used before in this table. The date columns are
        // INTEGER because they hold epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'City' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'VALID_FROM' INTEGER," + // 2: validFrom
                "'VALID_TO' INTEGER," + // 3: validTo
                "'SRV_MODIFIED' INTEGER," + // 4: srvModified
                "'SRV_CITY_ID' INTEGER);"); // 5: srvCityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'City'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, City entity) {
        // clearBindings sets every parameter back to NULL. A field skipped below because it is
        // null is therefore written as NULL, rather than keeping a value bound earlier on the same
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so parameter 1 is column 0 (id). A null id stays
            // unbound, which lets SQLite assign the key on insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // A Date becomes milliseconds since the epoch; a Date one second after the epoch is
            // stored as 1000.
            stmt.bindLong(3, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(4, validTo.getTime());
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(5, srvModified.getTime());
        }
 
        Long srvCityId = entity.getSrvCityId();
        if (srvCityId != null) {
            stmt.bindLong(6, srvCityId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and it is zero in a plain
        // query over City. The key is column 0, and a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public City readEntity(Cursor cursor, int offset) {
        // Builds a new City from the six columns offset to offset+5. Each column is checked with
        // isNull first because getLong on a NULL column does not yield null, which would turn a
        // missing date or id into a number.
        City entity = new City( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // validFrom
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // validTo
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // srvModified
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // srvCityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // Refills an existing object in place with the same null handling, so a caller holding
        // that object sees the row's current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValidFrom(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setValidTo(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSrvModified(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSrvCityId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(City entity, long rowId) {
        // Receives the rowid SQLite assigned on insert and stores it in the entity, so later
        // updates and deletes of that object use the right key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(City entity) {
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
        // Returning true lets the DAO run UPDATE on City rows that already exist.
        return true;
    }
    
}
