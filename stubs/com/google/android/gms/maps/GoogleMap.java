// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (not served): a plain map that draws no tiles; it lists its markers (a tap on one is a marker click), keeps the camera, map type and settings, and takes "my location" from the device's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final String[] LOCATION_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LocationManager mLocationManager;
    private final LinearLayout mMarkerLayout;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();

    private int mMapType = MAP_TYPE_NORMAL;
    private CameraUpdate mCamera;
    private boolean mMyLocationEnabled;
    private boolean mResumed;
    private boolean mRequestingLocation;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    private final android.location.LocationListener mLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Made by MapView and SupportMapFragment; the markers are listed in the given view.
     */
    GoogleMap(ViewGroup mapView) {
        Context context = mapView.getContext();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mMarkerLayout = new LinearLayout(context);
        mMarkerLayout.setOrientation(LinearLayout.VERTICAL);
        mapView.addView(mMarkerLayout);
    }

    public Marker addMarker(MarkerOptions options) {
        TextView markerView = new TextView(mMarkerLayout.getContext());
        final Marker marker = new Marker(options, markerView);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMarkerClickListener != null) {
                    mOnMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        mMarkerLayout.addView(markerView);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mMarkerLayout.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        updateLocationRequest();
    }

    /**
     * The newest last known location of the GPS, network and passive providers, or null when the
     * my-location layer is off or the device knows none.
     */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        Location myLocation = null;
        for (String provider : LOCATION_PROVIDERS) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (myLocation == null || location.getTime() > myLocation.getTime())) {
                myLocation = location;
            }
        }
        return myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
        updateLocationRequest();
    }

    /**
     * The plain map has nothing to load: the callback runs on the main looper once the map is
     * there.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    void onResume() {
        mResumed = true;
        updateLocationRequest();
    }

    void onPause() {
        mResumed = false;
        updateLocationRequest();
    }

    /**
     * While the map is resumed, its my-location layer on and a listener set, the device's location
     * updates go to the listener, starting with the location the device already knows.
     */
    private void updateLocationRequest() {
        boolean wanted = mResumed && mMyLocationEnabled && mOnMyLocationChangeListener != null;
        if (wanted && !mRequestingLocation) {
            mRequestingLocation = true;
            for (String provider : mLocationManager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
                }
            }
            final Location myLocation = getMyLocation();
            if (myLocation != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLocationListener.onLocationChanged(myLocation);
                    }
                });
            }
        } else if (!wanted && mRequestingLocation) {
            mRequestingLocation = false;
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
}
