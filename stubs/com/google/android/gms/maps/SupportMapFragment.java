// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (not served): a support Fragment whose view is a plain FrameLayout holding a GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapLayout = new FrameLayout(getActivity());
        mMap = new GoogleMap(mapLayout);
        return mapLayout;
    }

    /**
     * The map is there once the fragment's view is; before that, as with the real map, null.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    public void onPause() {
        mMap.onPause();
        super.onPause();
    }
}
