package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hr.velneto.loyaltybonus.LoyaltyBonus;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.MessageLikeDao;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.util.AsyncSetImageToImageView;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class WallMessageListAdapter extends BaseAdapter {

    private int mListPagerItemCount = 0;

    // Callbacks used by fragment and adapter.
    private Callbacks mCallbacks;

    private Context mContext;
    private List<WallMessage> mListItems;
    Locale mLocale;

    /**
     * Initializes a new instance of the {@link WallMessageListAdapter} class.
     * If list pager item count is null, pager is disabled.
     *
     * @param pContext
     * @param pListItems
     * @param pListPagerItemCount
     */
    public WallMessageListAdapter(Context pContext, Fragment pFragment, List<WallMessage> pListItems, Integer pListPagerItemCount) {
        mContext = pContext;
        mListItems = pListItems;
        // A null pager count is stored as 0, which turns paging off in getCount.
        mListPagerItemCount = pListPagerItemCount != null ? pListPagerItemCount : 0;

        if (pFragment != null) {
            try {
                // If the fragment does not implement Callbacks the cast fails, the error is only
                // logged and mCallbacks stays null, so the click listeners would then throw.
                mCallbacks = (WallMessageListAdapter.Callbacks) pFragment;
            } catch (ClassCastException e) {
                Common.LogException("WallMessageListAdapter", "Activity must implement WallMessageListAdapter.Callbacks", e);
            }
        }

        mLocale = Common.getLocaleForPrettyTime();

    }

    @Override
    public int getCount() {
        // With a pager count above zero, at most that many items are shown even if the list holds
        // more; zero or less shows the whole list, and a null list shows nothing.
        return mListItems == null ? 0 : (mListPagerItemCount > 0 && mListItems.size() > mListPagerItemCount ? mListPagerItemCount : mListItems.size());
    }

    @Override
    public WallMessage getItem(int position) {
        return mListItems.get(position);
    }

    public WallMessage getLastItem() {
        // Uses getCount, so with paging the last visible item is returned, not the last item in
        // the list.
        return getCount() > 0 ? getItem(getCount() - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WallMessage item = mListItems.get(position);
        ViewHolder holder;
        // String resources come from the application instance, while inflation uses the adapter's
        // own context.
        Context context = LoyaltyBonus.getInstance();

        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_wall_message, parent, false);
            holder = new ViewHolder();
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
            holder.ivUserImg = (ImageView) convertView.findViewById(R.id.ivUserImg);
            holder.ivWallImage = (ImageView) convertView.findViewById(R.id.ivWallImage);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
            holder.tvLikeCount = (TextView) convertView.findViewById(R.id.tvLikeCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set field for user name.
        holder.tvUserName.setText(item.getFullName());
        // Set field for message.
        holder.tvMessage.setText(item.getMessage());

        // Check if user pict URL exists, otherwise default drawable is set.
        String userImageUri = Common.getImageUrl(item.getUserImage(), User.class);
        if (userImageUri != null) {
            // Set image resource to default for scrolling lists.
            holder.ivUserImg.setImageResource(R.drawable.default_person);
            // set user picture
            ImageLoader.getInstance().displayImage(userImageUri, holder.ivUserImg, Common.getDisplayImageRndCornerOptions(7));
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.ivUserImg);
            RoundedBitmapDrawable img = Common.getRoundedDrawable(R.drawable.default_person);
            holder.ivUserImg.setImageDrawable(img);
        }

        // Check if message image pict URL exists, otherwise image View is not visible.
        String wallImageUri = Common.getImageUrl(item.getImageUrl(), WallMessage.class);
        if (wallImageUri != null) {
            WallMessage oldImageTag = (WallMessage) holder.ivWallImage.getTag();
            // Check if old tag exists and wall message has different message image.
            holder.ivWallImage.setVisibility(View.VISIBLE);
            // A recycled row keeps its image only when the tag holds a message with the same image
            // URL and a drawable is still set; any other case restarts the thumbnail load.
            if (oldImageTag == null || holder.ivWallImage.getDrawable() == null || !oldImageTag.getImageUrl().equals(item.getImageUrl())) {
                holder.ivWallImage.setImageResource(R.drawable.default_wall_image);
                // set thumbnail (small size) message image
                wallImageUri += ".tumb";
                // The tag is set before the load starts so that onLoadingComplete and the click
                // listener read the message now bound to this view.
                holder.ivWallImage.setTag(item);
                new AsyncSetImageToImageView(holder.ivWallImage, imageLoadListener, wallImageUri, AsyncSetImageToImageView.PostExecuteAction.WallImage).execute();
                holder.ivWallImage.setOnClickListener(imageOnClickListener);
            }
        } else {
            // Clearing the drawable and tag makes the next reuse of this row start a fresh load
            // instead of keeping another message's image.
            holder.ivWallImage.setImageDrawable(null);
            holder.ivWallImage.setVisibility(View.GONE);
            holder.ivWallImage.setTag(null);
            holder.ivWallImage.setOnClickListener(null);
        }

        // Prepare string for display "time from".
        Date itemDate = item.getSrvCreatedDate();
        Date currentDate = Common.getCurrentUTCDateTime();
        // A creation date ahead of the local UTC clock would show as a future time, so the
        // reference date is raised to the item date and the text becomes "moments ago"-style
        // instead.
        if (currentDate.getTime() < itemDate.getTime()) {
            // Set current date to item date if item date is newer e.g. in compare with date modified on server.
            currentDate = itemDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(itemDate);
        PrettyTime prettyTime = new PrettyTime(currentDate, mLocale);
        holder.tvTime.setText(prettyTime.format(calendar));

        Long srvUserId = Preferences.getSrvUserId();
        // Check if wall message is from current user. If yes, don't display 'Like'
        if (item.getSrvUserId().equals(srvUserId)) {
            holder.ivLike.setVisibility(View.GONE);
        } else {
            // Check if current user liked the message. If yes, don't allow 'Like' once again.
            holder.ivLike.setVisibility(View.VISIBLE);
            if (userLiked(item.getSrvWallMessageId(), srvUserId)) {
                // Reset listener tag because recycling is occurred on list view.
                holder.ivLike.setOnClickListener(null);
                // The tag and listener are cleared so a recycled row cannot raise a like for a
                // message it showed before.
                holder.ivLike.setTag(null);
                // Disable 'Like' icon.
                holder.ivLike.setEnabled(false);
            } else {
                // Set 'Like' listener and tag (watch for list view recycling).
                holder.ivLike.setOnClickListener(likeOnClickListener);
                holder.ivLike.setTag(item);
                holder.ivLike.setEnabled(true);
            }
        }

        // Set 'List likes' clickable string.
        String likeCount;
        // A null like count also picks the zero text, and null is then passed to the format
        // string.
        if (item.getLikesCount() == null || item.getLikesCount() == 0) {
            likeCount = String.format(context.getResources().getString(R.string.wall_message_like_zero), item.getLikesCount());
        } else {
            if (item.getLikesCount() == 1) {
                likeCount = String.format(context.getResources().getString(R.string.wall_message_like_one), item.getLikesCount());
            } else {
                likeCount = String.format(context.getResources().getString(R.string.wall_message_like_many), item.getLikesCount());
            }
        }
        holder.tvLikeCount.setText(likeCount);

        // Set listener for 'List of liked messages' feature.
        holder.tvLikeCount.setOnClickListener(likeDetailsOnClickListener);
        holder.tvLikeCount.setTag(item);

        return convertView;
    }

    /**
     * Counts local like rows that match both the message id and the user id; any match means the
     * user already liked it.
     */
    private Boolean userLiked(Long pSrvWallMessageId, Long pSrvUserId) {
        MessageLikeDao messageLikeDao = DatabaseHelper.getInstance().daoSession.getMessageLikeDao();
        return messageLikeDao.queryBuilder()
                .where(
                        MessageLikeDao.Properties.SrvWallMessageId.eq(pSrvWallMessageId),
                        MessageLikeDao.Properties.SrvUserId.eq(pSrvUserId)
                )
                .count() > 0;
    }

    static class ViewHolder {
        TextView tvUserName;
        TextView tvMessage;
        ImageView ivUserImg;
        ImageView ivWallImage;
        TextView tvTime;
        ImageView ivLike;
        TextView tvLikeCount;
    }

    public Boolean canLoadMoreItems() {
        // True only when the list holds more items than the pager count, so with a count of zero
        // any non-empty list reports that more can be loaded.
        return mListItems == null ? false : mListItems.size() > mListPagerItemCount;
    }

    public void removeItem(int position) {
        mListItems.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The argument is ignored and the current list is returned.
     */
    public Object getItemList(List<WallMessage> pListItems) {
        return mListItems;
    }

    public void setItemList(List<WallMessage> pListItems, Integer pListPagerItemCount) {
        mListItems = pListItems;
        mListPagerItemCount = pListPagerItemCount != null ? pListPagerItemCount : 0;
        notifyDataSetChanged();
    }

    public int getListPagerItemCount() {
        return mListPagerItemCount;
    }

    public void setListPagerItemCount(Integer pCount) {
        // Unlike setItemList, a null here is unboxed and throws.
        mListPagerItemCount = pCount;
    }

    public void addToListPagerItemCount(Integer pCount) {
        // Adds to the current pager count, e.g. 20 plus 10 shows up to 30 items at the next
        // refresh; this call alone does not refresh the list.
        mListPagerItemCount += pCount;
    }

    /**
     * A callback interface that the fragment passed to this adapter
     * must implement.
     */
    public interface Callbacks {

        /**
         * Callback for when wall message like is selected. Parameter pSrvWallMessageId is wall message Id.
         *
         * @param pSrvWallMessageId
         */
        void onWallMessageLikeSelected(Long pSrvWallMessageId);

        /**
         * Callback for when wall message like details is selected. Parameter pWallMessageId is wall message Id.
         *
         * @param pWallMessageId
         */
        void onWallMessageLikeDetailsSelected(Long pWallMessageId);

        void onWallMessageCommentsSelected(Long pSrvWallMessageId);

        void onWallImageClick(String pImagePath);
    }

    View.OnClickListener imageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WallMessage m = (WallMessage) v.getTag();
            String imagePath = Common.getImageUrl(m.getImageUrl(), WallMessage.class);
            //  Activate callback.
            mCallbacks.onWallImageClick(imagePath);
        }
    };

    View.OnClickListener likeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WallMessage m = (WallMessage) v.getTag();
            // Check one more time if message is current user's message.
            if (!m.getSrvUserId().equals(Preferences.getSrvUserId())) {
                //  Activate callback.
                mCallbacks.onWallMessageLikeSelected(m.getSrvWallMessageId());
            }
        }
    };

    View.OnClickListener likeDetailsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WallMessage m = (WallMessage) v.getTag();
            // Passes the local id from getId, while the like callback gets the server message id.
            mCallbacks.onWallMessageLikeDetailsSelected(m.getId());
        }
    };

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String pUri, View pView, Bitmap pBitmap) {
            ImageView ivWallImage = (ImageView) pView;
            WallMessage item = (WallMessage) ivWallImage.getTag();
            if (item != null) {
                // The ".tumb" suffix must match the one appended in getView, otherwise no loaded
                // bitmap would ever be applied.
                String wallImageUri = Common.getImageUrl(item.getImageUrl(), WallMessage.class) + ".tumb";
                // Check that returned image path refers to current wall message item.
                if (wallImageUri.equals(pUri)) {
                    ivWallImage.setImageBitmap(pBitmap);
                    pView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

}
