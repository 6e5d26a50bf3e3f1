/*
 * Shows the offers stored in the local database as a list that grows while scrolling, or the offer
 * categories as a grid, under three radio-button tabs: available, favorites and categories. Every
 * tab change, category pick, search text change, search collapse, resume and successful sync leads
 * to setListAdapter. setListAdapter re-reads the database through getOffers or getCategories, then
 * either builds a new adapter or swaps the items of the existing one. mSelectedTabFilter,
 * mCategoryId and mPartnerId are shared state read by those queries, so each listener sets them
 * before asking for a refresh. Pull-to-refresh starts a full sync through the host's request
 * manager, and the result listener reloads the data. Offer taps and the nearby-offices menu item
 * go to the host activity through Callbacks.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.CategoryGridAdapter;
import hr.velneto.loyaltybonus.adapter.OfferListAdapter;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.CategoryDao;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfferDao;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import de.greenrobot.dao.query.LazyList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Both a partner id from newInstance and a category id picked in the grid narrow the offer
 * queries; a zero in either one means no narrowing.
 */
public class OfferTabListFragment extends BaseFragment {
    public static final String ARG_PARTNER_ID = "PARTNER_ID";
    public static final String ARG_CATEGORY_ID = "CATEGORY_ID";
    /**
     * The adapters show 15 rows at first and grow by 10 each time the list is scrolled to its end;
     * setItemList also resets to 15, so any refresh starts paging over.
     */
    private static final int LIST_INITIAL_ITEM_COUNT = 15;
    private static final int LIST_LOAD_MORE_ITEM_COUNT = 10;
    /**
     * Tab codes kept in mSelectedTabFilter and saved across rebuilds under the key
     * mSelectedFilter; the first three follow the radio buttons.
     */
    private static final int TAB_FILTER_AVAILABLE = 1;
    private static final int TAB_FILTER_FAVORITES = 2;
    private static final int TAB_FILTER_CATEGORY = 3;
    /**
     * Category radio button checked, but the screen shows the offers of the category in
     * mCategoryId instead of the grid; only a tap on a grid cell sets it.
     */
    private static final int TAB_FILTER_CATEGORY_AVAILABLE = 4;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the listeners test it before reading
     * the search view.
     */
    private MenuItem mActionSearch;
    /**
     * Input parameters
     */
    private Long mPartnerId = null;
    /**
     * Zero means no category; the field is null only until onCreateView first reads the arguments.
     */
    private Long mCategoryId = null;
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks;
    /**
     * Local variables
     */
    private int mSelectedTabFilter = TAB_FILTER_AVAILABLE;
    // GUI elements
    private RadioGroup mFilter;
    private ListView mOfferListView;
    private GridView mCategoriesGridView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * A null adapter makes setListAdapter build and attach a new one instead of swapping items;
     * onResume nulls both adapters to force that path.
     */
    private OfferListAdapter mOfferAdapter;
    private CategoryGridAdapter mCategoryAdapter;
    // The last lazy lists read; each keeps its cursor open until every row is read, so it is
    // closed when the next list replaces it.
    private LazyList<Offer> mOfferLazyList;
    private LazyList<Category> mCategoryLazyList;
    /**
     * Click listeners
     */
    AdapterView.OnItemClickListener offerOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id of the tapped offer goes to the host; with no host callbacks the tap does
            // nothing.
            Offer listItem = (Offer) parent.getItemAtPosition(position);

