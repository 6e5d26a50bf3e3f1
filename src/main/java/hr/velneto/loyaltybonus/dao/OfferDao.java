/*
 * Maps Offer rows to and from the Offer table. Besides the usual greenDAO hooks, it can load an
 * offer together with its category, office, card, parent offer and partner in one joined query.
 * Plain loads go through bindValues and the readEntity overloads. Deep loads go through
 * getSelectDeep, which builds one SELECT with five LEFT JOINs, and through loadCurrentDeep, which
 * walks the resulting wide row one column block at a time and hands each block to the matching DAO
 * from the shared session. Five cached relation queries list offers by card, parent offer,
 * partner, office or category. The column order of getSelectDeep and the offset steps of
 * loadCurrentDeep must match exactly.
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

import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "Offer".
*/
public class OfferDao extends AbstractDao<Offer, Long> {

    public static final String TABLENAME = "Offer";

    /**
     * Properties of entity Offer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 32 are the column positions used by createTable and by the readEntity
         * offsets; the bindValues indexes are the same ordinals plus one. Inserting a property in
         * the middle shifts all three.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property OfferGroupId = new Property(1, Long.class, "offerGroupId", false, "OFFER_GROUP_ID");
        public final static Property CardGroupId = new Property(2, Long.class, "cardGroupId", false, "CARD_GROUP_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property OfferType = new Property(4, Long.class, "offerType", false, "OFFER_TYPE");
        public final static Property ContactText = new Property(5, String.class, "contactText", false, "CONTACT_TEXT");
        public final static Property DetailsText = new Property(6, String.class, "detailsText", false, "DETAILS_TEXT");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Condition = new Property(8, String.class, "condition", false, "CONDITION");
        /**
         * The three Boolean properties are stored as INTEGER 1 or 0 and read back with
         * getShort(...) != 0, so true maps to 1 and false to 0.
         */
        public final static Property IsVisible = new Property(9, Boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property IsAutoBuy = new Property(10, Boolean.class, "isAutoBuy", false, "IS_AUTO_BUY");
        public final static Property IsGift = new Property(11, Boolean.class, "isGift", false, "IS_GIFT");
        public final static Property StatusText = new Property(12, String.class, "statusText", false, "STATUS_TEXT");
        public final static Property Order1 = new Property(13, Long.class, "order1", false, "ORDER1");
        public final static Property Order2 = new Property(14, Long.class, "order2", false, "ORDER2");
        public final static Property MaxUsage = new Property(15, Long.class, "maxUsage", false, "MAX_USAGE");
        public final static Property SignificantTitle = new Property(16, String.class, "significantTitle", false, "SIGNIFICANT_TITLE");
        public final static Property ExpiresDate = new Property(17, java.util.Date.class, "expiresDate", false, "EXPIRES_DATE");
        public final static Property ValidFrom = new Property(18, java.util.Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTo = new Property(19, java.util.Date.class, "validTo", false, "VALID_TO");
        public final static Property SrvModified = new Property(20, java.util.Date.class, "srvModified", false, "SRV_MODIFIED");
        public final static Property SrvModified2 = new Property(21, java.util.Date.class, "srvModified2", false, "SRV_MODIFIED2");
        public final static Property SrvOfferId = new Property(22, Long.class, "srvOfferId", false, "SRV_OFFER_ID");
        public final static Property SrvPartnerId = new Property(23, Long.class, "srvPartnerId", false, "SRV_PARTNER_ID");
        public final static Property SrvParentOfferId = new Property(24, Long.class, "srvParentOfferId", false, "SRV_PARENT_OFFER_ID");
        public final static Property SrvCardId = new Property(25, Long.class, "srvCardId", false, "SRV_CARD_ID");
        public final static Property SrvCategoryId = new Property(26, Long.class, "srvCategoryId", false, "SRV_CATEGORY_ID");
        public final static Property SrvOfficeId = new Property(27, Long.class, "srvOfficeId", false, "SRV_OFFICE_ID");
        /**
         * CardId is the only primitive foreign key, so every offer must name a card. The other
         * relation ids (ParentOfferId, PartnerId, CategoryId, OfficeId) are nullable Long.
         */
        public final static Property CardId = new Property(28, long.class, "cardId", false, "CARD_ID");
        public final static Property ParentOfferId = new Property(29, Long.class, "parentOfferId", false, "PARENT_OFFER_ID");
        public final static Property PartnerId = new Property(30, Long.class, "partnerId", false, "PARTNER_ID");
        public final static Property CategoryId = new Property(31, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property OfficeId = new Property(32, Long.class, "officeId", false, "OFFICE_ID");
    };

    /**
     * Used by attachEntity and by every deep-load method, which fetch the Category, Office, Card,
     * Offer and Partner DAOs through it. It stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Each of these five queries is built on the first call of its _query method and reused after
     * that.
     */
    private Query<Offer> card_OffersQuery;
    private Query<Offer> offer_ChildOffersQuery;
    private Query<Offer> partner_OffersQuery;
    private Query<Offer> office_OffersQuery;
    private Query<Offer> category_OffersQuery;

    public OfferDao(DaoConfig config) {
        super(config);
    }
    
    public OfferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match Properties, bindValues and readEntity. CARD_ID is the only
        // column declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'Offer' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OFFER_GROUP_ID' INTEGER," + // 1: offerGroupId
                "'CARD_GROUP_ID' INTEGER," + // 2: cardGroupId
                "'TITLE' TEXT," + // 3: title
                "'OFFER_TYPE' INTEGER," + // 4: offerType
                "'CONTACT_TEXT' TEXT," + // 5: contactText
                "'DETAILS_TEXT' TEXT," + // 6: detailsText
                "'IMAGE' TEXT," + // 7: image
                "'CONDITION' TEXT," + // 8: condition
                "'IS_VISIBLE' INTEGER," + // 9: isVisible
                "'IS_AUTO_BUY' INTEGER," + // 10: isAutoBuy
                "'IS_GIFT' INTEGER," + // 11: isGift
                "'STATUS_TEXT' TEXT," + // 12: statusText
                "'ORDER1' INTEGER," + // 13: order1
                "'ORDER2' INTEGER," + // 14: order2
                "'MAX_USAGE' INTEGER," + // 15: maxUsage
                "'SIGNIFICANT_TITLE' TEXT," + // 16: significantTitle
                "'EXPIRES_DATE' INTEGER," + // 17: expiresDate
                "'VALID_FROM' INTEGER," + // 18: validFrom
                "'VALID_TO' INTEGER," + // 19: validTo
                "'SRV_MODIFIED' INTEGER," + // 20: srvModified
                "'SRV_MODIFIED2' INTEGER," + // 21: srvModified2
                "'SRV_OFFER_ID' INTEGER," + // 22: srvOfferId
                "'SRV_PARTNER_ID' INTEGER," + // 23: srvPartnerId
                "'SRV_PARENT_OFFER_ID' INTEGER," + // 24: srvParentOfferId
                "'SRV_CARD_ID' INTEGER," + // 25: srvCardId
                "'SRV_CATEGORY_ID' INTEGER," + // 26: srvCategoryId
                "'SRV_OFFICE_ID' INTEGER," + // 27: srvOfficeId
                "'CARD_ID' INTEGER NOT NULL ," + // 28: cardId
                "'PARENT_OFFER_ID' INTEGER," + // 29: parentOfferId
                "'PARTNER_ID' INTEGER," + // 30: partnerId
                "'CATEGORY_ID' INTEGER," + // 31: categoryId
                "'OFFICE_ID' INTEGER);"); // 32: officeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Offer'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Offer entity) {
        // The statement is shared between calls, so clearing it makes every skipped null field go
        // in as SQL NULL rather than a stale value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long offerGroupId = entity.getOfferGroupId();
        if (offerGroupId != null) {
            stmt.bindLong(2, offerGroupId);
        }
 
        Long cardGroupId = entity.getCardGroupId();
        if (cardGroupId != null) {
            stmt.bindLong(3, cardGroupId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        Long offerType = entity.getOfferType();
        if (offerType != null) {
            stmt.bindLong(5, offerType);
        }
 
        String contactText = entity.getContactText();
        if (contactText != null) {
            stmt.bindString(6, contactText);
        }
 
        String detailsText = entity.getDetailsText();
        if (detailsText != null) {
            stmt.bindString(7, detailsText);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String condition = entity.getCondition();
        if (condition != null) {
            stmt.bindString(9, condition);
        }
 
        Boolean isVisible = entity.getIsVisible();
        if (isVisible != null) {
            // Booleans are written as 1 or 0. A null Boolean is left unbound and stored as NULL,
            // which readEntity turns back into null rather than false.
            stmt.bindLong(10, isVisible ? 1L: 0L);
        }
 
        Boolean isAutoBuy = entity.getIsAutoBuy();
        if (isAutoBuy != null) {
            stmt.bindLong(11, isAutoBuy ? 1L: 0L);
        }
 
        Boolean isGift = entity.getIsGift();
        if (isGift != null) {
            stmt.bindLong(12, isGift ? 1L: 0L);
        }
 
        String statusText = entity.getStatusText();
        if (statusText != null) {
            stmt.bindString(13, statusText);
        }
 
        Long order1 = entity.getOrder1();
        if (order1 != null) {
            stmt.bindLong(14, order1);
        }
 
        Long order2 = entity.getOrder2();
        if (order2 != null) {
            stmt.bindLong(15, order2);
        }
 
        Long maxUsage = entity.getMaxUsage();
        if (maxUsage != null) {
            stmt.bindLong(16, maxUsage);
        }
 
        String significantTitle = entity.getSignificantTitle();
        if (significantTitle != null) {
            stmt.bindString(17, significantTitle);
        }
 
        java.util.Date expiresDate = entity.getExpiresDate();
        if (expiresDate != null) {
            // Dates are stored as epoch milliseconds, and readEntity reverses this with new
            // Date(long).
            stmt.bindLong(18, expiresDate.getTime());
        }
 
        java.util.Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            stmt.bindLong(19, validFrom.getTime());
        }
 
        java.util.Date validTo = entity.getValidTo();
        if (validTo != null) {
            stmt.bindLong(20, validTo.getTime());
        }
 
        java.util.Date srvModified = entity.getSrvModified();
        if (srvModified != null) {
            stmt.bindLong(21, srvModified.getTime());
        }
 
        java.util.Date srvModified2 = entity.getSrvModified2();
        if (srvModified2 != null) {
            stmt.bindLong(22, srvModified2.getTime());
        }
 
        Long srvOfferId = entity.getSrvOfferId();
        if (srvOfferId != null) {
            stmt.bindLong(23, srvOfferId);
        }
 
        Long srvPartnerId = entity.getSrvPartnerId();
        if (srvPartnerId != null) {
            stmt.bindLong(24, srvPartnerId);
        }
 
        Long srvParentOfferId = entity.getSrvParentOfferId();
        if (srvParentOfferId != null) {
            stmt.bindLong(25, srvParentOfferId);
        }
 
        Long srvCardId = entity.getSrvCardId();
        if (srvCardId != null) {
            stmt.bindLong(26, srvCardId);
        }
 
        Long srvCategoryId = entity.getSrvCategoryId();
        if (srvCategoryId != null) {
            stmt.bindLong(27, srvCategoryId);
        }
 
        Long srvOfficeId = entity.getSrvOfficeId();
        if (srvOfficeId != null) {
            stmt.bindLong(28, srvOfficeId);
        }
        // Bound unconditionally at index 29 because cardId is a primitive and the column rejects
        // NULL.
        stmt.bindLong(29, entity.getCardId());
 
        Long parentOfferId = entity.getParentOfferId();
        if (parentOfferId != null) {
            stmt.bindLong(30, parentOfferId);
        }
 
        Long partnerId = entity.getPartnerId();
        if (partnerId != null) {
            stmt.bindLong(31, partnerId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(32, categoryId);
        }
 
        Long officeId = entity.getOfficeId();
        if (officeId != null) {
            stmt.bindLong(33, officeId);
        }
    }

    @Override
    protected void attachEntity(Offer entity) {
        super.attachEntity(entity);
        // Gives the entity the session stored by the two-argument constructor, or null if the
        // one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0 because id is property 0. loadCurrentDeep passes a non-zero
        // offset when the parent offer's columns come after other blocks in the joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Offer readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and a NULL column is kept as null. A
        // Boolean column becomes true for any non-zero value. cardId, at offset + 28, is read
        // without a null check.
        Offer entity = new Offer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // offerGroupId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // cardGroupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // offerType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // contactText
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // detailsText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // condition
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isVisible
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isAutoBuy
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isGift
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // statusText
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // order1
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // order2
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // maxUsage
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // significantTitle
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // expiresDate
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // validFrom
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // validTo
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // srvModified
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // srvModified2
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // srvOfferId
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // srvPartnerId
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // srvParentOfferId
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // srvCardId
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // srvCategoryId
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // srvOfficeId
            cursor.getLong(offset + 28), // cardId
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29), // parentOfferId
            cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30), // partnerId
            cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31), // categoryId
            cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32) // officeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Offer entity, int offset) {
        // Refreshes an existing object in place with the same mapping as the constructor form
        // above, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOfferGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCardGroupId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOfferType(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setContactText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDetailsText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCondition(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsVisible(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsAutoBuy(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsGift(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setStatusText(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOrder1(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setOrder2(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setMaxUsage(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setSignificantTitle(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExpiresDate(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setValidFrom(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setValidTo(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setSrvModified(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setSrvModified2(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setSrvOfferId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setSrvPartnerId(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setSrvParentOfferId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setSrvCardId(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setSrvCategoryId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setSrvOfficeId(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setCardId(cursor.getLong(offset + 28));
        entity.setParentOfferId(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        entity.setPartnerId(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
        entity.setCategoryId(cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31));
        entity.setOfficeId(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Offer entity, long rowId) {
        // Stores the SQLite row id on the entity so later updates and deletes address the right
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Offer entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that stored offers may be updated and refreshed in place.
        return true;
    }
    
    /** Internal query to resolve the "offers" to-many relationship of Card. */
    public List<Offer> _queryCard_Offers(long cardId) {
        // Only the lazy build is synchronized. Once the query exists, each call works on its own
        // per-thread copy.
        synchronized (this) {
            if (card_OffersQuery == null) {
                QueryBuilder<Offer> queryBuilder = queryBuilder();
                // eq(null) creates the placeholder that setParameter(0, ...) fills on each call.
                queryBuilder.where(Properties.CardId.eq(null));
                card_OffersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting parameter 0
        // cannot race with another thread. Example: a cardId of 3 returns every offer whose
        // CARD_ID is 3, or an empty list.
        Query<Offer> query = card_OffersQuery.forCurrentThread();
        query.setParameter(0, cardId);
        return query.list();
    }

    /** Internal query to resolve the "childOffers" to-many relationship of Offer. */
    public List<Offer> _queryOffer_ChildOffers(Long parentOfferId) {
        // Same build-once, copy-per-thread pattern as _queryCard_Offers, filtering on
        // PARENT_OFFER_ID to list the offers whose parent is the given offer.
        synchronized (this) {
            if (offer_ChildOffersQuery == null) {
                QueryBuilder<Offer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentOfferId.eq(null));
                offer_ChildOffersQuery = queryBuilder.build();
            }
        }
        Query<Offer> query = offer_ChildOffersQuery.forCurrentThread();
        query.setParameter(0, parentOfferId);
        return query.list();
    }

    /** Internal query to resolve the "offers" to-many relationship of Partner. */
    public List<Offer> _queryPartner_Offers(Long partnerId) {
        // Same build-once, copy-per-thread pattern, filtering on PARTNER_ID.
        synchronized (this) {
            if (partner_OffersQuery == null) {
                QueryBuilder<Offer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PartnerId.eq(null));
                partner_OffersQuery = queryBuilder.build();
            }
        }
        Query<Offer> query = partner_OffersQuery.forCurrentThread();
        query.setParameter(0, partnerId);
        return query.list();
    }

    /** Internal query to resolve the "offers" to-many relationship of Office. */
    public List<Offer> _queryOffice_Offers(Long officeId) {
        // Same build-once, copy-per-thread pattern, filtering on OFFICE_ID.
        synchronized (this) {
            if (office_OffersQuery == null) {
                QueryBuilder<Offer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OfficeId.eq(null));
                office_OffersQuery = queryBuilder.build();
            }
        }
        Query<Offer> query = office_OffersQuery.forCurrentThread();
        query.setParameter(0, officeId);
        return query.list();
    }

