/*
 * Shows one stored user notification, found by server id when one is given and by local id
 * otherwise, and offers reply, forward and delete from its options menu. The lookup in setData
 * only accepts rows that are not deleted and whose validity window contains the current UTC time.
 * If nothing matches, one notification sync is requested and setData runs again from the sync
 * result, falling back to the list screen if the row is still missing. Opening an unread
 * notification sends a mark-read request. Network results arrive in azureRequestListener, which
 * dismisses the progress dialog and hands navigation to the host activity through Callbacks.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserNotificationDao;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.AsyncSetImageToImageView;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.Date;

public class UserNotificationDetailsFragment extends BaseFragment {

	public static final String ARG_USER_NOTIFICATION_ID = "USER_NOTIFICATION_ID";
	public static final String ARG_USER_NOTIFICATION_SRV_ID = "USER_NOTIFICATION_SRV_ID";
	/**
	 * Set by setData, and null until a matching row is found.
	 */
	private Long mUserNotificationId;
	private Long mSrvUserNotificationId;
	UserNotification mUserNotification;
	private Callbacks mCallbacks;

	/**
	 * Nulls are stored as 0, which onCreateView and setData treat as "no id".
	 */
	public static UserNotificationDetailsFragment newInstance(Long pUserNotificationId, Long pSrvUserNotificationId) {
		UserNotificationDetailsFragment fragment = new UserNotificationDetailsFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_USER_NOTIFICATION_ID, (pUserNotificationId != null ? pUserNotificationId.longValue() : 0));
		args.putLong(ARG_USER_NOTIFICATION_SRV_ID, (pSrvUserNotificationId != null ? pSrvUserNotificationId.longValue() : 0));
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_user_notification_details, container, false);
		// Get the message from the passed information
		mUserNotificationId = 0L;	
		if (getArguments() != null) {
			mUserNotificationId = getArguments().getLong(ARG_USER_NOTIFICATION_ID, 0);
			mSrvUserNotificationId = getArguments().getLong(ARG_USER_NOTIFICATION_SRV_ID, 0);
		}
		// With both ids 0 nothing is loaded, and the layout is returned showing only its defaults.
		if ((mUserNotificationId == 0) && mSrvUserNotificationId == 0) {
			Common.LogException(TAG, "OnCreateView called: USER_NOTIFICATION_ID and USER_NOTIFICATION_SRV_ID is null.");
		}
		else {
			((BaseActivity) getActivity()).setActionBarTitle(R.string.title_user_notification);
			setData(rootView, false);
		}
		return rootView;
	}

	/**
	 * The sender image loads asynchronously. The URI stored in the view's tag by setData is
	 * compared with the loaded one, so a bitmap is applied only while the view still expects that
	 * URI; otherwise the default picture stays.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String pUri, View pView, Bitmap pBitmap) {
			ImageView ivIcon = (ImageView)pView;
			String imageUrl = (String)ivIcon.getTag();
			if(imageUrl != null && imageUrl.equals(pUri)){			
	            ivIcon.setImageBitmap(pBitmap);  
	        }
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}		
	};

	View.OnClickListener messageLinkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This listener is attached only in setData, after a notification with a non-empty URL
			// was found.
			Common.OpenWebPage(getActivity(), mUserNotification.getUrl());
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		try {
			// The cast fails when the host does not implement Callbacks; the exception is logged
			// and mCallbacks stays null, which is why every callback use checks for null.
			mCallbacks = (Callbacks) activity;
		} catch (ClassCastException e) {
			Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference so no callback is fired at a detached host.
		mCallbacks = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.frag_user_notification_details, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {
		case R.id.miUserNotificationReplay:
			// Create new message replayer
			// mUserNotification stays null when the lookup and its sync found nothing (e.g.
			// offline); the menu actions then do nothing.
			if (mCallbacks != null && mUserNotification != null) {
				mCallbacks.replyUserNotificationSelected(mUserNotification.getId(), UserNotificationNewFragment.ActionType.Reply);
				retVal = true;
			}
			break;
		case R.id.miUserNotificationForward:
			// Create new message forwarder
			if (mCallbacks != null && mUserNotification != null) {
				mCallbacks.forwardUserNotificationSelected(mUserNotification.getId(), UserNotificationNewFragment.ActionType.Forward);
				retVal = true;
			}
			break;
		case R.id.miUserNotificationDelete:
			// Delete user notification
			if (mUserNotification == null) {
				break;
			}
			((BaseActivity) getActivity()).getProgressDialog().Show();
			// The remove request is keyed on the server id; the screen changes only when the
			// success handler calls userNotificationDeleted.
			AzureRequestHelper.RemoveUserNotificationRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mUserNotification.getSrvUserNotificationId());
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	/**
	 * Set values to UI controls
	 */
	private void setData(View view, Boolean pNotificationSyncDone) {
		// Get the message from the database
		Date currentDate = Common.getCurrentUTCDateTime();
		UserNotificationDao userNotificationDao = DatabaseHelper.getInstance().daoSession.getUserNotificationDao();
		// A positive server id takes precedence over the local id, e.g. server 7 and local 3 query
		// by server id 7. Each whereOr adds one OR group ANDed with the other conditions. A row
		// therefore matches when it is not deleted, ValidFrom is null or not after now, and
		// ValidTo is null or not before now. unique() yields null when no row matches.
		if (mSrvUserNotificationId > 0) {
			mUserNotification = userNotificationDao.queryBuilder()
					.where(UserNotificationDao.Properties.SrvUserNotificationId.eq(mSrvUserNotificationId), UserNotificationDao.Properties.DeleteDate.isNull())
					.whereOr(UserNotificationDao.Properties.ValidFrom.isNull(), UserNotificationDao.Properties.ValidFrom.le(currentDate))
					.whereOr(UserNotificationDao.Properties.ValidTo.isNull(), UserNotificationDao.Properties.ValidTo.ge(currentDate))
					.unique();
		}
		else {
			mUserNotification = userNotificationDao.queryBuilder()
					.where(UserNotificationDao.Properties.Id.eq(mUserNotificationId), UserNotificationDao.Properties.DeleteDate.isNull())
					.whereOr(UserNotificationDao.Properties.ValidFrom.isNull(), UserNotificationDao.Properties.ValidFrom.le(currentDate))
					.whereOr(UserNotificationDao.Properties.ValidTo.isNull(), UserNotificationDao.Properties.ValidTo.ge(currentDate))
					.unique();
		}
		((BaseActivity) getActivity()).setActionBarTitle(R.string.title_user_notification);

		// Unread rows trigger a server mark-read request, whose success handler refreshes the
		// drawer's notification counter.
		if (mUserNotification != null) {
			// Set notification section message to read
			if (!mUserNotification.getIsRead())
				AzureRequestHelper.SetUserNotificationReadRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mUserNotification.getSrvUserNotificationId());
			// Display message data
			TextView tvMsgSender = (TextView) view.findViewById(R.id.tvMsgSender);
			tvMsgSender.setText(mUserNotification.getFrom());
			ImageView ivMsgSenderImage = (ImageView) view.findViewById(R.id.ivMsgSenderImage);
			String userImageUri = Common.getImageUrl(mUserNotification.getFromImage(), null);
			// The rounded default picture is shown first and stays unless the async load completes
			// for the URI kept in the tag.
			RoundedBitmapDrawable img = Common.getRoundedDrawable(R.drawable.default_person);
			ivMsgSenderImage.setImageDrawable(img);
			if(userImageUri != null){
				ivMsgSenderImage.setTag(userImageUri);
				new AsyncSetImageToImageView(ivMsgSenderImage, imageLoadListener, userImageUri, AsyncSetImageToImageView.PostExecuteAction.RoundedCorners).execute();
			}
			TextView tvMsgDate = (TextView) view.findViewById(R.id.tvMsgDate);
			String createdDate;
			if (mUserNotification.getSrvCreatedDate() != null) {
				// A missing server creation date is displayed as "-".
				createdDate = Common.getDateTimeFormatString(mUserNotification.getSrvCreatedDate(), true);
			} else {
				createdDate = "-";
			}
			tvMsgDate.setText(createdDate);
			TextView tvMsgTitle = (TextView) view.findViewById(R.id.tvMsgTitle);
			tvMsgTitle.setText(mUserNotification.getTitle());
			TextView tvMsgUserMessage = (TextView) view.findViewById(R.id.tvMsgUserMessage);
			tvMsgUserMessage.setText(mUserNotification.getMessage());
			ImageView ivMsgImage = (ImageView) view.findViewById(R.id.ivMsgImage);
			RelativeLayout rlMsgImage = (RelativeLayout) view.findViewById(R.id.rlMsgImage);
			// A null image URL hides the whole image block instead of leaving an empty frame.
			String msgImage = Common.getImageUrl(mUserNotification.getImage(), null);
			// If no image link do not show image control
			if (msgImage != null) {
				rlMsgImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(msgImage, ivMsgImage, Common.getDisplayImageOptions());
			} else {
				rlMsgImage.setVisibility(View.GONE);
			}
			RelativeLayout rlMsgLink = (RelativeLayout) view.findViewById(R.id.rlMsgLink);
			String msgLink = mUserNotification.getUrl();
			// If no message link do not show link control
			if (msgLink == null || msgLink.equals("")) {
				rlMsgLink.setVisibility(View.GONE);
			} else {
				rlMsgLink.setVisibility(View.VISIBLE);
				rlMsgLink.setOnClickListener(messageLinkClickListener);
			}
		} else {
			// The flag keeps this from looping. The first miss, coming from onCreateView with
			// false, starts one sync. The sync success then calls setData with true, so a second
			// miss goes to the list instead of syncing again.
			if (!pNotificationSyncDone) {
				((BaseActivity) getActivity()).getProgressDialog().Show();
				AzureRequestHelper.SyncRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, Constants.Sync.SYNC_NOTIFICATIONS);
			} else {
				if (mCallbacks != null) {
					mCallbacks.goToUserNotificationListScreen();
				}
			}
		}
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		void forwardUserNotificationSelected(Long pUserNotificationId, UserNotificationNewFragment.ActionType actionType);

		void replyUserNotificationSelected(Long pUserNotificationId, UserNotificationNewFragment.ActionType actionType);

		void goToUserNotificationListScreen();

		void userNotificationDeleted();
	}

	/**
	 * Listener for request callback
	 */
	BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
		@Override
		public void onSuccessListener(String requestType, String message, Object response) {
			// If activity is closed already then don't execute the following code
			if(getActivity() == null || getActivity().isFinishing())
				return;
			// The check above drops responses that arrive after the host activity is gone or
			// finishing, so no view or dialog of a closed activity is touched.
			super.onSuccessListener(requestType, message, response);
			MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();
			// Server messages become an alert for every request type except SYNC, where setData
			// decides what happens next.
			if (message != null && !message.isEmpty() && !requestType.equals("SYNC"))
				progressDialog.setDismissAlert(message.trim(), R.string.alert_dialog_title_info);
			switch (requestType) {
				case "SYNC":
					// Check if fragment activity is BaseActivity
					if (getActivity() instanceof BaseActivity)
						((BaseActivity) getActivity()).RefreshNavigationDrawerNotificationCounter();
					// Re-runs the lookup against the freshly synced rows; setData may itself
					// switch to the list screen.
					setData(getView(),true);
					progressDialog.Dismiss();
				break;
			case "ACTION_USER_NOTIFICATION_SET_READ":
				progressDialog.Dismiss();
				// Check if fragment activity is BaseActivity
				if (getActivity() instanceof BaseActivity)
					((BaseActivity) getActivity()).RefreshNavigationDrawerNotificationCounter();
					break;
				case "ACTION_USER_NOTIFICATION_REMOVE":
					// Navigation runs before the dialog is dismissed; the host either pops its
					// back stack or shows the list.
					if (mCallbacks != null) {
						// Execute callback for notification delete action					
						mCallbacks.userNotificationDeleted();
					}
					progressDialog.Dismiss();
					break;
				default:
					progressDialog.Dismiss();
					break;
			}
		}

		@Override
		public void onFailureListener(String requestType, String errorType, String message) {
			// If activity is closed already then don't execute the following code
			if(getActivity() == null || getActivity().isFinishing())
				return;
			// Failures get no handling here beyond the base listener's, so the displayed
			// notification and mUserNotification stay unchanged.
			super.onFailureListener(requestType, errorType, message);
		}

	};

}
