/*
 * Shows the locally stored user notifications that are not deleted and not expired, newest first,
 * in a list that reveals rows in pages as the user scrolls. Pulling down starts a server sync.
 * When the sync succeeds, the list is read again from the database and reset to its first page.
 * Item taps and the add menu item are passed to the hosting activity through Callbacks. That
 * reference is set in onAttach and cleared in onDetach, so every use checks it for null. The
 * scroll listener does two jobs: it allows the pull gesture only at the top of the list, and it
 * asks the adapter for more rows at the end.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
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
import android.widget.ListView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.UserNotificationListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserNotificationDao;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.Date;
import java.util.List;

public class UserNotificationListFragment extends BaseFragment {


    /**
     * Count passed to the adapter as its starting number of rows, both when it is created and each
     * time a successful sync resets the list.
     */
    private static final int LIST_INITIAL_ITEM_COUNT = 15;
    /**
     * Step size passed to loadMoreItems each time the scroll listener finds the end of the list in
     * view.
     */
    private static final int LIST_LOAD_MORE_ITEM_COUNT = 10;


    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private UserNotificationListAdapter mAdapter;
    /**
     * Hosting activity, cast in onAttach. It is null before attach, after detach, or when the
     * activity does not implement Callbacks, because that cast failure is only logged.
     */
    private Callbacks mCallbacks;


    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * Callback for user message selection
         */
        public void onUserMessageSelected(Long userMessageId);


        /**
         * This fragment always calls this with a null id and ActionType.New, from the add menu
         * item.
         */
        public void onNewUserNotificationSelected(Long userNotificationId, UserNotificationNewFragment.ActionType actionType);
    }


    public static UserNotificationListFragment newInstance() {
        UserNotificationListFragment fragment = new UserNotificationListFragment();
        return fragment;
    }

    public UserNotificationListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_notification_list, container, false);

        ((BaseActivity) (getActivity())).setActionBarTitle(R.string.title_user_notifications);

        // The swipe layout must be assigned before the scroll listener is set, because onScroll
        // enables or disables it on every scroll event.
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(onRefreshListener);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mListView = (ListView)   rootView.findViewById(R.id.lvUserMessage);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list shows this view instead of rows whenever the adapter holds no items.
        mListView.setEmptyView(rootView.findViewById(R.id.tvNoMessagesView));

        // A null filter takes the unfiltered query branch in getUserMessages.
        List<UserNotification> userNotificationList = getUserMessages(null);
        // The adapter receives the whole query result but starts from LIST_INITIAL_ITEM_COUNT
        // rows; later pages come from onScrollListener.
        mAdapter = new UserNotificationListAdapter(getActivity(), userNotificationList, LIST_INITIAL_ITEM_COUNT);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(userMessageClickListener);
        mListView.setOnScrollListener(onScrollListener);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            // A host of the wrong type is logged rather than thrown, which leaves mCallbacks null;
            // item taps and the add menu item then do nothing.
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps listeners that fire after detach from calling into the old
        // activity.
        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_user_notification_list, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.miUserNotificationNew:
                if (mCallbacks != null) {
                    mCallbacks.onNewUserNotificationSelected(null, UserNotificationNewFragment.ActionType.New);
                    handled = true;
                } else {
                    // Returning false when no host is attached leaves the menu event unconsumed.
                    handled = false;
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }







    /*
    * Listeners
    * ***************************************************************************************************** */

    AdapterView.OnItemClickListener userMessageClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is looked up through the AdapterView, so the position maps onto the rows
            // the adapter currently exposes.
            UserNotification userNotification = (UserNotification) parent.getItemAtPosition(position);

            // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
            if (mCallbacks != null) {
                // Passes the local database id of the notification, not its server id.
                mCallbacks.onUserMessageSelected(userNotification.getId());
            }
        }
    };

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is cleared again on both the success and the failure path of
            // azureRequestListener.
            mSwipeLayout.setRefreshing(true);
            // Get data from the server and populate the list
            AzureRequestHelper.SyncRequest(((BaseActivity) UserNotificationListFragment.this.getActivity()).getSpiceManager(),
                    azureRequestListener, Constants.Sync.SYNC_NOTIFICATIONS);
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //Check list is at the first item and enable the swipe container
            if (firstVisibleItem == 0) {
                // Pull-to-refresh is allowed only while row 0 is visible, so pulling down in the
                // middle of the list scrolls it instead of starting a sync.
                mSwipeLayout.setEnabled(true);
            } else {
                mSwipeLayout.setEnabled(false);
            }

            // Load more items from the adapter when the last item is shown
            int lastVisibleItem = firstVisibleItem + visibleItemCount;

            if (lastVisibleItem == totalItemCount && mListView != null && mAdapter != null) {
                // Load some more items from the adapter
                // if there are more items to show in the adapter
                mAdapter.loadMoreItems(LIST_LOAD_MORE_ITEM_COUNT);
            }
        }
    };

    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            // A response can arrive after the activity has finished; it is ignored then so that no
            // views or dialog of a dead activity are touched.
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, message, response);

                MyProgressDialog progressDialog = ((BaseActivity) UserNotificationListFragment.this.getActivity()).getProgressDialog();

                // A server message is shown as an info alert when the dialog is dismissed, but
                // only for requests other than the sync.
                if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
                    progressDialog.setDismissAlert(message.trim(), R.string.alert_dialog_title_info);
                }

                switch (requestType) {
                    case "SYNC":
                        // The list is rebuilt by querying the database again, not from the
                        // response object. The adapter is then reset to the starting count, so any
                        // pages loaded earlier are dropped.
                        List<UserNotification> listItems = getUserMessages(null);
                        mAdapter.setItemList(listItems, LIST_INITIAL_ITEM_COUNT);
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

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onFailureListener(requestType, errorType, message);
                // On failure only the spinner is stopped here, so the user can pull again.
                mSwipeLayout.setRefreshing(false);
            }
        }
    };




    /*
    * DB helpers
    * ***************************************************************************************************** */

    private List<UserNotification> getUserMessages(String pFilter) {
        // Current UTC time is the cutoff: notifications whose ValidTo is earlier than this are
        // left out.
        Date currentDate = Common.getCurrentUTCDateTime();

        List<UserNotification> userNotificationList;

        UserNotificationDao userNotificationDao = DatabaseHelper.getInstance().daoSession.getUserNotificationDao();

        // Null or empty filter: keeps rows with DeleteDate null and with ValidTo null or at or
        // after now, newest SrvCreatedDate first. listLazy returns a greenDAO lazy list whose
        // entities are loaded from the cursor as they are accessed.
        if (TextUtils.isEmpty(pFilter)) {
            userNotificationList = userNotificationDao.queryBuilder()
                    .where(UserNotificationDao.Properties.DeleteDate.isNull())
                    .whereOr(UserNotificationDao.Properties.ValidTo.isNull(), UserNotificationDao.Properties.ValidTo.ge(currentDate))
                    .orderDesc(UserNotificationDao.Properties.SrvCreatedDate)
                    .listLazy();

        } else {
            // Same conditions as the unfiltered branch, plus a LIKE match of the filter anywhere
            // inside Message.
            userNotificationList = userNotificationDao.queryBuilder()
                    .where(UserNotificationDao.Properties.DeleteDate.isNull(), UserNotificationDao.Properties.Message.like("%" + pFilter + "%"))
                    .whereOr(UserNotificationDao.Properties.ValidTo.isNull(), UserNotificationDao.Properties.ValidTo.ge(currentDate))
                    .orderDesc(UserNotificationDao.Properties.SrvCreatedDate)
                    .listLazy();
        }

        return userNotificationList;
    }

}
