/*
 * Copies a server sync response into the local SQLite database through a greenDAO session, and
 * separately applies a smaller response that carries the likes of one wall message. Both public
 * entry points load the shared session into a static field, open one transaction, run private
 * helpers that each upsert one entity list, then commit or roll back and clear the session cache.
 * Every helper matches incoming objects to stored rows by server id: with no match the object is
 * inserted, otherwise it takes the stored local primary key and overwrites that row. Incoming
 * objects name related entities by server id, so helpers look up rows written earlier to get local
 * foreign keys, which makes the call order in Process matter.
 */
package hr.velneto.loyaltybonus.network;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hr.velneto.loyaltybonus.dao.ActionPointsDao;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.CardExtPropertiesDao;
import hr.velneto.loyaltybonus.dao.CardOfferPointsDao;
import hr.velneto.loyaltybonus.dao.CategoryDao;
import hr.velneto.loyaltybonus.dao.CityDao;
import hr.velneto.loyaltybonus.dao.CommercialDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.LoyaltyDao;
import hr.velneto.loyaltybonus.dao.MessageLikeDao;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerCardsDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.PartnerExtPropertiesDao;
import hr.velneto.loyaltybonus.dao.PartnerStaffDao;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.dao.UserNotificationDao;
import hr.velneto.loyaltybonus.dao.UserOfferDao;
import hr.velneto.loyaltybonus.dao.UserPartnerDao;
import hr.velneto.loyaltybonus.dao.UserTransactionDao;
import hr.velneto.loyaltybonus.dao.WallMessageDao;
import hr.velneto.loyaltybonus.dao.ZipCodeDao;
import hr.velneto.loyaltybonus.model.ActionPoints;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.CardExtProperties;
import hr.velneto.loyaltybonus.model.CardOfferPoints;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.City;
import hr.velneto.loyaltybonus.model.Commercial;
import hr.velneto.loyaltybonus.model.Loyalty;
import hr.velneto.loyaltybonus.model.MessageLike;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.PartnerCards;
import hr.velneto.loyaltybonus.model.PartnerExtProperties;
import hr.velneto.loyaltybonus.model.PartnerStaff;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.model.UserPartner;
import hr.velneto.loyaltybonus.model.UserTransaction;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.model.ZipCode;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.network.response.LikeResponseBody;
import hr.velneto.loyaltybonus.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and is used without an instance; the helpers reach the database only
 * through mDaoSession, which each public entry point reassigns before running them.
 */
public class AzureRequestProcessing {
    /**
     * Log tag taken from the class name, used when a sync step throws.
     */
    private static String TAG = AzureRequestProcessing.class.getSimpleName();
    /**
     * Session shared by all helpers; it stays null until Process or ProcessMessageLikes has run,
     * so ProcessUser, the one non-private helper, depends on one of them having set it first.
     */
    private static DaoSession mDaoSession;

    /**
     * Returns true once every list has been written and committed, and false if any step threw, in
     * which case nothing from this call is kept because all writes share one transaction. A null
     * result also ends as false, since the first getter call throws inside the try block.
     */
    public static Boolean Process(DefaultResponseBody result){
        SQLiteDatabase db;

        // Fetched again on every call, so the helpers always use the session that is current for
        // this sync.
        mDaoSession = DatabaseHelper.getInstance().daoSession;
        db = mDaoSession.getDatabase();

        //start transaction
        db.beginTransaction();
        // Stays false unless the last statement of the try block is reached.
        boolean status = false;
        // Everything up to the commit flag runs inside the transaction opened above, so an
        // exception from any helper, including unique() finding more than one row for a server id,
        // aborts the whole sync instead of leaving part of it written.
        try {

            // The user goes first: when no stored user has the response user's server id,
            // ProcessUser calls Common.clearDBData before anything else from this response is
            // written.
            ProcessUser(result.getUser());

            // Loyalties and partners come before cards, offices, offers and the other lists,
            // because those look up loyalty and partner rows by server id to fill local foreign
            // keys; a reference to a row not yet stored is simply left unresolved.
            ProcessLoyaltys(result.getLoyaltys());

            ProcessPartners(result.getPartners());

            ProcessPartnerExtProperties(result.getPartnerExtProperties());

            // Categories must be stored before ProcessOffers resolves each offer's category.
            ProcessCategorys(result.getCategorys());

            // Cards follow partners and loyalties, which they reference as owner and loyalty, and
            // precede every list that resolves a card: card extended properties, offers, card
            // offer points, transactions, user cards and action points.
            ProcessCards(result.getCards());

            ProcessCardExtProperties(result.getCardExtProperties());

            // Offices precede offers, wall messages, transactions and action points, all of which
            // look up an office by server id.
            ProcessOffices(result.getOffices());

            // Offers need partners, cards, categories and offices already stored; card offer
            // points and user offers in turn look up offers.
            ProcessOffers(result.getOffers());

            ProcessCardOfferPoints(result.getCardOfferPoints());

            ProcessCommercials(result.getCommercials());

            // Wall messages also write the likes they carry, attached to each message's local id.
            ProcessWallMessages(result.getWallMessages());

            ProcessUserPartners(result.getUserPartners());

            ProcessUserTransactions(result.getUserTransactions());

            ProcessUserCards(result.getUserCards());

            ProcessUserOffers(result.getUserOffers());

            ProcessActionPoints(result.getActionPoints());

            // Cities, zip codes and notifications resolve no references here, so their position
            // does not affect any lookup.
            ProcessCitys(result.getCitys());

            ProcessZipCodes(result.getZipCodes());

            // Partner staff only needs partners, which are stored by this point.
            ProcessPartnerStaffs(result.getPartnerStaff());

            ProcessUserNotifications(result.getUserNotifications());

            //commit transaction
            db.setTransactionSuccessful();
            // Reached only after the transaction has been marked successful, so true means
            // endTransaction below commits.
            status = true;
        } catch(Exception e) {
            // The exception is logged and swallowed; callers learn of the failure only through the
            // false return. Because setTransactionSuccessful was skipped, endTransaction rolls
            // back every write of this call.
            Log.e(TAG, "PROCESSING_RESPONSE_EXCEPTION", e);
            status = false;
        } finally {
            // Runs on both paths and either commits or rolls back, depending on whether the
            // transaction was marked successful.
            db.endTransaction();
        }
        // Clearing the session drops greenDAO's cached entity objects, so later reads load rows
        // from the database again; after a rollback this keeps cached objects from showing writes
        // that were undone.
        mDaoSession.clear();
        return status;
    }

