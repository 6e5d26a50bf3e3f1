/*
 * Shows a loyalty card's stamps as a grid with a text footer, reading the card from the local
 * database by the id passed in the arguments. onCreateView sets up the swipe layout, starts a
 * transactions sync, loads the card, builds the grid and calls setData. setData rebuilds the grid
 * from the card's current points, and it runs again after each successful sync and on every
 * resume. Pull-to-refresh starts the same sync, but the grid's scroll listener allows it only
 * while the first item is at the top. The shared listener stops the spinner on both success and
 * failure.
 */
package hr.velneto.loyaltybonus.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.CardStampsGridAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class CardStampsListFragment extends BaseFragment{

    /**
     * Argument keys read in onCreateView; Bundle.getLong returns 0 for an absent key, so 0 counts
     * as missing for either id.
     */
    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";
    public static final String ARG_CARD_GROUP_ID = "CARD_GROUP_ID";

    UserCard mUserCard;
    Long mCardGroupId;
    CardStampsGridAdapter mAdapter;
    SwipeRefreshLayout mSwipeLayout;

    GridViewWithHeaderAndFooter mCardPointsGridView;
    ViewGroup mCardPointsFooter;

    /**
     * Shows the spinner and repeats the transactions sync from onCreateView; the spinner is turned
     * off again by azureRequestListener, on success or on failure.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mSwipeLayout.setRefreshing(true);
            AzureRequestHelper.SyncRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, Constants.Sync.SYNC_TRANSACTIONS);
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is allowed only while item 0 is the first visible item, so a
            // downward swipe on a scrolled grid scrolls the grid back instead of starting a sync.
            if (firstVisibleItem == 0) {
                mSwipeLayout.setEnabled(true);
            } else {
                mSwipeLayout.setEnabled(false);
            }
        }
    };

    /**
     * Both callbacks first check that the activity is still present and not finishing, because a
     * response can arrive after the user has left the screen.
     */
    BaseFragment.BaseAzureRequestListener azureRequestListener = new BaseFragment.BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String resultMessage, Object pResult) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, resultMessage, pResult);

                MyProgressDialog progressDialog = ((BaseActivity)getActivity()).getProgressDialog();

                // A non-empty result message is shown as an info alert for every request type
                // except "SYNC", whose success message is not shown.
                if( resultMessage != null && !resultMessage.isEmpty() && !requestType.equals("SYNC") ){
                    progressDialog.setDismissAlert(resultMessage, R.string.alert_dialog_title_info);
                }
                switch (requestType) {
                    case "SYNC":
                        if(getActivity() instanceof BaseActivity){
                            ((BaseActivity) getActivity()).RefreshNavigationDrawerNotificationCounter();
                        }

                        // setData(null) falls back to getView(), so the card is read again and the
                        // grid shows the points the sync just stored.
                        setData(null);
                        progressDialog.Dismiss();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    // Any other request type only closes the dialog and stops the spinner; the
                    // grid is left as it is.
                    default:
                        progressDialog.Dismiss();
                        mSwipeLayout.setRefreshing(false);
                        break;
                }

            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message){
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onFailureListener(requestType, errorType, message);
                // Only the spinner is handled here; the rest of the failure handling is left to
                // the base listener.
                mSwipeLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Both ids are unboxed into the Bundle and read back with getLong in onCreateView.
     */
    public static CardStampsListFragment newInstance(Long pUserCardID, Long pCardGroupId) {
        CardStampsListFragment fragment = new CardStampsListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_CARD_ID, pUserCardID);
        args.putLong(ARG_CARD_GROUP_ID, pCardGroupId);
        fragment.setArguments(args);
        return fragment;
    }


    public CardStampsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_stamps_list, container, false);

        // 0 stands for a missing id until the arguments give a real value.
        Long userCardId = 0l;
        mCardGroupId = 0l;

        if (getArguments() != null) {
            userCardId = getArguments().getLong(ARG_USER_CARD_ID);
            mCardGroupId = getArguments().getLong(ARG_CARD_GROUP_ID);
        }

        // With either id missing, only the inflated layout is returned. mSwipeLayout, the grid and
        // mUserCard stay null, no sync is started, and setData does nothing.
        if (userCardId == 0 || mCardGroupId == 0) {
            Common.LogException(TAG, "onCreateView called: USER_CARD_ID is null");
        } else {

            mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeLayout.setOnRefreshListener(onRefreshListener);
            mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // The spinner is turned on before the first sync so the user sees that data is
            // loading.
            mSwipeLayout.setRefreshing(true);


            AzureRequestHelper.SyncRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, Constants.Sync.SYNC_TRANSACTIONS);

            UserCardDao userCardDao = DatabaseHelper.getInstance().daoSession.getUserCardDao();
            // unique() expects at most one card with this id.
            mUserCard = userCardDao.queryBuilder().where(UserCardDao.Properties.Id.eq(userCardId)).unique();

            ((BaseActivity)getActivity()).setActionBarTitle(mUserCard.getCard().getTitle(), R.color.app_text_green, 18);

            mCardPointsGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gvCardStamps);

            // The grid is passed as parent only for layout parameters (attachToRoot is false);
            // addFooterView then attaches the footer below the grid items.
            mCardPointsFooter = (ViewGroup)inflater.inflate(R.layout.list_item_card_stamps_footer, mCardPointsGridView, false);
            mCardPointsGridView.addFooterView(mCardPointsFooter);

            mCardPointsGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            mCardPointsGridView.setOnScrollListener(onScrollListener);

            // rootView is passed in because getView() is still null while onCreateView runs.
            setData(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the card each time the fragment resumes, so points changed elsewhere show up;
        // before a valid onCreateView has run, this does nothing.
        setData(null);
    }

    private void setData(View pView) {
        pView = pView == null ? getView() : pView;
        if(pView != null && mUserCard != null){
            // A sync stores the card as a new object, so it is read again for its current points.
            mUserCard = DatabaseHelper.getInstance().daoSession.getUserCardDao().load(mUserCard.getId());
            // A new adapter is built on each call from a fixed 10 and the current points; for
            // example, 3 points gives the adapter (activity, 10, 3).
            mAdapter = new CardStampsGridAdapter(getActivity(), 10, mUserCard.getPoints().intValue());

            mCardPointsGridView.setAdapter(mAdapter);

            TextView tvCardStampsText = (TextView)mCardPointsFooter.findViewById(R.id.tvCardStampsText);
            tvCardStampsText.setText(mUserCard.getCard().getDescription2());
        }
    }
}
