package hr.velneto.loyaltybonus.util;

import com.google.android.gms.maps.model.Marker;

import hr.velneto.loyaltybonus.model.Office;

import java.util.HashMap;

/**
 * Told by AsyncAddOfficeMarkerToMap, on the main thread, which marker it added for which office.
 */
public interface OnAddMapMarkerAsyncTaskCompleted {
    void onTaskCompleted(HashMap<Marker, Office> pMapMarkerList);
}
