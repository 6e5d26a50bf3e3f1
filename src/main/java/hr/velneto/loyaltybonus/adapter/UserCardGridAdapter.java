/*
 * Backs a grid of the user's cards, with optional paging handled by the visible count exactly as
 * in the offer list. getView shows each card's title and picture. A card linked to a catalogue
 * card loads its image through ImageLoader; a card with only its own images is loaded by
 * AsyncSetImageToImageView, which is handed the shared imageLoadListener. That listener sets the
 * bitmap only if the ImageView's tag still refers to the card whose URL was loaded. A card with id
 * 0 shows a "new card" image instead.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.util.AsyncSetImageToImageView;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class UserCardGridAdapter extends BaseAdapter{
	private List<UserCard> mListItems;
	private Context mContext;
	/**
	 * 0 means all cards are shown; otherwise it holds how many leading cards are visible, at most
	 * the list size.
	 */
	private int mVisibleItemCount = 0;
	
	public UserCardGridAdapter(Context pContext, List<UserCard> pListItems, int pVisibleItemCount) {
		mContext = pContext;
		mListItems = pListItems;
		mVisibleItemCount = pVisibleItemCount > pListItems.size() ? pListItems.size() : pVisibleItemCount;
	}

	@Override
	public int getCount() {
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
        if (convertView == null) {
	        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.grid_item_card, parent, false);
            // The card selector background is set once on the inflated view; recycled views keep
            // it.
            LinearLayout llContainer = ((LinearLayout)convertView.findViewById(R.id.llContainer));
            llContainer.setBackgroundResource(R.drawable.selector_card);
            holder = new ViewHolder();
            holder.ivCardIcon = (ImageView) convertView.findViewById(R.id.ivCardIcon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserCard item = mListItems.get(position);

       	// A linked catalogue card supplies the title; otherwise the user card's own title is used.
       	String sTitle;
       	if(item.getCard() != null)
       		sTitle = item.getCard().getTitle();
       	else
       		sTitle = item.getTitle();
       	
       	holder.tvTitle.setText(sTitle);

       	// Every bind first resets to the default image, so a recycled cell starts clean whichever
       	// branch follows.
       	holder.ivCardIcon.setImageResource(R.drawable.default_card_image);
       	// Nor may an earlier card's pending download land on it.
       	holder.ivCardIcon.setTag(null);
       	ImageLoader.getInstance().cancelDisplayTask(holder.ivCardIcon);
       	// Id 0 marks a card that has not been saved, which gets the new-card image and no
       	// download.
       	if(item.getId() != 0)
       	{
	        if(item.getCard() != null)
	        {
	            String imageUri = Common.getImageUrl(item.getCard().getImage1(), Card.class);
	        	
		        if(imageUri != null)
		        {
		        	ImageLoader.getInstance().displayImage(imageUri, holder.ivCardIcon, Common.getDisplayImageOptions());
		        }
	        }
	        else
	        {
	            // The card's own first image is preferred and the second used only when no URL is
	            // built from the first; with neither, the default image set above remains.
	            String imageUri = Common.getImageUrl(item.getImage1(), null);
	            if(imageUri == null) imageUri = Common.getImageUrl(item.getImage2(), null);
	        	
		        if(imageUri != null)
		        {
		        	// The tag records which card this cell is bound to, so the listener can
		        	// discard a result that arrives after the cell was reused for another card.
		        	holder.ivCardIcon.setTag(item);
		        	new AsyncSetImageToImageView(holder.ivCardIcon, imageLoadListener, imageUri, AsyncSetImageToImageView.PostExecuteAction.CardRoundedCornerCrop).execute();
		        }
	        }
       	}
		else // new card icon
		{
			holder.ivCardIcon.setImageResource(R.drawable.card_background_top_new);
		} 

        
        return convertView;
	}
	
	public void removeItem(int position) {
	    mListItems.remove(position);
	    mVisibleItemCount = mVisibleItemCount > mListItems.size() ? mListItems.size() : mVisibleItemCount;
	    notifyDataSetChanged();
	}
	
	public Object getItemList() {
		return this.mListItems;
	}

	public void setItemList(List<UserCard> pListItems, int pVisibleItemCount)
	{
		mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? pListItems.size() : pVisibleItemCount;
		this.mListItems = pListItems;
		notifyDataSetChanged();
	}
	
	public int loadMoreItems(int pCount)
	{
		int newItemsLoadedCount = 0;
		if(mVisibleItemCount > 0 && mVisibleItemCount < mListItems.size())
		{
			// Same clamping as the offer list: with 8 of 10 visible and pCount 6 only 2 are added,
			// giving 10.
			newItemsLoadedCount = mVisibleItemCount + pCount > mListItems.size() ? mListItems.size() - mVisibleItemCount : pCount;  
			mVisibleItemCount += newItemsLoadedCount;
			notifyDataSetChanged();
		}
		return newItemsLoadedCount;
	}

	/**
	 * One listener shared by every cell; it reads which card a cell belongs to from the ImageView
	 * tag, not from captured variables.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String pImageUri, View pView, Bitmap loadedImage) {
        	ImageView ivIcon = (ImageView) pView;
        	// A null tag means the cell was rebound to a catalogue card, a new card or one without
        	// images, so the loaded bitmap is dropped.
        	UserCard currentUserCard = (UserCard) ivIcon.getTag();
        	if(currentUserCard != null)
        	{
	            String imageUri = Common.getImageUrl(currentUserCard.getImage1(), null);
	            if(imageUri == null) imageUri = Common.getImageUrl(currentUserCard.getImage2(), null);
	            // The URL is rebuilt from the tagged card, with the same first-then-second image
	            // order as getView, and compared with the loaded URL, so only the image for the
	            // card currently bound is shown.
	            if(imageUri.equals(pImageUri))
	            {
		        	if(ivIcon.getWidth() > 0)
		            {
		        		// Height is set to 13/30 of the width, e.g. 300 px wide gives 130 px tall;
		        		// the ratio is applied only once the view has been measured (width above
		        		// 0).
		        		ivIcon.getLayoutParams().height = ivIcon.getWidth() * 13 / 30;
		            }
		        	ivIcon.setImageBitmap(loadedImage);
        		}
	        }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
        	
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

    };

	static class ViewHolder{
	    ImageView ivCardIcon;
	    TextView tvTitle;
	}
}
