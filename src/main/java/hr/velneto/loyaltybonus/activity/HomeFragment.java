package hr.velneto.loyaltybonus.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.TabPagerAdapter;

/**
 * Home screen content: the cards, coupons, offers and wall tabs in a pager with a tab strip above it.
 */
public class HomeFragment extends BaseFragment {

    private ViewPager mViewPager;
    private TabPagerAdapter mTabPagerAdapter;
    private LinearLayout mTabs;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The pages go into the same FragmentManager as this fragment, because
        // TabPagerAdapter.Refresh(this) looks them up through getFragmentManager().
        mTabPagerAdapter = new TabPagerAdapter(getFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mTabPagerAdapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);

        // One tab per page: icon over title, a tap opens the page.
        mTabs = (LinearLayout) rootView.findViewById(R.id.llHomeTabs);
        for (int pos = 0; pos < mTabPagerAdapter.getCount(); pos++) {
            TextView tab = new TextView(getActivity());
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tab.setGravity(Gravity.CENTER);
            tab.setText(mTabPagerAdapter.getPageTitle(pos));
            tab.setCompoundDrawablesWithIntrinsicBounds(0, mTabPagerAdapter.getPageIcon(pos), 0, 0);
            tab.setTag(pos);
            tab.setOnClickListener(tabOnClickListener);
            mTabs.addView(tab);
        }
        setSelectedTab(mViewPager.getCurrentItem());

        return rootView;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Reloads the tabs the pager has already created from the local database.
     */
    public void RefreshData() {
        if (mTabPagerAdapter != null) {
            mTabPagerAdapter.Refresh(this);
        }
    }

    private void setSelectedTab(int pPosition) {
        for (int pos = 0; pos < mTabs.getChildCount(); pos++) {
            mTabs.getChildAt(pos).setSelected(pos == pPosition);
        }
    }

    View.OnClickListener tabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mViewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelectedTab(position);
        }
    };
}
