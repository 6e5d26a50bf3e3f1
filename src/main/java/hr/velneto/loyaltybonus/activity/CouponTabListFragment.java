/*
 * Shows a searchable, pull-to-refresh list of offers in one of three tabs (available offers,
 * favorites, my coupons), scoped to a card group, a partner or everything, and reports taps to the
 * host activity. The tab in mSelectedFilter decides which query runs: getOffers reads the offer
 * table for the available tab, and getUserOffers reads the user offer table for the other two.
 * createAndSetListAdapter builds a new CouponListAdapter whenever the tab changes, while
 * setListAdapter swaps the rows of the existing adapter for refreshes and live searches. A swipe
 * starts a full sync through AzureRequestHelper, and a successful sync reloads the list. The host
 * activity must implement Callbacks to receive item and menu selections.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.CouponListAdapter;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.dao.UserOfferDao;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Scope comes from the arguments: a card group when both the user card id and the card group id
 * are above zero, otherwise a partner when the partner id is above zero, otherwise all offers.
 */
public class CouponTabListFragment extends BaseFragment {
    /**
     * The adapter first shows 15 rows, and each time the list is scrolled to its end it is asked
     * for 10 more.
     */
    private static final int LIST_INITIAL_ITEM_COUNT = 15;
    private static final int LIST_LOAD_MORE_ITEM_COUNT = 10;
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";
    public static final String ARG_CARD_GROUP_ID = "CARD_GROUP_ID";
    public static final String ARG_MY_COUPONS_FILTER = "MY_COUPONS_FILTER";
    /**
     * Values for ARG_MY_COUPONS_FILTER; any value but SHOW_ALL also opens the fragment on the
     * my-coupons tab.
     */
    public static final int MY_COUPONS_SHOW_ALL = 0;
    public static final int MY_COUPONS_SHOW_COUPONS = 1;
    public static final int MY_COUPONS_SHOW_GIFTS = 2;

    /**
     * Internal tab ids kept in mSelectedFilter; they are separate from the radio button view ids,
     * which the check listener maps onto them.
     */
    private static final int TAB_FILTER_AVAILABLE = 1;
    private static final int TAB_FILTER_FAVORITES = 2;
    private static final int TAB_FILTER_MY_COUPONS = 3;

    /**
     * Boxed ids read from the arguments, where 0 stands for "not set", so every scope check tests
     * for a value above zero.
     */
    private Long mPartnerId;
    private Long mUserCardId;
    private Long mCardGroupId;
    private int mMyCouponsFilter;
    ListView mListView;
    /**
     * Active tab; it decides which query runs, which row type the adapter holds and how a tap is
     * handled, and it survives recreation through onSaveInstanceState.
     */
    private int mSelectedFilter;

    /**
     * The adapter holds Offer rows on the available tab and UserOffer rows on the other tabs, so
     * it is rebuilt rather than refilled when the tab changes.
     */
    CouponListAdapter mCouponListAdapter;
    MenuItem mActionSearch;

    SwipeRefreshLayout mSwipeLayout;

    /**
     * Null while detached, or when the activity does not implement Callbacks, so every use is
     * guarded.
     */
    private Callbacks mCallbacks;

    /**
     * Null arguments are stored as 0 (and a null filter as MY_COUPONS_SHOW_ALL) because a Bundle
     * holds primitive longs and ints; onCreateView reads them back, and the scope checks treat 0
     * as absent. For example, newInstance(7L, null, null, null) stores partner 7 and zeros for the
     * rest, which scopes the list to partner 7.
     */
    public static CouponTabListFragment newInstance(Long pPartnerId, Long pUserCardId, Long pCardGroupId,
            Integer pMyCouponsFilter) {
        CouponTabListFragment fragment = new CouponTabListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARTNER_ID, (pPartnerId == null) ? 0 : pPartnerId);
        args.putLong(ARG_USER_CARD_ID, (pUserCardId == null) ? 0 : pUserCardId);
        args.putLong(ARG_CARD_GROUP_ID, (pCardGroupId == null) ? 0 : pCardGroupId);
        args.putInt(ARG_MY_COUPONS_FILTER, (pMyCouponsFilter == null) ? MY_COUPONS_SHOW_ALL : pMyCouponsFilter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; arguments go
     * through newInstance.
     */
    public CouponTabListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_tab_list, container, false);

