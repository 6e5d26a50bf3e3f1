/*
 * Shows one stored user card, looked up by the id passed in the fragment arguments. The card's
 * title, card number and barcode go into text views. Up to three card images are put in a
 * swipeable pager whose arrow buttons follow the selected page. When the pager adapter reports a
 * tapped image through its callback, the image loads into an expanded view and a flip animation
 * swaps it with the scrolling details; tapping the expanded image flips back. The edit menu item
 * passes the card id to the hosting activity through Callbacks, which is attached in onAttach and
 * cleared in onDetach.
 */
package hr.velneto.loyaltybonus.activity;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.ViewPagerAdapter;
import hr.velneto.loyaltybonus.custom.FlipAnimation;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.util.AsyncSetImageToImageView;
import hr.velneto.loyaltybonus.util.Common;

import java.util.ArrayList;
import java.util.List;

public class CustomCardDetailsFragment  extends BaseFragment implements ViewPagerAdapter.Callbacks {
    /**
     * Argument key for the card id. newInstance stores 0 for a null id, and onCreateView reads 0
     * as "no card".
     */
    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";

    /**
     * Stays null when the id is 0 or no row matches, and the view setup branch is then skipped
     * entirely.
     */
    private UserCard mUserCard;
    /**
     * Set only when the attached activity implements Callbacks; otherwise it stays null and the
     * edit item does nothing.
     */
    private Callbacks mCallbacks;

    AnimatorSet mCurrentAnimator;
    int mShortAnimationDuration = 5;
    int screenWidth;
    float screenDensity;

    /**
     * The pager and its adapter are assigned only when a card was found. setViewPagerIndicator
     * dereferences the adapter, so every caller runs only after that assignment.
     */
    ViewPager mViewPager;
    ViewPagerAdapter mViewPagerAdapter;

    public interface Callbacks {
        void onCustomCardEditSelected(Long pUserCardId);
    }

