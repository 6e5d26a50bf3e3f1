/*
 * Shows offices as markers on a Google map, either the offices of one partner or all offices that
 * are currently valid, and then moves the camera to suit the mode. onCreateView reads the
 * arguments, sets the action bar title and calls initilizeMap, which takes the map from the child
 * map fragment. Once the map has loaded, it passes the office list to AsyncAddOfficeMarkerToMap,
 * whose callback stores the marker-to-office map and picks the camera. myLocation and
 * mMapMarkerList are shared between that callback and the location listener, so whichever of the
 * two arrives second calls zoomNearMe. onPause drops the map so that onResume builds it again.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.util.AsyncAddOfficeMarkerToMap;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.OnAddMapMarkerAsyncTaskCompleted;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The partner id decides the mode: 0 means all offices, and any positive id means that partner's
 * offices only.
 */
public class OfficesMapFragment extends BaseFragment  {
    /**
     * Null until initilizeMap gets a map from the child fragment, and reset to null in onPause
     * when the map fragment is removed.
     */
    private GoogleMap mGoogleMap;
    /**
     * Filled only by the marker task callback, so a null value means the markers are not placed
     * yet.
     */
    HashMap<Marker, Office> mMapMarkerList;
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_OFFICE_MAP_ZOOM_NEAR_ME = "OFFICE_MAP_ZOOM_NEAR_ME";
    Long mPartnerId;
    Location myLocation = null;
    Boolean mZoomNearMe = false;

