/*
 * Lists offices, either every currently valid office or only those of one partner, and reports a
 * tapped office or a request for the near-me map to the host activity through Callbacks. The
 * arguments carry the partner id, where 0 means all partners, and an optional table reservation
 * serialized as JSON. When a reservation is present, a tap writes the office ids into it before
 * passing it on. Between onStart and onStop the fragment connects to Google Play location services
 * and passes each known location to the list adapter. Location state is saved and restored when
 * the fragment is recreated.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.OfficeListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.custom.TableReservation;
import hr.velneto.loyaltybonus.util.Common;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class OfficeListFragment extends BaseFragment {
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_TABLE_RESERVATION = "TABLE_RESERVATION";

    protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    protected static final String LOCATION_KEY = "location-key";
    protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";
    /**
     * The requested update interval is 10 seconds; the fastest accepted interval below is half of
     * that, 5000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;

    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    /**
     * The host activity. It is set in onAttach only if the host implements Callbacks and cleared
     * in onDetach, and both uses check it for null.
     */
    private Callbacks mCallbacks;
    private ListView mListView;
    OfficeListAdapter mAdapter;

    /**
     * 0 means no partner filter; both GetOffices and the options menu branch on it.
     */
    private Long mPartnerId;

    /**
     * Starts false in onCreateView, and in the code here it changes only when a restored bundle
     * sets it. It decides whether onResume and onConnected start location updates.
     */
    protected Boolean mRequestingLocationUpdates;

    /**
     * Time when the location was updated represented as a String.
     */
    protected String mLastUpdateTime;
    /**
     * Non-null only when a reservation JSON argument was given. Each tap then updates it, and it
     * is passed on to onOfficeSelected.
     */
    private TableReservation mTableReservation;

    public interface Callbacks {
        /**
         * Callback for when a selection has been made.
         */
        public void onOfficeSelected(Long pOfficeId, TableReservation pTableReservation);
        public void onOfficesNearMapSelected(Long pPartnerId);
    }

    /**
     * A null partner is stored as 0. The reservation is turned into a JSON string so it fits in
     * the Bundle, and onCreateView parses it back into a new object.
     */
    static public OfficeListFragment newInstance(Long pPartnerId, TableReservation pTableReservation) {
        OfficeListFragment fragment = new OfficeListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARTNER_ID, pPartnerId == null ? 0 : pPartnerId);
        String jsonTableReservation = pTableReservation == null ? null : new Gson().toJson(pTableReservation);
        args.putString(ARG_TABLE_RESERVATION, jsonTableReservation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_office_list, container, false);

        // Reset on each view creation, so a missing argument bundle falls back to all offices.
        mPartnerId = 0L;
        if (getArguments() != null) {
            String jsonTableReservation = getArguments().getString(ARG_TABLE_RESERVATION, null);
            if (jsonTableReservation != null)
                mTableReservation =
                        new Gson().fromJson(jsonTableReservation, TableReservation.class);
            mPartnerId = getArguments().getLong(ARG_PARTNER_ID, 0);
        }

        // For a partner, its row is looked up by id to build the title from its name plus a
        // localized suffix; without a partner a fixed title is used.
        if (mPartnerId > 0) {
            PartnerDao partnerDao = DatabaseHelper.getInstance().daoSession.getPartnerDao();
            Partner partner = partnerDao.queryBuilder().where(PartnerDao.Properties.Id.eq(mPartnerId)).unique();
            String title = partner.getName() + " " +
                    getResources().getString(R.string.office_list_title_partner_offices);
            ((BaseActivity) getActivity()).setActionBarTitle(title);
        } else
            ((BaseActivity) getActivity()).setActionBarTitle(R.string.office_list_title_offices);

        mListView = (ListView) rootview.findViewById(R.id.lvOffices);

        // The list is loaded here once with no text filter, so it reflects the offices that are
        // valid at this moment.
        List<Office> listItems = GetOffices(null);
        mAdapter = new OfficeListAdapter(getActivity(), listItems, null);
        mListView.setAdapter(mAdapter);

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(officeOnItemClickListener);

        // The location fields start empty on every view creation and are then overwritten from the
        // saved bundle, if there is one.
        mRequestingLocationUpdates = false;
        mLastUpdateTime = "";
        mCurrentLocation = null;

        // Must run after mAdapter is created, because restoring a location calls updateUI, which
        // passes the location to the adapter. The client is built afterwards and connected in
        // onStart.
        updateValuesFromBundle(savedInstanceState);
        buildGoogleApiClient();

        return rootview;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        try {
            // A host that does not implement Callbacks only produces a log entry. mCallbacks then
            // stays null, so taps are ignored and the map item falls through to default handling.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The result of connecting arrives in locationConnectionCallbacks; onStop disconnects the
        // client again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes updates only if the client is already connected. Otherwise onConnected starts
        // them once the connection completes.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are stopped on every pause, so no location is delivered while the fragment is
        // not in the foreground. Removing them needs a connected client.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the three location fields under the keys that updateValuesFromBundle reads back.
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, mCurrentLocation);
        savedInstanceState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The near-me map item appears only for a single partner's list outside the reservation
        // flow.
        if (mPartnerId != 0 && mTableReservation == null)
            inflater.inflate(R.menu.frag_office_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Hands the partner id to the host, which opens the map. Without a host, the item is
            // left to the default handling.
            case R.id.action_near_offices_map:
                if (mCallbacks != null) {
                    mCallbacks.onOfficesNearMapSelected(mPartnerId);
                    result = true;
                } else
                    result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Builds one of four queries from two choices: the partner filter (mPartnerId 0 means all
     * partners) and the text filter (null or empty means none). Every query keeps only offices
     * valid at the current UTC time, with ValidFrom empty or at most now and ValidTo empty or at
     * least now. The text is wrapped as %text% for a substring LIKE match, so ab matches Cabin.
     */
    private List<Office> GetOffices(String pFilter) {
        List<Office> itemList;
        Date currentDate = Common.getCurrentUTCDateTime();

        OfficeDao officeDao = DatabaseHelper.getInstance().daoSession.getOfficeDao();
        // if mPartnerId is 0 all active offices are returned
        if (mPartnerId == 0) {
            if (TextUtils.isEmpty(pFilter)) {
                itemList = officeDao.queryBuilder()
                        .whereOr(OfficeDao.Properties.ValidFrom.isNull(), OfficeDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfficeDao.Properties.ValidTo.isNull(), OfficeDao.Properties.ValidTo.ge(currentDate))
                        .list();
            } else {
                itemList = officeDao.queryBuilder()
                        .where(OfficeDao.Properties.Text.like("%" + pFilter + "%"))
                        .whereOr(OfficeDao.Properties.ValidFrom.isNull(), OfficeDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfficeDao.Properties.ValidTo.isNull(), OfficeDao.Properties.ValidTo.ge(currentDate))
                        .list();
            }
        }// otherwise only offices of partner with id == mPartnerId are returned.
        else {
            if (TextUtils.isEmpty(pFilter)) {
                itemList = officeDao.queryBuilder().where(OfficeDao.Properties.PartnerId.eq(mPartnerId))
                        .whereOr(OfficeDao.Properties.ValidFrom.isNull(), OfficeDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfficeDao.Properties.ValidTo.isNull(), OfficeDao.Properties.ValidTo.ge(currentDate))
                        .list();
            } else {
                // Two conditions passed to one where call are combined with AND, so both the
                // partner and the text must match.
                itemList = officeDao.queryBuilder()
                        .where(OfficeDao.Properties.PartnerId.eq(mPartnerId),
                                OfficeDao.Properties.Text.like("%" + pFilter + "%"))
                        .whereOr(OfficeDao.Properties.ValidFrom.isNull(), OfficeDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfficeDao.Properties.ValidTo.isNull(), OfficeDao.Properties.ValidTo.ge(currentDate))
                        .list();
            }
        }
        return itemList;
    }


    /**
     * Reads the tapped Office from the adapter. If a reservation is in progress, the office's
     * local id and server id are written into it before it is passed on; otherwise null is passed
     * along with the office id.
     */
    AdapterView.OnItemClickListener officeOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Get the Item from ListView
                    Office office = (Office) parent.getItemAtPosition(position);

                    if (mCallbacks != null) {
                        if (mTableReservation != null) {
                            mTableReservation.setOfficeId(office.getId());
                            mTableReservation.setSrvOfficeId(office.getSrvOfficeId());
                        }
                        mCallbacks.onOfficeSelected(office.getId(), mTableReservation);
                    }
                }
            };

    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Reads only restored state; on a fresh start the defaults set in onCreateView stay. Each
        // key is checked on its own, so a bundle missing a key leaves the matching field
        // untouched.
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        REQUESTING_LOCATION_UPDATES_KEY);
                setButtonsEnabledState();
            }

            // Update the value of mCurrentLocation from the Bundle.
            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }

            // Update the value of mLastUpdateTime from the Bundle and update the UI.
            if (savedInstanceState.keySet().contains(LAST_UPDATED_TIME_STRING_KEY)) {
                mLastUpdateTime = savedInstanceState.getString(LAST_UPDATED_TIME_STRING_KEY);
            }
            // Pushes a restored location, if there is one, into the adapter.
            updateUI();
        }
    }

    /**
     * Passes the current location, if known, to the list adapter.
     */
    private void updateUI() {
        if (mCurrentLocation != null) {
            mAdapter.setUserLocation(mCurrentLocation);
        }
    }

    private void setButtonsEnabledState() {
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // The client reports through the two listener fields below. The request parameters are
        // prepared right away so they are ready when updates start.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(locationConnectionCallbacks)
                .addOnConnectionFailedListener(locationOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Sets up the location request with a 10 second interval, a 5 second fastest interval
     * and high accuracy priority.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Updates go to locationListener at the intervals and priority set in
        // createLocationRequest. This needs a connected client, which both callers ensure.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, locationListener);
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, locationListener);
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    GoogleApiClient.ConnectionCallbacks locationConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            // Gets the most recent location currently available, which may be null
            // when a location is not available.
            if (mCurrentLocation == null) {
                // A restored location takes precedence, so the last known fix is fetched only when
                // none is held. getLastLocation may return null; updateUI then does nothing, but
                // the time is still recorded.
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateUI();
            }

            // Covers the case where onResume ran before the connection finished and so could not
            // start updates.
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }

        @Override
            public void onConnectionSuspended(int cause) {
                // Tries to reconnect right away after the connection is suspended.
                mGoogleApiClient.connect();
            }
        };

    /**
     * Runs when there is an error connecting to location services.
     */
    GoogleApiClient.OnConnectionFailedListener locationOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    };

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each new fix replaces the held location, is stamped with the current time in the
            // local time format and is passed to the adapter.
            mCurrentLocation = location;
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            updateUI();
        }
    };
}
