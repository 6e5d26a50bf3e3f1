/*
 * Lists the users who liked a wall message. Each row shows the user's name, how long ago they
 * liked it, and their avatar. It uses the same visible-window scheme as the other list adapters: 0
 * means all rows, and loadMoreItems grows a positive window. The locale for the relative-time text
 * is chosen once in the constructor. Each row creates its own PrettyTime with the current UTC time
 * as the reference point. The divider is hidden under the last row the list reports.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.MessageLike;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.util.Common;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class WallMessageLikeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MessageLike> mListItems;
    private int mVisibleItemCount = 0;
    /**
     * Locale handed to PrettyTime for every row's relative time.
     */
    Locale mLocale;

    public WallMessageLikeListAdapter(Context pContext, 
                                      List<MessageLike> pListItems, 
                                      int pVisibleItemCount) {
        mContext = pContext;
        mListItems = pListItems;
        mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? 
                pListItems.size() : pVisibleItemCount;

        mLocale = Locale.getDefault();
        // Serbian and Bosnian device languages are shown with Croatian relative-time text.
        if (mLocale.getLanguage().equals("sr") || mLocale.getLanguage().equals("bs")) {
            mLocale = new Locale("hr");
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_wall_message_like, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivUserImg = (ImageView)convertView.findViewById(R.id.ivUserImg);
            viewHolder.tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
            viewHolder.tvCreatedDate = (TextView)convertView.findViewById(R.id.tvCreatedDate);
            viewHolder.vLikesDivider = convertView.findViewById(R.id.vLikesDivider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        MessageLike item = (MessageLike)getItem(position);

        viewHolder.tvUserName.setText(item.getFullName());
        // The server date must be non-null here, since its time value is read without a check.
        Date itemDate = item.getSrvCreatedDate();
        Date currentDate = Common.getCurrentUTCDateTime();
        // If the like's time is ahead of the device's UTC clock, the reference moves to the like's
        // time, so the text never describes a future moment. For example, a like stamped 30
        // seconds ahead yields a zero difference.
        if (currentDate.getTime() < itemDate.getTime()) {
            currentDate = itemDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(itemDate);
        PrettyTime p = new PrettyTime(currentDate, mLocale);
        viewHolder.tvCreatedDate.setText(p.format(calendar));

        String userImageUri = Common.getImageUrl(item.getUserImage(), User.class);
        // The default avatar is set and any pending load for this view is cancelled before the new
        // load. This stops a reused row from showing, or later receiving, the previous user's
        // image.
        RoundedBitmapDrawable img = Common.getRoundedDrawable(R.drawable.default_person);
        viewHolder.ivUserImg.setImageDrawable(img);
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivUserImg);
        if (userImageUri != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(userImageUri, viewHolder.ivUserImg, 
                    Common.getDisplayImageRndCornerOptions(7));
        }

        // The divider is hidden on the last counted row. With a window of 5 over 20 items, row 4
        // hides it. After loadMoreItems the rows are rebound, so row 4 shows it again.
        viewHolder.vLikesDivider.setVisibility(
                (position + 1) == getCount() ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    static class ViewHolder {
        ImageView ivUserImg;
        TextView tvUserName;
        TextView tvCreatedDate;
        View vLikesDivider;
    }

    public void removeItem(int position) {
        mListItems.remove(position);
        // A removal cuts the window only when it exceeds the new size. For example, 5 over 5
        // becomes 4.
        mVisibleItemCount = mVisibleItemCount > mListItems.size() ? 
                mListItems.size() : mVisibleItemCount;
        notifyDataSetChanged();
    }

    /**
     * The parameter is not read; the held list is returned.
     */
    public Object getItemList(List<MessageLike> pItemList) {
        return mListItems;
    }

    public void setItemList(List<MessageLike> pListItems, int pVisibleItemCount) {
        mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? 
                pListItems.size() : pVisibleItemCount;
        mListItems = pListItems;
        notifyDataSetChanged();
    }

    /**
     * Window growth is capped at the items that remain. For example, a window of 8 over 10 items
     * with pCount 5 adds 2.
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