            if (mCallbacks != null)
                mCallbacks.onOfferSelected(listItem.getId());
        }
    };

    AdapterView.OnItemClickListener categoryOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Category listItem = (Category) parent.getItemAtPosition(position);

            // Picking a cell keeps the Category radio button checked but switches to that
            // category's offers; the refresh below takes the offer branch of setListAdapter, so
            // the grid is hidden and the list shown.
            mCategoryId = listItem.getId();
                        /* Set available offer list category filter */
            mSelectedTabFilter = TAB_FILTER_CATEGORY_AVAILABLE;

            setListAdapter(null);
        }
    };

    RadioGroup.OnCheckedChangeListener filterOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the three radio ids map to a tab; any other id leaves the current tab as it is.
            switch (checkedId) {
                case R.id.rbAvailable:
                    mSelectedTabFilter = TAB_FILTER_AVAILABLE;
                    break;
                case R.id.rbFavorite:
                    mSelectedTabFilter = TAB_FILTER_FAVORITES;
                    break;
                case R.id.rbCategory:
                    mSelectedTabFilter = TAB_FILTER_CATEGORY;
                    break;
            }

            // A tab change always drops the chosen category, so returning to Available lists every
            // offer again instead of one category.
            mCategoryId = 0L;
            SearchView searchView = null;

            if (mActionSearch != null)
                searchView =
                        (SearchView) MenuItemCompat.getActionView(mActionSearch);

            // An open search is collapsed instead of refreshed here, because the collapse listener
            // already calls setListAdapter(null); refreshing in both places would run the query
            // twice.
            if (searchView != null && !searchView.isIconified()) {
                mActionSearch.collapseActionView();
            }
            else {
                setListAdapter(null);
            }
        }
    };

    View.OnClickListener categoryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /* Reset available offer list if Category radio button was clicked */
            if (v.getId() == R.id.rbCategory && mCategoryId != 0L && mSelectedTabFilter != TAB_FILTER_CATEGORY) {
                // A click on the already-checked Category button fires no checked-change event, so
                // this is how the user gets from one category's offers back to the grid; the
                // category id is kept.
                mSelectedTabFilter = TAB_FILTER_CATEGORY;
                setListAdapter(null);
            }
        }
    };
    /**
     * Listeners
     */
    SearchView.OnQueryTextListener searchQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Returning false leaves submit to the SearchView's default handling; the list is
            // already filtered by onQueryTextChange as the user types.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Refresh offer list
            if (mOfferListView != null && mActionSearch != null) {
                // Text changes are ignored while the search is collapsed. While it is expanded,
                // each change re-runs the current tab's query with the text as a title filter, so
                // typing "pi" keeps only titles containing "pi".
                if (mActionSearch.isActionViewExpanded())
                    setListAdapter(newText);
            }

            return false;
        }
    };
    MenuItemCompat.OnActionExpandListener searchActionListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // True lets the search view open; the list is not changed until text is typed.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Closing the search drops the text filter and reloads the current tab unfiltered;
            // returning true lets the view collapse.
            setListAdapter(null);
            return true;
        }
    };
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is shown before the sync starts; azureRequestListener stops it on
            // success and on failure.
            mSwipeLayout.setRefreshing(true);
            AzureRequestHelper.SyncRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, Constants.Sync.SYNC_ALL_ENTITIES);
        }
    };
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            /* Enable swiping to refresh list only when the list is scrolled to top */
            if (firstVisibleItem == 0)
                mSwipeLayout.setEnabled(true);
            else
                mSwipeLayout.setEnabled(false);
            /* Load more items when scrolled to bottom of the item list */
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            // lastVisibleItem is one past the last shown row, so it equals the total only when the
            // bottom row is on screen. For example, 15 rows with rows 8 to 14 visible gives 8 + 7
            // = 15 and asks the adapter for 10 more. An empty list gives 0 + 0 = 0 and makes the
            // call too.
            if ((lastVisibleItem == totalItemCount) && (mOfferListView != null) && (mOfferAdapter != null)) {
                mOfferAdapter.loadMoreItems(LIST_LOAD_MORE_ITEM_COUNT);
            }
        }
    };
    BaseFragment.BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String requestMessage,
                                      Object result) {
            // Results can arrive after the fragment has left its activity or while the activity is
            // finishing; both cases are skipped so no dialog or view is touched then.
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    super.onSuccessListener(requestType, requestMessage, result);
                    MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();
                    // Take additional actions if there is a request message
                    if (requestMessage != null && !requestMessage.isEmpty()) {
                        /* Show info dialog with the request message */
                        switch (requestType) {
                            case "SYNC":
                                // Only a SYNC result with a non-empty message attaches that
                                // message to the progress dialog as an info alert; other request
                                // types get no alert here.
                                progressDialog.setDismissAlert(requestMessage, R.string.alert_dialog_title_info);
                                break;
                        }
                    }

                    switch (requestType) {
                        /* On sync success refresh the list */
                        case "SYNC":
                            if (getActivity() instanceof BaseActivity)
                                ((BaseActivity) getActivity()).RefreshNavigationDrawerNotificationCounter();
                            // After the navigation drawer counter is refreshed, refreshData
                            // reloads the current tab from the database the sync just updated, and
                            // then the spinner started in onRefresh is stopped.
                            refreshData();
                            progressDialog.Dismiss();
                            mSwipeLayout.setRefreshing(false);
                            break;
                        default:
                            progressDialog.Dismiss();
                            mSwipeLayout.setRefreshing(false);
                            break;
                    }
                }
            }
        }

        @Override
        public void onFailureListener(String requestType, String message, String fullResponse) {
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    super.onFailureListener(requestType, message, fullResponse);
                    // Failure stops the spinner without reloading, so the list keeps what it
                    // showed before.
                    mSwipeLayout.setRefreshing(false);
                }
            }
        }
    };

    public static OfferTabListFragment newInstance(Long pPartnerId) {
        OfferTabListFragment fragment = new OfferTabListFragment();

        // Input parameters
        Bundle args = new Bundle();
        // A null partner is stored as 0, which getOffers reads as no partner restriction.
        args.putLong(ARG_PARTNER_ID, (pPartnerId == null) ? 0 : pPartnerId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offer_tab_list, container, false);

        // Inside HomeActivity the title is left alone; any other host is cast to BaseActivity to
        // set it.
        if (!(getActivity() instanceof HomeActivity))
            ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_offers);
        /* Restore the previous view state if it was previously stored */
        if (savedInstanceState != null) {
            // The key mSelectedFilter must match the one written in onSaveInstanceState; with no
            // saved state the Available tab is used.
            mSelectedTabFilter = savedInstanceState.getInt("mSelectedFilter", TAB_FILTER_AVAILABLE);
        }
        /* Get activity parameters */
        if (getArguments() != null && mCategoryId == null && mPartnerId == null) {
            // A category chosen before the screen was rebuilt comes back with its tab.
            mCategoryId = (savedInstanceState != null ? savedInstanceState : getArguments()).getLong(ARG_CATEGORY_ID, 0L);
            // The guard lets this run only while both ids are still null, so a fragment instance
            // whose view is rebuilt keeps the ids it already holds.
            mPartnerId = getArguments().getLong(ARG_PARTNER_ID, 0L);
        }
        /* Init pull down to refresh functionality */
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.offer_swipe_container);
        mSwipeLayout.setOnRefreshListener(onRefreshListener);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        /* Init & set on radio buttons on check listener */
        mFilter = (RadioGroup) rootView.findViewById(R.id.rgFilter);
        // The listener is removed while the saved tab is checked, because the check would
        // otherwise fire onCheckedChanged. That would clear mCategoryId and turn the
        // category-offers state back into the grid tab.
        mFilter.setOnCheckedChangeListener(null);
		/* Check previously checked radio button */
        switch (mSelectedTabFilter) {
            case TAB_FILTER_FAVORITES:
                mFilter.check(R.id.rbFavorite);
                break;
            case TAB_FILTER_CATEGORY:
            case TAB_FILTER_CATEGORY_AVAILABLE:
                mFilter.check(R.id.rbCategory);
                break;
            case TAB_FILTER_AVAILABLE:
            default:
                mFilter.check(R.id.rbAvailable);
                break;
        }
        // Attached only after the check, so from here on only user taps drive the tab changes.
        mFilter.setOnCheckedChangeListener(filterOnCheckedChangeListener);
        /* Set category radio button click listener */
        RadioButton rbCategory = (RadioButton) rootView.findViewById(R.id.rbCategory);
        rbCategory.setOnClickListener(categoryOnClickListener);
        /* Init offer ListView */
        mOfferListView = (ListView) rootView.findViewById(R.id.lvOffers);
        mOfferListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mOfferListView.setOnItemClickListener(offerOnItemClickListener);
        /* Set scroll listener user to know when to trigger "load more items" mechanism */
        mOfferListView.setOnScrollListener(onScrollListener);
        /* Init Categories grid view */
        mCategoriesGridView = (GridView) rootView.findViewById(R.id.gvCategories);
        mCategoriesGridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mCategoriesGridView.setOnItemClickListener(categoryOnItemClickListener);
        /* Set list adapter */
        createAndSetListAdapter(null);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            // A host that does not implement Callbacks only gets an error logged; mCallbacks stays
            // null, and offer taps and the map item are then ignored.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface.
        mCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
	    /* Reset list adapters */
        mCategoryAdapter = null;
        // With both adapters null, refreshData below takes the create path and attaches new
        // adapters built from fresh queries. Every resume therefore rebuilds the current tab,
        // including the first one right after onCreateView.
        mOfferAdapter = null;

        refreshData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the tab code and category id are saved; the partner id comes back from the
        // arguments.
        outState.putInt("mSelectedFilter", mSelectedTabFilter);
        // The category stays null until the first view, and a null is read back as 0.
        outState.putSerializable(ARG_CATEGORY_ID, mCategoryId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_offer_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
        /* Init search menu item */
        mActionSearch = menu.findItem(R.id.action_search);
        mActionSearch.setVisible(true);
        MenuItemCompat.setOnActionExpandListener(mActionSearch, searchActionListener);
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) mActionSearch.getActionView();
        searchView.setQueryHint(getString(R.string.hint_search));
        // The searchable configuration is looked up for the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(searchQueryTextListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Handle menu item selection
        switch (item.getItemId()) {
            case R.id.action_near_offices_map:
                // The partner id is passed as it is, 0 when the fragment was opened for no
                // partner; with no host callbacks the item is reported as not handled.
                if (mCallbacks != null) {
                    mCallbacks.onOfficesNearMapSelected(mPartnerId);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void refreshData() {
        // Reloads the current tab without a text filter, reusing the adapter if one exists.
        setListAdapter(null);
    }

    /**
     * Get local offer list
     *
     * @return offer list
     */
    private List<Offer> getOffers(String pFilter) {
        LazyList<Offer> offerList;
        OfferDao offerDao = DatabaseHelper.getInstance().daoSession.getOfferDao();
        Date currentDate = Common.getCurrentUTCDateTime();

        // The six queries share one base: offer type 1, visible, and a validity window that is
        // open or contains the current UTC time. Partner, category and title text narrow it
        // further. A chosen category takes precedence over search text, and the text is then not
        // applied.
        if (mPartnerId > 0) {
            if (mCategoryId != 0) {
                // The two whereOr groups are ANDed with the where terms. An offer passes when
                // ValidFrom is null or not after now, and ValidTo is null or not before now. For
                // example, one that ended yesterday is left out, and one with no dates stays in.
                // Rows sort by Order1, then Order2.
                offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType.in(1),
                        OfferDao.Properties.CategoryId.eq(mCategoryId),
                        OfferDao.Properties.PartnerId.eq(mPartnerId),
                        OfferDao.Properties.IsVisible.eq(true))
                        .whereOr(OfferDao.Properties.ValidFrom.isNull(), OfferDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                        .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
            } else if (TextUtils.isEmpty(pFilter)) {
                offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType.in(1),
                        OfferDao.Properties.PartnerId.eq(mPartnerId),
                        OfferDao.Properties.IsVisible.eq(true))
                        .whereOr(OfferDao.Properties.ValidFrom.isNull(), OfferDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                        .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
            } else {
                // The text is wrapped in % for a contains match, so "pi" matches any title with
                // "pi" in it; a % or _ typed by the user also acts as a LIKE wildcard.
                offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType.in(1),
                        OfferDao.Properties.PartnerId.eq(mPartnerId),
                        OfferDao.Properties.Title.like("%" + pFilter + "%"),
                        OfferDao.Properties.IsVisible.eq(true))
                        .whereOr(OfferDao.Properties.ValidFrom.isNull(), OfferDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                        .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
            }
        } else {
            // With no partner, every partner's offers are considered, narrowed only by category or
            // title.
            if (mCategoryId != 0) {
                offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType.in(1),
                        OfferDao.Properties.CategoryId.eq(mCategoryId),
                        OfferDao.Properties.IsVisible.eq(true))
                        .whereOr(OfferDao.Properties.ValidFrom.isNull(), OfferDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                        .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
            } else if (TextUtils.isEmpty(pFilter)) {
                offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType.in(1),
                        OfferDao.Properties.IsVisible.eq(true))
                        .whereOr(OfferDao.Properties.ValidFrom.isNull(), OfferDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                        .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
            } else {
                offerList = offerDao.queryBuilder().where(OfferDao.Properties.OfferType.in(1),
                        OfferDao.Properties.IsVisible.eq(true),
                        OfferDao.Properties.Title.like("%" + pFilter + "%"))
                        .whereOr(OfferDao.Properties.ValidFrom.isNull(), OfferDao.Properties.ValidFrom.le(currentDate))
                        .whereOr(OfferDao.Properties.ValidTo.isNull(), OfferDao.Properties.ValidTo.ge(currentDate))
                        .orderAsc(OfferDao.Properties.Order1, OfferDao.Properties.Order2).listLazy();
            }
        }

        // The previous lazy list is closed only after the new query has run; the caller hands the
        // adapter the new list right after this method returns.
        if (mOfferLazyList != null) {
            mOfferLazyList.close();
        }
        mOfferLazyList = offerList;

        List<Offer> itemList = new ArrayList<>();
        /* Set offer list based on selected list filter */
        switch (mSelectedTabFilter) {
            // Available and category offers hand back the lazy list itself, so the adapter reads
            // rows from it as they are needed.
            case TAB_FILTER_CATEGORY_AVAILABLE:
            case TAB_FILTER_AVAILABLE:
                itemList = offerList;
                break;
            /* Get only favorite offers */
            case TAB_FILTER_FAVORITES:
                // Favorites reads every row of the result and keeps an offer when any of its user
                // offers is marked favorite. The break stops at the first such entry, so an offer
                // is never added twice.
                for (Offer offer : offerList) {
                    List<UserOffer> userOfferList = offer.getUserOffers();
                    for (UserOffer userOffer : userOfferList) {
                        if (userOffer.getIsFavorite()) {
                            itemList.add(offer);
                            break;
                        }
                    }
                }
                break;
            // Only the grid tab reaches this case, and it never calls getOffers, so this yields an
            // empty list.
            default:
                break;
        }
        return itemList;
    }

    /**
     * Check if there is at least one valid user card associated with a provided offer that is currently valid
     *
     * @param offer provided offer
     * @return boolean value
     */
    private Boolean hasValidUserCard(Offer offer) {
        // An offer counts as having a valid card when any card in its card group has a user card
        // with no ValidTo date; a null offer gives false.
        Boolean hasValidUserCard = false;

        if (offer != null) {
            CardDao cardDao = DatabaseHelper.getInstance().daoSession.getCardDao();
            // List of all cards belonging to the provided card group
            List<Card> cardList = cardDao.queryBuilder().where(CardDao.Properties.CardGroupId.eq(offer.getCardGroupId())).list();
            for (Card card : cardList) {
                List<UserCard> userCardList = card.getUserCards();
                if (userCardList != null) {
                    for (UserCard userCard : userCardList) {
                        // A user card with an end date, past or future, is not counted here.
                        if (userCard.getValidTo() == null) {
                            hasValidUserCard = true;
                            // The break leaves only the inner loop; the outer loop runs on, but
                            // the result cannot turn back to false.
                            break;
                        }
                    }
                }
            }
        }

        return hasValidUserCard;
    }

    /**
     * Get local category list for provided filter
     *
     * @param pFilter filter text
     * @return category list
     */
    private List<Category> getCategories(String pFilter) {
        LazyList<Category> categoryList;
        CategoryDao categoryDao = DatabaseHelper.getInstance().daoSession.getCategoryDao();
        // Empty or null text lists all categories by Order; otherwise only those whose title
        // contains the text, in the same order.
        if (TextUtils.isEmpty(pFilter))
            categoryList = categoryDao.queryBuilder().orderAsc(CategoryDao.Properties.Order).listLazy();
        else
            categoryList = categoryDao.queryBuilder().where(CategoryDao.Properties.Title.like("%" + pFilter + "%")).orderAsc(CategoryDao.Properties.Order).listLazy();

        // Closed after the new query, in the same way as the offer list in getOffers.
        if (mCategoryLazyList != null) {
            mCategoryLazyList.close();
        }
        mCategoryLazyList = categoryList;
        return categoryList;
    }

    /**
     * Initialize list adapters with predefined initial item count
     */
    private void createAndSetListAdapter(String pFilter) {
        // Builds a new adapter on each call, showing the first 15 rows. It then shows either the
        // grid or the swipe layout, never both.
        switch (mSelectedTabFilter) {
            case TAB_FILTER_CATEGORY:
			        /* Get list of categories */
                List<Category> categoryList = getCategories(pFilter);
			        /* Init category adapter */
                mCategoryAdapter = new CategoryGridAdapter(getActivity(), categoryList, LIST_INITIAL_ITEM_COUNT);
                mCategoriesGridView.setAdapter(mCategoryAdapter);
                /* Display category grid view and hide offer ListView */
                mSwipeLayout.setVisibility(View.GONE);
                mCategoriesGridView.setVisibility(View.VISIBLE);
                break;
            case TAB_FILTER_AVAILABLE:
            case TAB_FILTER_FAVORITES:
            case TAB_FILTER_CATEGORY_AVAILABLE:
			        /* Get list of offers */
                List<Offer> listItems = getOffers(pFilter);
			        /* Init offer adapter */
                mOfferAdapter = new OfferListAdapter(getActivity(), listItems, LIST_INITIAL_ITEM_COUNT);
                mOfferListView.setAdapter(mOfferAdapter);
                /* Display offer ListView and hide grid view */
                mSwipeLayout.setVisibility(View.VISIBLE);
                mCategoriesGridView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Set appropriate list adapter based on selected list filter type<br />
	 * Used to set item list when search widget is collapsed
     *
     * @param pFilter list filter text
     */
    private void setListAdapter(String pFilter) {
        // Reuses the current adapter when there is one and only replaces its items, resetting it
        // to 15 rows; with no adapter it falls back to createAndSetListAdapter. Before
        // onCreateView the views are null and the call does nothing.
        switch (mSelectedTabFilter) {
            case TAB_FILTER_CATEGORY:
                if (mCategoriesGridView != null) {
                    if (mCategoryAdapter == null)
                        createAndSetListAdapter(pFilter);
                    else {
                        List<Category> categoryListItems = getCategories(pFilter);
                        mCategoryAdapter.setItemList(categoryListItems, LIST_INITIAL_ITEM_COUNT);
					        /* Display category grid view and hide offer ListView */
                        mSwipeLayout.setVisibility(View.GONE);
                        mCategoriesGridView.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case TAB_FILTER_AVAILABLE:
            case TAB_FILTER_FAVORITES:
            case TAB_FILTER_CATEGORY_AVAILABLE:
                if (mOfferListView != null) {
                    if (mOfferAdapter == null)
                        createAndSetListAdapter(pFilter);
                    else {
                        List<Offer> offerListItems = getOffers(pFilter);
                        mOfferAdapter.setItemList(offerListItems, LIST_INITIAL_ITEM_COUNT);
					        /* Display offer ListView and hide grid view */
                        mSwipeLayout.setVisibility(View.VISIBLE);
                        mCategoriesGridView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * Receives the id of the tapped offer.
         */
        void onOfferSelected(Long offerId);

        /**
         * Receives the fragment's partner id, which is 0 when none was given.
         */
        void onOfficesNearMapSelected(Long partnerId);
    }
}
