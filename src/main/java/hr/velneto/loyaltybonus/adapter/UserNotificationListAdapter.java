/*
 * Feeds a list view with user notifications, showing either the whole list or only its first N
 * items, where N can grow over time. mVisibleItemCount is the number of rows getCount reports, and
 * 0 means the whole list. removeItem, setItemList and loadMoreItems each keep that count no larger
 * than the list size. getView reuses rows through a ViewHolder and fills the text fields and the
 * unread marker. It then starts an asynchronous load of the sender image, and imageLoadListener
 * applies the result only to the row it was meant for.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.util.AsyncSetImageToImageView;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class UserNotificationListAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserNotification> mListItems;
    /**
     * Number of leading items shown. 0 means every item is shown, so it doubles as the "no window"
     * setting.
     */
    private int mVisibleItemCount = 0;

    public UserNotificationListAdapter(Context pContext, 
                                       List<UserNotification> pListItems, 
                                       int pVisibleItemCount) {
        mContext = pContext;
        mListItems = pListItems;
        // Requests past the list size are cut down to it. For example, 10 requested over 4 items
        // gives 4. An empty list gives 0, which getCount also treats as "show all".
        mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? 
                pListItems.size() : pVisibleItemCount;
    }

    @Override
    public int getCount() {
        // With a window of 3 over 10 items this returns 3. With 0 it returns 10.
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
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_user_notification, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivMsgSenderImage = (ImageView)convertView.findViewById(R.id.ivMsgSenderImage);
            viewHolder.tvMsgSender = (TextView)convertView.findViewById(R.id.tvMsgSender);
            viewHolder.ivIsRead = (ImageView)convertView.findViewById(R.id.ivIsRead);
            viewHolder.tvMsgDate = (TextView)convertView.findViewById(R.id.tvMsgDate);
            viewHolder.tvMsgTitle = (TextView)convertView.findViewById(R.id.tvMsgTitle);
            viewHolder.tvMsgUserMessage = (TextView)convertView.findViewById(R.id.tvMsgUserMessage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        UserNotification item = (UserNotification)getItem(position);

        // Visibility is set in both directions because a reused row keeps the state of the item it
        // showed before.
        viewHolder.ivIsRead.setVisibility(item.getIsRead() ? View.GONE : View.VISIBLE);
        viewHolder.tvMsgSender.setText(item.getFrom());
        viewHolder.tvMsgTitle.setText(item.getTitle());
        viewHolder.tvMsgUserMessage.setText(item.getMessage());
        // A missing server date is shown as "-" instead of being formatted.
        String createdDateText = item.getSrvCreatedDate() != null ? 
                Common.getDateTimeFormatString(item.getSrvCreatedDate(), true) : "-";
        viewHolder.tvMsgDate.setText(createdDateText);

        String userImageUri = Common.getImageUrl(item.getFromImage(), null);
        // The default avatar goes in first, so a reused row never shows the previous sender while
        // the new image loads.
        RoundedBitmapDrawable img = Common.getRoundedDrawable(R.drawable.default_person);
        viewHolder.ivMsgSenderImage.setImageDrawable(img);
        // Clearing the tag means a late result for the previous sender's URL no longer matches,
        // and the listener drops it. This covers senders with no image.
        viewHolder.ivMsgSenderImage.setTag(null);
        if (userImageUri != null) {
            // The URL goes into the tag before the load starts, so onLoadingComplete can compare
            // it with the URL it finished.
            viewHolder.ivMsgSenderImage.setTag(userImageUri);
            AsyncSetImageToImageView asyncSetImageView = new AsyncSetImageToImageView(
                    viewHolder.ivMsgSenderImage, imageLoadListener, userImageUri, 
                    AsyncSetImageToImageView.PostExecuteAction.RoundedCorners);
            asyncSetImageView.execute();
        }

        return convertView;
    }

    /** Sets the loaded image only if the view still shows the same URL (views are recycled). */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String pImageUri, View pView) {
        }

        @Override
        public void onLoadingFailed(String pImageUri, View pView, FailReason pFailReason) {
        }

        @Override
        public void onLoadingComplete(String pUri, View pView, Bitmap pBitmap) {
            ImageView ivIcon = (ImageView)pView;
            String imageUrl = (String)ivIcon.getTag();
            if (imageUrl != null && imageUrl.equals(pUri)) {
                ivIcon.setImageBitmap(pBitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String pImageUri, View pView) {
        }
    };

    static class ViewHolder {
        ImageView ivMsgSenderImage;
        TextView tvMsgSender;
        ImageView ivIsRead;
        TextView tvMsgDate;
        TextView tvMsgTitle;
        TextView tvMsgUserMessage;
    }

    /**
     * Removing shrinks the list, and a full visible window with it.
     */
    public void removeItem(int position) {
        mListItems.remove(position);
        // For example, a window of 5 over 5 items drops to 4 after a removal. A window of 3 over
        // 10 items stays 3, and the next item moves into view.
        mVisibleItemCount = mVisibleItemCount > mListItems.size() ? 
                mListItems.size() : mVisibleItemCount;
        notifyDataSetChanged();
    }

    /**
     * The parameter is not read; this returns the list the adapter currently holds.
     */
    public Object getItemList(List<UserNotification> pItemList) {
        return mListItems;
    }

    public void setItemList(List<UserNotification> pListItems, int pVisibleItemCount) {
        // The count is clamped against the new list, which then replaces the old one.
        mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? 
                pListItems.size() : pVisibleItemCount;
        mListItems = pListItems;
        notifyDataSetChanged();
    }

    /**
     * Grows the window by up to pCount rows and returns how many were added. It returns 0 and
     * changes nothing when the window is 0 (everything is already shown) or already covers the
     * list.
     */
    public int loadMoreItems(int pCount) {
        int newItemsLoadedCount = 0;
        if (mVisibleItemCount > 0 && mVisibleItemCount < mListItems.size()) {
            // For example, 10 items with a window of 6 and pCount 5: 6 + 5 = 11 exceeds 10, so
            // only 4 are added and the window becomes 10.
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
