/*
 * Maps WallMessage rows onto WallMessage objects for greenDAO's AbstractDao. bindValues writes
 * seventeen columns, the readEntity pair and readKey read them back, and updateKeyAfterInsert
 * records the new id. Each message carries three mandatory links, OFFICE_ID, PARTNER_ID and
 * USER_ID, alongside nullable Srv copies. Two cached queries list messages for an office or a
 * partner, and the deep loaders join the Office, Partner and User rows onto each message in that
 * order. The ordinals, CREATE TABLE order, 1-based bind indexes and cursor offsets all share one
 * column order, so any change must keep them aligned.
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
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.WallMessage;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "WallMessage".
*/
public class WallMessageDao extends AbstractDao<WallMessage, Long> {

    public static final String TABLENAME = "WallMessage";

    /**
     * Properties of entity WallMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * FullName, ImageUrl, Message and UserImage are nullable text columns.
         */
        public final static Property FullName = new Property(1, String.class, "fullName", false, "FULL_NAME");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        /**
         * Type and LikesCount are nullable Long values in INTEGER columns.
         */
        public final static Property Type = new Property(4, Long.class, "type", false, "TYPE");
        public final static Property LikesCount = new Property(5, Long.class, "likesCount", false, "LIKES_COUNT");
        public final static Property UserImage = new Property(6, String.class, "userImage", false, "USER_IMAGE");
        /**
         * The three dates are stored as epoch milliseconds in INTEGER columns.
         */
        public final static Property SrvDeleteDate = new Property(7, java.util.Date.class, "srvDeleteDate", false, "SRV_DELETE_DATE");
        public final static Property SrvCreatedDate = new Property(8, java.util.Date.class, "srvCreatedDate", false, "SRV_CREATED_DATE");
        public final static Property SrvModifiedDate = new Property(9, java.util.Date.class, "srvModifiedDate", false, "SRV_MODIFIED_DATE");
        public final static Property SrvWallMessageId = new Property(10, Long.class, "srvWallMessageId", false, "SRV_WALL_MESSAGE_ID");
        public final static Property SrvOfficeId = new Property(11, Long.class, "srvOfficeId", false, "SRV_OFFICE_ID");
        public final static Property SrvPartnerId = new Property(12, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        public final static Property SrvUserId = new Property(13, Long.class, "srvUserId", false, "SRV_USER_ID");
        /**
         * The last three links use primitive long, matching their NOT NULL columns.
         */
        public final static Property OfficeId = new Property(14, long.class, "officeId", false, "OFFICE_ID");
        public final static Property PartnerId = new Property(15, long.class, "partnerId", false, "PARTNER_ID");
        public final static Property UserId = new Property(16, long.class, "userId", false, "USER_ID");
    };

    /**
     * Assigned only by the two-argument constructor; getSelectDeep and loadCurrentDeep call its
     * getOfficeDao, getPartnerDao and getUserDao.
     */
    private DaoSession daoSession;

    /**
     * Both cached queries are built on first use and reused, guarded by this instance's monitor.
     */
    private Query<WallMessage> office_WallMessagesQuery;
    private Query<WallMessage> partner_WallMessagesQuery;

    public WallMessageDao(DaoConfig config) {
        super(config);
    }
    