    /**
     * Applies a like update for one wall message found by server id: its likes are upserted and
     * its like count replaced. If no stored message has that server id, nothing is written and the
     * method still returns true. Transaction handling, error logging and cache clearing work as in
     * Process.
     */
    public static Boolean ProcessMessageLikes(LikeResponseBody result){
        SQLiteDatabase db;

        mDaoSession = DatabaseHelper.getInstance().daoSession;
        db = mDaoSession.getDatabase();

        //start transaction
        db.beginTransaction();
        boolean status = false;
        try {

            Long srvWallMessageId = result.getWallMessageId();
            // Lookup by server id; unique() throws if several rows match, which lands in the catch
            // block and rolls back.
            WallMessage wallMessageDB = mDaoSession.getWallMessageDao().queryBuilder()
                    .where(WallMessageDao.Properties.SrvWallMessageId.eq(srvWallMessageId))
                    .unique();

            if (wallMessageDB != null) {
                // Passing the local message id makes the list helper attach every like to this
                // message instead of looking up each like's own server message id.
                ProcessMessageLikes(result.getMessageLikes(), wallMessageDB.getId());
                // The like count comes straight from the response, not from counting the like rows
                // just written.
                wallMessageDB.setLikesCount(result.getLikes());
                mDaoSession.update(wallMessageDB);
                // Drops the message's cached like list so the next read of its likes queries the
                // database and sees the rows written above.
                wallMessageDB.resetMessageLikes();
            }

            //commit transaction
            db.setTransactionSuccessful();
            status = true;
        } catch(Exception e) {
            Log.e(TAG, "PROCESSING_RESPONSE_EXCEPTION", e);
            status = false;
        } finally {
            db.endTransaction();
        }
        mDaoSession.clear();
        return status;
    }

    /**
     * Updates the stored user or starts over for a new one; a null user is ignored. Example: if
     * the response user has server id 42 and no stored user has it, local data is cleared and the
     * user inserted; if row 5 holds server id 42, the response object takes id 5 and overwrites
     * that row.
     */
    protected static void ProcessUser(User pUser){
        User userDB;

        if (pUser != null) {
            userDB = mDaoSession.getUserDao().queryBuilder()
                    .where(UserDao.Properties.SrvUserId.eq(pUser.getSrvUserId())).unique();
            if (userDB == null) {
                // delete current db data
                Common.clearDBData();
                // Inserted only after the clear, so the clear cannot remove the new user row.
                mDaoSession.insert(pUser);
            } else {
                // Reusing the stored key makes update overwrite the existing row rather than
                // address a row that does not exist.
                pUser.setId(userDB.getId());
                // Login type, password and Facebook id and token are copied from the stored row so
                // the update keeps their local values; every other column takes the response's
                // value.
                pUser.setLoginType(userDB.getLoginType());
                pUser.setPassword(userDB.getPassword());
                pUser.setFacebookId(userDB.getFacebookId());
                pUser.setFacebookToken(userDB.getFacebookToken());
                mDaoSession.update(pUser);
            }
        }
    }

    /**
     * Upserts loyalties by server loyalty id, the pattern every list helper here repeats; null or
     * empty lists are skipped. Example: an incoming loyalty with server id 7 while row 3 holds
     * server id 7 gets id 3 and overwrites row 3; with no match it is inserted and greenDAO sets
     * the new id on the object.
     */
    private static void ProcessLoyaltys(List<Loyalty> pLoyaltys) {
        Loyalty loyaltyDB;

        if (pLoyaltys != null && pLoyaltys.size() > 0) {
            for (Loyalty loyalty : pLoyaltys) {
                loyaltyDB = mDaoSession.getLoyaltyDao().queryBuilder()
                        .where(LoyaltyDao.Properties.SrvLoyaltyId.eq(loyalty.getSrvLoyaltyId())).unique();
                if (loyaltyDB == null) {
                    mDaoSession.insert(loyalty);
                } else {
                    loyalty.setId(loyaltyDB.getId());
                    mDaoSession.update(loyalty);
                }
            }
        }
    }

