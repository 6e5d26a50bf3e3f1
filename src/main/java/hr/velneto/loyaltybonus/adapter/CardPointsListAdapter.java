/*
 * Binds user transactions to list rows showing the partner name of the transaction's card, the
 * transaction details and the points as a whole number. As in the card grid, a visible count
 * limits the rows getCount reports, with zero meaning the full list. loadMoreItems reveals further
 * rows in steps up to the list size, and removeItem and setItemList keep the count no larger than
 * the list.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.UserTransaction;

import java.util.List;

public class CardPointsListAdapter extends BaseAdapter {

    private Context mContext;

    private List<UserTransaction> mListItems;
    private int mVisibleItemCount = 0;

    public CardPointsListAdapter(Context pContext, List<UserTransaction> pListItems, int pVisibleItemCount) {
        mContext = pContext;
        mListItems = pListItems;
        // A count above the list size is lowered to the size; 0 is kept and lets getCount report
        // every item.
        mVisibleItemCount = (pVisibleItemCount > pListItems.size()) ? pListItems.size() : pVisibleItemCount;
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

        if (convertView == null) {
            // Inflation and view lookups happen only when no recycled row is given; otherwise the
            // holder from the tag is reused.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_card_points, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvOffice = (TextView) convertView.findViewById(R.id.tvOffice);
            viewHolder.tvPointsType = (TextView) convertView.findViewById(R.id.tvPointsType);
            viewHolder.tvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UserTransaction item = mListItems.get(position);

        // The name is read through card and then partner, so each transaction needs a card with a
        // partner for its row to bind.
        viewHolder.tvOffice.setText(item.getCard().getPartner().getName());
        viewHolder.tvPointsType.setText(item.getDetails());
        viewHolder.tvPoints.setText(Integer.toString(item.getPoints().intValue()));

        return convertView;
    }

    public void removeItem(int position) {
        mListItems.remove(position);
        // With 3 rows shown out of 3, removing one lowers the count to 2, so getCount never
        // reports more rows than the list holds.
        mVisibleItemCount = (mVisibleItemCount > mListItems.size()) ? mListItems.size() : mVisibleItemCount;
        notifyDataSetChanged();
    }

    public Object getItemList(List<UserTransaction> pItemList) {
        return mListItems;
    }

    /**
     * Only the list is replaced; the visible count from before is kept, capped at the new list's
     * size, and still limits getCount.
     */
    public void setItemList(List<UserTransaction> pItemList) {
        mListItems = pItemList;
        // With a count of 20 and a new list of 15 items the count becomes 15; with a new list of
        // 40 it stays 20.
        mVisibleItemCount = (mVisibleItemCount > pItemList.size()) ? pItemList.size() : mVisibleItemCount;
        notifyDataSetChanged();
    }

    public int loadMoreItems(int pCount) {
        int newItemsLoadedCount = 0;
        if (mVisibleItemCount > 0 && mVisibleItemCount < mListItems.size()) {
            // With 20 shown of 23 items and pCount 10, the sum 30 exceeds 23, so only 3 are added
            // and 3 is returned.
            newItemsLoadedCount = (mVisibleItemCount + pCount > mListItems.size()) ? mListItems.size() - mVisibleItemCount : pCount;
            mVisibleItemCount += newItemsLoadedCount;
            notifyDataSetChanged();
        }

        return newItemsLoadedCount;
    }

    static class ViewHolder {
        TextView tvOffice;
        TextView tvPoints;
        TextView tvPointsType;
    }
}
