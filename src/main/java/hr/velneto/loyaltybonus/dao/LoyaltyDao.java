/*
 * Maps Loyalty entities to and from the Loyalty SQLite table through the hooks that greenDAO's
 * AbstractDao calls during inserts, loads and updates. bindValues writes an entity into a prepared
 * statement. readKey and both readEntity overloads read a cursor row back into an entity.
 * updateKeyAfterInsert copies the generated row id onto the entity. Properties, createTable,
 * bindValues and readEntity must keep the same column order, because each of them addresses
 * columns by position rather than by name.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.Loyalty;

/** 
 * DAO for table "Loyalty".
*/
public class LoyaltyDao extends AbstractDao<Loyalty, Long> {

    public static final String TABLENAME = "Loyalty";

    /**
     * Properties of entity Loyalty.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column position. It is the cursor offset used
         * by readEntity, and one less than the statement index used by bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Policy = new Property(2, String.class, "policy", false, "POLICY");
        public final static Property SrvModified = new Property(3, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvLoyaltyId = new Property(4, Long.class, "srvLoyaltyId", false, "SRV_LOYALTY_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands the entity
     * a null session.
     */
    private DaoSession daoSession;

    public LoyaltyDao(DaoConfig config) {
        super(config);
    }
    
    public LoyaltyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The AUTOINCREMENT key means an entity inserted with a null id receives a fresh row id,
        // which updateKeyAfterInsert writes back.
        db.execSQL("CREATE TABLE " + constraint + "'Loyalty' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'POLICY' TEXT," + // 2: policy
                "'SRV_MODIFIED' INTEGER," + // 3: srvModified
                "'SRV_LOYALTY_ID' INTEGER);"); // 4: srvLoyaltyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Loyalty'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Loyalty entity) {
        // The statement is reused between entities, so a field left unbound below becomes SQL
        // NULL. Without this clear it would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String policy = entity.getPolicy();
        if (policy != null) {
            stmt.bindString(3, policy);
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            // Dates are stored as epoch milliseconds, the same long that readEntity turns back
            // into a Date.
            stmt.bindLong(4, srvModified.getTime());
        }
 
        Long srvLoyaltyId = entity.getSrvLoyaltyId();
        if (srvLoyaltyId != null) {
            stmt.bindLong(5, srvLoyaltyId);
        }
    }

    @Override
    protected void attachEntity(Loyalty entity) {
        super.attachEntity(entity);
        // Gives the entity the session stored by the two-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0 because id is property 0; the offset lets the same code
        // read rows where this table's columns do not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Loyalty readEntity(Cursor cursor, int offset) {
        // Every column is null-checked before it is read, so a NULL column stays null instead of
        // becoming a number or a Date.
        Loyalty entity = new Loyalty( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // policy
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // srvModified
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // srvLoyaltyId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Loyalty entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPolicy(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSrvModified(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSrvLoyaltyId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Loyalty entity, long rowId) {
        // rowId is the id SQLite assigned. Setting it on the entity lets later updates and deletes
        // of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Loyalty entity) {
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
    
}
