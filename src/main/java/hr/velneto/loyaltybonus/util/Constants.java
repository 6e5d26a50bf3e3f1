package hr.velneto.loyaltybonus.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Application wide constants: the analytics tracker names and the entity sets a sync asks for.
 */
public class Constants {

    public enum TrackerName {
        LOYALTY_BONUS_TRACKER
    }

    /**
     * Sets of entity keys for AzureRequestHelper.SyncRequest; SyncRequest matches each key exactly.
     */
    public static class Sync {
        // every entity type SyncRequest can ask for
        public static final Set<String> SYNC_ALL_ENTITIES = new HashSet<>(Arrays.asList(
                "PARTNERS", "CARDS", "CARD_OFFER_POINTS", "LOYALTIES", "OFFERS", "OFFICES",
                "USER_CARDS", "USER_OFFERS", "USER_PARTNERS", "TRANSACTIONS", "WALL_MESSAGES",
                "COMMERCIALS", "PARTNER_EXT_PROPERTIES", "CARD_EXT_PROPERTIES", "ACTION_POINTS",
                "CATEGORIES", "CITY", "ZIP_CODE", "PARTNER_STAFF", "USER_NOTIFICATION"));

        // the points and stamps screens: the user's transactions and card balances
        public static final Set<String> SYNC_TRANSACTIONS = new HashSet<>(Arrays.asList(
                "TRANSACTIONS", "USER_CARDS"));

        // the user's notifications
        public static final Set<String> SYNC_NOTIFICATIONS = new HashSet<>(Arrays.asList(
                "USER_NOTIFICATION"));
    }
}
