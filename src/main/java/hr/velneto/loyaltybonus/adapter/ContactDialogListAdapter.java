/*
 * Lists partner extra properties in a dialog, one row per item showing only its title. getCount
 * always returns the whole list size, with no visible-count limit as in the other adapters.
 * removeItem and setItemList change the list and then call notifyDataSetChanged so the dialog's
 * list view redraws.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.PartnerExtProperties;

import java.util.List;

public class ContactDialogListAdapter extends BaseAdapter {

    private Context mContext;

    private List<PartnerExtProperties> mListItems;

    public ContactDialogListAdapter(Context pContext, List<PartnerExtProperties> pListItems) {
        mContext = pContext;
        mListItems = pListItems;
    }

    @Override
    public int getCount() {
        return mListItems.size();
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

        // A row is inflated only when no recycled view is given; the holder in the tag carries the
        // title view for later binds.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_contact_dialog, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvContactTitle = (TextView) convertView.findViewById(R.id.tvContactTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PartnerExtProperties item = mListItems.get(position);

        viewHolder.tvContactTitle.setText(item.getTitle());

        return convertView;
    }

    public void removeItem(int position) {
        // The item is removed from the list object held here, which is the same object the caller
        // passed in, so the caller's list shrinks too.
        mListItems.remove(position);
        notifyDataSetChanged();
    }

    public Object getItemList(List<PartnerExtProperties> pItemList) {
        return mListItems;
    }

    public void setItemList(List<PartnerExtProperties> pItemList) {
        // The new list is stored by reference, not copied, and replaces the old one for every
        // later count and bind.
        mListItems = pItemList;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView tvContactTitle;
    }
}
