/*
 * Maps MessageLike rows to and from the MessageLike table through greenDAO's AbstractDao hooks;
 * each row belongs to a wall message through the required WALL_MESSAGE_ID column. bindValues
 * writes the nine fields of an entity into a reused statement. The readEntity overloads build or
 * refresh an entity from a cursor at a given column offset, and updateKeyAfterInsert stores the
 * generated id. _queryWallMessage_MessageLikes lists the likes of one wall message with a query
 * that is built once and then copied for each calling thread. Property ordinals, table column
 * order, bind indexes and cursor offsets all describe the same positions and must change together.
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

import hr.velneto.loyaltybonus.model.MessageLike;

import java.util.List;

/** 
 * DAO for table "MessageLike".
*/
public class MessageLikeDao extends AbstractDao<MessageLike, Long> {

    public static final String TABLENAME = "MessageLike";

    /**
     * Properties of entity MessageLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property FullName = new Property(1, String.class, "fullName", false, "FULL_NAME");
        public final static Property UserImage = new Property(2, String.class, "userImage", false, "USER_IMAGE");
        public final static Property SrvCreatedDate = new Property(3, java.util.Date.class, "srvCreatedDate", false, "SRV_CREATED_DATE");
        public final static Property SrvModifiedDate = new Property(4, java.util.Date.class, "srvModifiedDate", false, "SRV_MODIFIED_DATE");
        public final static Property SrvMessageLikeId = new Property(5, Long.class, "srvMessageLikeId", false, "SRV_MESSAGE_LIKE_ID");
        public final static Property SrvWallMessageId = new Property(6, Long.class, "srvWallMessageId", false, "SRV_WALL_MESSAGE_ID");
        public final static Property SrvUserId = new Property(7, Long.class, "srvUserId", false, "SRV_USER_ID");
        /**
         * Declared as primitive long, unlike the other ids, so this value is never null. The table
         * marks the column NOT NULL, bindValues always binds it, and readEntity reads it without a
         * null check.
         */
        public final static Property WallMessageId = new Property(8, long.class, "wallMessageId", false, "WALL_MESSAGE_ID");
    };

    /**
     * Built on the first call of _queryWallMessage_MessageLikes and reused afterwards; the build
     * is guarded by this DAO's monitor.
     */
    private Query<MessageLike> wallMessage_MessageLikesQuery;

    public MessageLikeDao(DaoConfig config) {
        super(config);
    }
    
    public MessageLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only WALL_MESSAGE_ID is declared NOT NULL. The id autoincrements, and every other column
        // may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MessageLike' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'FULL_NAME' TEXT," + // 1: fullName
                "'USER_IMAGE' TEXT," + // 2: userImage
                "'SRV_CREATED_DATE' INTEGER," + // 3: srvCreatedDate
                "'SRV_MODIFIED_DATE' INTEGER," + // 4: srvModifiedDate
                "'SRV_MESSAGE_LIKE_ID' INTEGER," + // 5: srvMessageLikeId
                "'SRV_WALL_MESSAGE_ID' INTEGER," + // 6: srvWallMessageId
                "'SRV_USER_ID' INTEGER," + // 7: srvUserId
                "'WALL_MESSAGE_ID' INTEGER NOT NULL );"); // 8: wallMessageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MessageLike'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageLike entity) {
        // The statement is reused across entities, so this clear turns any field skipped below
        // into SQL NULL rather than a value left over from the previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(2, fullName);
        }
 
        String userImage = entity.getUserImage();
        if (userImage != null) {
            stmt.bindString(3, userImage);
        }
 
        java.util.Date srvCreatedDate = entity.getSrvCreatedDate();
        if (srvCreatedDate != null) {
            // Both server dates are stored as epoch milliseconds from Date.getTime and are rebuilt
            // with new Date(long) when read.
            stmt.bindLong(4, srvCreatedDate.getTime());
        }
 
        java.util.Date srvModifiedDate = entity.getSrvModifiedDate();
        if (srvModifiedDate != null) {
            stmt.bindLong(5, srvModifiedDate.getTime());
        }
 
        Long srvMessageLikeId = entity.getSrvMessageLikeId();
        if (srvMessageLikeId != null) {
            stmt.bindLong(6, srvMessageLikeId);
        }
 
        Long srvWallMessageId = entity.getSrvWallMessageId();
        if (srvWallMessageId != null) {
            stmt.bindLong(7, srvWallMessageId);
        }
 
        Long srvUserId = entity.getSrvUserId();
        if (srvUserId != null) {
            stmt.bindLong(8, srvUserId);
        }
        // Index 9 is the last column. It is bound unconditionally because the field is a primitive
        // and the column rejects NULL.
        stmt.bindLong(9, entity.getWallMessageId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageLike readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 8 follow the Properties ordinals, and offset lets this read a row whose
        // columns start further right. The null checks keep NULL columns as null objects.
        MessageLike entity = new MessageLike( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fullName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userImage
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // srvCreatedDate
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // srvModifiedDate
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // srvMessageLikeId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // srvWallMessageId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // srvUserId
            cursor.getLong(offset + 8) // wallMessageId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageLike entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFullName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSrvCreatedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSrvModifiedDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSrvMessageLikeId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSrvWallMessageId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSrvUserId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        // No null check here, because the NOT NULL constraint keeps NULL out of this column and
        // the setter takes a primitive.
        entity.setWallMessageId(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageLike entity, long rowId) {
        // Writes the SQLite row id into the entity so the same object can be updated or deleted
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageLike entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that stored MessageLike objects may be updated and
        // refreshed in place.
        return true;
    }
    
    /** Internal query to resolve the "messageLikes" to-many relationship of WallMessage. */
    public List<MessageLike> _queryWallMessage_MessageLikes(long wallMessageId) {
        // Synchronizing the lazy build stops two threads from each creating the query. The
        // per-thread copy below then runs outside the lock.
        synchronized (this) {
            if (wallMessage_MessageLikesQuery == null) {
                QueryBuilder<MessageLike> queryBuilder = queryBuilder();
                // eq(null) leaves a bound placeholder, and setParameter(0, ...) supplies its value
                // on each call.
                queryBuilder.where(Properties.WallMessageId.eq(null));
                wallMessage_MessageLikesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance owned by the calling thread, so setting its
        // parameter cannot disturb a concurrent call on another thread. Example: a wallMessageId
        // of 12 lists every row whose WALL_MESSAGE_ID is 12, and returns an empty list when none
        // match.
        Query<MessageLike> query = wallMessage_MessageLikesQuery.forCurrentThread();
        query.setParameter(0, wallMessageId);
        return query.list();
    }

}