    /**
     * Same upsert for partners, keyed by server partner id; partners resolve nothing themselves,
     * they only have to run before the lists that look partners up.
     */
    private static void ProcessPartners(List<Partner> pPartners) {
        Partner partnerDB;

        if (pPartners != null && pPartners.size() > 0) {
            for (Partner partner : pPartners) {
                partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                        .where(PartnerDao.Properties.SrvPartnerId.eq(partner.getSrvPartnerId())).unique();
                if(partnerDB == null) {
                    mDaoSession.insert(partner);
                } else {
                    partner.setId(partnerDB.getId());
                    mDaoSession.update(partner);
                }
            }
        }
    }

    /**
     * Upserts partner extended properties, first resolving the owning partner's local id from the
     * server partner id. When that server id is null or no partner has it, the partner id is left
     * as it arrived and the row is still written.
     */
    private static void ProcessPartnerExtProperties(List<PartnerExtProperties> pPartnerExtProperties) {
        Partner partnerDB;
        PartnerExtProperties partnerExtPropertiesDB;

        if (pPartnerExtProperties != null && pPartnerExtProperties.size() > 0) {
            for (PartnerExtProperties partnerExtProperties : pPartnerExtProperties) {
                if (partnerExtProperties.getSrvPartnerId() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(partnerExtProperties.getSrvPartnerId()))
                            .unique();
                    if (partnerDB != null) {
                        partnerExtProperties.setPartnerId(partnerDB.getId());
                        // Drops the partner's cached extended property list so a later read
                        // queries the rows written here.
                        partnerDB.resetPartnerExtProperties();
                    }
                }
                // The existing row is matched by the properties' own server id, not by the
                // partner.
                partnerExtPropertiesDB = mDaoSession.getPartnerExtPropertiesDao().queryBuilder()
                        .where(PartnerExtPropertiesDao.Properties.SrvPartnerExtPropertiesId.eq(partnerExtProperties.getSrvPartnerExtPropertiesId()))
                        .unique();
                if (partnerExtPropertiesDB == null) {
                    mDaoSession.insert(partnerExtProperties);
                } else {
                    partnerExtProperties.setId(partnerExtPropertiesDB.getId());
                    mDaoSession.update(partnerExtProperties);
                }
            }
        }
    }

    /**
     * Upserts categories by server category id; there are no references to resolve.
     */
    private static void ProcessCategorys(List<Category> pCategorys) {
        Category categoryDB;

        if (pCategorys != null && pCategorys.size() > 0) {
            for (Category category : pCategorys) {
                categoryDB = mDaoSession.getCategoryDao().queryBuilder()
                        .where(CategoryDao.Properties.SrvCategoryId.eq(category.getSrvCategoryId())).unique();
                if (categoryDB == null) {
                    mDaoSession.insert(category);
                } else {
                    category.setId(categoryDB.getId());
                    mDaoSession.update(category);
                }
            }
        }
    }

    /**
     * Upserts cards after resolving owner partner and loyalty to local ids, then syncs partner
     * links for cards that list partners. Links are handled after the loop so every card has been
     * inserted or updated, and so carries its local id, before any link refers to it.
     */
    private static void ProcessCards(List<Card> pCards) {
        Partner partnerDB;
        Loyalty loyaltyDB;
        Card cardDB;
        // Collects cards whose partner sync list is non-empty; a card with an empty list is not
        // added, so its existing partner links are left as they are.
        List<Card> cardPartnersMapping = new ArrayList<>();

        if (pCards != null && pCards.size() > 0) {
            for (Card card : pCards) {
                //set owner
                if (card.getSrvOwner() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(card.getSrvOwner())).unique();
                    if (partnerDB != null) {
                        card.setOwnerId(partnerDB.getId());
                        // Drops the owner's cached card list so it reloads and includes this card.
                        partnerDB.resetCards();
                    }
                }
                //set loyalty
                if (card.getSrvLoyaltyId() != null) {
                    loyaltyDB = mDaoSession.getLoyaltyDao().queryBuilder()
                            .where(LoyaltyDao.Properties.SrvLoyaltyId.eq(card.getSrvLoyaltyId())).unique();
                    if (loyaltyDB != null) {
                        card.setLoyaltyId(loyaltyDB.getId());
                        // Same for the loyalty's cached card list.
                        loyaltyDB.resetCards();
                    }
                }

                cardDB = mDaoSession.getCardDao().queryBuilder()
                        .where(CardDao.Properties.SrvCardId.eq(card.getSrvCardId())).unique();
                if (cardDB == null) {
                    // greenDAO's insert writes the new key back onto the card object, which
                    // ProcessPartnerCards later reads through card.getId().
                    mDaoSession.insert(card);
                } else {
                    card.setId(cardDB.getId());
                    mDaoSession.update(card);
                }
                if (card.getSrvPartnerIdSyncList().size() > 0) {
                    cardPartnersMapping.add(card);
                }
            }
        }

        // Called even when no cards arrived; an empty list makes it do nothing.
        ProcessPartnerCards(cardPartnersMapping);
    }

    /**
     * Makes the partner-card link rows match each card's partner sync list. For each listed
     * partner stored locally, the link keyed by server partner and server card id is inserted or
     * refreshed with current local ids; then links of this card to partners not in the list are
     * deleted. Example: card 10 with list [1, 2] and stored links to partners 1 and 3: link 1 is
     * updated, link 2 inserted if partner 2 is stored, link 3 deleted.
     */
    private static void ProcessPartnerCards(List<Card> pCardPartnersMapping) {
        Partner partnerDB;
        PartnerCards partnerCardsDB;

        if (pCardPartnersMapping != null && pCardPartnersMapping.size() > 0) {
            for (Card card : pCardPartnersMapping) {
                //add/update new records
                for (Long srvPartnerId : card.getSrvPartnerIdSyncList()) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(srvPartnerId))
                            .unique();
                    // A listed partner missing locally gets no link, but its id is still in the
                    // list, so an existing link to it survives the delete below.
                    if (partnerDB != null) {
                        partnerCardsDB = mDaoSession.getPartnerCardsDao().queryBuilder()
                                .where(PartnerCardsDao.Properties.SrvPartnerId.eq(srvPartnerId), PartnerCardsDao.Properties.SrvCardId.eq(card.getSrvCardId()))
                                .unique();
                        if (partnerCardsDB == null) {
                            partnerCardsDB = new PartnerCards();
                            partnerCardsDB.setPartnerId(partnerDB.getId());
                            partnerCardsDB.setSrvPartnerId(partnerDB.getSrvPartnerId());
                            partnerCardsDB.setCardId(card.getId());
                            partnerCardsDB.setSrvCardId(card.getSrvCardId());
                            mDaoSession.insert(partnerCardsDB);
                        } else {
                            // Local ids are rewritten on every run so the link points at the
                            // current partner and card rows for these server ids.
                            partnerCardsDB.setPartnerId(partnerDB.getId());
                            partnerCardsDB.setSrvPartnerId(partnerDB.getSrvPartnerId());
                            partnerCardsDB.setCardId(card.getId());
                            partnerCardsDB.setSrvCardId(card.getSrvCardId());
                            mDaoSession.update(partnerCardsDB);
                        }
                    }
                }

                //delete unnecessary records
                List<PartnerCards> partnerCardsList = mDaoSession.getPartnerCardsDao().queryBuilder()
                        .where(PartnerCardsDao.Properties.SrvCardId.eq(card.getSrvCardId()), PartnerCardsDao.Properties.SrvPartnerId.notIn(card.getSrvPartnerIdSyncList()))
                        .list();
                // The query above selects this card's links whose server partner id is absent from
                // the sync list; each one found is deleted individually.
                if (partnerCardsList != null && partnerCardsList.size() > 0) {
                    for (PartnerCards partnerCardsDelete : partnerCardsList) {
                        mDaoSession.delete(partnerCardsDelete);
                    }
                }
            }

        }
    }

    /**
     * Card extended properties follow the same pattern as partner extended properties, with the
     * card resolved by server card id, so this must run after ProcessCards.
     */
    private static void ProcessCardExtProperties(List<CardExtProperties> pCardExtProperties) {
        Card cardDB;
        CardExtProperties cardExtPropertiesDB;

        if (pCardExtProperties != null && pCardExtProperties.size() > 0) {
            for (CardExtProperties cardExtProperties : pCardExtProperties) {
                if (cardExtProperties.getSrvCardId() != null) {
                    cardDB = mDaoSession.getCardDao().queryBuilder()
                            .where(CardDao.Properties.SrvCardId.eq(cardExtProperties.getSrvCardId())).unique();
                    if (cardDB != null) {
                        cardExtProperties.setCardId(cardDB.getId());
                        cardDB.resetCardExtProperties();
                    }
                }
                cardExtPropertiesDB = mDaoSession.getCardExtPropertiesDao().queryBuilder()
                        .where(CardExtPropertiesDao.Properties.SrvCardExtPropertiesId.eq(cardExtProperties.getSrvCardExtPropertiesId()))
                        .unique();
                if (cardExtPropertiesDB == null) {
                    mDaoSession.insert(cardExtProperties);
                } else {
                    cardExtProperties.setId(cardExtPropertiesDB.getId());
                    mDaoSession.update(cardExtProperties);
                }
            }
        }
    }

    /**
     * Offices resolve their partner, then upsert by server office id; an unresolved partner leaves
     * the partner id as received.
     */
    private static void ProcessOffices(List<Office> pOffices) {
        Partner partnerDB;
        Office officeDB;

        if (pOffices != null && pOffices.size() > 0) {
            for (Office office : pOffices) {
                //set partner
                if (office.getSrvPartnerId() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(office.getSrvPartnerId())).unique();
                    if (partnerDB != null) {
                        office.setPartnerId(partnerDB.getId());
                        partnerDB.resetOffices();
                    }
                }

                officeDB = mDaoSession.getOfficeDao().queryBuilder()
                        .where(OfficeDao.Properties.SrvOfficeId.eq(office.getSrvOfficeId())).unique();
                if (officeDB == null) {
                    mDaoSession.insert(office);
                } else {
                    office.setId(officeDB.getId());
                    mDaoSession.update(office);
                }
            }
        }
    }

    /**
     * Upserts offers after resolving partner, card, category and office, then links child offers
     * to their parents in a second pass. The second pass is needed because a parent may come later
     * in the same list, so its row may not exist yet while the child is being written.
     */
    private static void ProcessOffers(List<Offer> pOffers) {
        Partner partnerDB;
        Card cardDB;
        Category categoryDB;
        Office officeDB;
        Offer offerDB;
        List<Offer> offerParentChildMapping = new ArrayList<>();

         if (pOffers != null && pOffers.size() > 0) {
             for (Offer offer : pOffers) {
                 //set partner
                 if (offer.getSrvPartnerId() != null) {
                     partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                             .where(PartnerDao.Properties.SrvPartnerId.eq(offer.getSrvPartnerId())).unique();
                     if (partnerDB != null) {
                         offer.setPartnerId(partnerDB.getId());
                         partnerDB.resetOffers();
                     }
                 }
                 //set card
                 if (offer.getSrvCardId() != null) {
                     cardDB = mDaoSession.getCardDao().queryBuilder()
                             .where(CardDao.Properties.SrvCardId.eq(offer.getSrvCardId())).unique();
                     if (cardDB != null) {
                         offer.setCardId(cardDB.getId());
                         cardDB.resetCardExtProperties();
                     }
                 }
                 //set category
                 if (offer.getSrvCategoryId() != null) {
                     categoryDB = mDaoSession.getCategoryDao().queryBuilder()
                             .where(CategoryDao.Properties.SrvCategoryId.eq(offer.getSrvCategoryId())).unique();
                     if (categoryDB != null) {
                         offer.setCategoryId(categoryDB.getId());
                         categoryDB.resetOffers();
                     }
                 }
                 //set office
                 if (offer.getSrvOfficeId() != null) {
                     officeDB = mDaoSession.getOfficeDao().queryBuilder()
                             .where(OfficeDao.Properties.SrvOfficeId.eq(offer.getSrvOfficeId())).unique();
                     if (officeDB != null) {
                         offer.setOfficeId(officeDB.getId());
                         officeDB.resetOffers();
                     }
                 }

                 // The offer object itself is queued; by the second pass insert or update has
                 // given it its local id, so the later update targets the right row.
                 if (offer.getSrvParentOfferId() != null) {
                     offerParentChildMapping.add(offer);
                 }

                 //add/update
                 offerDB = mDaoSession.getOfferDao().queryBuilder()
                         .where(OfferDao.Properties.SrvOfferId.eq(offer.getSrvOfferId())).unique();
                 if (offerDB == null) {
                     mDaoSession.insert(offer);
                 } else {
                     offer.setId(offerDB.getId());
                     mDaoSession.update(offer);
                 }
             }

             // Example: a child with server id 5 names parent 9, which comes after it in the list;
             // during the first pass parent 9 may be missing, but here its row exists, so the
             // child gets the parent's local id and is written again. If the parent is neither
             // stored nor in the response, the child keeps the parent id it arrived with and gets
             // no extra update.
             for (Offer offer : offerParentChildMapping) {
                 //get/set parent offer
                 offerDB = mDaoSession.getOfferDao().queryBuilder()
                         .where(OfferDao.Properties.SrvOfferId.eq(offer.getSrvParentOfferId())).unique();
                 if (offerDB != null) {
                     offer.setParentOfferId(offerDB.getId());
                     mDaoSession.update(offer);
                     // Drops the parent's cached child list so it reloads and includes this child.
                     offerDB.resetChildOffers();
                 }
             }
         }
    }

    /**
     * Card offer points link a card and an offer, so they run after both; each reference is
     * resolved on its own, and one that is not found leaves that id as received while the row is
     * still upserted.
     */
    private static void ProcessCardOfferPoints(List<CardOfferPoints> pCardOfferPoints) {
        Card cardDB;
        Offer offerDB;
        CardOfferPoints cardOfferPointsDB;

        if (pCardOfferPoints != null && pCardOfferPoints.size() > 0) {
            for (CardOfferPoints cardOfferPoints : pCardOfferPoints) {
                if (cardOfferPoints.getSrvCardId() != null) {
                    cardDB = mDaoSession.getCardDao().queryBuilder()
                            .where(CardDao.Properties.SrvCardId.eq(cardOfferPoints.getSrvCardId())).unique();
                    if (cardDB != null) {
                        cardOfferPoints.setCardId(cardDB.getId());
                        cardDB.resetCardOfferPoints();
                    }
                }
                if (cardOfferPoints.getSrvOfferId() != null) {
                    offerDB = mDaoSession.getOfferDao().queryBuilder()
                            .where(OfferDao.Properties.SrvOfferId.eq(cardOfferPoints.getSrvOfferId())).unique();
                    if (offerDB != null) {
                        cardOfferPoints.setOfferId(offerDB.getId());
                        offerDB.resetCardOfferPoints();
                    }
                }
                cardOfferPointsDB = mDaoSession.getCardOfferPointsDao().queryBuilder()
                        .where(CardOfferPointsDao.Properties.SrvCardOfferPointsId.eq(cardOfferPoints.getSrvCardOfferPointsId()))
                        .unique();
                if (cardOfferPointsDB == null) {
                    mDaoSession.insert(cardOfferPoints);
                }
                else {
                    cardOfferPoints.setId(cardOfferPointsDB.getId());
                    mDaoSession.update(cardOfferPoints);
                }
            }
        }
    }

    /**
     * Commercials resolve their partner and upsert by server commercial id.
     */
    private static void ProcessCommercials(List<Commercial> pCommercials) {
        Partner partnerDB;
        Commercial commercialDB;

        if (pCommercials != null && pCommercials.size() > 0) {
            for (Commercial commercial : pCommercials) {
                if (commercial.getSrvPartnerId() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(commercial.getSrvPartnerId())).unique();
                    if (partnerDB != null) {
                        commercial.setPartnerId(partnerDB.getId());
                        partnerDB.resetCommercials();
                    }
                }
                commercialDB = mDaoSession.getCommercialDao().queryBuilder()
                        .where(CommercialDao.Properties.SrvCommercialId.eq(commercial.getSrvCommercialId())).unique();
                if (commercialDB == null) {
                    mDaoSession.insert(commercial);
                } else {
                    commercial.setId(commercialDB.getId());
                    mDaoSession.update(commercial);
                }
            }
        }
    }

    /**
     * Upserts wall messages after resolving partner and office, then writes each message's likes
     * using the message's local id.
     */
    private static void ProcessWallMessages(List<WallMessage> pWallMessages) {
        Partner partnerDB;
        Office officeDB;
        WallMessage wallMessageDB;

        if (pWallMessages != null && pWallMessages.size() > 0) {
            for (WallMessage wallMessage : pWallMessages) {
                if (wallMessage.getSrvPartnerId() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(wallMessage.getSrvPartnerId())).unique();
                    if (partnerDB != null) {
                        wallMessage.setPartnerId(partnerDB.getId());
                        partnerDB.resetWallMessages();
                    }
                }
                if (wallMessage.getSrvOfficeId() != null) {
                    officeDB = mDaoSession.getOfficeDao().queryBuilder()
                            .where(OfficeDao.Properties.SrvOfficeId.eq(wallMessage.getSrvOfficeId())).unique();
                    if (officeDB != null) {
                        wallMessage.setOfficeId(officeDB.getId());
                        officeDB.resetWallMessages();
                    }
                }
                wallMessageDB = mDaoSession.getWallMessageDao().queryBuilder()
                        .where(WallMessageDao.Properties.SrvWallMessageId.eq(wallMessage.getSrvWallMessageId())).unique();
                if (wallMessageDB == null) {
                    mDaoSession.insert(wallMessage);
                } else {
                    wallMessage.setId(wallMessageDB.getId());
                    mDaoSession.update(wallMessage);
                }
                // After insert or update the message holds its local id, which is passed so every
                // like is attached to it without a lookup.
                if (wallMessage.getMessageLikes().size() > 0) {
                    ProcessMessageLikes(wallMessage.getMessageLikes(), wallMessage.getId());
                }
            }
        }
    }

    /**
     * User partner rows resolve their partner, then upsert by server user partner id.
     */
    private static void ProcessUserPartners(List<UserPartner> pUserPartners) {
        Partner partnerDB;
        UserPartner userPartnerDB;

        if (pUserPartners != null && pUserPartners.size() > 0) {
            for (UserPartner userPartner : pUserPartners) {
                if (userPartner.getSrvPartnerId() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(userPartner.getSrvPartnerId())).unique();
                    if (partnerDB != null) {
                        userPartner.setPartnerId(partnerDB.getId());
                        partnerDB.resetWallMessages();
                    }
                }
                userPartnerDB = mDaoSession.getUserPartnerDao().queryBuilder()
                        .where(UserPartnerDao.Properties.SrvUserPartnerId.eq(userPartner.getSrvUserPartnerId())).unique();
                if (userPartnerDB == null) {
                    mDaoSession.insert(userPartner);
                }
                else {
                    userPartner.setId(userPartnerDB.getId());
                    mDaoSession.update(userPartner);
                }
            }
        }
    }

    /**
     * Transactions resolve partner, office and card independently; any reference not found keeps
     * the id as received, and the row is upserted by server transaction id regardless.
     */
    private static void ProcessUserTransactions(List<UserTransaction> pUserTransactions) {
        Partner partnerDB;
        Office officeDB;
        Card cardDB;
        UserTransaction userTransactionDB;

        if (pUserTransactions != null && pUserTransactions.size() > 0) {
            for (UserTransaction userTransaction : pUserTransactions) {
                if (userTransaction.getSrvPartnerId() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(userTransaction.getSrvPartnerId())).unique();
                    if (partnerDB != null) {
                        userTransaction.setPartnerId(partnerDB.getId());
                        partnerDB.resetWallMessages();
                    }
                }
                if (userTransaction.getSrvOfficeId() != null) {
                    officeDB = mDaoSession.getOfficeDao().queryBuilder()
                            .where(OfficeDao.Properties.SrvOfficeId.eq(userTransaction.getSrvOfficeId())).unique();
                    if (officeDB != null) {
                        userTransaction.setOfficeId(officeDB.getId());
                        officeDB.resetWallMessages();
                    }
                }
                if (userTransaction.getSrvCardId() != null) {
                    cardDB = mDaoSession.getCardDao().queryBuilder()
                            .where(CardDao.Properties.SrvCardId.eq(userTransaction.getSrvCardId())).unique();
                    if (cardDB != null) {
                        userTransaction.setCardId(cardDB.getId());
                        cardDB.resetCardOfferPoints();
                    }
                }
                userTransactionDB = mDaoSession.getUserTransactionDao().queryBuilder()
                        .where(UserTransactionDao.Properties.SrvUserTransactionId.eq(userTransaction.getSrvUserTransactionId())).unique();
                if (userTransactionDB == null) {
                    mDaoSession.insert(userTransaction);
                }
                else {
                    userTransaction.setId(userTransactionDB.getId());
                    mDaoSession.update(userTransaction);
                }
            }
        }
    }

    /**
     * User cards resolve their card, then upsert by server user card id.
     */
    private static void ProcessUserCards(List<UserCard> pUserCards) {
        Card cardDB;
        UserCard userCardDB;

        if (pUserCards != null && pUserCards.size() > 0) {
            for (UserCard userCard : pUserCards) {
                if (userCard.getSrvCardId() != null) {
                    cardDB = mDaoSession.getCardDao().queryBuilder()
                            .where(CardDao.Properties.SrvCardId.eq(userCard.getSrvCardId())).unique();
                    if (cardDB != null) {
                        userCard.setCardId(cardDB.getId());
                        cardDB.resetCardOfferPoints();
                    }
                }
                userCardDB = mDaoSession.getUserCardDao().queryBuilder()
                        .where(UserCardDao.Properties.SrvUserCardId.eq(userCard.getSrvUserCardId())).unique();
                if (userCardDB == null) {
                    mDaoSession.insert(userCard);
                }
                else {
                    userCard.setId(userCardDB.getId());
                    mDaoSession.update(userCard);
                }
            }
        }
    }


    /**
     * User offers resolve their offer, which is why they run after ProcessOffers, then upsert by
     * server user offer id.
     */
    private static void ProcessUserOffers(List<UserOffer> pUserOffers) {
        Offer offerDB;
        UserOffer userOfferDB;

        if (pUserOffers != null && pUserOffers.size() > 0) {
            for (UserOffer userOffer : pUserOffers) {
                if (userOffer.getSrvOfferId() != null) {
                    offerDB = mDaoSession.getOfferDao().queryBuilder()
                            .where(OfferDao.Properties.SrvOfferId.eq(userOffer.getSrvOfferId())).unique();
                    if (offerDB != null) {
                        userOffer.setOfferId(offerDB.getId());
                        offerDB.resetCardOfferPoints();
                    }
                }
                userOfferDB = mDaoSession.getUserOfferDao().queryBuilder()
                        .where(UserOfferDao.Properties.SrvUserOfferId.eq(userOffer.getSrvUserOfferId())).unique();
                if (userOfferDB == null) {
                    mDaoSession.insert(userOffer);
                }
                else {
                    userOffer.setId(userOfferDB.getId());
                    mDaoSession.update(userOffer);
                }
            }
        }
    }

    /**
     * Action points resolve partner, office and card the same way as transactions, then upsert by
     * server action points id.
     */
    private static void ProcessActionPoints(List<ActionPoints> pActionPoints) {
        Partner partnerDB;
        Office officeDB;
        Card cardDB;
        ActionPoints actionPointsDB;

        if (pActionPoints != null && pActionPoints.size() > 0) {
            for (ActionPoints actionPoints : pActionPoints) {
                if (actionPoints.getSrvPartnerId() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(actionPoints.getSrvPartnerId())).unique();
                    if (partnerDB != null) {
                        actionPoints.setPartnerId(partnerDB.getId());
                        partnerDB.resetWallMessages();
                    }
                }
                if (actionPoints.getSrvOfficeId() != null) {
                    officeDB = mDaoSession.getOfficeDao().queryBuilder()
                            .where(OfficeDao.Properties.SrvOfficeId.eq(actionPoints.getSrvOfficeId())).unique();
                    if (officeDB != null) {
                        actionPoints.setOfficeId(officeDB.getId());
                        officeDB.resetWallMessages();
                    }
                }
                if (actionPoints.getSrvCardId() != null) {
                    cardDB = mDaoSession.getCardDao().queryBuilder()
                            .where(CardDao.Properties.SrvCardId.eq(actionPoints.getSrvCardId())).unique();
                    if (cardDB != null) {
                        actionPoints.setCardId(cardDB.getId());
                        cardDB.resetCardOfferPoints();
                    }
                }
                actionPointsDB = mDaoSession.getActionPointsDao().queryBuilder()
                        .where(ActionPointsDao.Properties.SrvActionPointsId.eq(actionPoints.getSrvActionPointsId())).unique();
                if (actionPointsDB == null) {
                    mDaoSession.insert(actionPoints);
                }
                else {
                    actionPoints.setId(actionPointsDB.getId());
                    mDaoSession.update(actionPoints);
                }
            }
        }
    }

    /**
     * Cities are a plain upsert by server city id with no references.
     */
    private static void ProcessCitys(List<City> pCitys) {
        City cityDB;

        if (pCitys != null && pCitys.size() > 0) {
            for (City city : pCitys) {
                cityDB = mDaoSession.getCityDao().queryBuilder()
                        .where(CityDao.Properties.SrvCityId.eq(city.getSrvCityId())).unique();
                if (cityDB == null) {
                    mDaoSession.insert(city);
                } else {
                    city.setId(cityDB.getId());
                    mDaoSession.update(city);
                }
            }
        }
    }

    /**
     * Zip codes are a plain upsert by server zip code id; nothing here links them to cities.
     */
    private static void ProcessZipCodes(List<ZipCode> pZipCodes) {
        ZipCode zipCodeDB;

        if (pZipCodes != null && pZipCodes.size() > 0) {
            for (ZipCode zipCode : pZipCodes) {
                zipCodeDB = mDaoSession.getZipCodeDao().queryBuilder()
                        .where(ZipCodeDao.Properties.SrvZipCodeId.eq(zipCode.getSrvZipCodeId())).unique();
                if (zipCodeDB == null) {
                    mDaoSession.insert(zipCode);
                } else {
                    zipCode.setId(zipCodeDB.getId());
                    mDaoSession.update(zipCode);
                }
            }
        }
    }

    /**
     * Partner staff resolves its partner and upserts by server partner staff id.
     */
    private static void ProcessPartnerStaffs(List<PartnerStaff> pPartnerStaffs) {
        Partner partnerDB;
        PartnerStaff partnerStaffDB;

        if (pPartnerStaffs != null && pPartnerStaffs.size() > 0) {
            for (PartnerStaff partnerStaff : pPartnerStaffs) {
                if (partnerStaff.getSrvPartnerId() != null) {
                    partnerDB = mDaoSession.getPartnerDao().queryBuilder()
                            .where(PartnerDao.Properties.SrvPartnerId.eq(partnerStaff.getSrvPartnerId())).unique();
                    if (partnerDB != null) {
                        partnerStaff.setPartnerId(partnerDB.getId());
                        partnerDB.resetWallMessages();
                    }
                }
                partnerStaffDB = mDaoSession.getPartnerStaffDao().queryBuilder()
                        .where(PartnerStaffDao.Properties.SrvPartnerStaffId.eq(partnerStaff.getSrvPartnerStaffId())).unique();
                if (partnerStaffDB == null) {
                    mDaoSession.insert(partnerStaff);
                }
                else {
                    partnerStaff.setId(partnerStaffDB.getId());
                    mDaoSession.update(partnerStaff);
                }
            }
        }
    }

    /**
     * Notifications are a plain upsert by server notification id with no references.
     */
    private static void ProcessUserNotifications(List<UserNotification> pUserNotifications) {
        UserNotification userNotificationDB;

        if (pUserNotifications != null && pUserNotifications.size() > 0) {
            for (UserNotification userNotification : pUserNotifications) {
                userNotificationDB = mDaoSession.getUserNotificationDao().queryBuilder()
                        .where(UserNotificationDao.Properties.SrvUserNotificationId.eq(userNotification.getSrvUserNotificationId())).unique();
                if (userNotificationDB == null) {
                    mDaoSession.insert(userNotification);
                }
                else {
                    userNotification.setId(userNotificationDB.getId());
                    mDaoSession.update(userNotification);
                }
            }
        }
    }

    /**
     * Upserts likes and attaches each to a wall message, matching existing rows by server like id.
     * A non-null pWallMessageId is used for every like; when it is null, each like's own server
     * message id is looked up, and a like whose message is not found keeps the id it arrived with.
     * Callers in this class pass a stored message's local id, so the lookup branch is not taken
     * from them.
     */
    private static void ProcessMessageLikes(List<MessageLike> pMessageLikes, Long pWallMessageId) {
        WallMessage wallMessageDB;
        MessageLike messageLikeDB;

        if (pMessageLikes != null && pMessageLikes.size() > 0) {
            for (MessageLike messageLike : pMessageLikes) {
                // The passed id takes precedence over any server message id carried on the like
                // itself.
                if (pWallMessageId != null) {
                    messageLike.setWallMessageId(pWallMessageId);
                }
                else if (messageLike.getSrvWallMessageId() != null) {
                    wallMessageDB = mDaoSession.getWallMessageDao().queryBuilder()
                            .where(WallMessageDao.Properties.SrvWallMessageId.eq(messageLike.getSrvWallMessageId())).unique();
                    if (wallMessageDB != null) {
                        messageLike.setWallMessageId(wallMessageDB.getId());
                        // Drops the message's cached like list so it reloads with this like.
                        wallMessageDB.resetMessageLikes();
                    }
                }
                messageLikeDB = mDaoSession.getMessageLikeDao().queryBuilder()
                        .where(MessageLikeDao.Properties.SrvMessageLikeId.eq(messageLike.getSrvMessageLikeId())).unique();
                if (messageLikeDB == null) {
                    mDaoSession.insert(messageLike);
                } else {
                    messageLike.setId(messageLikeDB.getId());
                    mDaoSession.update(messageLike);
                }
            }
        }
    }

}