    /**
     * A null partner id is stored as 0, which the fragment later treats as all offices.
     */
    public static OfficesMapFragment newInstance(Long pPartnerId, boolean zoomNearMe) {
        OfficesMapFragment fragment = new OfficesMapFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARTNER_ID, pPartnerId != null ? pPartnerId : 0);
        args.putBoolean(ARG_OFFICE_MAP_ZOOM_NEAR_ME, zoomNearMe);
        fragment.setArguments(args);
        return fragment;
    }

    public OfficesMapFragment() {
    }

    /* when creating this fragment you can set partner id, which means open only offices for that partner
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offices_map, container, false);

        // The defaults are reset every time the view is built, so a fragment created without
        // arguments shows all offices with no near-me zoom.
        mPartnerId = 0L;
        mZoomNearMe = false;
        if (getArguments() != null) {
            mPartnerId = getArguments().getLong(ARG_PARTNER_ID, 0);
            mZoomNearMe = getArguments().getBoolean(ARG_OFFICE_MAP_ZOOM_NEAR_ME, false);
        }
        if (mPartnerId > 0) {
            PartnerDao partnerDao = DatabaseHelper.getInstance().daoSession.getPartnerDao();
            // unique() returns the single partner with this id, whose name goes into the title,
            // giving the partner name followed by the offices title string.
            Partner partner = partnerDao.queryBuilder().where(PartnerDao.Properties.Id.eq(mPartnerId)).unique();
            String title = partner.getName() + " " + getResources().getString(R.string.title_offices);
            ((BaseActivity) getActivity()).setActionBarTitle(title);
        } else {
            if (mZoomNearMe)
                ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_near_me);
            else
                ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_offices);
        }
        // A failed map setup is only logged, and the layout is still returned without a working
        // map.
        try {
            // Loading map
            initilizeMap();

        } catch (Exception e) {
            Common.LogException(TAG, "Google maps initiation failed.", e);
        }

        return rootView;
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
        // The fragment is looked up in the activity's fragment manager, and mGoogleMap is cleared
        // only when it was found there, because initilizeMap does nothing while a map is still
        // held.
        Fragment fragment = (getActivity().getSupportFragmentManager().findFragmentById(R.id.location_map));
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            mGoogleMap = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, and does nothing if mGoogleMap is still set.
        initilizeMap();
    }

    /**
     * Every fix updates myLocation, but the camera moves only once the markers exist, and
     * zoomNearMe then unregisters this listener so later fixes do not zoom again.
     */
    GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            // do this only first time, until we have the location or map markers list
            myLocation = location;
            if (mMapMarkerList != null) {
                //we have the list of markers and my location
                zoomNearMe();
            }
        }
    };

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * An office passes when ValidFrom is null or not after now, and ValidTo is null or not before
     * now. In partner mode the query also filters by partner id.
     */
    private List<Office> GetOfficeList() {
        OfficeDao officeDao = DatabaseHelper.getInstance().daoSession.getOfficeDao();
        Date currentDate = Common.getCurrentUTCDateTime();

        List<Office> officeList;
        if (mPartnerId > 0) {
            officeList = officeDao.queryBuilder()
                    .where(OfficeDao.Properties.PartnerId.eq(mPartnerId))
                    .whereOr(OfficeDao.Properties.ValidFrom.isNull(), OfficeDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(OfficeDao.Properties.ValidTo.isNull(), OfficeDao.Properties.ValidTo.ge(currentDate))
                    .list();
        } else {
            List<Office> officeListDB = officeDao.queryBuilder()
                    .whereOr(OfficeDao.Properties.ValidFrom.isNull(), OfficeDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(OfficeDao.Properties.ValidTo.isNull(), OfficeDao.Properties.ValidTo.ge(currentDate))
                    .list();
            // In all-offices mode an office is kept only if its partner is valid and at least one
            // of the partner's cards is valid. Here ValidTo must be strictly after now, so a
            // partner or card ending exactly now is dropped, while an office ending exactly now is
            // kept.
            officeList = new ArrayList<Office>();
            for (Office office : officeListDB) {
                Partner partner = office.getPartner();
                if (partner != null) {
                    if ((partner.getValidFrom() == null || partner.getValidFrom().compareTo(currentDate) <= 0) &&
                            (partner.getValidTo() == null || partner.getValidTo().compareTo(currentDate) > 0)) {
                        List<Card> cardList = office.getPartner().getCards();
                        for (Card card: cardList) {
                            if ((card.getValidFrom() == null || card.getValidFrom().compareTo(currentDate) <= 0) &&
                                (card.getValidTo() == null || card.getValidTo().compareTo(currentDate) > 0)){
                                    officeList.add(office);
                                    // Stops at the first valid card so each office is added once;
                                    // for example, with cards [expired, valid] the office is added
                                    // on the second card.
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return officeList;
    }

    /**
     * method to init the map.
     */
    private void initilizeMap() {
        if (mGoogleMap == null) {
            SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
                    R.id.location_map));
            if (mapFragment != null) {
                // getMap may give null, and in that case no listeners are set, so the map stays
                // empty until a later onResume tries again.
                mGoogleMap = mapFragment.getMap();
            }
            // check if map is created successfully or not
            if (mGoogleMap != null) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.setMyLocationEnabled(true);
                // The location listener is needed only in near-me or all-offices mode, because
                // single-partner mode fits its markers without a location.
                if (mZoomNearMe || mPartnerId == 0L)
                    mGoogleMap.setOnMyLocationChangeListener(myLocationChangeListener);
                // Offices are queried and sent to the marker task only after the map reports it
                // has loaded.
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        List<Office> officesList = GetOfficeList();
                        // The list becomes an Office array because the task takes its offices as
                        // execute arguments.
                        new AsyncAddOfficeMarkerToMap(mGoogleMap, addMapMarkerAsyncTaskListener).execute(
                                officesList.toArray(new Office[officesList.size()]));
                    }
                });
            }
        }
    }

    OnAddMapMarkerAsyncTaskCompleted addMapMarkerAsyncTaskListener = new OnAddMapMarkerAsyncTaskCompleted() {
        @Override
        public void onTaskCompleted(HashMap<Marker, Office> pMapMarkerList) {
            mMapMarkerList = pMapMarkerList;
            // if zooming near me (or showing all offices) and we have my location, zoom to closest marker
            // otherwise, when showing offices of one partner, fit the camera to its markers
            if ((mZoomNearMe || mPartnerId == 0L) && myLocation != null) {
                zoomNearMe();
            } else {
                // In near-me or all-offices mode without a location nothing happens here, and the
                // location listener calls zoomNearMe once a fix arrives.
                if (!mZoomNearMe && mPartnerId != 0L) {
                    CameraUpdate cameraUpdate = null;
                    // With no markers, the camera goes to a fixed point at zoom 6.
                    if (mMapMarkerList.size() == 0) {
                        // Croatia center
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(45.054907, 16.293091), 6);
                    } else if (mMapMarkerList.size() == 1) {
                        LatLng position = new LatLng(0, 0);
                        // The map holds exactly one entry here, so the loop just takes that
                        // marker's position.
                        for (Map.Entry<Marker, Office> mapMarker : mMapMarkerList.entrySet()) {
                            Marker marker = mapMarker.getKey();
                            position = marker.getPosition();

                        }
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 13);
                    } else {
                         /* on Initializing the camera pass an object 'cameraUpdate'. An integer is to be passed containing the padding of the
                        camera. To accommodate all the markers there is a function called 'include()' inside the LatLngBounds.Builder() class.
                        For that there is a variable 'builder' of LatLngBounds.Builder() class which includes all the markers latitudes and
                        longitudes by which it decides camera zoom of the map by calling 'build()' inside the  LatLngBounds.Builder() class.*/

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Map.Entry<Marker, Office> mapMarker : mMapMarkerList.entrySet()) {
                            Marker marker = mapMarker.getKey();
                            builder.include(marker.getPosition());
                        }
                        // build() gives the smallest box holding every marker, and newLatLngBounds
                        // fits it with a 100-pixel margin.
                        LatLngBounds bounds = builder.build();
                        int padding = 100; // offset from edges of the map in pixels
                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    }
                    mGoogleMap.animateCamera(cameraUpdate);
                }
            }
        }
    };

    private void zoomNearMe() {
        // This runs from both callbacks, and it returns until the map, the location and the
        // markers all exist, so the call that comes last does the zoom.
        if (mGoogleMap == null || myLocation == null || mMapMarkerList == null) {
            // no map or location or marker list
            return;
        }

        CameraUpdate cameraUpdate = null;
        if (mMapMarkerList.size() > 0) {
            // find closest marker
            // we need bounds with my location (or office location) and closest marker for zoom
            Float closesMarkerDistances = -1f;
            Marker closesMarker = null;
            for (Map.Entry<Marker, Office> mapMarker: mMapMarkerList.entrySet()) {
                Marker marker = mapMarker.getKey();
                LatLng markerLatLng = marker.getPosition();
                Location markerLocation = new Location("");
                markerLocation.setLatitude(markerLatLng.latitude);
                markerLocation.setLongitude(markerLatLng.longitude);
                float markerDistance = myLocation.distanceTo(markerLocation);
                // The first marker is always taken, and later ones replace it only when strictly
                // closer, so a tie keeps the marker met first in the HashMap's iteration order.
                if (closesMarker == null || closesMarkerDistances > markerDistance) {
                    closesMarkerDistances = markerDistance;
                    closesMarker = marker;
                }
            }

            // if using my location, zoom to closestmarker, if using office location, zoom to opposite point as closest marker
            LatLng closesLatlng = null;
            // In near-me mode the closest marker is used as it is. Otherwise the point is pushed
            // outward: both branches give closest + 2*(closest - my), which is my + 3*(closest -
            // my). For example, with my latitude 45.0 and closest 45.1, this gives 45.3.
            if (mZoomNearMe) {
                closesLatlng = closesMarker.getPosition();
            } else {
                // opposite point as closest marker
                // so geolocation point is center point, we need distance
                LatLng closestLatLng = closesMarker.getPosition();
                Location closestLocation = new Location("");
                closestLocation.setLatitude(closestLatLng.latitude);
                closestLocation.setLongitude(closestLatLng.longitude);

                double closestLat;
                double closestLng;
                if (closestLocation.getLatitude() > myLocation.getLatitude()) {
                    closestLat = closestLocation.getLatitude() + 2*(closestLocation.getLatitude() - myLocation.getLatitude());
                } else {
                    closestLat = closestLocation.getLatitude() - 2*(myLocation.getLatitude() - closestLocation.getLatitude());
                }
                if (closestLocation.getLongitude() > myLocation.getLongitude()) {
                    closestLng = closestLocation.getLongitude() + 2*(closestLocation.getLongitude() - myLocation.getLongitude());
                } else {
                    closestLng = closestLocation.getLongitude() - 2*(myLocation.getLongitude() - closestLocation.getLongitude());
                }
                closesLatlng = new LatLng(closestLat, closestLng);
            }

            LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            // The second corner mirrors the first through my location, so the bounds are centred
            // on me. In near-me mode, a closest marker at latitude 45.1 with me at 45.0 gives
            // corners 45.1 and 44.9.
            LatLng oppositeGeo = getOppositeLatLng(closesLatlng, myLatLng);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(closesLatlng);
            builder.include(oppositeGeo);

            LatLngBounds bounds = builder.build();
            int padding = 100; // offset from edges of the map in pixels
            // Both corners lie around my location, so the camera centres there and zooms out just
            // far enough to show them with a 100-pixel margin.
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        } else {
            // no map markers, so only zoom my location (or office location)
            LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            // With no markers, the camera just centres on my location at zoom 12.
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLatLng, 12);
        }
        mGoogleMap.animateCamera(cameraUpdate);
        // Clearing the listener makes the near-me zoom happen once, since this line is reached
        // only after the guard above has passed.
        mGoogleMap.setOnMyLocationChangeListener(null);
    }


    /*
    method that calculates the mirror LatLng point from position.
    The oposite point will be used to find distance from position to it, and make bounds for zoom
     */
    private LatLng getOppositeLatLng(LatLng position, LatLng geoPoint) {
        // Both branches come to 2*geoPoint - position, a point reflection through geoPoint; for
        // example, geoPoint 45.0 and position 45.3 give 44.7. Results can fall outside the valid
        // coordinate ranges, in which case LatLng clamps the latitude and wraps the longitude.
        double locationLat;
        double locationLng;

        if (position.latitude > geoPoint.latitude) {
            locationLat = geoPoint.latitude - (position.latitude - geoPoint.latitude);
        } else {
            locationLat = geoPoint.latitude + (geoPoint.latitude - position.latitude);
        }
        if (position.longitude > geoPoint.longitude) {
            locationLng = geoPoint.longitude - (position.longitude - geoPoint.longitude);
        } else {
            locationLng = geoPoint.longitude + (geoPoint.longitude - position.longitude);
        }
        return new LatLng(locationLat, locationLng);
    }

}
