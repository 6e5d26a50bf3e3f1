// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (not served): a marker on the plain map, shown there as a line with its title and icon.
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {
    private final LatLng mPosition;
    private final TextView mView;

    /**
     * Made by GoogleMap.addMarker; the view is the marker's line on the map, a tap on it is a tap
     * on the marker.
     */
    public Marker(MarkerOptions options, TextView view) {
        mPosition = options.mPosition;
        mView = view;
        mView.setText(options.mTitle);
        mView.setContentDescription(options.mTitle);
        if (options.mIcon != null) {
            setIcon(options.mIcon);
        }
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mView.setCompoundDrawablesWithIntrinsicBounds(icon.getDrawable(mView.getContext()), null, null, null);
    }
}
