/*
 * Backs a list of partners, showing each partner's name, logo and number of offers in a recycled
 * row. The logo is fetched through the shared ImageLoader when the partner has an image URL, or
 * replaced by a default card image otherwise. removeItem and setItemList change the list and
 * redraw it.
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
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class PartnersPartnerListAdapter extends BaseAdapter{
	private List<Partner> mListItems;
	private Context mContext;
	
	public PartnersPartnerListAdapter(Context pContext, List<Partner> pListItems) {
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
		ViewHolder holder;
        if (convertView == null) {
	        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_partners_partner, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvOfferCount = (TextView) convertView.findViewById(R.id.tvOfferCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Partner item = mListItems.get(position);

       	holder.tvTitle.setText(item.getName());
        
        String imageUri = Common.getImageUrl(item.getImageLogo(), Partner.class);
        // Without a logo URL the pending load for this recycled ImageView is cancelled first, so
        // an earlier partner's logo cannot land on it after the default image is set.
        if(imageUri != null)
        {
        	ImageLoader.getInstance().displayImage(imageUri, holder.ivIcon, Common.getDisplayImageOptions());
        }
        else
        {
        	ImageLoader.getInstance().cancelDisplayTask(holder.ivIcon);
        	holder.ivIcon.setImageResource(R.drawable.default_card_image);
        }
        
        // The count is the size of the partner's offer list, passed to String.format with the
        // localized text_number_of_offers pattern, e.g. 3 offers fills the pattern's number
        // placeholder with 3.
        int offersCount = item.getOffers().size();
        String offersCountText = mContext.getResources().getString(R.string.text_number_of_offers);
       	
        holder.tvOfferCount.setText(String.format(offersCountText, offersCount));
       
        
        
        return convertView;
	}
	
	public void removeItem(int position) {
	    mListItems.remove(position);
	    notifyDataSetChanged();
	}

	public Object getItemList(List<Partner> pItemList) {
		return this.mListItems;
	}
	
	public void setItemList(List<Partner> pItemList)
	{
		this.mListItems = pItemList;
		notifyDataSetChanged();
	}

	static class ViewHolder{
	    ImageView ivIcon;
	    TextView tvTitle;
	    TextView tvOfferCount;
	}
}