    public CustomCardDetailsFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     *
     * @param pUserCardId
     * @return A new instance of fragment CustomCardDetailsFragment.
     */
    public static CustomCardDetailsFragment newInstance(Long pUserCardId) {
        CustomCardDetailsFragment fragment = new CustomCardDetailsFragment();
        Bundle args = new Bundle();
        // A null id is stored as 0, the same value getLong returns for a missing key, so both
        // cases mean "no card".
        args.putLong(ARG_USER_CARD_ID, pUserCardId != null ? pUserCardId : 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shrinks and fades pages by their distance from centre. For example, at position -0.1 the
     * scale is max(0.85, 0.9) = 0.9 and the alpha is 0.5 + (0.9-0.85)/0.15*0.5 ≈ 0.67. At position
     * 0 both the scale and the alpha are 1; at -0.5 the scale is clamped to 0.85 and the alpha is
     * 0.5.
     */
    ViewPager.PageTransformer zoomOutPageTransformer = new ViewPager.PageTransformer() {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages left of centre are pushed right and pages to the right are pushed left,
                // which closes the gap left by scaling. For a 1000x600 page at scale 0.9,
                // horzMargin is 50 and vertMargin is 30, so a left page moves 50 - 15 = 35 px.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    };

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Passes a null view, so the indicator falls back to getView() to find the arrows for
            // the newly selected page.
            setViewPagerIndicator(position, true, null);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    View.OnClickListener viewPagerPreviousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps back one page with a smooth scroll. On the first page the target would be -1,
            // so nothing happens.
            int position = mViewPager.getCurrentItem() - 1;
            if (position >= 0) {
                mViewPager.setCurrentItem(position, true);
            }
        }
    };

    View.OnClickListener viewPagerNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps forward one page with a smooth scroll.
            int position = mViewPager.getCurrentItem() + 1;
            if (position <= mViewPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(position, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_card_details, container, false);

        Long usrCardId = 0L;
        if (getArguments() != null) {
            usrCardId = getArguments().getLong(ARG_USER_CARD_ID);
        }

        // The database is queried only for a non-zero id.
        if(usrCardId != 0){
            getData(usrCardId);
        }
        // getLong returns 0 when the argument is absent, so 0 means "no card" here as well, as
        // does an id with no row (a card deleted meanwhile).
        if(mUserCard == null){
            Common.LogException(TAG, "onCreateView called: no card for " + ARG_USER_CARD_ID + " " + usrCardId + ".");
        } else {
            ((BaseActivity) getActivity()).setActionBarTitle(R.string.custom_card_details_title);
            TextView tvCustomCardCardTitle = (TextView) rootView.findViewById(R.id.tvCustomCardCardTitle);
            tvCustomCardCardTitle.setText(mUserCard.getTitle());
            TextView tvCustomCardCardNumber = (TextView) rootView.findViewById(R.id.tvCustomCardCardNumber);
            tvCustomCardCardNumber.setText(mUserCard.getCardNumber());
            TextView tvCustomCardBarcodeNumber = (TextView) rootView.findViewById(R.id.tvCustomCardBarcodeNumber);
            tvCustomCardBarcodeNumber.setText(mUserCard.getBarcode());

            // Initialize Image Pager
            List<String> cardImageUrl = new ArrayList<>();
            // Each URL is added only when getImageUrl returns non-null, so the list holds 0 to 3
            // entries in the order barcode, front, back. If the barcode image is missing, the
            // front image becomes page 0.
            String barcodeImageUri = Common.getImageUrl(mUserCard.getBarcodeImage(), null);
            if(barcodeImageUri != null){
                cardImageUrl.add(barcodeImageUri);
            }
            String cardFrontImageUrl = Common.getImageUrl(mUserCard.getImage1(), null);
            if(cardFrontImageUrl != null){
                cardImageUrl.add(cardFrontImageUrl);
            }
            String cardBackImageUrl = Common.getImageUrl(mUserCard.getImage2(), null);
            if(cardBackImageUrl != null){
                cardImageUrl.add(cardBackImageUrl);
            }

            mViewPager = (ViewPager)rootView.findViewById(R.id.vpCustomCardImages);
            // Passing this as the adapter's Callbacks is what routes image taps to
            // onImageSelected.
            mViewPagerAdapter = new ViewPagerAdapter(getActivity(), this, cardImageUrl);
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setPageTransformer(true, zoomOutPageTransformer);
            mViewPager.setOnPageChangeListener(viewPagerPageChangeListener);

            // rootView is passed because getView() is still null while onCreateView runs. An empty
            // image list hides both arrows.
            if(cardImageUrl.size() > 0) {
                setViewPagerIndicator(0, true, rootView);
            } else {
                setViewPagerIndicator(0, false, rootView);
            }

            ImageView ivViewPagerArrowRight = (ImageView)rootView.findViewById(R.id.ivViewPagerArrowRight);
            ivViewPagerArrowRight.setOnClickListener(viewPagerNextClickListener);
            ImageView ivViewPagerArrowLeft = (ImageView)rootView.findViewById(R.id.ivViewPagerArrowLeft);
            ivViewPagerArrowLeft.setOnClickListener(viewPagerPreviousClickListener);

            ImageView ivCustomCardExpandedImage = (ImageView)rootView.findViewById(R.id.ivCustomCardExpandedImage);
            // Tapping the expanded image runs the flip in the other direction, back to the
            // details.
            ivCustomCardExpandedImage.setOnClickListener(imageExpandOnClickListener);
        }

        // The display metrics are read whether or not a card was found.
        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        screenDensity = getActivity().getResources().getDisplayMetrics().density;

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the cast fails, the exception is only logged and mCallbacks keeps its previous value.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_custom_card_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.miCustomCardEdit: {
                // mUserCard is null when no id was passed or no row matched: nothing to edit.
                if(mCallbacks != null && mUserCard != null){
                    mCallbacks.onCustomCardEditSelected(mUserCard.getId());
                    result = true;
                } else {
                    result = false;
                }
                break;
            }

            default: {
                // Any item other than edit goes to the base class handling.
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    /**
     * The right arrow shows only while pages remain after position, and the left arrow only when
     * position > 0. With 3 pages, position 0 shows just the right arrow and position 2 shows just
     * the left; show=false hides both. INVISIBLE keeps their layout space.
     */
    private void setViewPagerIndicator (int position, Boolean show, View view) {
        if(view == null){
            // getView() is null before onCreateView returns or after the view is destroyed; then
            // nothing is changed.
            view = getView();
        }
        if(view != null){
            int pageCount = mViewPagerAdapter.getCount();

            ImageView ivViewPagerArrowRight = (ImageView) view.findViewById(R.id.ivViewPagerArrowRight);
            ivViewPagerArrowRight.setVisibility(show && (pageCount - 1) > position ? View.VISIBLE : View.INVISIBLE);
            ImageView ivViewPagerArrowLeft = (ImageView) view.findViewById(R.id.ivViewPagerArrowLeft);
            ivViewPagerArrowLeft.setVisibility(show && position > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void getData(Long usrCardId) {
        UserCardDao userCardDao = DatabaseHelper.getInstance().daoSession.getUserCardDao();
        // The id property is matched exactly, and unique() yields the single matching card or
        // null.
        mUserCard = userCardDao.queryBuilder().where(UserCardDao.Properties.Id.eq(usrCardId)).unique();
    }

    private void refreshData() {
    }

    /**
     * The flip direction comes from the scroll view's current visibility. GONE means the expanded
     * image is showing, so the animation runs reversed and the toolbar comes back. Otherwise the
     * toolbar is hidden and the flip runs forward.
     */
    private void ShowExpandImage(Boolean pShow) {
        if (getView() != null) {
            final View rootLayout = getView().findViewById(R.id.container);
            final LinearLayout llCustomCardExpandedImage = (LinearLayout)getView().findViewById(R.id.llCustomCardExpandedImage);
            final ScrollView svCustomCard = (ScrollView)getView().findViewById(R.id.svCustomCard);

            FlipAnimation flipAnimation = new FlipAnimation(svCustomCard, llCustomCardExpandedImage);

            if(svCustomCard.getVisibility() == View.GONE) {
                flipAnimation.reverse();
                ((BaseActivity) getActivity()).toolbarVisible(true);
            } else {
                ((BaseActivity) getActivity()).toolbarVisible(false);
            }

            // The animation runs on the shared container, and FlipAnimation is given both the
            // details view and the expanded layout.
            rootLayout.startAnimation(flipAnimation);
        }
    }

    @Override
    public void onImageSelected(String pImageUrl) {
        if(getView() != null) {
            ImageView ivCustomCardExpandedImage = (ImageView) getView().findViewById(R.id.ivCustomCardExpandedImage);
            // Clears the previous image first, so an old picture is not shown while the new one
            // loads.
            ivCustomCardExpandedImage.setImageResource(android.R.color.transparent);

            if(pImageUrl != null) {
                // The tag records the URL now wanted; imageLoadListener compares against it to
                // drop results for earlier requests.
                ivCustomCardExpandedImage.setTag(pImageUrl);
                new AsyncSetImageToImageView(ivCustomCardExpandedImage,
                        imageLoadListener,
                        pImageUrl,
                        AsyncSetImageToImageView.PostExecuteAction.RoundedCorners).execute();
            }

            // Zoom to expanded
            ShowExpandImage(true);
        }
    }

    View.OnClickListener imageExpandOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view) {
            ShowExpandImage(false);
        }
    };

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String pUri, View pView, Bitmap pBitmap) {
            final ImageView ivIcon = (ImageView)pView;
            String imageUrl = (String)ivIcon.getTag();

            // A bitmap is applied only if it belongs to the latest request. For example, if image
            // A is tapped and then image B, a late result for A finds tag B and is ignored.
            if(imageUrl != null && imageUrl.equals(pUri)) {
                ivIcon.setImageBitmap(pBitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
