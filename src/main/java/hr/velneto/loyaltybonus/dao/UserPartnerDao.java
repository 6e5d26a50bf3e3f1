/*
 * Maps UserPartner rows, each tied to a local Partner through PARTNER_ID, onto UserPartner objects
 * for greenDAO's AbstractDao. The base class calls bindValues for writes, readEntity and readKey
 * for reads, and updateKeyAfterInsert after an insert. Column positions are shared by the
 * Properties ordinals, the CREATE TABLE order, the 1-based bind indexes and the cursor offsets, so
 * these four must change together. The per-partner query is built once and reused, and the deep
 * loaders join Partner columns onto each row; both depend on the DaoSession passed to the
 * two-argument constructor.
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

import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.UserPartner;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "UserPartner".
*/
public class UserPartnerDao extends AbstractDao<UserPartner, Long> {

    public static final String TABLENAME = "UserPartner";

    /**
     * Properties of entity UserPartner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in the table and its cursor offset from the
         * start of the row; Id is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property SrvModified = new Property(1, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvUserPartnerId = new Property(2, Long.class, "srvUserPartnerId", false, "SRV_USER_PARTNER_ID");
        public final static Property SrvPartnerId = new Property(3, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        /**
         * partnerId uses primitive long, matching the NOT NULL column, while the three fields
         * above are nullable Long.
         */
        public final static Property PartnerId = new Property(4, long.class, "partnerId", false, "PARTNER_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all read it.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first partner lookup and then reused; its creation is guarded by this
     * instance's monitor.
     */
    private Query<UserPartner> partner_UserPartnersQuery;

    public UserPartnerDao(DaoConfig config) {
        super(config);
    }
    
    public UserPartnerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement reads CREATE TABLE IF NOT EXISTS 'UserPartner', so running it on
        // an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'UserPartner' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SRV_MODIFIED' INTEGER," + // 1: srvModified
                "'SRV_USER_PARTNER_ID' INTEGER," + // 2: srvUserPartnerId
                "'SRV_PARTNER_ID' INTEGER," + // 3: srvPartnerId
                "'PARTNER_ID' INTEGER NOT NULL );"); // 4: partnerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UserPartner'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserPartner entity) {
        // The statement is reused, and a null field below is skipped rather than bound. Without
        // this clear it would keep the previous entity's value instead of going in as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal; an unbound id lets
            // AUTOINCREMENT pick the key on insert.
            stmt.bindLong(1, id);
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            // Dates are stored as epoch milliseconds, and readEntity rebuilds them with new
            // Date(long).
            stmt.bindLong(2, srvModified.getTime());
        }
 
        Long srvUserPartnerId = entity.getSrvUserPartnerId();
        if (srvUserPartnerId != null) {
            stmt.bindLong(3, srvUserPartnerId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(4, srvPartnerId);
        }
        // Bound without a null check because the getter returns a primitive and the column is NOT
        // NULL.
        stmt.bindLong(5, entity.getPartnerId());
    }

    @Override
    protected void attachEntity(UserPartner entity) {
        super.attachEntity(entity);
        // Stores the session in every entity the base class attaches.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserPartner readEntity(Cursor cursor, int offset) {
        // The offset lets the same mapping read a row that begins partway through a joined cursor;
        // with offset 5 the id would be read from cursor column 5.
        UserPartner entity = new UserPartner( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // srvModified
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // srvUserPartnerId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // srvPartnerId
            cursor.getLong(offset + 4) // partnerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserPartner entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrvModified(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSrvUserPartnerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSrvPartnerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPartnerId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserPartner entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the key itself, so it is copied
        // back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserPartner entity) {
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
    
    /** Internal query to resolve the "userPartners" to-many relationship of Partner. */
    public List<UserPartner> _queryPartner_UserPartners(long partnerId) {
        synchronized (this) {
            // The placeholder eq(null) only fixes the shape of the WHERE clause; the real value is
            // set on each call below.
            if (partner_UserPartnersQuery == null) {
                QueryBuilder<UserPartner> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_UserPartnersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread yields a query instance for the calling thread, so setting parameter 0
        // here does not disturb another thread using the same cached query. For partnerId 7 this
        // lists every row with PARTNER_ID = 7.
        Query<UserPartner> query = partner_UserPartnersQuery.forCurrentThread();
        query.setParameter(0, partnerId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The SELECT lists all UserPartner columns under alias T, then all Partner columns
            // under T0; loadCurrentDeep relies on that order to find where Partner starts.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPartnerDao().getAllColumns());
            builder.append(" FROM UserPartner T");
            // LEFT JOIN keeps UserPartner rows that have no matching Partner, leaving the T0
            // columns NULL. The trailing space lets callers append a WHERE clause directly.
            builder.append(" LEFT JOIN Partner T0 ON T.'PARTNER_ID'=T0.'id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserPartner loadCurrentDeep(Cursor cursor, boolean lock) {
        UserPartner entity = loadCurrent(cursor, 0, lock);
        // UserPartner has 5 columns, so the Partner columns start at cursor index 5.
        int offset = getAllColumns().length;

        Partner partner = loadCurrentOther(daoSession.getPartnerDao(), cursor, offset);
        // A null result, as when the join found no partner, leaves the entity's partner unset.
        if (partner != null) {
            entity.setPartner(partner);
        }

        return entity;    
    }

    public UserPartner loadDeep(Long key) {
        // Fails for entities without a single-column key, since the WHERE below binds exactly one
        // value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T.'id'=? so the key is bound as the single argument; key 12 becomes the string
        // "12".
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
            // lock is true here because this single read runs outside any identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UserPartner objects. */
    public List<UserPartner> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<UserPartner> list = new ArrayList<UserPartner>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch and sized for count
                // entries, which is why each row below loads with lock false. The finally block
                // releases the lock even if a row fails, and an empty cursor returns an empty list
                // without locking.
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
    
    protected List<UserPartner> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed whether loading succeeds or throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserPartner> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the SELECT's trailing space, so it must start
        // with its own keyword and refer to columns by alias, e.g. "WHERE T.'PARTNER_ID'=?" with
        // argument "7".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