    public WallMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true adds IF NOT EXISTS so creating an existing table does nothing, while false makes it
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'WallMessage' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'FULL_NAME' TEXT," + // 1: fullName
                "'IMAGE_URL' TEXT," + // 2: imageUrl
                "'MESSAGE' TEXT," + // 3: message
                "'TYPE' INTEGER," + // 4: type
                "'LIKES_COUNT' INTEGER," + // 5: likesCount
                "'USER_IMAGE' TEXT," + // 6: userImage
                "'SRV_DELETE_DATE' INTEGER," + // 7: srvDeleteDate
                "'SRV_CREATED_DATE' INTEGER," + // 8: srvCreatedDate
                "'SRV_MODIFIED_DATE' INTEGER," + // 9: srvModifiedDate
                "'SRV_WALL_MESSAGE_ID' INTEGER," + // 10: srvWallMessageId
                "'SRV_OFFICE_ID' INTEGER," + // 11: srvOfficeId
                "'SRV_PARTNER_ID' INTEGER," + // 12: srvPartnerId
                "'SRV_USER_ID' INTEGER," + // 13: srvUserId
                "'OFFICE_ID' INTEGER NOT NULL ," + // 14: officeId
                "'PARTNER_ID' INTEGER NOT NULL ," + // 15: partnerId
                "'USER_ID' INTEGER NOT NULL );"); // 16: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WallMessage'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WallMessage entity) {
        // The statement object is reused, so previous bindings are cleared first; every null field
        // below is skipped and therefore stored as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 holds the id; leaving it unbound for a new message lets AUTOINCREMENT choose
            // the key.
            stmt.bindLong(1, id);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(2, fullName);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        Long likesCount = entity.getLikesCount();
        if (likesCount != null) {
            stmt.bindLong(6, likesCount);
        }
 
        String userImage = entity.getUserImage();
        if (userImage != null) {
            stmt.bindString(7, userImage);
        }
 
        java.util.Date srvDeleteDate = entity.getSrvDeleteDate();
        if (srvDeleteDate != null) {
            // getTime gives epoch milliseconds, which readEntity turns back into a Date.
            stmt.bindLong(8, srvDeleteDate.getTime());
        }
 
        java.util.Date srvCreatedDate = entity.getSrvCreatedDate();
        if (srvCreatedDate != null) {
            stmt.bindLong(9, srvCreatedDate.getTime());
        }
 
        java.util.Date srvModifiedDate = entity.getSrvModifiedDate();
        if (srvModifiedDate != null) {
            stmt.bindLong(10, srvModifiedDate.getTime());
        }
 
        Long srvWallMessageId = entity.getSrvWallMessageId();
        if (srvWallMessageId != null) {
            stmt.bindLong(11, srvWallMessageId);
        }
 
        Long srvOfficeId = entity.getSrvOfficeId();
        if (srvOfficeId != null) {
            stmt.bindLong(12, srvOfficeId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(13, srvPartnerId);
        }
 
        Long srvUserId = entity.getSrvUserId();
        if (srvUserId != null) {
            stmt.bindLong(14, srvUserId);
        }
        // The three mandatory links at indexes 15 to 17 are bound without checks because their
        // getters return primitives.
        stmt.bindLong(15, entity.getOfficeId());
        stmt.bindLong(16, entity.getPartnerId());
        stmt.bindLong(17, entity.getUserId());
    }

    @Override
    protected void attachEntity(WallMessage entity) {
        super.attachEntity(entity);
        // Stores the session in each message the base class attaches.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WallMessage readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so NULL maps to null, while the three link columns at
        // offsets 14 to 16 are read directly. The offset lets this read a message that starts
        // later in a joined row.
        WallMessage entity = new WallMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fullName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // likesCount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userImage
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // srvDeleteDate
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // srvCreatedDate
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // srvModifiedDate
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // srvWallMessageId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // srvOfficeId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // srvPartnerId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // srvUserId
            cursor.getLong(offset + 14), // officeId
            cursor.getLong(offset + 15), // partnerId
            cursor.getLong(offset + 16) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WallMessage entity, int offset) {
        // Overwrites every field of an existing instance, using the same column mapping as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFullName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLikesCount(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUserImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSrvDeleteDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setSrvCreatedDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSrvModifiedDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setSrvWallMessageId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setSrvOfficeId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setSrvPartnerId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setSrvUserId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setOfficeId(cursor.getLong(offset + 14));
        entity.setPartnerId(cursor.getLong(offset + 15));
        entity.setUserId(cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WallMessage entity, long rowId) {
        // In a table with an INTEGER PRIMARY KEY, the SQLite row id is that key, so it is stored
        // as the id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WallMessage entity) {
        // A null entity has no key and yields null.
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
    
    /** Internal query to resolve the "wallMessages" to-many relationship of Office. */
    public List<WallMessage> _queryOffice_WallMessages(long officeId) {
        synchronized (this) {
            // eq(null) stands in for the office id so the query is built with one parameter, which
            // is set on each call.
            if (office_WallMessagesQuery == null) {
                QueryBuilder<WallMessage> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OfficeId.eq(null));
                office_WallMessagesQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own instance from forCurrentThread; an officeId of 2 returns
        // every message with OFFICE_ID = 2.
        Query<WallMessage> query = office_WallMessagesQuery.forCurrentThread();
        query.setParameter(0, officeId);
        return query.list();
    }

    /** Internal query to resolve the "wallMessages" to-many relationship of Partner. */
    public List<WallMessage> _queryPartner_WallMessages(long partnerId) {
        synchronized (this) {
            // Same lazy, synchronized build, on the PARTNER_ID column.
            if (partner_WallMessagesQuery == null) {
                QueryBuilder<WallMessage> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_WallMessagesQuery = queryBuilder.build();
            }
        }
        Query<WallMessage> query = partner_WallMessagesQuery.forCurrentThread();
        // partnerId fills the single parameter; a value of 9 lists the messages with PARTNER_ID =
        // 9.
        query.setParameter(0, partnerId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Columns are listed as WallMessage under T, then Office under T0, Partner under T1
            // and User under T2; loadCurrentDeep walks them in this same order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOfficeDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getPartnerDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getUserDao().getAllColumns());
            builder.append(" FROM WallMessage T");
            // Each LEFT JOIN keeps the message when its linked row is absent, leaving that alias's
            // columns NULL. The trailing space lets a WHERE clause be appended.
            builder.append(" LEFT JOIN Office T0 ON T.'OFFICE_ID'=T0.'id'");
            builder.append(" LEFT JOIN Partner T1 ON T.'PARTNER_ID'=T1.'id'");
            builder.append(" LEFT JOIN User T2 ON T.'USER_ID'=T2.'Id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected WallMessage loadCurrentDeep(Cursor cursor, boolean lock) {
        WallMessage entity = loadCurrent(cursor, 0, lock);
        // WallMessage has 17 columns, so the Office part starts at cursor index 17.
        int offset = getAllColumns().length;

        Office office = loadCurrentOther(daoSession.getOfficeDao(), cursor, offset);
        // A null result, as when no Office row matched, leaves the office unset.
        if (office != null) {
            entity.setOffice(office);
        }
        // Skipping past all Office columns puts the offset at the first Partner column, and the
        // same step after Partner reaches the User columns. This only holds while the SELECT lists
        // the joined tables in this order.
        offset += daoSession.getOfficeDao().getAllColumns().length;

        Partner partner = loadCurrentOther(daoSession.getPartnerDao(), cursor, offset);
        if (partner != null) {
            entity.setPartner(partner);
        }
        offset += daoSession.getPartnerDao().getAllColumns().length;

        // The User part is last, so no further offset step follows.
        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        if (user != null) {
            entity.setUser(user);
        }

        return entity;    
    }

    public WallMessage loadDeep(Long key) {
        // Only one key value is bound below, so entities with a composite key are refused.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T.'id'=?; the key is passed as its decimal string, so 55 becomes "55".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Without a row the result is null. If the first row is not the last, more than one
            // message matched and an exception reports the count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single read does not already hold the identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new WallMessage objects. */
    public List<WallMessage> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<WallMessage> list = new ArrayList<WallMessage>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once and sized for count entries before the loop, so rows load
            // with lock false. The finally block unlocks even if loading a row throws, and an
            // empty cursor skips all of this and gives an empty list.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<WallMessage> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor closes whether loading returns or throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<WallMessage> queryDeep(String where, String... selectionArg) {
        // The where argument is added straight after the SELECT and must name columns through the
        // aliases, e.g. "WHERE T.'USER_ID'=?" with argument "4".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
