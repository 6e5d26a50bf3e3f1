/*
 * Maps Office entities to and from the SQLite table Office on top of greenDAO's AbstractDao, whose
 * base code calls bindValues to write a row and readKey/readEntity to read one back. The
 * Properties ordinals, the createTable column order, the 1-based bind indices and the cursor
 * offsets all follow one sixteen-column order, so a change to one must be made in all of them.
 * Offices belonging to one partner are listed through a query that is built once and cached. Deep
 * loading uses a cached SQL prefix that left-joins the Partner table, so each Office can come back
 * with its Partner already set.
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

import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "Office".
*/
public class OfficeDao extends AbstractDao<Office, Long> {

    public static final String TABLENAME = "Office";

    /**
     * Properties of entity Office.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's ordinal is its column index in the table and in every cursor read; only
         * Id carries the primary-key flag (true), and its column keeps the lowercase name id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property RenderTemplate = new Property(3, String.class, "renderTemplate", false, "RENDER_TEMPLATE");
        public final static Property Latitude = new Property(4, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, Double.class, "longitude", false, "LONGITUDE");
        public final static Property BusinessHours = new Property(6, String.class, "businessHours", false, "BUSINESS_HOURS");
        public final static Property MapIcon = new Property(7, String.class, "mapIcon", false, "MAP_ICON");
        public final static Property Image = new Property(8, String.class, "image", false, "IMAGE");
        public final static Property ReservationImage = new Property(9, String.class, "reservationImage", false, "RESERVATION_IMAGE");
        /**
         * Date properties live in INTEGER columns as milliseconds since the epoch, not as text.
         */
        public final static Property ValidFrom = new Property(10, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(11, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(12, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvOfficeId = new Property(13, Long.class, "srvOfficeId", false, "SRV_OFFICE_ID");
        public final static Property SrvPartnerId = new Property(14, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        /**
         * The only primitive long here, matching the NOT NULL PARTNER_ID column, so it is written
         * and read without a null check.
         */
        public final static Property PartnerId = new Property(15, long.class, "partnerId", false, "PARTNER_ID");
    };

    /**
     * Set only by the two-argument constructor; it is handed to each attached Office and used to
     * reach PartnerDao for deep loading, so the deep methods need an instance built with a
     * session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryPartner_Offices and reused for every later partner.
     */
    private Query<Office> partner_OfficesQuery;

    public OfficeDao(DaoConfig config) {
        super(config);
    }
    
    public OfficeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call can run against a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring id INTEGER PRIMARY KEY AUTOINCREMENT makes it the SQLite rowid, so inserting
        // an Office whose id is null gets a fresh value that updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'Office' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TEXT' TEXT," + // 1: text
                "'ADDRESS' TEXT," + // 2: address
                "'RENDER_TEMPLATE' TEXT," + // 3: renderTemplate
                "'LATITUDE' REAL," + // 4: latitude
                "'LONGITUDE' REAL," + // 5: longitude
                "'BUSINESS_HOURS' TEXT," + // 6: businessHours
                "'MAP_ICON' TEXT," + // 7: mapIcon
                "'IMAGE' TEXT," + // 8: image
                "'RESERVATION_IMAGE' TEXT," + // 9: reservationImage
                "'VALID_FROM' INTEGER," + // 10: validFrom
                "'VALID_TO' INTEGER," + // 11: validTo
                "'SRV_MODIFIED' INTEGER," + // 12: srvModified
                "'SRV_OFFICE_ID' INTEGER," + // 13: srvOfficeId
                "'SRV_PARTNER_ID' INTEGER," + // 14: srvPartnerId
                "'PARTNER_ID' INTEGER NOT NULL );"); // 15: partnerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Office'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Office entity) {
        // The statement is reused across entities, so bindings are cleared first; a null field
        // below is then left unbound and written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above each Property ordinal: id (ordinal 0) goes to
            // index 1 and partnerId (ordinal 15) to index 16.
            stmt.bindLong(1, id);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
 
        String renderTemplate = entity.getRenderTemplate();
        if (renderTemplate != null) {
            stmt.bindString(4, renderTemplate);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(5, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
 
        String businessHours = entity.getBusinessHours();
        if (businessHours != null) {
            stmt.bindString(7, businessHours);
        }
 
        String mapIcon = entity.getMapIcon();
        if (mapIcon != null) {
            stmt.bindString(8, mapIcon);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(9, image);
        }
 
        String reservationImage = entity.getReservationImage();
        if (reservationImage != null) {
            stmt.bindString(10, reservationImage);
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // Dates are written as getTime() milliseconds, and readEntity rebuilds them with new
            // Date(long), so a value round-trips exactly to the millisecond.
            stmt.bindLong(11, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(12, validTo.getTime());
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(13, srvModified.getTime());
        }
 
        Long srvOfficeId = entity.getSrvOfficeId();
        if (srvOfficeId != null) {
            stmt.bindLong(14, srvOfficeId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(15, srvPartnerId);
        }
        // partnerId is a primitive over a NOT NULL column, so it is bound unconditionally; a value
        // never set is written as 0.
        stmt.bindLong(16, entity.getPartnerId());
    }

    @Override
    protected void attachEntity(Office entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session after the base class has attached it; an instance
        // built with the one-argument constructor passes null here.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, so it is read at offset + 0; a NULL id
        // yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Office readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row: 0 for a plain query, or past an
        // earlier table's columns in a joined row. Each nullable column is tested with isNull
        // first so NULL stays null instead of becoming a number.
        Office entity = new Office( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // renderTemplate
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // latitude
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // longitude
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // businessHours
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mapIcon
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // image
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // reservationImage
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // validFrom
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // validTo
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // srvModified
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // srvOfficeId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // srvPartnerId
            cursor.getLong(offset + 15) // partnerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Office entity, int offset) {
        // Refreshes an existing instance in place using the same offsets and null handling as the
        // constructor form above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRenderTemplate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setBusinessHours(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMapIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReservationImage(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setValidFrom(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setValidTo(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setSrvModified(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setSrvOfficeId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSrvPartnerId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setPartnerId(cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Office entity, long rowId) {
        // Because id is the rowid alias, the rowid returned by the insert is the id; it is stored
        // on the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Office entity) {
        // A null entity gives a null key instead of an exception.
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
    
    /** Internal query to resolve the "offices" to-many relationship of Partner. */
    public List<Office> _queryPartner_Offices(long partnerId) {
        // Only the creation of the shared query is synchronized; it is built once with a null
        // placeholder for PARTNER_ID and reused for every partner.
        synchronized (this) {
            if (partner_OfficesQuery == null) {
                QueryBuilder<Office> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_OfficesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter does not
        // race with other threads. Parameter 0 is the single where condition; partnerId 7, for
        // example, lists the Office rows whose PARTNER_ID is 7.
        Query<Office> query = partner_OfficesQuery.forCurrentThread();
        query.setParameter(0, partnerId);
        return query.list();
    }

    /**
     * SQL prefix shared by the deep methods, built on first call and then kept for the life of
     * this DAO.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Office columns under alias T come first and Partner columns under T0 follow;
            // loadCurrentDeep relies on this order to split each row.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPartnerDao().getAllColumns());
            builder.append(" FROM Office T");
            // LEFT JOIN keeps offices whose PARTNER_ID matches no Partner row, with NULL Partner
            // columns. The trailing space lets callers append a WHERE clause directly.
            builder.append(" LEFT JOIN Partner T0 ON T.'PARTNER_ID'=T0.'id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Office loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock tells the base class whether to lock the identity scope itself;
        // loadAllDeepFromCursor passes false because it already holds the lock.
        Office entity = loadCurrent(cursor, 0, lock);
        // Partner columns start right after Office's sixteen, so offset is 16 and the Partner id
        // is read from cursor column 16.
        int offset = getAllColumns().length;

        Partner partner = loadCurrentOther(daoSession.getPartnerDao(), cursor, offset);
        // When the join found no Partner, the entity's partner is left as it was rather than set
        // to null.
        if (partner != null) {
            entity.setPartner(partner);
        }

        return entity;    
    }

    public Office loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Appends a WHERE on T's key column compared to a ? placeholder, which is bound to the key
        // as a decimal string; key 42, for example, binds "42".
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
    
    /** Reads all available rows from the given cursor and returns a list of new Office objects. */
    public List<Office> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor skips the block below, so no lock is taken and an empty list is
        // returned.
        int count = cursor.getCount();
        List<Office> list = new ArrayList<Office>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch and sized for count
                // entries, instead of being locked per row.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps a failure on one row from leaving the scope locked.
                // The cursor stays open here; loadDeepAllAndCloseCursor closes it.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Office> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Office> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the prefix's trailing space, so it must bring its own
        // keyword and use the T and T0 aliases, e.g. "WHERE T.'TEXT'=?"; its ? placeholders take
        // selectionArg in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
