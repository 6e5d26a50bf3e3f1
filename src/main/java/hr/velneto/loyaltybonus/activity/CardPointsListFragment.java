/*
 * Lists the point transactions of one card group, with the card's points total shown above the
 * list and in a list footer. On creation it shows what the local database holds and at the same
 * time starts a transaction sync; pull-to-refresh starts the same sync. When a sync succeeds,
 * setData rebuilds the list from the database, and it does the same on every resume. The adapter
 * first shows 30 rows, and the scroll listener asks it for 10 more each time the end of the list
 * is reached.
 */
package hr.velneto.loyaltybonus.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.CardPointsListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.dao.UserTransactionDao;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserTransaction;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import de.greenrobot.dao.query.LazyList;

public class CardPointsListFragment extends BaseFragment {

    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";
    public static final String ARG_CARD_GROUP_ID = "CARD_GROUP_ID";
    /**
     * The list starts at 30 rows and grows by 10 per load; every rebuilt adapter starts again from
     * 30.
     */
    private static final int LIST_INITIAL_ITEM_COUNT = 30;
    private static final int LIST_LOAD_MORE_ITEM_COUNT = 10;
    /**
     * Loaded once in onCreateView; it stays null when either id is missing, and then setData does
     * nothing.
     */
    UserCard mUserCard;
    Long mCardGroupId;
    SwipeRefreshLayout mSwipeLayout;
    ListView mListView;
    CardPointsListAdapter mAdapter;
    /** Kept so that its cursor, open until every row is read, is closed when the list is rebuilt. */
    LazyList<UserTransaction> mTransactionList;

    public static CardPointsListFragment newInstance(Long pUserCardID, Long pCardGroupId) {
        CardPointsListFragment fragment = new CardPointsListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_CARD_ID, pUserCardID);
        args.putLong(ARG_CARD_GROUP_ID, pCardGroupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_points_list, container, false);

        Long userCardId = 0L;
        mCardGroupId = 0L;
        if (getArguments() != null) {
            userCardId = getArguments().getLong(ARG_USER_CARD_ID);
            mCardGroupId = getArguments().getLong(ARG_CARD_GROUP_ID);
        }

        // Both ids must be nonzero; getLong gives 0 for an absent key, so missing arguments reach
        // the else branch and the layout is returned with no data.
        if (userCardId != 0 && mCardGroupId != 0) {

            //Pull down to refresh
            mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeLayout.setOnRefreshListener(onRefreshListener);
            mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            // The spinner is turned on before the first sync starts, and the request listener
            // turns it off.
            mSwipeLayout.setRefreshing(true);
            AzureRequestHelper.SyncRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, Constants.Sync.SYNC_TRANSACTIONS);

            UserCardDao userCardDao = DatabaseHelper.getInstance().daoSession.getUserCardDao();
            mUserCard = userCardDao.queryBuilder().where(UserCardDao.Properties.Id.eq(userCardId)).unique();

            // Set activity action bar title
            ((BaseActivity) getActivity()).setActionBarTitle(mUserCard.getCard().getTitle(), R.color.app_text_green, 18);

            //Add list footer with total points sum
            mListView = (ListView) rootView.findViewById(R.id.lvCardPoints);
            // The footer is inflated against the list for its layout params but not attached, then
            // added here, before setData calls setAdapter, an order that older Android versions
            // require.
            ViewGroup vgCardPointsFooter = (ViewGroup) inflater.inflate(R.layout.list_item_card_points_footer, mListView, false);
            mListView.addFooterView(vgCardPointsFooter);
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            mListView.setOnScrollListener(onScrollListener);

