/*
 * Shows one office: its name as the action bar title, its address and business hours, and a map
 * with markers for the currently valid offices of the same partner. onCreateView loads the office
 * by its id argument and starts map setup. When the map has loaded, a callback queries the
 * partner's offices and hands them to AsyncAddOfficeMarkerToMap, and that task's completion
 * listener centres the camera on this office. mOffice is shared by the view setup, the marker
 * query and the camera step. onPause drops the map reference and onResume obtains it again.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.util.AsyncAddOfficeMarkerToMap;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.OnAddMapMarkerAsyncTaskCompleted;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OfficeDetailsFragment extends BaseFragment {
    public static final String ARG_OFFICE_ID = "OFFICE_ID";
    /**
     * Set in onCreateView only when a non-zero id is given. GetOfficeList returns an empty list
     * while it is null.
     */
    Office mOffice;
    /**
     * Null until initilizeMap obtains the map. onPause clears it so that the next initilizeMap
     * call looks the map up again.
     */
    private GoogleMap mGoogleMap;

    /**
     * Runs after the marker task finishes, so the camera moves only once the markers are placed.
     * It ignores the marker map it receives and centres on mOffice at zoom level 13.
     */
    OnAddMapMarkerAsyncTaskCompleted addMapMarkerAsyncTaskListener = new OnAddMapMarkerAsyncTaskCompleted() {
        @Override
        public void onTaskCompleted(HashMap<Marker, Office> pMapMarkerList) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mOffice.getLatitude(), mOffice.getLongitude()), 13);
            mGoogleMap.animateCamera(update);
        }
    };

    /**
     * The id is stored as a primitive long; the activity passes 0 when it has no office id.
     */
    static public OfficeDetailsFragment newInstance(Long pOfficeID) {
        OfficeDetailsFragment fragment = new OfficeDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_OFFICE_ID, pOfficeID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_office_details, container, false);

        Long officeId = 0L;
        if (getArguments() != null)
            officeId = getArguments().getLong(ARG_OFFICE_ID, 0);
        // 0 is the activity's default for a missing id. In that case the view is returned without
        // a title, map or text.
        if (officeId == 0) {
            Common.LogException(TAG, "OnCreateView called: OFFICE_ID is null");
        } else {
            OfficeDao officeDao = DatabaseHelper.getInstance().daoSession.getOfficeDao();
            // Takes the first row whose primary key matches the id.
            mOffice = officeDao.queryBuilder().where(OfficeDao.Properties.Id.eq(officeId)).list().get(0);

            ((BaseActivity) getActivity()).setActionBarTitle(mOffice.getText());

            // A map setup failure is only logged, so the address and hours are still filled in.
            try {
                initilizeMap();
            } catch (Exception e) {
                Common.LogException(TAG, "Google maps initiation failed.", e);
            }
            TextView tvOfficeAddress = (TextView) rootview.findViewById(R.id.tvOfficeAddress);
            TextView tvOfficeWorkHours = (TextView) rootview.findViewById(R.id.tvOfficeWorkHours);
            tvOfficeAddress.setText(mOffice.getAddress());
            tvOfficeWorkHours.setText(mOffice.getBusinessHours());
        }
        return rootview;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Looks for the map fragment under location_map in the activity's fragment manager. If one
        // is found, it is removed and the map reference is cleared, so onResume starts over with a
        // fresh lookup. If none is found, mGoogleMap is kept.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.location_map);
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            mGoogleMap = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing while mGoogleMap is still set, for example right after onCreateView has
        // already obtained it.
        initilizeMap();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Finds the nested SupportMapFragment through the child fragment manager and takes its map. If
     * either is missing, mGoogleMap stays null and nothing is configured or loaded.
     */
    private void initilizeMap() {
        if (mGoogleMap == null) {
            SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_map));
            if (mapFragment != null)
                mGoogleMap = mapFragment.getMap();

            if (mGoogleMap != null) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.setMyLocationEnabled(true);

                // Wait until map is loaded
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Markers are added only after the map has loaded. The office list is
                        // turned into an array because execute takes an Office array.
                        List<Office> officesList = GetOfficeList();
                        final AsyncAddOfficeMarkerToMap asyncAddMarkerToMap = new AsyncAddOfficeMarkerToMap(mGoogleMap, addMapMarkerAsyncTaskListener);
                        asyncAddMarkerToMap.execute(officesList.toArray(new Office[officesList.size()]));
                    }
                });
            }
        }
    }

    /**
     * Returns the offices of mOffice's partner that are valid at the current UTC time: ValidFrom
     * empty or not after now, and ValidTo empty or not before now. For example, an office whose
     * ValidTo was yesterday is left out, while one with both dates empty is kept. The current
     * office appears in the list too when it is valid.
     */
    private List<Office> GetOfficeList() {
        OfficeDao officeDao = DatabaseHelper.getInstance().daoSession.getOfficeDao();

        Date currentDate = Common.getCurrentUTCDateTime();

        List<Office> list;
        if (mOffice != null)
            list = officeDao.queryBuilder().where(OfficeDao.Properties.PartnerId.eq(mOffice.getPartner().getId()))
                    .whereOr(OfficeDao.Properties.ValidFrom.isNull(), OfficeDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(OfficeDao.Properties.ValidTo.isNull(), OfficeDao.Properties.ValidTo.ge(currentDate))
                    .list();
        else
            list = new ArrayList<Office>();
        return list;
    }
}
