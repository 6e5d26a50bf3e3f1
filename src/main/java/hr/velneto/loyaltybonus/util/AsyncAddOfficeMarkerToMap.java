package hr.velneto.loyaltybonus.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.model.Office;

import java.util.HashMap;

/**
 * Adds one marker per office to the map: the office's text as title, its position and its map icon
 * (the map's default marker when it has none). The icons are loaded off the main thread; the map
 * itself is only touched on the main thread, after which the listener gets the markers.
 */
public class AsyncAddOfficeMarkerToMap extends AsyncTask<Office, Void, Bitmap[]> {

    private GoogleMap mGoogleMap;
    private OnAddMapMarkerAsyncTaskCompleted mListener;
    private Office[] mOffices;

    public AsyncAddOfficeMarkerToMap(GoogleMap pGoogleMap, OnAddMapMarkerAsyncTaskCompleted pListener) {
        mGoogleMap = pGoogleMap;
        mListener = pListener;
    }

    @Override
    protected Bitmap[] doInBackground(Office... pOffices) {
        mOffices = pOffices;
        Bitmap[] icons = new Bitmap[pOffices.length];
        for (int i = 0; i < pOffices.length; i++) {
            String iconUri = Common.getImageUrl(pOffices[i].getMapIcon(), Office.class);
            if (iconUri != null) {
                icons[i] = ImageLoader.getInstance().loadImageSync(iconUri, Common.getDisplayImageOptions());
            }
        }
        return icons;
    }

    @Override
    protected void onPostExecute(Bitmap[] pIcons) {
        HashMap<Marker, Office> mapMarkerList = new HashMap<>();
        for (int i = 0; i < mOffices.length; i++) {
            Office office = mOffices[i];
            MarkerOptions markerOptions = new MarkerOptions()
                    .title(office.getText())
                    .position(new LatLng(office.getLatitude(), office.getLongitude()));
            if (pIcons[i] != null) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pIcons[i]));
            }
            mapMarkerList.put(mGoogleMap.addMarker(markerOptions), office);
        }

        mListener.onTaskCompleted(mapMarkerList);
    }
}
