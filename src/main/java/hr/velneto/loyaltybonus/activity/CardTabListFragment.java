/*
 * Shows a grid of loyalty cards in one of two modes chosen by a radio group: the user's own cards
 * (the default) or cards available to add. Lists are read from the local database through query
 * builders. createAndSetListAdapter builds a new adapter when the mode changes or search closes,
 * and setListAdapter refills the attached one on resume, on search typing and after server
 * replies. Grid clicks go to the host activity's Callbacks. A modal multi-select deletes user
 * cards on the server, swipe-to-refresh starts a full sync, and both replies arrive in
 * azureRequestListener, which reloads the list and stops the progress indicators.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.CardGridAdapter;
import hr.velneto.loyaltybonus.adapter.UserCardGridAdapter;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.view.MyAlertDialog;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CardTabListFragment extends BaseFragment {

    /**
     * The host activity, cast in onAttach and cleared in onDetach; it stays null if the activity
     * does not implement Callbacks, and the grid click and options menu handlers check it first.
     */
    private Callbacks mCallbacks;
    /**
     * The only two values mSelectedTabFilter takes; each switch on it has one branch per value and
     * does nothing for any other value.
     */
    private static final int TAB_FILTER_CARDS = 1;
    private static final int TAB_FILTER_USER_CARDS = 2;
    /**
     * Adapters first show 15 items and grow by 10 each time onScroll sees the end of the grid.
     */
    private static final int LIST_INITIAL_ITEM_COUNT = 15;
    private static final int LIST_LOAD_MORE_ITEM_COUNT = 10;

    GridView mGridView;
    MenuItem mActionSearch;
    private RadioGroup mFilter;
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Non-null only while the contextual selection mode is open: set in onCreateActionMode and
     * cleared in onDestroyActionMode. Grid clicks read it to toggle checks instead of opening a
     * card.
     */
    public ActionMode mContextActionMode;
    /**
     * Only the adapter for the current mode is attached to the grid; the other keeps whatever list
     * it last held until createAndSetListAdapter replaces it.
     */
    UserCardGridAdapter mUserCardAdapter;
    CardGridAdapter mCardAdapter;
    /**
     * Which list is shown, TAB_FILTER_CARDS or TAB_FILTER_USER_CARDS; saved under the key
     * mSelectedFilter so it survives recreation.
     */
    private int mSelectedTabFilter;

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    public interface Callbacks {
        /**
         * Called for a card the user holds no user card for that is valid right now, passing the
         * card's owner and group ids.
         */
        void onCardWithoutUserCardSelected(Long pItemId, Long pCardOwnerId, Long pCardGroupId);

        void onCustomUserCardSelected(Long pItemId);

        void onUserCardSelected(Long pItemId, Long pCardOwnerId);

        void onNewCardSelected();

        void onOfficesMapSelected();
    }

    public CardTabListFragment() {
    }

    public static CardTabListFragment newInstance() {
        return new CardTabListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_tab_list, container, false);

        // Outside HomeActivity the fragment sets the toolbar title itself; the cast requires the
        // host to extend BaseActivity.
        if (!(getActivity() instanceof HomeActivity)) {
            ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_cards);
        }

        // Restores the mode saved in onSaveInstanceState, falling back to the user's cards on
        // first creation or when the key is absent.
        if (savedInstanceState != null) {
            mSelectedTabFilter = savedInstanceState.getInt("mSelectedFilter", TAB_FILTER_USER_CARDS);
        } else {
            mSelectedTabFilter = TAB_FILTER_USER_CARDS;
        }

        // Swipe Layout Setup
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(onRefreshListener);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //Filter
        mFilter = (RadioGroup) rootView.findViewById(R.id.rgFilter);
        mFilter.setOnCheckedChangeListener(filterOnCheckedChangeListener);

        //Grid View adapter
        mGridView = (GridView) rootView.findViewById(R.id.gvUserCard);
        // Modal multiple choice lets a long press open the contextual mode that
        // multiChoiceModeListener drives.
        mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Builds the adapter for the restored mode with no search filter; onResume then refills it
        // once more through refreshData.
        createAndSetListAdapter(null);
        mGridView.setOnItemClickListener(gridViewOnItemClickListener);
        mGridView.setMultiChoiceModeListener(multiChoiceModeListener);
        // The scroll listener both gates pull-to-refresh and pages in more items.
        mGridView.setOnScrollListener(onScrollListener);

        ImageView ivOfficesMap = (ImageView) rootView.findViewById(R.id.ivOfficesMap);
        ivOfficesMap.setOnClickListener(officesMapClickListener);

        return rootView;
    }

    View.OnClickListener officesMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallbacks.onOfficesMapSelected();

        }
    };

    AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (mSelectedTabFilter) {
                case TAB_FILTER_CARDS:
                    Card card = (Card) parent.getItemAtPosition(position);
                    // A normal click opens a card only outside contextual mode; inside it, the
                    // click flips the item's checked state.
                    if (mCallbacks != null && mContextActionMode == null) {
                        UserCard myUserCard = null;
                        if (card.getUserCards().size() > 0) {
                            Date currentDate = Common.getCurrentUTCDateTime();
                            // Takes the first user card whose validity window contains now:
                            // ValidFrom null or not after now, and ValidTo null or strictly after
                            // now. Example with now 10:00: ValidFrom 09:00 and ValidTo 10:00 is
                            // skipped, while both null matches.
                            for (UserCard userCard : card.getUserCards()) {
                                if ((userCard.getValidFrom() == null || userCard.getValidFrom().compareTo(currentDate) <= 0)
                                        && (userCard.getValidTo() == null || userCard.getValidTo().compareTo(currentDate) > 0)) {
                                    myUserCard = userCard;
                                    break;
                                }
                            }

                        }
                        // A matching user card opens as held, with its card's owner id; otherwise
                        // the card itself opens, with its group id passed on.
                        if (myUserCard != null)
                            mCallbacks.onUserCardSelected(myUserCard.getId(), myUserCard.getCard().getOwnerId());
                        else
                            mCallbacks.onCardWithoutUserCardSelected(card.getId(), card.getOwnerId(), card.getCardGroupId());

                    } else {
                        if (mContextActionMode != null) {
                            mGridView.setItemChecked(position, !mGridView.isItemChecked(position));
                        }
                    }
                    break;
                case TAB_FILTER_USER_CARDS:
                    UserCard userCard = (UserCard) parent.getItemAtPosition(position);
                    if (mCallbacks != null && mContextActionMode == null) {
                        // Id 0 marks the placeholder from getAddCards. It is tested first because
                        // the placeholder does have a Card. A user card with no linked Card goes
                        // to onCustomUserCardSelected.
                        if (userCard.getId() == 0)
                            mCallbacks.onNewCardSelected();
                        else if (userCard.getCard() == null)
                            mCallbacks.onCustomUserCardSelected(userCard.getId());
                        else
                            mCallbacks.onUserCardSelected(userCard.getId(), userCard.getCard().getOwnerId());
                    } else {
                        if (mContextActionMode != null) {
                            mGridView.setItemChecked(position, !mGridView.isItemChecked(position));
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host without Callbacks is only logged; mCallbacks stays null, so the checked click
        // handlers do nothing.
        try {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mSelectedFilter", mSelectedTabFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any open selection when the fragment pauses; onDestroyActionMode then clears
        // mContextActionMode.
        if (mContextActionMode != null)
            mContextActionMode.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current list from the database on every resume, with no search filter.
        refreshData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_user_card_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mActionSearch = menu.findItem(R.id.action_search);
        mActionSearch.setVisible(true);
        // Typing filters live through searchQueryTextListener, and collapsing the search rebuilds
        // the unfiltered list through searchActionListener.
        MenuItemCompat.setOnActionExpandListener(mActionSearch, searchActionListener);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(
                Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) mActionSearch.getActionView();
        searchView.setQueryHint(getString(R.string.hint_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(searchQueryTextListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;
        switch (item.getItemId()) {
            // The delete item opens the same contextual mode as a long press, on the activity's
            // toolbar. If that toolbar is not found, nothing opens but the item is still reported
            // as handled.
            case R.id.action_delete:
                if (mCallbacks != null) {
                    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.myToolbar);
                    if (toolbar != null)
                        toolbar.startActionMode(multiChoiceModeListener);
                } else
                    itemSelected = false;
                break;
            case R.id.action_new_program:
                if (mCallbacks != null)
                    mCallbacks.onNewCardSelected();
                else
                    itemSelected = false;
                break;
            default:
                itemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return itemSelected;
    }

    /**
     * Refills the attached adapter with an unfiltered list; it does nothing until onCreateView has
     * built the grid and the adapter.
     */
    public void refreshData() {
        setListAdapter(null);
    }

    /**
     * Creates a new adapter for the current mode and attaches it, so the grid changes item type
     * when the mode changes. A null or empty pFilter lists everything. mGridView must already
     * exist.
     */
    private void createAndSetListAdapter(String pFilter) {
        switch (mSelectedTabFilter) {

            case TAB_FILTER_CARDS:

                List<Card> cardListItems = getAllCards(pFilter);
                mCardAdapter = new CardGridAdapter(getActivity(), cardListItems, LIST_INITIAL_ITEM_COUNT);
                mGridView.setAdapter(mCardAdapter);

                break;
            case TAB_FILTER_USER_CARDS:
                List<UserCard> userCardListItems = getUserCards(pFilter);
                mUserCardAdapter = new UserCardGridAdapter(getActivity(), userCardListItems, LIST_INITIAL_ITEM_COUNT);
                mGridView.setAdapter(mUserCardAdapter);

                break;
        }
    }

    /**
     * Keeps the attached adapter and hands it a new list, reset to the first 15 items. It skips
     * silently when the grid or the current mode's adapter is missing.
     */
    private void setListAdapter(String pFilter) {
        if (mGridView != null) {
            switch (mSelectedTabFilter) {
                case TAB_FILTER_CARDS:
                    if (mCardAdapter != null) {
                        List<Card> cardListItems = getAllCards(pFilter);
                        mCardAdapter.setItemList(cardListItems, LIST_INITIAL_ITEM_COUNT);
                    }
                    break;
                case TAB_FILTER_USER_CARDS:
                    if (mUserCardAdapter != null) {
                        List<UserCard> userCardListItems = getUserCards(pFilter);
                        mUserCardAdapter.setItemList(userCardListItems, LIST_INITIAL_ITEM_COUNT);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the user's card list: the add-card placeholder, then the held user cards of matching
     * cards, then standalone user cards, all sorted by Order. A non-empty pFilter matches Card
     * titles in the first query and UserCard titles in the second.
     */
    private List<UserCard> getUserCards(String pFilter) {
        CardDao cardDao = DatabaseHelper.getInstance().daoSession.getCardDao();
        Date currentDate = Common.getCurrentUTCDateTime();
        List<Card> cardList;
        List<UserCard> itemList = new ArrayList<>();
        // Card types 1, 2 and 3 are listed, with a filter matched by title. Both branches keep
        // only cards valid at the current UTC time.
        if (TextUtils.isEmpty(pFilter))
            cardList = cardDao.queryBuilder().where(
                    CardDao.Properties.CardType.in(1, 2, 3))
                    .whereOr(CardDao.Properties.ValidFrom.isNull(), CardDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(CardDao.Properties.ValidTo.isNull(), CardDao.Properties.ValidTo.ge(currentDate))
                    .orderAsc(CardDao.Properties.Order)
                    .list();
        else
            cardList = cardDao.queryBuilder().where(
                    CardDao.Properties.CardType.in(1, 2, 3),
                    CardDao.Properties.Title.like("%" + pFilter + "%"))
                    .whereOr(CardDao.Properties.ValidFrom.isNull(), CardDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(CardDao.Properties.ValidTo.isNull(), CardDao.Properties.ValidTo.ge(currentDate))
                    .orderAsc(CardDao.Properties.Order)
                    .list();

        //Add add cards item to the first place
        itemList.add(0, getAddCards());

        // Only user cards with a null ValidTo are kept here, so one with any end date is dropped,
        // even a future one.
        for (Card card : cardList) {
            for (UserCard userCard : card.getUserCards()) {
                if (userCard.getValidTo() == null)
                    itemList.add(userCard);
            }
        }

        UserCardDao userCardDao = DatabaseHelper.getInstance().daoSession.getUserCardDao();
        List<UserCard> userCardList;
        // Standalone user cards are those with CardId 0. Only their ValidTo is tested against now,
        // not their ValidFrom.
        if (TextUtils.isEmpty(pFilter))
            userCardList = userCardDao.queryBuilder().where(UserCardDao.Properties.CardId.eq(0))
                    .whereOr(UserCardDao.Properties.ValidTo.isNull(), UserCardDao.Properties.ValidTo.ge(currentDate))
                    .orderAsc(UserCardDao.Properties.Order)
                    .list();
        else
            userCardList = userCardDao.queryBuilder().where(
                    UserCardDao.Properties.CardId.eq(0), UserCardDao.Properties.Title.like("%" + pFilter + "%"))
                    .whereOr(UserCardDao.Properties.ValidTo.isNull(), UserCardDao.Properties.ValidTo.ge(currentDate))
                    .orderAsc(UserCardDao.Properties.Order)
                    .list();

        if (userCardList != null && userCardList.size() > 0) {
            itemList.addAll(userCardList);
        }

        // The add-card placeholder has order -1, so it sorts ahead of every non-negative order and
        // stays first. Items with a null order go after the others, and two of them are equal.
        Collections.sort(itemList, new Comparator<UserCard>() {
            public int compare(UserCard uc1, UserCard uc2) {
                // Example: orders 5, null, -1, 2 sort to -1, 2, 5, null. Collections.sort is
                // stable, so equal orders keep their insertion order, with held user cards before
                // standalone ones.
                return (uc1.getOrder() == null ? (uc2.getOrder() == null ? 0 : 1)
                        : (uc2.getOrder() == null ? -1 : uc1.getOrder().compareTo(uc2.getOrder())));
            }
        });

        return itemList;
    }

    /**
     * Builds the list of cards available to add: currently valid cards of types 1 to 3 with
     * CanUserAdd set, in Order, optionally narrowed by title, with card groups then collapsed as
     * described below.
     */
    private List<Card> getAllCards(String pFilter) {
        CardDao cardDao = DatabaseHelper.getInstance().daoSession.getCardDao();
        List<Card> cardListDB;
        Date currentDate = Common.getCurrentUTCDateTime();

        if (TextUtils.isEmpty(pFilter))
            cardListDB = cardDao.queryBuilder().where(
                    CardDao.Properties.CardType.in(1, 2, 3),
                    CardDao.Properties.CanUserAdd.eq(true)
            )
                    .whereOr(CardDao.Properties.ValidFrom.isNull(), CardDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(CardDao.Properties.ValidTo.isNull(), CardDao.Properties.ValidTo.ge(currentDate))
                    .orderAsc(CardDao.Properties.Order)
                    .listLazy();
        else

            cardListDB = cardDao.queryBuilder().where(
                    CardDao.Properties.CardType.in(1, 2, 3),
                    CardDao.Properties.Title.like("%" + pFilter + "%"),
                    CardDao.Properties.CanUserAdd.eq(true)
            )
                    .whereOr(CardDao.Properties.ValidFrom.isNull(), CardDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(CardDao.Properties.ValidTo.isNull(), CardDao.Properties.ValidTo.ge(currentDate))
                    .orderAsc(CardDao.Properties.Order)
                    .listLazy();

        List<Card> cardList = new ArrayList<>();
        for (Card card : cardListDB) {

            // For a card in a group (CardGroupId neither null nor 0), the first card of that group
            // that has a user card with a null ValidTo is shown instead, once for the group. If
            // there is none, the card itself is shown. The lookup runs once for each grouped card
            // returned by the query.
            if (card.getCardGroupId() != null && card.getCardGroupId() != 0)
            {
                // The group query has no type, CanUserAdd or validity condition, so any card of
                // the group can be the one chosen.
                List<Card> groupCardList = cardDao.queryBuilder().where(CardDao.Properties.CardGroupId.eq(card.getCardGroupId())).list();
                Boolean hasValidCard = false;
                for (Card groupCard : groupCardList) {
                    for (UserCard userCard : groupCard.getUserCards()) {
                        if (userCard.getValidTo() == null) {
                            hasValidCard = true;
                            // contains stops the chosen group card from being added twice when a
                            // later card of the same group repeats this lookup.
                            if (!cardList.contains(groupCard))
                                cardList.add(groupCard);
                            break;
                        }
                    }
                    if (hasValidCard) break;
                }
                // Example: group 7 holds cards A and B, and only B has a user card with a null
                // ValidTo. Processing A adds B, and processing B finds B again and skips it,
                // leaving one entry. If neither had such a user card, A and B would each be added
                // on their own turn.
                if(!hasValidCard) {
                    cardList.add(card);
                }
            }
            else
                cardList.add(card);
        }
        return cardList;
    }

    /**
     * Builds the placeholder item shown first in the user's list, not read from the database. Id 0
     * lets the click handler recognise it, and order -1 keeps it first after the sort in
     * getUserCards. Its title is the add-card text.
     */
    private UserCard getAddCards() {
        Card card = new Card(0L);
        card.setTitle(getResources().getString(R.string.text_add_card));

        UserCard userCard = new UserCard(0L);
        userCard.setCard(card);
        userCard.setCardId(card.getId());
        userCard.setOrder(-1L);
        return userCard;
    }

    RadioGroup.OnCheckedChangeListener filterOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An unknown id leaves the mode as it was, but the list is still rebuilt below.
            switch (checkedId) {
                case R.id.rbAvailable:
                    mSelectedTabFilter = TAB_FILTER_CARDS;
                    break;
                case R.id.rbMyCards:
                    mSelectedTabFilter = TAB_FILTER_USER_CARDS;
                    break;
            }

            // An open selection refers to positions in the old list, so it is ended before the
            // data changes.
            if (mContextActionMode != null)
                mContextActionMode.finish();
            SearchView searchView = null;
            if (mActionSearch != null)
                searchView = (SearchView) MenuItemCompat.getActionView(mActionSearch);
            // If search is open, collapsing it runs searchActionListener, which rebuilds the list.
            // Otherwise the list is rebuilt here, so either path rebuilds exactly once.
            if (searchView != null && !searchView.isIconified())
                mActionSearch.collapseActionView();
            else if (mGridView != null)
                createAndSetListAdapter(null);

        }
    };

    SearchView.OnQueryTextListener searchQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView perform its default submit action; filtering
            // already happens on each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Called when the action bar search text has changed.  Update
            // the list with this filter.
            setListAdapter(newText);
            return false;
        }
    };

    MenuItemCompat.OnActionExpandListener searchActionListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Returning true from both methods lets the search item expand and collapse.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Rebuilds the unfiltered list for the current mode when search closes.
            if (mGridView != null)
                createAndSetListAdapter(null);
            return true;
        }
    };

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Starts a sync of all entities. The spinner stays on until azureRequestListener gets
            // any success or any failure.
            mSwipeLayout.setRefreshing(true);
            AzureRequestHelper.SyncRequest((((BaseActivity) getActivity()).getSpiceManager()), azureRequestListener, Constants.Sync.SYNC_ALL_ENTITIES);
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Pull-to-refresh works only while position 0 is the first visible item, so a downward
            // swipe in a scrolled grid does not start a sync.
            if (firstVisibleItem == 0)
                mSwipeLayout.setEnabled(true);
            else
                mSwipeLayout.setEnabled(false);

            // When the last visible item is the adapter's last, the adapter loads 10 more.
            // Example: first 5, visible 10, total 15 gives 15, so more load. This also fires
            // whenever every item fits on screen.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if (lastInScreen == totalItemCount && mGridView != null) {
                switch (mSelectedTabFilter) {
                    case TAB_FILTER_CARDS:
                        if (mCardAdapter != null)
                            mCardAdapter.loadMoreItems(LIST_LOAD_MORE_ITEM_COUNT);
                        break;
                    case TAB_FILTER_USER_CARDS:
                        if (mUserCardAdapter != null)
                            mUserCardAdapter.loadMoreItems(LIST_LOAD_MORE_ITEM_COUNT);
                        break;
                }
            }
        }
    };

    AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
        // Count of checked items other than the placeholder, shown in the contextual title; reset
        // when the mode opens and after a delete is confirmed.
        private int selectedCount = 0;

        DialogInterface.OnClickListener cancelEraseAlertListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the delete dialog also ends the selection.
                mContextActionMode.finish();
            }
        };

        DialogInterface.OnClickListener okEraseAlertListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCount = 0;
                SparseBooleanArray checked = mGridView.getCheckedItemPositions();
                ArrayList<Long> userCardKeys = new ArrayList<Long>();
                UserCard userCard;
                int position;
                // Walks the checked positions from the end and maps each one still checked to its
                // user card's server id.
                for (int i = checked.size() - 1; i >= 0; i--) {
                    // Deselected positions stay in the array with a false value
                    if (!checked.valueAt(i))
                        continue;
                    position = checked.keyAt(i);
                    userCard = (UserCard) (mGridView.getItemAtPosition(position));
                    userCardKeys.add(userCard.getSrvUserCardId());
                }
                // Shows the progress dialog and sends one remove request for all the ids;
                // azureRequestListener reloads the list and dismisses the dialog on success.
                if (userCardKeys.size() > 0) {
                    ((BaseActivity) getActivity()).getProgressDialog().Show();
                    AzureRequestHelper.RemoveUserCardRequest((((BaseActivity) getActivity()).getSpiceManager()), azureRequestListener, userCardKeys);
                }
                // The selection ends whether or not any request was sent.
                mContextActionMode.finish();
            }
        };

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            selectedCount = 0;
            mContextActionMode = actionMode;
            actionMode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            actionMode.setTitle(selectedCount + " " + getString(R.string.action_bar_selected));
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            boolean itemsRemoved = true;
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    // Deleting is offered only in the user's cards mode; in the other mode the
                    // click is reported as unhandled.
                    if (mSelectedTabFilter == TAB_FILTER_USER_CARDS) {
                        MyAlertDialog builder = new MyAlertDialog(getActivity());
                        AlertDialog alertDialog = builder.setMessage(R.string.msg_delete_user_cards)
                                .setTitle(R.string.alert_dialog_title_warning)
                                .setNegativeButton(R.string.action_cancel, cancelEraseAlertListener)
                                .setPositiveButton(R.string.action_ok, okEraseAlertListener).create();
                        alertDialog.show();
                        builder.setButtonStyle(alertDialog);
                    } else
                        itemsRemoved = false;
                    break;
                default:
                    itemsRemoved = false;
            }
            return itemsRemoved;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id,
                                              boolean checked) {

            // The add card item at position 0 can't be selected; update the count in the CAB title
            if (mSelectedTabFilter == TAB_FILTER_USER_CARDS) {
                // Checking a real item raises the count, and unchecking one lowers it. A check on
                // the placeholder at position 0 is undone at once, and if nothing else is
                // selected, the mode ends.
                if (checked) {
                    if (position == 0) {
                        mGridView.setItemChecked(position, false);
                        if (selectedCount == 0)
                            actionMode.finish();
                    } else selectedCount++;
                } else {
                    if (position != 0) selectedCount--;
                }
                actionMode.setTitle((selectedCount) + " " + getString(R.string.action_bar_selected));
            } else {
                // In the available cards mode any check ends the mode at once, so cards there
                // cannot be multi-selected.
                actionMode.finish();
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            mContextActionMode = null;
        }
    };

    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            // Replies that arrive after the activity is gone or is finishing are ignored.
            if (CardTabListFragment.this.getActivity() == null || CardTabListFragment.this.getActivity().isFinishing())
                return;

            super.onSuccessListener(requestType, message, response);

            MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();
            // A non-empty server message goes to the progress dialog through setDismissAlert with
            // an info title, for every request type except SYNC.
            if (message != null && !message.isEmpty() && !requestType.equals("SYNC"))
                progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
            // Removal and sync reload the list from the database. Every success, matched or not,
            // dismisses the progress dialog and stops the refresh spinner.
            switch (requestType) {
                case "ACTION_USER_CARD_REMOVE":
                    refreshData();
                    progressDialog.Dismiss();
                    mSwipeLayout.setRefreshing(false);
                    break;
                case "SYNC":
                    // A sync also updates the navigation drawer's notification counter.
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
                    break;
            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {
            if (CardTabListFragment.this.getActivity() == null || CardTabListFragment.this.getActivity().isFinishing())
                return;
            super.onFailureListener(requestType, errorType, message);
            // On failure this override stops only the refresh spinner; it does not dismiss the
            // progress dialog itself.
            mSwipeLayout.setRefreshing(false);
        }
    };
}
