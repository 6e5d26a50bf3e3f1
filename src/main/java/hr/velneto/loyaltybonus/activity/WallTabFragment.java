/*
 * Shows a paged wall of messages read from the local database and kept up to date through remote
 * requests, with pull-to-refresh, a "load more" footer, text posting, likes and a hand-off to the
 * host activity for picture messages. Every refresh goes through syncWallMessages, which first
 * reloads the adapter from the database with the new row limit and then sends a sync request.
 * azureRequestListener receives the result and, for a wall sync, reloads the adapter from the
 * database with the same limit. mWallSyncInProgress is shared by these paths and drops any sync
 * asked for while one is running; setWallSyncInProgress also sets the footer's state. The host
 * must be a BaseActivity, for its spice manager and progress dialog, and should implement
 * Callbacks.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.WallMessageListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.WallMessageDao;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.List;

public class WallTabFragment extends BaseFragment implements WallMessageListAdapter.Callbacks {
    /**
     * Page size. Database reads return one row more than the limit asked for, and sync requests
     * ask for one item more than the count passed in, so a first page reads up to 21 rows and
     * requests 21 items.
     */
    private static final int LIST_PAGE_ITEM_COUNT = 20;

    //region --- Fields ---
    private ListView mListView;

    TextView mLoadMoreFooter;
    WallMessageListAdapter mAdapter;
    Partner mPartner;
    private Callbacks mCallbacks;
    /**
     * Changed only through setWallSyncInProgress, which stores it only once mLoadMoreFooter
     * exists, so it stays false before the view is created.
     */
    private Boolean mWallSyncInProgress = false;
    SwipeRefreshLayout mSwipeLayout;
    //endregion

    //region --- Listeners ---
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A null count makes syncWallMessages go back to the first page instead of extending
            // the current one.
            mSwipeLayout.setRefreshing(true);
            syncWallMessages(null);
        }
    };

    /**
     * Implements workaround for enabling/disabling SwipeRefreshLayout when ListView list is on top of list or when list is scrolled down.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            //do nothing
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem counts the header view, so pull-to-refresh works only while the
            // header row is on screen at the top; once the list is scrolled, a downward swipe
            // scrolls the list instead.
            if (firstVisibleItem == 0)
                mSwipeLayout.setEnabled(true);
            else
                mSwipeLayout.setEnabled(false);
        }
    };

    View.OnClickListener loadMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Adds one page: the adapter's current count grows by LIST_PAGE_ITEM_COUNT, as traced
            // in syncWallMessages.
            syncWallMessages(LIST_PAGE_ITEM_COUNT);
        }
    };

    /**
     * Empty text is ignored. The send button stays disabled until the success or failure handler
     * enables it again, which blocks double posts. Without a partner, the post is sent with a null
     * partner id.
     */
    View.OnClickListener wallMessagePostOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            /* Get activity's widgets */
            TextView etUserMessage = (TextView) getActivity().findViewById(R.id.etUserMessage);

            /* Check if message is entered by user. */
            final String message = etUserMessage.getText().toString();
            /* If user message is entered call web service request which saves user message on Azure */
            if (message != null && !message.isEmpty()) {

                /* post wall message */
                view.setEnabled(false);
                if (mPartner != null) {
                    AzureRequestHelper.PostWallMessageRequest(((BaseActivity) getActivity()).getSpiceManager(),
                            azureRequestListener, null, mPartner.getSrvPartnerId(), message);
                } else {
                    AzureRequestHelper.PostWallMessageRequest(((BaseActivity) getActivity()).getSpiceManager(),
                            azureRequestListener, null, null, message);
                }
            }
        }
    };

    /**
     * Hands the typed text, which may be empty, to the host activity, which carries the picture
     * flow onwards.
     */
    View.OnClickListener wallMessageWithPictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            /* Get activity's widgets */
            TextView etUserMessage = (TextView) getActivity().findViewById(R.id.etUserMessage);

            /* Read message entered by user */
            String message = etUserMessage.getText().toString();

            /* Send message to main activity */
            mCallbacks.onWallMessageWithPictureSelected(message);
        }
    };

    /**
     * Dispatches on the request type string passed back by the request helper, so each request
     * made here must use one of the cases below or fall through to the default.
     */
    BaseFragment.BaseAzureRequestListener azureRequestListener = new BaseFragment.BaseAzureRequestListener() {

        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            // Skips all handling once the fragment is detached or its activity is finishing,
            // because every branch needs getActivity() and the fragment's views.
            if (getActivity() != null && getActivity().isFinishing() != true) {
                super.onSuccessListener(requestType, message, response);

                MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();

                //Show dialog which user needs to confirm. No dialog is shown for "SYNC" requests.
                if (message != null && !message.isEmpty()) {
                    // The server message is shown in a dismiss alert for every request type except
                    // "SYNC".
                    if (!(requestType.equals("SYNC")))
                        progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
                }

                switch (requestType) {
                    case "WALL_MESSAGE_POST":

                        /* Locate and init activity's widgets. */
                        TextView etUserMessage = (TextView) getActivity().findViewById(R.id.etUserMessage);
                        etUserMessage.setText("");

                        /* Enable send button. */
                        Button btnSend = (Button) getActivity().findViewById(R.id.btnSend);
                        btnSend.setEnabled(true);

                        // A count of 0 keeps the number of loaded rows and requests one item from
                        // the last loaded message id. It does nothing if a sync is already
                        // running.
                        syncWallMessages(0);
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case "WALL_MESSAGE_LIKE":
                        // The local list is reloaded at once, then the same zero-count sync as
                        // after a post is started.
                        refreshData();
                        progressDialog.Dismiss();
                        syncWallMessages(0);
                        break;
                    case "SYNC_WALL_MESSAGES":
                        // Reuses the adapter's current limit, so rows the sync wrote to the
                        // database appear without changing how many are shown.
                        int itemCountLimit = mAdapter.getListPagerItemCount();
                        List<WallMessage> wallMessageList = getWallMessagesDB(itemCountLimit);
                        mAdapter.setItemList(wallMessageList, itemCountLimit);

                        // Clearing the flag after setItemList lets the footer reflect the
                        // adapter's updated canLoadMoreItems.
                        setWallSyncInProgress(false);
                        mSwipeLayout.setRefreshing(false);

                        progressDialog.Dismiss();
                        break;

                    // Covers any other request type, such as "SYNC": it only closes the dialog,
                    // clears the flag and stops the spinner.
                    default:
                        progressDialog.Dismiss();

                        setWallSyncInProgress(false);

                        mSwipeLayout.setRefreshing(false);
                        break;
                }
            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {
            if (getActivity() != null && getActivity().isFinishing() != true) {
                super.onFailureListener(requestType, errorType, message);

                // Only a failed wall sync clears the in-progress flag here. Other failures leave
                // it as it was; a failed post enables the send button again.
                switch (requestType) {
                    case "SYNC_WALL_MESSAGES":
                        setWallSyncInProgress(false);
                        break;
                    case "WALL_MESSAGE_POST":
                        getActivity().findViewById(R.id.btnSend).setEnabled(true);
                        break;
                    default:
                        break;
                }
                // The pull-to-refresh spinner stops on every failure, whatever the request type.
                mSwipeLayout.setRefreshing(false);
            }

        }
    };
    //endregion

    //region --- Override methods ---
    public static WallTabFragment newInstance() {
        WallTabFragment fragment = new WallTabFragment();
        return fragment;
    }

    @SuppressWarnings("UnusedDeclaration")
    public WallTabFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wall_tab, container, false);

        /* Set title / support for action bar. */
        if (!(getActivity() instanceof HomeActivity)) {
            ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_wall);
        }

        /* Define and init list view. */
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(onRefreshListener);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        /* Inflate wall message header and footer layouts. */
        ViewGroup wallMessageHeaderView = (ViewGroup) inflater.inflate(R.layout.list_item_wall_message_header, mListView, false);
        ViewGroup wallMessageFooterView = (ViewGroup) inflater.inflate(R.layout.list_item_wall_load_more_footer, mListView, false);
        /* Init wall message list and corressponding header and footer layouts. */
        mAdapter = new WallMessageListAdapter(getActivity(), this, null, LIST_PAGE_ITEM_COUNT);

        mListView = (ListView) rootView.findViewById(R.id.lvWall);
        // Header and footer are added before setAdapter, which ListView requires on older platform
        // versions.
        mListView.addHeaderView(wallMessageHeaderView);
        mListView.addFooterView(wallMessageFooterView);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnScrollListener(onScrollListener);

        /* Init post message button */
        Button btnSend = (Button) rootView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(wallMessagePostOnClickListener);

        /* Get and define load more object */
        mLoadMoreFooter = (TextView) rootView.findViewById(R.id.tvLoadMoreFooter);
        mLoadMoreFooter.setOnClickListener(loadMoreOnClickListener);

        /* Init wall message with picture button */
        ImageView ivMessageWithPicture = (ImageView) rootView.findViewById(R.id.ivMessageWithPicture);
        // After these listeners are wired, the call below sets the footer's first state and clears
        // the sync flag.
        ivMessageWithPicture.setOnClickListener(wallMessageWithPictureOnClickListener);

        /* Set information that synchronization is not in progress. */
        setWallSyncInProgress(false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement Callbacks, the error is only logged and mCallbacks
            // stays null, so the forwarding methods below do nothing.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that adapter events after detach are not forwarded to a stale activity.
        mCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty adapter gets a full first-page sync. Otherwise a zero-count sync keeps the rows
        // already loaded and looks for new ones.
        mSwipeLayout.setRefreshing(false);
        if (mAdapter != null) {
            if (mAdapter.getCount() == 0) {
                syncWallMessages(null);
            } else {
                syncWallMessages(0);
            }
        }
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region --- Callback interface ---
    public interface Callbacks {
        /**
         * Implemented by the host activity. The picture-message method receives the typed text;
         * the rest receive a message id or an image URI from the list.
         */
        void onWallMessageWithPictureSelected(String pMessage);

        void onWallMessageLikeDetailsSelected(Long pWallMessageId);

        void onWallMessageCommentsSelected(Long pWallMessageId);

        void onWallImageClick(String pImageUri);
    }
    //endregion

    //region --- Methods ---
    public void refreshData() {
        if (mAdapter != null) {
            int listPagerItemCount;
            // A pager count of 0 means no page has been set yet, so one page is used. For example,
            // a count of 40 reloads 40 rows plus one.
            if (mAdapter.getListPagerItemCount() > 0) {
                listPagerItemCount = mAdapter.getListPagerItemCount();
            } else {
                listPagerItemCount = LIST_PAGE_ITEM_COUNT;
            }

            List<WallMessage> wallMessageList = getWallMessagesDB(listPagerItemCount);
            mAdapter.setItemList(wallMessageList, listPagerItemCount);
        }
    }

    private List<WallMessage> getWallMessagesDB(int pItemCountLimit) {
        // Reads messages with no server delete date, newest server id first, capped at the limit
        // plus one. listLazy returns a greenDAO lazy list, which loads each entity when it is
        // first read.
        WallMessageDao wallMessageDao = DatabaseHelper.getInstance().daoSession.getWallMessageDao();
        @SuppressWarnings("UnnecessaryLocalVariable")
        List<WallMessage> itemList = wallMessageDao.queryBuilder()
                .where(WallMessageDao.Properties.SrvDeleteDate.isNull())
                .orderDesc(WallMessageDao.Properties.SrvWallMessageId)
                .limit(pItemCountLimit + 1)
                .listLazy();

        return itemList;
    }

    private void syncWallMessages(Integer pItemCount) {
        // A call while a sync is running or before the adapter exists is silently dropped,
        // including refresh or load-more taps.
        if (mAdapter != null && mWallSyncInProgress != true) {
            // Null count: the list resets to one page from the database, and the server is asked
            // for LIST_PAGE_ITEM_COUNT + 1 items with no starting id.
            if (pItemCount == null) {
                setWallSyncInProgress(true);

                List<WallMessage> wallMessageList = getWallMessagesDB(LIST_PAGE_ITEM_COUNT);
                mAdapter.setItemList(wallMessageList, LIST_PAGE_ITEM_COUNT);

                AzureRequestHelper.SyncWallMessagesRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener,
                        null, LIST_PAGE_ITEM_COUNT + 1, null);
            } else {
                setWallSyncInProgress(true);

                // Example: with 20 rows shown and load more pressed, count is 40, the database
                // query uses limit 41, and the request asks for 21 items starting from the last
                // message now in the adapter. A count of 0 keeps 20 rows and asks for 1.
                int count = mAdapter.getListPagerItemCount() + pItemCount;
                List<WallMessage> wallMessageList = getWallMessagesDB(count);
                mAdapter.setItemList(wallMessageList, count);

                WallMessage lastWallMessage = mAdapter.getLastItem();
                // An empty adapter yields a null id, the same starting point as the first-page
                // request.
                Long lastSrvWallMessageId = (lastWallMessage != null) ? lastWallMessage.getSrvWallMessageId() : null;
                AzureRequestHelper.SyncWallMessagesRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener,
                        lastSrvWallMessageId, pItemCount + 1, null);
            }
        }
    }

    private void setWallSyncInProgress(Boolean syncInProgress) {
        if (mLoadMoreFooter != null) {
            // The no-more-items check comes first, so the footer stays hidden even while a sync is
            // running. The loading state is not clickable, so load more cannot be tapped again
            // until the sync ends.
            if (mAdapter != null && mAdapter.canLoadMoreItems() != true) {
                mLoadMoreFooter.setVisibility(View.GONE);
                mLoadMoreFooter.setText(getResources().getText(R.string.wall_message_no_items));
                mLoadMoreFooter.setClickable(false);
            } else if (syncInProgress) {
                mLoadMoreFooter.setVisibility(View.VISIBLE);
                mLoadMoreFooter.setText(getResources().getText(R.string.wall_message_loading));
                mLoadMoreFooter.setClickable(false);
            } else {
                mLoadMoreFooter.setVisibility(View.VISIBLE);
                mLoadMoreFooter.setText(getResources().getText(R.string.wall_message_load_more));
                mLoadMoreFooter.setClickable(true);
            }
            mWallSyncInProgress = syncInProgress;
        }
    }
    //endregion

    //region --- List adapter callback interface ---
    @Override
    public void onWallImageClick(String pImageUri) {
        // Forwarded only while the host is attached and implements Callbacks.
        if (mCallbacks != null) {
            mCallbacks.onWallImageClick(pImageUri);
        }
    }

    @Override
    public void onWallMessageLikeSelected(Long pSrvWallMessageId) {
        // Sent straight to the service without the sync guard. On success, the WALL_MESSAGE_LIKE
        // branch reloads the list.
        AzureRequestHelper.LikeWallMessageRequest(((BaseActivity) getActivity()).getSpiceManager(),
                azureRequestListener, pSrvWallMessageId);
    }

    @Override
    public void onWallMessageLikeDetailsSelected(Long pWallMessageId) {
        if (mCallbacks != null) {
            mCallbacks.onWallMessageLikeDetailsSelected(pWallMessageId);
        }
    }

    @Override
    public void onWallMessageCommentsSelected(Long pWallMessageId) {
        if (mCallbacks != null) {
            mCallbacks.onWallMessageCommentsSelected(pWallMessageId);
        }
    }
    //endregion
}
