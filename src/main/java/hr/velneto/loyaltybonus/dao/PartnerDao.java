/*
 * Maps Partner objects to and from rows of the SQLite table "Partner" for the base DAO class,
 * which runs inserts, updates and loads through the hooks overridden here. The Properties
 * ordinals, the column order in createTable, the 1-based bind positions in bindValues and the
 * cursor offsets in readKey and readEntity all describe the same twelve columns in the same order.
 * A column must therefore be added or moved in every one of them at once. Dates are stored as
 * INTEGER milliseconds, and a null field becomes SQL NULL. The session given to the two-argument
 * constructor is handed to each entity this DAO attaches.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.Partner;

/** 
 * DAO for table "Partner".
*/
public class PartnerDao extends AbstractDao<Partner, Long> {

    /**
     * Must match the quoted table name used literally in createTable and dropTable.
     */
    public static final String TABLENAME = "Partner";

    /**
     * Properties of entity Partner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in every cursor row read below.
         * Id is the only property flagged as primary key, and its column name is lowercase "id",
         * unlike the upper-case names of the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property AboutText = new Property(2, String.class, "aboutText", false, "ABOUT_TEXT");
        public final static Property ImageHeader = new Property(3, String.class, "imageHeader", false, "IMAGE_HEADER");
        public final static Property ImageLogo = new Property(4, String.class, "imageLogo", false, "IMAGE_LOGO");
        public final static Property RenderTemplate = new Property(5, String.class, "renderTemplate", false, "RENDER_TEMPLATE");
        public final static Property BackgroundColor = new Property(6, String.class, "backgroundColor", false, "BACKGROUND_COLOR");
        /**
         * ORDER is an SQL keyword. It works as a column name only because createTable quotes every
         * name, so hand-written SQL that uses it must quote it too.
         */
        public final static Property Order = new Property(7, Long.class, "order", false, "ORDER");
        /**
         * Date properties are stored as millisecond longs from Date.getTime.
         */
        public final static Property ValidFrom = new Property(8, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(9, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(10, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvPartnerId = new Property(11, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * to every entity.
     */
    private DaoSession daoSession;

    public PartnerDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so that attachEntity can give it to each loaded or inserted Partner.
     */
    public PartnerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on an INTEGER PRIMARY KEY lets SQLite assign the id when the insert leaves
        // it NULL, and it does not reuse ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'Partner' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'ABOUT_TEXT' TEXT," + // 2: aboutText
                "'IMAGE_HEADER' TEXT," + // 3: imageHeader
                "'IMAGE_LOGO' TEXT," + // 4: imageLogo
                "'RENDER_TEMPLATE' TEXT," + // 5: renderTemplate
                "'BACKGROUND_COLOR' TEXT," + // 6: backgroundColor
                "'ORDER' INTEGER," + // 7: order
                "'VALID_FROM' INTEGER," + // 8: validFrom
                "'VALID_TO' INTEGER," + // 9: validTo
                "'SRV_MODIFIED' INTEGER," + // 10: srvModified
                "'SRV_PARTNER_ID' INTEGER);"); // 11: srvPartnerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws an SQLException when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Partner'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Partner entity) {
        // The statement is reused from entity to entity, and a null field is skipped rather than
        // bound. Without clearing, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // Position 1 is bound only when id is set; left unbound it is NULL, so SQLite picks a new
        // key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String aboutText = entity.getAboutText();
        if (aboutText != null) {
            stmt.bindString(3, aboutText);
        }
 
        String imageHeader = entity.getImageHeader();
        if (imageHeader != null) {
            stmt.bindString(4, imageHeader);
        }
 
        String imageLogo = entity.getImageLogo();
        if (imageLogo != null) {
            stmt.bindString(5, imageLogo);
        }
 
        String renderTemplate = entity.getRenderTemplate();
        if (renderTemplate != null) {
            stmt.bindString(6, renderTemplate);
        }
 
        String backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            stmt.bindString(7, backgroundColor);
        }
 
        Long order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(8, order);
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // Stored as epoch milliseconds; for example, a date one second after the epoch is
            // written as 1000.
            stmt.bindLong(9, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(10, validTo.getTime());
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(11, srvModified.getTime());
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(12, srvPartnerId);
        }
    }

    @Override
    protected void attachEntity(Partner entity) {
        // The base class registers the entity first, then the entity gets this DAO's session,
        // which is null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset, which lets the same reader work when Partner's
        // columns start partway through a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Partner readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; each isNull check keeps SQL NULL as Java null rather
        // than whatever getLong or getString would return for NULL.
        Partner entity = new Partner( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // aboutText
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageHeader
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageLogo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // renderTemplate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // backgroundColor
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // order
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // validFrom
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // validTo
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // srvModified
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // srvPartnerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Partner entity, int offset) {
        // Overwrites an existing instance in place from the same offsets, so the object identity
        // is kept while its fields are refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAboutText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageHeader(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageLogo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRenderTemplate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBackgroundColor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrder(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setValidFrom(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setValidTo(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setSrvModified(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setSrvPartnerId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Partner entity, long rowId) {
        // Because id is an INTEGER PRIMARY KEY, the row id from the insert is the id itself and is
        // copied back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Partner entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares Partner objects modifiable in place, which fits the setter-based readEntity
        // above.
        return true;
    }
    
}
