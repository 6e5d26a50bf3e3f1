/*
 * Binds a list of Card objects to grid cells, each showing the card title and either a loaded
 * image or a grey placeholder with a hint text. A visible count limits how many leading items
 * getCount reports, and zero means the whole list is shown. loadMoreItems raises that count in
 * steps, while removeItem and setItemList keep it no larger than the list size. Each change ends
 * with notifyDataSetChanged so the grid asks getCount and getView again.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class CardGridAdapter extends BaseAdapter {

	private Context mContext;

	private List<Card> mListItems;
	private int mVisibleItemCount = 0;

	public CardGridAdapter(Context pContext, List<Card> pListItems,
			int pVisibleItemCount) {
		mContext = pContext;
		mListItems = pListItems;
		// The requested count is capped at the list size, so 4 cards with a request of 10 give 4;
		// a request of 0 stays 0 and means no limit.
		mVisibleItemCount = (pVisibleItemCount > pListItems.size()) ? pListItems
				.size() : pVisibleItemCount;
	}

	@Override
	public int getCount() {
		return mVisibleItemCount == 0 ? mListItems.size() : mVisibleItemCount;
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
		ViewHolder viewHolder;

		// Only a fresh inflation looks up the child views; the holder stored as the tag lets
		// recycled cells skip those lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_item_card, parent,
					false);

			((LinearLayout) convertView.findViewById(R.id.llContainer))
					.setBackgroundResource(R.drawable.selector_card_new);

			viewHolder = new ViewHolder();
			viewHolder.ivCardIcon = (ImageView) convertView
					.findViewById(R.id.ivCardIcon);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvCardIconText = (TextView) convertView
					.findViewById(R.id.tvCardIconText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Card item = mListItems.get(position);

		viewHolder.tvTitle.setText(item.getTitle());

		String imageUri = Common.getImageUrl(item.getImage1(), Card.class);
		if (imageUri != null) {
			// The default image goes in first so a recycled cell does not show the previous card's
			// picture while the new one loads.
			viewHolder.ivCardIcon
					.setImageResource(R.drawable.default_card_image);
			ImageLoader.getInstance().displayImage(imageUri,
					viewHolder.ivCardIcon, Common.getDisplayImageOptions());
			viewHolder.tvCardIconText.setText("");
		} else {
			// Cancelling the pending load bound to this recycled ImageView stops an earlier
			// request from replacing the grey placeholder later.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivCardIcon);
			viewHolder.ivCardIcon
					.setImageResource(R.drawable.default_card_image_grey);
			viewHolder.tvCardIconText
					.setText(R.string.new_card_custom_card_image_text);
		}

		return convertView;
	}

	/**
	 * Removes from the shared list the adapter holds and caps the visible count at the new list
	 * size.
	 */
	public void removeItem(int position) {
		mListItems.remove(position);
		// With 10 cards and a count of 10, removing one gives 9; if the list empties the count
		// becomes 0, which getCount then reads as showing everything.
		mVisibleItemCount = (mVisibleItemCount > mListItems.size()) ? mListItems
				.size() : mVisibleItemCount;
		notifyDataSetChanged();
	}

	public Object getItemList() {
		return mListItems;
	}

	public void setItemList(List<Card> pListItems, int pVisibleItemCount) {
		mVisibleItemCount = (pVisibleItemCount >= pListItems.size()) ? pListItems
				.size() : pVisibleItemCount;
		mListItems = pListItems;
		notifyDataSetChanged();
	}

	/**
	 * Adds up to pCount visible items and returns how many were added, doing nothing when no limit
	 * is set or all items already show; with 25 cards and a count of 10, calls with 10 add 10,
	 * then 5, then 0.
	 */
	public int loadMoreItems(int pCount) {
		int newItemsLoadedCount = 0;
		if (mVisibleItemCount > 0 && mVisibleItemCount < mListItems.size()) {
			newItemsLoadedCount = (mVisibleItemCount + pCount > mListItems
					.size()) ? mListItems.size() - mVisibleItemCount : pCount;
			mVisibleItemCount += newItemsLoadedCount;
			notifyDataSetChanged();
		}

		return newItemsLoadedCount;
	}

	static class ViewHolder {
		ImageView ivCardIcon;
		TextView tvTitle;
		TextView tvCardIconText;
	}
}