    /** Internal query to resolve the "offers" to-many relationship of Category. */
    public List<Offer> _queryCategory_Offers(Long categoryId) {
        // Same build-once, copy-per-thread pattern, filtering on CATEGORY_ID.
        synchronized (this) {
            if (category_OffersQuery == null) {
                QueryBuilder<Offer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CategoryId.eq(null));
                category_OffersQuery = queryBuilder.build();
            }
        }
        Query<Offer> query = category_OffersQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

    /**
     * The deep SELECT text, built once by getSelectDeep and reused by loadDeep and queryDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Column blocks go in the order Offer (T), Category (T0), Office (T1), Card (T2),
            // parent Offer (T3), Partner (T4). loadCurrentDeep advances its offset in exactly this
            // order, so reordering the blocks here but not there would read columns into the wrong
            // entity.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCategoryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getOfficeDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getCardDao().getAllColumns());
            builder.append(',');
            // The parent offer is the Offer table joined to itself under alias T3. The aliases
            // keep the two copies' identical column names apart.
            SqlUtils.appendColumns(builder, "T3", daoSession.getOfferDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getPartnerDao().getAllColumns());
            builder.append(" FROM Offer T");
            // LEFT JOIN keeps an offer whose related row is missing or whose foreign key is NULL.
            // The joined columns then come back NULL, and the related entity loads as null.
            builder.append(" LEFT JOIN Category T0 ON T.'CATEGORY_ID'=T0.'id'");
            builder.append(" LEFT JOIN Office T1 ON T.'OFFICE_ID'=T1.'id'");
            builder.append(" LEFT JOIN Card T2 ON T.'CARD_ID'=T2.'id'");
            builder.append(" LEFT JOIN Offer T3 ON T.'PARENT_OFFER_ID'=T3.'id'");
            builder.append(" LEFT JOIN Partner T4 ON T.'PARTNER_ID'=T4.'id'");
            // The trailing space lets callers append a WHERE clause directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Offer loadCurrentDeep(Cursor cursor, boolean lock) {
        // The main offer occupies the first block of columns. Example: Offer has 33 columns, so
        // getAllColumns().length is 33 and the Category block begins at index 33.
        Offer entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // loadCurrentOther has the Category DAO read its block at this offset. When the LEFT JOIN
        // matched nothing, the block's key is NULL, the result is null, and null is passed to
        // setCategory.
        Category category = loadCurrentOther(daoSession.getCategoryDao(), cursor, offset);
        entity.setCategory(category);
        // Moves past the Category block so the Office block is read next. Each step adds that
        // table's full column count.
        offset += daoSession.getCategoryDao().getAllColumns().length;

        Office office = loadCurrentOther(daoSession.getOfficeDao(), cursor, offset);
        entity.setOffice(office);
        offset += daoSession.getOfficeDao().getAllColumns().length;

        // Only the card is checked for null here: a missing card leaves the entity's card
        // untouched, while the other relations are set even to null.
        Card card = loadCurrentOther(daoSession.getCardDao(), cursor, offset);
        if (card != null) {
            entity.setCard(card);
        }
        offset += daoSession.getCardDao().getAllColumns().length;

        // Uses the Offer DAO again for the self-join. The block starts after the Offer, Category,
        // Office and Card columns, which is 33 plus the other three column counts.
        Offer ParentOffer = loadCurrentOther(daoSession.getOfferDao(), cursor, offset);
        entity.setParentOffer(ParentOffer);
        offset += daoSession.getOfferDao().getAllColumns().length;

        // Partner is the last block, so no further offset step is needed.
        Partner partner = loadCurrentOther(daoSession.getPartnerDao(), cursor, offset);
        entity.setPartner(partner);

        return entity;    
    }

    public Offer loadDeep(Long key) {
        // Requires the table to have a single primary key column, which the one-element key array
        // below relies on.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on the primary key column of alias T. This
        // matches the main offer, not one of the joined tables that also have an id column.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the ? placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means there is no offer with that key, and the method returns null.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row breaks the single-result expectation and is reported with the
                // row count instead of picking one row.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because only one entity is loaded, so loadCurrent locks the identity
            // scope for this single read.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed whether the row was found, was missing, or the uniqueness check
            // threw.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Offer objects. */
    public List<Offer> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the cursor's row count.
        int count = cursor.getCount();
        List<Offer> list = new ArrayList<Offer>(count);
        
        // An empty cursor skips both the loop and the locking and yields an empty list.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized up front, which is
            // why loadCurrentDeep is called with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Each row yields one offer plus its related entities. The cursor is left open
                    // for the caller to close.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even when a row fails to load.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after reading, whether or not loading succeeded. queryDeep relies on this
     * because it holds no other reference to its cursor.
     */
    protected List<Offer> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Offer> queryDeep(String where, String... selectionArg) {
        // where is appended right after the join clauses, so it must begin with WHERE or another
        // clause valid at that point. Column names should carry alias T or T0 to T4, because
        // several joined tables share names such as 'id'. Example: queryDeep("WHERE
        // T.'CARD_ID'=?", "5") returns every offer of card 5 with its relations loaded.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
