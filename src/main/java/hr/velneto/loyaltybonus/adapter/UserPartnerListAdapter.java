/*
 * Lists the partners linked to a user, with each row showing the partner's name and logo. It uses
 * the same visible-window scheme as the other list adapters: 0 means all rows, and a positive
 * count can be grown with loadMoreItems. Logos go through the shared ImageLoader instance with
 * display options from Common. When a partner has no image URL, the row falls back to a bundled
 * card image.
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
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.UserPartner;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class UserPartnerListAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserPartner> mListItems;
    private int mVisibleItemCount = 0;

    public UserPartnerListAdapter(Context pContext, 
            List<UserPartner> pListItems, int pVisibleItemCount) {
        mContext = pContext;
        mListItems = pListItems;
        // This uses > where the other paths use >=, but the two give the same result when the
        // values are equal. For example, 4 requested over 4 items gives 4 either way.
        mVisibleItemCount = pVisibleItemCount > pListItems.size() ? 
                pListItems.size() : pVisibleItemCount;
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
            final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_user_partner, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
            viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final UserPartner item = (UserPartner)getItem(position);

        // Each UserPartner is expected to carry a non-null Partner, since its name and logo are
        // read directly.
        viewHolder.tvTitle.setText(item.getPartner().getName());

        // The URL is resolved with Partner.class as the second argument to Common.getImageUrl.
        final String imageUri = Common.getImageUrl(item.getPartner().getImageLogo(), Partner.class);
        // Without an image URL the icon goes back to the default, so a recycled row does not keep
        // the previous partner's logo.
        if (imageUri != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader places the image into this ImageView using the shared display options.
            imageLoader.displayImage(imageUri, viewHolder.ivIcon, 
                    Common.getDisplayImageOptions());
        } else {
            // Cancelling first means a pending load for the row's earlier partner cannot replace
            // the default image after it is set.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivIcon);
            viewHolder.ivIcon.setImageResource(R.drawable.default_card_image);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
    }

    public void removeItem(int position) {
        mListItems.remove(position);
        // Keeps the window within the shorter list. A window equal to the old size shrinks by one,
        // and a smaller window is unchanged.
        mVisibleItemCount = mVisibleItemCount > mListItems.size() ? 
                mListItems.size() : mVisibleItemCount;
        notifyDataSetChanged();
    }

    /**
     * The parameter is not read; the held list is returned.
     */
    public Object getItemList(List<UserPartner> pItemList) {
        return mListItems;
    }

    public void setItemList(List<UserPartner> pListItems, int pVisibleItemCount) {
        mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? 
                pListItems.size() : pVisibleItemCount;
        mListItems = pListItems;
        notifyDataSetChanged();
    }

    /**
     * Adds min(pCount, remaining items) to the window. It does nothing when the window is 0 or
     * already reaches the end of the list.
     */
    public int loadMoreItems(int pCount) {
        int newItemsLoadedCount = 0;
        if (mVisibleItemCount > 0 && mVisibleItemCount < mListItems.size()) {
            if (mVisibleItemCount + pCount > mListItems.size()) {
                newItemsLoadedCount = mListItems.size() - mVisibleItemCount;
            } else {
                newItemsLoadedCount = pCount;
            }
            mVisibleItemCount += newItemsLoadedCount;
            notifyDataSetChanged();
        }
        return newItemsLoadedCount;
    }

}
