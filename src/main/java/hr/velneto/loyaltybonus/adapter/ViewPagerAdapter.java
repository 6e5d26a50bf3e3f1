/*
 * Pages through a list of image URLs, inflating one page per position with the image shown in a
 * rounded-corner view. Taps on a page are reported to the fragment passed to the constructor,
 * through Callbacks, along with that page's URL. The fragment is cast once when the adapter is
 * built. If the fragment does not implement Callbacks, or none is given, taps do nothing; in the
 * first case the failed cast is logged.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    public interface Callbacks {
        void onImageSelected(String pImageUri);
    }

    Context mContext;
    private List<String> mItems;
    private Callbacks mCallbacks;

    /**
     * pFragment may be null, in which case no callback is registered.
     */
    public ViewPagerAdapter(Context pContext, Fragment pFragment, List<String> pItems) {
        mContext = pContext;
        mItems = pItems;
        if (pFragment != null) {
            try {
                mCallbacks = (Callbacks)pFragment;
            } catch(ClassCastException e) {
                Common.LogException("ViewPagerAdapter", 
                        "Activity must implement ViewPagerAdapter.Callbacks", e);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity. The cast expects the root of view_pager_item to be a
        // RelativeLayout, as destroyItem does too.
        return view == ((RelativeLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.view_pager_item, container, false);

        String imageUrl = mItems.get(position);

        ImageView ivViewPagerImage = (ImageView)itemView.findViewById(R.id.ivViewPagerImage);
        // The default card image is shown until the loader replaces it, and stays for a null URL.
        RoundedBitmapDrawable defaultCardImg = Common.getRoundedDrawable(R.drawable.default_custom_card_new);
        ivViewPagerImage.setImageDrawable(defaultCardImg);
        if (imageUrl != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();            
            imageLoader.displayImage(imageUrl, ivViewPagerImage, 
                    Common.getDisplayImageRndCornerOptions(7));
        }
        // The URL is stored even when null, so onImageSelected can receive null for a page without
        // an image.
        ivViewPagerImage.setTag(imageUrl);
        ivViewPagerImage.setOnClickListener(imageOnClickListener);

        ((ViewPager)container).addView(itemView);
        // The returned view is the key object that the pager later passes to isViewFromObject and
        // destroyItem.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((RelativeLayout)object);
    }

    /**
     * One listener is shared by every page; it finds out which image was tapped from the clicked
     * view's tag.
     */
    View.OnClickListener imageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String imageUrl = (String)v.getTag();
            if (mCallbacks != null) {
                mCallbacks.onImageSelected(imageUrl);
            }
        }
    };

}
