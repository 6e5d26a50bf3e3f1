/*
 * Shows one loyalty card, or one partner when there is no card. The card and partner come from the
 * local database, and the view shows partner header images, card points or stamps, offer counts, a
 * small map of the partner's offices and a paged wall of messages. A full server sync starts when
 * the view is created. Every server request here reports to the shared azureRequestListener, which
 * reloads local data and resets the swipe spinner, the wall footer and the send button. The map
 * marker table, the user's location and the chosen check-in office are shared by the map
 * callbacks, the check-in dialog and the picture post, and user taps go to the hosting activity
 * through Callbacks.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.LoyaltyBonus;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.WallMessageListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfferDaoHelper;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.dao.WallMessageDao;
import hr.velneto.loyaltybonus.model.ActionPoints;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.PartnerExtProperties;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.AsyncAddOfficeMarkerToMap;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.util.OnAddMapMarkerAsyncTaskCompleted;
import hr.velneto.loyaltybonus.view.MyAlertDialog;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CardDetailsFragment extends BaseFragment implements WallMessageListAdapter.Callbacks {

    /**
     * Argument keys. The partner and card ids are set by newInstance, and the check-in office id
     * is written into the same arguments bundle later by CheckIn.
     */
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";
    public static final String ARG_CHECK_IN_SRV_OFFICE_ID = "CHECK_IN_SRV_OFFICE_ID";
    /**
     * Page size of the wall list: the first load asks for 20 messages, and each "load more" tap
     * adds 20 more.
     */
    private static final int LIST_PAGE_ITEM_COUNT = 20;
    private UserCard mUserCard;
    private Partner mPartner;
    private Callbacks mCallbacks;
    /**
     * Set in onCreateView from the card's action list, and read by showMenuItems to decide whether
     * the activity-level menu item belongs to this fragment.
     */
    private Boolean mShowTableReservation = false;
    private SwipeRefreshLayout mSwipeLayout;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    /**
     * Maps each office marker on the map to its office. It is set to null while an
     * AsyncAddOfficeMarkerToMap task is adding markers and replaced when the task completes, so
     * null also means "markers are being rebuilt".
     */
    private HashMap<Marker, Office> mMapMarkerList = new HashMap<Marker, Office>();
    private ListView mWallMessageListView;
    private WallMessageListAdapter mWallMessageListAdapter;
    /**
     * Guards syncWallMessages so that only one wall request is pending at a time. It is written
     * only through setWallSyncInProgress.
     */
    private Boolean mWallSyncInProgress = false;
    private TextView mLoadMoreFooter;
    /**
     * Last known user position, taken from the LocationManager at start-up and then from the map's
     * own location whenever the map has one.
     */
    private Location mMyLocation;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CardDetailsFragment.
     */
    public static CardDetailsFragment newInstance(Long pPartnerId, Long pUserCardId) {
        // Ids are stored as primitive longs, so both arguments must be non-null; onCreateView
        // treats a user card id of 0 as "partner only".
        CardDetailsFragment fragment = new CardDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARTNER_ID, pPartnerId);
        args.putLong(ARG_USER_CARD_ID, pUserCardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_card_details, container, false);

        // Both ids default to 0 when the fragment has no arguments, which sends it into the
        // partner-id-is-0 branch below.
        Long partnerId = 0L;
        Long usrCardId = 0L;

        if (getArguments() != null) {
            partnerId = getArguments().getLong(ARG_PARTNER_ID);
            usrCardId = getArguments().getLong(ARG_USER_CARD_ID);
        }

        // With no partner id the error is only logged and the bare inflated layout is returned,
        // with none of the fields below assigned.
        if (partnerId == 0) {
            Common.LogException(TAG, "onCreateView called: " + ARG_PARTNER_ID + " is null.");
        } else {
            mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeLayout.setOnRefreshListener(onRefreshListener);
            mSwipeLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // The spinner starts at once because the full sync below is pending. One of the
            // listener's success or failure branches turns it off.
            mSwipeLayout.setRefreshing(true);

            // sync important data
            AzureRequestHelper.SyncRequest(((BaseActivity)getActivity()).getSpiceManager(), azureRequestListener, Constants.Sync.SYNC_ALL_ENTITIES);

            // getData reads the local database synchronously, so the screen is first filled from
            // cached data. When the sync above finishes, its SYNC answer calls refreshData to fill
            // it again.
            getData(usrCardId, partnerId);
            setActionBarTitle();

            // Both default to 0 when the partner has no matching action. If an action code appears
            // twice, the later entry wins because each match overwrites the value.
            Long checkInPoints = 0l;
            Long wallPicturePoints = 0l;

            List<ActionPoints> actionPointsList = mPartner.getActionPoints();
            for(ActionPoints actionPoints:actionPointsList){
                switch (actionPoints.getAction()){
                    case "CHECKIN_POINTS":
                        checkInPoints = actionPoints.getPoints().longValue();
                        break;
                    case "WALL_PICTURE_POINTS":
                        wallPicturePoints = actionPoints.getPoints().longValue();
                }
            }

            // add list header view
            ViewGroup wallMessageHeaderView =  (ViewGroup) inflater.inflate(R.layout.list_item_card_details_header, mWallMessageListView, false);
            // The footer holds tvLoadMoreFooter, which is looked up from rootView below after it
            // has been added to the list.
            ViewGroup wallMessageFooterView =  (ViewGroup) inflater.inflate(R.layout.list_item_wall_load_more_footer, mWallMessageListView, false);

            // The adapter starts with no items. Its list is filled later by syncWallMessages,
            // refreshData or the SYNC_WALL_MESSAGES answer, always through setItemList.
            mWallMessageListAdapter = new WallMessageListAdapter(getActivity(), this, null, LIST_PAGE_ITEM_COUNT);

            mWallMessageListView = (ListView) rootView.findViewById(R.id.lvWallMessages);
            // Header and footer must be added before setAdapter so the ListView wraps the adapter
            // with them.
            mWallMessageListView.addHeaderView(wallMessageHeaderView);
            mWallMessageListView.addFooterView(wallMessageFooterView);

            mWallMessageListView.setAdapter(mWallMessageListAdapter);

            mWallMessageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The scroll listener lets the swipe-to-refresh gesture start only while the list is
            // at its top.
            mWallMessageListView.setOnScrollListener(onScrollListener);

            // The footer view was added to the list above, so it can be found from the root view
            // here.
            mLoadMoreFooter = (TextView)rootView.findViewById(R.id.tvLoadMoreFooter);
            mLoadMoreFooter.setOnClickListener(loadMoreOnClickListener);

            // The partner colour is stored without a leading hash, e.g. "FF8800" becomes
            // "#FF8800". A value parseColor cannot read throws IllegalArgumentException, and the
            // layout keeps its default backgrounds.
            try {
                int color = Color.parseColor("#" + mPartner.getBackgroundColor());

                LinearLayout llContent = (LinearLayout) rootView.findViewById(R.id.llContent);
                mSwipeLayout.setBackgroundColor(color);
                llContent.setBackgroundColor(color);
            }catch (IllegalArgumentException ex){}

            setPartnerHeaderAndLinksImage(rootView);


            try {
                // MapView needs its onCreate call before getMap is used. Any failure in this block
                // is logged, and the rest of the screen is still set up without a working map.
                mMapView = (MapView) rootView.findViewById(R.id.location_map);
                mMapView.onCreate(savedInstanceState);

                // Gets to GoogleMap from the MapView and does initialization stuff
                initilizeMap();

                // Needs to call MapsInitializer before doing any CameraUpdateFactory call
                MapsInitializer.initialize(getActivity().getApplicationContext());

                // init current location on map
                initializeLocation();

            }catch (Exception e) {
                Common.LogException(TAG, "Google maps initiation failed.", e);
            }



            TextView tvCheckInForPoints = (TextView)rootView.findViewById(R.id.tvCheckInForPoints);
            // The Long is unboxed and narrowed to int, once to pick the plural form and once as
            // the format argument. For 5 points, both the quantity and the shown number are 5.
            String pointsText = LoyaltyBonus.getInstance().getResources().getQuantityString(R.plurals.check_in_points, (int)((long)checkInPoints), (int)((long)checkInPoints));
            tvCheckInForPoints.setText(pointsText);


            ImageView ivCheckIn = (ImageView)rootView.findViewById(R.id.ivCheckIn);
            ivCheckIn.setOnClickListener(checkInClickListener);

            ImageView ivMessageWithPicture = (ImageView)rootView.findViewById(R.id.ivMessageWithPicture);
            ivMessageWithPicture.setOnClickListener(wallMessageWithPictureOnClickListener);

            TextView tvCheckInForPicture = (TextView)rootView.findViewById(R.id.tvCheckInForPicture);
            String picturePointsText = LoyaltyBonus.getInstance().getResources().getQuantityString(R.plurals.check_in_points, (int)((long)wallPicturePoints), (int)((long)wallPicturePoints));
            tvCheckInForPicture.setText(picturePointsText);

            Button btnSend = (Button)rootView.findViewById(R.id.btnSend);
            btnSend.setOnClickListener(wallMessagePostOnClickListener);

            RelativeLayout rlTableReservation = (RelativeLayout)rootView.findViewById(R.id.rlTableReservation);
            rlTableReservation.setOnClickListener(tableReservationOnClickListener);
            // The card is kept as the view tag, but the reservation listener reads mUserCard
            // directly.
            rlTableReservation.setTag(mUserCard);

            mShowTableReservation = false;
            // Actions are a semicolon-separated list, e.g. "CHECKIN;TABLE_RESERVATION". Only an
            // exact "TABLE_RESERVATION" entry shows the reservation row. With no card or a null
            // list it stays hidden.
            String actions = mUserCard == null ? null : mUserCard.getActions();
            if(actions != null) {
                String actionList[] = actions.split(";");
                for (String action : actionList) {
                    if (action.equals("TABLE_RESERVATION")) {
                        mShowTableReservation = true;
                    }
                }
            }
            rlTableReservation.setVisibility(mShowTableReservation ? View.VISIBLE : View.GONE);

            // The activity's custom menu item is turned into a "reserve table" button only when
            // all three of its views exist in the activity layout.
            if(mShowTableReservation){
                RelativeLayout rlMyMenuItem = (RelativeLayout) getActivity().findViewById(R.id.rlMyMenuItem);
                ImageView ivMyMenuItem = (ImageView)getActivity().findViewById(R.id.ivMyMenuItem);
                TextView tvMyMenuItem = (TextView)getActivity().findViewById(R.id.tvMyMenuItem);
                if(rlMyMenuItem != null && ivMyMenuItem != null && tvMyMenuItem != null) {
                    tvMyMenuItem.setText(R.string.card_details_action_menu_reserve_table);
                    ivMyMenuItem.setImageResource(R.drawable.calendar_dark_grey);
                    rlMyMenuItem.setOnClickListener(tableReservationOnClickListener);
                }
            }

            // Runs after the card is loaded because it does nothing without mUserCard.
            setUpCardSummaryDetails(rootView);

            // Sets the footer's first state ("load more", or hidden if the adapter says nothing
            // more can be loaded). This also clears the wall sync flag.
            setWallSyncInProgress(false);
        }

        return rootView;
    }

    /**
     * Fills the card summary: barcode scan row, points or stamps, coupon and gift counts, and the
     * all-offers and all-coupons rows. It is called from onCreateView and again from refreshData
     * with getView(), and it does nothing when there is no card or no view. Each clickable view
     * gets mUserCard as its tag, which the click listeners read back.
     */
    private void setUpCardSummaryDetails(View pView){
        if(mUserCard != null && pView != null){
            Resources resources = LoyaltyBonus.getInstance().getResources();
            RelativeLayout rlBarcode = (RelativeLayout) pView.findViewById(R.id.rlBarcode);
            rlBarcode.setOnClickListener(barcodeOnClickListener);
            rlBarcode.setTag(mUserCard);

            TextView tvPoints = (TextView) pView.findViewById(R.id.tvPoints);
            RelativeLayout rlPoints = (RelativeLayout) pView.findViewById(R.id.rlPoints);
            ImageView ivPoints = (ImageView) pView.findViewById(R.id.ivPoints);
            // card types 1 and 3 hold points, card type 2 holds stamps
            if (mUserCard.getCard().getCardType().longValue() == 1L || mUserCard.getCard().getCardType().longValue() == 3L) {

                ivPoints.setImageResource(R.drawable.heart_black);
                rlPoints.setOnClickListener(pointsOnClickListener);
                rlPoints.setTag(mUserCard);
                tvPoints.setTextColor(getResources().getColor(R.color.app_text_green));

                TextView tvBarcodeText = (TextView)pView.findViewById(R.id.tvBarcodeText);
                tvBarcodeText.setText(R.string.card_details_text_barcode_scan_points);

                TextView tvPointsText = (TextView)pView.findViewById(R.id.tvPointsText);
                tvPointsText.setText(R.string.card_details_text_my_points);

            } else {
                // Card types other than 1, 2 and 3 keep the layout's default icon, texts and
                // colour, and get no points listener.
                if (mUserCard.getCard().getCardType().longValue() == 2L) {

                    ivPoints.setImageResource(R.drawable.stamp_green);
                    rlPoints.setOnClickListener(stampsOnClickListener);
                    rlPoints.setTag(mUserCard);
                    tvPoints.setTextColor(getResources().getColor(R.color.app_text_black));

                    TextView tvBarcodeText = (TextView)pView.findViewById(R.id.tvBarcodeText);
                    tvBarcodeText.setText(R.string.card_details_text_barcode_scan_stamps);

                    TextView tvPointsText = (TextView)pView.findViewById(R.id.tvPointsText);
                    tvPointsText.setText(R.string.card_details_text_my_stamps);
                }
            }

            // The font is loaded from the app assets on every call, including each refresh.
            Typeface type = Typeface.createFromAsset(LoyaltyBonus.getInstance().getAssets(),"fonts/Exo-Bold.ttf");

            Double cardPoints = mUserCard.getPoints();

            // The points are truncated, not rounded: 12.7 points shows as "12".
            tvPoints.setText(Long.toString((long)(double)cardPoints));
            tvPoints.setTypeface(type);

            Long cardGroupId = mUserCard.getCard().getCardGroupId();
            // One lookup returns all four counts for the card's group: own coupons, gifts, offers
            // and coupons.
            OfferDaoHelper.OfferCount offerCount = OfferDaoHelper.getCardOfferCount(cardGroupId);

            TextView tvMyCoupons = (TextView) pView.findViewById(R.id.tvMyCoupons);
            TextView tvMyCouponsCount = (TextView) pView.findViewById(R.id.tvMyCouponsCount);
            ImageView ivMyCoupons = (ImageView) pView.findViewById(R.id.ivMyCoupons);

            tvMyCoupons.setText(resources.getString(R.string.card_details_text_card_coupon_count));
            tvMyCouponsCount.setText(Integer.toString(offerCount.myCoupons));
            ivMyCoupons.setOnClickListener(myCouponsOnClickListener);
            ivMyCoupons.setTag(mUserCard);
            ivMyCoupons.setImageResource(R.drawable.coupon_disabled);

            TextView tvGift = (TextView) pView.findViewById(R.id.tvGift);
            TextView tvGiftCount = (TextView) pView.findViewById(R.id.tvGiftCount);
            ImageView ivGift = (ImageView) pView.findViewById(R.id.ivGift);

            tvGift.setText(resources.getString(R.string.card_details_text_card_gift_count));
            tvGiftCount.setText(Integer.toString(offerCount.gifts));
            ivGift.setOnClickListener(giftsOnClickListener);
            ivGift.setTag(mUserCard);
            ivGift.setImageResource(R.drawable.coupon_give_disabled);

            RelativeLayout rlAllOffers = (RelativeLayout) pView.findViewById(R.id.rlAllOffers);
            TextView tvAllOffersText = (TextView) pView.findViewById(R.id.tvAllOffersText);
            rlAllOffers.setOnClickListener(allOffersOnClickListener);
            rlAllOffers.setTag(mUserCard);
            tvAllOffersText.setText(String.format(resources.getString(R.string.card_details_text_all_offers), offerCount.offers));

            RelativeLayout rlAllCoupons = (RelativeLayout) pView.findViewById(R.id.rlAllCoupons);
            TextView tvAllCouponsText = (TextView) pView.findViewById(R.id.tvAllCouponsText);
            rlAllCoupons.setOnClickListener(allCouponsOnClickListener);
            rlAllCoupons.setTag(mUserCard);
            tvAllCouponsText.setText(String.format(resources.getString(R.string.card_details_text_all_coupons), offerCount.coupons));

        }
    }

    /**
     * Loads state from the local database. An id of 0 loads only the partner and leaves mUserCard
     * as it was. Any other id loads that user card with unique() and takes the partner from the
     * card's own card. In the partner-only branch get(0) expects the partner row to exist, and an
     * empty result throws IndexOutOfBoundsException.
     */
    private void  getData(Long usrCardId, Long partnerId){
        if(usrCardId == 0) {
            PartnerDao partnerDao = DatabaseHelper.getInstance().daoSession.getPartnerDao();
            List<Partner> partnerList = partnerDao.queryBuilder().where(PartnerDao.Properties.Id.eq(partnerId)).list();
            mPartner = partnerList.get(0);
        }else{
            UserCardDao userCardDao = DatabaseHelper.getInstance().daoSession.getUserCardDao();
            mUserCard =  userCardDao.queryBuilder().where(UserCardDao.Properties.Id.eq(usrCardId)).unique();
            mPartner = mUserCard.getCard().getPartner();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without Callbacks is only logged, so mCallbacks stays null and the listeners that
        // call it directly would throw on a tap.
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement "+TAG+" Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onPause() {
        // MapView requires each host lifecycle event to be forwarded to it. The same is done in
        // onResume, onDestroy and onLowMemory.
        mMapView.onPause();
        super.onPause();
        // Hides the activity's reservation menu item while this fragment is not in front.
        showMenuItems(false);
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();

        // sync data
        mSwipeLayout.setRefreshing(false);
        if (mWallMessageListAdapter != null) {
            // An empty adapter gets a full first page (null). Otherwise 0 keeps the current page
            // size and only asks the server for anything after the last loaded message.
            if (mWallMessageListAdapter.getCount() == 0) {
                syncWallMessages(null);
            } else {
                syncWallMessages(0);
            }
        }

        showMenuItems(true);
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mMapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Changes the activity's reservation menu item only when this fragment set it up in
     * onCreateView. Each view is checked for null because the activity layout may not contain it.
     */
    private void showMenuItems(boolean show){
        if(mShowTableReservation) {
            ImageView ivMyMenuItem = (ImageView) getActivity().findViewById(R.id.ivMyMenuItem);
            TextView tvMyMenuItem = (TextView) getActivity().findViewById(R.id.tvMyMenuItem);
            if (ivMyMenuItem != null && tvMyMenuItem != null) {
                tvMyMenuItem.setVisibility(show ? View.VISIBLE : View.GONE);
                ivMyMenuItem.setVisibility(show ? View.VISIBLE : View.GONE);

            }
        }
    }

    /**
     * Reloads the card, partner, wall list, summary and title from the local database after a
     * server answer. It uses the ids already loaded, so it expects mPartner to be set.
     */
    private void refreshData(){
        // Passes 0 when there is no card so getData takes the card-less branch.
        Long usrCardId = 0L;
        if(mUserCard != null){
            usrCardId = mUserCard.getId();
        }
        Long partnerId = mPartner.getId();

        getData(usrCardId, partnerId);

        // Keeps the number of messages the user has already paged to. For example, after one "load
        // more" the adapter reports 40, and 40 is reloaded instead of going back to 20.
        int listPagerItemCount = LIST_PAGE_ITEM_COUNT;
        if(mWallMessageListAdapter != null){
            if(mWallMessageListAdapter.getListPagerItemCount() > 0) {
                listPagerItemCount = mWallMessageListAdapter.getListPagerItemCount();
            }

            // get all messages and set them in adapter
            List<WallMessage> wallMessageList = getWallMessagesDB(listPagerItemCount);
            mWallMessageListAdapter.setItemList(wallMessageList, listPagerItemCount);
        }
        // getView() can be null once the view is gone, and setUpCardSummaryDetails then does
        // nothing.
        setUpCardSummaryDetails(getView());
        setActionBarTitle();
    }

    /**
     * The title is the card's title when a card is loaded and the partner's name otherwise, both
     * in green at size 18.
     */
    private void setActionBarTitle(){
        if(mUserCard != null) {
            ((BaseActivity) getActivity()).setActionBarTitle(mUserCard.getCard().getTitle(), R.color.app_text_green, 18);
        }else{
            ((BaseActivity) getActivity()).setActionBarTitle(mPartner.getName(), R.color.app_text_green, 18);
        }
    }


    /**
     * Reads the partner's wall messages that have no server delete date, newest server id first.
     * It asks for one row more than the limit, e.g. limit 20 returns up to 21 rows, and lets the
     * adapter, which gets the limit too, handle the extra row. The result is a lazily loaded list,
     * so its rows are read from the database only when accessed.
     */
    private List<WallMessage> getWallMessagesDB(int pItemCountLimit){
        WallMessageDao wallMessageDao = DatabaseHelper.getInstance().daoSession.getWallMessageDao();
        List<WallMessage> wallMessageList = wallMessageDao
                .queryBuilder()
                .where(WallMessageDao.Properties.PartnerId.eq(mPartner.getId()),
                        WallMessageDao.Properties.SrvDeleteDate.isNull())
                .orderDesc(WallMessageDao.Properties.SrvWallMessageId)
                .limit(pItemCountLimit+1)
                .listLazy();
        return wallMessageList;
    }

    /**
     * Loads a page from the cache at once, then asks the server for more. A null count resets to
     * the first page and asks for 21 messages from the top. A number n grows the page: with 20
     * shown and n = 20, the cache is read with a limit of 40 (41 rows) and the server is asked for
     * 21 messages after the last loaded one. With n = 0 the page size stays the same and the
     * server is asked for 1 message after the last. Calls made while a wall request is pending, or
     * before the adapter exists, are ignored.
     */
    private void syncWallMessages(Integer pItemCount) {
        Long wallMessageId = null;
        if(mWallMessageListAdapter != null && !mWallSyncInProgress){
            if(pItemCount == null) {
                setWallSyncInProgress(true);
                // load all cached messages:
                List<WallMessage> wallMessageList = getWallMessagesDB(LIST_PAGE_ITEM_COUNT);
                mWallMessageListAdapter.setItemList(wallMessageList, LIST_PAGE_ITEM_COUNT);

                // initial item count, add +1 to query for new messages
                AzureRequestHelper.SyncWallMessagesRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, null, LIST_PAGE_ITEM_COUNT + 1, mPartner.getSrvPartnerId());
            } else {
                setWallSyncInProgress(true);

                // Grows from the adapter's current page size, not from LIST_PAGE_ITEM_COUNT, so
                // repeated "load more" taps add up: 20, 40, 60.
                int count = mWallMessageListAdapter.getListPagerItemCount() + pItemCount;
                List<WallMessage> wallMessageList = getWallMessagesDB(count);
                mWallMessageListAdapter.setItemList(wallMessageList, count);

                // continue after the last loaded message, add +1 to query for more messages
                WallMessage wm = mWallMessageListAdapter.getLastItem();
                // When the list is empty the message id stays null, which asks from the newest
                // message like the first-page request.
                if(wm != null){ wallMessageId = wm.getSrvWallMessageId();}
                AzureRequestHelper.SyncWallMessagesRequest(((BaseActivity)getActivity()).getSpiceManager(), azureRequestListener, wallMessageId, pItemCount+1, mPartner.getSrvPartnerId());
            }
        }
    }

    /**
     * Moves the wall footer between three states: hidden when the adapter says nothing more can be
     * loaded, "loading" and not clickable while a request is pending, and "load more" and
     * clickable when idle. The flag changes only once the footer exists, so calls before
     * onCreateView finds it have no effect at all.
     */
    private void setWallSyncInProgress(Boolean syncInProgress){
        if(mLoadMoreFooter != null) {
            if(mWallMessageListAdapter != null && !mWallMessageListAdapter.canLoadMoreItems()){
                mLoadMoreFooter.setVisibility(View.GONE);
                mLoadMoreFooter.setText(getResources().getText(R.string.wall_message_no_items));
                mLoadMoreFooter.setClickable(false);
            }
            else {
                if (syncInProgress) {
                    mLoadMoreFooter.setVisibility(View.VISIBLE);
                    mLoadMoreFooter.setText(getResources().getText(R.string.wall_message_loading));
                    mLoadMoreFooter.setClickable(false);
                } else {
                    mLoadMoreFooter.setVisibility(View.VISIBLE);
                    mLoadMoreFooter.setText(getResources().getText(R.string.wall_message_load_more));
                    mLoadMoreFooter.setClickable(true);
                }
            }
            mWallSyncInProgress = syncInProgress;
        }
    }

    /**
     * Sets the partner name and the partner-info and offices-map links. Each HEADER_IMAGE
     * extension property becomes one full-size image in the flipper, loaded asynchronously when
     * Common gives a URL for it; other property types are skipped.
     */
    private void setPartnerHeaderAndLinksImage(View pRootView){


        TextView tvAboutPartner = (TextView)pRootView.findViewById(R.id.tvAboutPartner);
        tvAboutPartner.setText(mPartner.getName());

        RelativeLayout rlPartnerInfo = (RelativeLayout)pRootView.findViewById(R.id.rlPartnerInfo);
        rlPartnerInfo.setOnClickListener(aboutPartnerOnClickListener);

        ImageView ivNearOfficesMap = (ImageView)pRootView.findViewById(R.id.ivNearOfficesMap);
        ivNearOfficesMap.setOnClickListener(officesMapClickListener);

        ViewFlipper vfPartnerHeaderImg = (ViewFlipper)pRootView.findViewById(R.id.vfPartnerHeaderImg);
        List<PartnerExtProperties> partnerExtList =  mPartner.getPartnerExtProperties();
        for (PartnerExtProperties partnerExt : partnerExtList) {

            switch (partnerExt.getType()){
                case "HEADER_IMAGE":
                    ImageView ivPartnerHeaderImg  = new ImageView(getActivity());
                    String imageUri = Common.getImageUrl(partnerExt.getValue(), Partner.class);
                    if(imageUri != null) {
                        ImageLoader.getInstance().displayImage(imageUri, ivPartnerHeaderImg, Common.getDisplayImageOptions());
                    }
                    ivPartnerHeaderImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    ivPartnerHeaderImg.setAdjustViewBounds(true);
                    ivPartnerHeaderImg.setLayoutParams(lp);
                    vfPartnerHeaderImg.addView(ivPartnerHeaderImg);
                    break;
            }
        }
        // Flipping starts only when at least one header image was added, and shows each image for
        // 8 seconds with the slide animations.
        if(vfPartnerHeaderImg.getChildCount()>0) {
            int flipIntervalInMiliseconds = 8000;
            vfPartnerHeaderImg.setAutoStart(true);
            vfPartnerHeaderImg.setInAnimation(getActivity(), R.anim.anim_slide_in_header);
            vfPartnerHeaderImg.setOutAnimation(getActivity(), R.anim.anim_slide_out_header);
            vfPartnerHeaderImg.setFlipInterval(flipIntervalInMiliseconds);
            vfPartnerHeaderImg.startFlipping();
        }
    }

    /***** Google map methods */
    /**
     * Gets the map from the map view and configures it.
     * */
    private void initilizeMap() {
        if (mMapView != null) {
            mGoogleMap = mMapView.getMap();
            // check if map is created successfully or not
            if (mGoogleMap != null) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
                mGoogleMap.setOnMyLocationChangeListener(googleMapOnMyLocationChangeListener);
                mGoogleMap.setOnMarkerClickListener(mapsOnMarkerClickListener);
            }
        }
    }

    /**
     * Method initializeLocation // set location when location is first found
     */
    private void initializeLocation() {
        // check location user setting
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {

            boolean gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkIsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (networkIsEnabled) {
                mMyLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else if (gpsIsEnabled) {
                mMyLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // check if a last known location was found
            if (mMyLocation != null) {
                // set current location to map
                myLocationChange(mMyLocation);
            } else {
                // no current location, only add office markers
                new AsyncAddOfficeMarkerToMap(mGoogleMap, addMapMarkerAsyncTaskCompleted)
                        .execute(mPartner.getOffices().toArray(new Office[mPartner.getOffices().size()]));
            }
        }
    }

    /**
     * Moves the camera to the new position at zoom level 16 and rebuilds the office markers, so
     * the check-in icons match the new position. The map's location listener calls this on every
     * update.
     */
    public void myLocationChange(Location pLocation) {
        mMyLocation = pLocation;

        if (mGoogleMap != null) {
            // first transform camera to current position
            LatLng myLocation = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));

            // remove all markers
            if (mMapMarkerList != null) {
                mGoogleMap.clear();
                mMapMarkerList = null;

                new AsyncAddOfficeMarkerToMap(mGoogleMap, addMapMarkerAsyncTaskCompleted)
                        .execute(mPartner.getOffices().toArray(new Office[mPartner.getOffices().size()]));
            }
        }
    }

    /**
     * Tries a check-in at one marker. When the user is within 100 metres of it, this shows the
     * confirm dialog, stores that office's server id in the arguments for okCheckInAlertListener,
     * and returns true. Otherwise it returns false with no dialog. The map's live location is
     * preferred, and the last known one is the fallback.
     */
    private boolean CheckIn(Marker marker) {
        if (mGoogleMap != null && marker != null) {
            Location userLocation = mGoogleMap.getMyLocation();
            mMyLocation = userLocation != null ? userLocation : mMyLocation;

            if (mMyLocation != null) {

                double markerLatitude = marker.getPosition().latitude;
                double markerLongitude = marker.getPosition().longitude;

                Location officeLocation = new Location("");
                officeLocation.setLatitude(markerLatitude);
                officeLocation.setLongitude(markerLongitude);

                // distanceTo returns metres, so the check-in radius is 100 metres. The same radius
                // is used for the marker icons and for the picture post's office.
                if (officeLocation.distanceTo(mMyLocation) < 100) {

                    MyAlertDialog builder = new MyAlertDialog(getActivity());
                    AlertDialog alertDialog = builder.setMessage(getResources().getString(R.string.alert_dialog_msg_check_in))
                            .setTitle(getResources().getString(R.string.alert_dialog_title_check_in))
                            .setNegativeButton(R.string.action_cancel, null)
                            .setPositiveButton(R.string.action_check_in, okCheckInAlertListener)
                            .create();

                    alertDialog.show();
                    builder.setButtonStyle(alertDialog);
                    Office office = mMapMarkerList.get(marker);

                    // Writing into the arguments bundle keeps the chosen office where the dialog's
                    // positive button can read it later. Each new check-in overwrites it.
                    Bundle bundle = getArguments();
                    bundle.putLong(ARG_CHECK_IN_SRV_OFFICE_ID, office.getSrvOfficeId());

                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Great-circle distance by the haversine formula on a sphere of radius 6371 km. For example,
     * (0, 0) to (1, 0) gives dLatitude 0.017453 rad, a = sin²(0.0087266) ≈ 7.615e-5, c ≈ 0.017453
     * and a distance of about 111.19 km. Equal points give 0.
     */
    public static double getDistanceInKilometers(double latitude1, double longitude1,
                                             double latitude2, double longitude2) {
        double earthRadius = 6371.0; // in km, change to 3959 for miles

        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);

        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2) +
                Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) *
                        Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double distance = earthRadius * c;

        return distance;
    }


    /***** Button methods */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 is the one barcodeOnClickListener starts the scanner with. A cancelled
        // scan does nothing. A result is sent to the server with the card's server id, and the
        // progress dialog stays up until the ACTION_PROCESS_BILL_FOR_CARD answer dismisses it.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                ((BaseActivity)getActivity()).getProgressDialog().Show();
                AzureRequestHelper.ProcessBillRequestForCard(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mUserCard.getSrvCardId(), contents);
            }
        }
    }

    DialogInterface.OnClickListener okCheckInAlertListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface arg0, int arg1)
        {
            // Reads the office stored by CheckIn. getLong returns 0 when none was stored, and then
            // no request is sent, the same as when there is no card.
            Long srvOfficeId = getArguments().getLong(ARG_CHECK_IN_SRV_OFFICE_ID);
            if(mUserCard!= null && srvOfficeId > 0) {
                ((BaseActivity) getActivity()).getProgressDialog().Show();

                Long srvCardId = mUserCard.getSrvCardId();
                AzureRequestHelper.CheckInRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, srvOfficeId, srvCardId);
            }
        }};

    /***** Button methods */
    View.OnClickListener officesMapClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Does nothing before a partner is loaded.
            if(mPartner!= null) {
                mCallbacks.onOfficesListSelected(mPartner.getId());
            }
        }
    };
    View.OnClickListener aboutPartnerOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // The about-partner screen opens only when a card is loaded; a partner-only view
            // ignores the tap.
            if(mPartner!= null && mUserCard != null) {
                mCallbacks.onAboutPartnerSelected(mPartner.getId(), mUserCard.getCardId(), null);
            }
        }
    };
    View.OnClickListener barcodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The scanner is started with an explicit action and a comma-separated list of barcode
            // formats. Its answer comes back through onActivityResult with request code 0.
            String scanFormats = "PDF_417,QR_CODE,CODE_39";
            Intent intent = new Intent("hr.velneto.zxing.client.android.SCAN");
            intent.putExtra("SCAN_FORMATS", scanFormats);
            startActivityForResult(intent, 0);
        }
    };
    View.OnClickListener pointsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the UserCard set by setUpCardSummaryDetails, so this listener only ever
            // runs on views with a card. The same holds for the card listeners below.
            UserCard userCard = (UserCard)view.getTag();
            mCallbacks.onCardPointsSelected(userCard.getId(), userCard.getCard().getCardGroupId());
        }
    };
    View.OnClickListener stampsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserCard userCard = (UserCard)view.getTag();
            mCallbacks.onCardStampsSelected(userCard.getId(), userCard.getCard().getCardGroupId());
        }
    };
    View.OnClickListener myCouponsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserCard userCard = (UserCard)view.getTag();
            mCallbacks.onCardMyCouponsSelected(userCard.getId(), userCard.getCard().getCardGroupId());
        }
    };
    View.OnClickListener giftsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserCard userCard = (UserCard)view.getTag();
            mCallbacks.onCardGiftsSelected(userCard.getId(), userCard.getCard().getCardGroupId());
        }
    };
    View.OnClickListener allOffersOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserCard userCard = (UserCard)view.getTag();
            // Offers are listed by the card's owner id, not by user card or card group like the
            // other links.
            mCallbacks.onPartnerOffersSelected(userCard.getCard().getOwnerId());
        }
    };
    View.OnClickListener allCouponsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserCard userCard = (UserCard)view.getTag();
            mCallbacks.onCardCouponsSelected(userCard.getId(), userCard.getCard().getCardGroupId());
        }
    };
    View.OnClickListener tableReservationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mUserCard != null) {
                mCallbacks.onTableReservationSelected(mUserCard.getId());
            }
        }
    };
    /**
     * Runs when AsyncAddOfficeMarkerToMap has placed the office markers. It takes the new marker
     * table, which also lets myLocationChange rebuild markers again. When a position is known,
     * every marker within 100 metres gets the check-in icon. Without a position all markers keep
     * the icon the task gave them.
     */
    OnAddMapMarkerAsyncTaskCompleted addMapMarkerAsyncTaskCompleted = new OnAddMapMarkerAsyncTaskCompleted(){
        @Override
        public void onTaskCompleted(HashMap<Marker, Office> pMapMarkerList) {
            mMapMarkerList = pMapMarkerList;

            if (mGoogleMap != null) {
                Location userLocation = mGoogleMap.getMyLocation();
                mMyLocation= userLocation != null ? userLocation : mMyLocation;

                if(mMyLocation != null){

                    // mark offices close enough for a check in
                    Iterator myVeryOwnIterator = mMapMarkerList.entrySet().iterator();
                    while (myVeryOwnIterator.hasNext()) {
                        Map.Entry pairs = (Map.Entry) myVeryOwnIterator.next();
                        Marker marker = (Marker) pairs.getKey();

                        double markerLatitude = marker.getPosition().latitude;
                        double markerLongitude = marker.getPosition().longitude;

                        Location officeLocation = new Location("");
                        officeLocation.setLatitude(markerLatitude);
                        officeLocation.setLongitude(markerLongitude);

                        if (officeLocation.distanceTo(mMyLocation) < 100) {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_check_in_marker));
                        }
                    }
                }
            }
        }
    };

    GoogleMap.OnMarkerClickListener mapsOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {

            // The check-in result is ignored. Returning false keeps the map's default marker-click
            // behaviour of moving the camera and showing the info window.
            CheckIn(marker);

            return false;
        }
    };

    GoogleMap.OnMyLocationChangeListener googleMapOnMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location pLocation) {
            myLocationChange(pLocation);
        }
    };


    View.OnClickListener checkInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Boolean success = false;
            if (mMapMarkerList != null) {
                Iterator iterator = mMapMarkerList.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Marker, Office> pairs = (Map.Entry) iterator.next();
                    Marker marker = pairs.getKey();

                    success = CheckIn(marker);
                    if(success){
                        break;
                    }
                }
            }

            if(!success){
                Common.showAlert(getActivity(), getResources().getString(R.string.alert_dialog_msg_check_in_not_available, mPartner.getName()), R.string.alert_dialog_title_check_in);
        }
        }};

    /**
     * Picks the first office, in the marker table's unspecified order, within 100 metres of the
     * user and hands its server id to the host with the typed message. The id stays 0 when no map,
     * position or office in range is available. The message is passed on even when empty.
     */
    View.OnClickListener wallMessageWithPictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView etUserMessage = (TextView) getActivity().findViewById(R.id.etUserMessage);
            String message = etUserMessage.getText().toString();

            // attach the first office close enough to the user, if any
            Long svrOfficeId = 0L;
            if (mGoogleMap != null) {
                Location userLocation = mGoogleMap.getMyLocation();
                mMyLocation = userLocation != null ? userLocation : mMyLocation;

                if (mMyLocation != null && mMapMarkerList != null) {
                    Iterator pairsIterator = mMapMarkerList.entrySet().iterator();
                    while (pairsIterator.hasNext()) {
                        Map.Entry pairs = (Map.Entry) pairsIterator.next();
                        Marker marker = (Marker) pairs.getKey();

                        double markerLatitude = marker.getPosition().latitude;
                        double markerLongitude = marker.getPosition().longitude;

                        Location officeLocation = new Location("");
                        officeLocation.setLatitude(markerLatitude);
                        officeLocation.setLongitude(markerLongitude);

                        if (officeLocation.distanceTo(mMyLocation) < 100) {
                            svrOfficeId = ((Office) pairs.getValue()).getSrvOfficeId();
                            break;
                        }
                    }
                }
            }

            mCallbacks.onWallMessageWithPicturePostSelected(message, mPartner.getSrvPartnerId(), svrOfficeId);
        }
    };

    View.OnClickListener wallMessagePostOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView etUserMessage = (TextView) getActivity().findViewById(R.id.etUserMessage);
            String message = etUserMessage.getText().toString();
            // Empty messages send nothing and leave the button enabled.
            if(message!= null && !message.isEmpty()){

                // disable send button to dissalow postings while sync is executing
                // button will enable when new post response will er returned
                Button btnSend = (Button) v;
                // The button stays disabled until the WALL_MESSAGE_POST answer (success or
                // failure) enables it again, which stops duplicate posts while the request is
                // pending.
                btnSend.setEnabled(false);

                AzureRequestHelper.PostWallMessageRequest(((BaseActivity)getActivity()).getSpiceManager(), azureRequestListener, null, mPartner.getSrvPartnerId(), message);
            }
        }
    };

    /**
     * A pull always resets the wall to its first page. If a wall request is already pending,
     * syncWallMessages ignores it, and that request's answer clears the spinner.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mSwipeLayout.setRefreshing(true);
            syncWallMessages(null);
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Item 0 is the list header. Swipe refresh is allowed only while it is the first
            // visible row, so scrolling back up inside the list does not trigger a refresh.
            if(firstVisibleItem == 0){
                mSwipeLayout.setEnabled(true);
            }else{
                mSwipeLayout.setEnabled(false);
            }
        }
    };

    View.OnClickListener loadMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adds one page of 20 messages. The footer is not clickable while a wall request is
            // pending.
            syncWallMessages(LIST_PAGE_ITEM_COUNT);
        }
    };

    /**
     * Handles the answers to every request this fragment sends. It does nothing once the fragment
     * has no activity or the activity is finishing, so no views are touched after the screen goes
     * away.
     */
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener(){
        @Override
        public void onSuccessListener(String requestType, String message, Object response){
            if(getActivity() != null && !getActivity().isFinishing()){
                super.onSuccessListener(requestType, message, response);

                MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();

                // A server message is shown through the progress dialog for every request type
                // except the background SYNC.
                if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
                    progressDialog.setDismissAlert(message.trim(), R.string.alert_dialog_title_info);
                }

                switch(requestType){
                    // Clears the input, enables the send button again and fetches anything newer
                    // than the last loaded message, so the new post appears without resetting the
                    // page.
                    case "WALL_MESSAGE_POST":

                        TextView etUserMessage = (TextView) getActivity().findViewById(R.id.etUserMessage);
                        etUserMessage.setText("");

                        Button btnSend = (Button) getActivity().findViewById(R.id.btnSend);
                        btnSend.setEnabled(true);

                        syncWallMessages(0);
                        mSwipeLayout.setRefreshing(false);

                        break;
                    case "SYNC_WALL_MESSAGES":


                        // Reloads from the cache using the adapter's page size, set by the
                        // syncWallMessages call that sent this request, so the rows the server
                        // just stored show up. Clearing the in-progress flag allows the next wall
                        // request.
                        int itemCountLimit = mWallMessageListAdapter.getListPagerItemCount();

                        // get all messages and set them in adapter
                        List<WallMessage> wallMessageList = getWallMessagesDB(itemCountLimit);
                        mWallMessageListAdapter.setItemList(wallMessageList, itemCountLimit);

                        setWallSyncInProgress(false);
                        mSwipeLayout.setRefreshing(false);

                        progressDialog.Dismiss();
                        break;
                    case "ACTION_PROCESS_BILL_FOR_CARD":
                        // The scanned bill may change points and offers, so the whole card view is
                        // reloaded from the cache.
                        refreshData();
                        mSwipeLayout.setRefreshing(false);
                        progressDialog.Dismiss();
                    break;
                    case "WALL_MESSAGE_LIKE":
                        // A like changes counts on the wall, so the cache is reloaded and the
                        // server is asked for anything after the last loaded message.
                        refreshData();
                        progressDialog.Dismiss();
                        syncWallMessages(0);
                        break;
                    case "ACTION_CHECK_IN":
                        // A check-in resets the wall to its first page, unless a wall request is
                        // still pending, and reloads the card.
                        syncWallMessages(null);
                        refreshData();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case "SYNC":
                        // Only the full sync updates the drawer's notification counter before the
                        // card view is reloaded.
                        if(getActivity() instanceof BaseActivity){
                            ((BaseActivity) getActivity()).RefreshNavigationDrawerNotificationCounter();
                        }

                        refreshData();
                        progressDialog.Dismiss();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    default:
                        progressDialog.Dismiss();
                        mSwipeLayout.setRefreshing(false);

                }
            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message){
            if(getActivity() != null && !getActivity().isFinishing()){
                super.onFailureListener(requestType, errorType, message);

                // Failures only undo the waiting states: the wall footer goes back to "load more"
                // and the send button is enabled again. The cached data is left as it is.
                switch(requestType) {
                    case "SYNC_WALL_MESSAGES":
                        setWallSyncInProgress(false);
                        break;
                    case "WALL_MESSAGE_POST":
                        // A failed post enables the send button again.
                        getActivity().findViewById(R.id.btnSend).setEnabled(true);
                        break;
                    default:
                }
                // The spinner is cleared for every failed request type, including ones with no
                // case above.
                mSwipeLayout.setRefreshing(false);
            }
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface Callbacks{
        public void onTableReservationSelected(Long userCardId);
        public void onAboutPartnerSelected(Long partnerId, Long cardId, Long officeId);
        /**
         * Declared for hosts to implement, but nothing in this fragment calls it.
         */
        public void onAboutPartnerTextSelected(Long partnerId);
        public void onOfficesListSelected(Long partnerId);
        public void onPartnerOffersSelected(Long cardOwnerId);
        public void onCardPointsSelected(Long userCardId, Long cardGroupId);
        public void onCardStampsSelected(Long userCardId, Long cardGroupId);
        public void onCardCouponsSelected(Long userCardId, Long cardGroupId);
        public void onCardMyCouponsSelected(Long userCardId, Long cardGroupId);
        public void onCardGiftsSelected(Long userCardId, Long cardGroupId);
        public void onWallImageClick(String pImageUri);
        public void onWallMessageLikeDetailsSelected(Long pWallMessageId);
        public void onWallMessageCommentsSelected(Long pWallMessageId);
        /**
         * srvOfficeId is 0 when no office is within 100 metres of the user.
         */
        public void onWallMessageWithPicturePostSelected(String message, Long srvPartnerId, Long srvOfficeId);
    }

    @Override
    public void onWallImageClick(String pImageUri) {
        // Taps from the wall adapter are passed to the host only while it is attached. mCallbacks
        // is null after onDetach.
        if(mCallbacks != null){
            mCallbacks.onWallImageClick(pImageUri);
        }
    }

    @Override
    public void onWallMessageLikeSelected(Long pSrvWallMessageId) {
        // The answer arrives as WALL_MESSAGE_LIKE in azureRequestListener, which reloads the card
        // and the newest wall messages.
        AzureRequestHelper.LikeWallMessageRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, pSrvWallMessageId);
    }

    @Override
    public void onWallMessageLikeDetailsSelected(Long pWallMessageId) {
        if(mCallbacks != null){
            mCallbacks.onWallMessageLikeDetailsSelected(pWallMessageId);
        }
    }

    @Override
    public void onWallMessageCommentsSelected(Long pWallMessageId) {
        if(mCallbacks != null){
            mCallbacks.onWallMessageCommentsSelected(pWallMessageId);
        }
    }
}
