/*
 * Builds the side navigation drawer: a fixed list of section headers and entries, a message icon
 * with an unread-count badge, and an ActionBarDrawerToggle bound to the host activity's
 * DrawerLayout. The host activity is expected to implement Callbacks, and each entry or
 * message-icon click closes the drawer and calls the matching callback method.
 * InitialiseNavigationDrawer must run after the fragment's view exists, because the toggle and
 * list it sets up are used by the menu, configuration, indicator and selection methods. Whether
 * the user has opened the drawer before is read from Preferences in onCreate and written back on
 * the first open.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.NavigationDrawerListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserNotificationDao;
import hr.velneto.loyaltybonus.model.NavigationDrawerItem;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NavigationDrawerFragment extends BaseFragment {
    /**
     * These values are item ids given to NavigationDrawerItem and matched in the click listener.
     * Because getNavigationDrawerItems adds the rows in this same order, each id also equals the
     * row's list position. Headers (0, 5, 7) have no case in the listener, so tapping them does
     * nothing.
     */
    public static final int LIST_ITEM_LB_HEADER = 0;
    public static final int LIST_ITEM_HOME_CARD = 1;
    public static final int LIST_ITEM_HOME_COUPON = 2;
    public static final int LIST_ITEM_HOME_OFFER = 3;
    public static final int LIST_ITEM_HOME_WALL = 4;
    public static final int LIST_ITEM_SETTING_HEADER = 5;
    public static final int LIST_ITEM_SETTINGS = 6;
    public static final int LIST_ITEM_APP_HEADER = 7;
    public static final int LIST_ITEM_ABOUT = 8;
    public static final int LIST_ITEM_LOG_OUT = 9;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private View mDrawerFragmentView;

    /**
     * Cached copy of the preference; it only changes from false to true, on the first drawer open.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Null when the host activity does not implement Callbacks (the cast failure is only logged)
     * or after onDetach; every click listener checks it before use.
     */
    private Callbacks mCallbacks;


    public interface Callbacks {
        void onDrawerCardSelected();

        void onDrawerCouponSelected();

        void onDrawerOfferSelected();

        void onDrawerWallSelected();

        void onDrawerSettingsSelected();

        void onDrawerAboutSelected();

        void onDrawerLogOutSelected();

        void onDrawerMessageSelected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserLearnedDrawer = Preferences.getUserLearnedDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is logged rather than rethrown, so the fragment still shows the drawer but
        // clicks on entries and the message icon do nothing.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/drawer-icon click to open or close the drawer; other items
        // fall through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator consistent with the new configuration, for example after
        // rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void InitialiseNavigationDrawer(Toolbar pToolbar) {
        // Both views belong to the activity layout, not to this fragment, so they are looked up
        // through getActivity().
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerFragmentView = getActivity().findViewById(R.id.fragment_left_navigation_drawer);

        // getView() is null before onCreateView or after the view is destroyed; in that case the
        // list, message icon and badge are left unset while the toggle is still created below.
        View view = getView();
        if (view != null) {
            List<NavigationDrawerItem> navigationDrawerItems = getNavigationDrawerItems();
            NavigationDrawerListAdapter drawerListAdapter = new NavigationDrawerListAdapter(getActivity(), navigationDrawerItems);

            mDrawerList = (ListView) view.findViewById(R.id.left_navigation_drawer_list);
            mDrawerList.setAdapter(drawerListAdapter);
            // Single choice mode lets SetSelectedItem mark exactly one row as checked.
            mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mDrawerList.setOnItemClickListener(navigationDrawerItemClickListener);

            ImageView ivMessageIcon = (ImageView) view.findViewById(R.id.ivMessageIcon);
            ivMessageIcon.setOnClickListener(onMessageClickListener);

            SetNavigationDrawerNotificationCounter();
        }

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.desc_nav_drawer_open, R.string.desc_nav_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment has been detached, when
                // getActivity() would return null.
                if (!isAdded()) {
                    return;
                }

                // Lets the activity rebuild its options menu for the drawer's closed state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Only the first open writes the preference; later opens skip the store.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    Preferences.storeUserLearnedDrawer(true);
                }
                getActivity().invalidateOptionsMenu();
            }


        };

        // Posting defers syncState until the layout's queued work has run, so the indicator
        // matches whether the drawer is open or closed.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                SyncDrawerToggleState();
            }
        });

        // The toggle must receive drawer slide and open/close events for its indicator animation
        // and for the onDrawerOpened/onDrawerClosed overrides above to run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Rows are added in LIST_ITEM_* order so that a row's position equals its id; inserting or
     * reordering rows breaks callers of SetSelectedItem that pass these constants as positions.
     */
    private List<NavigationDrawerItem> getNavigationDrawerItems() {
        List<NavigationDrawerItem> navDrawerItems = new ArrayList<NavigationDrawerItem>();

        // Header rows use the constructor with a boolean, entry rows the one with a drawable
        // resource id.
        NavigationDrawerItem lbHeaderItem = new NavigationDrawerItem(LIST_ITEM_LB_HEADER, getResources().getString(R.string.navigation_drawer_lb_header), true);
        navDrawerItems.add(lbHeaderItem);

        NavigationDrawerItem cardItem = new NavigationDrawerItem(LIST_ITEM_HOME_CARD, getResources().getString(R.string.navigation_drawer_cards), R.drawable.tab_cards_grey);
        navDrawerItems.add(cardItem);

        NavigationDrawerItem couponItem = new NavigationDrawerItem(LIST_ITEM_HOME_COUPON, getResources().getString(R.string.navigation_drawer_coupons), R.drawable.tab_coupons_grey);
        navDrawerItems.add(couponItem);

        NavigationDrawerItem offerItem = new NavigationDrawerItem(LIST_ITEM_HOME_OFFER, getResources().getString(R.string.navigation_drawer_offers), R.drawable.tab_offer_grey);
        navDrawerItems.add(offerItem);

        NavigationDrawerItem wallItem = new NavigationDrawerItem(LIST_ITEM_HOME_WALL, getResources().getString(R.string.navigation_drawer_wall), R.drawable.tab_wall_grey);
        navDrawerItems.add(wallItem);


        //settings
        NavigationDrawerItem settingsHeaderItem = new NavigationDrawerItem(LIST_ITEM_SETTING_HEADER, getResources().getString(R.string.navigation_drawer_settings_header), true);
        navDrawerItems.add(settingsHeaderItem);

        NavigationDrawerItem settingsItem = new NavigationDrawerItem(LIST_ITEM_SETTINGS, getResources().getString(R.string.navigation_drawer_settings), R.drawable.ic_nav_drawer_settings);
        navDrawerItems.add(settingsItem);


        //application
        NavigationDrawerItem appHeaderItem = new NavigationDrawerItem(LIST_ITEM_APP_HEADER, getResources().getString(R.string.navigation_drawer_application_header), true);
        navDrawerItems.add(appHeaderItem);

        NavigationDrawerItem aboutItem = new NavigationDrawerItem(LIST_ITEM_ABOUT, getResources().getString(R.string.navigation_drawer_about), R.drawable.ic_action_about_lb);
        navDrawerItems.add(aboutItem);

        NavigationDrawerItem logOutItem = new NavigationDrawerItem(LIST_ITEM_LOG_OUT, getResources().getString(R.string.navigation_drawer_log_out), R.drawable.ic_action_logout);
        navDrawerItems.add(logOutItem);

        return navDrawerItems;
    }

    AdapterView.OnItemClickListener navigationDrawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NavigationDrawerItem listItem = (NavigationDrawerItem) parent.getItemAtPosition(position);

            // With no callbacks attached, the click is ignored entirely and the drawer also stays
            // open.
            if (mCallbacks != null) {
                switch (listItem.getItemId()) {
                    case LIST_ITEM_HOME_CARD:
                        mDrawerLayout.closeDrawers();
                        mCallbacks.onDrawerCardSelected();
                        break;
                    case LIST_ITEM_HOME_COUPON:
                        mDrawerLayout.closeDrawers();
                        mCallbacks.onDrawerCouponSelected();
                        break;
                    case LIST_ITEM_HOME_OFFER:
                        mDrawerLayout.closeDrawers();
                        mCallbacks.onDrawerOfferSelected();
                        break;
                    case LIST_ITEM_HOME_WALL:
                        mDrawerLayout.closeDrawers();
                        mCallbacks.onDrawerWallSelected();
                        break;
                    case LIST_ITEM_SETTINGS:
                        mDrawerLayout.closeDrawers();
                        // When the host is already SettingsActivity, the drawer only closes, so
                        // the same screen is not opened again; the About case below works the same
                        // way.
                        if (!(getActivity() instanceof SettingsActivity)) {
                            mCallbacks.onDrawerSettingsSelected();
                        }
                        break;
                    case LIST_ITEM_ABOUT:
                        mDrawerLayout.closeDrawers();
                        if (!(getActivity() instanceof AboutApplicationActivity)) {
                            mCallbacks.onDrawerAboutSelected();
                        }
                        break;
                    case LIST_ITEM_LOG_OUT:
                        mDrawerLayout.closeDrawers();
                        mCallbacks.onDrawerLogOutSelected();
                        break;
                }
            }
        }
    };

    /**
     * Like the list entries, the message icon does nothing, not even closing the drawer, when no
     * callbacks are attached.
     */
    View.OnClickListener onMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCallbacks != null) {
                mDrawerLayout.closeDrawers();
                mCallbacks.onDrawerMessageSelected();
            }
        }
    };

    /**
     * Public so the host can refresh the badge after notifications change; it re-queries the
     * database on every call. The badge is made INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    public void SetNavigationDrawerNotificationCounter() {
        View view = getView();

        if (view != null) {
            FrameLayout flMessageCounter = (FrameLayout) view.findViewById(R.id.flMessageCounter);
            TextView tvMessageCounter = (TextView) view.findViewById(R.id.tvMessageCounter);
            Long unreadNotificationCount = getUnreadUserNotificationCount();

            // For example, a count of 3 shows the badge with the text "3"; a count of 0 hides it.
            if (unreadNotificationCount > 0) {
                flMessageCounter.setVisibility(View.VISIBLE);
                tvMessageCounter.setText(unreadNotificationCount.toString());
            } else {
                flMessageCounter.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Counts notifications that are unread, not deleted, and either have no ValidTo or have
     * ValidTo at or after the current UTC time. In greenDAO, successive where/whereOr calls are
     * combined with AND, so a notification whose ValidTo was yesterday is not counted even if
     * unread.
     */
    private long getUnreadUserNotificationCount() {
        Date currentDate = Common.getCurrentUTCDateTime();
        long count = DatabaseHelper.getInstance().daoSession.getUserNotificationDao().queryBuilder()
                .where(UserNotificationDao.Properties.IsRead.eq(false), UserNotificationDao.Properties.DeleteDate.isNull())
                .whereOr(UserNotificationDao.Properties.ValidTo.isNull(), UserNotificationDao.Properties.ValidTo.ge(currentDate)).count();

        return count;
    }

    /**
     * Requires InitialiseNavigationDrawer to have created the toggle. With the indicator disabled,
     * the toggle stops showing the drawer icon in the toolbar.
     */
    public void SetDrawerIndicatorEnabled(boolean pEnabled) {
        mDrawerToggle.setDrawerIndicatorEnabled(pEnabled);
    }

    /**
     * The null check lets hosts call this before InitialiseNavigationDrawer has created the
     * toggle.
     */
    public void SyncDrawerToggleState() {
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    /**
     * Takes a list position; since positions equal ids, a LIST_ITEM_* constant can be passed.
     * Requires InitialiseNavigationDrawer to have set up the list.
     */
    public void SetSelectedItem(int pPosition) {
        mDrawerList.setItemChecked(pPosition, true);
    }
}
