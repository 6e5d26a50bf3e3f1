/*
 * Shows picked images in a list, each with its own delete button. Three parallel lists are kept:
 * bitmaps, file paths and rotation angles, where index i of each describes the same image.
 * removeItem removes index i from all three, and addItem replaces their contents with a single
 * entry. getItemFilePath and getItemAngle read the path and angle of a given position.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import hr.velneto.loyaltybonus.R;

import java.util.ArrayList;
import java.util.List;

public class WallImageListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Bitmap> mListItems;
    private List<String> mFilePathList;
    private List<Integer> mAngleList;

    public WallImageListAdapter(Context pContext, List<Bitmap> pBitmapList, 
            List<String> pFilePathList, List<Integer> pAngleList) {
        mContext = pContext;
        // Null lists are replaced with empty ones, so getCount and addItem work on a fresh
        // adapter.
        mListItems = pBitmapList == null ?  new ArrayList<Bitmap>() : pBitmapList;
        mFilePathList = pFilePathList == null ?  new ArrayList<String>() : pFilePathList;
        mAngleList = pAngleList == null ?  new ArrayList<Integer>() : pAngleList;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    public String getItemFilePath(int position) {
        return mFilePathList.get(position);
    }

    public Integer getItemAngle(int position) {
        return mAngleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_wall_image, parent, false);
        }

        // There is no view holder, so both views are looked up on every bind.
        ImageView ivImage = (ImageView)convertView.findViewById(R.id.ivWallImage);
        final Bitmap item = (Bitmap)getItem(position);
        ivImage.setImageBitmap(item);

        Button btnDelete = (Button)convertView.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(removeImageOnClickListener);
        // The row's current position is written into the tag on every bind. After a delete,
        // notifyDataSetChanged rebinds the rows, so the tags follow the new positions. For
        // example, deleting row 0 of 3 makes the former row 1 carry 0.
        btnDelete.setTag(Integer.valueOf(position));

        return convertView;
    }

    View.OnClickListener removeImageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            removeItem(position);
        }
    };

    /**
     * The three lists must stay the same length, or a removal misaligns paths and angles or fails
     * on the shorter list.
     */
    public void removeItem(int position) {
        mListItems.remove(position);
        mFilePathList.remove(position);
        mAngleList.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(Bitmap pItem, String pFilePath, Integer pAngle) {
        // Each list is cleared first, so the adapter holds exactly one image after this call.
        mListItems.clear();
        mListItems.add(pItem);
        mFilePathList.clear();
        mFilePathList.add(pFilePath);
        mAngleList.clear();
        mAngleList.add(pAngle);
        notifyDataSetChanged();
    }

    public Object getListItem() {
        return mListItems;
    }

    public void setListItems(List<Bitmap> pListItems, List<String> pFilePathList, 
            List<Integer> pAngleList) {
        // Unlike the constructor, these lists are stored as given, without substituting empty
        // lists for null.
        mListItems = pListItems;
        mFilePathList = pFilePathList;
        mAngleList = pAngleList;
        notifyDataSetChanged();
    }

}
