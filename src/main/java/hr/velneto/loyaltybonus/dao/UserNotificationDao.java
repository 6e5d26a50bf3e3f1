/*
 * Maps UserNotification objects to rows of a SQLite table named UserNotification, as a greenDAO
 * AbstractDao keyed by a Long row id. bindValues writes an entity's fields into a prepared
 * statement. readKey and the two readEntity methods rebuild or refresh entities from a cursor. The
 * Properties ordinals, the CREATE TABLE column order, the cursor offsets and the bind indexes
 * (ordinal plus one) must all stay in step. Dates are stored as epoch-millisecond integers and
 * Booleans as 1 or 0. Unlike UserDao, this DAO keeps no reference to the session and does not
 * override attachEntity.
 */
package hr.velneto.loyaltybonus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import hr.velneto.loyaltybonus.model.UserNotification;

/** 
 * DAO for table "UserNotification".
*/
public class UserNotificationDao extends AbstractDao<UserNotification, Long> {

    /**
     * Must match the table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "UserNotification";

    /**
     * Properties of entity UserNotification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column here is named lowercase "id". Queries built from this Property use that
         * exact column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * From and To map to columns named FROM and TO. These are SQL keywords, usable as names
         * here only because createTable quotes them.
         */
        public final static Property From = new Property(1, String.class, "from", false, "FROM");
        public final static Property FromImage = new Property(2, String.class, "fromImage", false, "FROM_IMAGE");
        public final static Property FromEmail = new Property(3, String.class, "fromEmail", false, "FROM_EMAIL");
        public final static Property To = new Property(4, String.class, "to", false, "TO");
        public final static Property ToImage = new Property(5, String.class, "toImage", false, "TO_IMAGE");
        public final static Property ToEmail = new Property(6, String.class, "toEmail", false, "TO_EMAIL");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property Message = new Property(10, String.class, "message", false, "MESSAGE");
        public final static Property BadgeExpiresDate = new Property(11, java.util.Date.class, "badgeExpiresDate", false, "BADGE_EXPIRES_DATE");
        public final static Property BadgeGlobalExpiresDate = new Property(12, java.util.Date.class, "badgeGlobalExpiresDate", false, "BADGE_GLOBAL_EXPIRES_DATE");
        /**
         * Boolean properties are stored as INTEGER. bindValues writes 1 or 0, and readEntity reads
         * any nonzero value as true.
         */
        public final static Property IsRead = new Property(13, Boolean.class, "isRead", false, "IS_READ");
        public final static Property ReadDate = new Property(14, java.util.Date.class, "readDate", false, "READ_DATE");
        public final static Property IsReadGlobal = new Property(15, Boolean.class, "isReadGlobal", false, "IS_READ_GLOBAL");
        public final static Property ReadGlobalDate = new Property(16, java.util.Date.class, "readGlobalDate", false, "READ_GLOBAL_DATE");
        public final static Property DeleteDate = new Property(17, java.util.Date.class, "deleteDate", false, "DELETE_DATE");
        public final static Property ValidFrom = new Property(18, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(19, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvCreatedDate = new Property(20, java.util.Date.class, "srvCreatedDate", false, "SRV_CREATED_DATE");
        public final static Property SrvModifiedDate = new Property(21, java.util.Date.class, "srvModifiedDate", false, "SRV_MODIFIED_DATE");
        public final static Property SrvUserNotificationId = new Property(22, Long.class, "srvUserNotificationId", false, "SRV_USER_NOTIFICATION_ID");
        public final static Property SrvFromId = new Property(23, Long.class, "srvFromId", false, "SRV_FROM_ID");
        public final static Property SrvToId = new Property(24, Long.class, "srvToId", false, "SRV_TO_ID");
    };

    /**
     * The session is not stored, because no method here needs it.
     */
    public UserNotificationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to AbstractDao. Entities are not given it, since attachEntity is not
     * overridden.
     */
    public UserNotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins "CREATE TABLE IF NOT EXISTS
        // 'UserNotification' (". With false, creating an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow Property ordinal order, so cursor offsets 0 to 24 in readEntity line up.
        // Each column name is quoted, which lets the keywords FROM and TO work as column names.
        // The id column is INTEGER PRIMARY KEY AUTOINCREMENT, so it is the rowid, and ids of
        // deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "'UserNotification' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'FROM' TEXT," + // 1: from
                "'FROM_IMAGE' TEXT," + // 2: fromImage
                "'FROM_EMAIL' TEXT," + // 3: fromEmail
                "'TO' TEXT," + // 4: to
                "'TO_IMAGE' TEXT," + // 5: toImage
                "'TO_EMAIL' TEXT," + // 6: toEmail
                "'IMAGE' TEXT," + // 7: image
                "'TITLE' TEXT," + // 8: title
                "'URL' TEXT," + // 9: url
                "'MESSAGE' TEXT," + // 10: message
                "'BADGE_EXPIRES_DATE' INTEGER," + // 11: badgeExpiresDate
                "'BADGE_GLOBAL_EXPIRES_DATE' INTEGER," + // 12: badgeGlobalExpiresDate
                "'IS_READ' INTEGER," + // 13: isRead
                "'READ_DATE' INTEGER," + // 14: readDate
                "'IS_READ_GLOBAL' INTEGER," + // 15: isReadGlobal
                "'READ_GLOBAL_DATE' INTEGER," + // 16: readGlobalDate
                "'DELETE_DATE' INTEGER," + // 17: deleteDate
                "'VALID_FROM' INTEGER," + // 18: validFrom
                "'VALID_TO' INTEGER," + // 19: validTo
                "'SRV_CREATED_DATE' INTEGER," + // 20: srvCreatedDate
                "'SRV_MODIFIED_DATE' INTEGER," + // 21: srvModifiedDate
                "'SRV_USER_NOTIFICATION_ID' INTEGER," + // 22: srvUserNotificationId
                "'SRV_FROM_ID' INTEGER," + // 23: srvFromId
                "'SRV_TO_ID' INTEGER);"); // 24: srvToId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UserNotification'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserNotification entity) {
        // Bindings on a reused statement persist between executions. Clearing them first means
        // each null field below is stored as NULL, not as the previous notification's value.
        stmt.clearBindings();
 
