/*
 * Feeds a four-page ViewPager: the position constants map each page to the cards, coupons, offers
 * or wall fragment, its title string and its tab icon selector. Fragments are created in getItem
 * only when the pager asks for them. Refresh later finds the pages already created, through the
 * tag built by getFragmentTag, and asks each one to reload its data.
 */
package hr.velneto.loyaltybonus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import hr.velneto.loyaltybonus.LoyaltyBonus;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.activity.CardTabListFragment;
import hr.velneto.loyaltybonus.activity.CouponTabListFragment;
import hr.velneto.loyaltybonus.activity.OfferTabListFragment;
import hr.velneto.loyaltybonus.activity.WallTabFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Page order is fixed by these values; getItem, getPageTitle, getPageIcon and the tag in
	 * getFragmentTag all use the same positions, so changing one value moves the page everywhere.
	 */
	public final static int TAB_CARDS_POSITION = 0;
	public final static int TAB_COUPONS_POSITION = 1;
	public final static int TAB_OFFERS_POSITION = 2;
	public final static int TAB_WALL_POSITION = 3;
	
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
    	
    	// Each page is a fresh instance; the offers and coupons pages get null or 0 arguments
    	// here. Any index outside 0 to 3 yields null.
    	Fragment fragment = null;
    	
        switch (index) {
        case TAB_WALL_POSITION:
            fragment = WallTabFragment.newInstance();
            break;
        case TAB_OFFERS_POSITION:
            fragment = OfferTabListFragment.newInstance(null);
            break;
        case TAB_CARDS_POSITION:
            fragment = CardTabListFragment.newInstance();
            break;
        case TAB_COUPONS_POSITION:
            fragment = CouponTabListFragment.newInstance(null, null, null, 0);
            break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	
    	// Titles come from the application instance's resources rather than from a Context passed
    	// in; unknown positions give null.
    	CharSequence title = null;

        switch (position) {
        case TAB_WALL_POSITION:
        	title = LoyaltyBonus.getInstance().getString(R.string.title_wall);
            break;
        case TAB_OFFERS_POSITION:
        	title = LoyaltyBonus.getInstance().getString(R.string.title_offers);
            break;
        case TAB_CARDS_POSITION:
        	title = LoyaltyBonus.getInstance().getString(R.string.title_cards);
            break;
        case TAB_COUPONS_POSITION:
        	title = LoyaltyBonus.getInstance().getString(R.string.title_coupons);
            break;
        }
    	
        return title;
    }
    
    public int getPageIcon(int position) {
    	
    	// 0 is returned for a position outside the four tabs.
    	int icon = 0;

        switch (position) {
        case TAB_WALL_POSITION:
        	icon = R.drawable.tab_wall_selector;
            break;
        case TAB_OFFERS_POSITION:
        	icon = R.drawable.tab_offers_selector;
            break;
        case TAB_CARDS_POSITION:
        	icon = R.drawable.tab_cards_selector;
            break;
        case TAB_COUPONS_POSITION:
        	icon = R.drawable.tab_coupons_selector;
            break;
        }
    	
        return icon;
    }
    
    public void Refresh(Fragment pFragment)
    {
		Fragment fragment;
        // Pages the pager has not created yet have no fragment under their tag and are skipped.
        // The lookup goes through pFragment's fragment manager, so only pages held by that manager
        // are refreshed.
        for (int pos=0; pos<getCount(); pos++) {
        	fragment = pFragment.getFragmentManager().findFragmentByTag(getFragmentTag(pos));
            if(fragment != null)
            if(fragment instanceof CardTabListFragment) {
            	((CardTabListFragment)fragment).refreshData();
            }
            else if(fragment instanceof OfferTabListFragment) {
            	((OfferTabListFragment)fragment).refreshData();
            }
            else if(fragment instanceof CouponTabListFragment) {
            	((CouponTabListFragment)fragment).refreshData();
            }
            else if(fragment instanceof WallTabFragment) {
            	((WallTabFragment)fragment).refreshData();
            }
        }
    }

    // tag under which FragmentPagerAdapter stores the fragment of a page
    public String getFragmentTag(int pos)
    {
    	// Joins the pager view id and the position, e.g. position 2 gives "android:switcher:" +
    	// pager id + ":2".
    	return "android:switcher:" + R.id.pager + ":" + pos;
    }

}
