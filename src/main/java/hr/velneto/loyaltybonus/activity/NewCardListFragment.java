/*
 * Shows a grid of catalogue cards that the user can still add, read from the local database. A
 * placeholder with id 0 is always placed first and leads to custom card creation. Tapping a real
 * card opens a confirmation dialog; confirming sends an add request with a progress dialog, and
 * the request listener reports the result to the host through Callbacks. mSelectedCard carries the
 * chosen card from the click, through the dialog buttons, to the request listener. The grid starts
 * with 15 items and asks the adapter for 10 more when scrolled to the end; pull-to-refresh
 * re-reads the local database.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.CardGridAdapter;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyAlertDialog;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewCardListFragment extends BaseFragment {
    private Callbacks mCallbacks;

    /**
     * Page sizes passed to CardGridAdapter: how many cards it starts with, and how many it adds
     * per loadMoreItems call.
     */
    private static final int LIST_INITIAL_ITEM_COUNT = 15;
    private static final int LIST_LOAD_MORE_ITEM_COUNT = 10;

    CardGridAdapter mAdapter;
    GridView mGridView;
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Set on each grid tap; cleared by the dialog's cancel button and after a successful add. It
     * is read again when the add is confirmed and when the server answers.
     */
    Card mSelectedCard;

    public static NewCardListFragment newInstance() {
        NewCardListFragment fragment = new NewCardListFragment();

        return fragment;
    }

    public static interface Callbacks {
        public void onCardCreated(Long cardId);

        public void onCreateCustomCardSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_card_list, container, false);
        ((BaseActivity) getActivity()).setActionBarTitle(R.string.new_card_title_select_list);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(onRefreshListener);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // A null filter selects the unfiltered query in getAvailableCards.
        List<Card> listItems = getAvailableCards(null);
        mAdapter = new CardGridAdapter(getActivity(), listItems, LIST_INITIAL_ITEM_COUNT);

        mGridView = (GridView) rootView.findViewById(R.id.gvCard);
        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(cardOnItemClickListener);
        mGridView.setOnScrollListener(onScrollListener);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // As in the drawer fragment, a failed cast is only logged; with mCallbacks null, grid
            // taps do nothing.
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    AdapterView.OnItemClickListener cardOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clears the activated look of the tapped cell, so single choice mode does not leave
            // it highlighted.
            view.setActivated(false);
            mSelectedCard = (Card) parent.getItemAtPosition(position);

            if (mCallbacks != null && mSelectedCard != null) {
                // Id 0 marks the placeholder built by getAddCustomCards; every real card goes
                // through the confirmation dialog instead.
                if (mSelectedCard.getId() == 0) {
                    mCallbacks.onCreateCustomCardSelected();
                } else {
                    MyAlertDialog builder = new MyAlertDialog(getActivity());
                    AlertDialog alertDialog = builder.setMessage(String.format(getResources().getString(R.string.msg_create_user_card), mSelectedCard.getTitle()))
                            .setTitle(R.string.alert_dialog_title_info)
                            .setNegativeButton(R.string.action_cancel, cancelCreateCardAlertListener)
                            .setPositiveButton(R.string.action_add, addCreateCardAlertListener)
                            .create();

                    alertDialog.show();
                    // Called after show(), when the dialog's buttons have been created.
                    builder.setButtonStyle(alertDialog);
                }
            }
        }
    };

    DialogInterface.OnClickListener addCreateCardAlertListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Guards against a cleared selection; the progress dialog is shown before the request
            // so that the listener can dismiss it later.
            if (mSelectedCard != null) {
                ((BaseActivity) getActivity()).getProgressDialog().Show();
                // Sends the card's server id, not its local id; the outcome arrives in
                // azureRequestListener.
                AzureRequestHelper.AddUserCardRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mSelectedCard.getSrvCardId());
            }
        }
    };

    DialogInterface.OnClickListener cancelCreateCardAlertListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mSelectedCard = null;
        }
    };

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload is a synchronous local query, so the spinner is switched on and off
            // within this call. The adapter is reset to the initial 15 items, which discards any
            // pages loaded by scrolling.
            mSwipeLayout.setRefreshing(true);
            List<Card> listItems = getAvailableCards(null);
            mAdapter.setItemList(listItems, LIST_INITIAL_ITEM_COUNT);
            mSwipeLayout.setRefreshing(false);
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is enabled only while the first row is visible, so a downward drag
            // in the middle of the grid scrolls the grid instead of refreshing it.
            if (firstVisibleItem == 0) {
                mSwipeLayout.setEnabled(true);
            } else {
                mSwipeLayout.setEnabled(false);
            }

            // For example, firstVisibleItem 10 with 6 visible items and 16 in total gives 16 ==
            // 16, which requests 10 more items. This fires on each scroll event while the end is
            // visible.
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            if (lastVisibleItem == totalItemCount) {
                if (mGridView != null && mAdapter != null) {
                    mAdapter.loadMoreItems(LIST_LOAD_MORE_ITEM_COUNT);
                }
            }
        }
    };

    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {

        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            // The response can arrive after the activity is gone, and the UI work below needs it.
            if (getActivity() == null || getActivity().isFinishing())
                return;

            super.onSuccessListener(requestType, message, response);

            MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();
            // A non-empty server message is handed to the progress dialog as an info alert, except
            // for "SYNC" requests.
            if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
                progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
            }

            switch (requestType) {
                case "ACTION_USER_CARD_ADD":
                    if (mCallbacks != null) {
                        // Reports the local id of the chosen catalogue card, not the id of the new
                        // user card; mSelectedCard is then cleared.
                        mCallbacks.onCardCreated(mSelectedCard.getId());
                    }
                    mSelectedCard = null;
                    progressDialog.Dismiss();
                    break;
                default:
                    progressDialog.Dismiss();
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {
            if (getActivity() == null || getActivity().isFinishing())
                return;

            super.onFailureListener(requestType, errorType, message);
            // Only the refresh spinner is reset here; the rest of the failure handling is left to
            // the base listener.
            mSwipeLayout.setRefreshing(false);
        }
    };

    /**
     * Returns the addable cards, with the custom-card placeholder at index 0. An empty or null
     * pFilter skips the title match; otherwise the title must contain pFilter (SQL LIKE). In both
     * branches a card must have type 1, 2 or 3, have CanUserAdd set, have started (ValidFrom null
     * or ≤ now), not have expired (ValidTo null or ≥ now), and is sorted by Order.
     */
    private List<Card> getAvailableCards(String pFilter) {
        CardDao cardDao = DatabaseHelper.getInstance().daoSession.getCardDao();
        Date currentDate = Common.getCurrentUTCDateTime();

        List<Card> itemList = new ArrayList<Card>();
        List<Card> cardList;
        if (TextUtils.isEmpty(pFilter)) {
            cardList = cardDao.queryBuilder()
                    .where(CardDao.Properties.CardType.in(1, 2, 3), CardDao.Properties.CanUserAdd.eq(true))
                    .whereOr(CardDao.Properties.ValidFrom.isNull(), CardDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(CardDao.Properties.ValidTo.isNull(), CardDao.Properties.ValidTo.ge(currentDate))
                    .orderAsc(CardDao.Properties.Order).list();
        } else {
            cardList = cardDao.queryBuilder()
                    .where(CardDao.Properties.CardType.in(1, 2, 3), CardDao.Properties.CanUserAdd.eq(true), CardDao.Properties.Title.like("%" + pFilter + "%"))
                    .whereOr(CardDao.Properties.ValidFrom.isNull(), CardDao.Properties.ValidFrom.le(currentDate))
                    .whereOr(CardDao.Properties.ValidTo.isNull(), CardDao.Properties.ValidTo.ge(currentDate))
                    .orderAsc(CardDao.Properties.Order).list();
        }

        // Skip cards for which the user already holds an active card (or, for grouped cards, any card of the group)
        for (Card card : cardList) {
            // A null or 0 group id means the card is ungrouped. For grouped cards, the whole group
            // is queried without the type or validity filters, so if the user holds any card of
            // group 5, for example, every card of group 5 is left out.
            if (card.getCardGroupId() != null && card.getCardGroupId() != 0) {
                List<Card> groupCardList = cardDao.queryBuilder().where(CardDao.Properties.CardGroupId.eq(card.getCardGroupId())).list();
                Boolean hasValidCard = false;

                for (Card groupCard : groupCardList) {
                    for (UserCard userCard : groupCard.getUserCards()) {
                        // Only a user card with no ValidTo counts as held; one with any ValidTo,
                        // even in the future, does not hide the card.
                        if (userCard.getValidTo() == null) {
                            hasValidCard = true;
                            break;
                        }
                    }

                    if (hasValidCard) {
                        break;
                    }
                }

                if (!hasValidCard) {
                    itemList.add(card);
                }
            } else {
                List<UserCard> userCardList = card.getUserCards();
                Boolean hasValidCard = false;

                for (UserCard userCard : userCardList) {
                    if (userCard.getValidTo() == null) {
                        hasValidCard = true;
                        break;
                    }
                }

                if (!hasValidCard) {
                    itemList.add(card);
                }
            }
        }

        // Inserted last at position 0, so the placeholder comes first even when no catalogue cards
        // qualify.
        itemList.add(0, getAddCustomCards());
        return itemList;
    }

    // Placeholder entry with id 0 that opens custom card creation
    private Card getAddCustomCards() {
        // Only the id and title are set; the id 0 is what the click listener checks to start
        // custom card creation.
        Card card = new Card(0L);
        card.setTitle(getResources().getString(R.string.new_card_custom_card));
        return card;
    }
}