        // Defaults the partner to 0 so that the partner check in the queries has a value even when
        // no arguments were set.
        mPartnerId = 0L;
        if (getArguments() != null) {
            mPartnerId = getArguments().getLong(ARG_PARTNER_ID, 0L);
            mUserCardId = getArguments().getLong(ARG_USER_CARD_ID, 0L);
            mCardGroupId = getArguments().getLong(ARG_CARD_GROUP_ID, 0L);
            mMyCouponsFilter = getArguments().getInt(ARG_MY_COUPONS_FILTER, MY_COUPONS_SHOW_ALL);
        }
        // The action bar title is set only when the fragment is hosted outside HomeActivity, and
        // it is "gifts" only for the gifts filter.
        if (!(getActivity() instanceof HomeActivity)) {
            if (mMyCouponsFilter == MY_COUPONS_SHOW_GIFTS) {
                ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_gifts);
            } else {
                ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_coupons);
            }
        }
        if (savedInstanceState != null) {
            mSelectedFilter = savedInstanceState.getInt("mSelectedFilter", TAB_FILTER_AVAILABLE);
        } else {
            // when started with ARG_MY_COUPONS_FILTER argument, show
            // my coupons/gifts
            if (mMyCouponsFilter == MY_COUPONS_SHOW_COUPONS || mMyCouponsFilter == MY_COUPONS_SHOW_GIFTS) {
                RadioButton rbMyCoupons = (RadioButton) rootView.findViewById(R.id.rbMyCoupons);
                rbMyCoupons.setChecked(true);
                mSelectedFilter = TAB_FILTER_MY_COUPONS;
            } else {
                RadioButton rbAvailable = (RadioButton) rootView.findViewById(R.id.rbAvailable);
                rbAvailable.setChecked(true);
                mSelectedFilter = TAB_FILTER_AVAILABLE;
            }
        }

        // Swipe down to refresh action
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The refresh listener only starts the sync; the spinner is stopped in
        // azureRequestListener on success or failure.
        mSwipeLayout.setOnRefreshListener(onRefreshListener);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        RadioGroup rgFilter = (RadioGroup) rootView.findViewById(R.id.rgFilter);
        rgFilter.setOnCheckedChangeListener(filterOnCheckedChangeListener);

        // Set the adapter
        mListView = (ListView) rootView.findViewById(R.id.lvOffers);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Builds the adapter for the starting tab with no search text; onResume then refills it
        // through refreshData.
        createAndSetListAdapter(null);
        mListView.setOnItemClickListener(offerOnItemClickListener);
        // The scroll listener both enables the swipe only at the top of the list and loads more
        // rows at the bottom.
        mListView.setOnScrollListener(onScrollListener);

        return rootView;
    }

    /**
     * If the cast fails the exception is only logged and mCallbacks stays null, so taps and the
     * map menu item then do nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference keeps the detached activity from being called.
        mCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume so that changes made on other screens, such as a
        // new favorite or a bought coupon, show up.
        refreshData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView.
        outState.putInt("mSelectedFilter", mSelectedFilter);
    }

    /**
     * Sets up the search action: expanding and collapsing it is handled by searchActionListener,
     * and each text change filters the list through searchQueryTextListener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_offer_list, menu);
        super.onCreateOptionsMenu(menu, inflater);

        mActionSearch = menu.findItem(R.id.action_search);

        mActionSearch.setVisible(true);

        MenuItemCompat.setOnActionExpandListener(mActionSearch, searchActionListener);

        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) mActionSearch.getActionView();
        searchView.setQueryHint(getString(R.string.hint_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(searchQueryTextListener);
    }

    /**
     * The near-offices item passes mPartnerId, which is 0 when no partner was given. It reports
     * false when no callbacks are attached, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_near_offices_map:
                if (mCallbacks != null) {
                    mCallbacks.onOfficesNearMapSelected(mPartnerId);
                    result = true;
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Refresh list
     */
    public void refreshData() {
        setListAdapter(null);
    }

    /**
     * Creates a new adapter, needed whenever the row type may change (Offer on the available tab,
     * UserOffer on the others). No adapter is set for any other value of mSelectedFilter.
     */
    private void createAndSetListAdapter(String pFilter) {
        switch (mSelectedFilter) {
            case TAB_FILTER_AVAILABLE:
                List<Offer> offerListItems = getOffers(pFilter);
                mCouponListAdapter = new CouponListAdapter(getActivity(), offerListItems, LIST_INITIAL_ITEM_COUNT);
                mListView.setAdapter(mCouponListAdapter);
                break;
            case TAB_FILTER_FAVORITES:
            case TAB_FILTER_MY_COUPONS:
                List<UserOffer> userOfferListItems = getUserOffers(pFilter);
                mCouponListAdapter = new CouponListAdapter(getActivity(), userOfferListItems, LIST_INITIAL_ITEM_COUNT);
                mListView.setAdapter(mCouponListAdapter);
                break;
        }
    }

    /**
     * Unlike createAndSetListAdapter this keeps the current adapter and only replaces its rows,
     * restarting at 15 visible items. It does nothing before the view exists or before an adapter
     * was created, and so it relies on the adapter's row type matching the tab.
     */
    private void setListAdapter(String pFilter) {
        if (mListView != null) {
            switch (mSelectedFilter) {
                case TAB_FILTER_AVAILABLE:
                    if (mCouponListAdapter != null) {
                        List<Offer> offerListItems = getOffers(pFilter);
                        mCouponListAdapter.setItemList(offerListItems, LIST_INITIAL_ITEM_COUNT);
                    }
                    break;
                case TAB_FILTER_FAVORITES:
                case TAB_FILTER_MY_COUPONS:
                    if (mCouponListAdapter != null) {
                        List<UserOffer> userOfferListItems = getUserOffers(pFilter);
                        mCouponListAdapter.setItemList(userOfferListItems, LIST_INITIAL_ITEM_COUNT);
                    }
                    break;
            }
        }
    }

    /**
     * The row type and the ids passed on depend on the tab: available offers pass only the offer
     * id, my coupons pass the offer id and the user offer id, and favorites pass the user offer id
     * only for user offer type 2.
     */
    AdapterView.OnItemClickListener offerOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            switch (mSelectedFilter) {
                case TAB_FILTER_AVAILABLE:
                    final Offer offer = (Offer) parent.getItemAtPosition(position);
                    if (mCallbacks != null) {
                        mCallbacks.onCouponSelected(offer.getId(), null);
                    }
                    break;
                case TAB_FILTER_FAVORITES:
                    UserOffer userOfferFav = (UserOffer) parent.getItemAtPosition(position);
                    if (mCallbacks != null) {
                        // A favorite of type 1 is passed without a user offer id and one of type 2
                        // with it; a favorite of any other type is ignored on tap.
                        if (userOfferFav.getUserOfferType().longValue() == 1L) {
                            mCallbacks.onCouponSelected(userOfferFav.getOfferId(), null);
                        } else if (userOfferFav.getUserOfferType().longValue() == 2L) {
                            mCallbacks.onCouponSelected(userOfferFav.getOfferId(), userOfferFav.getId());
                        }
                    }
                    break;
                case TAB_FILTER_MY_COUPONS:
                    UserOffer userOfferCup = (UserOffer) parent.getItemAtPosition(position);
                    if (mCallbacks != null) {
                        mCallbacks.onCouponSelected(userOfferCup.getOfferId(), userOfferCup.getId());
                    }
                    break;
            }
        }
    };

    /**
     * Maps the checked radio button to a tab and reloads with a new adapter.
     */
    RadioGroup.OnCheckedChangeListener filterOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbAvailable:
                    mSelectedFilter = TAB_FILTER_AVAILABLE;
                    break;
                case R.id.rbFavorite:
                    mSelectedFilter = TAB_FILTER_FAVORITES;
                    break;
                case R.id.rbMyCoupons:
                    mSelectedFilter = TAB_FILTER_MY_COUPONS;
                    break;
            }
            SearchView searchView = null;
            if (mActionSearch != null) {
                searchView = (SearchView) MenuItemCompat.getActionView(mActionSearch);
            }
            // When the search view is open, collapsing it is enough, because
            // onMenuItemActionCollapse rebuilds the adapter without a filter; otherwise the
            // adapter is rebuilt here. Either way the old search text is dropped.
            if (searchView != null && !searchView.isIconified()) {
                mActionSearch.collapseActionView();
            } else {
                createAndSetListAdapter(null);
            }
        }
    };

    SearchView.OnQueryTextListener searchQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already happens as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters on every keystroke by refilling the existing adapter; an empty text makes
            // the queries return the unfiltered list.
            setListAdapter(newText);
            return false;
        }

    };

    MenuItemCompat.OnActionExpandListener searchActionListener = new MenuItemCompat.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Returning true lets the search view expand.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            if (mListView != null) {
                // Closing the search rebuilds the list for the current tab without a filter, which
                // restores the full list.
                createAndSetListAdapter(null);
            }
            return true;
        }
    };

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is shown at once and stays until azureRequestListener reports success or
            // failure for this sync of all entities.
            mSwipeLayout.setRefreshing(true);
            AzureRequestHelper.SyncRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener,
                    Constants.Sync.SYNC_ALL_ENTITIES);
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The swipe is enabled only while the first row is visible, so an upward scroll in the
            // middle of the list is not taken as a refresh gesture.
            if (firstVisibleItem == 0) {
                mSwipeLayout.setEnabled(true);
            } else {
                mSwipeLayout.setEnabled(false);
            }
            // The end is reached when the visible rows cover the last item. For example, first 5
            // plus 10 visible equals a total of 15, so 10 more rows are requested; this check can
            // run on several scroll events while at the end.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && mListView != null) {
                switch (mSelectedFilter) {
                    case TAB_FILTER_AVAILABLE:
                    case TAB_FILTER_FAVORITES:
                    case TAB_FILTER_MY_COUPONS:
                        if (mCouponListAdapter != null) {
                            mCouponListAdapter.loadMoreItems(LIST_LOAD_MORE_ITEM_COUNT);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Handles the replies to the swipe sync. Both callbacks return early when the fragment has no
     * activity or the activity is finishing, since they use the activity and the views.
     */
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {

        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            super.onSuccessListener(requestType, message, response);
            MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();
            // A server message is shown in the progress dialog for any request other than SYNC; a
            // sync finishes without showing it.
            if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
                progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
            }
            switch (requestType) {
                // After a sync the drawer notification counter and the list are refreshed from the
                // updated local data, then the dialog and the spinner are dismissed.
                case "SYNC":
                    if (getActivity() instanceof BaseActivity) {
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

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            super.onFailureListener(requestType, errorType, message);
            // On failure only the spinner is stopped here; any error display is left to the
            // superclass.
            mSwipeLayout.setRefreshing(false);
        }

    };

    /**
     * Query offer table with passed filter and return Offer's list
     **/
    private List<Offer> getOffers(String pFilter) {
        // Each branch keeps offer types 2 and 3 that are visible and valid now, where a missing
        // ValidFrom or ValidTo leaves that side open: an offer with no start date that ends
        // tomorrow is listed, and one that ended yesterday is not. The rows are ordered by Order1,
        // then Order2.
        OfferDao offerDao = DatabaseHelper.getInstance().daoSession.getOfferDao();

        Date currentDate = Common.getCurrentUTCDateTime();
        List<Offer> offerList = null;
        List<Offer> itemList = new ArrayList<Offer>();
        // Three scopes, tried in this order: card group (both ids above zero), then partner, then
        // all offers. Each has a variant that adds a title LIKE match on "%text%" when search text
        // is given.
        if (mUserCardId > 0L && mCardGroupId > 0L) {
            // filter for card group
            if (TextUtils.isEmpty(pFilter)) {
                // listLazy returns a greenDAO lazy list, whose entities are loaded as they are
                // accessed rather than all at once.
                offerList = offerDao.queryBuilder()
                        .where(OfferDao.Properties.OfferType.in(2, 3),
                                OfferDao.Properties.CardGroupId.eq(mCardGroupId), OfferDao.Properties.IsVisible.eq(true))
                        .whereOr(OfferDao.Properties.ValidFrom.isNull(), OfferDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                        .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
            } else {
                offerList = offerDao.queryBuilder()
                        .where(OfferDao.Properties.OfferType.in(2, 3),
                                OfferDao.Properties.CardGroupId.eq(mCardGroupId), OfferDao.Properties.IsVisible.eq(true),
                                OfferDao.Properties.Title.like("%" + pFilter + "%"))
                        .whereOr(OfferDao.Properties.ValidFrom.isNull(), OfferDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                        .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
            }
        } else {
            // filter for partner
            if (mPartnerId > 0) {
                if (TextUtils.isEmpty(pFilter)) {
                    offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType
                            .in(2, 3),
                                    OfferDao.Properties.PartnerId.eq(mPartnerId), OfferDao.Properties.IsVisible.eq(true))
                            .whereOr(OfferDao.Properties.ValidFrom.isNull(),
                                    OfferDao.Properties.ValidFrom.le(currentDate))
                            .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                            .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
                } else {
                    offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType
                            .in(2, 3),
                                    OfferDao.Properties.PartnerId.eq(mPartnerId), OfferDao.Properties.IsVisible.eq(true),
                                    OfferDao.Properties.Title.like("%" + pFilter + "%"))
                            .whereOr(OfferDao.Properties.ValidFrom.isNull(),
                                    OfferDao.Properties.ValidFrom.le(currentDate))
                            .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                            .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
                }
            } else {
                // general filter (all offers)
                if (TextUtils.isEmpty(pFilter)) {
                    offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType
                            .in(2, 3), OfferDao.Properties.IsVisible.eq(true))
                            .whereOr(OfferDao.Properties.ValidFrom.isNull(),
                                    OfferDao.Properties.ValidFrom.le(currentDate))
                            .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                            .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
                } else {
                    offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType
                            .in(2, 3), OfferDao.Properties.IsVisible.eq(true),
                                    OfferDao.Properties.Title.like("%" + pFilter + "%"))
                            .whereOr(OfferDao.Properties.ValidFrom.isNull(),
                                    OfferDao.Properties.ValidFrom.le(currentDate))
                            .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                            .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
                }
            }

        }
        // The query result is returned only on the available tab; on any other tab this method
        // returns an empty list.
        switch (mSelectedFilter) {
            case TAB_FILTER_AVAILABLE:
                itemList = offerList;
                break;
        }
        return itemList;
    }

    /**
     * Query user offer table with passed filter and return UserOffer's list
     **/
    private List<UserOffer> getUserOffers(String pFilter) {
        // Unlike getOffers, the title search here is done in memory with a lower-case contains in
        // the default locale, and ordering is done at the end by the comparator instead of in SQL.
        UserOfferDao userOfferDao = DatabaseHelper.getInstance().daoSession.getUserOfferDao();

        Date currentDate = Common.getCurrentUTCDateTime();
        // Starts empty, so the available tab and any other unknown tab get an empty, sorted list.
        List<UserOffer> userOfferList = new ArrayList<UserOffer>();
        List<UserOffer> userOfferListTmp;
        switch (mSelectedFilter) {
            case TAB_FILTER_AVAILABLE:
                break;
            case TAB_FILTER_FAVORITES:
                Locale locale = Locale.getDefault();
                // Favorites of the card group, or all favorites, are read from the database; the
                // title search and the offer type check are applied in the loop below.
                if (mUserCardId > 0L && mCardGroupId > 0L) {
                    // filter for card group
                    userOfferListTmp = userOfferDao.queryBuilder()
                            .where(UserOfferDao.Properties.IsFavorite.eq(true),
                                    UserOfferDao.Properties.CardGroupId.eq(mCardGroupId))
                            .whereOr(UserOfferDao.Properties.ValidFrom.isNull(),
                                    UserOfferDao.Properties.ValidFrom.le(currentDate))
                            .whereOr(UserOfferDao.Properties.ValidTo.isNull(),
                                    UserOfferDao.Properties.ValidTo.ge(currentDate))
                            .list();
                } else {
                    userOfferListTmp = userOfferDao.queryBuilder()
                            .where(UserOfferDao.Properties.IsFavorite.eq(true))
                            .whereOr(UserOfferDao.Properties.ValidFrom.isNull(),
                                    UserOfferDao.Properties.ValidFrom.le(currentDate))
                            .whereOr(UserOfferDao.Properties.ValidTo.isNull(),
                                    UserOfferDao.Properties.ValidTo.ge(currentDate))
                            .list();
                }

                for (UserOffer userOffer : userOfferListTmp) {
                    Offer offer = userOffer.getOffer();
                    // Keeps the rows whose title contains the search text, ignoring case, and
                    // whose linked offer is of type 2 or 3.
                    if ((TextUtils.isEmpty(pFilter)
                            || userOffer.getOffer().getTitle().toLowerCase(locale).contains(pFilter.toLowerCase(locale)))
                            && (offer.getOfferType().longValue() == 2L
                                    || offer.getOfferType().longValue() == 3L)) {
                        // Offers usable only once are listed through a single user offer
                        if (userOffer.getOffer().getMaxUsage() == 1L) {
                            Boolean ignoreOffer = false;
                            if (userOffer.getUserOfferType().longValue() == 1L) {
                                // skip it if the offer already has a valid favorite user offer of another type
                                List<UserOffer> userOfferOfferList = userOffer.getOffer().getUserOffers();
                                for (UserOffer userOfferOffer : userOfferOfferList) {
                                    // The same validity test as the query, done in Java: a null
                                    // bound is open, and the ends are inclusive.
                                    if (userOfferOffer.getIsFavorite()
                                            && userOfferOffer.getUserOfferType().longValue() != 1L
                                            && (userOfferOffer.getValidFrom() == null
                                                    || userOfferOffer.getValidFrom().compareTo(currentDate) <= 0)
                                            && (userOfferOffer.getValidTo() == null
                                                    || userOfferOffer.getValidTo().compareTo(currentDate) >= 0)) {
                                        ignoreOffer = true;
                                        break;
                                    }
                                }
                                if (!ignoreOffer) {
                                    userOfferList.add(userOffer);
                                }
                            } else if (userOffer.getUserOfferType().longValue() == 2L) {
                                userOfferList.add(userOffer);
                            }
                        } else {
                            userOfferList.add(userOffer);
                        }
                    }
                }
                break;
            case TAB_FILTER_MY_COUPONS:
                // My coupons are user offers of type 2. In a card group, the gifts filter keeps
                // gifts, the coupons filter keeps bought non-gifts, and show-all keeps everything
                // bought. The partner and general scopes run the same bought query, and the
                // partner is narrowed below.
                if (mUserCardId > 0L && mCardGroupId > 0L) {
                    // filter for card group
                    if (mMyCouponsFilter == MY_COUPONS_SHOW_GIFTS) {
                        userOfferListTmp = userOfferDao.queryBuilder()
                                .where(UserOfferDao.Properties.UserOfferType.in(2),
                                        UserOfferDao.Properties.CardGroupId.eq(mCardGroupId),
                                        UserOfferDao.Properties.IsGift.eq(true))
                                .whereOr(UserOfferDao.Properties.ValidFrom.isNull(),
                                        UserOfferDao.Properties.ValidFrom.le(currentDate))
                                .whereOr(UserOfferDao.Properties.ValidTo.isNull(),
                                        UserOfferDao.Properties.ValidTo.ge(currentDate))
                                .list();
                    } else if (mMyCouponsFilter == MY_COUPONS_SHOW_COUPONS) {
                        userOfferListTmp = userOfferDao.queryBuilder()
                                .where(UserOfferDao.Properties.UserOfferType.in(2),
                                        UserOfferDao.Properties.CardGroupId.eq(mCardGroupId),
                                        UserOfferDao.Properties.IsBought.eq(true),
                                        UserOfferDao.Properties.IsGift.eq(false))
                                .whereOr(UserOfferDao.Properties.ValidFrom.isNull(),
                                        UserOfferDao.Properties.ValidFrom.le(currentDate))
                                .whereOr(UserOfferDao.Properties.ValidTo.isNull(),
                                        UserOfferDao.Properties.ValidTo.ge(currentDate))
                                .list();
                    } else {
                        userOfferListTmp = userOfferDao.queryBuilder()
                                .where(UserOfferDao.Properties.UserOfferType.in(2),
                                        UserOfferDao.Properties.CardGroupId.eq(mCardGroupId),
                                        UserOfferDao.Properties.IsBought.eq(true))
                                .whereOr(UserOfferDao.Properties.ValidFrom.isNull(),
                                        UserOfferDao.Properties.ValidFrom.le(currentDate))
                                .whereOr(UserOfferDao.Properties.ValidTo.isNull(),
                                        UserOfferDao.Properties.ValidTo.ge(currentDate))
                                .list();
                    }
                } else if (mPartnerId > 0) {
                    // filter for partner
                    userOfferListTmp = userOfferDao.queryBuilder()
                            .where(UserOfferDao.Properties.UserOfferType.in(2),
                                    UserOfferDao.Properties.IsBought.eq(true))
                            .whereOr(UserOfferDao.Properties.ValidFrom.isNull(),
                                    UserOfferDao.Properties.ValidFrom.le(currentDate))
                            .whereOr(UserOfferDao.Properties.ValidTo.isNull(),
                                    UserOfferDao.Properties.ValidTo.ge(currentDate))
                            .list();
                } else {
                    // general filter
                    userOfferListTmp = userOfferDao.queryBuilder()
                            .where(UserOfferDao.Properties.UserOfferType.in(2),
                                    UserOfferDao.Properties.IsBought.eq(true))
                            .whereOr(UserOfferDao.Properties.ValidFrom.isNull(),
                                    UserOfferDao.Properties.ValidFrom.le(currentDate))
                            .whereOr(UserOfferDao.Properties.ValidTo.isNull(),
                                    UserOfferDao.Properties.ValidTo.ge(currentDate))
                            .list();
                }
                // With search text, rows whose offer title does not contain it, ignoring case, are
                // dropped first; the scope rule then applies the same way as in the branch without
                // text.
                if (!TextUtils.isEmpty(pFilter)) {
                    for (UserOffer userOffer : userOfferListTmp) {
                        // locale is declared under the favorites case, so on this path it must be
                        // assigned before use because that case's initializer never runs here.
                        locale = Locale.getDefault();
                        if (userOffer.getOffer().getTitle().toLowerCase(locale).contains(pFilter.toLowerCase(locale))) {
                            // filter for card group, show all, otherwise filter partner
                            if ((mUserCardId > 0L && mCardGroupId > 0L) || mPartnerId <= 0L) {
                                userOfferList.add(userOffer);
                            } else {
                                // filter for partner
                                if (mPartnerId.equals(userOffer.getOffer().getPartnerId())) {
                                    userOfferList.add(userOffer);
                                }
                            }
                        }
                    }
                } else {
                    for (UserOffer userOffer : userOfferListTmp) {
                        // filter for card group, show all, otherwise filter partner
                        if ((mUserCardId > 0L && mCardGroupId > 0L) || mPartnerId <= 0L) {
                            userOfferList.add(userOffer);
                        } else {
                            // filter for partner
                            if (mPartnerId.equals(userOffer.getOffer().getPartnerId())) {
                                userOfferList.add(userOffer);
                            }
                        }
                    }
                }
                break;
        }
        // Sorts by Order1 and breaks ties by Order2, the same order getOffers asks of the
        // database.
        Collections.sort(userOfferList, new Comparator<UserOffer>() {
            @Override
            public int compare(UserOffer uo1, UserOffer uo2) {
                int compare = uo1.getOrder1().compareTo(uo2.getOrder1());
                if (compare == 0) {
                    compare = uo1.getOrder2().compareTo(uo2.getOrder2());
                }
                return compare;
            }
        });
        return userOfferList;
    }

    /**
     * Reports whether any card in the offer's card group has a user card with no ValidTo; it
     * returns false for a null offer or when no such card exists.
     */
    private Boolean hasValidUserCard(Offer offer) {
        Boolean hasValidUserCard = false;
        if (offer != null) {
            CardDao cardDao = DatabaseHelper.getInstance().daoSession.getCardDao();
            List<Card> cardList = cardDao.queryBuilder().where(CardDao.Properties.CardGroupId.eq(offer.getCardGroupId()))
                    .list();
            for (Card card : cardList) {
                List<UserCard> userCardList = card.getUserCards();
                if (userCardList != null) {
                    for (UserCard userCard : userCardList) {
                        // A null ValidTo counts as valid; the break leaves only the inner loop, so
                        // the other cards are still checked, but the result stays true.
                        if (userCard.getValidTo() == null) {
                            hasValidUserCard = true;
                            break;
                        }
                    }
                }
            }
        }
        return hasValidUserCard;
    }

    /**
     * Implemented by the host activity, as onAttach expects. onCouponSelected gets a null
     * userOfferId when a plain offer is chosen.
     */
    public interface Callbacks {
        public void onCouponSelected(Long offerId, Long userOfferId);

        public void onOfficesNearMapSelected(Long partnerId);
    }

}
