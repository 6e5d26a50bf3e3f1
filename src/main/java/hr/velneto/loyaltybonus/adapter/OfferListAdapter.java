/*
 * Backs a list of offers, optionally paged: getCount caps the rows at a visible count that
 * loadMoreItems raises step by step, while removeItem and setItemList keep that cap within the
 * list size. getView recycles row views through ViewHolder and fills each with the expiry date,
 * title, partner name and an optional highlighted title. It also loads a small category icon and
 * the offer picture through the shared ImageLoader, falling back to the category picture when the
 * offer has none or its download fails.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.OfferDaoHelper;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class OfferListAdapter extends BaseAdapter{
	private List<Offer> mListItems;
	private Context mContext;
	/**
	 * Number of rows shown; 0 means no paging and every item is shown. When non-zero it is kept at
	 * or below the list size.
	 */
	private int mVisibleItemCount = 0;

	public OfferListAdapter(Context pContext, List<Offer> pListItems, int pVisibleItemCount) {
		mContext = pContext;
		mListItems = pListItems;
		// Clamps the requested count to the list size, e.g. 20 requested for 12 offers gives 12;
		// an empty list gives 0, which getCount treats as "show all" and so still returns 0.
		mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? pListItems.size() : pVisibleItemCount;
	}

	@Override
	public int getCount() {
		// With paging on, only the first mVisibleItemCount items are reachable as positions, even
		// though the list may hold more.
		return( mVisibleItemCount == 0 ? mListItems.size() : mVisibleItemCount );
	}

	@Override
	public Object getItem(int position) {
        return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are looked up once and cached in the tag; recycled rows skip the findViewById
        // calls.
        if (convertView == null) {
	        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_offer, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.ivCategory = (ImageView) convertView.findViewById(R.id.ivCategory);
            holder.tvExpireDate = (TextView) convertView.findViewById(R.id.tvExpireDate);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvSignificantTitle = (TextView) convertView.findViewById(R.id.tvSignificantTitle);
            holder.tvPartner = (TextView) convertView.findViewById(R.id.tvPartner);
            holder.vOfferDivider = convertView.findViewById(R.id.vOfferDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Offer item = mListItems.get(position);

       	String sDate = OfferDaoHelper.getExpireOfferDate(item);
       	
       	holder.tvExpireDate.setText(sDate);
       	holder.tvTitle.setText(item.getTitle());
       	holder.tvPartner.setText(item.getPartner().getName());
       	
       	// Rows with no highlighted title use GONE so the empty view takes no space, and its text
       	// is cleared so a recycled row does not keep an earlier offer's text.
       	if(item.getSignificantTitle() != null && !item.getSignificantTitle().isEmpty())
       	{
           	holder.tvSignificantTitle.setText(item.getSignificantTitle());
           	holder.tvSignificantTitle.setVisibility(View.VISIBLE);
       	}
       	else
       	{
       		holder.tvSignificantTitle.setText("");
           	holder.tvSignificantTitle.setVisibility(View.GONE);
       	}
       	
       	
       	// The placeholder is set and any pending download for this ImageView is cancelled first,
       	// so a recycled row never shows, or later receives, the previous offer's category icon.
       	holder.ivCategory.setImageResource(R.drawable.default_category_icon_image);
       	ImageLoader.getInstance().cancelDisplayTask(holder.ivCategory);
        String imageCategorySmallUri = Common.getImageUrl(item.getCategory().getImageSmall(), Category.class);
        if(imageCategorySmallUri != null)
        {
        	ImageLoader.getInstance().displayImage(imageCategorySmallUri, holder.ivCategory, Common.getDisplayImageOptions());
        }
        
       	final String imageCategoryUri = Common.getImageUrl(item.getCategory().getImageUrl(), Category.class);
       	final String imageUri = Common.getImageUrl(item.getImage(), Offer.class);
       	final ViewHolder finalHolder = holder;
    	// Each row starts from the placeholder, scaled CENTER_INSIDE; CENTER_CROP is switched on
    	// only when an offer picture is actually requested.
    	holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	holder.ivIcon.setImageResource(R.drawable.default_offer_list_icon_image);
    	ImageLoader.getInstance().cancelDisplayTask(holder.ivIcon);
    	if(imageUri != null)
    	{
    		holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        ImageLoader.getInstance().displayImage(imageUri, holder.ivIcon, Common.getDisplayImageOptions(), new ImageLoadingListener() {
	            @Override
	            public void onLoadingStarted(String imageUri, android.view.View view) {
	
	            }
	
	            @Override
	            public void onLoadingFailed(String imageUri, android.view.View view,
	                    com.nostra13.universalimageloader.core.assist.FailReason failReason) {
	            	// When the offer picture fails and the category has a picture, the row falls
	            	// back to it, scaled CENTER_INSIDE like the no-picture case below.
	            	if(imageCategoryUri!=null){
	                	finalHolder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	            		ImageLoader.getInstance().displayImage(imageCategoryUri, finalHolder.ivIcon,Common.getDisplayImageOptions());
	            	}
	            }
	
	            @Override
	            public void onLoadingComplete(String imageUri, android.view.View view,
	                    android.graphics.Bitmap loadedImage) {
	            }
	
	            @Override
	            public void onLoadingCancelled(String imageUri, android.view.View view) {
	
	            }
	
	        });
    	}
    	else if(imageCategoryUri != null)
    	{
        	finalHolder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    		ImageLoader.getInstance().displayImage(imageCategoryUri, finalHolder.ivIcon, Common.getDisplayImageOptions());
    	}
    	

        //hide last item divider
        holder.vOfferDivider.setVisibility(position + 1 == getCount() ? View.INVISIBLE:View.VISIBLE );
        
        return convertView;
	}
	
	/**
	 * Removing shrinks the visible count when it would exceed the new size, e.g. 5 visible of 5
	 * items becomes 4 of 4.
	 */
	public void removeItem(int position) {
	    mListItems.remove(position);
	    mVisibleItemCount = mVisibleItemCount > mListItems.size() ? mListItems.size() : mVisibleItemCount;
	    notifyDataSetChanged();
	}

	public Object getItemList(List<Offer> pItemList) {
		return this.mListItems;
	}
	
	public void setItemList(List<Offer> pListItems, int pVisibleItemCount)
	{
		mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? pListItems.size() : pVisibleItemCount;
		this.mListItems = pListItems;
		notifyDataSetChanged();
	}
	
	/**
	 * Shows pCount more rows and returns how many were added. E.g. with 10 visible of 25 and
	 * pCount 10 the count becomes 20, then 25 (5 added), then calls return 0. Returns 0 without
	 * change when paging is off (count 0) or everything is already shown.
	 */
	public int loadMoreItems(int pCount)
	{
		int newItemsLoadedCount = 0;
		if(mVisibleItemCount > 0 && mVisibleItemCount < mListItems.size())
		{
			newItemsLoadedCount = mVisibleItemCount + pCount > mListItems.size() ? mListItems.size() - mVisibleItemCount : pCount;  
			mVisibleItemCount += newItemsLoadedCount;
			notifyDataSetChanged();
		}
		return newItemsLoadedCount;
	}

	static class ViewHolder{
	    ImageView ivIcon;
	    ImageView ivCategory;
	    TextView tvExpireDate;
	    TextView tvTitle;
	    TextView tvSignificantTitle;
	    TextView tvPartner;
	    View vOfferDivider;
	}
}
