/*
 * Hosts the user-notification screens in one frame container and picks the first screen from the
 * two ids in its launch intent: the list when both are missing, the details otherwise. The list,
 * details and new-message fragments report user actions through their callback interfaces. Each
 * handler swaps the fragment in the container, and most push the replaced fragment on the back
 * stack so Back returns to it. Slides run right-to-left going forward and left-to-right coming
 * back, for activity transitions and fragment pops alike.
 */
package hr.velneto.loyaltybonus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import hr.velneto.loyaltybonus.R;

public class UserNotificationActivity extends BaseActivity implements UserNotificationListFragment.Callbacks,
		UserNotificationDetailsFragment.Callbacks, UserNotificationNewFragment.Callbacks {

	public static final String ARG_USER_NOTIFICATION_ID = "USER_NOTIFICATION_ID";
	public static final String ARG_USER_NOTIFICATION_SRV_ID = "USER_NOTIFICATION_SRV_ID";

	/**
	 * A null id is stored as 0, which onCreate reads as "no id", so newInstance(ctx, null, null)
	 * opens the list screen.
	 */
	public static Intent newInstance(Context packageContext, Long pUserNotificationId, Long pSrvUserNotificationId) {
		Intent intent = new Intent(packageContext, UserNotificationActivity.class);
		intent.putExtra(ARG_USER_NOTIFICATION_ID, (pUserNotificationId != null ? pUserNotificationId.longValue() : 0));
		intent.putExtra(ARG_USER_NOTIFICATION_SRV_ID, (pSrvUserNotificationId != null ? pSrvUserNotificationId.longValue() : 0));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forward slide; onBackPressed applies the mirror-image animation when leaving.
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
		// Set the content view
		setContentView(R.layout.activity_drawer_base);
		Toolbar toolbar = InitializeToolbar();
		InitialiseNavigationDrawer(toolbar);
		setDisplayHomeUp(true);
		Long srvUserNotificationId = 0L;
		Long userNotificationId = 0L;
		// Get the message id from the intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			srvUserNotificationId = extras.getLong(ARG_USER_NOTIFICATION_SRV_ID, 0);
			userNotificationId = extras.getLong(ARG_USER_NOTIFICATION_ID, 0);
		}
		// Fragments are only added on a fresh start, because after recreation the fragment manager
		// restores the one already in the container and adding again would stack a second copy.
		if (savedInstanceState == null) {
			// No message info, show the list
			if ((userNotificationId <= 0) && (srvUserNotificationId <= 0)) {
				BaseFragment fragment = UserNotificationListFragment.newInstance();
				getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
			} // Message info, show the message
			else {
				// A positive server id hides the Up arrow; the details fragment then looks the
				// notification up by that server id instead of the local one.
				if (srvUserNotificationId > 0)
					setDisplayHomeUp(false);
				BaseFragment fragment = UserNotificationDetailsFragment.newInstance(userNotificationId, srvUserNotificationId);
				getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
			}
		}
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The activity adds no menu items of its own; returning true lets items contributed by
		// fragments show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
	}

	@Override
	public void onUserMessageSelected(Long pUserMessageId) {
		BaseFragment newFragment = UserNotificationDetailsFragment.newInstance(pUserMessageId, null);
		BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
		// The four animations are enter, exit, pop-enter and pop-exit, and the back-stack entry is
		// named after the fragment being replaced; currFragment is expected to be the fragment
		// placed in the container by onCreate or an earlier swap.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right).replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
				.addToBackStack(currFragment.getFragmentTag()).commit();
	}

	@Override
	public void onNewUserNotificationSelected(Long pPartnerId, UserNotificationNewFragment.ActionType actionType) {
		BaseFragment newFragment = UserNotificationNewFragment.newInstance(pPartnerId, actionType);
		BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right).replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
				.addToBackStack(currFragment.getFragmentTag()).commit();
	}

	@Override
	public void goToUserNotificationListScreen() {
		BaseFragment fragment = UserNotificationListFragment.newInstance();
		// No back-stack entry is added, so Back from this list does not return to the screen it
		// replaced.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right).replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
	}

	@Override
	public void replyUserNotificationSelected(Long pUserNotificationId, UserNotificationNewFragment.ActionType actionType) {
		BaseFragment newFragment = UserNotificationNewFragment.newInstance(pUserNotificationId, actionType);
		BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right).replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
				.addToBackStack(currFragment.getFragmentTag()).commit();
	}

	@Override
	public void forwardUserNotificationSelected(Long pUserNotificationId, UserNotificationNewFragment.ActionType actionType) {
		BaseFragment newFragment = UserNotificationNewFragment.newInstance(pUserNotificationId, actionType);
		BaseFragment currFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right).replace(R.id.frame_container, newFragment, newFragment.getFragmentTag())
				.addToBackStack(currFragment.getFragmentTag()).commit();
	}

	@Override
	public void userNotificationDeleted() {
		// Runs after a successful remove request. With a back-stack entry, for example details
		// opened from the list, popping returns to the previous screen. With none, the details
		// screen was the first screen, so a fresh list replaces it.
		boolean backStackExist = false;
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			backStackExist = true;
		if (backStackExist)
			getSupportFragmentManager().popBackStack();
		else {
			BaseFragment fragment = UserNotificationListFragment.newInstance();
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right).replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
		}
	}

	@Override
	public void onMessageCreated() {
		// Restarts this activity with both ids null, which opens the list, and finishes the
		// current instance so the new-message screen and its back stack are dropped.
		Intent intent = UserNotificationActivity.newInstance(this, null, null);
		startActivity(intent);
		finish();
	}

}