            //Set date and points
            setData(rootView);

        } else {
            Common.LogException(TAG, "onCreateView called: USER_CARD_ID is null");
        }

        return rootView;
    }

    /**
     * Reload data when the fragment is shown again
     */
    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after the first onCreateView, so the list is built twice on first
        // display; each later resume reloads it from the database.
        setData(null);
    }

    private void setData(View pView) {
        // Inside onCreateView getView() still returns null, so that caller passes the inflated
        // root; every other caller passes null and uses getView().
        if (pView == null) {
            pView = getView();
        }

        // Skip when no card was loaded in onCreateView
        if (pView != null && mUserCard != null) {
            // A sync stores the card as a new object, so it is read again for its current points.
            mUserCard = DatabaseHelper.getInstance().daoSession.getUserCardDao().load(mUserCard.getId());

            TextView tvPointsSumDate = (TextView) pView.findViewById(R.id.tvPointsSumDate);
            TextView tvPointsSum = (TextView) pView.findViewById(R.id.tvPointsSum);
            // The date shown is the card's server-modified time, next to its current points.
            tvPointsSumDate.setText(Common.getDateFormatString(mUserCard.getSrvModified(), true));
            tvPointsSum.setText(Integer.toString(mUserCard.getPoints().intValue()));

            // Load transactions of the card group that have points
            UserTransactionDao transactionDao = DatabaseHelper.getInstance().daoSession.getUserTransactionDao();
            // listLazy reads entities from the cursor as the adapter asks for them rather than
            // loading all rows at once.
            if (mTransactionList != null) {
                mTransactionList.close();
            }
            mTransactionList = transactionDao
                    .queryBuilder()
                    .where(UserTransactionDao.Properties.CardGroupId.eq(mCardGroupId),
                            UserTransactionDao.Properties.Points.notEq(0))//Not show Stamps
                    .listLazy();

            // A new adapter on each call resets paging to the first 30 rows.
            mAdapter = new CardPointsListAdapter(getActivity(), mTransactionList, LIST_INITIAL_ITEM_COUNT);
            mListView.setAdapter(mAdapter);

            //Footer points sum
            TextView tvPointsSumFooter = (TextView) pView.findViewById(R.id.tvPointsSumFooter);
            tvPointsSumFooter.setText(Integer.toString(mUserCard.getPoints().intValue()));

        }


    }

    /**
     * OnRefresh listener
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reuses the same listener as the first sync, so a refresh ends the same way.
            mSwipeLayout.setRefreshing(true);
            AzureRequestHelper.SyncRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, Constants.Sync.SYNC_TRANSACTIONS);
        }
    };

    /**
     * On List Scroll Listener
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            //Enable swipe only if listview is on the top fully
            if (firstVisibleItem == 0) {
                // Allowing the swipe only at the top keeps an upward scroll inside the list from
                // starting a refresh.
                mSwipeLayout.setEnabled(true);
            } else {
                mSwipeLayout.setEnabled(false);
            }

            //Load more items
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            // totalItemCount includes the footer: with 30 rows plus the footer, a first visible
            // item of 19 with 12 visible gives 31 == 31, and 10 more rows are requested.
            if ((lastVisibleItem == totalItemCount) && (mListView != null) && (mAdapter != null)) {
                mAdapter.loadMoreItems(LIST_LOAD_MORE_ITEM_COUNT);
            }
        }
    };

    /**
     * Sync request listener
     */
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {

        @Override
        public void onSuccessListener(String requestType, String message, Object response) {

            // Callbacks can arrive after the fragment has left its activity, so nothing runs
            // unless an activity is attached and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, message, response);

                // Dialogs
                MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();

                // Messages from other request types are shown in an info alert, but a sync's
                // message is not.
                if ((message != null && !message.isEmpty()) && !requestType.equals("SYNC")) {
                    progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
                }

                switch (requestType) {
                    case "SYNC":

                        //Refresh navigation drawer counters
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).RefreshNavigationDrawerNotificationCounter();
                        }

                        // After a sync the list is rebuilt from the updated database.
                        setData(null);

                        progressDialog.Dismiss();
                        mSwipeLayout.setRefreshing(false);

                        break;
                    // Every request type, sync or not, dismisses the dialog and stops the spinner.
                    default:

                        progressDialog.Dismiss();
                        mSwipeLayout.setRefreshing(false);

                        break;
                }

            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onFailureListener(requestType, errorType, message);

                // A failure only stops the spinner; the list keeps the data it already showed.
                mSwipeLayout.setRefreshing(false);

            }
        }

    };

}
