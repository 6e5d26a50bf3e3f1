/*
 * Maps Category objects to a seven-column SQLite table for greenDAO's AbstractDao. bindValues
 * writes an object into a statement by column position, the two readEntity methods and readKey
 * read rows back from a cursor at a given offset, and updateKeyAfterInsert stores the new row id
 * in the object. Text fields are bound as strings and the date as a millisecond long. No column
 * except the primary key carries a constraint, so every other field may be NULL. Entities attached
 * through this DAO receive the session it was built with.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.Category;

/** 
 * DAO for table "Category".
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "Category";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property ImageSmall = new Property(3, String.class, "imageSmall", false, "IMAGE_SMALL");
        /**
         * The column is named ORDER, a reserved SQL word; createTable quotes it as 'ORDER', and
         * any hand-written SQL against this table must quote it too.
         */
        public final static Property Order = new Property(4, Long.class, "order", false, "ORDER");
        public final static Property SrvModified = new Property(5, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvCategoryId = new Property(6, Long.class, "srvCategoryId", false, "SRV_CATEGORY_ID");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity then hands null to each entity.
     */
    private DaoSession daoSession;

    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, execSQL fails on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'Category' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'IMAGE_URL' TEXT," + // 2: imageUrl
                "'IMAGE_SMALL' TEXT," + // 3: imageSmall
                "'ORDER' INTEGER," + // 4: order
                "'SRV_MODIFIED' INTEGER," + // 5: srvModified
                "'SRV_CATEGORY_ID' INTEGER);"); // 6: srvCategoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Category'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // Clearing stops a reused statement from keeping an earlier entity's value where this
        // entity's field is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            // Strings are bound with bindString; an empty string is stored as empty text, which is
            // distinct from NULL.
            stmt.bindString(2, title);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        String imageSmall = entity.getImageSmall();
        if (imageSmall != null) {
            stmt.bindString(4, imageSmall);
        }
 
        Long order = entity.getOrder();
        if (order != null) {
            // Position 5 is ORDER; positions are the property index plus one.
            stmt.bindLong(5, order);
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            // A srvModified whose getTime() is 3000 is stored as 3000 and read back as new
            // Date(3000).
            stmt.bindLong(6, srvModified.getTime());
        }
 
        Long srvCategoryId = entity.getSrvCategoryId();
        if (srvCategoryId != null) {
            stmt.bindLong(7, srvCategoryId);
        }
    }

    @Override
    protected void attachEntity(Category entity) {
        super.attachEntity(entity);
        // Runs after the base class handles the entity and gives it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id at offset and returns null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // offset lets the same code read a Category from a wider cursor in which its columns start
        // later.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageSmall
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // order
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // srvModified
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // srvCategoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refreshes an existing object in place in the same column order as the constructor;
        // isEntityUpdateable returning true lets the base class use this.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageSmall(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrder(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSrvModified(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setSrvCategoryId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        // id is the INTEGER PRIMARY KEY, so it equals SQLite's row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Category entity) {
        // A null entity returns a null key.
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
