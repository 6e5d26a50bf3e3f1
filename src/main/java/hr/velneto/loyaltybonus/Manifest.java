/*
 * Custom permission names in the app's package namespace for maps access and cloud-messaging
 * delivery.
 */
package hr.velneto.loyaltybonus;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="hr.velneto.loyaltybonus.permission.MAPS_RECEIVE";
        // GCM permissions
        public static final String C2D_MESSAGE = "hr.velneto.loyaltybonus.permission.C2D_MESSAGE";
    }
}