        // Each field binds at its Property ordinal plus one, since SQLite parameters start at 1. A
        // null id leaves parameter 1 NULL, so an INSERT gets a rowid assigned by SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(2, from);
        }
 
        String fromImage = entity.getFromImage();
        if (fromImage != null) {
            stmt.bindString(3, fromImage);
        }
 
        String fromEmail = entity.getFromEmail();
        if (fromEmail != null) {
            stmt.bindString(4, fromEmail);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(5, to);
        }
 
        String toImage = entity.getToImage();
        if (toImage != null) {
            stmt.bindString(6, toImage);
        }
 
        String toEmail = entity.getToEmail();
        if (toEmail != null) {
            stmt.bindString(7, toEmail);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }
 
        java.util.Date badgeExpiresDate = entity.getBadgeExpiresDate();
        if (badgeExpiresDate != null) {
            // Each Date field is stored as getTime() in milliseconds. For example, a Date of 1500
            // ms is bound as the long 1500.
            stmt.bindLong(12, badgeExpiresDate.getTime());
        }
 
        java.util.Date badgeGlobalExpiresDate = entity.getBadgeGlobalExpiresDate();
        if (badgeGlobalExpiresDate != null) {
            stmt.bindLong(13, badgeGlobalExpiresDate.getTime());
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // True is stored as 1 and false as 0. A null Boolean is skipped, so the column stays
            // NULL, which keeps three states: true, false and unknown.
            stmt.bindLong(14, isRead ? 1L: 0L);
        }
 
        java.util.Date readDate = entity.getReadDate();
        if (readDate != null) {
            stmt.bindLong(15, readDate.getTime());
        }
 
        Boolean isReadGlobal = entity.getIsReadGlobal();
        if (isReadGlobal != null) {
            // isReadGlobal is a separate flag from isRead, stored in its own column at index 16 in
            // the same 1 or 0 form.
            stmt.bindLong(16, isReadGlobal ? 1L: 0L);
        }
 
        java.util.Date readGlobalDate = entity.getReadGlobalDate();
        if (readGlobalDate != null) {
            stmt.bindLong(17, readGlobalDate.getTime());
        }
 
        java.util.Date deleteDate = entity.getDeleteDate();
        if (deleteDate != null) {
            stmt.bindLong(18, deleteDate.getTime());
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            stmt.bindLong(19, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(20, validTo.getTime());
        }
 
        java.util.Date srvCreatedDate = entity.getSrvCreatedDate();
        if (srvCreatedDate != null) {
            stmt.bindLong(21, srvCreatedDate.getTime());
        }
 
        java.util.Date srvModifiedDate = entity.getSrvModifiedDate();
        if (srvModifiedDate != null) {
            stmt.bindLong(22, srvModifiedDate.getTime());
        }
 
        Long srvUserNotificationId = entity.getSrvUserNotificationId();
        if (srvUserNotificationId != null) {
            // Server-side ids are bound as plain longs. Nothing here links them to the local id
            // column.
            stmt.bindLong(23, srvUserNotificationId);
        }
 
        Long srvFromId = entity.getSrvFromId();
        if (srvFromId != null) {
            stmt.bindLong(24, srvFromId);
        }
 
        Long srvToId = entity.getSrvToId();
        if (srvToId != null) {
            // Index 25 is the last of the 25 columns. Adding a column means a new bind at 26, plus
            // matching changes in createTable, Properties and both readEntity methods.
            stmt.bindLong(25, srvToId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset. SQL NULL gives a null key, never 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserNotification readEntity(Cursor cursor, int offset) {
        // Builds a new UserNotification from the row, starting at column offset. With offset 3, id
        // comes from column 3 and srvToId from column 27. Each column is tested with isNull first,
        // so NULL becomes null rather than 0, false or an epoch Date.
        UserNotification entity = new UserNotification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // from
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromImage
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromEmail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // to
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // toImage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // toEmail
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // message
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // badgeExpiresDate
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // badgeGlobalExpiresDate
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isRead
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // readDate
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isReadGlobal
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // readGlobalDate
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // deleteDate
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // validFrom
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // validTo
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // srvCreatedDate
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // srvModifiedDate
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // srvUserNotificationId
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // srvFromId
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24) // srvToId
        );
        // The constructor arguments must stay in the same 0 to 24 order as the columns and
        // Properties.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserNotification entity, int offset) {
        // Refreshes an existing object in place, overwriting every field. NULL columns set the
        // field to null, so nothing from before the refresh is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMessage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // A stored 0 becomes a Date at the epoch, not null. Only an SQL NULL leaves the date
        // unset.
        entity.setBadgeExpiresDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setBadgeGlobalExpiresDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        // Reads back the 1 or 0 written by bindValues. Any nonzero value counts as true.
        entity.setIsRead(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setReadDate(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setIsReadGlobal(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setReadGlobalDate(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setDeleteDate(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setValidFrom(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setValidTo(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setSrvCreatedDate(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setSrvModifiedDate(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setSrvUserNotificationId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setSrvFromId(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        // All 25 columns are set here. A column added to the table is not refreshed until a setter
        // call is added.
        entity.setSrvToId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserNotification entity, long rowId) {
        // The rowid from the insert is the id column's value, because of INTEGER PRIMARY KEY.
        // Storing it on the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserNotification entity) {
        // A null entity gives a null key instead of throwing. An entity not yet inserted also
        // gives null, from its unset id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that UserNotification rows may be updated after they are inserted,
        // which the stored read flags and dates rely on.
        return true;
    }
    
}
