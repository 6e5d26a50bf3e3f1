/*
 * Draws one grid cell per possible stamp on a stamp card: collected slots in green, the rest in
 * grey, and the last slot labelled as free. No item list is held, since each cell depends only on
 * its position and the two counters, and setItemList replaces both counters and refreshes the
 * grid.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;

public class CardStampsGridAdapter extends BaseAdapter {

	private Context mContext;

	int mMaxStamps;
	int mCollectedStamps = 0;

	public CardStampsGridAdapter(Context pContext, int pMaxStamps,
			int pCollectedStamps) {
		mContext = pContext;
		mMaxStamps = pMaxStamps;
		mCollectedStamps = pCollectedStamps;
	}

	@Override
	public int getCount() {
		return mMaxStamps;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, as no model object stands behind a cell.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_item_stamp, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.ivStampIcon = (ImageView) convertView
					.findViewById(R.id.ivStampIcon);
			viewHolder.tvStampText = (TextView) convertView
					.findViewById(R.id.tvStampText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Slots fill from the start: with 10 slots and 3 collected, positions 0 to 2 are green and
		// 3 to 9 grey.
		if (position >= mCollectedStamps) {
			viewHolder.ivStampIcon.setImageResource(R.drawable.stamp_grey);
		} else {
			viewHolder.ivStampIcon.setImageResource(R.drawable.stamp_green);
		}

		// Only the final slot, position 9 of 10, gets the free text; other cells are cleared
		// because a recycled cell may still carry it.
		if (position + 1 == mMaxStamps) {
			viewHolder.tvStampText.setText(R.string.card_stamps_free);
		} else {
			viewHolder.tvStampText.setText("");
		}

		return convertView;
	}

	public void setItemList(int pMaxStamps, int pCollectedStamps) {
		mMaxStamps = pMaxStamps;
		mCollectedStamps = pCollectedStamps;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView ivStampIcon;
		TextView tvStampText;
	}
}
