/*
 * Binds a list of Category objects to grid cells showing each title and an icon loaded from the
 * category's image URL. A visible count limits how many leading items getCount reports, zero
 * meaning all of them. loadMoreItems grows that count toward the list size, and removeItem and
 * setItemList keep it within the current list. Each change calls notifyDataSetChanged so the grid
 * redraws.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {

	private Context mContext;

	private List<Category> mListItems;
	private int mVisibleItemCount = 0;

	public CategoryGridAdapter(Context pContext, List<Category> pListItems,
			int pVisibleItemCount) {
		mContext = pContext;
		mListItems = pListItems;
		// Capping keeps getCount within the list: a request of 12 on 8 categories gives 8, and 0
		// means no limit.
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

		// Views are inflated and looked up only when nothing can be recycled; later binds take the
		// holder from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_item_category, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Category item = mListItems.get(position);

		viewHolder.tvTitle.setText(item.getTitle());

		String imageUri = Common.getImageUrl(item.getImageUrl(), Category.class);
		// Both branches show the same default icon; a URL starts a load over it, while no URL
		// cancels any load still bound to the recycled view so an earlier image cannot arrive
		// later.
		if (imageUri != null) {
			viewHolder.ivIcon
					.setImageResource(R.drawable.default_category_icon_image);
			ImageLoader.getInstance().displayImage(imageUri,
					viewHolder.ivIcon, Common.getDisplayImageOptions());
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivIcon);
			viewHolder.ivIcon
				.setImageResource(R.drawable.default_category_icon_image);
		}

		return convertView;
	}

	public void removeItem(int position) {
		mListItems.remove(position);
		// Removing from a fully shown list of 5 lowers the count to 4; an emptied list leaves 0,
		// which getCount reads as showing everything.
		mVisibleItemCount = (mVisibleItemCount > mListItems.size()) ? mListItems
				.size() : mVisibleItemCount;
		notifyDataSetChanged();
	}

	public Object getItemList(List<Category> pItemList) {
		return mListItems;
	}

	public void setItemList(List<Category> pListItems, int pVisibleItemCount) {
		// The count is derived from the new list: a request of 12 on 8 categories gives 8, and 0
		// keeps the full list visible.
		mVisibleItemCount = (pVisibleItemCount >= pListItems.size()) ? pListItems
				.size() : pVisibleItemCount;
		mListItems = pListItems;
		notifyDataSetChanged();
	}

	public int loadMoreItems(int pCount) {
		int newItemsLoadedCount = 0;
		if (mVisibleItemCount > 0 && mVisibleItemCount < mListItems.size()) {
			// With 6 shown of 8 and pCount 6, only 2 are added; with no limit set or all shown,
			// nothing changes and 0 is returned.
			newItemsLoadedCount = (mVisibleItemCount + pCount > mListItems
					.size()) ? mListItems.size() - mVisibleItemCount : pCount;
			mVisibleItemCount += newItemsLoadedCount;
			notifyDataSetChanged();
		}

		return newItemsLoadedCount;
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
	}
}
