/*
 * Shows who liked one wall message, read by its local database id from the arguments. Each load
 * reads the message and its likes from the local database; the message fills a header with the
 * author's picture, name and like count, and the likes feed an adapter that reveals 15 rows at
 * first and 10 more each time the list is scrolled to the bottom. Pulling down, possible only
 * while the top row is visible, asks the server to sync this message's likes by its server id; a
 * successful reply reloads both from the database and resets the adapter. The message and the like
 * list are loaded before the adapter and header are built, because both depend on them.
 */
package hr.velneto.loyaltybonus.activity;

import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.WallMessageLikeListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.MessageLikeDao;
import hr.velneto.loyaltybonus.dao.WallMessageDao;
import hr.velneto.loyaltybonus.model.MessageLike;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import de.greenrobot.dao.query.LazyList;

public class WallMessageLikeListFragment extends BaseFragment {
    public static final String ARG_WALL_MESSAGE_ID = "WALL_MESSAGE_ID";
    /**
     * Rows the adapter shows after creation and after each sync.
     */
    private static final int LIST_INITIAL_ITEM_COUNT = 15;
    /**
     * Rows added each time the bottom of the list is reached.
     */
    private static final int LIST_LOAD_MORE_ITEM_COUNT = 10;
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Owned by this fragment: each reload closes the previous list before replacing it.
     */
    LazyList<MessageLike> mWallMessageLikes;
    WallMessage mWallMessage;
    /**
     * Local database key; the server sync uses the message's separate server id instead.
     */
    private Long mWallMessageId;
    private ListView mListView;
    private WallMessageLikeListAdapter mWallMessageLikeListAdapter;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mSwipeLayout.setRefreshing(true);
            // Only starts the request; the spinner is stopped in the listener below on either
            // success or failure.
            AzureRequestHelper.SyncMessageLikesRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mWallMessage.getSrvWallMessageId());
        }
    };
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is allowed only with the first row, the header, at the top, so
            // pulling down inside the list scrolls it instead of syncing.
            if (firstVisibleItem == 0) {
                mSwipeLayout.setEnabled(true);
            } else {
                mSwipeLayout.setEnabled(false);
            }
            // check if scroll is reached bottom of list view
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            if (lastVisibleItem == totalItemCount) {
                // check values
                if (mListView != null && mWallMessageLikeListAdapter != null) {
                    // show more of the already loaded items
                    mWallMessageLikeListAdapter.loadMoreItems(LIST_LOAD_MORE_ITEM_COUNT);
                }
            }
        }
    };
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            // A reply can arrive after the fragment is detached, when getActivity is null, or
            // while the activity is closing; it is then ignored.
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, message, response);
                MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();
                // The like sync's type differs from "SYNC", so any non-empty message from it is
                // shown in the dialog.
                if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
                    progressDialog.setDismissAlert(message.trim(), R.string.alert_dialog_title_info);
                }
                switch (requestType) {
                    case "SYNC_MESSAGE_LIKES":
                        // Get all fragment data
                        getData();
                        // assign new list of data to the list adapter and show LIST_INITIAL_ITEM_COUNT elements
                        mWallMessageLikeListAdapter.setItemList(mWallMessageLikes, LIST_INITIAL_ITEM_COUNT);
                        // Any other request type only dismisses the dialog and stops the spinner,
                        // without reloading.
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
                // Stops the spinner so the user can pull again.
                mSwipeLayout.setRefreshing(false);
            }
        }
    };

    public static WallMessageLikeListFragment newInstance(Long pWallMessageId) {
        WallMessageLikeListFragment fragment = new WallMessageLikeListFragment();
        Bundle args = new Bundle();
        // A null id is stored as 0, which onCreateView treats as no message and leaves the screen
        // empty.
        args.putLong(ARG_WALL_MESSAGE_ID, pWallMessageId == null ? 0 : pWallMessageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wall_message_like_list, container, false);
        if (getArguments() != null) {
            mWallMessageId = getArguments().getLong(ARG_WALL_MESSAGE_ID, 0);
        }

        // With no positive id the layout is returned with no title, adapter, header or listeners.
        if (mWallMessageId > 0) {
            // Set title
            ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_wall_message_likes);
            // Get all fragment data
            getData();
            // Set on refresh for swipe list
            mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeLayout.setOnRefreshListener(onRefreshListener);
            mSwipeLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            // Inflate header views for list messages
            ViewGroup wallMessageHeaderView = (ViewGroup) inflater.inflate(R.layout.list_item_wall_message_like_header, mListView, false);
            /// Add to list messages
            mListView = (ListView) rootView.findViewById(R.id.lvMessageLikes);
            // The header is added before setAdapter; older Android versions reject a header added
            // after the adapter is set.
            mListView.addHeaderView(wallMessageHeaderView);
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            mListView.setOnScrollListener(onScrollListener);


            // Create list adapter
            mWallMessageLikeListAdapter = new WallMessageLikeListAdapter(getActivity(),
                    mWallMessageLikes,
                    LIST_INITIAL_ITEM_COUNT);
            // Set list adapter to list view
            mListView.setAdapter(mWallMessageLikeListAdapter);

            // Set user image
            ImageView ivUserImg = (ImageView) wallMessageHeaderView.findViewById(R.id.ivUserImg);
            // The default rounded picture shows while the author's image loads and stays if there
            // is no image URL.
            RoundedBitmapDrawable img = Common.getRoundedDrawable(R.drawable.default_person);
            ivUserImg.setImageDrawable(img);
            String userImageUri = Common.getImageUrl(mWallMessage.getUserImage(), User.class);
            if (userImageUri != null) {
                ImageLoader.getInstance().displayImage(userImageUri, ivUserImg, Common.getDisplayImageRndCornerOptions(7));
                ivUserImg.setTag(userImageUri);
            }

            // set user full name
            TextView tvUserName = (TextView) wallMessageHeaderView.findViewById(R.id.tvUserName);
            String formattedValue = String.format(getActivity().getResources().getString(R.string.likes_users_post), mWallMessage.getFullName());
            tvUserName.setText(formattedValue);

            // set like count label
            if (mWallMessage.getLikesCount() == 1L) {
                // A count of exactly 1 uses the singular label; 0, 2 and any other count use the
                // plural one.
                formattedValue = String.format(getActivity().getResources().getString(R.string.likes_like_one), mWallMessage.getLikesCount());
            } else {
                formattedValue = String.format(getActivity().getResources().getString(R.string.likes_like_many), mWallMessage.getLikesCount());
            }
            // Get users like label
            TextView tvUsersLikeCount = (TextView) wallMessageHeaderView.findViewById(R.id.tvUsersLikeCount);
            tvUsersLikeCount.setText(formattedValue);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; after recreation the id is read again from the arguments, which
        // the system keeps.
        super.onSaveInstanceState(outState);
    }

    private void getData() {
        WallMessageDao wallMessageDao = DatabaseHelper.getInstance().daoSession.getWallMessageDao();
        // unique returns the single message with this local id, or null when none exists.
        mWallMessage = wallMessageDao.queryBuilder().where(WallMessageDao.Properties.Id.eq(mWallMessageId)).unique();
        MessageLikeDao messageLikeDao = DatabaseHelper.getInstance().daoSession.getMessageLikeDao();
        // listLazy loads rows on access, newest created first. Its cursor stays open until every
        // row is read, so the list it replaces is closed.
        if (mWallMessageLikes != null) {
            mWallMessageLikes.close();
        }
        // Only likes belonging to this message's local id are selected.
        mWallMessageLikes = messageLikeDao.queryBuilder().where(
                MessageLikeDao.Properties.WallMessageId.eq(mWallMessageId))
                .orderDesc(MessageLikeDao.Properties.SrvCreatedDate)
                .listLazy();
    }
}
